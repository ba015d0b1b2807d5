/*
 * Checks two rules the card screens rely on, driven through real screens. A card kind's number
 * rule decides whether Done is enabled on the add form. A payment card deleted from the list and
 * then undone is still listed after time passes and a sync.
 */
package com.raldatra.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.request.CardRequest;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.widget.FloatingHintEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The rules the card jobs rest on: a card type's number rule gates Done; an undone delete keeps the card. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    @Test
    public void aRequiredNumberMustHaveTheTypesLengthAndCheckDigit() throws Exception {
        Account2 account = SignedInUser.signIn();
        CardAddEditActivity form = TravelCardEditJobTest.addCardOfKind(account, "SNCF.GrandVoyageur");

        FloatingHintEditText number = form.findViewById(R.id.field_number);
        assertFalse(form.findViewById(R.id.discard_done_bar_done).isEnabled());
        // Eight digits keep Done disabled; nine digits ending in 4 still do; the same nine ending
        // in 3 enable it, so the rule needs both the length and the right final check digit.
        number.setText("12345678");
        assertFalse(form.findViewById(R.id.discard_done_bar_done).isEnabled());
        number.setText("123456784");
        assertFalse(form.findViewById(R.id.discard_done_bar_done).isEnabled());
        number.setText("123456783");
        assertTrue(form.findViewById(R.id.discard_done_bar_done).isEnabled());
    }

    @Test
    public void anUndonePaymentCardDeleteKeepsTheCard() throws Exception {
        Account2 account = SignedInUser.signIn();
        // The card is created on the server through the API, then synced so the list can show it.
        account.getApiService().createPaymentCard(CardRequest.builder().setNumber("4111111111111111")
                .setHolder("Ana Lopez").setExpirationMonth(12).setExpirationYear(2099).build()).execute();
        JobSteps.sync(account);
        PaymentCardsActivity list = Robolectric.buildActivity(PaymentCardsActivity.class,
                PaymentCardsActivity.paymentCardsIntent(RuntimeEnvironment.getApplication(), account.getUserId())).setup().get();
        // The text "1111" comes from the card's number; seeing it means the card is listed.
        JobSteps.waitUntil(() -> JobSteps.showsText(list, "1111"));

        SearchJobTest.tap(((ListView) list.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.btn_delete));
        JobSteps.idle();
        // The deleted row is hidden from the list at once, while the undo bar is offered.
        assertFalse(JobSteps.showsText(list, "1111"));
        SearchJobTest.tap(list.findViewById(R.id.undo_bar_button));
        // Advancing the main looper thirty seconds runs any delayed work the delete queued before
        // the sync, so a card still listed afterwards shows the undo held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        JobSteps.sync(account);
        JobSteps.waitUntil(() -> JobSteps.showsText(list, "1111"));
    }
}
