package com.priteren.core.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Description: 格式校验工具类
 */
public class FormatCheckUtil {

    /**
     * Mainland China mobile number: 11 digits starting with 1 and a second digit from 3 to 9, as in
     * "13812345678". No country code, spaces or dashes.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * Optional sign, digits, and an optional fraction: "12", "-3.5" and "+0.25" pass; "", "--",
     * ".5" and "1." do not.
     */
    private static final Pattern NUMBER = Pattern.compile("^[-+]?\\d+(\\.\\d+)?$");

    /**
     * 验证手机号
     */
    public static boolean isMobileNO(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE.matcher(mobile).matches();
    }

    /**
     * 验证邮箱
     */
    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    /**
     * 验证是否为数字（可带符号和小数）
     */
    public static boolean isNumber(String str) {
        return !TextUtils.isEmpty(str) && NUMBER.matcher(str).matches();
    }
}
