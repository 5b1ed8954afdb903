/*
 * Decides whether the device is in mainland China by resolving a country code from the SIM, then
 * the mobile network, then the default locale, using the first non-empty result. Each source
 * returns an empty string instead of null or an exception, so the final lowercase comparison
 * always receives a string.
 */
package com.fenvolix.hvacr.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 获取当前的国家
 *
 */
public final class RegionUtil {

    /**
     * Lowercase, to match the lowercased and trimmed code that getCountry returns.
     */
    private static final String COUNTRY_CN = "cn";

    private RegionUtil() {
    }

    /**
     * 判断用户是否属于中国
     */
    public static boolean isMainlandChina(final Context context) {
        return COUNTRY_CN.equals(getCountry(context));
    }

    /**
     * 获取country
     */
    private static String getCountry(final Context context) {
        String country = getSimCountry(context);
        if (TextUtils.isEmpty(country)) {
            country = getNetworkCountry(context);
        }
        if (TextUtils.isEmpty(country)) {
            country = getLocaleCountry();
        }
        // Lowercasing with Locale.US makes the result independent of the device language's casing
        // rules, such as Turkish dotted and dotless i.
        return country.toLowerCase(Locale.US).trim();
    }

    /**
     * 通过sim卡获取country
     */
    private static String getSimCountry(final Context context) {
        // Any exception from the telephony service yields "", so the next source is tried.
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != telephonyManager) {
                return trimToEmpty(telephonyManager.getSimCountryIso());
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 通过network获取country
     */
    private static String getNetworkCountry(final Context context) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != telephonyManager) {
                return trimToEmpty(telephonyManager.getNetworkCountryIso());
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 通过locale获取country
     */
    private static String getLocaleCountry() {
        final Locale locale = Locale.getDefault();
        if (null != locale) {
            return trimToEmpty(locale.getCountry());
        }
        return "";
    }

    private static String trimToEmpty(final String value) {
        return null == value ? "" : value.trim();
    }
}
