/*
 * Renders PaymentSummaryView into a bare FrameLayout and reads the rows back by position: the
 * container's first child holds one row per line, and each row's second child is the amount text.
 * The first constructor argument picks the scene. Scene 1 lists the voucher and what remains to
 * pay, while scene 3 shows only the total. refresh re-reads the same Extras object, so later
 * changes to it show up without a new render call.
 */
package com.raldatra.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaymentSummaryViewTest {

    /**
     * Options cost 3000 cents and coupons take off 1000, which leaves 2000 cents to pay; the last
     * row shows this as 20.
     */
    private static Extras cartWithVoucher() {
        Extras cart = new Extras();
        cart.setOptionsAndCoupons(Arrays.asList("Seat"), Arrays.asList("Meal"), Arrays.asList("Voucher"));
        cart.setOptionsPrice(3000);
        cart.setCouponsPrice(1000);
        return cart;
    }

    private static ViewGroup rows(FrameLayout container) {
        return (ViewGroup) container.getChildAt(0);
    }

    private static String amountOf(ViewGroup row) {
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    @Test
    public void savedCardsSceneListsVouchersAndTheAmountLeftToPay() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        new PaymentSummaryView(1, container).render(cartWithVoucher());

        assertEquals(2, rows(container).getChildCount());
        assertTrue(amountOf((ViewGroup) rows(container).getChildAt(0)).startsWith("-"));
        assertTrue(amountOf((ViewGroup) rows(container).getChildAt(1)).contains("20"));
    }

    @Test
    public void cardScenesShowOnlyTheTotalAndRefreshReadsTheCartAgain() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        Extras cart = cartWithVoucher();
        PaymentSummaryView summary = new PaymentSummaryView(3, container);
        summary.render(cart);
        assertEquals(1, rows(container).getChildCount());

        // Coupons now equal the options price, and 3000 minus 3000 brings the total to zero. The
        // check accepts either decimal separator because the format follows the locale.
        cart.setCouponsPrice(3000);
        summary.refresh();
        // Still one child: refresh replaces the rows rather than adding a second block.
        assertEquals(1, container.getChildCount());
        assertTrue(amountOf((ViewGroup) rows(container).getChildAt(0)).contains("0.00")
                || amountOf((ViewGroup) rows(container).getChildAt(0)).contains("0,00"));
    }
}
