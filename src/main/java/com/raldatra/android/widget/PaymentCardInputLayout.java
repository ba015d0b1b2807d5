package com.raldatra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.raldatra.android.R;
import com.raldatra.android.model.PaymentCard;

/**
 * A simple layout containing the payment card details inputs and a message view.
 */
public class PaymentCardInputLayout extends LinearLayout {

    /**
     * Both children come from the inflated layout and must exist with these ids, or setEnabled
     * fails.
     */
    private NoticeView warningView;
    private PaymentCardInputView inputView;
    private PaymentCardInputCallback callback;
    private PaymentCardInputView.PaymentCardListener inputListener = new PaymentCardInputView.PaymentCardListener() {

        @Override
        public void onPaymentCardChanged(PaymentCard paymentCard) {
            // Input changes are passed on to the outer callback; they are dropped while none is
            // set.
            if (callback != null) {
                callback.onInputChanged(paymentCard);
            }
        }
    };

    public PaymentCardInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.payment_card_input_layout, this, true);

        warningView = (NoticeView) findViewById(R.id.warning_message);
        inputView = (PaymentCardInputView) findViewById(R.id.payment_card_input);
        inputView.setCallback(inputListener);
    }

    /**
     * Clears all the inputs.
     */
    public void reset() {
        inputView.clear();
    }

    /**
     * Gets the payment card being input by the user.
     *
     * @return the input payment card.
     */
    public PaymentCard getPaymentCardInput() {
        return inputView.getPaymentCardInput();
    }

    public void setCallback(PaymentCardInputLayout.PaymentCardInputCallback callback) {
        this.callback = callback;
    }

    /**
     * Defines the default value for the card holder.
     *
     * @param holder the card holder.
     */
    public void setDefaultHolder(CharSequence holder) {
        inputView.setDefaultHolder(holder);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled state is passed on to both children by hand, since LinearLayout does not do it.
        super.setEnabled(enabled);
        inputView.setEnabled(enabled);
        warningView.setEnabled(enabled);
    }

    public interface PaymentCardInputCallback {

        /**
         * Called when content changed.
         *
         * @param paymentCard the input payment card.
         */
        void onInputChanged(PaymentCard paymentCard);
    }
}
