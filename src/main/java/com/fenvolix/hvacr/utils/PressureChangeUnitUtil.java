/*
 * Converts pressures between kg/cm², MPa, bar, kPa, psi, cmHg and inHg, and truncates values to
 * the number of decimals each unit is shown with. A conversion takes two steps:
 * getPressureByChangeUnit divides by one standard atmosphere expressed in the source unit, then
 * getPressure multiplies by one atmosphere in the target unit. The other methods are per-family
 * variants (PGW, SMG, DMG, EMG) that choose a scale per unit and cut extra digits with ROUND_DOWN,
 * so displayed values never round up. Units are matched by exact string, and MPa only under the
 * spelling "Mpa".
 */
package com.fenvolix.hvacr.utils;

import static com.fenvolix.hvacr.utils.PressureUnitUtil.PRESSURE_UNIT_B;
import static com.fenvolix.hvacr.utils.PressureUnitUtil.PRESSURE_UNIT_C;
import static com.fenvolix.hvacr.utils.PressureUnitUtil.PRESSURE_UNIT_I;
import static com.fenvolix.hvacr.utils.PressureUnitUtil.PRESSURE_UNIT_KG;
import static com.fenvolix.hvacr.utils.PressureUnitUtil.PRESSURE_UNIT_KP;
import static com.fenvolix.hvacr.utils.PressureUnitUtil.PRESSURE_UNIT_P;

import java.math.BigDecimal;

/**
 * 压力单位换算
 *
 */
public class PressureChangeUnitUtil {

    /**
     * kg/cm²、Mpa、bar、kPa、psi、cmHg、inHg换算
     * @param value 值
     * @param srcUnit 来源单位
     * @param desUnit 目标单位
     * @return 目标单位的值
     */
    public static float getPressureByChangeUnit(float value,String srcUnit, String desUnit){

        // The same unit returns the input untouched, which avoids the float round trip through
        // atmospheres.
        if (srcUnit.equals(desUnit)){
            return value;
        }
        //先将当前值转换成标准大气压
        float barValue = 0f;
        //转换成标准大气压
        switch (srcUnit){
            // Despite its name, barValue holds standard atmospheres: each divisor is one
            // atmosphere in the source unit (1.033 kg/cm², 14.696 psi, 76 cmHg and so on). E.g. 29
            // psi / 14.696 ≈ 1.9733 atm. An unknown source unit leaves it at 0, so the result is
            // 0.
            case PRESSURE_UNIT_KG: barValue = (float) (value / 1.033);break;
            case "Mpa": barValue = (float) (value / 0.101);break;
            case PRESSURE_UNIT_B: barValue = (float) (value / 1.013);break;
            case PRESSURE_UNIT_KP: barValue = (float) (value / 101.325);break;
            case PRESSURE_UNIT_P: barValue = (float) (value / 14.696);break;
            case PRESSURE_UNIT_C: barValue = value / 76f;break;
            case PRESSURE_UNIT_I: barValue = (float) (value / 29.921);break;
        }
        // Continuing the example, getPressure(1.9733, "kPa") gives 1.9733 × 101.325 ≈ 199.95 kPa.
        return getPressure(barValue, desUnit);
    }

    /**
     * Multiplies a value in atmospheres by one atmosphere expressed in desUnit. An unknown target
     * unit, including "MPa" spelled with a capital P, yields 0.
     */
    public static float getPressure(float value, String desUnit) {
        switch (desUnit) {
            case PRESSURE_UNIT_KG: value = (float) (value * 1.033);break;
            case "Mpa": value = (float) (value * 0.101);break;
            case PRESSURE_UNIT_B: value = (float) (value * 1.013);break;
            case PRESSURE_UNIT_KP: value = (float) (value * 101.325);break;
            case PRESSURE_UNIT_P: value = (float) (value * 14.696);break;
            case PRESSURE_UNIT_C: value = value * 76f;break;
            case PRESSURE_UNIT_I: value = (float) (value * 29.921);break;
            default: value = 0f;break;
        }
        return value;
    }


