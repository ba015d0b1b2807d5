/*
 * Hosts one passenger add-or-edit fragment and turns its outcome into this activity's result. The
 * static factories put an action and extras on an intent, and onCreate reads them back to build
 * the fragment in add mode or edit mode. The fragment is kept under the tag "fragment:passenger",
 * which lets onDone reach it. Each activity instance attaches its own listener, so a recreated
 * activity reconnects to the fragment that the FragmentManager restored. That listener ends the
 * activity, returning result 1 for a new passenger and 2 for an update, with the passenger id
 * attached.
 */
package com.raldatra.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.widget.DiscardDoneBar;

public abstract class PassengerActivity extends BaseActivity {

    /**
     * Created passengers finish with result code 1 and updated ones with 2, each carrying the id
     * under the PASSENGER_ID extra. onNoChanges and onPassengerNotFound finish without calling
     * setResult.
     */
    private final PassengerAddEditFragment.PassengerAddEditListener passengerListener =
            new PassengerAddEditFragment.PassengerAddEditListener() {

                private void finishWithPassenger(int result, String passengerId) {
                    final Intent intent = new Intent().putExtra("com.raldatra.android.extra.PASSENGER_ID", passengerId);
                    setResult(result, intent);
                    finish();
                }

                @Override
                public void onNoChanges() {
                    finish();
                }

                @Override
                public void onPassengerCreated(String passengerId) {
                    finishWithPassenger(1, passengerId);
                }

                @Override
                public void onPassengerUpdated(String passengerId) {
                    finishWithPassenger(2, passengerId);
                }

                @Override
                public void onPassengerNotFound() {
                    finish();
                }
            };

    /**
     * Add mode with no prefilled name: both name extras are stored as null.
     */
    protected static Intent addPassengerIntent(TrackingContext sourceTracking) {
        return addPassengerIntent(null, null, sourceTracking);
    }

    /**
     * No component is set on the intent; only the action marks the mode, and onCreate branches on
     * that action.
     */
    protected static Intent addPassengerIntent(String firstName, String lastName, TrackingContext sourceTracking) {
        return new Intent()
                .setAction("com.raldatra.android.action.ADD_PASSENGER")
                .putExtra("com.raldatra.android.extra.PASSENGER_FIRST_NAME", firstName)
                .putExtra("com.raldatra.android.extra.PASSENGER_LAST_NAME", lastName)
                .putExtra("com.raldatra.android.extra.SOURCE_TRACKING", sourceTracking);
    }

    protected static Intent editPassengerIntent(String passengerId, TrackingContext sourceTracking) {
        return new Intent()
                .setAction("com.raldatra.android.action.EDIT_PASSENGER")
                .putExtra("com.raldatra.android.extra.PASSENGER_ID", passengerId)
                .putExtra("com.raldatra.android.extra.SOURCE_TRACKING", sourceTracking);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayMode(2, 6);

        final FragmentManager fm = getSupportFragmentManager();

        // The lookup by tag comes before any creation so that, after recreation, the fragment
        // restored by the FragmentManager is reused instead of a second one being added.
        PassengerAddEditFragment fragment = (PassengerAddEditFragment) fm.findFragmentByTag("fragment:passenger");
        if (fragment == null) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            final TrackingContext sourceTracking = intent.getParcelableExtra("com.raldatra.android.extra.SOURCE_TRACKING");

            if ("com.raldatra.android.action.ADD_PASSENGER".equals(action)) {
                fragment = PassengerAddEditFragment.newInstance(intent.getStringExtra("com.raldatra.android.extra.PASSENGER_FIRST_NAME"),
                        intent.getStringExtra("com.raldatra.android.extra.PASSENGER_LAST_NAME"), sourceTracking);
            } else if ("com.raldatra.android.action.EDIT_PASSENGER".equals(action)) {
                fragment = PassengerAddEditFragment.newEditInstance(intent.getStringExtra("com.raldatra.android.extra.PASSENGER_ID"), sourceTracking);
            }

            fm.beginTransaction()
                    .add(R.id.content, fragment, "fragment:passenger")
                    .commit();
        }

        // Runs on both the new and the restored path, because the listener belongs to this
        // activity instance and a restored fragment has to be pointed at the new one.
        fragment.setListener(passengerListener);
    }

    @Override
    public void onDone(DiscardDoneBar bar) {
        // If no fragment is attached yet, Done does nothing.
        final PassengerAddEditFragment fragment = (PassengerAddEditFragment) getSupportFragmentManager().findFragmentByTag("fragment:passenger");
        if (fragment != null) {
            fragment.submit();
        }
    }

    @Override
    public void onDiscard(DiscardDoneBar bar) {
        // Discarding finishes without a result, the same as the onNoChanges path.
        finish();
    }
}
