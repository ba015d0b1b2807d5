package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.widget.PaymentSuccessView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Paying a booked order from its screen: the order's "Pay" opens the payment form, the card goes to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobTest {

    /** The order's "Pay" as the user reaches it: a booked, unpaid order opened from its link. */
    static PaymentActivity openPayment(String orderId) {
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://fr.railbooking.example/order/" + orderId))).setup().get();
        ListView list = order.findViewById(android.R.id.list);
        TripsFixture.waitFor("the order's tickets", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        order.findViewById(R.id.btn_pay).performClick();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                shadowOf(order).getNextStartedActivity()).setup().get();
        try { TripsFixture.waitFor("the payment means", () -> payment.findViewById(R.id.payment_card_input) != null
                && payment.findViewById(R.id.payment_card_input).isShown()); } catch (AssertionError e) { JobSteps.dump(payment.getWindow().getDecorView(), ""); throw e; }
        return payment;
    }

    static void typeCard(PaymentActivity payment, String number, String expiry, String cvv) {
        payment.findViewById(R.id.payment_card_input).performClick();
        JobSteps.idle();
        ((com.raldatra.android.widget.FloatingHintEditText) payment.findViewById(R.id.number)).setText(number);
        ((com.raldatra.android.widget.FloatingHintEditText) payment.findViewById(R.id.expiration)).setText(expiry);
        ((com.raldatra.android.widget.FloatingHintEditText) payment.findViewById(R.id.cvv)).setText(cvv);
        ((com.raldatra.android.widget.FloatingHintEditText) payment.findViewById(R.id.holder_name)).setText("Ana Lopez");
    }

    static void acceptAndPay(PaymentActivity payment) {
        View section = shownWithId(payment.getWindow().getDecorView(), R.id.payment_detail_section);
        section.findViewById(R.id.conditions_check_box).performClick();
        section.findViewById(R.id.btn_pay).performClick();
    }

    static View shownWithId(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = shownWithId(((android.view.ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aNewCardWithout3DSecurePaysTheOrder() {
        Account2 account = TripsFixture.signIn();
        String orderId = TripsFixture.bookTrip(account, false).get("order_id").getAsString();
        JobSteps.sync(account);
        PaymentActivity payment = openPayment(orderId);
        typeCard(payment, "4970100000000154", "12/" + (java.time.LocalDate.now().getYear() % 100 + 2), "123");
        acceptAndPay(payment);
        TripsFixture.waitFor("the payment's success", () -> shownWithId(payment.getWindow().getDecorView(), R.id.payment_success_view) != null);
        assertEquals("paid", TripsFixture.call(account, "GET", "orders/" + orderId, null).getAsJsonObject("order").get("status").getAsString());
    }
}
