/*
 * Shows the exchange form for a pnr and, when the form requests an exchange, replaces it in the
 * same container with a search fragment kept on the back stack. onCreate must set the content view
 * and create the ContextualToolbarHolder before getToolbar can be used. The form fragment is found
 * by tag or added, and formListener is attached on each creation and detached in onDestroy. Back
 * presses go to the search fragment first when one is present. On Lollipop and later, a reveal
 * animation runs from the caller's toolbar colour and centre point, on a fresh start only.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.raldatra.android.animation.SourceToolbarAnimator;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.util.BuildVersion;

public class ExchangeFormActivity extends BaseActivity implements ContextualToolbarHolder.ToolbarProvider {

    private ContextualToolbarHolder toolbarController;
    private ExchangeFormPartFragment formFragment;

    public static Intent createIntent(Context context, String pnrId) {
        return createIntentWithAnimation(context, pnrId, null, null);
    }

    /**
     * originalToolbarCenter may be null, as createIntent passes; the colour extra is written only
     * when a colour is given, and animateReveal's hasExtra check relies on that to decide whether
     * to animate.
     */
    public static Intent createIntentWithAnimation(Context context, String pnrId, Point originalToolbarCenter, Integer sourceToolbarColor) {
        Intent intent = new Intent(context, ExchangeFormActivity.class)
                .putExtra("com.raldatra.android.extra.EXTRA_ANIMATION_STARTING_POINT", originalToolbarCenter)
                .putExtra("com.raldatra.android.extra.PNR_ID", pnrId);
        if (sourceToolbarColor != null) {
            intent.putExtra("com.raldatra.android.extra.SOURCE_TOOLBAR_COLOR", sourceToolbarColor.intValue());
        }
        return intent;
    }

    /*
     * SEARCH FRAGMENTS INTERACTION
    \*--------------------------*/

    private void showSearchFragment(String exchangedPnrId, String stationFrom, TravelDocumentDirection travelDirection) {
        FragmentManager manager = getSupportFragmentManager();
        SearchFragment searchFragment = (SearchFragment) manager.findFragmentByTag("fragment:search");

        // If a search fragment is already showing, a repeated request adds nothing; replace plus
        // addToBackStack lets a back press bring the form back.
        if (searchFragment == null) {
            searchFragment = SearchFragment.newInstance(exchangedPnrId, stationFrom, travelDirection);
            manager.beginTransaction()
                    .addToBackStack("fragment:search")
                    .replace(R.id.content, searchFragment, "fragment:search")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    private final ExchangeFormPartFragment.ExchangeListener formListener = new ExchangeFormPartFragment.ExchangeListener() {
        @Override
        public void onExchangeRequested(String exchangedPnrId, String stationFrom, TravelDocumentDirection travelDirection) {
            showSearchFragment(exchangedPnrId, stationFrom, travelDirection);
        }
    };

    @Override
    public boolean handleBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        SearchFragment searchFragment = (SearchFragment) manager.findFragmentByTag("fragment:search");
        if (searchFragment != null) {
            // Base back handling runs only if the search fragment does not consume the press
            // itself.
            if (searchFragment.handleBackPress()) {
                return true;
            }
        }
        return super.handleBackPressed();
    }

    /*
     * ToolbarProvider
    \*--------------*/

    @Override
    public Toolbar getToolbar() {
        // Valid only after onCreate has created toolbarController.
        return toolbarController.getToolbar();
    }

    /*
     * Activity
    \*------*/

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_exchange_form);
        toolbarController = new ContextualToolbarHolder(this);

        Intent intent = getIntent();
        FragmentManager manager = getSupportFragmentManager();
        formFragment = (ExchangeFormPartFragment) manager.findFragmentByTag("fragment:exchangeFormPart");

        if (formFragment == null) {
            formFragment = ExchangeFormPartFragment.newInstance(intent.getStringExtra("com.raldatra.android.extra.PNR_ID"));

            manager.beginTransaction().add(R.id.content, formFragment, "fragment:exchangeFormPart").commit();
        }
        // Set outside the null check so that a fragment restored by the manager after recreation
        // is also wired to this instance's listener.
        formFragment.setListener(formListener);

        if (BuildVersion.isAtLeastLollipop()) {
            animateReveal(state);
        }
    }

    /**
     * Starts the reveal animation from the source toolbar color, only when the activity is freshly started.
     */
    private void animateReveal(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A null saved state marks a fresh start, so recreation skips the animation; the
        // Color.BLACK default is never used, because the extra must be present to get here.
        if (savedInstanceState == null && intent.hasExtra("com.raldatra.android.extra.SOURCE_TOOLBAR_COLOR")) {
            SourceToolbarAnimator.start(this, intent.getIntExtra("com.raldatra.android.extra.SOURCE_TOOLBAR_COLOR", Color.BLACK), (Point) intent.getParcelableExtra("com.raldatra.android.extra.EXTRA_ANIMATION_STARTING_POINT"));
        }
    }

    @Override
    protected void onDestroy() {
        // formListener is an anonymous inner class that holds this activity, so clearing it keeps
        // the fragment from referencing a destroyed activity.
        formFragment.setListener(null);
        super.onDestroy();
    }
}
