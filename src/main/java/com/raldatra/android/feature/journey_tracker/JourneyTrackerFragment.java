/*
 * Shows a tracked journey. onViewCreated assembles the view layer, the segment builder and a
 * JourneyLegStatusRepository into a JourneyTrackerPresenter2, then gives it the journey from the
 * host activity's intent or from saved state. The segment builder and the repository share one
 * JourneyTrackerEligibility, so segment mapping and live status fetching apply the same carrier
 * and date rules. Arguments set by newInstance carry the tracking source and the live-departures
 * flag, and the flag decides whether the destination button shows and the destination fix is
 * enabled. The instance is retained, while its presenter is rebuilt each time the view is created.
 */
package com.raldatra.android.feature.journey_tracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.raldatra.android.R;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.feature.common.api.dto.RealTimeMapper;
import com.raldatra.android.feature.common.api.realtime.RealtimeClient;
import com.raldatra.android.feature.journey_tracker.api.JourneyResponseMapper;
import com.raldatra.android.feature.journey_tracker.api.JourneyTrackerApi;
import com.raldatra.android.feature.journey_tracker.api.RealtimeJourneyTrackerApi;
import com.raldatra.android.feature.journey_tracker.container.JourneyChangesLabelFormatter;
import com.raldatra.android.feature.journey_tracker.container.JourneyLegViewFactory;
import com.raldatra.android.feature.journey_tracker.container.JourneySegmentsBuilder;
import com.raldatra.android.feature.journey_tracker.container.JourneySegmentsManager;
import com.raldatra.android.feature.journey_tracker.container.JourneyTrackerPresenter;
import com.raldatra.android.feature.journey_tracker.container.JourneyTrackerPresenter2;
import com.raldatra.android.feature.journey_tracker.container.JourneyTrackerViewImpl;
import com.raldatra.android.feature.journey_tracker.domain.JourneyTrackerDomain;
import com.raldatra.android.feature.journey_tracker.segment.segment_change.ChangeAtFactoryImpl;
import com.raldatra.android.feature.journey_tracker.segment.segment_collapsed.CollapsedSegmentMapper;
import com.raldatra.android.feature.journey_tracker.segment.segment_collapsed.SegmentDurationFormatter;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModelFactory;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModelFactory;
import com.raldatra.android.util.bundle.ParcelerBundle;
import com.raldatra.android.util.color_resource.ContextColorResolver;
import com.raldatra.android.util.date.ContextDateFormatter;
import com.raldatra.android.util.date.SystemClock2;
import com.raldatra.android.util.scheduler.DefaultSchedulerProvider;
import com.raldatra.android.util.string_resource.AndroidStringResolver;
import com.raldatra.android.util.string_resource.StringResolver;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;

import org.parceler.Parcels;

public class JourneyTrackerFragment extends BaseFragment2 {

    private JourneyTrackerPresenter presenter;
    private Button destinationButton;
    private TrackingContext sourceTracking;
    private boolean fromLiveDepartures;

    /**
     * Gets the shared RealtimeClient for the application context and the account auth token. It
     * wraps that client's API with a date formatter and a response mapper into the
     * JourneyTrackerApi that the repository calls.
     */
    private JourneyTrackerApi createJourneyApi() {
        RealtimeClient client = RealtimeClient.getInstance(getCaptainActivity().getApplicationContext(), getAccount().getAuthToken());
        return new RealtimeJourneyTrackerApi(client.getApi(),
                new ContextDateFormatter(getContext()),
                new JourneyResponseMapper(new RealTimeMapper()));
    }

    /**
     * Builds the JourneySegmentsManager from segment factories that share one string resolver,
     * color resolver, date formatter and SystemClock2, so every segment reads the same clock. The
     * eligibility passed in is the same instance that the repository uses.
     */
    private JourneySegmentsManager createPresenter(StringResolver stringResolver, JourneyTrackerEligibility journeyTrackerEligibility) {
        ContextColorResolver colorResolver = new ContextColorResolver(getContext());
        ContextDateFormatter dateFormatter = new ContextDateFormatter(getContext());
        SystemClock2 dateTimeSource = new SystemClock2();
        return new JourneySegmentsBuilder(
                new ChangeAtFactoryImpl(stringResolver, colorResolver, dateFormatter),
                new CollapsedSegmentMapper(stringResolver, colorResolver, dateFormatter, dateTimeSource, journeyTrackerEligibility, new SegmentDurationFormatter(stringResolver, dateFormatter)),
                new ExpandedSegmentModelFactory(new SingleCallingPointModelFactory(stringResolver, colorResolver, dateFormatter, dateTimeSource), dateTimeSource, dateFormatter),
                new JourneyChangesLabelFormatter(stringResolver),
                stringResolver,
                dateFormatter,
                dateTimeSource,
                journeyTrackerEligibility);
    }

