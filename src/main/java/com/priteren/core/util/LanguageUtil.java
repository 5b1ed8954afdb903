package com.priteren.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Description: 多语言工具类
 */
public class LanguageUtil {

    /**
     * Returns a context whose resources use the given locale, for attachBaseContext. The context
     * passed in is left unchanged.
     */
    public static Context switchLanguage(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * The first locale of the context's resources, so an activity started through
     * switchLanguage reports the app language rather than the system one.
     */
    public static Locale getCurrentLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
