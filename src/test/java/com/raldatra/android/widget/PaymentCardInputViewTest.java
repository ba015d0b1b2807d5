/*
 * Checks the card entry view. As digits are set, it groups the number, reports the parsed card
 * through its callback and marks a bad number in the field's content description. The CVV length
 * follows the card type.
 */
package com.raldatra.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.raldatra.android.R;
import com.raldatra.android.model.PaymentCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Card entry on the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCardInputViewTest {

    private static PaymentCardInputView form() {
        // Each call builds a fresh activity and attaches the view, so its child fields can be
        // found by id.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentCardInputView input = new PaymentCardInputView(activity, null);
        activity.setContentView(input);
        return input;
    }

    @Test
    public void cardNumberIsGroupedAndCheckedOnceComplete() {
        PaymentCardInputView input = form();
        final PaymentCard[] changed = {null};
        // The array lets the lambda keep the last card the callback delivered.
        input.setCallback(card -> changed[0] = card);
        FloatingHintEditText number = input.findViewById(R.id.number);

        number.setText("4111111111111111");
        // The number is shown in groups of four split by no-break spaces, while the card handed to
        // the callback keeps the bare digits. A valid number leaves no content description.
        assertEquals("4111\u00A01111\u00A01111\u00A01111", number.getTextAsString());
        assertEquals("4111111111111111", changed[0].number);
        assertNull(number.getContentDescription());

        number.setText("4111111111111112");
        // Changing only the last digit makes the number invalid, and the content description
        // becomes the incorrect-number message.
        assertEquals(input.getContext().getString(R.string.ui_payment_paymentCard_accessibility_incorrectCardNumber),
                number.getContentDescription().toString());
    }

    @Test
    public void anAmexCvvPastedWholeAfterAnotherCardKeepsItsFourDigits() {
        PaymentCardInputView input = form();
        FloatingHintEditText number = input.findViewById(R.id.number);
        FloatingHintEditText cvv = input.findViewById(R.id.cvv);
        number.setText("4111111111111111");
        cvv.setText("123");
        // The number changed to an Amex: its CVV length holds before the next CVV edit.
        number.setText("370000000033300");
        // All four digits are kept and count as a valid CVV for the 15-digit number.
        cvv.setText("1234");
        assertEquals("1234", cvv.getTextAsString());
        assertTrue(input.getPaymentCardInput().isCvvValid());
    }
}
