/*
 * Displays one order, taking its id either from a deep link URI or from the extras set by
 * orderIntent. onCreate adds the fragment only on first creation and leaves the choice of source
 * to createOrderFragment. There, an intent matching the order deep-link filter takes priority over
 * extras.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.util.DeepLinkFilters;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.uri.OrderUriParser;

/**
 * An {@link android.app.Activity activity} to display an order.
 */
public final class OrderActivity extends BaseActivity {

    /**
     * The tracking context travels as a Parcelable extra and is read back with getParcelableExtra
     * under the same key.
     */
    public static Intent orderIntent(Context context, String orderId,
                                     TrackingContext trackingContext) {
        return new Intent(context, OrderActivity.class)
            .putExtra("com.raldatra.android.extra.ORDER_ID", orderId)
            .putExtra("com.raldatra.android.extra.SOURCE_TRACKING", trackingContext);
    }

    @Override
    protected int getNavigationMode() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("fragment:order") == null) {
            OrderFragment fragment = createOrderFragment();

            fragmentManager
                .beginTransaction()
                .add(R.id.content, fragment, "fragment:order")
                .commit();
        }
    }

    /**
     * Creates a new {@link OrderFragment} instance based on this activity's intent.
     *
     * @return The new fragment instance.
     */
    private OrderFragment createOrderFragment() {
        Intent intent = getIntent();
        // IntentFilter.match returns a positive value on a match and a negative code otherwise, so
        // only a matching deep link takes this branch.
        if (DeepLinkFilters.orderFilter.match(getContentResolver(), intent, false, null) > 0) {
            OrderUriParser parser = new OrderUriParser();
            OrderUriParser.OrderResult result = parser.parseOrDefault(intent.getData(), null);
            // Only the parsed order id reaches the fragment; a linked launch carries no tracking
            // context.
            return OrderFragment.newInstanceFromLink(result.orderId);
        }

        // Reached for ordinary launches built by orderIntent; an absent extra gives the fragment a
        // null id or null tracking context.
        String orderId = intent.getStringExtra("com.raldatra.android.extra.ORDER_ID");
        TrackingContext trackingContext = intent.getParcelableExtra("com.raldatra.android.extra.SOURCE_TRACKING");

        return OrderFragment.newInstance(orderId, trackingContext);
    }

}
