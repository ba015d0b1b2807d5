/*
 * Opens a passenger search screen built from intent extras and returns the chosen passengers
 * through setResult. onCreate reads the optional exchange parameters, PNR id, earlier selection
 * and scroll position, builds the matching PassengerSearchFragment, and attaches one listener that
 * rewrites the result on each change. Callers build the base intent with createIntent and the
 * launch options with makeTransitionBundle. When the list coordinates extra is present on Lollipop
 * or later, setupTransitions gives the window a circular toolbar reveal and a sliding list. In
 * exchange mode, Up leads back to the exchange form of the same PNR.
 */
package com.raldatra.android;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.MenuItem;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.model.TripFolder;
import com.raldatra.android.transition.CircularRevealTransition;
import com.raldatra.android.transition.FadeTransition;
import com.raldatra.android.transition.SlideTransition;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity hosting a PassengerSearchFragment, either for a plain passenger search or for an
 * exchange when exchange parameters are passed. Selected passengers go back to the caller as the
 * activity result.
 */
public abstract class PassengerSearchActivity extends BaseActivity {

    /**
     * There is one listener per activity instance, and onCreate attaches it to the fragment
     * whether that fragment was just created or found by its tag.
     */
    private final PassengerSearchFragment.OnPassengersChangedListener passengersListener =
        new PassengerSearchFragment.OnPassengersChangedListener() {

            @Override
            public void onPassengersChanged(List<String> allPassengers, List<String> selectedPassengers) {
                // The result is set on every change, not only on exit, so whatever is selected
                // when the user leaves is returned.
                Intent result = new Intent().putExtra(
                    "com.raldatra.android.extra.SELECTED_PASSENGERS",
                    ListUtils.asArrayList(selectedPassengers));
                // Each call replaces the previous result, so only the latest selection reaches the
                // caller, packed as an ArrayList extra under SELECTED_PASSENGERS with RESULT_OK.
                setResult(RESULT_OK, result);
            }
        };

