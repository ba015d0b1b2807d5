/*
 * Launches the shared payment flow tagged with the place where the payment began: cart, inquiries
 * or order. The three factories differ only in that source label. Each passes the extras and
 * tracking context straight to createPaymentIntent and retargets the intent at this class.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.model.Extras;
import com.raldatra.android.util.tracking.TrackingContext;

/**
 * An {@link android.app.Activity activity} to display the payment form.
 */
public final class PaymentActivity extends BasePaymentActivity {

    public static Intent paymentFromCartIntent(Context context, Extras extras, TrackingContext sourceTracking) {
        return createPaymentIntent(extras, "FROM_CART", sourceTracking)
            .setClass(context, PaymentActivity.class);
    }

    public static Intent paymentFromInquiriesIntent(Context context, Extras extras, TrackingContext sourceTracking) {
        return createPaymentIntent(extras, "FROM_INQUIRIES", sourceTracking)
            .setClass(context, PaymentActivity.class);
    }

    public static Intent paymentFromOrderIntent(Context context, Extras extras, TrackingContext sourceTracking) {
        return createPaymentIntent(extras, "FROM_ORDER", sourceTracking)
            .setClass(context, PaymentActivity.class);
    }

    /**
     * Navigation mode 3 (up) matches the order and PNR screens.
     */
    @Override
    protected int getNavigationMode() {
        return 3;
    }

}
