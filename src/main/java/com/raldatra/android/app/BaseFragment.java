/*
 * Gives the app's dialog fragments one shared base that passes lifecycle callbacks, account and
 * user events, and tracking queries to a single FragmentHelper built around the fragment.
 * Callbacks on the way up (attach, create, view created, start, resume) call the framework first
 * and then the helper. Callbacks on the way down (pause, stop, save state, destroy view, destroy,
 * detach) call the helper first, so the helper's work sits inside the framework's own steps.
 * getTitles is the one query answered without the helper, with an empty map.
 */
package com.raldatra.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.User;
import com.raldatra.android.util.tracking.TrackingPath;

import java.util.Collections;
import java.util.Map;

public abstract class BaseFragment extends DialogFragment implements FragmentCallbacks {
    /**
     * Created by the field initializer, so it exists before the first lifecycle callback and lasts
     * as long as the fragment; the class keeps no state of its own besides this helper.
     */
    private final FragmentHelper delegate = new FragmentHelper(this);

    @Override
    public void setUserVisible(boolean visible) {
        delegate.setUserVisible(visible);
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return delegate.getTrackingScreen();
    }

    @Override
    @NonNull
    public BaseActivity getCaptainActivity() {
        return delegate.getCaptainActivity();
    }

    @Override
    public void onFragmentAttached() {
        delegate.onFragmentAttached();
    }

    @Override
    public void onNewIntent(Intent intent) {
        delegate.onNewIntent(intent);
    }

    @Override
    public final void dispatchUserUpdate(@Nullable User user) {
        delegate.dispatchUserUpdate(user);
    }

    @Override
    public String getTrackingLabel() {
        return delegate.getTrackingLabel();
    }

    @Override
    public Map<Integer, String> getTitles() {
        return Collections.emptyMap();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The framework records the hint before the helper reacts to the change.
        super.setUserVisibleHint(isVisibleToUser);
        delegate.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    public Account2 getAccount() {
        return delegate.getCurrentAccount();
    }

    @Override
    public void onCurrentAccountChanged(@Nullable Account2 previousAccount, @Nullable Account2 newAccount) {
        delegate.onCurrentAccountChanged(previousAccount, newAccount);
    }

    @Override
    public void onUserUpdated(@NonNull User user) {
        delegate.onUserUpdated(user);
    }

    @Override
    public void notifyAccountChanged(Account2 previous, Account2 current) {
        delegate.notifyAccountChanged(previous, current);
    }

    @Override
    public boolean isTracked() {
        return delegate.isTracked();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Helper first, then super, which reverses the setup order: the helper finishes its
        // teardown before the fragment passes through the framework's destroy step.
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        delegate.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        delegate.onDetach();
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        delegate.onHiddenChanged(isHidden);
    }

    @Override
    public void onPause() {
        delegate.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The helper writes into outState before super saves the fragment's state, so its entries
        // end up in the same bundle.
        delegate.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onStop() {
        delegate.onStop();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        delegate.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the helper receives this; no superclass call is made.
        delegate.onWindowFocusChanged(hasFocus);
    }
}
