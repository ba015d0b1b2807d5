package com.raldatra.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.raldatra.android.R;
import com.raldatra.android.http.model.PaymentCard;
import com.raldatra.android.model.CardFormatter;
import com.raldatra.android.text.SimpleTextWatcher;

public class PaymentCardExpandedView extends LinearLayout {

    private PaymentCardView cardView;
    private FloatingHintEditText cvvEdit;
    private PaymentCardExpandedCallback callback;
    private PaymentCard paymentCard;
    private final TextWatcher cvvWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (callback != null) {
                // Every edit to the CVV is reported along with the card it belongs to.
                callback.onCvvChanged(paymentCard, getCvv());
            }
        }
    };

    public PaymentCardExpandedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.payment_card_expanded_view_merge, this, true);

        cvvEdit = (FloatingHintEditText) findViewById(R.id.cvv);
        cvvEdit.addTextWatcher(cvvWatcher);

        cardView = (PaymentCardView) findViewById(R.id.payment_card);
        cardView.updateTransitionName();
    }

    /**
     * Clears the CVV.
     */
    public void clearCvv() {
        cvvEdit.setText(null);
    }

    /**
     * @return true if a card is set and is either a business card or has a valid cvv, false otherwise.
     */
    public boolean isValid() {
        // Business cards need no CVV, so their hidden field is never checked.
        return paymentCard != null && (paymentCard.isBusiness() || CardFormatter
                .isValidCvv(getCvv(), paymentCard.type));
    }

    public String getCvv() {
        return cvvEdit.getTextAsNullableString();
    }

    /**
     * @return the displayed payment card.
     */
    public PaymentCard getPaymentCard() {
        return paymentCard;
    }

    /**
     * Defines the callback.
     *
     * @param callback the callback to be notified of changes.
     */
    public void setCallback(PaymentCardExpandedCallback callback) {
        this.callback = callback;
    }

    /**
     * Defines the card to display.
     *
     * @param paymentCard the card to display.
     */
    public void setData(PaymentCard paymentCard) {
        if (this.paymentCard != paymentCard) {
            this.paymentCard = paymentCard;
            // Expects a non-null card: its type sets the CVV length, and a null card would fail
            // here.
            cvvEdit.setMaxLength(paymentCard.type.cvcLength);
            // The CVV field is hidden for business cards, which isValid accepts without one.
            cvvEdit.setVisibility(this.paymentCard.isBusiness() ? GONE : VISIBLE);

            cardView.setData(paymentCard);

            // The content description is copied from the card view so accessibility reads the card
            // as a whole.
            setContentDescription(cardView.getContentDescription());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        cvvEdit.setEnabled(enabled);
        cardView.setEnabled(enabled);
    }

    public interface PaymentCardExpandedCallback {

        /**
         * Called when the cvv changed.
         *
         * @param paymentCard the current card.
         * @param cvv the new cvv value.
         */
        void onCvvChanged(PaymentCard paymentCard, String cvv);
    }
}
