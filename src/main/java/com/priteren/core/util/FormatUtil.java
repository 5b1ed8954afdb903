/*
 * Turns numbers into text with DecimalFormat patterns that fix the count of decimals, and turns
 * byte arrays into spaced upper-case hex. Each pattern overload gets a NumberFormat for a locale,
 * casts it to DecimalFormat and applies the pattern. If the cast fails, or string input is not a
 * number, the error is logged and the result is null. The one-argument overloads use three
 * decimals.
 */
package com.priteren.core.util;

import com.priteren.core.log.Logger;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Description: 字符转换工具类
 */
public class FormatUtil {
    
    /**
     * Each pattern keeps at least one integer digit and exactly that many decimals, so 0.5 with
     * DEFAULT_PATTERN_2 gives "0.50".
     */
    public static final String DEFAULT_PATTERN_0 = "#0";
    public static final String DEFAULT_PATTERN_1 = "#0.0";
    public static final String DEFAULT_PATTERN_2 = "#0.00";
    public static final String DEFAULT_PATTERN_3 = "#0.000";
    public static final String DEFAULT_PATTERN_4 = "#0.0000";

    public static String getFormatString(String data, String pattern) {
        DecimalFormat df = null;
        try {
            // English symbols keep '.' as the decimal separator whatever the device locale is.
            df = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
            df.applyPattern(pattern);
        } catch (ClassCastException e) {
            Logger.e(e, e.getLocalizedMessage());
            return null;
        }
        try {
            // DecimalFormat rounds half-even: "3.14159" with the three-decimal pattern gives
            // "3.142", and "2.5" with "#0" gives "2".
            return df.format(Double.parseDouble(data));
        } catch (NumberFormatException e) {
            Logger.e(e, e.getLocalizedMessage());
            return null;
        }
    }

    public static String getFormatString(double data, String pattern) {
        DecimalFormat df = null;
        try {
            df = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
            df.applyPattern(pattern);
        } catch (ClassCastException e) {
            Logger.e(e, e.getLocalizedMessage());
            return null;
        }
        return df.format(data);
    }

    public static String getFormatString(double data, String pattern, Locale locale) {
        DecimalFormat df = null;
        try {
            // Here the separators follow the given locale, so 3.14159 with DEFAULT_PATTERN_3 and
            // Locale.GERMANY gives "3,142".
            df = (DecimalFormat) NumberFormat.getInstance(locale);
            df.applyPattern(pattern);
        } catch (ClassCastException e) {
            Logger.e(e, e.getLocalizedMessage());
            return null;
        }
        return df.format(data);
    }

    public static String getFormatString(double data) {
        return getFormatString(data, DEFAULT_PATTERN_3);
    }

    public static String getFormatString(String data) {
        return getFormatString(data, DEFAULT_PATTERN_3);
    }

    public static String getFormatString(byte[] data) {
        if (data == null || data.length == 0)
            return "";
        StringBuffer sb = new StringBuffer();
        for (byte b : data) {
            // Negative bytes print as their unsigned value, so {0x0A, -1} gives "0A FF " with a
            // trailing space.
            sb.append(String.format(Locale.ENGLISH, "%02X", b)).append(" ");
        }
        return sb.toString();
    }
}
