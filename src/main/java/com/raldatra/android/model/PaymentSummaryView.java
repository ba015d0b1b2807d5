/*
 * Builds the price rows of a payment scene by hand into a given container, from an Extras cart.
 * render keeps the cart and calls refresh. refresh clears the container and rebuilds one vertical
 * LinearLayout of rows, and can be called again by itself after the cart's prices change. The
 * state passed at construction picks the rows: only STATE_SAVED_CARDS adds the exchange and coupon
 * rows, and every state ends with the bold remaining-balance row.
 */
package com.raldatra.android.model;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.text.format.CurrencyFormatter;

/**
 * Presents the price summary of the cart at the top of a payment scene. On the saved cards (and
 * free) scene it lists the exchange difference and the vouchers set against the price; while a card is being entered or expanded only the
 * amount to pay is shown, so the card form keeps the room.
 */
public final class PaymentSummaryView {

    /**
     * Any other state value shows only the total row.
     */
    private static final int STATE_SAVED_CARDS = 1;
    private static final String CURRENCY = "EUR";

    private final int state;
    private final ViewGroup container;
    private Extras cart;

    public PaymentSummaryView(int state, ViewGroup container) {
        this.state = state;
        this.container = container;
    }

    /**
     * Shows the summary of the given cart; the cart is kept for {@link #refresh()}.
     */
    public void render(Extras cart) {
        this.cart = cart;
        refresh();
    }

    /**
     * Shows the summary again from the cart's current prices.
     */
    public void refresh() {
        // Views are cleared before the null check, so refreshing with no cart leaves the container
        // empty instead of showing stale rows.
        container.removeAllViews();
        if (cart == null) {
            return;
        }

        final Context context = container.getContext();
        final LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);

        if (state == STATE_SAVED_CARDS) {
            if (cart.hasExchange()) {
                addRow(rows, R.string.ui_payment_summary_exchange, cart.getExchangePrice(), false);
            }
            if (cart.hasCoupons()) {
                // Coupons are passed negated, so a coupon total of 500 cents is formatted as minus
                // 500 cents, a reduction.
                addRow(rows, R.string.ui_payment_summary_coupons, -cart.getCouponsPrice(), false);
            }
        }
        // The total row is added last in every state and is the only emphasized one.
        addRow(rows, R.string.ui_payment_summary_total, cart.getRemainingBalance(), true);

        container.addView(rows, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static void addRow(LinearLayout rows, int labelId, int cents, boolean emphasized) {
        final Context context = rows.getContext();
        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        final TextView label = new TextView(context);
        label.setText(labelId);
        final TextView amount = new TextView(context);
        amount.setGravity(Gravity.END);
        amount.setText(CurrencyFormatter.formatCurrency(context, cents, CURRENCY));
        if (emphasized) {
            label.setTypeface(Typeface.DEFAULT_BOLD);
            amount.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // Width 0 with weight 1 gives the label all the space the amount leaves, which pushes the
        // amount to the right edge.
        row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(amount, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rows.addView(row);
    }
}
