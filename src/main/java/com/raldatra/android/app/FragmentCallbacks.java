package com.raldatra.android.app;

import android.content.Intent;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.User;
import com.raldatra.android.util.tracking.TrackingPath;

import java.util.Map;

/**
 * Calls a fragment and its helper both implement, so the helper can forward to the fragment and
 * default the rest.
 */
public interface FragmentCallbacks {

    /**
     * Notify whether this fragment is visible to the user.
     */
    void setUserVisible(boolean visibleToUser);

    TrackingPath getTrackingScreen();

    BaseActivity getCaptainActivity();

    void onFragmentAttached();

    void onNewIntent(Intent intent);

    void dispatchUserUpdate(User user);

    String getTrackingLabel();

    /**
     * Notify the account has changed.
     */
    void onCurrentAccountChanged(Account2 oldAccount, Account2 newAccount);

    /**
     * Notify the user related to the current account has been changed.
     */
    void onUserUpdated(User user);

    /**
     * Forwards an account change to {@link #onCurrentAccountChanged}.
     */
    void notifyAccountChanged(Account2 oldAccount, Account2 newAccount);

    boolean isTracked();

    void onWindowFocusChanged(boolean hasFocus);

    /**
     * Returns the titles, keyed by id.
     */
    Map<Integer, String> getTitles();
}
