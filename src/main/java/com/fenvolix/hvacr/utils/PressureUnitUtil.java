/*
 * Holds the unit names used by the pressure utilities and turns raw readings into display values.
 * getPressureValueNew and getPressureValueEMGNew take a reading in tenths of psi, convert it to
 * the chosen unit and truncate it to that unit's decimals. getPressureValuePsi goes the other way,
 * from a unit value back to tenths of psi. The remaining methods only truncate or format values
 * that are already in the target unit, and unmatched units pass through unconverted.
 */
package com.fenvolix.hvacr.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 压力单位处理
 */
public class PressureUnitUtil {

    /**
     * 压力单位
     */
    public static final String PRESSURE_UNIT_P = "psi";         //磅每平方英寸
    public static final String PRESSURE_UNIT_KG = "kg/cm²";     //公斤每平方厘米
    public static final String PRESSURE_UNIT_B = "bar";         //巴
    public static final String PRESSURE_UNIT_C = "cmHg";        //厘米汞柱
    public static final String PRESSURE_UNIT_KP = "kPa";         //千帕
    public static final String PRESSURE_UNIT_I = "inHg";         //英寸汞柱
    /**
     * Spelled "MPa", while the switches also match "Mpa" with a lowercase p; the two strings are
     * separate case labels.
     */
    public static final String PRESSURE_UNIT_MP = "MPa";         //兆帕




    /**
     * VAC_PRESSURE_UNIT_INHG and VAC_PRESSURE_UNIT_KPA equal PRESSURE_UNIT_I and PRESSURE_UNIT_KP,
     * so a switch on the string cannot tell a vacuum inHg or kPa value from a gauge one.
     */
    public static final String VAC_PRESSURE_UNIT_MICRON = "micron";
    public static final String VAC_PRESSURE_UNIT_MBAR = "mbar";
    public static final String VAC_PRESSURE_UNIT_PA = "Pa";
    public static final String VAC_PRESSURE_UNIT_MTORR = "mTorr";
    public static final String VAC_PRESSURE_UNIT_PSI = "psia";
    public static final String VAC_PRESSURE_UNIT_INHG = "inHg";
    public static final String VAC_PRESSURE_UNIT_TORR = "Torr";
    public static final String VAC_PRESSURE_UNIT_KPA = "kPa";

