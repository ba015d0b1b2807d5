/*
 * Checks RegexValidator.matches, which takes a pattern and a value and tells whether the whole
 * value fits the pattern.
 */
package com.raldatra.android.feature.management_information;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldatra.android.util.InstanceLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The management information form checks each field against the pattern the organisation sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegexValidatorTest {

    private final RegexValidator validator = new RegexValidator(new InstanceLogger());

    @Test
    public void wholeValueMustMatchAndMissingValueIsEmpty() {
        // "CC1234" has one digit too many. A search for the pattern inside the value would pass,
        // but a whole-value match does not.
        assertFalse(validator.matches("[A-Z]{2}\\d{3}", "CC1234"));
        assertFalse(validator.matches("\\d+", null));
        // A null value is treated as "", which \d* accepts and \d+ rejects.
        assertTrue(validator.matches("\\d*", null));
    }

    @Test
    public void patternThatDoesNotCompileMatchesNothing() {
        // The unclosed group cannot compile, and the validator returns false instead of letting
        // the error escape.
        assertFalse(validator.matches("([A-Z", "A"));
    }
}
