/*
 * Builds PaymentCard values from a YearMonth, so each expiry is relative to the day the test runs.
 * The cases cover each CardType's number and CVV lengths, the rollover into a new year, and a
 * month outside 1 to 12.
 */
package com.raldatra.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldatra.android.http.model.CardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.YearMonth;

/** The payment form's card checks: the type read from the number sets the number length and the CVV length; the expiry month counts to its end. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCardRulesTest {

    /**
     * The expiry is written as the form receives it, as a two-digit month and a two-digit year:
     * month 3 becomes "03", and a year ending in 7 becomes "07".
     */
    private static PaymentCard card(String number, YearMonth expiry, String cvv) {
        return PaymentCard.Builder.create().setNumber(number).setCvv(cvv).setHolder("Ana Lopez")
                .setExpirationMonth(String.format("%02d", expiry.getMonthValue()))
                .setExpirationYear(String.format("%02d", expiry.getYear() % 100)).build();
    }

    @Test
    public void theTypeFromTheNumberSetsTheLengthsItNeeds() {
        // A year ahead keeps these cases clear of expiry whenever the test runs.
        YearMonth next = YearMonth.now().plusYears(1);
        assertEquals(CardType.AMERICAN_EXPRESS, card("370000000033300", next, "1234").type);
        assertTrue(card("370000000033300", next, "1234").isValid());
        assertFalse(card("370000000033300", next, "123").isValid());
        assertEquals(CardType.MASTER_CARD, card("5100000000093300", next, "123").type);
        assertTrue(card("5100000000093300", next, "123").isValid());
        assertFalse(card("5100000000093300", next, "1234").isValid());
        // Another issuer's card is a plain credit card of 16 digits; a wrong check digit fails.
        assertEquals(CardType.CB, card("6000000000083300", next, "123").type);
        assertTrue(card("6000000000083300", next, "123").isValid());
        assertFalse(card("6000000000083301", next, "123").isValid());
    }

    @Test
    public void aCardIsValidToTheEndOfItsExpiryMonth() {
        String visa = "4970100000000154";
        YearMonth now = YearMonth.now();
        assertTrue(card(visa, now, "123").isValid());
        // Last month fails even in January, where minusMonths rolls back into December of the
        // previous year.
        assertFalse(card(visa, now.minusMonths(1), "123").isValid());
        YearMonth december = YearMonth.of(now.getYear(), 12);
        assertTrue(card(visa, december, "123").isValid());
        assertTrue(card(visa, december.plusYears(1), "123").isValid());
        // copyOf keeps every field of a card that is otherwise valid, so month "13" alone makes it
        // fail.
        assertFalse(PaymentCard.Builder.copyOf(card(visa, now.plusYears(1), "123")).setExpirationMonth("13").build().isValid());
    }
}
