/*
 * Hosts the card add/edit screen: static intent builders encode an ADD_CARD or EDIT_CARD action
 * plus ids, tracking and an exchange flag, and onCreate turns that intent into a single
 * CardAddEditFragment kept under the tag "fragment:card". The bar's Done button asks that fragment
 * to save, Discard just finishes, and the fragment's delete callback ends the activity with result
 * code 30222 and the deleted card id. Subclasses supply the concrete activity and call the
 * protected builders.
 */
package com.raldatra.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.widget.DiscardDoneBar;

public abstract class BaseCardActivity extends BaseActivity {

    /**
     * Called by the fragment after a card is deleted; it returns the id under CARD_ID with result
     * code 30222 so the caller can drop that card, then closes the screen.
     */
    private final CardAddEditFragment.OnDeleteListener cardListener = new CardAddEditFragment.OnDeleteListener() {
        @Override
        public void onDelete(String extraId) {
            setResult(30222, new Intent().putExtra("com.raldatra.android.extra.CARD_ID", extraId));
            finish();
        }
    };

    /**
     * Passenger-based add intent; onCreate reads PASSENGER_ID only when the account is not a
     * visitor.
     */
    protected static Intent createAddPassengerCardIntent(String passengerId, TrackingContext sourceTracking, boolean isExchange) {
        return new Intent()
                .setAction("com.raldatra.android.action.ADD_CARD")
                .putExtra("com.raldatra.android.extra.PASSENGER_ID", passengerId)
                .putExtra("com.raldatra.android.extra.SOURCE_TRACKING", sourceTracking)
                .putExtra("com.raldatra.android.extra.IS_EXCHANGE", isExchange);
    }

    /**
     * Profile-based add intent; onCreate reads PROFILE_ID only for a visitor account. The branch
     * is chosen by account state, not by which extra is present.
     */
    protected static Intent createAddProfileCardIntent(String profileId, TrackingContext sourceTracking, boolean isExchange) {
        return new Intent()
                .setAction("com.raldatra.android.action.ADD_CARD")
                .putExtra("com.raldatra.android.extra.PROFILE_ID", profileId)
                .putExtra("com.raldatra.android.extra.SOURCE_TRACKING", sourceTracking)
                .putExtra("com.raldatra.android.extra.IS_EXCHANGE", isExchange);
    }

    /**
     * Edit intent; both passenger and card ids go to newInstanceWithCard whatever the account
     * type.
     */
    protected static Intent createEditCardIntent(String passengerId, String cardId,
                                                 TrackingContext sourceTracking, boolean isExchange) {
        return new Intent()
                .setAction("com.raldatra.android.action.EDIT_CARD")
                .putExtra("com.raldatra.android.extra.PASSENGER_ID", passengerId)
                .putExtra("com.raldatra.android.extra.CARD_ID", cardId)
                .putExtra("com.raldatra.android.extra.SOURCE_TRACKING", sourceTracking)
                .putExtra("com.raldatra.android.extra.IS_EXCHANGE", isExchange);
    }

    /**
     * Leaves without saving; nothing is passed to the fragment and no result is set.
     */
    @Override
    public void onDiscard(DiscardDoneBar discardDoneBar) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments 2 and 3 go straight to the base class and are not interpreted here.
        setDisplayMode(2, 3);

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the framework has already restored the fragment under this tag, so a new
        // one is built only when it is missing, which keeps one card form per activity.
        CardAddEditFragment fragment = (CardAddEditFragment) fm.findFragmentByTag("fragment:card");

        if (fragment == null) {
            Intent intent = getIntent();
            TrackingContext sourceTracking = intent.getParcelableExtra("com.raldatra.android.extra.SOURCE_TRACKING");
            boolean isExchange = intent.getBooleanExtra("com.raldatra.android.extra.IS_EXCHANGE", false);
            // Any action other than ADD_CARD or EDIT_CARD leaves fragment null, so nothing is
            // added and no title is set.
            if ("com.raldatra.android.action.ADD_CARD".equals(intent.getAction())) {
                if (getAccount().isVisitor()) {
                    // Visitor accounts get the profile variant, which receives no exchange flag.
                    fragment = CardAddEditFragment.newInstanceForProfile(
                            intent.getStringExtra("com.raldatra.android.extra.PROFILE_ID"),
                            sourceTracking
                    );
                } else {
                    fragment = CardAddEditFragment.newInstance(
                            intent.getStringExtra("com.raldatra.android.extra.PASSENGER_ID"),
                            sourceTracking,
                            isExchange
                    );
                }
                getSupportActionBar().setTitle(R.string.ui_card_addACard);
            } else if ("com.raldatra.android.action.EDIT_CARD".equals(intent.getAction())) {
                fragment = CardAddEditFragment.newInstanceWithCard(
                        intent.getStringExtra("com.raldatra.android.extra.PASSENGER_ID"),
                        intent.getStringExtra("com.raldatra.android.extra.CARD_ID"),
                        sourceTracking,
                        isExchange
                );
                getSupportActionBar().setTitle(R.string.ui_card_editACard);
            }

            // Only commit when an action matched, since add() needs a fragment.
            if (fragment != null) {
                fm.beginTransaction().add(R.id.content, fragment, "fragment:card").commit();
            }
        }

        // The listener is set again on every onCreate, including for a restored fragment, so
        // deletes always reach this activity instance.
        if (fragment != null) {
            fragment.setOnDeleteListener(cardListener);
        }
    }

    /**
     * Saving is delegated to the fragment; if the tag lookup fails, Done does nothing.
     */
    @Override
    public void onDone(DiscardDoneBar discardDoneBar) {
        CardAddEditFragment fragment = (CardAddEditFragment) getSupportFragmentManager().findFragmentByTag("fragment:card");
        if (fragment != null) {
            fragment.saveCard();
        }
    }
}
