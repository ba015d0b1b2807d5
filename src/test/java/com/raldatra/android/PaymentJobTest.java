/*
 * Drives the payment screen end to end for several kinds of cards and orders. Each test books an
 * order on the server, opens its payment through the order's link, fills the card form and presses
 * Pay. It then checks the result both on screen and through the server's order status. The shared
 * helpers are package-visible so other classes can reuse the same booking and payment steps.
 * Because the payment progress is held per process, it is cleared before each test.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.request.CardRequest;
import com.raldatra.android.widget.listitem.PaymentCardItemView;
import com.raldatra.android.widget.FloatingHintEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Paying a booked order from its screen with a new card: the order's "Pay" opens the payment form, the card goes to the
 * stand-in server, whose issuer asks for 3-D Secure from the card (last four digits 3xxx; 33xx with a challenge) and
 * picks the flow from the card's type (Visa: Cardinal, Mastercard: Adyen V2, other cards: the v1 web challenge).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobTest {
    /**
     * A December expiry two years ahead, with the year in two digits: in 2025 it gives 25 + 2, so
     * "12/27".
     */
    static final String EXPIRY = "12/" + (LocalDate.now().getYear() % 100 + 2);

    /** The payment progress is process-wide; each test starts as a new process would. */
    @Before
    public void newProcess() {
        // Without this reset, one test's progress would carry into the next test's payment screen.
        PaymentFragment.PaymentState.clearInstance();
    }

    /** A signed-in user's booked, unpaid order. */
    static String bookedOrder(Account2 account) {
        String orderId = TripsFixture.bookTrip(account, false).get("order_id").getAsString();
        // The sync brings the new order into the provider, which the order screen reads.
        JobSteps.sync(account);
        return orderId;
    }

    /** The order's "Pay" as the user reaches it from the order's link. */
    static PaymentActivity openPayment(String orderId) {
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://fr.railbooking.example/order/" + orderId))).setup().get();
        ListView list = order.findViewById(android.R.id.list);
        // The order screen is ready once its list adapter holds at least two rows.
        TripsFixture.waitFor("the order's tickets", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        SearchJobTest.tap(order.findViewById(R.id.btn_pay));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                shadowOf(order).getNextStartedActivity()).setup().get();
        // A payable order shows the new card row and a free order shows only the detail section,
        // so either one means the form is ready.
        TripsFixture.waitFor("the payment form", () -> shown(payment, R.id.payment_card_input) != null
                || shown(payment, R.id.payment_detail_section) != null);
        return payment;
    }

    static void typeCard(BasePaymentActivity payment, String number, String expiry, String cvv) {
        // The means' new card row opens the card form; after a refused card's retry the form is shown already.
        if (shown(payment, R.id.number) == null) {
            SearchJobTest.tap(payment.findViewById(R.id.payment_card_input));
            JobSteps.idle();
        }
        ((FloatingHintEditText) payment.findViewById(R.id.number)).setText(number);
        ((FloatingHintEditText) payment.findViewById(R.id.expiration)).setText(expiry);
        ((FloatingHintEditText) payment.findViewById(R.id.cvv)).setText(cvv);
        ((FloatingHintEditText) payment.findViewById(R.id.holder_name)).setText("Ana Lopez");
    }

    /** Accepts the conditions and presses "Pay"; false when the form keeps "Pay" disabled. */
    static boolean acceptAndPay(BasePaymentActivity payment) {
        // Several views share the Pay id, so the button is looked up inside the detail section.
        View section = shown(payment, R.id.payment_detail_section);
        // A tap toggles the box, so it is assumed to start unchecked.
        SearchJobTest.tap(section.findViewById(R.id.conditions_check_box));
        View pay = section.findViewById(R.id.btn_pay);
        // Returns before tapping, so a disabled Pay is reported as false instead of being pressed.
        if (!pay.isEnabled()) {
            return false;
        }
        SearchJobTest.tap(pay);
        return true;
    }

    static void awaitSuccess(PaymentActivity payment) {
        TripsFixture.waitFor("the payment's success", () -> shown(payment, R.id.payment_success_view) != null);
    }

    static String orderStatus(Account2 account, String orderId) {
        // Reads the order's status from the server, which is the source of the "paid" and "booked"
        // checks.
        return TripsFixture.call(account, "GET", "orders/" + orderId, null).getAsJsonObject("order").get("status").getAsString();
    }

    static View shown(Activity activity, int id) {
        // Returns the first view in the window's tree with this id that is on screen, or null, so
        // hidden copies of a shared id are skipped.
        return JobSteps.first(activity.getWindow().getDecorView(), v -> v.getId() == id && v.isShown());
    }

    private static void answerChallenge() {
        // The challenge shows as an alert dialog, which can come after a network round-trip, so
        // the check waits until it is showing.
        TripsFixture.waitFor("the issuer's challenge", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        SearchJobTest.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void aNewCardWithout3DSecurePaysTheOrderOffersToSaveTheCardAndTheTripAppears() {
        Account2 account = TripsFixture.signIn();
        String orderId = bookedOrder(account);
        PaymentActivity payment = openPayment(orderId);
        // The last four digits, 0154, are not of the 3xxx kind, so no 3-D Secure is asked.
        typeCard(payment, "4970100000000154", EXPIRY, "123");
        assertTrue(acceptAndPay(payment));
        awaitSuccess(payment);
        assertEquals("paid", orderStatus(account, orderId));
        // The purchase hit reaches the analytics stand-in: the payment id and the amount paid.
        int cents = TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("pnrs").get(0).getAsJsonObject().get("cents").getAsInt();
        // The analytics hits are read from the log tag "GAv4"; the purchase hit is the one with
        // "&pa=purchase", and an empty string means none was found.
        String hit = ShadowLog.getLogsForTag("GAv4").stream().map(item -> item.msg).filter(m -> m.contains("&pa=purchase"))
                .findFirst().orElse("");
        Matcher paymentId = Pattern.compile("&ti=(payment_\\w+)").matcher(hit);
        // The payment id must also appear in cd54. The amount is cents / 100.0 as a double: 4550
        // cents appears as "&tr=45.5". The assertion message is the whole hit.
        assertTrue(hit, paymentId.find() && hit.contains("&cd54=" + paymentId.group(1) + ",")
                && hit.contains("&tr=" + cents / 100.0) && hit.contains("&cd11=single,") && hit.contains("&cu=EUR,"));

        // The card's line is an offer: nothing is saved until the user takes it.
        assertTrue(JobSteps.showsText(payment, "Save this payment card for next time")
                && TripsFixture.call(account, "GET", "user", null).getAsJsonArray("payment_cards").size() == 0);
        // Tapping the card's line reveals its save button.
        SearchJobTest.tap(shown(payment, R.id.credit_card_text));
        JobSteps.idle();
        SearchJobTest.tap(shown(payment, R.id.save_payment_card));
        // The save reaches the server asynchronously, so the check polls the user's cards until
        // there is one.
        TripsFixture.waitFor("the saved card", () -> TripsFixture.call(account, "GET", "user", null)
                .getAsJsonArray("payment_cards").size() == 1);
        JsonObject card = TripsFixture.call(account, "GET", "user", null).getAsJsonArray("payment_cards").get(0).getAsJsonObject();
        assertEquals("0154", card.get("last_digits").getAsString());
        // After success the screen starts the home activity, and the check waits until that intent
        // is recorded.
        TripsFixture.waitFor("the way home", () -> shadowOf(payment).peekNextStartedActivity() != null);
        Intent home = shadowOf(payment).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        HomeActivity trips = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        ListView list = trips.findViewById(R.id.home_trips);
        TripsFixture.waitFor("the paid trip in the list", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aVisaCardPassesTheCardinalChallenge() {
        // The number ends in 3300, the 33xx kind that asks a challenge.
        paysOnceTheChallengeIsAnswered("4970000000093300");
    }

    @Test
    public void aMastercardPassesTheAdyenV2Challenge() {
        paysOnceTheChallengeIsAnswered("5100000000093300");
    }

    /** A new card of this number pays a booked order once the issuer's challenge (a dialog) is answered. */
    private static void paysOnceTheChallengeIsAnswered(String number) {
        Account2 account = TripsFixture.signIn();
        String orderId = bookedOrder(account);
        PaymentActivity payment = openPayment(orderId);
        typeCard(payment, number, EXPIRY, "123");
        assertTrue(acceptAndPay(payment));
        // Without answering, the payment waits on the dialog and success never comes.
        answerChallenge();
        awaitSuccess(payment);
        assertEquals("paid", orderStatus(account, orderId));
    }

    @Test
    public void anotherCardPassesTheV1WebChallenge() throws Exception {
        Account2 account = TripsFixture.signIn();
        String orderId = bookedOrder(account);
        PaymentActivity payment = openPayment(orderId);
        // Also ends in 3300, so it asks a challenge, which here goes through the v1 web screens.
        typeCard(payment, "6000000000083300", EXPIRY, "123");
        assertTrue(acceptAndPay(payment));
        TripsFixture.waitFor("the challenge screen", () -> shadowOf(payment).peekNextStartedActivity() != null);
        // The screen classes are known only from the intents, so each is built by reflection from
        // the component name.
        Intent executorIntent = shadowOf(payment).getNextStartedActivity();
        Activity executor = Robolectric.buildActivity(Class.forName(executorIntent.getComponent().getClassName())
                .asSubclass(Activity.class), executorIntent).setup().get();
        // The executor starts the challenge screen during its own setup, so that intent is already
        // recorded.
        Intent challengeIntent = shadowOf(executor).getNextStartedActivity();
        Activity challenge = Robolectric.buildActivity(Class.forName(challengeIntent.getComponent().getClassName())
                .asSubclass(Activity.class), challengeIntent).setup().get();

        // The web view's form posts to the issuer; the cardholder types the code the issuer asks for; the issuer
        // returns to the TermUrl, which ends the challenge.
        WebView web = (WebView) JobSteps.first(challenge.getWindow().getDecorView(), v -> v instanceof WebView);
        JobSteps.idle();
        // Shown and given room by its screen's layout (under Robolectric a WebView keeps a zero frame, as its setFrame
        // goes to the web engine, which Robolectric leaves out: the size it was measured to is what tells).
        assertTrue(web.isShown() && web.getMeasuredWidth() > 0 && web.getMeasuredHeight() > 0);
        // The WebView never runs the page: its loaded HTML is read back, and the auto-posting
        // form's fields are taken from it.
        String form = shadowOf(web).getLastLoadDataWithBaseURL().data;
        String acsUrl = attribute(form, "action='([^']*)'");
        String termUrl = attribute(form, "name='TermUrl' value='([^']*)'");
        // A plain OkHttp client plays the browser's part, posting to the URLs that the form names.
        OkHttpClient http = new OkHttpClient();
        String page = post(http, acsUrl, new FormBody.Builder().add("PaReq", attribute(form, "name='PaReq' value='([^']*)'"))
                .add("TermUrl", termUrl).add("MD", attribute(form, "name='MD' value='([^']*)'")).build());
        // The code the issuer asks for is the two cents digits of the amount in its page: "payment
        // of 45.50 EUR" gives "50".
        String amount = attribute(page, "payment of \\d+\\.(\\d\\d) EUR");
        assertTrue(post(http, termUrl, new FormBody.Builder().add("code", amount).build()).contains("Authenticated"));
        // Calling the client's page callbacks for the TermUrl is what makes the challenge screen
        // treat the challenge as ended.
        shadowOf(web).getWebViewClient().onPageStarted(web, termUrl, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, termUrl);
        assertTrue(challenge.isFinishing());
        // The challenge's result is handed to the executor by hand, since Robolectric does not
        // deliver it.
        shadowOf(executor).receiveResult(challengeIntent, shadowOf(challenge).getResultCode(), shadowOf(challenge).getResultIntent());

        awaitSuccess(payment);
        assertEquals("paid", orderStatus(account, orderId));
    }

    @Test
    public void aSavedCardPaysWithItsCvv() throws Exception {
        Account2 account = TripsFixture.signIn();
        // The card is saved on the server before booking, so the payment screen lists it among the
        // saved cards.
        account.getApiService().createPaymentCard(CardRequest.builder().setNumber("4111111111111111")
                .setHolder("Ana Lopez").setExpirationMonth(12).setExpirationYear(2099).build()).execute();
        String orderId = bookedOrder(account);
        PaymentActivity payment = openPayment(orderId);
        TripsFixture.waitFor("the saved card", () -> JobSteps.firstOf(payment.getWindow().getDecorView(), PaymentCardItemView.class) != null);
        SearchJobTest.tap(JobSteps.firstOf(payment.getWindow().getDecorView(), PaymentCardItemView.class));
        JobSteps.idle();
        ((FloatingHintEditText) shown(payment, R.id.cvv)).setText("123");
        assertTrue(acceptAndPay(payment));
        awaitSuccess(payment);
        assertEquals("paid", orderStatus(account, orderId));
    }

    @Test
    public void aFreeOrderIsConfirmedWithoutACardAndTheVisitorsTripAppears() {
        // No one signs in, so every server call below is made as a visitor (with a null account).
        TripsFixture.start();
        // A visitor books for a two-year-old, who travels free.
        JsonObject search = TripsFixture.call(null, "POST", "search", "{\"search\":{\"departure_station_id\":\"4916\","
                + "\"arrival_station_id\":\"4718\",\"departure_date\":\"" + LocalDate.now().plusDays(10) + "T10:00\","
                + "\"passengers\":[{\"id\":\"p1\",\"age\":2}]}}");
        String orderId = TripsFixture.call(null, "POST", "book", "{\"book\":{\"search_id\":\""
                + search.getAsJsonObject("search").get("id").getAsString() + "\",\"outward_folder_id\":\""
                + search.getAsJsonArray("folders").get(0).getAsJsonObject().get("id").getAsString()
                + "\",\"user\":{\"email\":\"visitor@example.org\"},"
                + "\"passengers\":[{\"id\":\"p1\",\"first_name\":\"Leo\",\"last_name\":\"Lopez\"}]}}")
                .getAsJsonObject("book").get("order_id").getAsString();
        PaymentActivity payment = openPayment(orderId);
        // No card is typed, since a free order shows only the conditions and Pay.
        assertTrue(acceptAndPay(payment));
        awaitSuccess(payment);
        // A null account reads the order as the visitor who booked it.
        assertEquals("paid", orderStatus(null, orderId));
        // The visitor's paid trip is on the home.
        SearchJobTest.tap(shown(payment, R.id.btn_ok));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(payment).getNextStartedActivity()).setup().get();
        ListView list = home.findViewById(R.id.home_trips);
        TripsFixture.waitFor("the paid trip in the list", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aRefusedCardShowsTheIssuersAnswerAndAnotherCardPays() {
        Account2 account = TripsFixture.signIn();
        String orderId = bookedOrder(account);
        PaymentActivity payment = openPayment(orderId);
        typeCard(payment, "4970000000060002", EXPIRY, "123");
        assertTrue(acceptAndPay(payment));
        // The issuer's message shows on the payment screen, and the order stays unpaid on the
        // server.
        TripsFixture.waitFor("the issuer's refusal", () -> JobSteps.showsText(payment, "Declined by the card issuer"));
        assertEquals("booked", orderStatus(account, orderId));

        // The retry action reopens the card form, so typeCard below finds the number field shown
        // already.
        SearchJobTest.tap(shown(payment, R.id.empty_action));
        JobSteps.idle();
        typeCard(payment, "4970100000000154", EXPIRY, "123");
        assertTrue(acceptAndPay(payment));
        awaitSuccess(payment);
        assertEquals("paid", orderStatus(account, orderId));
    }

    @Test
    public void aCardOneCarrierRefusesPaysPartOfTheOrder() {
        Account2 account = TripsFixture.signIn();
        // A return Paris - Berlin: one PNR per carrier's system, and db takes no amex. The border asks the traveller's birth date.
        String egoId = TripsFixture.call(account, "GET", "user", null).getAsJsonArray("passengers").get(0).getAsJsonObject()
                .get("id").getAsString();
        // The traveller's birth date is set on the server before the search.
        TripsFixture.call(account, "PUT", "passengers/" + egoId, "{\"passenger\":{\"birthdate\":\"1990-05-04\"}}");
        JsonObject search = TripsFixture.call(account, "POST", "search", "{\"search\":{\"departure_station_id\":\"4916\","
                + "\"arrival_station_id\":\"7527\",\"departure_date\":\"" + LocalDate.now().plusDays(10) + "T10:00\","
                + "\"return_date\":\"" + LocalDate.now().plusDays(12) + "T10:00\"}}");
        String searchId = search.getAsJsonObject("search").get("id").getAsString();
        String outwardId = search.getAsJsonArray("folders").get(0).getAsJsonObject().get("id").getAsString();
        // Return folders are listed per outward folder, and the first one is taken for the way
        // back.
        JsonObject inward = TripsFixture.call(account, "GET", "search/" + searchId + "/" + outwardId, null)
                .getAsJsonArray("folders").get(0).getAsJsonObject();
        JsonObject book = TripsFixture.call(account, "POST", "book", "{\"book\":{\"search_id\":\"" + searchId
                + "\",\"outward_folder_id\":\"" + outwardId + "\",\"inward_folder_id\":\"" + inward.get("id").getAsString() + "\"}}")
                .getAsJsonObject("book");
        String orderId = book.get("order_id").getAsString();
        JobSteps.sync(account);
        PaymentActivity payment = openPayment(orderId);
        // A 15-digit number with a four-digit CVV.
        typeCard(payment, "378282246310005", EXPIRY, "1234");
        assertTrue(acceptAndPay(payment));
        awaitSuccess(payment);
        // The success view shows the partial-success title instead of a full success.
        assertTrue(JobSteps.showsText(payment, payment.getString(R.string.ui_payment_result_partialSuccessTitle)));
        // The amount to be refunded equals the inward folder's price, formatted the way the screen
        // formats currency.
        assertTrue(JobSteps.showsText(payment, com.raldatra.android.text.format.CurrencyFormatter.formatCurrencySpanned(
                payment, inward.get("cents").getAsInt(), "EUR") + " will be refunded"));
        // With one part unpaid, the whole order keeps the "booked" status.
        assertEquals("booked", orderStatus(account, orderId));
    }

    @Test
    public void cardMistakesShowTheFormsMessageAndKeepPayDisabled() {
        Account2 account = TripsFixture.signIn();
        PaymentActivity payment = openPayment(bookedOrder(account));
        // The number is one digit off the card that pays elsewhere, the expiry 01/20 is past, and
        // the CVV is empty. The form reports each mistake through the field's content description.
        typeCard(payment, "4970100000000155", "01/20", "");
        assertEquals(payment.getString(R.string.ui_payment_paymentCard_accessibility_incorrectCardNumber),
                payment.findViewById(R.id.number).getContentDescription());
        assertTrue(payment.findViewById(R.id.expiration).getContentDescription().toString().startsWith("Incorrect expiration date"));
        // With these mistakes Pay stays disabled, so acceptAndPay reports false without tapping.
        assertFalse(acceptAndPay(payment));

        ((FloatingHintEditText) payment.findViewById(R.id.number)).setText("4970100000000154");
        ((FloatingHintEditText) payment.findViewById(R.id.expiration)).setText(EXPIRY);
        // Corrected fields lose their content description, which becomes null again.
        assertEquals(null, payment.findViewById(R.id.number).getContentDescription());
        assertEquals(null, payment.findViewById(R.id.expiration).getContentDescription());
        // The conditions box is still ticked from the acceptAndPay call above, so only the empty
        // CVV keeps Pay disabled.
        assertFalse(shown(payment, R.id.btn_pay).isEnabled());
        ((FloatingHintEditText) payment.findViewById(R.id.cvv)).setText("123");
        assertTrue(shown(payment, R.id.btn_pay).isEnabled());
    }

    private static String attribute(String html, String regex) {
        // Returns the first capture group of the first match. When nothing matches, the assertion
        // fails with the pattern and the whole HTML as its message.
        Matcher m = Pattern.compile(regex).matcher(html);
        assertTrue(regex + " in " + html, m.find());
        return m.group(1);
    }

    private static String post(OkHttpClient http, String url, FormBody body) throws Exception {
        // Sends the form as a real POST and returns the body as text, closing the response
        // afterwards.
        try (Response response = http.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return response.body().string();
        }
    }
}
