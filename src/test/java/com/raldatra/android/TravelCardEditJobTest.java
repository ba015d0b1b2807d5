package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.request.PassengerCardRequest;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.FloatingHintEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Travel cards (job 2): from a passenger's details, open a route-bound card, change its number; the server holds it and a sync keeps it. */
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
        ListView rows = details.findViewById(android.R.id.list);
        int row = 0;
        while (!JobSteps.showsText(rows.getChildAt(row), label)) {
            row++;
        }
        rows.performItemClick(rows.getChildAt(row), row, 0);
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals("com.raldatra.android.action.EDIT_CARD", edit.getAction());

        CardAddEditActivity form = Robolectric.buildActivity(CardAddEditActivity.class, edit).setup().get();
        FloatingHintEditText number = form.findViewById(R.id.field_number);
        JobSteps.waitUntil(() -> number.isShown() && "1111".equals(number.getText().toString()));
        assertTrue(JobSteps.showsText(form, "Bordeaux Saint-Jean"));
        number.setText("2222");
        form.onDone(form.getDiscardDoneBar());
        JobSteps.waitUntil(form::isFinishing);
        assertEquals("2222", numberOf(cardId));

        // The local row is set back; a sync brings the number the server holds.
        RuntimeEnvironment.getApplication().getContentResolver().update(ProviderContract.Cards.forId(cardId), numberValues("1111"), null, null);
        JobSteps.sync(account);
        assertEquals("2222", numberOf(cardId));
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
