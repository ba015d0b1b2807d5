/*
 * Screen that hosts JourneyTrackerFragment. The static factories convert JourneyTrackerData to a
 * JourneyTrackerDomain and wrap it with Parceler into the intent, together with the tracking
 * source and an optional live-departures flag. onCreate passes the tracking source and the flag on
 * to the fragment, and the fragment reads the wrapped journey back from this activity's intent.
 */
package com.raldatra.android.feature.journey_tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.raldatra.android.R;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.feature.journey_tracker.domain.JourneyTrackerDomain;
import com.raldatra.android.feature.journey_tracker.mapper.JourneyTrackerData;
import com.raldatra.android.feature.journey_tracker.mapper.JourneyTrackerMapper;
import com.raldatra.android.util.tracking.TrackingContext;

import org.parceler.Parcels;

public class JourneyTrackerActivity extends BaseActivity {

    /**
     * Key that JourneyTrackerFragment reads to unwrap the journey from this activity's intent.
     */
    public static final String EXTRA_JOURNEY_INFO_DOMAIN = "extra:journeyInfoDomain";

    public static Intent createIntent(Context context, TrackingContext source, JourneyTrackerData journeyTrackerData) {
        JourneyTrackerDomain journeyTracker = new JourneyTrackerMapper().toJourneyTracker(journeyTrackerData);

        Intent i = new Intent(context, JourneyTrackerActivity.class);
        i.putExtra(EXTRA_JOURNEY_INFO_DOMAIN, Parcels.wrap(journeyTracker)).putExtra("com.raldatra.android.extra.SOURCE_TRACKING", source);
        return i;
    }

    /**
     * The flag is absent from the plain createIntent and read as false there; when it is true, the
     * fragment shows the destination button.
     */
    public static Intent createIntentFromLiveDepartures(Context context, TrackingContext source, JourneyTrackerData journeyTrackerData, boolean showButton) {
        Intent i = createIntent(context, source, journeyTrackerData);
        i.putExtra("com.raldatra.android.extra.from_live_departures", showButton);
        return i;
    }

    @Override
    protected int getNavigationMode() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_journey_tracker);
        Intent intent = getIntent();

        // After recreation the fragment manager already holds the fragment under this tag, so it
        // is added only on first creation and no duplicate appears.
        if (getSupportFragmentManager().findFragmentByTag("fragment:journeyTrackerFragment") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, JourneyTrackerFragment.newInstance(
                            (TrackingContext) intent.getParcelableExtra("com.raldatra.android.extra.SOURCE_TRACKING"),
                            getIntent().getBooleanExtra("com.raldatra.android.extra.from_live_departures", false)),
                            "fragment:journeyTrackerFragment")
                    .commit();
        }
    }
}
