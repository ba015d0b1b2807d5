/*
 * Drives the business approval flow end to end against the trips server through Robolectric
 * activities. Employees book trips and ask a shared supervisor's approval, then the supervisor
 * refuses, pays or trims requests in the cart. The supervisor account is created once by
 * supervisor() and kept in static fields, so supervisor() must run before anything that reads
 * supervisorEmail: signInAs(supervisorEmail), refuseEarlierRequests and openCart. Each screen's
 * started intent becomes the next activity's input. Network answers are awaited on the main looper
 * before the assertions read state back from the server through TripsFixture.call or from the
 * content provider.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.google.gson.JsonObject;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.BaseApplication;
import com.raldatra.android.feature.login.LoginType;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.model.request.EmailLoginRequest;
import com.raldatra.android.http.model.response.AccountResponse;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.signin.NavigationJobTest;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.ListView;
import com.raldatra.android.widget.FloatingHintSpinner;
import com.raldatra.android.widget.listitem.InquiryView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Business approval: an employee of the stand-in's organization asks its supervisor to approve a trip. */
@RunWith(RobolectricTestRunner.class)
public class InquiryJobTest {

    /** The organization's first member (signed up with a promo code: the server grants a welcome coupon), who approves the others' trips (one per JVM: the server outlives a test). */
    private static String supervisorEmail;
    /**
     * Stays null until the first supervisor() call, which makes it the guard for the one-time
     * sign-up.
     */
    private static String supervisorId;

    /**
     * Runs after every test so the next test starts with no current account, whatever the previous
     * one left signed in.
     */
    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    /**
     * Signs the supervisor up on the first call only and returns the cached id afterwards, so all
     * tests of the class share one supervisor.
     */
    static String supervisor() {
        if (supervisorId == null) {
            // System.nanoTime() makes the address differ on each run, so sign-up never meets an
            // existing account.
            supervisorEmail = "boss" + System.nanoTime() + "@corp.example";
            // The id is read from the response's user object; a missing field fails here with an
            // exception rather than leaving the id null.
            supervisorId = TripsFixture.call(null, "POST", "account/signup", "{\"email\":\"" + supervisorEmail + "\",\"password\":\""
                    + SignedInUser.PASSWORD + "\",\"first_name\":\"Bea\",\"last_name\":\"Martin\",\"godparent_token\":\"WELCOME10\"}")
                    .getAsJsonObject("user").get("id").getAsString();
        }
        return supervisorId;
    }

    /** The supervisor (or a member) signs in on the app (as LoginCallback makes a signed-in account current). */
    static Account2 signInAs(String email) throws java.io.IOException {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Signs in synchronously with the shared test password; the response's user and meta.token
        // feed the account built below.
        AccountResponse body = ApiClient.getInstance(app, null).signIn(EmailLoginRequest.builder().setEmail(email)
                .setPassword(SignedInUser.PASSWORD).build()).execute().body();
        // The account is created from the server's user and token and marked as an e-mail login.
        Account2 account = Account2.create(app, body.user, body.meta.token, LoginType.EMAIL);
        app.onAccountRemoved(account);
        return account;
    }

