/*
 * Hosts a card picker fragment and returns the picked card reference to the caller as the activity
 * result. Callers build the launch intent with createIntent, onCreate hands its passenger cards
 * and tracking context to a CardPickerFragment, and either the fragment's selection callback or a
 * search submit ends the activity. A search mode, entered from the menu item and left via the
 * toolbar's up button or back, shows a second toolbar with a circular reveal centred on the menu
 * item on Lollipop and later, or with an alpha fade on older releases. The isSearchMode flag is
 * saved and restored, so a recreated activity reopens in search mode without animation.
 */
package com.raldatra.android;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.transition.CircularRevealTransition;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.ThemeUtils;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.widget.SearchView;

import java.util.List;

public abstract class CardPickerActivity2 extends BaseActivity {
    /**
     * True while the search toolbar is shown; handleBackPressed reads it and onSaveInstanceState
     * persists it.
     */
    private boolean isSearchMode;

    private SearchView searchView;
    private Toolbar toolbar;
    private ViewGroup container;
    private CardPickerFragment pickerFragment;

    /**
     * Reused output buffer for getLocationInWindow in createTransition, with x at index 0 and y at
     * index 1, so no array is allocated per transition.
     */
    private final int[] windowLocation = new int[2];

    private final CardPickerFragment.OnCardSelectedListener cardListener = new CardPickerFragment.OnCardSelectedListener() {

        @Override
        public void onCardSelected(String cardReference) {
            finishWithCard(cardReference);
        }

    };

    private final View.OnClickListener navigationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            exitSearchMode();
        }

    };

    private final SearchView.OnQueryListener queryListener = new SearchView.OnQueryListener() {

        @Override
        public boolean onQuerySubmit(SearchView view, String query) {
            // Submitting picks the first card the fragment offers under the current filter; when
            // there is none, the activity finishes cancelled rather than staying open.
            String cardReference = pickerFragment.getFirstCard();
            if (cardReference != null) {
                finishWithCard(cardReference);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        }

        @Override
        public void onQueryChanged(SearchView view, String query) {
            // Each text change refilters the fragment, so the card taken on submit always reflects
            // the latest query.
            pickerFragment.applyFilter(query);
        }

    };

    private final Runnable hideToolbarRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs as the end action of the pre-Lollipop fade-out, so the toolbar leaves the
            // layout only once it is fully transparent.
            toolbar.setVisibility(View.GONE);
        }

    };

    protected static Intent createIntent(List<String> passengerCards, TrackingContext sourceTracking) {
        // onCreate reads these same keys back when it first creates the fragment, so the extras
        // must be set under exactly these names.
        return new Intent().putExtra("com.raldatra.android.extra.PASSENGER_CARDS", ListUtils.asArrayList(passengerCards))
                .putExtra("com.raldatra.android.extra.SOURCE_TRACKING", sourceTracking);
    }

    private void finishWithCard(String cardReference) {
        // Success is reported as RESULT_FIRST_USER with the reference under the CARD_REFERENCE
        // extra; the cancelled result set on an empty submit carries no extra.
        setResult(RESULT_FIRST_USER, new Intent().putExtra("com.raldatra.android.extra.CARD_REFERENCE", cardReference));
        finish();
    }

    private void enterSearchMode(boolean animate) {
        // White is used for the status bar and, on Lollipop and later, for the task description
        // while searching.
        int color = ContextCompat.getColor(this, R.color.ct_white);

        if (BuildVersion.hasLollipop()) {
            // With animate false, as on restore from onCreate, createTransition is not called, so
            // the search menu item view need not exist yet.
            if (animate) {
                TransitionManager.beginDelayedTransition(container, createTransition());
            }

            toolbar.setVisibility(View.VISIBLE);
            ThemeUtils.setTaskDescription(this, color);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            if (animate) {
                // Starting from alpha 0 makes the pre-Lollipop toolbar fade in instead of
                // appearing at once.
                toolbar.setAlpha(0);
                toolbar.animate().alpha(1);
            }
        }

        getStatusBarHelper().setColor(color, animate);
        searchView.requestFocus();

        isSearchMode = true;
    }

    private void exitSearchMode() {
        searchView.setQuery(null);

        // Leaving search restores the theme's primary colour; unlike entering, the status bar
        // change here is always animated.
        int color = ThemeColors.getPrimaryColor(this);

        if (BuildVersion.hasLollipop()) {
            TransitionManager.beginDelayedTransition(container, createTransition());
            toolbar.setVisibility(View.GONE);
            ThemeUtils.setTaskDescription(this, color);
        } else {
            toolbar.animate().alpha(0).withEndAction(hideToolbarRunnable);
        }

        getStatusBarHelper().setColor(color, true);

        isSearchMode = false;
    }

    private Transition createTransition() {
        View searchItem = findViewById(R.id.action_search_cards);
        searchItem.getLocationInWindow(windowLocation);

        // The reveal centre is the menu item's middle in window coordinates: an item at (900, 48)
        // that is 96 by 96 pixels gives (948, 96).
        Point centerReveal = new Point(windowLocation[0] + (searchItem.getWidth() / 2), windowLocation[1] + (searchItem.getHeight() / 2));
        CircularRevealTransition transition = new CircularRevealTransition(centerReveal);
        // Only the search toolbar is added as a target of the reveal.
        return transition.addTarget(R.id.toolbar_search_mode);
    }

    @Override
    public boolean handleBackPressed() {
        // Back leaves search mode first and consumes the event; only outside search mode does it
        // reach the base handling.
        if (isSearchMode) {
            exitSearchMode();
            return true;
        } else {
            return super.handleBackPressed();
        }
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_card_picker, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_picker);

        container = (ViewGroup) findViewById(R.id.container);

        toolbar = (Toolbar) findViewById(R.id.toolbar_search_mode);
        toolbar.setNavigationIcon(DrawableFactory.createGoUpIcon(this));
        toolbar.setNavigationOnClickListener(navigationClickListener);

        searchView = (SearchView) findViewById(R.id.search);
        searchView.setQueryHint(R.string.ui_card_picker_searchHint);
        searchView.setOnQueryListener(queryListener);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment under this tag,
        // so a new one is created and added only when the lookup finds nothing.
        pickerFragment = (CardPickerFragment) fragmentManager.findFragmentByTag("fragment:cardPicker");
        if (pickerFragment == null) {
            Intent intent = getIntent();
            pickerFragment = CardPickerFragment.newInstance(intent.getStringArrayListExtra("com.raldatra.android.extra.PASSENGER_CARDS"),
                    (TrackingContext) intent.getParcelableExtra("com.raldatra.android.extra.SOURCE_TRACKING"));
            fragmentManager.beginTransaction().add(R.id.content, pickerFragment, "fragment:cardPicker")
                    .commit();
        }
        // The listener is attached on every creation, including to a restored fragment, because
        // the listener object belongs to this activity instance.
        pickerFragment.setOnCardSelectedListener(cardListener);

        setActionBarDisplayOptions(4, 5);

        if (savedInstanceState != null) {
            // Search mode is restored without animation.
            isSearchMode = savedInstanceState.getBoolean(State.IS_SEARCH_MODE);
            if (isSearchMode) {
                enterSearchMode(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search_cards) {
            enterSearchMode(true);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int getNavigationMode() {
        return NAVIGATION_UP;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(State.IS_SEARCH_MODE, isSearchMode);
    }

    private interface State {

        String IS_SEARCH_MODE = "state:isSearchMode";

    }

}
