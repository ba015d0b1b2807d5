/*
 * Runs the home screen's status banner through a whole incident against the stub server: report an
 * incident, sync, check the banner's text, colours and link, then clear it, sync again and wait
 * for the banner to hide. The stub server and the signed-in user are static state, so tearDown
 * resets both after every test.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service status: a sync while the server reports an incident shows it on the home, until the incident ends. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStatusJobTest {

    @After
    public void tearDown() {
        // Runs in After so that a failed assertion still leaves no incident behind for the next
        // test.
        StubServer.clearIncidents();
        SignedInUser.signOut();
    }

    @Test
    public void aSyncDuringAnIncidentShowsItInItsColoursItsLinkOpensAndItGoesOnceCleared() {
        Account2 account = TripsFixture.signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView status = home.findViewById(R.id.service_status);

        StubServer.reportIncident("Works on the line tonight", "https://example.org/works");
        JobSteps.sync(account);
        JobSteps.waitUntil(() -> JobSteps.showsText(home, "Works on the line tonight"));
        assertEquals(Color.parseColor("#FFFFFF"), status.getCurrentTextColor());
        assertEquals(Color.parseColor("#C62828"), ((ColorDrawable) status.getBackground()).getColor());
        SearchJobTest.tap(status);
        assertEquals("https://example.org/works", shadowOf(home).getNextStartedActivity().getDataString());

        StubServer.clearIncidents();
        JobSteps.sync(account);
        // isShown is false once the banner or any parent is hidden, so the wait ends when the
        // second sync takes it away.
        JobSteps.waitUntil(() -> !status.isShown());
    }
}
