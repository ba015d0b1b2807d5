/*
 * Takes a card through its life from the passenger's details screen: the add action's intent opens
 * the form, the type picker's result is fed back, and saving finishes the form. The local provider
 * and the stub server are then read to check the card after each sync. Selection is checked by
 * reading the card's selected column before and after a tap. Deletion is checked by handing the
 * details fragment a result and letting the main looper run out the undo timer.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.FloatingHintButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/** Travel cards (job 2): from a passenger's details, add a card of the type picked in the list; delete it with the undo bar left to run out. */
@RunWith(RobolectricTestRunner.class)
public class TravelCardsJobTest {

    @Test
    public void addACardOfThePickedTypeThenDeleteIt() throws Exception {
        Account2 account = SignedInUser.signIn();
        String passengerId = JobSteps.newPassenger(account);
        JobSteps.sync(account);

        PassengerDetailsActivity details = Robolectric.buildActivity(PassengerDetailsActivity.class,
                PassengerDetailsActivity.passengerDetailsIntent(RuntimeEnvironment.getApplication(), "FROM_LIST", passengerId,
                        new TrackingContext(TrackingPath.of("test")))).setup().get();
        JobSteps.idle();
        PassengerDetailsFragment fragment = (PassengerDetailsFragment) details.getSupportFragmentManager()
                .findFragmentByTag("fragment:passengerDetails");
        // The fragment's menu handler is called directly with a fake item, so no options menu has
        // to be inflated.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_card));
        Intent add = shadowOf(details).getNextStartedActivity();
        assertEquals("com.raldatra.android.action.ADD_CARD", add.getAction());

        CardAddEditActivity form = Robolectric.buildActivity(CardAddEditActivity.class, add).setup().get();
        JobSteps.waitUntil(() -> form.findViewById(R.id.container).isShown());
        SearchJobTest.tap(((FloatingHintButton) form.findViewById(R.id.field_type)).getControl());
        Intent picker = shadowOf(form).getNextStartedActivity();
        // The type field must start the picker activity; its result is then delivered by hand with
        // the chosen reference.
        assertEquals(CardPickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(form).receiveResult(picker, 1, new Intent().putExtra("com.raldatra.android.extra.CARD_REFERENCE", "DB.BahnCard50"));
        form.onDone(form.getDiscardDoneBar());
        JobSteps.waitUntil(form::isFinishing);

        // The card is on the server: a sync brings it into the passenger's cards.
        String cardId = cardOf(passengerId, "DB.BahnCard50");
        JobSteps.sync(account);
        // The id is read before and after the sync and must stay the same, so the sync keeps the
        // saved card under its id.
        assertEquals(cardId, cardOf(passengerId, "DB.BahnCard50"));
        // The card is selectable: its row's checkbox shows, and a tap selects it or not for the searches.
        String selected = selectedOf(cardId);
        JobSteps.waitUntil(() -> details.findViewById(R.id.check_box) != null && details.findViewById(R.id.check_box).isShown());
        SearchJobTest.tap(details.findViewById(R.id.check_box));
        // Waits only for the value to differ from the one read before the tap, so the test holds
        // whether or not the card started selected.
        JobSteps.waitUntil(() -> !selected.equals(selectedOf(cardId)));

        // The edit screen gives the delete back; the details screen deletes once the undo bar goes.
        details.getSupportFragmentManager().findFragmentByTag("fragment:passengerDetails")
                .onActivityResult(30221, 30222, new Intent().putExtra("com.raldatra.android.extra.CARD_ID", cardId));
        // Advances thirty seconds of main-looper time so the undo bar's timer runs out without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        JobSteps.sync(account);
        assertEquals(null, cardOf(passengerId, "DB.BahnCard50"));
        // The id is searched with its quotes, so it must appear as a whole JSON string and not
        // inside a longer value.
        assertFalse(TripsFixture.call(account, "GET", "user", null).toString().contains("\"" + cardId + "\""));
    }

    private static String selectedOf(String cardId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ProviderContract.Cards.forId(cardId), new String[]{"card_is_selected"}, null, null, null)) {
            // String.valueOf turns a null column into the text "null", and a missing row gives "",
            // so the comparison in the test never gets a null.
            return c != null && c.moveToFirst() ? String.valueOf(c.getString(0)) : "";
        }
    }

    private static String cardOf(String passengerId, String reference) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ProviderContract.Passengers.cardsUri(passengerId), new String[]{"card_id"},
                "card_reference = ?", new String[]{reference}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
