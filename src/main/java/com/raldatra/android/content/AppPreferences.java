/*
 * Keeps one app-wide preference store, named after the package with the ".app_prefs" suffix at
 * schema version 6, and defines how it is seeded and upgraded. getInstance hands out a lazily
 * built singleton, and createStore supplies AppOpenHelper as its helper. On a fresh store the
 * helper writes defaults, then pulls values out of three older preference files and out of the
 * user ID saved in the legacy app-wide file. On an older store it replays upgrade steps through a
 * fall-through switch.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.text.TextUtils;

import com.raldatra.android.app.PreferenceStoreBase;
import com.raldatra.android.app.Preferences;
import com.raldatra.android.app.VersionedPreferencesHelper;

import java.util.Collections;

public final class AppPreferences extends PreferenceStoreBase {

    private static AppPreferences instance;

    /**
     * The class lock makes the null check and the construction atomic, so concurrent first callers
     * share one instance; the Context of the first call is the one used to build it.
     */
    public static AppPreferences getInstance(Context context) {
        synchronized (AppPreferences.class) {
            if (instance == null) {
                instance = new AppPreferences(context);
            }
            return instance;
        }
    }

    private AppPreferences(Context context) {
        super(context);
    }

    @Override
    protected VersionedPreferencesHelper createStore(Context context) {
        return new AppOpenHelper(context);
    }

    private static class AppOpenHelper extends VersionedPreferencesHelper {

        private final Context context;

        public AppOpenHelper(Context context) {
            // Older stores reach onUpgrade only through this version number, so a new step needs
            // both a higher number here and a matching case below.
            super(context, context.getPackageName() + ".app_prefs", 6);
            this.context = context;
        }

        @Override
        public void onCreatePreferences(Preferences.Editor editor) {
            // defaults
            editor.putBoolean("prefs:firstLaunchDone", false);
            // migrateGcmRegistration overwrites this when the legacy app_version file holds a
            // previous version.
            editor.putInt("prefs:previousAppVersion", 8701);

            // previous defaults
            migrateGcmRegistration(editor);
        }

        @Override
        public void onUpgrade(Preferences.Editor editor, int oldVersion, int newVersion) {
            // Cases fall through on purpose. A store at version 2 runs addRebrandingFlag,
            // removeRebrandingFlag and markFirstLaunchDone, then lands on 6. A version with no
            // case, such as 0, skips every step and is wiped below unless it already equals
            // newVersion.
            switch (oldVersion) {
                case 1:
                    removeLegacyKeys(editor);

                case 2:
                case 3:
                    addRebrandingFlag(editor);

                case 4:
                    removeRebrandingFlag(editor);

                case 5:
                    markFirstLaunchDone(editor);

                    oldVersion = 6;
            }

            // Clearing is the fallback when the chain did not end at the requested version, so a
            // stored version the switch does not know loses all its keys instead of keeping a
            // half-migrated set.
            if (oldVersion != newVersion) {
                editor.clear();
            }
        }

        private void migrateGcmRegistration(Preferences.Editor editor) {
            // `GcmRegistrationService.xml`
            copyPreferences(editor, "GcmRegistrationService");
            // The copied keys are applied before the contains() checks below read them back
            // through getPreferences().
            editor.apply();

            Preferences preferences = getPreferences();
            // Only keys that are present get renamed; a missing legacy key produces no new key.
            if (preferences.contains("prefs:lastAppVersion")) {
                editor.putInt("prefs:gcmLastAppVersion", preferences.getInt("prefs:lastAppVersion", 0));
            }

            if (preferences.contains("prefs:registrationId")) {
                editor.putString("prefs:gcmRegistrationId", preferences.getString("prefs:registrationId", null));
            }

            // `app_version.xml`
            copyPreferences(editor, "app_version");
            editor.apply();

            if (preferences.contains("previous_app_version")) {
                editor.putInt("prefs:previousAppVersion", preferences.getInt("previous_app_version", 0));
                editor.remove("previous_app_version");
            }

            // `ReferrerManager.xml`
            copyPreferences(editor, "ReferrerManager");
            editor.apply();

            if (preferences.contains("referrer")) {
                editor.putString("prefs:installReferrer", preferences.getString("referrer", null));
                editor.remove("referrer");
            }

            // Reads the legacy app-wide file directly. A user ID saved there seeds prefs:userIds
            // as a one-element set; an empty or absent ID writes nothing.
            String userId = UserPreferences.getCurrentUserId(context);
            // Previously known userId.
            if (!TextUtils.isEmpty(userId)) {
                editor.putStringSet("prefs:userIds", Collections.singleton(userId));
            }
        }

        /**
         * Runs only for stores at version 1. These are the legacy key names that
         * migrateGcmRegistration reads.
         */
        public void removeLegacyKeys(Preferences.Editor editor) {
            editor.remove("prefs:lastAppVersion");
            editor.remove("prefs:registrationId");
            editor.remove("previous_app_version");
            editor.remove("referrer");
        }

        public void addRebrandingFlag(Preferences.Editor editor) {
            // `prefs:isRebrandingAcknowledged` boolean false
            editor.putBoolean("prefs:isRebrandingAcknowledged", false);
        }

        public void removeRebrandingFlag(Preferences.Editor editor) {
            // `prefs:isRebrandingAcknowledged` removed
            editor.remove("prefs:isRebrandingAcknowledged");

        }

        public void markFirstLaunchDone(Preferences.Editor editor) {
            // `prefs:firstLaunchDone` boolean true
            editor.putBoolean("prefs:firstLaunchDone", true);

        }
    }
}
