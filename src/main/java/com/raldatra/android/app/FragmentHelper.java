/*
 * Backs a fragment that implements FragmentCallbacks, keeping lifecycle flags and deriving from
 * them whether the fragment is visible to the user. The fragment forwards its lifecycle calls
 * here; resume, pause, hidden changes, user-visible hints and window focus recompute visibility
 * and report changes to the fragment and the hosting BaseActivity. User updates are delivered only
 * while started and otherwise held until onStart, and registered item ids are mirrored to the
 * activity. Callback calls go through the holder to the fragment itself, while this class's own
 * FragmentCallbacks methods mostly do nothing or log.
 */
package com.raldatra.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.analytics.ga.GoogleAnalyticsTracker;
import com.raldatra.android.http.model.User;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Delegate for a CaptainFragment.
 */
final class FragmentHelper implements FragmentCallbacks {

    private static final String TAG = Logger.truncateTag("CaptainFragmentHelper");

    private final FragmentHolder holder;

    /**
     * Ids without duplicates; the list is handed to the activity in onAttach, and each later
     * change is forwarded by setItemRegistered.
     */
    private List<Integer> registeredIds = new ArrayList<>();
    private boolean visibleToUser;
    private boolean tracked;
    private boolean started;
    private boolean resumed;
    private boolean destroyed;
    /**
     * Set when a user update arrives while the fragment is stopped, so onStart can deliver it.
     */
    private boolean pendingUserUpdate;


    /**
     * Gates all lifecycle debug logging in this class.
     */
    private boolean debug;

    public FragmentHelper(FragmentCallbacks captainFragment) {
        // fromCallbacks throws unless the given callbacks object is also a Fragment.
        this.holder = FragmentHolder.fromCallbacks(captainFragment);
    }

    private void refreshVisibility() {
        updateVisibility(false);
    }

    private void updateVisibility(boolean forceUpdate) {
        final Fragment fragment = holder.getFragment();
        // All three must hold: after onPause, for example, resumed is false, so the fragment
        // counts as hidden even while still shown.
        final boolean visibleToUser = resumed && fragment.isVisible() && fragment.getUserVisibleHint();

        // Without forcing, the fragment and activity hear only real changes, so repeated lifecycle
        // calls with the same outcome do nothing.
        if (forceUpdate || this.visibleToUser != visibleToUser) {
            this.visibleToUser = visibleToUser;

            final FragmentCallbacks callbacks = holder.getCallbacks();
            final BaseActivity activity = callbacks.getCaptainActivity();

            callbacks.setUserVisible(visibleToUser);

            // Becoming visible makes this fragment the activity's current one; becoming hidden
            // clears the current fragment only if it is this one, so a hidden fragment never
            // clears a sibling that has already taken over.
            if (visibleToUser) {
                activity.updateFragment(callbacks, forceUpdate);
            } else if (fragment == activity.getCurrentFragment()) {
                activity.updateFragment(null, forceUpdate);
            }
        }
    }

    private String getUserTrackingId() {
        final Account2 account = getCurrentAccount();

        // Null when there is no activity, no account or no user; otherwise the user's third-party
        // id.
        if (account != null && account.hasUser()) {
            final User user = account.getUser();

            if (user != null) {
                return user.thirdPartyId;
            }
        }

        return null;
    }

    public void setTracked(boolean tracked) {
        if (tracked == this.tracked) {
            return;
        }

        this.tracked = tracked;

        // Only switching tracking off reports to the tracker, and only while the fragment has a
        // context; switching on reports nothing here.
        if (!tracked && holder.getFragment() != null && holder.getFragment().getContext() != null) {
            GoogleAnalyticsTracker.getInstance(holder.getFragment().getContext()).trackTrackingState(holder.getCallbacks());
        }
    }

    @Override
    public void setUserVisible(boolean visibleToUser) {
        // No-op
    }

    /**
     * @see Fragment#setUserVisibleHint(boolean)
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] setUserVisibleHint(" + isVisibleToUser + ")");
        }

        refreshVisibility();
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.EMPTY;
    }

    @Override
    public BaseActivity getCaptainActivity() {
        return (BaseActivity) holder.getFragment().getActivity();
    }

    @Override
    public void onFragmentAttached() {
        // No-op
    }

    @Override
    public void onNewIntent(Intent intent) {
        final Fragment fragment = holder.getFragment();

        // The intent reaches only children that implement FragmentCallbacks, and only while this
        // fragment is added.
        if (fragment.isAdded()) {
            List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();

            if (fragments != null) {
                for (Fragment child : fragments) {
                    if (child instanceof FragmentCallbacks) {
                        ((FragmentCallbacks) child).onNewIntent(intent);
                    }
                }
            }
        }
    }

    @Override
    public void dispatchUserUpdate(User user) {
        // While stopped the user itself is not kept: onStart reads it again from the activity's
        // current account.
        if (started) {
            pendingUserUpdate = false;
            holder.getCallbacks().onUserUpdated(user);
        } else {
            pendingUserUpdate = true;
        }
    }

    @Override
    public String getTrackingLabel() {
        return getUserTrackingId();
    }

    /**
     * @return The {@link TrackingContext} of this fragment.
     */
    public final TrackingContext getTrackingInfo() {
        final FragmentCallbacks callbacks = holder.getCallbacks();

        String trackingLabel = callbacks.getTrackingLabel();
        // A null or empty label from the fragment falls back to the user's tracking id, which can
        // itself be null.
        if (TextUtils.isEmpty(trackingLabel)) {
            trackingLabel = getUserTrackingId();
        }

        return new TrackingContext(callbacks.getTrackingScreen(), trackingLabel);
    }

