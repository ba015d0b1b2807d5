/*
 * Sets FLAG_KEEP_SCREEN_ON on the activity window and clears it through a delayed runnable on the
 * main looper. onResume arms the timer, each onUserActivity pushes the deadline back by
 * TIMEOUT_MS, and pause cancels the pending clear and clears the flag at once. The resumed flag
 * stops user activity from re-arming anything between pause and the next onResume.
 */
package com.raldatra.android.g;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

/**
 * Keeps an activity's screen on while it is shown, for a while after the last user activity, so a
 * barcode stays readable at a gate without draining the watch.
 */
public final class ScreenKeepAwake {

    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable release = new Runnable() {
        @Override
        public void run() {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };
    private boolean resumed;

    public ScreenKeepAwake(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        resumed = true;
        onUserActivity();
    }

    /** Restarts the keep-awake period; nothing happens while the activity is paused. */
    public void onUserActivity() {
        if (!resumed) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Removing first keeps a single pending release, so the 30 s always count from the latest
        // call.
        handler.removeCallbacks(release);
        handler.postDelayed(release, TIMEOUT_MS);
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(release);
        // Run directly rather than posted, so the flag is gone before pause returns.
        release.run();
    }
}
