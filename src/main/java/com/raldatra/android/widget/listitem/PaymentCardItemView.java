/*
 * Wraps a PaymentCardView as a list row and passes card data, the enabled state and card lookups
 * to it. The row must be inflated from list_item_payment_card, because onFinishInflate finds the
 * card view that every other method uses.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raldatra.android.R;
import com.raldatra.android.http.model.PaymentCard;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.widget.PaymentCardView;

/**
 * A {@link android.widget.ListAdapter} item view for a {@link PaymentCardView}.
 */
public final class PaymentCardItemView extends FrameLayout {

    private PaymentCardView cardView;

    public PaymentCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static PaymentCardItemView inflate(Context context, ViewGroup parent) {
        return (PaymentCardItemView) LayoutInflater.from(context).inflate(R.layout.list_item_payment_card, parent, false);
    }

    /**
     * Transition names exist only from Lollipop onward, so older versions skip this step. The row
     * gets its shared name first, and the card view then updates its own name.
     */
    public void prepareTransition() {
        if (BuildVersion.isAtLeastLollipop()) {
            setTransitionName(getContext().getString(R.string.transitionName_payment_selectedItemParent));
            cardView.updateTransitionName();
        }
    }

    public PaymentCard getPaymentCard() {
        return cardView.getPaymentCard();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cardView = (PaymentCardView) findViewById(R.id.payment_card);
    }

    public void setData(PaymentCard paymentCard) {
        cardView.setData(paymentCard);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        cardView.setEnabled(enabled);
    }
}
