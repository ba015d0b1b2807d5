package com.raldatra.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.raldatra.android.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A class that can be used to query for the current state of the application (foreground, background)
 */
public final class AppStateManager {

    private static final String TAG = Logger.truncateTag("AppStateManager");

    public interface AppStateListener {

        void onAppStateChanged(int state);

    }

    /**
     * The app state for when there is no activity visible in the application. Note that this does not mean that the app
     * cannot be performing some background-tasks.
     */
    public static final int STATE_BACKGROUND = 1;

    /**
     * The app state for when there is at least one activity visible in the application.
     */
    public static final int STATE_FOREGROUND = 2;

    private static final Object instanceLock = new Object();

    private static AppStateManager instance;

    /**
     * Get or create the app state manager for the given context. This method uses the application context internally
     * and the developer does not need to worry about providing a valid application context himself.
     *
     * @param context
     *     The context used internally. It can almost be any context.
     *
     * @return the instance of the app state manager.
     */
    public static AppStateManager getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new AppStateManager(context);
            }
            return instance;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<WeakReference<AppStateListener>> listeners;
    /**
     * Weak keys so activities destroyed without a pause do not leak.
     */
    private final Set<Activity> visibleActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    /**
     * Volatile so threads other than the main thread can read state.
     */
    private volatile int state = STATE_BACKGROUND;

    private AppStateManager(Context context) {
        final Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Register a given listener. This method holds a weak reference on the listener, for ease of use.
     *
     * @param listener
     *     The listener to add.
     */
    public void addListener(AppStateListener listener) {
        // Listener list shares the static instanceLock with singleton creation.
        synchronized (instanceLock) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Re-checks the state after the pause delay.
     */
    private final Runnable stateChecker = new Runnable() {
        @Override
        public void run() {
            updateState();
        }
    };

    private final ActivityLifecycleListener lifecycleCallbacks = new ActivityLifecycleListener() {
        @Override
        public void onActivityResumed(Activity activity) {
            // Message code 666 never matches the posted Runnable, so the delayed stateChecker is
            // not cancelled here; a pending check simply re-reads the state.
            handler.removeMessages(666);
            visibleActivities.add(activity);
            updateState();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            handler.removeMessages(666);
            visibleActivities.remove(activity);
            // wait half a second and then check the actual state, just to
            // be sure the next activity is not running
            handler.postDelayed(stateChecker, 500);
        }
    };

    private void updateState() {
        final int newState = visibleActivities.size() != 0 ? STATE_FOREGROUND : STATE_BACKGROUND;
        if (state != newState) {
            state = newState;
            // Notifies only on an actual change.
            notifyListeners(newState);
        }
    }

    private void notifyListeners(int state) {
        // guard the listener list against concurrent registration
        synchronized (instanceLock) {
            // Listeners are null until the first addListener call, so a state change before any
            // registration has nobody to notify.
            if (listeners == null) {
                return;
            }
            for (int i = listeners.size() - 1; i >= 0; i--) {
                final WeakReference<AppStateListener> reference = listeners.get(i);
                final AppStateListener listener = reference.get();

                if (listener != null) {
                    listener.onAppStateChanged(state);
                } else {
                    // Collected listeners are logged but never removed from the list.
                    Logger.logInfo(TAG, "Skipping listener notification. "
                            + "Make sure to use unregisterAppStateChangedListener");
                }
            }
        }
    }
}
