/*
 * Exercises ConfirmationActivity through Robolectric activity controllers. A success intent shows
 * a running animation and then finishes after a delay, and an error intent shows the error view
 * with its message, hiding the message when it is null. An intent without a type makes setup
 * throw, and stopping the activity makes it finish. Each test builds its own activity, so no state
 * is shared between them.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConfirmationActivityTest {

    @Test
    public void successAnimatesThenFinishes() {
        Activity activity = Robolectric.buildActivity(ConfirmationActivity.class,
                ConfirmationActivity.createSuccessIntent(RuntimeEnvironment.getApplication())).setup().get();
        ImageView image = activity.findViewById(R.id.action_success);
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
        assertEquals(View.GONE, activity.findViewById(R.id.action_error).getVisibility());
        assertFalse(activity.isFinishing());
        // 1666 ms of main-looper time lets the success screen's delayed finish run; the assertion
        // just before proves that it had not already finished during setup.
        ShadowLooper.idleMainLooper(1666, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorShowsItsMessageOrHidesAnEmptyOne() {
        Activity activity = Robolectric.buildActivity(ConfirmationActivity.class,
                ConfirmationActivity.createErrorIntent(RuntimeEnvironment.getApplication(), "Phone not reachable")).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.action_success).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_error).getVisibility());
        assertEquals("Phone not reachable", ((TextView) activity.findViewById(R.id.error_message)).getText().toString());

        Activity silent = Robolectric.buildActivity(ConfirmationActivity.class,
                ConfirmationActivity.createErrorIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        // With a null message, only the message view is hidden; the error layout itself stays as
        // the error intent sets it.
        assertEquals(View.GONE, silent.findViewById(R.id.error_message).getVisibility());
    }

    @Test
    public void unknownTypeIsRejected() {
        // An activity built with no intent extras throws UnsupportedOperationException during
        // setup, which assertThrows catches.
        assertThrows(UnsupportedOperationException.class, () -> Robolectric.buildActivity(ConfirmationActivity.class).setup());
    }

    @Test
    public void closesWhenStopped() {
        Activity activity = Robolectric.buildActivity(ConfirmationActivity.class,
                ConfirmationActivity.createErrorIntent(RuntimeEnvironment.getApplication(), "x")).setup().stop().get();
        // Calling stop after setup is enough to make the activity finish itself, so the screen
        // does not stay behind in the background.
        assertTrue(activity.isFinishing());
    }
}
