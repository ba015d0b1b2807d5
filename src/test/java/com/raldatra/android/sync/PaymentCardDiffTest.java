/*
 * Checks that syncing the same payment card twice through ReservationDiff leaves a single provider
 * row that takes the newer values. The test seeds CaptainProvider with a user and a passenger that
 * points at that user. It then builds a diff over the app's content resolver and syncs card pc1,
 * first labelled Work and then Home. Finally it reads the payment card table back.
 */
package com.raldatra.android.sync;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.raldatra.android.http.model.PaymentCard;
import com.raldatra.android.http.model.response.PaymentCardResponse;
import com.raldatra.android.provider.CaptainProvider;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.diff.ReservationDiff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentCardDiffTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a response for card pc1 of user u1. Only the label varies between calls, so two calls
     * describe one card whose label changed.
     */
    private static PaymentCardResponse card(String label) {
        PaymentCardResponse response = new PaymentCardResponse();
        response.paymentCard = new PaymentCard();
        response.paymentCard.id = "pc1";
        response.paymentCard.userId = "u1";
        response.paymentCard.label = label;
        return response;
    }

    @Test
    public void graphDiffInsertsThenUpdatesTheSameRow() {
        ContentResolver resolver = context.getContentResolver();
        ContentValues user = new ContentValues();
        user.put("user_id", "u1");
        resolver.insert(ProviderContract.Users.usersUri, user);
        // The user's own passenger links the user row into the local graph (a row nothing links to is purged).
        ContentValues passenger = new ContentValues();
        passenger.put("passenger_id", "p1");
        passenger.put("passenger_user_id", "u1");
        resolver.insert(ProviderContract.Passengers.passengersUri, passenger);
        // ReservationDiff.create gets null as its first argument, plus an HttpFileCache over the
        // same application context.
        ReservationDiff diff = ReservationDiff.create(null, resolver, new HttpFileCache(context));

        diff.sync(card("Work"));
        diff.sync(card("Home"));

        Cursor cursor = resolver.query(ProviderContract.PaymentCards.paymentCardsUri,
                new String[]{"payment_card_id", "payment_card_label"}, null, null, null);
        // There is one row, not two, so the second sync matched pc1 and overwrote it. Column 1 is
        // the label because of the projection order.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Home", cursor.getString(1));
        cursor.close();
    }
}
