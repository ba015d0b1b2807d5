package com.raldatra.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.FloatingHintSpinner;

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

    /** The organization's first member, who approves the others' trips (one per JVM: the server outlives a test). */
    private static String supervisorId;

    @After
    public void signOut() {
        AfterSalesFixture.signOut();
    }

    static String supervisor() {
        if (supervisorId == null) {
            supervisorId = AfterSalesFixture.signIn("boss" + System.nanoTime() + "@corp.example").getUserId();
            AfterSalesFixture.signOut();
        }
        return supervisorId;
    }

    @Test
    public void anEmployeeAsksApprovalForABookedTrip() {
        Application app = RuntimeEnvironment.getApplication();
        String supervisor = supervisor();
        Account2 employee = AfterSalesFixture.signIn("ana" + System.nanoTime() + "@corp.example");
        String pnrId = AfterSalesFixture.bookTrip(employee, "economy", false);

        PnrDetailsActivity details = Robolectric.buildActivity(PnrDetailsActivity.class, PnrDetailsActivity.pnrDetailsIntent(
                app, new TrackingContext(TrackingPath.of("tickets")), pnrId, false)).setup().get();
        details.findViewById(R.id.btn_request_approval).performClick();
        Intent create = Shadows.shadowOf(details).getNextStartedActivity();
        InquiryCreateActivity form = Robolectric.buildActivity(InquiryCreateActivity.class, create).setup().get();
        FloatingHintSpinner supervisors = form.findViewById(R.id.field_supervisor);
        TripsFixture.waitFor("the supervisor", () -> supervisors.getSelectedItem() != null);
        ((FloatingHintEditText) form.findViewById(R.id.field_reason)).setText("Client meeting in Lyon");
        View submit = form.findViewById(R.id.create_inquiry);
        TripsFixture.waitFor("the submit button", submit::isEnabled);
        submit.performClick();

        // The request is sent and stored; the app returns home.
        TripsFixture.waitFor("home", () -> {
            Intent next = Shadows.shadowOf(form).peekNextStartedActivity();
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        JsonObject pnr = TripsFixture.call(employee, "GET", "pnrs", null).getAsJsonArray("pnrs").get(0).getAsJsonObject();
        JsonObject inquiry = TripsFixture.call(employee, "GET", "pnrs", null).getAsJsonArray("inquiries").get(0).getAsJsonObject();
        assertEquals(inquiry.get("id").getAsString(), pnr.get("inquiry_id").getAsString());
        assertEquals(supervisor, inquiry.get("supervisor_id").getAsString());
        assertEquals("Client meeting in Lyon", inquiry.get("reason").getAsString());
        assertEquals("waiting", inquiry.get("status").getAsString());
    }
}
