package com.fenvolix.hvacr.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The unit conversions behind the MG screens: the gauge's 0.1 psi / 0.1 degC readings shown in the
 * unit it reports (PressureUnitUtil, TemperatureUnitUtil), and the chart history moved to a new
 * unit (PressureChangeUnitUtil, TempUnitUtil). Unit names are the texts of R.array.pressure_unit
 * and R.array.temper_unit.
 */
public class MGUnitConversionTest {

    private static final String[] PRESSURE_UNITS = {"psi", "kg/cm²", "bar", "kPa", "inHg", "Mpa"};

    @Test
    public void readingsShownInTheGaugesPressureUnit() {
        // 117.2 psi and a vacuum of -12.0 psi, truncated toward zero to each unit's precision
        assertEquals("117.2 8.23 8.0 808 238 0.808", pressures(1172));
        assertEquals("-12.0 -0.84 -0.8 -82 -24 -0.082", pressures(-120));
        assertEquals("800.0 56.23 55.1 5516 1628 5.516", pressures(8000));
    }

    @Test
    public void readingsShownInTheGaugesTemperatureUnit() {
        assertEquals(4.5f, TemperatureUnitUtil.getFOrKTemperature(45, "℃"), 0f);
        assertEquals(40.1f, TemperatureUnitUtil.getFOrKTemperature(45, "℉"), 0f);
        assertEquals(13.1f, TemperatureUnitUtil.getFOrKTemperature(-105, "℉"), 0f);
        assertEquals(109.5f, TemperatureUnitUtil.getFOrKTemperature(431, "℉"), 0f);
        // from 200 on the decimal is dropped: 4.5 degC = 277.7 K shows as 277
        assertEquals(277f, TemperatureUnitUtil.getFOrKTemperature(45, "K"), 0f);
        assertEquals("277", TemperatureUnitUtil.showTemperValue(TemperatureUnitUtil.getFOrKTemperature(45, "K")));
        assertEquals("-10.5", TemperatureUnitUtil.showTemperValue(TemperatureUnitUtil.getFOrKTemperature(-105, "℃")));
    }

    @Test
    public void chartPressuresMovedToAnotherUnit() {
        assertEquals(6.89f, chartPressure(100f, "psi", "bar"), 0f);
        assertEquals(689f, chartPressure(100f, "psi", "kPa"), 0f);
        assertEquals(7.02f, chartPressure(100f, "psi", "kg/cm²"), 0f);
        assertEquals(203f, chartPressure(100f, "psi", "inHg"), 0f);
        assertEquals(99f, chartPressure(6.89f, "bar", "psi"), 0f);
        assertEquals(12.34f, PressureChangeUnitUtil.getPressureByChangeUnit(12.34f, "bar", "bar"), 0f);
    }

    @Test
    public void chartTemperaturesMovedToAnotherUnit() {
        assertEquals(77.0f, TempUnitUtil.getTempValue(null, 25f, "℃", "℉"), 0f);
        assertEquals(25.0f, TempUnitUtil.getTempValue(null, 77f, "℉", "℃"), 0f);
        assertEquals(300.2f, TempUnitUtil.getTempValue(null, 27f, "℃", "K"), 0f);
        assertEquals(27.0f, TempUnitUtil.getTempValue(null, 300.15f, "K", "℃"), 0f);
        assertEquals(98.6f, TempUnitUtil.getTempValue(null, 310.15f, "K", "℉"), 0f);
        assertEquals(12.34f, TempUnitUtil.getTempValue(null, 12.34f, "℉", "℉"), 0f);
    }

    private static String pressures(int tenthPsi) {
        StringBuilder shown = new StringBuilder();
        for (String unit : PRESSURE_UNITS) {
            float value = PressureUnitUtil.getPressureValueNew(tenthPsi, unit, false);
            shown.append(shown.length() == 0 ? "" : " ").append(PressureUnitUtil.getPressureValueStr(unit, value));
        }
        return shown.toString();
    }

    private static float chartPressure(float value, String from, String to) {
        return PressureChangeUnitUtil.getDMGPressureFloat(PressureChangeUnitUtil.getPressureByChangeUnit(value, from, to), to);
    }
}
