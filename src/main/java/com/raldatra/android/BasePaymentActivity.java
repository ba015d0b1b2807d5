/*
 * Base activity for payment screens that hosts one PaymentFragment under the tag
 * "fragment:payment". Launchers build the intent with createPaymentIntent. Its cart and tracking
 * extras feed the fragment in onCreate, and its origin string picks the up-navigation target in
 * getParentActivityIntent. Back presses and the toolbar home button go to the fragment first, and
 * only fall back to the base activity when the fragment does not consume them.
 */
package com.raldatra.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.model.Extras;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;

public abstract class BasePaymentActivity extends BaseActivity {

    /**
     * The extra keys must match the ones read in onCreate and getParentActivityIntent, and from
     * should be one of the FROM_* strings handled there.
     */
    protected static Intent createPaymentIntent(Extras cart, String from, TrackingContext sourceTracking) {
        return new Intent()
                .putExtra("com.raldatra.android.extra.CART", cart)
                .putExtra("com.raldatra.android.extra.FROM", from)
                .putExtra("com.raldatra.android.extra.SOURCE_TRACKING", sourceTracking);
    }

    @Override
    public boolean handleBackPressed() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment:payment");
        // The back press is consumed when the payment fragment's picker steps back within itself.
        // Otherwise the base activity decides.
        return (fragment instanceof PaymentFragment && ((PaymentFragment) fragment).canSubmitPicker()) || super.handleBackPressed();
    }

    @Override
    public Intent getParentActivityIntent() {
        final Intent intent = getIntent();

        // 0: inquiries, 1: exchange, 2: order, 3: cart, -1: unknown
        final int origin;
        // The FROM extra must be present: a switch on a null String throws NullPointerException.
        switch (intent.getStringExtra("com.raldatra.android.extra.FROM")) {
            case "FROM_INQUIRIES":
                origin = 0;
                break;
            case "FROM_EXCHANGE":
                origin = 1;
                break;
            case "FROM_ORDER":
                origin = 2;
                break;
            case "FROM_CART":
                origin = 3;
                break;
            default:
                origin = -1;
                break;
        }

        // Origin 3 (cart) has no case of its own, so it takes the default parent just like an
        // unknown origin.
        switch (origin) {
            case 0:
                return InquiriesActivity.inquiriesIntent(this);
            case 1:
                // EXCHANGED_PNR_ID is not set by createPaymentIntent, so a launcher coming from an
                // exchange has to add it to the intent itself.
                return PnrDetailsActivity.pnrDetailsIntent(
                        this,
                        new TrackingContext(TrackingPath.of("tickets", "future", "details")),
                        intent.getStringExtra("com.raldatra.android.extra.EXCHANGED_PNR_ID"),
                        false
                );
            case 2:
                // This reads the cart stored by createPaymentIntent, and its refund info rebuilds
                // the order screen.
                final Extras extras = intent.getParcelableExtra("com.raldatra.android.extra.CART");
                return OrderActivity.orderIntent(
                        this,
                        extras.getRefundInfo(),
                        new TrackingContext(TrackingPath.of("search", "results", "bookingDetails"))
                );
            default:
                return super.getParentActivityIntent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FragmentManager manager = getSupportFragmentManager();
        // After recreation the fragment manager restores the tagged fragment, so a new one is
        // added only on first creation; adding it again would stack a second payment fragment.
        if (manager.findFragmentByTag("fragment:payment") == null) {
            final Intent intent = getIntent();

            final PaymentFragment fragment = PaymentFragment
                    .newInstance(
                            (Extras) intent.getParcelableExtra("com.raldatra.android.extra.CART"),
                            (TrackingContext) intent.getParcelableExtra("com.raldatra.android.extra.SOURCE_TRACKING")
                    );

            manager.beginTransaction()
                    .add(R.id.content, fragment, "fragment:payment")
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            final PaymentFragment fragment = (PaymentFragment) getSupportFragmentManager()
                    .findFragmentByTag("fragment:payment");

            // The home button uses the fragment's handleBackPressed, whereas the system back press
            // in handleBackPressed asks canSubmitPicker.
            if (fragment != null && fragment.handleBackPressed()) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
