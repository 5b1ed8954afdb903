/*
 * Converts temperatures to and from ℉ and K using BigDecimal ROUND_DOWN, which truncates toward
 * zero. Many inputs are scaled readings: tenths of a degree, or the value times a factor sylv. The
 * display helpers drop the fraction once the magnitude reaches 200.
 */
package com.fenvolix.hvacr.utils;

import java.math.BigDecimal;

/**
 *  转换出来的结果保存小数位问题
 * */
public class TemperatureUnitUtil {
    public static final String TEMPERATURE_UNIT_CE = "℃";
    public static final String TEMPERATURE_UNIT_FE = "℉";

    public static float getFTemperature( float temperature) {

        // Input is Celsius in tenths: 250 (25.0℃) gives (450 + 320) / 10 = 77.0, computed in
        // double because 1.8 is a double.
        BigDecimal b = BigDecimal.valueOf((temperature * 1.8 +320) / 10);
        // Truncation toward zero: 77.09 becomes 77.0 and −1.09 becomes −1.0.
        float f1 = (float) b.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
        return f1;
    }

    public static float getFTemperature( float temperature, int sylv) {

        // Input is Celsius times sylv, so the offset 32 is scaled by the same factor; sylv 10 and
        // 250 give 77.0. sylv must be non-zero.
        double fTemp = (temperature * 1.8 + 32 * sylv) / sylv;
        BigDecimal b = BigDecimal.valueOf(fTemp);
        float f1 = (float) b.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
        return f1;
    }

    public static int getFTemperature( float temperature, int sylv, int decimalPlace) {
        float fTemp = (temperature * 1.8f + 32 * sylv) / sylv;
        BigDecimal b = BigDecimal.valueOf(fTemp);
        // intValue discards any fraction left after setScale, so the result is always the whole ℉
        // value truncated: 255 with sylv 10 gives 77.9 and returns 77.
        int f1 = b.setScale(decimalPlace, BigDecimal.ROUND_DOWN).intValue();
        return f1;
    }

    /**
     * Input is Celsius in tenths; the ℉ and K branches truncate to one decimal, and any other unit
     * is only divided by 10.
     */
    public static float getFOrKTemperature(float temperature, String curTempUnit){
        float result = temperature;
        if (curTempUnit.equals(TEMPERATURE_UNIT_FE)) {
            // 标称单位为华氏度 ℉，国际单位为 1.8℃+32
            BigDecimal b = BigDecimal.valueOf((temperature * 1.8 + 320) / 10);
            result = (float) b.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
        } else if (curTempUnit.equals("K")) {
            // 2732 is the 273.2 Kelvin offset in tenths, so 250 becomes 298.2.
            BigDecimal b = BigDecimal.valueOf((temperature + 2732.0) / 10);
            result = (float) b.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
        } else {
            result = temperature / 10f;
        }

        // At ±200 or beyond, the cast to int drops the fraction: 212.4 becomes 212.0.
        if (result >= 200f || result <= -200) {
            result = (int) result;
        }
        return result;
    }

    public static String  showTemperValue(float temper) {
        String temperString;
        // Same ±200 threshold as getFOrKTemperature: 212.4 shows as "212", while 77.0 shows as
        // "77.0".
        if (temper >= 200f || temper <= -200) {
            int showD = (int) temper;
            temperString = String.valueOf(showD);
        } else {
            temperString = String.valueOf(temper);
        }
        return temperString;
    }

    /**
     * Reverse conversion to Celsius times sylv, truncated to an integer: 77℉ with sylv 10 gives 45
     * / 1.8 × 10 = 250; K uses the 273.2 offset.
     */
    public static int getCTemperature(float temperature, String curTempUnit, int sylv) {
        if (curTempUnit.equals(TEMPERATURE_UNIT_FE)) {
            // 标称单位为华氏度 ℉，国际单位为 1.8℃+32
            return BigDecimal.valueOf((temperature - 32f) / 1.8 * sylv)
                    .setScale(0, BigDecimal.ROUND_DOWN).intValue();
        }
        if (curTempUnit.equals("K")) {
            return BigDecimal.valueOf((temperature - 273.2) * sylv)
                    .setScale(0, BigDecimal.ROUND_DOWN).intValue();
        }
        // Any unit other than ℉ or K is treated as Celsius and only scaled.
        return BigDecimal.valueOf(temperature * sylv).setScale(0, BigDecimal.ROUND_DOWN).intValue();
    }

    /**
     * Same conversion without scaling, truncated to one decimal place.
     */
    public static float getCTemperature(float temperature, String curTempUnit) {
        if (curTempUnit.equals(TEMPERATURE_UNIT_FE)) {
            return BigDecimal.valueOf((temperature - 32f) / 1.8)
                    .setScale(1, BigDecimal.ROUND_DOWN).floatValue();
        }
        if (curTempUnit.equals("K")) {
            return BigDecimal.valueOf(temperature - 273.2).setScale(1, BigDecimal.ROUND_DOWN).floatValue();
        }
        return BigDecimal.valueOf(temperature).setScale(1, BigDecimal.ROUND_DOWN).floatValue();
    }

}
