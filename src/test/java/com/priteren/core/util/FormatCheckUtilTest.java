/*
 * Pins down, input by input, what FormatCheckUtil.isMobileNO and isEmail accept and reject, null
 * and empty strings included, so any change to either check shows here which inputs change
 * verdict.
 */
package com.priteren.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The checks the account screens make before any request: a mainland mobile number and an e-mail
 * address.
 */
public class FormatCheckUtilTest {

    @Test
    public void phoneIsElevenDigitsStartingWithOneAndThreeToNine() {
        assertTrue(FormatCheckUtil.isMobileNO("13812345678"));
        assertTrue(FormatCheckUtil.isMobileNO("19912345678"));
        assertFalse(FormatCheckUtil.isMobileNO(null));
        assertFalse(FormatCheckUtil.isMobileNO(""));
        // A second digit of 2 is refused.
        assertFalse(FormatCheckUtil.isMobileNO("12812345678"));
        // Ten and twelve digits both fail, so the length must be exactly eleven.
        assertFalse(FormatCheckUtil.isMobileNO("1381234567"));
        assertFalse(FormatCheckUtil.isMobileNO("138123456789"));
        // A country prefix, spaces or a letter make it fail, so callers must pass the bare digits.
        assertFalse(FormatCheckUtil.isMobileNO("+8613812345678"));
        assertFalse(FormatCheckUtil.isMobileNO("138 1234 5678"));
        assertFalse(FormatCheckUtil.isMobileNO("1381234567a"));
    }

    @Test
    public void emailNeedsNameAtDomainWithTopLevelPart() {
        assertTrue(FormatCheckUtil.isEmail("fitter@example.com"));
        // Dots and a plus sign in the name, and several domain labels, are accepted.
        assertTrue(FormatCheckUtil.isEmail("first.last+hvac@mail.example.co"));
        assertFalse(FormatCheckUtil.isEmail(null));
        assertFalse(FormatCheckUtil.isEmail(""));
        assertFalse(FormatCheckUtil.isEmail("fitter@example"));
        assertFalse(FormatCheckUtil.isEmail("fitter.example.com"));
        assertFalse(FormatCheckUtil.isEmail("fitter@@example.com"));
        assertFalse(FormatCheckUtil.isEmail("@example.com"));
        assertFalse(FormatCheckUtil.isEmail("fit ter@example.com"));
        // A one-letter top-level part fails, so at least two letters are needed.
        assertFalse(FormatCheckUtil.isEmail("fitter@example.c"));
    }
}
