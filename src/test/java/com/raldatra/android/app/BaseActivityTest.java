/*
 * Drives a HomeActivity, built through its full Robolectric lifecycle, through three behaviours it
 * gets from its activity base. Back presses are ignored while navigation is locked. The progress
 * view stays visible as long as any registered work item remains. The undo bar's button hands the
 * exact token it was shown with to every added undo callback. Each test builds its own activity,
 * so no state passes between tests.
 */
package com.raldatra.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.raldatra.android.HomeActivity;
import com.raldatra.android.R;
import com.raldatra.android.widget.UndoBarController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void backIsIgnoredWhileNavigationIsLocked() {
        // lockNavigation and unlockNavigation come as a pair. The second back press shows the lock
        // was lifted and back was not disabled for good, because isFinishing only turns true once
        // back is actually handled.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.lockNavigation();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.unlockNavigation();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressStaysUpWhileAnyWorkIsRegistered() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progress);
        // Work is tracked per id. After ids 1 and 2 are registered and 1 is released, one item is
        // left, so the view stays VISIBLE. Only releasing 2 empties the set and hides the view
        // (GONE).
        activity.setItemRegistered(1, true);
        activity.setItemRegistered(2, true);
        activity.setItemRegistered(1, false);
        assertEquals(View.VISIBLE, progress.getVisibility());
        activity.setItemRegistered(2, false);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void undoReachesEveryCallbackWithItsToken() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A one-element array lets the anonymous callback record the token, since a captured local
        // variable must be effectively final.
        UndoBarController.UndoToken[] undone = new UndoBarController.UndoToken[1];
        activity.addUndoCallback(new UndoBarController.UndoCallback() {
            @Override
            public void onUndo(UndoBarController.UndoToken token) {
                undone[0] = token;
            }

            @Override
            public void onUndoDismissed(UndoBarController.UndoToken token) {
            }
        });
        UndoBarController.UndoToken token = new UndoBarController.UndoToken("delete", "card-1");
        activity.showUndoBar(R.string.ui_undo, token);
        // Runs whatever showUndoBar posted to the main looper, so the bar and its button exist
        // before the tap.
        ShadowLooper.idleMainLooper();
        com.raldatra.android.SearchJobTest.tap(activity.findViewById(R.id.undo_bar_button));
        // assertSame checks identity: the callback must receive the very token object passed to
        // showUndoBar, not an equal copy.
        assertSame(token, undone[0]);
    }
}