    @Override
    @TargetApi(21)
    public boolean onOptionsItemSelected(MenuItem item) {
        // On Lollipop and above, Up runs the return transition through finishAfterTransition; on
        // older versions the superclass handles it.
        if (BuildVersion.isAtLeastLollipop()) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // finishAfterTransition plays the window return transition set in
                    // setupTransitions before closing, and returning true keeps the superclass
                    // from also handling home.
                    finishAfterTransition();
                    return true;
            }
        }

        // Other items, and Up below Lollipop, fall through to the BaseActivity handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        TripFolder.Travellers params = intent.getParcelableExtra("com.raldatra.android.extra.EXCHANGE_PASSENGERS_PARAMETERS");
        // Exchange mode depends only on whether the exchange parameters extra is present. The PNR
        // id and the selected passengers are read only when it is.
        boolean exchange = (params != null);

        PassengerSearchFragment fragment;
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment already exists under its tag. It is reused rather than
        // added twice, but the listener below must still be attached again.
        if ((fragment = (PassengerSearchFragment) fm.findFragmentByTag("fragment:passengerSearch")) == null) {
            String pnrId = getIntent().getStringExtra("com.raldatra.android.extra.EXCHANGED_PNR_ID");
            ArrayList<String> selected = intent.getStringArrayListExtra("com.raldatra.android.extra.SELECTED_PASSENGERS");
            // Scroll position is passed only on Lollipop and above, matching the shared-element
            // transition set up further down.
            if (BuildVersion.isAtLeastLollipop()) {
                // This may be null when createIntent received an incomplete set of values, and it
                // is passed to the fragment factory as is.
                ListView.ScrollPosition position = intent.getParcelableExtra("com.raldatra.android.extra.LIST_VIEW_SCROLL_POSITION");
                if (exchange) {
                    fragment = PassengerSearchFragment.newExchangeInstanceWithScroll(pnrId, params, selected, position);
                } else {
                    fragment = PassengerSearchFragment.newInstanceWithScroll(position);
                }
            } else {
                if (exchange) {
                    fragment = PassengerSearchFragment.newExchangeInstance(pnrId, params, selected);
                } else {
                    fragment = PassengerSearchFragment.newInstance();
                }
            }

            fm.beginTransaction()
              .add(R.id.content, fragment, "fragment:passengerSearch")
              .commit();
        }

        // This is done outside the creation branch so a restored fragment gets the listener too.
        fragment.setListener(passengersListener);

        // createIntent adds the points only when all three values are non-null; without them the
        // search opens without a reveal.
        if (BuildVersion.isAtLeastLollipop() && intent.hasExtra("com.raldatra.android.extra.LIST_VIEW_COORDINATES")) {
            setupTransitions((Point)intent.getParcelableExtra("com.raldatra.android.extra.POINT_OF_ORIGIN"),
                    (Point)intent.getParcelableExtra("com.raldatra.android.extra.LIST_VIEW_COORDINATES"));
        }
    }

    @Override
    public Intent getParentActivityIntent() {
        // This is read from the launch intent each time, so the answer stays the same after
        // recreation. A non-null PNR id alone selects the exchange form, and the exchange
        // parameters extra is not checked here.
        String pnrId = getIntent().getStringExtra("com.raldatra.android.extra.EXCHANGED_PNR_ID");

        // Up goes back to the exchange form for this PNR when in exchange mode. CLEAR_TOP reuses
        // the existing instance.
        if (pnrId != null) {
            return ExchangeFormActivity.createIntent(this, pnrId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            return super.getParentActivityIntent();
        }
    }

    /**
     * The toolbar is revealed circularly from pointOfOrigin. The passenger list slides in from
     * listViewCoordinates.y and fades out on return. The AutoTransition excludes both targets so
     * they are animated only once.
     */
    private void setupTransitions(Point pointOfOrigin, final Point listViewCoordinates) {
        // The same reveal instance goes into both the enter and the return set, so the toolbar is
        // animated around the same origin point in both directions.
        Transition circularReveal = new CircularRevealTransition(pointOfOrigin).addTarget("transition:toolbar");

        // Every view other than the two named targets gets the standard AutoTransition behaviour
        // of fade out, bounds change and fade in.
        Transition autoTransition = new AutoTransition()
                .excludeTarget("transition:toolbar", true)
                .excludeTarget("transition:passengerList", true);

        Window window = getWindow();
        window.setEnterTransition(new TransitionSet()
                .addTransition(circularReveal)
                .addTransition(autoTransition)
                .addTransition(new SlideTransition(listViewCoordinates.y).addTarget("transition:passengerList")));

        window.setReturnTransition(new TransitionSet()
                .addTransition(circularReveal)
                .addTransition(autoTransition)
                .addTransition(new FadeTransition(1.0F, 0.0F).addTarget("transition:passengerList")));
    }

    protected static Intent createIntent(Point pointOfOrigin,
                                         Point listViewCoordinates,
                                         ListView.ScrollPosition scrollPosition) {
        // Only extras are set here. The returned intent has no target component, so the subclass
        // or caller must set one before starting it.
        Intent intent = new Intent();

        // All three extras are added together or none at all. A partial set would leave onCreate
        // with a null point.
        if (pointOfOrigin != null && listViewCoordinates != null && scrollPosition != null) {
            // Example: with a null scroll position the intent comes back with no extras. onCreate
            // then finds no LIST_VIEW_COORDINATES, skips setupTransitions, and on Lollipop builds
            // the fragment with a null position.
            intent.putExtra("com.raldatra.android.extra.POINT_OF_ORIGIN", pointOfOrigin)
                    .putExtra("com.raldatra.android.extra.LIST_VIEW_COORDINATES", listViewCoordinates)
                    .putExtra("com.raldatra.android.extra.LIST_VIEW_SCROLL_POSITION", scrollPosition);
        }

        return intent;
    }

    public static Bundle makeTransitionBundle(BaseActivity activity, ListView listView) {
        // The name must match the "transition:passengerList" target used in setupTransitions.
        listView.setTransitionName("transition:passengerList");

        // The single-argument overload enables window content transitions for the launch without
        // naming shared element pairs. The bundle is meant as the options argument when starting
        // this activity.
        return ActivityOptions.makeSceneTransitionAnimation(activity).toBundle();
    }

}
