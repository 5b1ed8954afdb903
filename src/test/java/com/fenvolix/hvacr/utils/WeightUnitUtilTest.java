/*
 * Fixes how grams are formatted in the kg, kg-g, lbs, oz and lbs-oz units, and how that text
 * parses back to grams. It also fixes the minimum and maximum limits as text. Round trips are
 * checked within each unit's display precision.
 */
package com.fenvolix.hvacr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The weight unit rules the scale screens rest on: how grams are shown in each unit (rounding,
 * carries, sign), how the shown text is read back (the tank presets and targets are converted
 * through it when the unit changes), and the limits named in the start messages.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightUnitUtilTest {

    @Test
    public void gramsShownInEachUnitWithRoundingCarriesAndSign() {
        // For 1234.5 g: 1.2345 kg shows as 1.235. In kg-g, 234.5 g rounds to 235. In lbs, 2.7216
        // shows as 2.72. In oz, 43.546 shows as 43.5. In lbs-oz, 43.546 oz less 32 oz leaves 11.5
        // oz.
        assertEquals("1.235kg", WeightUnitUtil.convertWeight(1234.5, "kg"));
        assertEquals("1kg 235g", WeightUnitUtil.convertWeight(1234.5, "kg-g"));
        assertEquals("2.72lbs", WeightUnitUtil.convertWeight(1234.5, "lbs"));
        assertEquals("43.5oz", WeightUnitUtil.convertWeight(1234.5, "oz"));
        assertEquals("2lbs 11.5oz", WeightUnitUtil.convertWeight(1234.5, "lbs-oz"));

        // Rounding carries into the larger unit. 999.6 g rounds to 1000 g, giving 1kg 0g. 452.5 g
        // is 15.96 oz, which rounds to 16.0 oz and becomes 1lbs 0.0oz.
        assertEquals("1kg 0g", WeightUnitUtil.convertWeight(999.6, "kg-g"));
        assertEquals("1lbs 0.0oz", WeightUnitUtil.convertWeight(452.5, "lbs-oz"));
        // The sign applies to the whole value and the remainder stays positive.
        assertEquals("-1kg 235g", WeightUnitUtil.convertWeight(-1234.5, "kg-g"));
        assertEquals("-2lbs 11.5oz", WeightUnitUtil.convertWeight(-1234.5, "lbs-oz"));
    }

    @Test
    public void shownTextReadsBackToGrams() {
        assertEquals(1234, WeightUnitUtil.parseToGrams("1kg 234g", "kg-g"));
        // 2.715 × 453.592 is 1231.5, so it reads back as 1232. 43.6 × 28.3495 is 1236.04, so it
        // reads back as 1236.
        assertEquals(1232, WeightUnitUtil.parseToGrams("2.715lbs", "lbs"));
        assertEquals(1236, WeightUnitUtil.parseToGrams("43.6oz", "oz"));
        assertEquals(1236, WeightUnitUtil.parseToGrams("2lbs 11.6oz", "lbs-oz"));
        // The minus sign counts even when the whole part is zero.
        assertEquals(-500, WeightUnitUtil.parseToGrams("-0kg 500g", "kg-g"));

        String[] units = {"kg", "kg-g", "lbs", "oz", "lbs-oz"};
        // Each tolerance is half of one displayed step, rounded up. A lbs step of 0.01 is about
        // 4.5 g, so 3. An oz step of 0.1 is about 2.8 g, so 2.
        int[] tolerance = {1, 0, 3, 2, 2};
        for (int grams : new int[]{20, 907, 13600, 100000}) {
            for (int i = 0; i < units.length; i++) {
                int back = WeightUnitUtil.parseToGrams(WeightUnitUtil.convertWeight(grams, units[i]), units[i]);
                assertTrue(grams + " in " + units[i] + " read back as " + back, Math.abs(back - grams) <= tolerance[i]);
            }
        }
        // A lbs-oz text must have both parts, and empty text is rejected.
        assertThrows(IllegalArgumentException.class, () -> WeightUnitUtil.parseToGrams("2lbs", "lbs-oz"));
        assertThrows(IllegalArgumentException.class, () -> WeightUnitUtil.parseToGrams("", "kg-g"));
    }

    @Test
    public void limitsNamedInTheUnitShown() {
        assertEquals("20g", WeightUnitUtil.getMinWeight("kg-g"));
        assertEquals("20g", WeightUnitUtil.getMinWeight("kg"));
        // 20 g is 0.705 oz. The lbs-oz maximum of 50000 g is shown as plain lbs, 110.23.
        assertEquals("0.7oz", WeightUnitUtil.getMinWeight("lbs-oz"));
        assertEquals("100kg", WeightUnitUtil.getMaxWeight(100000, "kg-g"));
        assertEquals("110.23lbs", WeightUnitUtil.getMaxWeight(50000, "lbs-oz"));
        assertEquals("1763.7oz", WeightUnitUtil.getMaxWeight(50000, "oz"));
    }
}
