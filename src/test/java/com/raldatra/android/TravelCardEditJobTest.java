package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.request.PassengerCardRequest;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.FloatingHintButton;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.StationSuggestionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * Travel cards (job 2): from a passenger's details, open a route-bound card, change its number and destination; the server
 * holds them and a sync keeps the number. A card of a route-only kind is added with its stations.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelCardEditJobTest {

    @Test
    public void editACardFromThePassengersDetails() throws Exception {
        Account2 account = SignedInUser.signIn();
        String passengerId = JobSteps.newPassenger(account);
        String cardId = account.getApiService().createCard(PassengerCardRequest.builder().setPassengerId(passengerId)
                .setReference("SNCF.AbonnementForfait").setOriginId("828").setDestinationId("4790")
                .setExpirationDate(DateComponents.ofDate(2099, 1, 1)).setNumber("1111").build()).execute().body().card.id;
        JobSteps.sync(account);

        PassengerDetailsActivity details = Robolectric.buildActivity(PassengerDetailsActivity.class,
                PassengerDetailsActivity.passengerDetailsIntent(RuntimeEnvironment.getApplication(), "FROM_LIST", passengerId,
                        new TrackingContext(TrackingPath.of("test")))).setup().get();
        String label = ProviderContract.Cards.longDescription(details, "SNCF.AbonnementForfait");
        assertEquals("SNCF Forfait season ticket", label);
        JobSteps.waitUntil(() -> JobSteps.showsText(details, label));
        tapRowShowing(details.findViewById(android.R.id.list), label);
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals("com.raldatra.android.action.EDIT_CARD", edit.getAction());

        ActivityController<CardAddEditActivity> screen = Robolectric.buildActivity(CardAddEditActivity.class, edit).setup();
        CardAddEditActivity form = screen.get();
        FloatingHintEditText number = form.findViewById(R.id.field_number);
        JobSteps.waitUntil(() -> number.isShown() && "1111".equals(number.getText().toString()));
        assertTrue(JobSteps.showsText(form, "Bordeaux Saint-Jean"));
        // The filled number keeps its label.
        assertTrue(JobSteps.showsText(number, "Card number"));
        number.setText("2222");
        pickStation(form, R.id.field_destination, "Lille", "Lille Europe");
        form.onDone(form.getDiscardDoneBar());
        JobSteps.waitUntil(form::isFinishing);
        // The finished form is destroyed, as on a device, so its card list doesn't reload into the next test.
        screen.pause().stop().destroy();
        assertEquals("2222", numberOf(cardId));
        assertEquals("5975", serverCard(account).get("destination_id").getAsString());

        // The local row is set back; a sync brings the number the server holds.
        RuntimeEnvironment.getApplication().getContentResolver().update(ProviderContract.Cards.forId(cardId), numberValues("1111"), null, null);
        JobSteps.sync(account);
        assertEquals("2222", numberOf(cardId));
    }

    @Test
    public void addARouteOnlyCardWithItsStations() throws Exception {
        Account2 account = SignedInUser.signIn();
        CardAddEditActivity form = addCardOfKind(account, "SNCF.AbonnementForfait");
        // "Between two stations" is the only option, already selected: the user picks the stations and the expiry.
        assertTrue(JobSteps.showsText(form, "Between two stations"));
        pickStation(form, R.id.field_origin, "Lille", "Lille Europe");
        pickStation(form, R.id.field_destination, "Paris", "Paris Nord");
        BookingJobTest.pickOnDateDialog(form.findViewById(R.id.field_expiration_date), 0);
        SearchJobTest.tap(form.getDiscardDoneBar().findViewById(R.id.discard_done_bar_done));
        JobSteps.waitUntil(form::isFinishing);

        JsonObject card = serverCard(account);
        assertEquals("SNCF.AbonnementForfait", card.get("reference").getAsString());
        assertEquals("5975", card.get("origin_id").getAsString());
        assertEquals("4924", card.get("destination_id").getAsString());
    }

    @Test
    public void aKindPickedAfterAnExpiryDropsThatExpiry() throws Exception {
        Account2 account = SignedInUser.signIn();
        CardAddEditActivity form = addCardOfKind(account, "SNCF.CarteJeune");
        BookingJobTest.pickOnDateDialog(form.findViewById(R.id.field_expiration_date), 2040);
        // The other kind's expiry is optional: the form shows none, and none goes out.
        pickKind(form, "DB.BahnCard25");
        SearchJobTest.tap(form.getDiscardDoneBar().findViewById(R.id.discard_done_bar_done));
        JobSteps.waitUntil(form::isFinishing);

        JsonObject card = serverCard(account);
        assertEquals("DB.BahnCard25", card.get("reference").getAsString());
        assertTrue(card.get("expiration_date") == null || card.get("expiration_date").isJsonNull());
    }

    /** A new passenger's card form, opened to add a card, its kind picked on the kind's screen. */
    static CardAddEditActivity addCardOfKind(Account2 account, String reference) throws Exception {
        String passengerId = JobSteps.newPassenger(account);
        JobSteps.sync(account);
        CardAddEditActivity form = Robolectric.buildActivity(CardAddEditActivity.class, CardAddEditActivity.createAddIntent(
                RuntimeEnvironment.getApplication(), passengerId, new TrackingContext(TrackingPath.of("test")))).setup().get();
        JobSteps.waitUntil(() -> form.findViewById(R.id.container).isShown());
        pickKind(form, reference);
        return form;
    }

    /** Taps the card's kind and picks one on the kind's screen. */
    private static void pickKind(CardAddEditActivity form, String reference) {
        SearchJobTest.tap(((FloatingHintButton) form.findViewById(R.id.field_type)).getControl());
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 1,
                new Intent().putExtra("com.raldatra.android.extra.CARD_REFERENCE", reference));
        JobSteps.idle();
    }

    /** The user's only card, as the server holds it. */
    private static JsonObject serverCard(Account2 account) {
        return TripsFixture.call(account, "GET", "user", null).getAsJsonArray("cards").get(0).getAsJsonObject();
    }

    /** Types the start of a station's name and taps the station in the suggestions shown below. */
    private static void pickStation(CardAddEditActivity form, int field, String typed, String station) {
        AutoCompleteTextView control = ((StationSuggestionView) form.findViewById(field)).getControl();
        control.requestFocus();
        control.setText(typed);
        // The list opens once the suggestions come; Robolectric's window reports itself gone, which keeps the field
        // from opening it, so it is opened as on a device.
        JobSteps.waitUntil(() -> {
            control.showDropDown();
            return JobSteps.showsText(ShadowListPopupWindow.getLatestListPopupWindow().getListView(), station);
        });
        tapRowShowing(ShadowListPopupWindow.getLatestListPopupWindow().getListView(), station);
        JobSteps.idle();
        assertEquals(station, control.getText().toString());
    }

    /** Taps the first row of the list that shows the text. */
    private static void tapRowShowing(ListView rows, String text) {
        int row = 0;
        while (!JobSteps.showsText(rows.getChildAt(row), text)) {
            row++;
        }
        rows.performItemClick(rows.getChildAt(row), row, 0);
    }

    private static android.content.ContentValues numberValues(String number) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("card_number", number);
        return values;
    }

    private static String numberOf(String cardId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderContract.Cards.forId(cardId),
                new String[]{"card_number"}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
