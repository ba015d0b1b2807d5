/*
 * A fragment base class that hands almost every lifecycle, visibility, tracking, account and user
 * call to one FragmentHelper, so the fragment keeps no state of its own beyond that helper. On the
 * way up (attach, create, view creation, start, resume) the framework's super method runs before
 * the helper. On the way down (pause, stop, save, destroy view, destroy, detach) the helper runs
 * first, while the fragment is still in its earlier state. Subclasses that override these
 * callbacks must call super to keep the helper informed.
 */
package com.raldatra.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.User;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;

import java.util.Collections;
import java.util.Map;

public abstract class BaseFragment2 extends Fragment

        implements FragmentCallbacks {

    /**
     * The helper is built together with the fragment, before any lifecycle callback, so every
     * forwarding method below can reach it at any point in the fragment's life.
     */
    private final FragmentHelper delegate = new FragmentHelper(this);

    /**
     * Returns {@code true} if the fragment is visible.
     */
    public boolean isDisplayed() {
        return delegate.isVisible();
    }

    /**
     * Returns a {@link TrackingPath} to this fragment.
     */
    @Override
    public TrackingPath getTrackingScreen() {
        return delegate.getTrackingScreen();
    }

    /**
     * Returns a {@code TrackingContext} for this screen.
     */
    public final TrackingContext getScreenTracker() {
        return delegate.getTrackingInfo();
    }

    @Override
    public void setUserVisible(boolean visible) {
        delegate.setUserVisible(visible);
    }

    /**
     * Mark an item (usually represented by an ID) as known or unknown to this fragment.
     */
    public void updateItem(int id, boolean known) {
        // Goes through the same helper call as setProgressVisible: both pass the id and flag to
        // setItemRegistered.
        delegate.setItemRegistered(id, known);
    }

    /**
     * Shows (or hides) the progress indicator for the work known under {@code id}; the indicator
     * stays up while any id is registered.
     */
    public void setProgressVisible(int id, boolean visible) {
        delegate.setItemRegistered(id, visible);
    }

    /**
     * Returns the current account.
     */
    public Account2 getAccount() {
        return delegate.getCurrentAccount();
    }

    @Override
    public void onCurrentAccountChanged(Account2 oldAccount, Account2 newAccount) {
        delegate.onCurrentAccountChanged(oldAccount, newAccount);
    }

    public void onFinished() {
        // Makes the helper refresh its visibility state when the fragment reports it has finished.
        delegate.forceVisibilityRefresh();
    }

    public boolean isDestroyed() {
        return delegate.isDestroyed();
    }

    @Override
    public void onAttach(Activity activity) {
        // super runs first so the fragment is attached before the helper sees the activity.
        super.onAttach(activity);
        delegate.onAttach(activity);
    }

    @Override
    public void onFragmentAttached() {
        delegate.onFragmentAttached();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle instanceState) {
        super.onViewStateRestored(instanceState);
        delegate.onViewStateRestored(instanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This callback comes from FragmentCallbacks, not from Fragment, so there is no super call
        // and only the helper reacts.
        delegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The framework records the hint first, then the helper is told.
        delegate.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        // The helper goes first so it tears down its part while the fragment is still resumed; the
        // same order holds for every teardown callback below.
        delegate.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        delegate.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The helper writes its state into outState before super saves the fragment's own state.
        delegate.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        delegate.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        delegate.onDetach();
        super.onDetach();
    }

    @Override
    public BaseActivity getCaptainActivity() {
        return delegate.getCaptainActivity();
    }

    @Override
    public String getTrackingLabel() {
        return delegate.getTrackingLabel();
    }

    /**
     * Called when there is an actual user updated.
     */
    @Override
    public void onUserUpdated(User user) {
        delegate.onUserUpdated(user);
    }

    @Override
    public final void dispatchUserUpdate(User user) {
        // Final, so subclasses cannot change how an update is dispatched through the helper.
        delegate.dispatchUserUpdate(user);
    }

    public void setRefreshing(boolean isTracked) {
        // Passes the flag to the helper's setTracked; isTracked asks the same helper.
        delegate.setTracked(isTracked);
    }

    @Override
    public final void notifyAccountChanged(Account2 oldAccount, Account2 newAccount) {
        delegate.notifyAccountChanged(oldAccount, newAccount);
    }

    @Override
    public void onNewIntent(Intent intent) {
        delegate.onNewIntent(intent);
    }

    /**
     * Returns the titles registered for each menu item; none by default.
     */
    @Override
    public Map<Integer, String> getTitles() {
        // Collections.emptyMap is immutable, so callers must not add to it; subclasses override
        // this to supply titles.
        return Collections.emptyMap();
    }

    @Override
    public boolean isTracked() {
        return delegate.isTracked();
    }
}
