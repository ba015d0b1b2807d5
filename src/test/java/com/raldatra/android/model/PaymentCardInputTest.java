/*
 * Checks how PaymentCardInput judges a card typed into the form. The helper fills every field
 * through the builder, and each test then reads the detected type, the masked number and the
 * separate checks for number, CVV, month range, year range and expiry. The expired case shows that
 * the range checks and the expiry check are independent: a good number with month 01 and two-digit
 * year 15 passes isNumberValid and isYearInRange yet fails isExpirationValid.
 */
package com.raldatra.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldatra.android.http.model.CardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentCardInputTest {

    private static PaymentCardInput card(String number, String cvv, String month, String year) {
        return PaymentCardInput.Builder.empty().setNumber(number).setCvv(cvv)
                .setExpirationMonth(month).setExpirationYear(year).setHolder("A Traveller").build();
    }

    @Test
    public void acceptsACardThatPassesTheLuhnCheckAndIsNotExpired() {
        PaymentCardInput visa = card("4111111111111111", "123", "12", "99");
        assertEquals(CardType.VISA, visa.type);
        assertTrue(visa.isValid());
        // The masked number groups the digits in fours joined by no-break spaces, so a group never
        // wraps apart from the next.
        assertEquals("4111\u00A01111\u00A01111\u00A01111", visa.getMaskedNumber().toString());
    }

    @Test
    public void rejectsBadChecksumsExpiredDatesAndShortCodes() {
        // Only the last digit differs from the accepted number, which is enough to break the Luhn
        // checksum.
        assertFalse(card("4111111111111112", "123", "12", "99").isNumberValid());
        PaymentCardInput expired = card("5555555555554444", "123", "01", "15");
        assertTrue(expired.isNumberValid());
        assertTrue(expired.isYearInRange());
        assertFalse(expired.isExpirationValid());
        // American Express codes have four digits.
        assertFalse(card("378282246310005", "123", "12", "99").isCvvValid());
        assertTrue(card("378282246310005", "1234", "12", "99").isCvvValid());
        assertFalse(card("4111111111111111", "123", "13", "99").isMonthInRange());
    }
}
