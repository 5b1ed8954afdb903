package com.priteren.core.log;

import android.util.Log;

import java.util.Locale;

/**
 * Description: 日志工具类
 */
public class Logger {

    private static final String TAG = "Logger";

    /**
     * Logs the message at error level together with the throwable's stack trace. With args the
     * message is a format pattern, so ("value %d", 3) logs "value 3". A null message logs "null".
     */
    public static void e(Throwable throwable, String message, Object... args) {
        Log.e(TAG, format(message, args), throwable);
    }

    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        return String.format(Locale.ENGLISH, message, args);
    }
}
