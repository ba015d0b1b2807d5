/*
 * Shows one travel document inside a fragment, with the title, document id and source tracking
 * taken from the launching intent. An InactivityMonitor is switched on while the activity is
 * resumed and off when paused, and every user interaction asks it to schedule another inactivity
 * check.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.util.InactivityMonitor;
import com.raldatra.android.util.tracking.TrackingContext;

public class TravelDocumentActivity extends BaseActivity {

    private InactivityMonitor tracker;

    public static Intent createIntent(Context context, TrackingContext sourceTracking, String title, String travelDocumentId) {
        return new Intent(context, TravelDocumentActivity.class)
                .putExtra("com.raldatra.android.extra.TRAVEL_DOCUMENT_ID", travelDocumentId)
                .putExtra("com.raldatra.android.extra.TITLE", title)
                .putExtra("com.raldatra.android.extra.SOURCE_TRACKING", sourceTracking);
    }

    @Override
    protected int getNavigationMode() {
        // The value 3 is handed to the base class unchanged.
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = new InactivityMonitor(this);

        Intent intent = getIntent();
        // The title is read from the intent on every onCreate, so it is also reapplied after
        // recreation.
        getSupportActionBar().setTitle(intent.getStringExtra("com.raldatra.android.extra.TITLE"));

        FragmentManager fm = getSupportFragmentManager();

        // The fragment is created only once; on recreation the restored one under this tag is
        // reused.
        if (fm.findFragmentByTag("fragment:travelDocument") == null) {
            TravelDocumentFragment fragment = TravelDocumentFragment.newInstance((TrackingContext) intent.getParcelableExtra("com.raldatra.android.extra.SOURCE_TRACKING"),
                    intent.getStringExtra("com.raldatra.android.extra.TRAVEL_DOCUMENT_ID"));
            fm.beginTransaction().add(R.id.content, fragment, "fragment:travelDocument").commit();
        }
    }

    @Override
    protected void onPause() {
        // Disabled before the base pause so no check runs while the screen is hidden; onResume
        // turns it back on after the base resume.
        tracker.disable();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.enable();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        tracker.scheduleInactivityCheck();
    }
}