    /**
     * Same as the two-argument form, with the live-departures flag off.
     */
    public static JourneyTrackerFragment newInstance(TrackingContext sourceTracking) {
        return newInstance(sourceTracking, false);
    }

    public static JourneyTrackerFragment newInstance(TrackingContext sourceTracking, boolean fromLiveDepartures) {
        JourneyTrackerFragment fragment = new JourneyTrackerFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg:sourceTracking", sourceTracking);
        args.putBoolean("arg:fromLiveDepartures", fromLiveDepartures);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to a TrackingContext built with null when sourceTracking is not yet set from the
     * arguments, so a path can still be built. The screen path is the source path with
     * journey_tracker appended.
     */
    @Override
    public TrackingPath getTrackingScreen() {
        if (sourceTracking == null) {
            sourceTracking = new TrackingContext(null);
        }
        return sourceTracking.getPath().append("journey_tracker");
    }

    /**
     * Works only after onViewCreated, because presenter is created there.
     */
    public void showJourney(JourneyTrackerDomain journeyTrackerDomain) {
        presenter.setJourney(journeyTrackerDomain);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance and its fields across configuration changes, so onCreate
        // and the argument reads below are not repeated then. onViewCreated still runs again after
        // such a change.
        setRetainInstance(true);
        sourceTracking = getArguments().getParcelable("arg:sourceTracking");
        fromLiveDepartures = getArguments().getBoolean("arg:fromLiveDepartures");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_journey_tracker, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets the presenter write its state into the outgoing bundle, which onViewCreated later
        // hands to restoreState.
        presenter.saveState(new ParcelerBundle(outState));
        super.onSaveInstanceState(outState);
        outState.putBoolean("arg:fromLiveDepartures", fromLiveDepartures);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View root = view.findViewById(R.id.journey_tracker_view);

        JourneyTrackerViewImpl viewLayer = new JourneyTrackerViewImpl(root, new JourneyLegViewFactory());
        JourneyTrackerEligibility journeyTrackerEligibility = JourneyTrackerEligibility.createDefault();
        AndroidStringResolver androidStringResolver = new AndroidStringResolver(getContext());
        // A new presenter is built on every view creation, even for a retained instance;
        // createDefault reads the Leanplum carrier list at this point.
        presenter = new JourneyTrackerPresenter2(viewLayer, new DefaultSchedulerProvider(),
                createPresenter(androidStringResolver, journeyTrackerEligibility),
                new JourneyLegStatusRepository(journeyTrackerEligibility, createJourneyApi()));
        presenter.showContent();

        // The journey in the host activity's intent takes precedence. Inside
        // JourneyTrackerActivity the journey is reapplied from the intent on every view creation,
        // and saved state is used only when that extra is absent.
        if ((getActivity() != null &&
                getActivity() instanceof JourneyTrackerActivity)
                && getActivity().getIntent().getExtras() != null
                && getActivity().getIntent().getExtras().containsKey(JourneyTrackerActivity.EXTRA_JOURNEY_INFO_DOMAIN)) {
            Parcelable journeyTrackerParcel = getActivity().getIntent().getExtras().getParcelable(JourneyTrackerActivity.EXTRA_JOURNEY_INFO_DOMAIN);
            JourneyTrackerDomain journeyTrackerDomain = Parcels.unwrap(journeyTrackerParcel);
            presenter.setJourney(journeyTrackerDomain);
        } else if (savedInstanceState != null &&
                savedInstanceState.containsKey("bundle:journeyTrackerDomain")) {
            // Restores the journey kept in the saved state when the fragment is recreated
            presenter.restoreState(new ParcelerBundle(savedInstanceState));
        }

        // On recreation the flag is read again from the fragment arguments, and it defaults to
        // false if it is missing.
        if (savedInstanceState != null) {
            fromLiveDepartures = getArguments().getBoolean("arg:fromLiveDepartures", false);
        }

        // This follows the state and intent handling above, since the flag may have been re-read
        // just before.
        if (fromLiveDepartures) {
            presenter.enableDestinationFix();
        }

        // The button is visible only when the fragment was opened from live departures.
        destinationButton = (Button) view.findViewById(R.id.btn_destination);
        destinationButton.setVisibility(fromLiveDepartures ? View.VISIBLE : View.GONE);
        destinationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment may already be detached when the click arrives; in that case
                // nothing happens.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Reports RESULT_OK to the calling screen with showAllDestinationsCTA set to
                // false, then closes this screen.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("arg:showAllDestinationsCTA", false));
                activity.finish();
            }
        });
    }
}
