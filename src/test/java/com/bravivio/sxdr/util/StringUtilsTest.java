/*
 * Checks StringUtils.isNumeric on prices and on text that is not a number, and how UserInfo
 * formats a balance it is given.
 */
package com.bravivio.sxdr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravivio.sxdr.entity.UserInfo;

import org.junit.Test;

/** The number check that guards every Double.parseDouble of a price, balance or freight. */
public class StringUtilsTest {

    @Test
    public void pricesAreNumbersAndOtherTextIsNot() {
        assertTrue(StringUtils.isNumeric("8"));
        assertTrue(StringUtils.isNumeric("12.50"));
        assertTrue(StringUtils.isNumeric("-1"));
        assertFalse(StringUtils.isNumeric(""));
        assertFalse(StringUtils.isNumeric(null));
        // A minus sign is allowed, but a point needs digits after it and may appear only once.
        assertFalse(StringUtils.isNumeric("12."));
        assertFalse(StringUtils.isNumeric("1.2.3"));
        assertFalse(StringUtils.isNumeric("12元"));
    }

    @Test
    public void balanceShowsTwoDecimalsOrZero() {
        UserInfo userInfo = new UserInfo();
        // Balances are kept to two decimals: 12.345 shows as 12.35, 100 gains .00, and text that
        // is not a number shows as 0.
        userInfo.setBalance("12.345");
        assertEquals("12.35", userInfo.getBalance());
        userInfo.setBalance("100");
        assertEquals("100.00", userInfo.getBalance());
        userInfo.setBalance("abc");
        assertEquals("0", userInfo.getBalance());
    }
}
