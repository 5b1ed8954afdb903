/*
 * Converts a temperature between ℃, ℉ and K by first normalizing it to Celsius, then converting to
 * the target unit and rounding half-up to one decimal. The Kelvin symbol comes from
 * getTemperatureUnitKe, which always returns "K" whatever its context.
 */
package com.fenvolix.hvacr.utils;

import android.content.Context;

public class TempUnitUtil {
    public static final String TEMPERATURE_UNIT_CE = "℃";
    public static final String TEMPERATURE_UNIT_FE = "℉";

    public static String getTemperatureUnitKe(Context context) {
        return "K";
    }

    public static float getTempValue(Context context, float tempValue,
                                     String curTempUnit, String tagName) {
        float result = tempValue;
        // When the units match, the input is returned unrounded.
        if (curTempUnit.equals(tagName)) {
            return result;
        }

        float baseResult = getBaseTempResult(context, tempValue, curTempUnit);

        // Example: 37℃ to ℉ gives 37 × 1.8 + 32 = 98.6, ×10 = 986, and 98.6 after the division
        // below.
        if (tagName.equals(TEMPERATURE_UNIT_FE)) {
            // 标称单位为华氏度 ℉，国际单位为 1.8℃+32
            result = Math.round((baseResult * 1.8f + 32) * 10f);
        } else if (tagName.equals(getTemperatureUnitKe(context))) {
            // Example: 25℃ to K gives 298.15 × 10 = 2981.5, which rounds to 2982 and becomes
            // 298.2.
            result = Math.round((baseResult + 273.15) * 10);
        } else {
            // ℃ and any unrecognized target unit both receive the Celsius value.
            result = Math.round(baseResult * 10);
        }

        // Rounding the tenths to a whole number and then dividing by 10 keeps one decimal place.
        result = result / 10f;

        return result;
    }

    private static float getBaseTempResult(Context context, float tempValue,
                                           String curTempUnit) {
        if (curTempUnit.equals(TEMPERATURE_UNIT_CE)) {
            return tempValue;
        } else if (curTempUnit.equals(TEMPERATURE_UNIT_FE)) {
            return (tempValue - 32) / 1.8f;
        } else if (curTempUnit.equals(getTemperatureUnitKe(context))) {
            return tempValue - 273.15f;
        }
        // An unrecognized source unit yields 0℃, so converting it to ℉ returns 32.0.
        return 0;
    }
}
