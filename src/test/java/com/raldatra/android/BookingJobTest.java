package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.widget.FloatingHintAutoCompleteTextView;
import com.raldatra.android.widget.FloatingHintDateButton;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.FloatingHintListPopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Book: a visitor's booking steps, then POST book, then the order. Passes alone and with the booking part's tests;
 * in the whole suite the booking's completion task never reports (an earlier test seems to hold the tasks' executor).
 */
@RunWith(RobolectricTestRunner.class)
public class BookingJobTest {

    @Before
    public void startServer() {
        SearchJobTest.startAsVisitor();
    }

    @org.junit.After
    public void signOut() {
        SearchJobTest.closeScreens();
        System.clearProperty("robolectric.useRealSpinnerSelection");
        com.raldatra.android.testing.SignedInUser.signOut();
    }

    @Test
    public void aVisitorBooksTheOfferIntoAnOrder() {
        // Milan to Geneva by trenitalia, which texts the ticket: the visitor's pages ask a phone number.
        SearchResultsActivity results = SearchJobTest.searchFromHome(
                new SuggestionLoader.Suggestion("8490", "IT", "Milano Centrale", "milano-centrale", null),
                new SuggestionLoader.Suggestion("6208", "CH", "Genève", "geneve", null));
        SearchJobTest.bookFirstOffer(results);
        // The traveller's page: gender, names, birth date; then the next step.
        fillTraveller(results);
        SearchJobTest.tap(results.findViewById(R.id.stepper_next));
        ShadowLooper.idleMainLooper();
        // The phone page, then the booker's page: the traveller books, with an e-mail address. The server refuses a
        // malformed phone; back on the phone page, a good one books.
        givePhoneThenBook(results, "06-ab-12", "ana@example.org");
        SearchJobTest.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("invalid"));
        results.onBackPressed();
        ShadowLooper.idleMainLooper();
        // A malformed e-mail: the server's refusal too, and no booking (the same offer books next).
        ShadowToast.reset();
        givePhoneThenBook(results, "+39 06 1234 5678", "tomasz.nowak(at)example.pl");
        SearchJobTest.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("invalid"));
        assertNull(shadowOf(results).peekNextStartedActivity());
        book(results, "ana@example.org");
        opensTheBookedOrder(results);
    }

    private static void givePhoneThenBook(SearchResultsActivity results, String phone, String email) {
        View phonePage = results.findViewById(R.id.booking_phone_content);
        ((FloatingHintListPopupWindow) phonePage.findViewById(R.id.field_passenger_phone)).setPosition(0);
        ((FloatingHintEditText) phonePage.findViewById(R.id.field_phone)).setText(phone);
        SearchJobTest.tap(results.findViewById(R.id.stepper_next));
        ShadowLooper.idleMainLooper();
        book(results, email);
    }

    /** The booked order opens; its PNR is in the provider, under that order; the results close. */
    private static void opensTheBookedOrder(SearchResultsActivity results) {
        SearchJobTest.await(() -> shadowOf(results).peekNextStartedActivity() != null);
        Intent order = shadowOf(results).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        String orderId = order.getStringExtra("com.raldatra.android.extra.ORDER_ID");
        try (Cursor pnrs = results.getContentResolver().query(ProviderContract.Pnrs.pnrsUri, new String[]{"pnr_order_id"},
                null, null, null)) {
            assertTrue(pnrs.moveToFirst());
            assertEquals(orderId, pnrs.getString(0));
        }
        assertTrue(results.isFinishing());
    }

    @Test
    public void aVisitorGivesThePassportOnTheBookingDetailsThenBooks() {
        // As on a device, a spinner's selection is reported once laid out, not from inside its owner's constructor.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        SearchResultsActivity results = SearchJobTest.searchFromHome(
                new SuggestionLoader.Suggestion("8267", "GB", "London St Pancras", "london-st-pancras", null),
                new SuggestionLoader.Suggestion("4924", "FR", "Paris Nord", "paris-nord", null));
        SearchJobTest.bookFirstOffer(results);
        // The traveller's page asks eurostar's passport too: its number, and an expiry picked on the date dialog.
        View traveller = fillTraveller(results);
        // A filled field keeps its label, faded in above its words.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(JobSteps.showsText(traveller, "First name") && ((FloatingHintEditText) traveller.findViewById(R.id.field_first_name)).getFloatingHintView().getAlpha() == 1f);
        ((FloatingHintEditText) traveller.findViewById(R.id.field_booking_document_number)).setText("X1234567");
        pickOnDateDialog(traveller.findViewById(R.id.field_booking_document_expiration_date), 2040);
        SearchJobTest.tap(results.findViewById(R.id.stepper_next));
        ShadowLooper.idleMainLooper();
        book(results, "ana@example.org");
        // The stand-in books only with a valid passport; the booked segment names it.
        SearchJobTest.await(() -> shadowOf(results).peekNextStartedActivity() != null);
        try (Cursor segments = results.getContentResolver().query(ProviderContract.Segments.segmentsUri,
                new String[]{"segment_identification_document"}, null, null, null)) {
            assertTrue(segments.moveToFirst());
            assertTrue(segments.getString(0).contains("X1234567"));
        }
    }

    @Test
    public void theCarriersRequirementsAreAskedThenBooked() {
        // Milan to Geneva by trenitalia: a phone number for the texted ticket, a birth date to cross the border.
        JobSteps.sync(com.raldatra.android.testing.SignedInUser.signIn());
        SearchResultsActivity results = SearchJobTest.searchFromHome(
                new SuggestionLoader.Suggestion("8490", "IT", "Milano Centrale", "milano-centrale", null),
                new SuggestionLoader.Suggestion("6208", "CH", "Genève", "geneve", null));
        SearchJobTest.bookFirstOffer(results);
        SearchJobTest.await(() -> results.findViewById(R.id.field_phone) != null && results.findViewById(R.id.field_phone).isShown());
        // Cancel leaves the phone step only: the offer's detail shows again, and its Book asks the phone once more.
        SearchJobTest.tap(results.getDiscardDoneBar().findViewById(R.id.discard_done_bar_discard));
        ShadowLooper.idleMainLooper();
        assertFalse(results.isFinishing());
        assertNull(results.findViewById(R.id.field_phone));
        SearchJobTest.tap(results.findViewById(R.id.book_btn));
        SearchJobTest.await(() -> results.findViewById(R.id.field_phone) != null && results.findViewById(R.id.field_phone).isShown());
        ((FloatingHintEditText) results.findViewById(R.id.field_phone)).setText("+39 06 1234 5678");
        SearchJobTest.tap(results.getDiscardDoneBar().findViewById(R.id.discard_done_bar_done));
        // Then the birth date, picked on the date dialog.
        giveBirthDate(results);
        // The stand-in books only once both are on the passenger; the signed-in booking opens its order.
        opensTheBookedOrder(results);
    }

    @Test
    public void eachStepsMistakeShowsItsMessageAndNothingIsBooked() {
        // An organisation's member, born on a known date, whose name the server asks to confirm.
        com.raldatra.android.accounts.Account2 account = com.raldatra.android.testing.SignedInUser.signIn("user" + System.nanoTime() + "@corp.example");
        String ego = TripsFixture.call(account, "GET", "user", null).getAsJsonArray("passengers").get(0).getAsJsonObject().get("id").getAsString();
        TripsFixture.call(account, "PUT", "passengers/" + ego, "{\"passenger\":{\"needs_verification\":true,\"birthdate\":\"1990-05-04\"}}");
        JobSteps.sync(account);
        // The same station twice: the server refuses the search, the results say why.
        SuggestionLoader.Suggestion milan = new SuggestionLoader.Suggestion("8490", "IT", "Milano Centrale", "milano-centrale", null);
        SearchJobTest.searchFromHome(milan, milan);
        SearchJobTest.await(() -> "must differ from the departure station".equals(ShadowToast.getTextOfLatestToast()));
        // Milan to Geneva by trenitalia: the names to confirm, the texted ticket's phone, the organisation's form.
        SearchResultsActivity results = SearchJobTest.searchFromHome(milan, new SuggestionLoader.Suggestion("6208", "CH", "Genève", "geneve", null));
        SearchJobTest.bookFirstOffer(results);
        View done = results.getDiscardDoneBar().findViewById(R.id.discard_done_bar_done);
        SearchJobTest.await(() -> results.findViewById(R.id.passenger_names_container) != null && results.findViewById(R.id.passenger_names_container).isShown());
        FloatingHintEditText firstName = results.findViewById(R.id.passenger_names_container).findViewById(R.id.field_first_name);
        firstName.setText("");
        SearchJobTest.tap(done);
        SearchJobTest.await(() -> "can't be blank".equals(ShadowToast.getTextOfLatestToast()));
        firstName.setText("Ana");
        SearchJobTest.tap(done);
        // No phone: the step says what it needs and its OK stays disabled; a malformed one: the server's refusal.
        SearchJobTest.await(() -> results.findViewById(R.id.field_phone) != null && results.findViewById(R.id.field_phone).isShown());
        assertTrue(JobSteps.showsText(results, results.getString(R.string.ui_search_results_passengerPhone_explanation)));
        assertFalse(done.isEnabled());
        ((FloatingHintEditText) results.findViewById(R.id.field_phone)).setText("call me");
        SearchJobTest.tap(done);
        SearchJobTest.await(() -> ShadowToast.getTextOfLatestToast().contains("invalid"));
        ((FloatingHintEditText) results.findViewById(R.id.field_phone)).setText("+39 06 1234 5678");
        SearchJobTest.tap(done);
        // The cost centre left empty, then not to the organisation's rule: the form says which.
        SearchJobTest.await(() -> results.findViewById(R.id.section_container) != null && results.findViewById(R.id.section_container).isShown());
        android.widget.TextView error = results.findViewById(R.id.error_view);
        SearchJobTest.tap(done);
        assertEquals(results.getString(R.string.ui_managementInfo_error_input_required), error.getText().toString());
        editText(results.findViewById(R.id.section_container)).setText("C1");
        SearchJobTest.tap(done);
        assertEquals(results.getString(R.string.ui_managementInfo_error_input_validation), error.getText().toString());
        // Nothing reached the server as a booking.
        assertEquals(0, TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("pnrs").size());
    }

    @Test
    public void aTravellersPassportIsAskedForEurostarThenBooked() {
        // London to Paris by eurostar: a birth date to cross the border, then each traveller's passport.
        JobSteps.sync(com.raldatra.android.testing.SignedInUser.signIn());
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ServiceController<BookingRequirementsService> service = ExchangeJobTest.bindService(
                app, BookingRequirementsService.class, BookingRequirementsService.createIntent(app));
        SearchResultsActivity results = SearchJobTest.searchFromHome(
                new SuggestionLoader.Suggestion("8267", "GB", "London St Pancras", "london-st-pancras", null),
                new SuggestionLoader.Suggestion("4924", "FR", "Paris Nord", "paris-nord", null));
        SearchJobTest.bookFirstOffer(results);
        giveBirthDate(results);
        // The passport: number, the holder's address, an expiry picked on the date dialog.
        SearchJobTest.await(() -> results.findViewById(R.id.field_identification_document_number) != null
                && results.findViewById(R.id.field_identification_document_number).isShown());
        ((FloatingHintEditText) results.findViewById(R.id.field_identification_document_number)).setText("X1234567");
        ((FloatingHintEditText) results.findViewById(R.id.field_address_street)).setText("1 Pancras Road");
        ((FloatingHintEditText) results.findViewById(R.id.field_address_postcode)).setText("N1C 4QP");
        ((FloatingHintEditText) results.findViewById(R.id.field_address_locality)).setText("London");
        // Without its expiry the passport is not complete. An expired one: the server's refusal, for that traveller;
        // a valid one is stored on the server, the booking names it, and the booked segment in the trips shows it.
        View done = results.getDiscardDoneBar().findViewById(R.id.discard_done_bar_done);
        assertFalse(done.isEnabled());
        for (int year : new int[]{2020, 2040}) {
            pickOnDateDialog(results.findViewById(R.id.field_identification_document_expiration_date), year);
            assertTrue(done.isEnabled());
            SearchJobTest.tap(done);
            SearchJobTest.await(() -> {
                ExchangeJobTest.deliverStartedServices(shadowOf(app), service);
                return year == 2020 ? String.valueOf(ShadowToast.getTextOfLatestToast()).equals("Ana Lopez: must be in the future")
                        : results.isFinishing();
            });
        }
        try (Cursor segments = results.getContentResolver().query(ProviderContract.Segments.segmentsUri,
                new String[]{"segment_identification_document"}, null, null, null)) {
            assertTrue(segments.moveToFirst());
            assertTrue(segments.getString(0).contains("X1234567"));
        }
    }

    @Test
    public void anOrganisationsMemberGivesItsManagementInformationThenBooks() {
        com.raldatra.android.accounts.Account2 account = com.raldatra.android.testing.SignedInUser.signIn("user" + System.nanoTime() + "@corp.example");
        JobSteps.sync(account);
        SearchResultsActivity results = SearchJobTest.searchFromHome();
        SearchJobTest.bookFirstOffer(results);
        // The birth date, asked for the trips to come, is left for later.
        SearchJobTest.await(() -> results.findViewById(R.id.ask_me_later_bt) != null && results.findViewById(R.id.ask_me_later_bt).isShown());
        SearchJobTest.tap(results.findViewById(R.id.ask_me_later_bt));
        // The organisation's form: its cost centre, typed in, then OK (enabled after the skipped optional date).
        SearchJobTest.await(() -> results.findViewById(R.id.section_container) != null
                && results.findViewById(R.id.section_container).isShown());
        android.widget.EditText costCentre = editText(results.findViewById(R.id.section_container));
        costCentre.setText("CC123");
        SearchJobTest.tap(results.getDiscardDoneBar().findViewById(R.id.discard_done_bar_done));
        // The skipped birth date is not asked again: the stand-in books the trip with the cost centre, the results close.
        SearchJobTest.await(results::isFinishing);
        assertEquals(1, TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("pnrs").size());
    }

    private static android.widget.EditText editText(View view) {
        return (android.widget.EditText) JobSteps.first(view, v -> v instanceof android.widget.EditText);
    }

    /** The birth-date step: the first traveller's date picked on the date dialog, then Done. */
    private static void giveBirthDate(SearchResultsActivity results) {
        SearchJobTest.await(() -> results.findViewById(R.id.passengers_birth_date_container) != null
                && ((android.view.ViewGroup) results.findViewById(R.id.passengers_birth_date_container)).getChildCount() > 0);
        JobSteps.idle();
        pickOnDateDialog((FloatingHintDateButton) ((android.view.ViewGroup) results.findViewById(R.id.passengers_birth_date_container))
                .getChildAt(0), 0);
        SearchJobTest.tap(results.getDiscardDoneBar().findViewById(R.id.discard_done_bar_done));
    }

    /** A visitor's booking details, the traveller's page: gender, names and birth date; the page. */
    private static View fillTraveller(SearchResultsActivity results) {
        SearchJobTest.await(() -> results.findViewById(R.id.booking_detail_content) != null
                && results.findViewById(R.id.booking_detail_content).isShown());
        View traveller = results.findViewById(R.id.booking_detail_content);
        ((FloatingHintListPopupWindow) traveller.findViewById(R.id.field_gender)).setPosition(0);
        ((FloatingHintEditText) traveller.findViewById(R.id.field_first_name)).setText("Ana");
        ((FloatingHintEditText) traveller.findViewById(R.id.field_last_name)).setText("Lopez");
        pickOnDateDialog(traveller.findViewById(R.id.field_birth_date), 0);
        return traveller;
    }

    /** Taps the date field and confirms its dialog, on 31 January of the year (0: on the date the dialog shows). */
    static void pickOnDateDialog(FloatingHintDateButton field, int year) {
        SearchJobTest.tap(field.getControl());
        ShadowLooper.idleMainLooper();
        com.raldatra.android.app.DatePickerDialog dialog = (com.raldatra.android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        if (year != 0) {
            ((com.raldatra.android.widget.DatePicker) dialog.findViewById(R.id.date_picker)).init(year, 0, 31, false, null);
        }
        SearchJobTest.tap(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
    }

    /** A visitor's booking details, the booker's page: the traveller books, with an e-mail address. */
    private static void book(SearchResultsActivity results, String address) {
        View booker = results.findViewById(R.id.booker_info_content);
        ((FloatingHintListPopupWindow) booker.findViewById(R.id.field_passenger)).setPosition(0);
        FloatingHintAutoCompleteTextView email = booker.findViewById(R.id.field_email);
        SearchJobTest.tap(email.getControl());
        email.setText(address);
        SearchJobTest.tap(booker.findViewById(R.id.btn_book));
    }
}
