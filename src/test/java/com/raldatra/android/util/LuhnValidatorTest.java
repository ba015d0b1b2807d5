package com.raldatra.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LuhnValidatorTest {

    @Test
    public void acceptsOnlyNumbersThatPassTheLuhnCheck() {
        assertTrue(LuhnValidator.isValidLuhn("4111111111111111"));
        assertTrue(LuhnValidator.isValidLuhn("5555555555554444"));
        assertFalse(LuhnValidator.isValidLuhn("4111111111111112"));
        assertFalse(LuhnValidator.isValidLuhn("4111 1111 1111 1111"));
        assertFalse(LuhnValidator.isValidLuhn(""));
    }
}
