/*
 * Hosts FromOnlyFragment for one departure station. newIntent stores the station id, the station
 * name and the source tracking as flat extras. onCreate inflates the layout, adds the fragment
 * once, and sets the action bar title from the station name. When an activity started with request
 * code 1 returns RESULT_OK with data, this activity finishes with RESULT_OK and
 * ARG_SHOW_ALL_DESTINATIONS_CTA set to false. That is the same result the fragment's destination
 * button produces, so the caller handles both paths the same way.
 */
package com.raldatra.android.feature.from_only;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.raldatra.android.R;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.util.tracking.TrackingContext;

public class FromOnlyActivity extends BaseActivity {

    private static final String EXTRA_DEPARTURE_STATION_ID = "com.raldatra.android.extra.DEPARTURE_STATION_ID";

    private static final String EXTRA_DEPARTURE_STATION_NAME = "com.raldatra.android.extra.DEPARTURE_STATION_NAME";

    private static final String EXTRA_SOURCE_TRACKING = "com.raldatra.android.extra.SOURCE_TRACKING";

    private static final String TAG_FRAGMENT_FROM_ONLY = "fragment:from_only";

    public static Intent newIntent(Context context, String stationId, String stationName, TrackingContext sourceTracking) {
        return new Intent(context, FromOnlyActivity.class)
                .putExtra(EXTRA_DEPARTURE_STATION_ID, stationId)
                .putExtra(EXTRA_DEPARTURE_STATION_NAME, stationName)
                .putExtra(EXTRA_SOURCE_TRACKING, sourceTracking);
    }

    @Override
    protected int getNavigationMode() {
        return 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code FromOnlyItemPresenter uses when it starts the journey tracker
        // through this activity. A successful tracker result is passed upward and this screen
        // closes.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, new Intent().putExtra(FromOnlyFragment.ARG_SHOW_ALL_DESTINATIONS_CTA, false));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_from_only);

        String stationId = getIntent().getStringExtra(EXTRA_DEPARTURE_STATION_ID);
        String stationName = getIntent().getStringExtra(EXTRA_DEPARTURE_STATION_NAME);
        TrackingContext sourceTracking = getIntent().getParcelableExtra(EXTRA_SOURCE_TRACKING);

        // The tag check stops a second fragment from being added when the activity is recreated
        // and the fragment manager has already restored the first.
        if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_FROM_ONLY) == null) {
            // commitNow attaches the fragment synchronously, so it exists before onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, FromOnlyFragment.newInstance(stationId, stationName, sourceTracking), TAG_FRAGMENT_FROM_ONLY)
                    .commitNow();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The "station" placeholder in the resource string is replaced with the station name
            // from the intent.
            actionBar.setTitle(
                    PlaceholderText.fromResource(this, R.string.ui_fromOnly_fromStation)
                            .put("station", stationName)
                            .format()
            );
        }
    }
}