    /**
     * kg/cm²、Mpa、bar、kPa、psi、cmHg、inHg 精度转换
     */
    public static String getPGWPressureStr(float value,String pressureUnit){
        // Units outside the switch return the plain float text, e.g. "1.5".
        String pressure = String.valueOf(value);
        switch (pressureUnit){
            // Scales are 2 decimals for kg/cm² and bar, 3 for MPa, 1 for psi, and 0 for kPa, cmHg
            // and inHg. ROUND_DOWN truncates toward zero, so 2.468 bar gives "2.46" and -1.57 psi
            // gives "-1.5".
            case PRESSURE_UNIT_KG:
                // BigDecimal.valueOf(float) widens the float to double first, so 2.3f becomes
                // 2.2999999523... and truncating to 2 decimals gives "2.29".
                BigDecimal bigDecimalKg = BigDecimal.valueOf(value);
                pressure = String.valueOf(bigDecimalKg.setScale(2, BigDecimal.ROUND_DOWN));
                break;
            case "Mpa":
                BigDecimal bigDecimalMp = BigDecimal.valueOf(value);
                pressure = String.valueOf(bigDecimalMp.setScale(3, BigDecimal.ROUND_DOWN));
                break;
            case PRESSURE_UNIT_B:
                BigDecimal bigDecimalB = BigDecimal.valueOf(value);
                pressure = String.valueOf(bigDecimalB.setScale(2, BigDecimal.ROUND_DOWN));
                break;
            case PRESSURE_UNIT_KP:
                BigDecimal bigDecimalKp = BigDecimal.valueOf(value);
                pressure = String.valueOf(bigDecimalKp.setScale(0, BigDecimal.ROUND_DOWN));
                break;
            case PRESSURE_UNIT_P:
                BigDecimal bigDecimalPsi = BigDecimal.valueOf(value);
                pressure = String.valueOf(bigDecimalPsi.setScale(1, BigDecimal.ROUND_DOWN));
                break;
            case PRESSURE_UNIT_C:
                BigDecimal bigDecimalCMHg = BigDecimal.valueOf(value);
                pressure = String.valueOf(bigDecimalCMHg.setScale(0, BigDecimal.ROUND_DOWN));
                break;
            case PRESSURE_UNIT_I:
                BigDecimal bigDecimalInHg = BigDecimal.valueOf(value);
                pressure = String.valueOf(bigDecimalInHg.setScale(0, BigDecimal.ROUND_DOWN));
                break;
        }
        return pressure;
    }