    /**
     * Forces a visibility update.
     */
    public void forceVisibilityRefresh() {
        // Forcing notifies the fragment and activity even when visibility has not changed.
        updateVisibility(true);
    }

    public Account2 getCurrentAccount() {
        BaseActivity activity = holder.getCallbacks().getCaptainActivity();
        // Null while the fragment has no activity.
        return activity != null ? activity.getAccount() : null;
    }

    @Override
    public void onCurrentAccountChanged(Account2 oldAccount, Account2 newAccount) {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onCurrentAccountChanged" +
                    " - oldAccount=" + (oldAccount != null ? oldAccount.getName() : null)
                    + " newAccount=" + (newAccount != null ? newAccount.getName() : null));
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void onUserUpdated(User user) {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onUserUpdated - User=" + (user != null ? user.getFullName() : null));
        }
    }

    @Override
    public void notifyAccountChanged(Account2 oldAccount, Account2 newAccount) {
        // Dispatched to the fragment, so its own override runs rather than this class's logging
        // version.
        holder.getCallbacks().onCurrentAccountChanged(oldAccount, newAccount);
    }

    /**
     * Whether this fragment is visible to the user.
     */
    public boolean isVisible() {
        return visibleToUser;
    }

    @Override
    public boolean isTracked() {
        return tracked;
    }

    /**
     * @see Fragment#onActivityCreated(Bundle)
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onActivityCreated");
        }
    }

    /**
     * @see Fragment#onAttach(Activity)
     */
    public void onAttach(Activity activity) {
        // Fails early because the other methods cast the activity to BaseActivity.
        if (!(activity instanceof BaseActivity)) {
            throw new IllegalStateException("CaptainFragment can only be added to BaseActivity");
        }

        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onAttach");
        }

        final FragmentCallbacks callbacks = holder.getCallbacks();
        // Ids registered before attachment are handed to the activity here.
        callbacks.getCaptainActivity().registerItems(registeredIds);
    }

    /**
     * @see Fragment#onCreate(Bundle)
     */
    public void onCreate(Bundle savedInstanceState) {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onCreate");
        }
        // Cleared on each onCreate and set in onDestroy, so isDestroyed is true only between
        // onDestroy and a later onCreate.
        destroyed = false;
    }

    /**
     * @see Fragment#onDestroy()
     */
    public void onDestroy() {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onDestroy");
        }
        destroyed = true;
    }

    /**
     * @see Fragment#onDestroyView()
     */
    public void onDestroyView() {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onDestroyView");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Visibility is recomputed first; the focus change is then passed to child fragments that
        // implement FragmentCallbacks, only while this fragment is added.
        refreshVisibility();

        final Fragment fragment = holder.getFragment();

        if (fragment.isAdded()) {
            List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();

            if (fragments != null) {
                for (Fragment child : fragments) {
                    if (child instanceof FragmentCallbacks) {
                        ((FragmentCallbacks) child).onWindowFocusChanged(hasFocus);
                    }
                }
            }
        }
    }

    @Override
    public Map<Integer, String> getTitles() {
        return holder.getCallbacks().getTitles();
    }

    /**
     * @see Fragment#onDetach()
     */
    public void onDetach() {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onDetach");
        }
    }

    /**
     * @see Fragment#onHiddenChanged(boolean)
     */
    public void onHiddenChanged(boolean hidden) {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onHidden(" + hidden + ")");
        }

        refreshVisibility();
    }

    /**
     * @see Fragment#onPause()
     */
    public void onPause() {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onPause");
        }

        // Clearing resumed before recomputing makes the fragment count as hidden from onPause on.
        resumed = false;
        refreshVisibility();
    }

    /**
     * @see Fragment#onResume()
     */
    public void onResume() {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onResume");
        }

        resumed = true;
        refreshVisibility();
    }

    /**
     * @see Fragment#onSaveInstanceState(Bundle)
     */
    public void onSaveInstanceState(Bundle outState) {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onSaveInstanceState");
        }
    }

    /**
     * Delivers a user update that arrived while the fragment was stopped.
     *
     * @see Fragment#onStart()
     */
    public void onStart() {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onStart");
        }

        // started is set before the redelivery so dispatchUserUpdate takes its delivering branch
        // and clears the pending flag.
        started = true;
        if (pendingUserUpdate) {
            // The activity may have no current account at start; the update then carries no user.
            Account2 account = getCaptainActivity().getAccount();
            dispatchUserUpdate(account != null && account.hasUser() ? account.getUser() : null);
        }
    }

    /**
     * @see Fragment#onStop()
     */
    public void onStop() {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onStop");
        }

        // User updates arriving after this are deferred until the next onStart.
        started = false;
    }

    /**
     * @see Fragment#onViewCreated(View,Bundle)
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onViewCreated");
        }
    }

    /**
     * @see Fragment#onViewStateRestored(Bundle)
     */
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (debug) {
            Logger.logDebug(TAG, "[" + holder.getFragment() + "] onViewStateRestored");
        }
    }

    public void setItemRegistered(int id, boolean registered) {
        // Update our list
        if (registered) {
            // Registering the same id twice keeps a single entry.
            if (!registeredIds.contains(id)) {
                registeredIds.add(id);
            }
        } else {
            // Boxing selects List.remove(Object): with ids [5, 7], remove(7) as an int would
            // target index 7 and throw, while the boxed call removes the value 7.
            registeredIds.remove(Integer.valueOf(id));
        }

        // Update the activity
        final BaseActivity activity = (BaseActivity) holder.getFragment().getActivity();
        // With no activity only the local list changes; onAttach later hands the full list to the
        // activity.
        if (activity != null) {
            activity.setItemRegistered(id, registered);
        }
    }
}
