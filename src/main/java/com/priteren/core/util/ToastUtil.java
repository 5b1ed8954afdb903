/*
 * Static shortcuts that build a new Toast and show it at once, short or long. An int argument is
 * read as a string resource id, and a String as the text itself.
 */
package com.priteren.core.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Description: Toast 工具类
 */
public class ToastUtil {

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