    /**
     * One employee books a trip and sends the request from the trip's screen; the server must then
     * link the trip to a waiting request carrying the chosen supervisor and reason.
     */
    @Test
    public void anEmployeeAsksApprovalForABookedTrip() {
        Application app = RuntimeEnvironment.getApplication();
        String supervisor = supervisor();
        Account2 employee = AfterSalesFixture.signIn("ana" + System.nanoTime() + "@corp.example");
        String pnrId = AfterSalesFixture.bookTrip(employee, "economy", false);

        PnrDetailsActivity details = Robolectric.buildActivity(PnrDetailsActivity.class, PnrDetailsActivity.pnrDetailsIntent(
                app, new TrackingContext(TrackingPath.of("tickets")), pnrId, false)).setup().get();
        // The tap starts the request form; its intent is taken right after and opens
        // InquiryCreateActivity.
        SearchJobTest.tap(details.findViewById(R.id.btn_request_approval));
        Intent create = Shadows.shadowOf(details).getNextStartedActivity();
        InquiryCreateActivity form = Robolectric.buildActivity(InquiryCreateActivity.class, create).setup().get();
        FloatingHintSpinner supervisors = form.findViewById(R.id.field_supervisor);
        // The supervisors list fills asynchronously from the server, so the test polls until an
        // item is selected before filling the form.
        TripsFixture.waitFor("the supervisor", () -> supervisors.getSelectedItem() != null);
        ((FloatingHintEditText) form.findViewById(R.id.field_reason)).setText("Client meeting in Lyon");
        View submit = form.findViewById(R.id.create_inquiry);
        // The submit button is polled until enabled, because the form enables it only once its
        // fields allow sending.
        TripsFixture.waitFor("the submit button", submit::isEnabled);
        SearchJobTest.tap(submit);

        // The request is sent and stored; the app returns home.
        TripsFixture.waitFor("home", () -> {
            // peekNextStartedActivity leaves the intent queued, so repeated polls see the same
            // intent instead of consuming it.
            Intent next = Shadows.shadowOf(form).peekNextStartedActivity();
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // A fresh employee has one trip and one request, so element 0 of each array is the one
        // created above.
        JsonObject pnr = TripsFixture.call(employee, "GET", "pnrs", null).getAsJsonArray("pnrs").get(0).getAsJsonObject();
        JsonObject inquiry = TripsFixture.call(employee, "GET", "pnrs", null).getAsJsonArray("inquiries").get(0).getAsJsonObject();
        // The trip's inquiry_id must equal the request's id: this is what ties the booked trip to
        // the request.
        assertEquals(inquiry.get("id").getAsString(), pnr.get("inquiry_id").getAsString());
        assertEquals(supervisor, inquiry.get("supervisor_id").getAsString());
        assertEquals("Client meeting in Lyon", inquiry.get("reason").getAsString());
        assertEquals("waiting", inquiry.get("status").getAsString());
    }

    /**
     * Two members ask approval; the supervisor refuses the top request in the cart, then pays the
     * other with a card, and the server must show one refused unpaid trip and one accepted paid
     * one.
     */
    @Test
    public void theSupervisorRefusesOneRequestInTheCartAndPaysTheOther() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String supervisor = supervisor();
        // Earlier tests may have left waiting requests for the shared supervisor; refusing them
        // first lets the cart hold exactly the two requests made below.
        refuseEarlierRequests();
        // askApproval returns each member's e-mail, which the final loop uses to sign in as that
        // member.
        String first = askApproval(supervisor);
        String second = askApproval(supervisor);
        // The supervisor's cart shows both requests (synced as after signing in).
        InquiriesActivity cart = openCart();
        ListView list = cart.findViewById(android.R.id.list);
        // Counts only rows with a laid-out request view, so the list's other rows are not counted.
        TripsFixture.waitFor("both requests shown", () -> shownRequests(list).size() == 2);
        View row = shownRequests(list).get(0);
        // The click uses the row's own position and item id, as a real tap would, so the cart
        // opens that request's details.
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        Intent open = Shadows.shadowOf(cart).getNextStartedActivity();
        assertEquals(InquiryDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The cart lists the requests waiting for this supervisor, the one expiring first on top.
        String inquiryId = open.getStringExtra("com.raldatra.android.extra.INQUIRY_ID");

        // The details screen loads from the intent's inquiry id; the refuse button appears only
        // after loading, hence the wait below.
        InquiryDetailsActivity details = Robolectric.buildActivity(InquiryDetailsActivity.class, open).setup().get();
        TripsFixture.waitFor("the refuse button", () -> PaymentJobTest.shown(details, R.id.refuse_inquiry) != null);
        SearchJobTest.tap(details.findViewById(R.id.refuse_inquiry));
        Intent refuse = Shadows.shadowOf(details).getNextStartedActivity();
        InquiryRefuseActivity refusal = Robolectric.buildActivity(InquiryRefuseActivity.class, refuse).setup().get();
        ((FloatingHintEditText) refusal.findViewById(R.id.field_refusal_reason)).setText("Take the earlier train");
        // The refusal's button carries its label, so it is laid out with a height and can be tapped.
        JobSteps.idle();
        SearchJobTest.tap(refusal.findViewById(R.id.refuse_inquiry));
        // The refusal activity finishes once the server has answered, so isFinishing marks the end
        // of the request.
        TripsFixture.waitFor("the refusal", refusal::isFinishing);

        // The server's answer is stored: the request is refused with its reason, and leaves the cart.
        Cursor stored = app.getContentResolver().query(ProviderContract.Inquiries.rawUri(),
                new String[]{"inquiry_status", "inquiry_refusal_reason"}, "inquiry_id = ?", new String[]{inquiryId}, null);
        // A single row matches the inquiry id; columns 0 and 1 are the status and refusal reason,
        // in the order of the projection.
        stored.moveToFirst();
        assertEquals("refused", stored.getString(0));
        assertEquals("Take the earlier train", stored.getString(1));
        stored.close();

        // The other request still waits in the cart; the supervisor pays it with a new card.
        TripsFixture.waitFor("the other request alone", () -> shownRequests(list).size() == 1);
        View pay = cart.findViewById(R.id.btn_pay);
        // A positive height is required as well, because a tap needs a view that has been laid
        // out.
        TripsFixture.waitFor("the pay button", () -> pay.isShown() && pay.isEnabled() && pay.getHeight() > 0);
        SearchJobTest.tap(pay);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, Shadows.shadowOf(cart).getNextStartedActivity()).setup().get();
        TripsFixture.waitFor("the payment form", () -> PaymentJobTest.shown(payment, R.id.payment_card_input) != null);
        PaymentJobTest.typeCard(payment, "4970100000000154", PaymentJobTest.EXPIRY, "123");
        // acceptAndPay reports whether the payment could be submitted; awaitSuccess then waits for
        // the confirmation.
        assertTrue(PaymentJobTest.acceptAndPay(payment));
        PaymentJobTest.awaitSuccess(payment);

        // On the server the other member's trip is paid and its request approved; the refused one is left unpaid.
        for (String member : new String[]{first, second}) {
            JsonObject trips = TripsFixture.call(signInAs(member), "GET", "pnrs", null);
            JsonObject request = trips.getAsJsonArray("inquiries").get(0).getAsJsonObject();
            boolean refused = inquiryId.equals(request.get("id").getAsString());
            assertEquals(refused ? "refused" : "accepted", request.get("status").getAsString());
            assertEquals(!refused, trips.getAsJsonArray("pnrs").get(0).getAsJsonObject().get("is_paid").getAsBoolean());
        }
    }

    /**
     * Two requests for the same journey make the cart warn of a duplicate; the supervisor picks
     * the welcome coupon, accepts the warning, and the payment intent must carry that coupon.
     */
    @Test
    public void theSupervisorPaysTheChosenRequestsWithTheWelcomeCouponAfterTheDuplicateWarning() throws Exception {
        String supervisor = supervisor();
        // Two members ask approval for the same journey of a traveller of the same name: the cart finds a duplicate.
        askApproval(supervisor);
        askApproval(supervisor);

        InquiriesActivity cart = openCart();
        // Under the requests, the coupons' summary row asks to choose one; opening it lists the welcome coupon, chosen here.
        ListView list = cart.findViewById(android.R.id.list);
        // The coupons' summary row is the first row holding the arrow view; coupon rows are found
        // by their validity view.
        int summary = positionOf(list, R.id.arrow);
        assertEquals("Choose a coupon", textAt(list, summary, R.id.amount));
        // The row view is built fresh from the adapter and clicked with item id 0, which expands
        // the coupon list under the summary.
        list.performItemClick(list.getAdapter().getView(summary, null, list), summary, 0);
        int coupon = positionOf(list, R.id.validity);
        assertEquals("-€10.00", textAt(list, coupon, R.id.amount));
        list.performItemClick(list.getAdapter().getView(coupon, null, list), coupon, 0);
        // The summary's amount switches from the prompt to the coupon's amount once the choice is
        // applied.
        TripsFixture.waitFor("the chosen coupon", () -> "-€10.00".equals(textAt(list, summary, R.id.amount)));

        View pay = cart.findViewById(R.id.btn_pay);
        TripsFixture.waitFor("the pay button", () -> pay.getVisibility() == View.VISIBLE && pay.isEnabled());
        SearchJobTest.tap(pay);
        // Running the main looper lets the tap's duplicate dialog be created before its fragment
        // is looked up.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The warning dialog is a child fragment of the inquiries fragment, so it is found through
        // that fragment's child manager, not the activity's.
        DuplicateWarningDialogFragment warning = (DuplicateWarningDialogFragment) cart.getSupportFragmentManager()
                .findFragmentByTag("fragment:inquiries").getChildFragmentManager().findFragmentByTag("fragment:duplicatesDialog");
        SearchJobTest.tap(((androidx.appcompat.app.AlertDialog) warning.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // A second idle runs the positive button's work, which starts the payment activity read
        // below.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent payment = Shadows.shadowOf(cart).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        com.raldatra.android.model.Extras paid = payment.getParcelableExtra("com.raldatra.android.extra.CART");
        // The price is in cents: the chosen "-€10.00" coupon gives 1000, matching what cents()
        // reads from that text.
        assertEquals(1000, paid.getCouponsPrice());
        assertEquals(1, paid.getCouponNames().size());
    }

    /**
     * Unchecking the only new request's check box must lower the pay button's amount by exactly
     * that request's price.
     */
    @Test
    public void aRequestUncheckedInTheCartLeavesTheCartsPrice() throws Exception {
        askApproval(supervisor());
        InquiriesActivity cart = openCart();
        ListView list = cart.findViewById(android.R.id.list);
        android.widget.TextView pay = cart.findViewById(R.id.btn_pay);
        TripsFixture.waitFor("the pay button", () -> pay.getVisibility() == View.VISIBLE);
        String before = pay.getText().toString();

        // The request's check box unselects its whole group, which leaves the cart's price.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View request = list.getChildAt(0);
        int price = cents(((android.widget.TextView) request.findViewById(R.id.price)).getText());
        SearchJobTest.tap(request.findViewById(R.id.check_box));
        TripsFixture.waitFor("the new price", () -> !before.equals(pay.getText().toString()));
        // Worked case: before "€120.00" gives 12000 and a price "€45.00" gives 4500, so the button
        // must read 7500 cents.
        assertEquals(cents(before) - price, cents(pay.getText()));
    }

    /**
     * Keeps only the digits, so "-€10.00" becomes 1000 and the sign is dropped; text without
     * digits throws NumberFormatException, and more than ten digits can overflow int and throw as
     * well.
     */
    private static int cents(CharSequence amount) {
        return Integer.parseInt(amount.toString().replaceAll("[^0-9]", ""));
    }

    /** The first row of the list holding a view of this id. */
    private static int positionOf(ListView list, int viewId) {
        // Each row is built fresh by the adapter, so rows that are not on screen are also checked;
        // a missing id ends in an AssertionError instead of a -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).findViewById(viewId) != null) {
                return i;
            }
        }
        throw new AssertionError("no row with " + viewId);
    }

    private static String textAt(ListView list, int position, int viewId) {
        // The row is rebuilt from the adapter on each call, so the text is current even for rows
        // not laid out; a view that is not a TextView throws ClassCastException.
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    /** A new member books a trip and asks the supervisor's approval for it (as the trip's screen does); the member's e-mail. */
    private static String askApproval(String supervisor) {
        // The address is unique per call, so each call signs up a new member whose only trip and
        // request are made here.
        String email = "ana" + System.nanoTime() + "@corp.example";
        Account2 employee = AfterSalesFixture.signIn(email);
        String pnrId = AfterSalesFixture.bookTrip(employee, "economy", false);
        // Posts the request directly to the API with the booked trip and the supervisor's id, so
        // no form screens are involved.
        TripsFixture.call(employee, "POST", "inquiries", "{\"inquiry\":{\"pnr_ids\":[\"" + pnrId
                + "\"],\"reason\":\"Client meeting\",\"supervisor_id\":\"" + supervisor + "\"}}");
        // Signing out makes sure the next signInAs or signIn starts with no current account.
        SignedInUser.signOut();
        return email;
    }

    /** The supervisor refuses the requests earlier tests left waiting (the server outlives a test): the cart holds the next ones. */
    private static void refuseEarlierRequests() throws java.io.IOException {
        // Needs supervisorEmail, which supervisor() sets.
        Account2 account = signInAs(supervisorEmail);
        for (com.google.gson.JsonElement request : TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("inquiries")) {
            // Only requests still waiting are refused; refused or accepted ones would not appear
            // in the cart anyway.
            if ("waiting".equals(request.getAsJsonObject().get("status").getAsString())) {
                TripsFixture.call(account, "POST", "inquiries/" + request.getAsJsonObject().get("id").getAsString() + "/refuse",
                        "{\"inquiry\":{\"refusal_reason\":\"Earlier\"}}");
            }
        }
        // Signing out leaves no supervisor session behind for the member sign-ins that follow.
        SignedInUser.signOut();
    }

    /** The requests the cart's list shows, laid out on screen. */
    private static java.util.List<View> shownRequests(ListView list) {
        // The whole row is collected, not the inner request view, so callers can click the row and
        // get its list position.
        java.util.List<View> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts only if it holds a request view that is shown and has a non-zero size.
            View request = JobSteps.first(row, v -> v instanceof InquiryView && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
            if (request != null) {
                shown.add(row);
            }
        }
        return shown;
    }

    /** The supervisor signs in (synced as after signing in) and opens the cart from the home's navigation. */
    private static InquiriesActivity openCart() throws java.io.IOException {
        // Signs the supervisor in and syncs trips and requests into the local store, which the
        // cart reads.
        AfterSalesFixture.syncPnrs(signInAs(supervisorEmail));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home's navigation tap returns the intent it started, which must target the cart.
        Intent open = NavigationJobTest.tap(home, R.id.navigation_inquiries);
        assertEquals(InquiriesActivity.class.getName(), open.getComponent().getClassName());
        InquiriesActivity cart = Robolectric.buildActivity(InquiriesActivity.class, open).setup().get();
        ListView list = cart.findViewById(android.R.id.list);
        // Returns only after the adapter exists and has rows, so callers can read the list at
        // once.
        TripsFixture.waitFor("the requests", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return cart;
    }
}
