/*
 * Edits a passenger from the passenger search list and checks that the change reaches the server.
 * A passenger is created through the API and synced, found in the list, filtered by search and
 * opened. Names, gender and birth date are then edited in the form. Finally the local row is
 * deleted and a full sync must bring back the edited values, which can only come from the server.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.widget.DatePicker;
import com.raldatra.android.widget.FloatingHintButton;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.FloatingHintListPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Passengers (job 1): search the list, open a passenger's details, edit names, birth date and gender; the change reaches the server and comes back through sync. */
@RunWith(RobolectricTestRunner.class)
public class PassengerEditJobTest {

    @Test
    public void searchOpenDetailsAndEditThePassenger() throws Exception {
        Account2 account = SignedInUser.signIn();
        // The passenger exists only on the server until the sync below copies it into the local
        // store the list reads.
        String id = JobSteps.newPassenger(account);
        JobSteps.sync(account);

        PassengersSearchActivity list = Robolectric.buildActivity(PassengersSearchActivity.class,
                PassengersSearchActivity.passengersSearchIntent(RuntimeEnvironment.getApplication())).setup().get();
        JobSteps.waitUntil(() -> JobSteps.showsText(list, "Ana") && JobSteps.showsText(list, "Zoe"));
        // The account holder comes first; a tap on the second row opens that row's passenger.
        ListView rows = list.findViewById(android.R.id.list);
        // Row 1 is clicked before the search is narrowed; the started intent is taken now and used
        // later to open the details.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(id, open.getStringExtra("com.raldatra.android.extra.PASSENGER_ID"));
        ((EditText) list.getSupportActionBar().getCustomView().findViewById(R.id.edit_text)).setText("zo");
        // The search is a substring match: "zo" keeps Zoe and hides Ana.
        JobSteps.waitUntil(() -> !JobSteps.showsText(list, "Ana") && JobSteps.showsText(list, "Zoe"));

        PassengerDetailsActivity details = Robolectric.buildActivity(PassengerDetailsActivity.class, open).setup().get();
        JobSteps.waitUntil(() -> JobSteps.showsText(details, "Zoe"));
        // The menu item is delivered straight to the details fragment, found by its tag, to start
        // the edit form.
        details.getSupportFragmentManager().findFragmentByTag("fragment:passengerDetails")
                .onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        PassengerAddEditActivity form = Robolectric.buildActivity(PassengerAddEditActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        JobSteps.waitUntil(() -> form.findViewById(R.id.container).isShown());
        ((FloatingHintEditText) form.findViewById(R.id.field_first_name)).setText("Lea");
        ((FloatingHintEditText) form.findViewById(R.id.field_last_name)).setText("Durand");
        ((FloatingHintListPopupWindow) form.findViewById(R.id.field_gender)).setPosition(1);
        // Tapping the birth date's control opens the date dialog, which appears after the looper
        // runs.
        SearchJobTest.tap(((FloatingHintButton) form.findViewById(R.id.field_birth_date)).getControl());
        JobSteps.idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).init(1985, 2, 3, false, null);
        SearchJobTest.tap(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        JobSteps.idle();
        // Calls the done handler directly with the form's own done bar, as the bar's done button
        // would.
        form.onDone(form.getDiscardDoneBar());
        JobSteps.waitUntil(form::isFinishing);
        // The form's result code is checked as well as the details screen's updated name.
        assertEquals(2, shadowOf(form).getResultCode());
        JobSteps.waitUntil(() -> JobSteps.showsText(details, "Lea"));
        assertFalse(JobSteps.showsText(details, "Zoe"));

        // The local row goes; the next sync brings the edited passenger back from the server.
        RuntimeEnvironment.getApplication().getContentResolver().delete(ProviderContract.Passengers.forId(id), null, null);
        // sync clears the last sync time, so the deleted row is downloaded again even though the
        // server did not change it since.
        JobSteps.sync(account);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderContract.Passengers.forId(id),
                new String[]{"passenger_first_name", "passenger_last_name", "passenger_gender", "passenger_birth_date"},
                null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Lea", c.getString(0));
            assertEquals("Durand", c.getString(1));
            // The gender list's position 1 is stored as "female".
            assertEquals("female", c.getString(2));
            // The birth date is read from column 3 as DateComponents and must be 3 March 1985, the
            // date chosen in the picker.
            assertEquals(DateComponents.ofDate(1985, 3, 3), com.raldatra.android.database.CursorUtils.getDateComponents(c, 3));
        }
    }
}
