package com.raldatra.android.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;

import com.raldatra.android.R;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.util.ObjectUtils;

/**
 * Controls an undo bar, a secondary user interface that allows the user to undo an action just performed.
 */
public class UndoBarController {

    private static final int ANIMATION_DURATION = 333;
    /**
     * The bar hides itself 10 seconds after it is shown, and the dismiss callback fires.
     */
    private static final int DELAY_AUTO_DISMISS_MILLIS = 10000;

    /**
     * Interface definition for a callback to be invoked when the user chooses to undo the action
     * specified in a {@link com.raldatra.android.widget.UndoBar}.
     */
    public interface UndoCallback {

        void onUndo(UndoToken undoToken);

        void onUndoDismissed(UndoToken undoToken);
    }

    public static class UndoToken implements Parcelable {

        public static DefaultLoaderCreator<UndoToken> CREATOR = new DefaultLoaderCreator<UndoToken>() {

            @Override
            public UndoToken createFromParcel(Parcel source, ClassLoader loader) {
                return new UndoToken(source);
            }

            @Override
            public UndoToken[] newArray(int size) {
                return new UndoToken[size];
            }
        };

        private final String tag;
        private final String payload;

        /**
         * Constructs a new undo token.
         */
        public UndoToken(String tag, String payload) {
            this.tag = tag;
            this.payload = payload;
        }

        private UndoToken(Parcel source) {
            this.tag = source.readString();
            this.payload = source.readString();
        }

