/*
 * Keeps the app's install referrer as a parsed query string. The value is loaded once from
 * preferences into a process-wide instance and written back on every change. Reads and writes
 * share the instance's lock. A change to the referrer's ct_source or ct_correlation_key sends an
 * affiliate-changed intent.
 */
package com.raldatra.android.app;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldatra.android.content.AppPreferences;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.UrlQuery;

public final class InstallReferrerStore {
    private static InstallReferrerStore instance;

    private final ContextHelper session;
    private final AppPreferences preferences;

    private UrlQuery referrer;

    private InstallReferrerStore(@NonNull Context context) {
        this.session = ContextHelper.fromContext(context);
        this.preferences = AppPreferences.getInstance(context);
        this.referrer = UrlQuery.parse(preferences.getString("prefs:installReferrer", null));
    }

    public static synchronized InstallReferrerStore getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the shared instance never holds an activity.
            instance = new InstallReferrerStore(context.getApplicationContext());
        }
        return instance;
    }

    @Nullable
    public synchronized String getValue(String key) {
        return referrer.get(key);
    }

    /**
     * Reads one parameter and removes it. The rest of the query is stored again only when the key
     * was present, so a second call for the same key finds nothing and writes nothing.
     */
    @Nullable
    public synchronized String withParameters(String key) {
        final UrlQuery query = new UrlQuery(this.referrer);
        final String result = query.remove(key);

        if (result != null) {
            this.setReferrer(query.toQueryString());
        }
        return result;
    }

    public synchronized void setReferrer(@Nullable String referrer) {
        final UrlQuery previousData = this.referrer;

        this.preferences.edit().putString("prefs:installReferrer", referrer).apply();
        this.referrer = UrlQuery.parse(referrer);

        // Example: ct_source stays the same but ct_correlation_key goes from absent to a value, so
        // the second comparison fails and the intent is sent. With both unchanged, nothing is
        // sent.
        if (!ObjectUtils.equalsNullable(
            previousData.get("ct_source"),
            this.referrer.get("ct_source")
        ) || !ObjectUtils.equalsNullable(
            previousData.get("ct_correlation_key"),
            this.referrer.get("ct_correlation_key")
        )) {
            this.session.getCaptainContext().handleIntent(new Intent("com.raldatra.android.action.AFFILIATE_CHANGED"));
        }
    }
}
