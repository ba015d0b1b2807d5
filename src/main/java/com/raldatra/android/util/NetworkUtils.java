/*
 * Tells whether the device has a connected active network, and builds intents that view this app's
 * own store page or a store search. The package name from the Context fills the store address.
 */
package com.raldatra.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * Connectivity, and intents that open the app store.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The store page of this app, or null when no app can show it. */
    public static Intent createStoreIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Resolving against the package manager lets callers leave out the store entry when no app
        // can open the address.
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    /** The store page of this app, where the user rates it. */
    public static Intent createRateIntent(Context context) {
        // The flags open the store page as a new document in its own task, not on top of the app's
        // task; this intent is not resolved first.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    }

    public static Intent buildPlayStoreSearchIntent(String query) {
        // Uri.encode escapes the query, so "a b" becomes "a%20b".
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(query)));
    }

    /** True when a store app can take the search that the app-not-found dialog offers. */
    public static boolean canShowDialog(Context context) {
        // Tests a store search intent against the package manager; a match means some installed
        // app can take the search.
        return buildPlayStoreSearchIntent("").resolveActivity(context.getPackageManager()) != null;
    }
}
