package com.raldatra.android.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.raldatra.android.view.WindowUtils;

import java.util.concurrent.TimeUnit;

/**
 * A helper class to monitor the inactivity of an {@link Activity}.
 */
public class InactivityMonitor {
    /**
     * Interface used to check if the inactivity timer can run.
     */
    public interface Condition {
        boolean isActive();
    }

    /**
     * With no qualifying activity, the screen stays on for 3 minutes after the last start.
     */
    private static final long INACTIVITY_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(3);

    private final Activity activity;
    private final Handler handler;
    private final InactivityTimer timer = new InactivityTimer();

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkInactivity();
        }
    };

    private boolean keepScreenOnEnabled;
    private Condition condition;

    /**
     * Marking the timer as timed out makes applyScreenState release the keep-screen-on state
     * immediately.
     */
    private void stopInactivityTimer() {
        handler.removeCallbacks(checkRunnable);
        timer.cancel();
        timer.setTimedOut(true);
        applyScreenState();
    }

    private boolean isConditionMet() {
        // A null condition counts as always met.
        return condition == null || condition.isActive();
    }

    /**
     * Cancelling first resets the countdown, so each call restarts the full timeout.
     */
    private void startInactivityTimer() {
        handler.removeCallbacks(checkRunnable);
        timer.cancel();
        timer.setTimedOut(false);
        timer.start();
        applyScreenState();
    }

    private void applyScreenState() {
        // The screen stays on only while all three hold: the monitor is enabled, the timer has not
        // finished and the condition is met.
        final boolean keepScreenOn = keepScreenOnEnabled && !timer.isTimedOut() && isConditionMet();
        Window window = activity.getWindow();
        // There is no window before attach or after teardown, so nothing is applied.
        if (window != null) {
            // -1 gives control back to the system brightness; 0.99 keeps the screen bright while
            // it is held on.
            WindowUtils.setScreenBrightness(window, keepScreenOn ? 0.99f : -1f);
            window.getDecorView().setKeepScreenOn(keepScreenOn);
        }
    }

    /**
     * Default constructor
     * @param activity the {@link Activity} where the screen wake lock should be taken into account
     */
    public InactivityMonitor(Activity activity) {
        this.activity = activity;
        // Handler callbacks, delayed checks included, run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Disable the monitor and stops the inactivity detection (if any).
     */
    public void disable() {
        keepScreenOnEnabled = false;
        stopInactivityTimer();
    }

    /**
     * Enable the monitor and start detecting the user's inactivity.
     */
    public void enable() {
        keepScreenOnEnabled = true;
        // If the condition is not met yet, enabling does not start the timer; a later
        // checkInactivity starts it.
        if (isConditionMet()) {
            startInactivityTimer();
        }
    }

    /**
     * Schedule an inactivity check. It will be executed on the main thread,
     * after a short delay.
     */
    public void scheduleInactivityCheck() {
        if (isConditionMet()) {
            // Repeated calls within the delay collapse into a single check 150 ms after the last
            // call.
            handler.removeCallbacks(checkRunnable);
            handler.postDelayed(checkRunnable, 150L);
        }
    }

    /**
     * Check if the user is inactive or not.
     * Starts or stops the inactivity timer depending on the result.
     */
    public void checkInactivity() {
        if (isConditionMet()) {
            startInactivityTimer();
        } else {
            stopInactivityTimer();
        }
    }

    /**
     * Sets the {@link InactivityMonitor.Condition} used to determine
     * if the inactivity timer should run or not.
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    private class InactivityTimer extends CountDownTimer {
        private boolean timedOut;

        public InactivityTimer() {
            // The interval Long.MAX_VALUE means onTick effectively never fires; only onFinish
            // matters.
            super(INACTIVITY_TIMEOUT_MS, Long.MAX_VALUE);
        }

        private void setTimedOut(boolean timedOut) {
            this.timedOut = timedOut;
        }

        public boolean isTimedOut() {
            return timedOut;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            /* DO NOTHING */
        }

        @Override
        public void onFinish() {
            // Runs on the thread that started the timer and drops keep-screen-on when the timeout
            // expires.
            setTimedOut(true);
            applyScreenState();
        }
    }
}
