package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.widget.FloatingHintAutoCompleteTextView;
import com.raldatra.android.widget.FloatingHintDateButton;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.FloatingHintListPopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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

    @Test
    public void aVisitorBooksTheOfferIntoAnOrder() {
        SearchResultsActivity results = SearchJobTest.searchFromHome();
        SearchJobTest.bookFirstOffer(results);
        SearchJobTest.await(() -> results.findViewById(R.id.booking_detail_content) != null
                && results.findViewById(R.id.booking_detail_content).isShown());
        // The traveller's page: gender, names, birth date; then the next step.
        View traveller = results.findViewById(R.id.booking_detail_content);
        ((FloatingHintListPopupWindow) traveller.findViewById(R.id.field_gender)).setPosition(0);
        ((FloatingHintEditText) traveller.findViewById(R.id.field_first_name)).setText("Ana");
        ((FloatingHintEditText) traveller.findViewById(R.id.field_last_name)).setText("Lopez");
        ((FloatingHintDateButton) traveller.findViewById(R.id.field_birth_date)).setDateComponents(DateComponents.ofDate(1990, 5, 1));
        results.findViewById(R.id.stepper_next).performClick();
        ShadowLooper.idleMainLooper();
        // The booker's page: the traveller books, with an e-mail address.
        View booker = results.findViewById(R.id.booker_info_content);
        ((FloatingHintListPopupWindow) booker.findViewById(R.id.field_passenger)).setPosition(0);
        ((FloatingHintAutoCompleteTextView) booker.findViewById(R.id.field_email)).setText("ana@example.org");
        booker.findViewById(R.id.btn_book).performClick();
        SearchJobTest.await(() -> shadowOf(results).peekNextStartedActivity() != null);
        // The booked order opens; its PNR is in the provider, under that order.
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
}
