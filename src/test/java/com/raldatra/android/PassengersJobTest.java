/*
 * Three Robolectric tests that each sign a user in and check that passenger data written on one
 * side turns up on the other after a sync. The first adds a passenger through the list and its add
 * form, deletes the local row, and syncs it back from the server. The second creates a card
 * through the API, changes its type, and checks the list's chip text and content description after
 * a sync. The third handles a server push that asks for a user sync, then runs the sync adapter
 * with the extras that push left.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.content.FcmPushService;
import com.raldatra.android.http.model.request.PassengerCardRequest;
import com.raldatra.android.http.model.request.TravelCardRequest;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.widget.CardsLayout;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.FloatingHintListPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** Passengers (job 1): from the passengers list, add a passenger; it reaches the server and comes back through sync. */
@RunWith(RobolectricTestRunner.class)
public class PassengersJobTest {

    @Test
    public void addPassengerFromTheListReachesTheServerAndComesBackThroughSync() {
        Account2 account = SignedInUser.signIn();
        // The first sync fills the provider, so the list below opens on the account's passengers,
        // and waiting for one name means it has loaded.
        JobSteps.sync(account);

        PassengersSearchActivity list = Robolectric.buildActivity(PassengersSearchActivity.class,
                PassengersSearchActivity.passengersSearchIntent(RuntimeEnvironment.getApplication())).setup().get();
        JobSteps.waitUntil(() -> JobSteps.showsText(list, "Ana"));

        SearchJobTest.tap(list.findViewById(R.id.action_add_passenger));
        // Robolectric records the started activity instead of launching it, so the intent is read
        // here and its screen is built from it below.
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals("com.raldatra.android.action.ADD_PASSENGER", add.getAction());
        PassengerAddEditActivity form = Robolectric.buildActivity(PassengerAddEditActivity.class, add).setup().get();
        // Lets the form's posted setup work run before its fields are written.
        JobSteps.idle();
        ((FloatingHintEditText) form.findViewById(R.id.field_first_name)).setText("Zoe");
        ((FloatingHintEditText) form.findViewById(R.id.field_last_name)).setText("Martin");
        // The form asks a gender before its Done is enabled.
        ((FloatingHintListPopupWindow) form.findViewById(R.id.field_gender)).setPosition(1);
        SearchJobTest.tap(form.getDiscardDoneBar().findViewById(R.id.discard_done_bar_done));
        // Done saves asynchronously, so this pumps the looper until the form calls finish.
        JobSteps.waitUntil(form::isFinishing);
        // A result code of 1 is Activity.RESULT_FIRST_USER, and the same code is handed back to
        // the list below.
        assertEquals(1, shadowOf(form).getResultCode());
        String id = shadowOf(form).getResultIntent().getStringExtra("com.raldatra.android.extra.PASSENGER_ID");
        assertNotNull(id);
        // Back on the list, the new passenger shows.
        shadowOf(list).receiveResult(add, 1, shadowOf(form).getResultIntent());
        // The list shows the new name only after it has received the form's result.
        JobSteps.waitUntil(() -> JobSteps.showsText(list, "Zoe"));

        // The local row goes; the next sync brings it back from the server.
        RuntimeEnvironment.getApplication().getContentResolver().delete(ProviderContract.Passengers.forId(id), null, null);
        // The local row is gone, so a row found after this sync can only have come from the
        // server.
        JobSteps.sync(account);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderContract.Passengers.forId(id),
                new String[]{"passenger_first_name", "passenger_last_name"}, null, null, null)) {
            // moveToFirst is false when the cursor has no row. Columns 0 and 1 follow the
            // projection's order.
            assertTrue(c.moveToFirst());
            assertEquals("Zoe", c.getString(0));
            assertEquals("Martin", c.getString(1));
        }
    }

    @Test
    public void aCardChangedToAnotherTypeIsDescribedAsTheNewCardInTheList() throws Exception {
        Account2 account = SignedInUser.signIn();
        String passengerId = JobSteps.newPassenger(account);
        String cardId = account.getApiService().createCard(PassengerCardRequest.builder().setPassengerId(passengerId)
                .setReference("SNCF.CarteJeune").build()).execute().body().card.id;
        // The card is created on the server directly, so only this sync brings it to the phone.
        JobSteps.sync(account);
        PassengersSearchActivity list = Robolectric.buildActivity(PassengersSearchActivity.class,
                PassengersSearchActivity.passengersSearchIntent(RuntimeEnvironment.getApplication())).setup().get();
        JobSteps.waitUntil(() -> JobSteps.showsText(list, "Carte Jeune"));

        // The card becomes another type; the row's chip is bound again and is read out as the new card.
        account.getApiService().updateCard(cardId, TravelCardRequest.builder().setReference("SNCF.CarteSenior").build()).execute();
        // The type change exists only on the server until this sync brings it in.
        JobSteps.sync(account);
        JobSteps.waitUntil(() -> JobSteps.showsText(list, "Carte Senior"));
        // Only a chip that is shown and reads the new name can match, so an unseen view cannot.
        View chip = JobSteps.first(list.getWindow().getDecorView(), v -> v.isShown() && v instanceof CardsLayout.CardView
                && ((TextView) v).getText().toString().equals("Carte Senior"));
        assertEquals("SNCF Carte Senior card", String.valueOf(chip.getContentDescription()));
    }

    @Test
    public void aPassengerAddedElsewhereComesWithTheUserPushsSync() throws Exception {
        Account2 account = SignedInUser.signIn();
        // This sync is the last one, so the push's user sync fetches only what changed after it.
        JobSteps.sync(account);
        // Another device adds a passenger; the server's push asks for a user sync, which downloads what changed since the last one.
        String id = JobSteps.newPassenger(account);
        // The push carries the environment's sender id as "from" and a sync message whose payload
        // asks for a user sync.
        Robolectric.buildService(FcmPushService.class).create().get().handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", com.raldatra.android.config.EnvironmentProvider.getServerEnvironment(RuntimeEnvironment.getApplication()).senderId)
                .putExtra("google.message_id", "m1").putExtra("type", "sync").putExtra("sync", "{\"type\":\"user\"}"));
        // Handling the push only requests a sync. Robolectric's content resolver records the
        // request's extras instead of running it, so the adapter is run here for the same account
        // and authority.
        android.accounts.Account system = new android.accounts.Account(account.getAccountName(), "com.raldatra");
        new com.raldatra.android.sync.SyncAdapter(RuntimeEnvironment.getApplication()).onPerformSync(system,
                ShadowContentResolver.getStatus(system, ProviderContract.baseSegment).syncExtras, ProviderContract.baseSegment,
                null, new android.content.SyncResult());
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderContract.Passengers.forId(id),
                new String[]{"passenger_first_name"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Only a row fetched by the sync adapter can answer this query, so the name shows that
            // sync brought the passenger in.
            assertEquals("Zoe", c.getString(0));
        }
    }
}
