/*
 * Builds the card edit screen from its edit intent for a signed-in user, finds the hosted form
 * fragment by its tag, and deletes the card through the fragment's menu handler to check the
 * result the activity returns.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Travel cards (job 2): the edit screen hosts the card form, and a delete goes back as result 30222 with the card id. */
@RunWith(RobolectricTestRunner.class)
public class CardAddEditActivityTest {

    @Test
    public void editCardHostsFormAndReturnsDeletedCard() {
        SignedInUser.signIn();
        // The ids given here are carried by the intent; the card id must come back unchanged in
        // the result.
        Intent intent = CardAddEditActivity.createEditIntent(RuntimeEnvironment.getApplication(),
                "p1", "c1", new TrackingContext(TrackingPath.of("test")));
        assertEquals("com.raldatra.android.action.EDIT_CARD", intent.getAction());

        ActivityController<CardAddEditActivity> controller =
                Robolectric.buildActivity(CardAddEditActivity.class, intent).setup();
        CardAddEditActivity activity = controller.get();
        CardAddEditFragment fragment = (CardAddEditFragment)
                activity.getSupportFragmentManager().findFragmentByTag("fragment:card");
        assertNotNull(fragment);

        // Calling onOptionsItemSelected with a RoboMenuItem runs the delete without inflating or
        // showing the options menu.
        fragment.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_delete));
        assertTrue(activity.isFinishing());
        // The result code and extras are read from Robolectric's shadow, which records what the
        // activity passed to setResult.
        assertEquals(30222, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertEquals("c1", org.robolectric.Shadows.shadowOf(activity).getResultIntent()
                .getStringExtra("com.raldatra.android.extra.CARD_ID"));
    }
}
