/*
 * Runs a saved card through its list, edit and delete screens. The card is created on the server
 * through the API and synced down. It is renamed in its edit form, and the label is checked in the
 * provider both before and after a sync. It is then deleted from its row, and the main looper is
 * advanced past the undo bar so the deletion goes through.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.request.CardRequest;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.widget.FloatingHintEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Saved payment cards (job 3): from the settings' intent, list the cards, rename one, delete it and let the undo bar run out. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCardsJobTest {

    @Test
    public void listRenameThenDeleteWithTheUndoBar() throws Exception {
        Account2 account = SignedInUser.signIn();
        // The card exists only on the server until the sync below brings it into the provider.
        String cardId = account.getApiService().createPaymentCard(CardRequest.builder().setNumber("4111111111111111")
                .setHolder("Ana Lopez").setExpirationMonth(12).setExpirationYear(2099).build()).execute().body().paymentCard.id;
        JobSteps.sync(account);

        PaymentCardsActivity list = Robolectric.buildActivity(PaymentCardsActivity.class,
                PaymentCardsActivity.paymentCardsIntent(RuntimeEnvironment.getApplication(), account.getUserId())).setup().get();
        // The number ends in 1111, and the list shows those digits once the synced card is loaded.
        JobSteps.waitUntil(() -> JobSteps.showsText(list, "1111"));

        android.widget.ListView rows = list.findViewById(android.R.id.list);
        // Clicking the first row opens the edit form, which Robolectric records and the next lines
        // build.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        PaymentCardEditActivity form = Robolectric.buildActivity(PaymentCardEditActivity.class, edit).setup().get();
        // The label field shows only once the form has loaded its card.
        JobSteps.waitUntil(() -> form.findViewById(R.id.label_field).isShown());
        ((FloatingHintEditText) form.findViewById(R.id.label_field)).setText("Travel");
        // Calls the form's done handler directly instead of tapping the bar.
        form.onDone(form.getDiscardDoneBar());
        JobSteps.waitUntil(form::isFinishing);
        // The label is already in the provider when the form finishes, before any sync.
        assertEquals("Travel", label(cardId));
        JobSteps.sync(account);
        // After a sync the provider still holds "Travel", so the server accepted the new label and
        // the sync did not undo it.
        assertEquals("Travel", label(cardId));
        JobSteps.waitUntil(() -> JobSteps.showsText(list, "Travel"));

        // Delete: the card goes from the list at once, from the provider and the server once the undo bar is gone.
        SearchJobTest.tap(rows.getChildAt(0).findViewById(R.id.btn_delete));
        JobSteps.idle();
        // The row leaves the list at once, while the deletion itself waits for the undo bar.
        assertFalse(JobSteps.showsText(list, "Travel"));
        // Advancing the main looper by 30 seconds lets the undo bar time out, which sends the
        // deletion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        JobSteps.sync(account);
        // After the sync there is no row for the id, so the deletion reached both the provider and
        // the server.
        assertNull(label(cardId));
    }

    /**
     * Reads a card's label from the provider by its server id. Returns null when the query gives
     * no cursor or no matching row, which is how a deleted card shows.
     */
    private static String label(String cardId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderContract.PaymentCards.paymentCardsUri,
                new String[]{"payment_card_label"}, "payment_card_id = ?", new String[]{cardId}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
