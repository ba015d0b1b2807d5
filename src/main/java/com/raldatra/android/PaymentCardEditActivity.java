/*
 * Edits the payment card whose id comes from the launch intent, and closes at once when that id is
 * missing. The fragment is reused across recreation, and both its cancel and save outcomes close
 * the screen. On the discard/done bar, discard finishes directly; done asks the fragment to save,
 * and the activity closes when the listener reports onSaved.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.widget.DiscardDoneBar;

/**
 * An {@link android.app.Activity activity} to edit a payment card.
 */
public final class PaymentCardEditActivity extends BaseActivity {

    /**
     * Kept as a field so onDone and onDestroy can reach the fragment; it stays null when onCreate
     * returned early.
     */
    private PaymentCardEditFragment paymentCardFragment;

    private final PaymentCardEditFragment.PaymentCardEditListener listener = new PaymentCardEditFragment.PaymentCardEditListener() {

        @Override
        public void onCancelled() {
            finish();
        }

        @Override
        public void onSaved(String orderId) {
            // The order id passed back is ignored; saving only closes the screen.
            finish();
        }

    };

    public static Intent paymentCardEditIntent(Context context, String paymentCardId) {
        return new Intent(context, PaymentCardEditActivity.class)
            .putExtra("com.raldatra.android.extra.PAYMENT_CARD_ID", paymentCardId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before the id check, so the display mode is applied even on the early-finish
        // path.
        setDisplayMode(2, 6);

        String paymentCardId = getIntent().getStringExtra("com.raldatra.android.extra.PAYMENT_CARD_ID");
        // TextUtils.isEmpty treats null and a zero-length id alike, and both end the activity.
        if (TextUtils.isEmpty(paymentCardId)) {
            finish();
            // finish does not stop onCreate, so the return is what skips fragment creation.
            return;
        }

        paymentCardFragment = (PaymentCardEditFragment) getSupportFragmentManager().findFragmentByTag("fragment:paymentCard");
        if (paymentCardFragment == null) {
            paymentCardFragment = PaymentCardEditFragment.newInstance(paymentCardId);

            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content, paymentCardFragment, "fragment:paymentCard")
                .commit();
        }

        paymentCardFragment.setListener(listener);
    }

    @Override
    protected void onDestroy() {
        // The fragment is missing when the activity finished early for lack of a card id
        if (paymentCardFragment != null) {
            paymentCardFragment.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDiscard(DiscardDoneBar bar) {
        finish();
    }

    @Override
    public void onDone(DiscardDoneBar bar) {
        paymentCardFragment.save();
    }

}
