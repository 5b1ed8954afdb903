package com.priteren.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Description: SharedPreferences 工具类
 * <p>
 * Every value lives in the app's default preferences file (&lt;package&gt;_preferences). The
 * "UserInfo" file that the login screens write is separate and not read here.
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns def when the key is unset. def may be null.
     */
    public static String getPrefString(Context context, String key, String def) {
        return getPreferences(context).getString(key, def);
    }

    public static void setPrefString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int def) {
        return getPreferences(context).getInt(key, def);
    }

    public static void setPrefInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getPrefBoolean(Context context, String key, boolean def) {
        return getPreferences(context).getBoolean(key, def);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