    /**
     * Float counterpart of getPGWPressureStr with the same scales; floatValue returns the nearest
     * float to the truncated decimal, and unmatched units return the input unchanged.
     */
    public static float getPGWPressureFloat(float value,String pressureUnit){
        float pressure = value;
        switch (pressureUnit){
            case PRESSURE_UNIT_KG:
                BigDecimal bigDecimalKg = BigDecimal.valueOf(value);
                pressure = bigDecimalKg.setScale(2, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case "Mpa":
                BigDecimal bigDecimalMp = BigDecimal.valueOf(value);
                pressure = bigDecimalMp.setScale(3, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_B:
                BigDecimal bigDecimalB = BigDecimal.valueOf(value);
                pressure = bigDecimalB.setScale(2, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_KP:
                BigDecimal bigDecimalKp = BigDecimal.valueOf(value);
                pressure = bigDecimalKp.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_P:
                BigDecimal bigDecimalPsi = BigDecimal.valueOf(value);
                pressure = bigDecimalPsi.setScale(1, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_C:
                BigDecimal bigDecimalCMHg = BigDecimal.valueOf(value);
                pressure = bigDecimalCMHg.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_I:
                BigDecimal bigDecimalInHg = BigDecimal.valueOf(value);
                pressure = bigDecimalInHg.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
                break;
        }
        return pressure;
    }

    /**
     * Produces the same scales and output as getPGWPressureStr for every unit.
     */
    public static String getSMGPressureStr(float value,String pressureUnit){
        String pressure = String.valueOf(value);
        switch (pressureUnit){
            case PRESSURE_UNIT_KG:
                BigDecimal bigDecimalKg = BigDecimal.valueOf(value);
                pressure = String.valueOf(bigDecimalKg.setScale(2, BigDecimal.ROUND_DOWN));
                break;
            case "Mpa":
                BigDecimal bigDecimalMp = BigDecimal.valueOf(value);
                pressure = String.valueOf(bigDecimalMp.setScale(3, BigDecimal.ROUND_DOWN));
                break;
            case PRESSURE_UNIT_B:
                BigDecimal bigDecimalB = BigDecimal.valueOf(value);
                pressure = String.valueOf(bigDecimalB.setScale(2, BigDecimal.ROUND_DOWN));
                break;
            case PRESSURE_UNIT_KP:
                BigDecimal bigDecimalKp = BigDecimal.valueOf(value);
                pressure = String.valueOf(bigDecimalKp.setScale(0, BigDecimal.ROUND_DOWN));
                break;
            case PRESSURE_UNIT_P:
                BigDecimal bigDecimalPsi = BigDecimal.valueOf(value);
                pressure = String.valueOf(bigDecimalPsi.setScale(1, BigDecimal.ROUND_DOWN));
                break;
            case PRESSURE_UNIT_C:
                BigDecimal bigDecimalCMHg = BigDecimal.valueOf(value);
                pressure = String.valueOf(bigDecimalCMHg.setScale(0, BigDecimal.ROUND_DOWN));
                break;
            case PRESSURE_UNIT_I:
                BigDecimal bigDecimalInHg = BigDecimal.valueOf(value);
                pressure = String.valueOf(bigDecimalInHg.setScale(0, BigDecimal.ROUND_DOWN));
                break;
        }
        return pressure;
    }

    /**
     * Takes a scaled integer-style reading and divides it to match the kept decimals: kg/cm² and
     * bar by 100, MPa by 1000, psi by 10, while kPa, cmHg and inHg are used as is. E.g. 1234 with
     * bar gives 12.34. Units outside the switch return the input undivided.
     */
    public static float getSMGPressureFloat(float value,String pressureUnit){
        float pressure = value;
        switch (pressureUnit){
            case PRESSURE_UNIT_KG:
                // The division is done in float before widening, so it can add the same binary
                // error that valueOf then exposes.
                BigDecimal bigDecimalKg = BigDecimal.valueOf(value/100);
                pressure = bigDecimalKg.setScale(2, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case "Mpa":
                BigDecimal bigDecimalMp = BigDecimal.valueOf(value/1000);
                pressure = bigDecimalMp.setScale(3, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_B:
                BigDecimal bigDecimalB = BigDecimal.valueOf(value/100);
                pressure = bigDecimalB.setScale(2, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_KP:
                BigDecimal bigDecimalKp = BigDecimal.valueOf(value);
                pressure = bigDecimalKp.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_P:
                BigDecimal bigDecimalPsi = BigDecimal.valueOf(value/10);
                pressure = bigDecimalPsi.setScale(1, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_C:
                BigDecimal bigDecimalCMHg = BigDecimal.valueOf(value);
                pressure = bigDecimalCMHg.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_I:
                BigDecimal bigDecimalInHg = BigDecimal.valueOf(value);
                pressure = bigDecimalInHg.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
                break;
        }
        return pressure;
    }

    /**
     * 数值精度处理
     * @param value 值
     * @param scale 精度
     */
    public static float getNewPressureFloatByScale(float value,int scale){
        // Truncates toward zero to scale decimals regardless of unit, e.g. (3.1415f, 2) gives
        // 3.14.
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        return bigDecimal.setScale(scale, BigDecimal.ROUND_DOWN).floatValue();
    }
    /**
     * 数值精度处理
     * @param value 值
     * @param scale 精度
     */
    public static String getNewPressureStrByScale(float value,int scale){
        // The string keeps the trailing zeros that setScale adds, e.g. (2.5f, 2) gives "2.50".
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        return String.valueOf(bigDecimal.setScale(scale, BigDecimal.ROUND_DOWN));
    }

    /**
     * 压力浮点数转换
     */
    public static String getDMGPressureStr(float pressureValue,String pressureUnit,boolean needNum){
        // All three truncations are computed up front, and only the one the unit selects is used;
        // cmHg and unknown units return the plain float text.
        String pressure = String.valueOf(pressureValue);
        BigDecimal bigDZero = BigDecimal.valueOf(pressureValue);
        BigDecimal bigDOne = BigDecimal.valueOf(pressureValue);
        BigDecimal bigDTwo = BigDecimal.valueOf(pressureValue);
        String pressureZero = String.valueOf(bigDZero.setScale(0, BigDecimal.ROUND_DOWN));
        String pressureOne = String.valueOf(bigDOne.setScale(1, BigDecimal.ROUND_DOWN));
        String pressureTwo = String.valueOf(bigDTwo.setScale(2, BigDecimal.ROUND_DOWN));
        switch (pressureUnit) {
            case PRESSURE_UNIT_KG:
            case PRESSURE_UNIT_B:
                pressure = pressureTwo; break;
            case "Mpa":
                BigDecimal bigDecimalMp = BigDecimal.valueOf(pressureValue);
                pressure = String.valueOf(bigDecimalMp.setScale(3, BigDecimal.ROUND_DOWN));
                break;
            case PRESSURE_UNIT_P:
                // needNum keeps one decimal for psi; otherwise psi becomes a whole number, e.g.
                // 35.78 gives "35.7" or "35".
                if (needNum) {
                    pressure = pressureOne;
                } else {
                    pressure = pressureZero;
                }
                break;
            case PRESSURE_UNIT_I:
            case PRESSURE_UNIT_KP:
                pressure = pressureZero; break;
        }
        return pressure;
    }

    /**
     * Like getDMGPressureStr, except psi always keeps one decimal and cmHg is truncated to a whole
     * number; unknown units return the plain float text.
     */
    public static String getEMGPressureStr(float pressureValue, String pressureUnit){
        String pressure = String.valueOf(pressureValue);
        BigDecimal bigDZero = BigDecimal.valueOf(pressureValue);
        BigDecimal bigDTwo = BigDecimal.valueOf(pressureValue);
        String pressureZero = String.valueOf(bigDZero.setScale(0, BigDecimal.ROUND_DOWN));
        String pressureTwo = String.valueOf(bigDTwo.setScale(2, BigDecimal.ROUND_DOWN));
        switch (pressureUnit){
            case PRESSURE_UNIT_KG:
            case PRESSURE_UNIT_B:
                pressure = pressureTwo;
                break;
            case "Mpa":
                BigDecimal bigDecimalMp = BigDecimal.valueOf(pressureValue);
                pressure = String.valueOf(bigDecimalMp.setScale(3, BigDecimal.ROUND_DOWN));
                break;
            case PRESSURE_UNIT_P:
                BigDecimal bigDecimalPsi = BigDecimal.valueOf(pressureValue);
                pressure = String.valueOf(bigDecimalPsi.setScale(1, BigDecimal.ROUND_DOWN));
                break;
            case PRESSURE_UNIT_C:
            case PRESSURE_UNIT_I:
            case PRESSURE_UNIT_KP:
                pressure = pressureZero;
                break;
        }
        return pressure;
    }

    /**
     * Float counterpart in which psi is truncated to a whole number, unlike getEMGPressureStr;
     * cmHg and unknown units pass through unchanged.
     */
    public static float getDMGPressureFloat(float pressureValue,String pressureUnit){
        float pressure = pressureValue;
        BigDecimal bigDZero = BigDecimal.valueOf(pressureValue);
        BigDecimal bigDTwo = BigDecimal.valueOf(pressureValue);
        float pressureZero = bigDZero.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
        float pressureTwo = bigDTwo.setScale(2, BigDecimal.ROUND_DOWN).floatValue();
        switch (pressureUnit){
            case PRESSURE_UNIT_KG:
            case PRESSURE_UNIT_B:
                pressure = pressureTwo;
                break;
            case "Mpa":
                BigDecimal bigDecimalMp = BigDecimal.valueOf(pressureValue);
                pressure = bigDecimalMp.setScale(3, BigDecimal.ROUND_DOWN).floatValue();
                break;
            case PRESSURE_UNIT_P:
            case PRESSURE_UNIT_I:
            case PRESSURE_UNIT_KP:
                pressure = pressureZero;
                break;
        }
        return pressure;
    }
}
