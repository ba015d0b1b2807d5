/*
 * Shows one passenger's details in a PassengerDetailsFragment built from the extras that
 * createPassengerIntent writes. onCreate adds the fragment once under its tag, choosing the
 * exchange factory when the exchange parameters extra is set, and attaches the callback every
 * time. The callback ends the activity with the passenger id as its result.
 */
package com.raldatra.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.model.TripFolder;
import com.raldatra.android.util.tracking.TrackingContext;

/**
 * Hosts a PassengerDetailsFragment for one passenger; in exchange mode when the exchange
 * parameters extra is present. A delete request goes back to the caller as result 1 with the
 * passenger id.
 */
public abstract class PassengersSelectionActivity extends BaseActivity {

    private final PassengerDetailsFragment.PassengerCallback passengerCallback =
        new PassengerDetailsFragment.PassengerCallback() {
            @Override
            public void onPassengerCardsChanged(String passengerId) {
                // Result code 1 with the passenger id is all the caller receives. finish follows
                // at once, so the screen closes on the first reported change.
                setResult(1, new Intent().putExtra("com.raldatra.android.extra.PASSENGER_ID", passengerId));
                finish();
            }
        };

    protected static Intent createPassengerIntent(String from, String passengerId, TrackingContext sourceTracking) {
        // The returned intent has no target component, so the subclass must set one. Any value may
        // be null and is stored as given, and onCreate reads each back under the same key.
        return new Intent()
            .putExtra("com.raldatra.android.extra.FROM", from)
            .putExtra("com.raldatra.android.extra.PASSENGER_ID", passengerId)
            .putExtra("com.raldatra.android.extra.SOURCE_TRACKING", sourceTracking);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        PassengerDetailsFragment fragment = (PassengerDetailsFragment) fm.findFragmentByTag("fragment:passengerDetails");

        if (fragment == null) {
            Intent intent = getIntent();
            String from = intent.getStringExtra("com.raldatra.android.extra.FROM");
            String passengerId = intent.getStringExtra("com.raldatra.android.extra.PASSENGER_ID");
            TrackingContext tracking = intent.getParcelableExtra("com.raldatra.android.extra.SOURCE_TRACKING");
            TripFolder.Travellers params = intent.getParcelableExtra("com.raldatra.android.extra.EXCHANGE_PASSENGERS_PARAMETERS");

            fragment = params != null
                ? PassengerDetailsFragment.newExchangeInstance(from, passengerId, params, tracking)
                : PassengerDetailsFragment.newInstance(from, passengerId, tracking);

            fm.beginTransaction().add(R.id.content, fragment, "fragment:passengerDetails").commit();
        }

        // This runs outside the null check, so a fragment found by its tag after recreation is
        // also wired to this new activity instance.
        fragment.setCallback(passengerCallback);
    }

}
