/*
 * Both tests book a trip on the stub server and follow its documents through the screens. Each tap
 * records the started intent in Robolectric, and the next screen is built from that intent by
 * hand; waits poll until content that loads asynchronously shows. The first test goes back to the
 * details activity for the barcode, proofs and conditions after visiting the documents screen. The
 * second opens the documents screen directly from its intent factory.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.TravelDocumentsView;
import com.raldatra.android.widget.listitem.TravelDocumentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From a trip: its travel documents (barcode, full screen barcode, PDF), its proofs and its fare conditions. */
@RunWith(RobolectricTestRunner.class)
public class TripDocumentsJobTest {

    @Test
    public void aTripShowsItsBarcodeDocumentsProofsAndConditions() {
        TripsFixture.start();
        Account2 account = AfterSalesFixture.signIn();
        // The first PNR id of the booking picks the trip whose details are opened.
        String pnrId = TripsFixture.bookTrip(account, true).getAsJsonArray("pnr_ids").get(0).getAsString();
        PnrDetailsActivity details = Robolectric.buildActivity(PnrDetailsActivity.class, PnrDetailsActivity.pnrDetailsIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), new TrackingContext(TrackingPath.of("tickets")), pnrId, false)).setup().get();
        TripsFixture.waitFor("the PNR", () -> ((TextView) details.findViewById(R.id.pnr_reference)).length() > 0);
        // The trip's header names its day, ten days ahead.
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(10);
        TextView header = ((ViewGroup) details.findViewById(R.id.pnr_folders)).getChildAt(0).findViewById(R.id.day);
        // The header text is the assertion's message. The date part must be the full month name in
        // the default locale, a space, then the day without padding, such as 5 rather than 05.
        assertTrue(header.getText().toString(), header.isShown() && header.getText().toString().startsWith("One way on ")
                && header.getText().toString().contains(day.getMonth().getDisplayName(java.time.format.TextStyle.FULL,
                java.util.Locale.getDefault()) + " " + day.getDayOfMonth()));

        SearchJobTest.tap(details.findViewById(R.id.btn_travel_documents));
        Intent documentsIntent = shadowOf(details).getNextStartedActivity();
        AlternateTravelDocumentsActivity documents = Robolectric.buildActivity(AlternateTravelDocumentsActivity.class,
                documentsIntent).setup().get();
        TravelDocumentsView list = documents.findViewById(R.id.alternate_travel_documents_container);
        // The QR code is the trip's own barcode; the other documents (the PDF) are its alternates.
        TripsFixture.waitFor("the alternate travel documents", () -> list.getChildCount() == 1);
        TravelDocumentView pdf = (TravelDocumentView) list.getChildAt(0);
        assertEquals(TravelDocument.TravelDocumentType.APPLICATION_PDF, pdf.getTravelDocument().type);
        // The PDF opens in a viewer the user picks (one is installed).
        android.content.pm.ResolveInfo viewer = new android.content.pm.ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "org.example.viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(documents.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), viewer);
        SearchJobTest.tap(pdf);
        Intent chooser = shadowOf(documents).getNextStartedActivity();
        // The chooser carries the real view intent in EXTRA_INTENT, and that intent's type shows a
        // PDF is what it opens.
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // The trip's barcode, full screen.
        SearchJobTest.tap(TripsFixture.button(details, R.string.display_barcode));
        BarcodeActivity barcode = Robolectric.buildActivity(BarcodeActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().visible().get();
        ImageView fullScreen = barcode.findViewById(R.id.barcode);
        fullScreen.layout(0, 0, 400, 600);
        // Laid out 400 by 600, the view must get a barcode drawable exactly as wide as itself.
        assertEquals(400, fullScreen.getDrawable().getIntrinsicWidth());

        SearchJobTest.tap(details.findViewById(R.id.btn_proofs));
        TripsFixture.waitFor("the purchase proof", () -> {
            DialogFragment proofs = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("fragment:proofs");
            // The fragment may not be added yet, or may be added without its view, so both are
            // checked before counting the proofs.
            return proofs != null && proofs.getView() != null
                    && ((ViewGroup) proofs.getView().findViewById(R.id.container)).getChildCount() == 1;
        });
        DialogFragment proofs = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("fragment:proofs");
        SearchJobTest.tap(((ViewGroup) proofs.getView().findViewById(R.id.container)).getChildAt(0));
        // The proof opens through a chooser too; its inner intent's data must point at a proofs
        // path.
        assertTrue(((Intent) shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getDataString().contains("/proofs/"));

        SearchJobTest.tap(details.findViewById(R.id.btn_conditions));
        TripsFixture.waitFor("the fare conditions", () -> {
            androidx.fragment.app.Fragment fragment = details.getSupportFragmentManager().findFragmentByTag("fragment:conditions");
            View conditions = fragment == null ? null : fragment.getView();
            // Any number of conditions passes, as long as at least one has been added to the
            // container.
            return conditions != null && ((ViewGroup) conditions.findViewById(R.id.container)).getChildCount() > 0;
        });
    }

    @Test
    public void aHandyTicketOpensAsAnImage() {
        TripsFixture.start();
        // Started with the application on a device, as the manifest declares it.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.raldatra.android.com.squareup.picasso");
        Account2 account = AfterSalesFixture.signIn();
        // Booked between other stations so the documents screen lists two entries. The handy
        // ticket comes first, and tapping it opens the image screen.
        String pnrId = TripsFixture.bookTrip(account, true, "7527", "7559").getAsJsonArray("pnr_ids").get(0).getAsString();
        AlternateTravelDocumentsActivity documents = Robolectric.buildActivity(AlternateTravelDocumentsActivity.class,
                AlternateTravelDocumentsActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), pnrId,
                        new TrackingContext(TrackingPath.of("tickets")))).setup().get();
        TravelDocumentsView list = documents.findViewById(R.id.alternate_travel_documents_container);
        TripsFixture.waitFor("the handy ticket and the PDF", () -> list.getChildCount() == 2);
        SearchJobTest.tap(list.getChildAt(0));
        TravelDocumentActivity image = Robolectric.buildActivity(TravelDocumentActivity.class,
                shadowOf(documents).getNextStartedActivity()).setup().get();
        ImageView picture = image.findViewById(R.id.travel_document_image);
        // Picasso hands its results to the main thread in batches, 200 ms apart.
        TripsFixture.waitFor("the ticket's image", () -> {
            // Each poll advances the looper 200 ms, one batch interval, before checking whether
            // the image has arrived.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            return picture.getDrawable() != null;
        });
    }
}