        public boolean matches(String otherTag, String otherPayload) {
            return ObjectUtils.equalsNullable(tag, otherTag) && ObjectUtils.equalsNullable(payload, otherPayload);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tag);
            dest.writeString(payload);
        }
    }

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewStub viewStub;
    private UndoBar undoBar;
    private ViewPropertyAnimator animator;
    private UndoCallback callback;
    private boolean hidden;
    // Saved instance state
    private CharSequence message;
    private UndoToken token;
    // Touch management
    private boolean touchActive;
    /**
     * Three states: null means no bar view saw the current down event, true means it did, and
     * false means the touch was judged to be outside the bar.
     */
    private Boolean touchedDown;
    // Other
    private int bottomInset;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss(true);
        }
    };
    private UndoBar.UndoListener undoListener = new UndoBar.UndoListener() {
        @Override
        public void onUndo(UndoBar undoBar) {
            undo(true);
        }
    };
    private TouchListener dispatchTouchListener = new TouchListener() {
        @Override
        public void onTouch(MotionEvent event) {
            // Touches are ignored while no undo is pending, that is, when no token is set.
            if (token == null) {
                return;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Remember that the touch down of the current gesture reached the UndoBar
                    if (touchActive) {
                        touchedDown = true;
                    }
                    break;
            }
        }
    };

    /**
     * Constructs a new undo bar to show above the <code>activity</code>.
     */
    public UndoBarController(Activity activity, ViewStub viewStub) {
        this.activity = activity;
        this.viewStub = viewStub;
    }

    /**
     * Can be called more than once; the hidden flag makes the calls after the first do nothing.
     * Clears the token and message, so the saved state no longer brings the bar back.
     */
    private void hideBar(boolean animate) {
        if (hidden) {
            return;
        }

        hidden = true;

        // Locking blocks touches at once, even while the fade-out is still running.
        undoBar.setLocked(true);

        handler.removeCallbacks(hideRunnable);

        if (animate) {
            animator.alpha(0f);
        } else {
            undoBar.setAlpha(0f);
        }

        // Clear saved instance state
        token = null;
        message = null;
    }

    /**
     * The stub is inflated at most once. Nulling it marks the bar as built. hideBar assumes this
     * has already happened.
     */
    private void inflateBar() {
        if (viewStub == null) {
            return;
        }

        undoBar = (UndoBar) viewStub.inflate();
        viewStub = null;

        undoBar.setOnDispatchTouchListener(dispatchTouchListener);
        undoBar.setOnUndoBarListener(undoListener);
        undoBar.setAlpha(0f);
        undoBar.setLocked(true);

        animator = undoBar.animate().setDuration(ANIMATION_DURATION);
    }

    /**
     * Dismisses only while a token is pending, so lifecycle calls do not send dismiss callbacks
     * for a bar that is not shown.
     */
    private void dismissSilently() {
        if (token != null) {
            dismiss(false);
        }
    }

    private void dismiss(boolean animate) {
        // The token is copied before hideBar clears it, so the callback still receives the token
        // of the bar being dismissed.
        final UndoToken token = this.token;
        hideBar(animate);

        if (callback != null) {
            callback.onUndoDismissed(token);
        }
    }

    private void undo(boolean animate) {
        final UndoToken token = this.token;
        hideBar(animate);

        if (callback != null) {
            callback.onUndo(token);
        }
    }

    /**
     * Dismisses the undo bar, if shown, without animation. To be called from {@link android.app.Activity#onPause()}.
     */
    public void onPause() {
        dismissSilently();
    }

    /**
     * @see #onPause()
     */
    public void onStop() {
        dismissSilently();
    }

    /**
     * Dismisses the undo bar, with animation, when a touch down did not reach it.
     * <p/>
     * Must be called after {@link #trackTouch(android.view.MotionEvent)} and after the event has been dispatched
     * to the views.
     *
     * @param event Cannot be null
     */
    public void onTouchDown(MotionEvent event) {
        if (token == null) {
            return;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If the touch DOWN event has not been forwarded, it means it has been consumed
                // in the undo's viewgroup dispatchTouch, do not hide it.
                if (touchedDown == null) {
                    touchedDown = false;
                }

                // Touched the content view
                if (!touchedDown) {
                    dismiss(true);
                }
                break;
        }
    }

    /**
     * Tracks the state of the current touch gesture. Must be called with every event the activity receives,
     * before it is dispatched to the views.
     *
     * @param event Cannot be null
     */
    public void trackTouch(MotionEvent event) {
        if (token == null) {
            return;
        }

        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                touchedDown = null;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchActive = false;
                break;
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            message = savedInstanceState.getCharSequence("state:message");
            token = savedInstanceState.getParcelable("state:token");
            bottomInset = savedInstanceState.getInt("state:bottomInset");

            // The bar is shown again after a restore only if something was pending. The bottom
            // inset is restored along with it.
            if (token != null || !TextUtils.isEmpty(message)) {
                showWithInset(message, token, bottomInset);
            }
        }
    }

    public void saveState(Bundle outState) {
        outState.putCharSequence("state:message", message);
        outState.putParcelable("state:token", token);
        outState.putInt("state:bottomInset", bottomInset);
    }

    public void onDestroyState() {
        dismissSilently();
    }

    /**
     * @param cb Can be null
     */
    public void setCallback(UndoCallback cb) {
        callback = cb;
    }

    /**
     * Shows a new **Undo** bar with the specified <code>message</code>.
     * This method will let the bar be shown for a set duration of time (10 seconds) before being hidden.
     * <p/>
     * The <code>token</code> will be given to the {@link UndoCallback#onUndo(com.raldatra.android.widget.UndoBarController.UndoToken)} method of the registered
     * callback.
     *
     * @param message Cannot be null
     * @param token   Cannot be null
     */
    public void show(CharSequence message, UndoToken token) {
        showWithInset(message, token, 0);
    }

    /**
     * Shows a new **Undo** bar with the specified <code>message</code>.
     * This method will let the bar be shown for a set duration of time (10 seconds) before being hidden.
     * <p/>
     * Use this method if the "toast" cannot be shown at the bottom of the view because it is covered with something else.
     *
     * @param message      Cannot be null
     * @param token        Cannot be null
     * @param bottomInsets The amount of pixels needed for the "toast" to be placed in a comfortable position.
     * @see #show(CharSequence, UndoToken)
     */
    public void showWithInset(CharSequence message, UndoToken token, int bottomInsets) {
        // Must run first: undoBar and animator stay null until the stub is inflated.
        inflateBar();

        this.message = message;
        this.token = token;
        this.bottomInset = bottomInsets;

        hidden = false;

        undoBar.setMessage(message);
        undoBar.setLocked(false);

        final ViewGroup.LayoutParams params = undoBar.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            // The bottom margin is spacing_large plus the inset. For example, with spacing_large
            // at 16 px and an inset of 56, the margin is 72 px. No relayout is requested here.
            marginParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.spacing_large) + bottomInsets;
        }

        // Showing again restarts the 10 second timer instead of adding a second one.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, DELAY_AUTO_DISMISS_MILLIS);

        animator.alpha(1f);
    }

}
