/*
 * Holds a single debug preference store named after the package with the ".debug_prefs" suffix, at
 * schema version 1, with no seeded defaults and no upgrade steps. getInstance builds it lazily
 * under the class lock, and createStore supplies its helper.
 */
package com.raldatra.android.content;

import android.content.Context;

import com.raldatra.android.app.PreferenceStoreBase;
import com.raldatra.android.app.Preferences;
import com.raldatra.android.app.VersionedPreferencesHelper;

public final class DebugPreferences extends PreferenceStoreBase {

    private static DebugPreferences instance;

    public static DebugPreferences getInstance(Context context) {
        synchronized (DebugPreferences.class) {
            if (instance == null) {
                instance = new DebugPreferences(context);
            }
            return instance;
        }
    }

    private DebugPreferences(Context context) {
        super(context);
    }

    @Override
    protected VersionedPreferencesHelper createStore(Context context) {
        return new DebugOpenHelper(context);
    }

    private static class DebugOpenHelper extends VersionedPreferencesHelper {

        public DebugOpenHelper(Context context) {
            // Any later change to the keys needs this version raised and a step added to
            // onUpgrade, which is empty now.
            super(context, context.getPackageName() + ".debug_prefs", 1);
        }

        @Override
        public void onCreatePreferences(Preferences.Editor editor) {
        }

        @Override
        public void onUpgrade(Preferences.Editor editor, int oldVersion, int newVersion) {
        }
    }
}