    /**
     * 压力浮点数转换
     */
    public static float getPressureValueNew(float pressureValue, String pressureUnit, boolean isHand){
        // The input is in tenths of psi: 1450 becomes 145.0 psi, which converts to 145 / 14.5 =
        // 10.0 bar, or to 145 × 6.895 = 999.775 kPa, truncated to 999.
        pressureValue = pressureValue/10f;
        float f = pressureValue;
        switch (pressureUnit){
            case PRESSURE_UNIT_KG:
                BigDecimal bigDecimalKg = BigDecimal.valueOf(pressureValue * 0.0703f);
                f = bigDecimalKg.setScale(2, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case "Mpa":
            case PRESSURE_UNIT_MP:
                BigDecimal bigDecimalMp = BigDecimal.valueOf(pressureValue * 0.006895f);
                f = bigDecimalMp.setScale(3,BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_B:
                //注意压力转换
                BigDecimal bigDecimalB = BigDecimal.valueOf(pressureValue / 14.5f);
                f = bigDecimalB.setScale(1, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_P:
                // The scale is 1 whether or not isHand is set, so isHand does not change the
                // result.
                int po = 1;
                if(isHand)
                    po = 1;
                // Float.toString keeps the float's shortest decimal form, so 2.3f stays 2.3;
                // BigDecimal.valueOf would widen it to 2.2999999523... and truncation would give
                // 2.2.
                BigDecimal bigDecimalPsi0 = new BigDecimal(Float.toString(pressureValue));
                f = bigDecimalPsi0.setScale(po,BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_I:
                BigDecimal bigDecimalInHg = BigDecimal.valueOf(pressureValue*2.036f);
                f = bigDecimalInHg.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_KP:
                BigDecimal bigDecimalKp = BigDecimal.valueOf(pressureValue * 6.895f);
                f = bigDecimalKp.setScale(0,BigDecimal.ROUND_DOWN).floatValue();
                break;
        }
        return f;
    }


    /**
     * 返回压力字符串
     */
    public static String getPressureValueStr(String pressureUnit, float pressureValue){
        // kPa and inHg drop the fraction through an int cast, which truncates toward zero (-3.7
        // gives "-3"); other units print the full float text.
        String pressure = String.valueOf(pressureValue);
        //kPa inHg取整数
        switch (pressureUnit){
            case PRESSURE_UNIT_KP:
            case PRESSURE_UNIT_I:
                pressure = String.valueOf((int) pressureValue);
                break;
        }
        return pressure;
    }

    /**
     * 压力浮点数转换
     */
    public static float getPressureValueEMGNew(float pressureValue, String pressureUnit){
        // Takes the same tenths-of-psi input as getPressureValueNew, but uses finer factors, keeps
        // bar to 2 decimals and also handles cmHg. E.g. 300 becomes 30 psi, then 30 × 0.06894657 ≈
        // 2.068, giving 2.06 bar, and 30 × 6.894657 ≈ 206.8, giving 206 kPa.
        pressureValue = pressureValue/10f;
        float f = pressureValue;
        switch (pressureUnit){
            case PRESSURE_UNIT_KG:
                BigDecimal bigDecimalKg = BigDecimal.valueOf(pressureValue * 0.07030695f);
                f = bigDecimalKg.setScale(2, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case "Mpa":
            case PRESSURE_UNIT_MP:
                BigDecimal bigDecimalMp = BigDecimal.valueOf(pressureValue * 0.006894657f);
                f = bigDecimalMp.setScale(3,BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_B:
                //注意压力转换
                BigDecimal bigDecimalB = BigDecimal.valueOf(pressureValue * 0.06894657f);
                f = bigDecimalB.setScale(2, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_KP:
                BigDecimal bigDecimalKp = BigDecimal.valueOf(pressureValue * 6.894657f);
                f = bigDecimalKp.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_P:
                BigDecimal bigDecimalPsi = BigDecimal.valueOf(pressureValue);
                f = bigDecimalPsi.setScale(1, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_I:
                BigDecimal bigDecimalInHg = BigDecimal.valueOf(pressureValue*2.036021f);
                f = bigDecimalInHg.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_C:
                BigDecimal bigDecimalInHgM = BigDecimal.valueOf(pressureValue*5.171493f);
                f = bigDecimalInHgM.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
                break;
        }
        return f;
    }

    /**
     * 单位转换后的精度控制
     * 根据不同的压力精度 显示不同个位数
     * @param pressureValue 压力值
     * @param pressureUnit 压力单位
     */
    public static float getPressureValueByScale(float pressureValue,String pressureUnit){
        // Truncates a value that is already converted: MPa to 3 decimals, kg/cm² and bar to 2, and
        // psi, inHg and kPa to whole numbers. cmHg and unknown units are returned unchanged.
        float f  = pressureValue;
        switch (pressureUnit){
            case "Mpa":
                BigDecimal bigDecimalMp = BigDecimal.valueOf(f);
                f = bigDecimalMp.setScale(3, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_KG:
            case PRESSURE_UNIT_B:
                BigDecimal bigDecimalB = BigDecimal.valueOf(f);
               f = bigDecimalB.setScale(2, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_P:
                BigDecimal bigDecimalPsi = BigDecimal.valueOf(f);
                f = bigDecimalPsi.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_I:
                BigDecimal bigDecimalInHg = BigDecimal.valueOf(f);
                f = bigDecimalInHg.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_KP:
                BigDecimal bigDecimalKp = BigDecimal.valueOf(f);
                f = bigDecimalKp.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
                break;
        }
        return f;
    }

    // 获取压力对应的PSI值  pressureValue*10  后获取
    public static int getPressureValuePsi(float pressureValue, String pressureUnit){
        // Divides by the amount of the given unit per psi to get psi, then multiplies by 10 and
        // truncates, giving the tenths-of-psi form that getPressureValueNew accepts. E.g. 2.06 bar
        // / 0.06895 ≈ 29.877 psi, giving 298. psi and unmatched units are treated as psi already.
        float value = pressureValue;
        switch (pressureUnit){
            case PRESSURE_UNIT_KG:
                value = value / 0.07030695f;
                break;
            case "Mpa":
            case PRESSURE_UNIT_MP:
                value = ( value / 0.006895f );
                break;
            case PRESSURE_UNIT_B:
                value = value / 0.06895f ;
                break;
            case PRESSURE_UNIT_KP:
            // Accepts the "KPa" spelling as well as "kPa".
            case "KPa":
                value = ( value / 6.895f );
                break;
            case PRESSURE_UNIT_C:
                value = ( value / 5.171493f );
                break;
            case PRESSURE_UNIT_I:
                value = ( value / 2.036f );
                break;
        }
        BigDecimal bigDecimalInHg = BigDecimal.valueOf(value*10f);
        return bigDecimalInHg.setScale(0, BigDecimal.ROUND_DOWN).intValue();
    }

    // 获取单位转换后的精度 带小数点
    public static float getCurPressure(float value, int decimal){
        // Treats value as an integer with decimal implied decimal places: 1234 with decimal 2
        // gives 12.34, truncated to 2 places.
        double d = value / Math.pow(10, decimal);
        return BigDecimal.valueOf(d).setScale(decimal, RoundingMode.DOWN).floatValue();
    }
}
