/*
 * Checks that a saved-card payment reports a network error when the server cannot be reached. The
 * card is created on the server and an order is booked and opened just as PaymentJobTest does. The
 * CVV is typed, then StubServer is stopped and Pay pressed, and the screen's network error message
 * must appear.
 */
package com.raldatra.android;

import static org.junit.Assert.assertTrue;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.listitem.PaymentCardItemView;
import com.raldatra.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A payment whose server can't be reached says so (a class of its own: it stops the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class PaymentNetworkErrorTest {

    @Test
    public void aSavedCardPaymentWithoutNetworkSaysSo() {
        Account2 account = TripsFixture.signIn();
        // The card is posted through the raw call helper and saved before booking, so the payment
        // screen lists it.
        TripsFixture.call(account, "POST", "payment_cards", "{\"payment_card\":{\"number\":\"4111111111111111\","
                + "\"holder\":\"Ana Lopez\",\"expiration_month\":12,\"expiration_year\":2099}}");
        PaymentActivity payment = PaymentJobTest.openPayment(PaymentJobTest.bookedOrder(account));
        TripsFixture.waitFor("the saved card", () -> JobSteps.firstOf(payment.getWindow().getDecorView(), PaymentCardItemView.class) != null);
        SearchJobTest.tap(JobSteps.firstOf(payment.getWindow().getDecorView(), PaymentCardItemView.class));
        JobSteps.idle();
        ((FloatingHintEditText) PaymentJobTest.shown(payment, R.id.cvv)).setText("123");
        // Everything the screen needs is already loaded, so stopping the server here leaves only
        // the payment request to fail.
        StubServer.stop();
        // Pay is enabled and tapped, so the request is sent to a server that no longer answers.
        assertTrue(PaymentJobTest.acceptAndPay(payment));
        TripsFixture.waitFor("the network message", () -> JobSteps.showsText(payment,
                payment.getString(R.string.ui_payment_createNetworkError)));
    }
}
