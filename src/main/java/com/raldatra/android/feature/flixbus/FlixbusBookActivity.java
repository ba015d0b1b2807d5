/*
 * Opens a booking web page in a host activity. newIntent packs the URL and source tracking into
 * one nested Bundle under a single extra, and onCreate unpacks it with the same fragment argument
 * keys. The fragment is added only when the URL is non-empty and valid; otherwise the activity
 * logs the URL to Crashlytics and adds no content.
 */
package com.raldatra.android.feature.flixbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.raldatra.android.R;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.util.tracking.TrackingContext;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FlixbusBookActivity extends BaseActivity {

    private static final String EXTRA_FLIXBUS_BOOK_DATA = "extra:flixbus_flixbus_data";

    private static final String TAG_FRAGMENT_BOOK = "fragment:book_flixbus";

    public static Intent newIntent(Context context, String flixbusUrl,
                                   TrackingContext sourceTracking) {
        // The nested bundle reuses FlixbusBookFragment's argument keys, so onCreate must read them
        // back with exactly those keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable(FlixbusBookFragment.ARG_SOURCE_TRACKING, sourceTracking);
        bundle.putString(FlixbusBookFragment.BOOK_URL, flixbusUrl);

        Intent intent = new Intent(context, FlixbusBookActivity.class);
        intent.putExtra(EXTRA_FLIXBUS_BOOK_DATA, bundle);
        return intent;
    }

    @Override
    protected int getNavigationMode() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an intent built by newIntent; any other intent yields a null bundle and the
        // next line throws.
        Bundle bundle = getIntent().getBundleExtra(EXTRA_FLIXBUS_BOOK_DATA);
        String url = bundle.getString(FlixbusBookFragment.BOOK_URL);
        TrackingContext sourceTracking = bundle.getParcelable(FlixbusBookFragment.ARG_SOURCE_TRACKING);

        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            // On recreation the fragment manager has already restored the tagged fragment, so this
            // check keeps a second copy from being added.
            if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_BOOK) == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content, FlixbusBookFragment.newInstance(url, sourceTracking),
                                TAG_FRAGMENT_BOOK)
                        .commit();
            }
        } else {
            FirebaseCrashlytics.getInstance().log("search response, folder affiliation_link in invalid or empty  " + url);
        }
    }

}
