/*
 * Manages one preference store per user ID, each named after the package plus ".account_prefs."
 * and the ID, at schema version 7. getInstance keeps one instance per ID in a shared map under the
 * class lock, and clear removes that entry so the next call builds a fresh store. A new user store
 * is seeded with a default. It is then filled from the legacy app-wide store and from the old
 * companion file, which is turned into JSON and deleted. The nested DefaultPreferences wraps that
 * legacy app-wide file at version 10, with its own upgrade chain.
 */
package com.raldatra.android.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArrayMap;

import com.raldatra.android.app.PreferenceStoreBase;
import com.raldatra.android.app.Preferences;
import com.raldatra.android.app.VersionedPreferencesHelper;
import com.raldatra.android.companion.CompanionFlag;
import com.raldatra.android.lang.NonFatalException;
import com.raldatra.android.util.FileUtils;
import com.raldatra.android.util.Logger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

public final class UserPreferences extends PreferenceStoreBase {

    /**
     * Shared Gson instance; migrateCompanionPrefs uses it to turn the companion file's whole
     * key-value map into one JSON string.
     */
    public static final Gson GSON = new GsonBuilder().create();
    /**
     * Reflective type for Map<String, CompanionFlag>, which Gson needs in order to read a generic
     * map.
     */
    public static final Type MAP_TYPE = new TypeToken<Map<String, CompanionFlag>>() {
    }.getType();

    /**
     * Keyed by user ID. It is read and written only inside blocks synchronized on
     * UserPreferences.class, since ArrayMap itself is not thread-safe.
     */
    private static final Map<String, UserPreferences> instances = new ArrayMap<>();

    private final String userId;

    /**
     * The first Context passed for an ID builds the instance; later calls with the same ID ignore
     * theirs. A null ID is an allowed ArrayMap key and gets its own entry.
     */
    public static UserPreferences getInstance(Context context, String userId) {
        synchronized (UserPreferences.class) {
            UserPreferences instance = instances.get(userId);
            if (instance == null) {
                instance = new UserPreferences(context, userId);
                instances.put(userId, instance);
            }
            return instance;
        }
    }

    /**
     * Get the currently used user ID
     */
    static String getCurrentUserId(Context context) {
        // Opens the legacy "<package>_prefs" file as plain SharedPreferences, the same file
        // DefaultPreferences wraps, bypassing the versioned helper. Returns null when no ID is
        // stored.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_prefs", Context.MODE_PRIVATE);
        return prefs.getString("prefs:currentUserId", null);
    }

    private UserPreferences(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected VersionedPreferencesHelper createStore(Context context) {
        return new UserOpenHelper(context, userId);
    }

    @Override
    public void clear() {
        // Clearing and unmapping happen under the same lock as getInstance, so getInstance never
        // returns this instance once it has been cleared.
        synchronized (UserPreferences.class) {
            super.clear();
            instances.remove(userId);
        }
    }

    private static class UserOpenHelper extends VersionedPreferencesHelper {

        private static final String TAG = Logger.truncateTag("UserOpenHelper");

        private final Context context;

        public UserOpenHelper(Context context, String userId) {
            // The user ID is part of the file name, so each user's keys live in a separate file.
            super(context, context.getPackageName() + ".account_prefs." + userId, 7);
            this.context = context;
        }

        @Override
        public void onCreatePreferences(Preferences.Editor editor) {
            // defaults
            editor.putBoolean("prefs:companionEnabled", true);

            // previous defaults
            migrateAppVersion(editor);
        }

        @Override
        public void onUpgrade(Preferences.Editor editor, int oldVersion, int newVersion) {
            // Steps fall through in order. A store at version 4 sets the payment count, sets the
            // long-range coaches default and renames the filter keys before landing on 7. Any
            // version without a case leaves oldVersion unchanged and is cleared below unless it
            // equals newVersion.
            switch (oldVersion) {
                case 1:
                    addAdvancedSearchDefault(editor);

                case 2:
                    removeCompanionStates(editor);

                case 3:
                    removeBookingStates(editor);

                case 4:
                    setPaymentSuccessCount(editor);

                case 5:
                    setLongRangeCoachesDefault(editor);

                case 6:
                    renameFilterPreferences(editor);

                    oldVersion = 7;
            }

            if (oldVersion != newVersion) {
                editor.clear();
            }
        }

        private void migrateAppVersion(Preferences.Editor editor) {
            // A throwaway DefaultPreferences gives access to the legacy app-wide store, whose
            // store name is then handed to copyPreferences.
            PreferenceStoreBase defaultStore = new DefaultPreferences(context);
            defaultStore.readInt("prefs:appVersionCode");
            copyPreferences(editor, defaultStore.getStoreName());

            // Migrate companion prefs.
            migrateCompanionPrefs(editor);
        }

        @SuppressLint("CommitPrefEdits")
        private void migrateCompanionPrefs(Preferences.Editor editor) {
            // LEGACY > companion.xml store
            SharedPreferences companionPrefs = context.getSharedPreferences("companion", Context.MODE_PRIVATE);
            // getAll returns every entry of companion.xml whatever its type, and the whole map
            // becomes one JSON string; an empty file yields "{}".
            Map<String, ?> data = companionPrefs.getAll();
            editor.putString("prefs:companionNotificationsState", GSON.toJson(data));
            companionPrefs.edit().commit();

            // Deleting the file is tried first. If the file cannot be removed, the failure is
            // reported as a non-fatal exception and clearing its contents is the fallback.
            File file = SharingUtils.getSharedPrefsFile(context, "companion");
            if (FileUtils.delete(file)) {
                Logger.logDebug(TAG, "Removal of SharedPreferences companion.xml succeed.");
            } else {
                Throwable e = new NonFatalException("Removal of SharedPreferences companion.xml failed. Clearing it.");
                FirebaseCrashlytics.getInstance().recordException(e);
                Logger.logInfo(TAG, e.getMessage());
                companionPrefs.edit()
                        .clear()
                        .apply();
            }
        }

        private void addAdvancedSearchDefault(Preferences.Editor editor) {
            // `prefs:advancedSearchEnabled` false
            editor.putBoolean("prefs:advancedSearchEnabled", false);
        }

        private void removeCompanionStates(Preferences.Editor editor) {
            // These are the keys written by migrateCompanionPrefs, among them the JSON of the old
            // companion file.
            editor.remove("prefs:companionNotificationsState");
            editor.remove("prefs:companionGeofencesState");
        }

        /**
         * Prefix matching removes any key that begins with one of these strings, with or without a
         * suffix. Keys are listed from getPreferences and removed through the editor.
         */
        private void removeBookingStates(Preferences.Editor editor) {
            // Simply remove all keys starting with our internal identifiers.
            Preferences preferences = getPreferences();
            for (String key : preferences.getAll().keySet()) {
                if (key.startsWith("prefs:isLoadingMorePrevious")
                        || key.startsWith("prefs:isLoadingMoreNext")
                        || key.startsWith("prefs:bookingState")
                        || key.startsWith("prefs:bookingErrorMessage")
                        || key.startsWith("prefs:exchangeId")) {
                    editor.remove(key);
                }
            }
        }

        private void setPaymentSuccessCount(Preferences.Editor editor) {
            // `prefs:paymentSuccessCount` int 2
            editor.putInt("prefs:paymentSuccessCount", 2);
        }

        private void setLongRangeCoachesDefault(Preferences.Editor editor) {
            // Written at step 5 and then moved by step 6, renameFilterPreferences, when the stored
            // key exists.
            editor.putBoolean("prefs:preferredLongRangeCoachesEnabled", true);
        }

        private void renameFilterPreferences(Preferences.Editor editor) {
            // Each old key is moved only if present: its value goes to the new key and the old key
            // is removed. Absent keys create nothing.
            Preferences preferences = getPreferences();

            if (preferences.contains("prefs:preferredFastestRoutesOnly")) {
                editor.putBoolean("prefs:filterFastestRoutesOnlyChecked", preferences.getBoolean("prefs:preferredFastestRoutesOnly", false));
                editor.remove("prefs:preferredFastestRoutesOnly");
            }

            if (preferences.contains("prefs:preferredFlexibility")) {
                editor.putString("prefs:filterFlexibility", preferences.getString("prefs:preferredFlexibility", null));
                editor.remove("prefs:preferredFlexibility");
            }

            if (preferences.contains("prefs:preferredLongRangeCoachesEnabled")) {
                editor.putBoolean("prefs:filterLongRangeCoachesChecked", preferences.getBoolean("prefs:preferredLongRangeCoachesEnabled", false));
                editor.remove("prefs:preferredLongRangeCoachesEnabled");
            }
        }
    }

    /**
     * The legacy application-wide {@link SharedPreferences} store, read to migrate its keys into the per-user store.
     */
    private static final class DefaultPreferences extends PreferenceStoreBase {

        private DefaultPreferences(Context context) {
            super(context);
        }

        @Override
        protected VersionedPreferencesHelper createStore(Context context) {
            return new DefaultOpenHelper(context);
        }

        private static class DefaultOpenHelper extends VersionedPreferencesHelper {

            public DefaultOpenHelper(Context context) {
                // The same file that getCurrentUserId reads directly; version 10 drives the chain
                // below.
                super(context, context.getPackageName() + "_prefs", 10);
            }

            @Override
            public void onCreatePreferences(Preferences.Editor editor) {
                editor.putBoolean("prefs:companionEnabled", true);
            }

            @Override
            public void onUpgrade(Preferences.Editor editor, int oldVersion, int newVersion) {
                // Same fall-through pattern. A store at version 3 runs every step from
                // syncCompanionFromReminders through migrateCurrentAccount and then reaches 10; a
                // version with no case is cleared below.
                switch (oldVersion) {
                    case 1:
                        removeLastSyncTimestamp(editor);

                    case 2:
                        enableReminders(editor);

                    case 3:
                        syncCompanionFromReminders(editor);

                    case 4:
                        removeReminderState(editor);

                    case 5:
                        removeCancellingState(editor);

                    case 6:
                        migrateAuthTokenTimestamps(editor);

                    case 7:
                        removePaymentCount(editor);

                    case 8:
                        removeCancellingMessages(editor);

                    case 9:
                        migrateCurrentAccount(editor);

                        oldVersion = 10;
                }

                if (oldVersion != newVersion) {
                    editor.clear();
                }
            }

            public void migrateCurrentAccount(Preferences.Editor editor) {
                Preferences preferences = getPreferences();
                // The account name is copied only when present, but both old keys are removed
                // either way, including the legacy user ID.
                if (preferences.contains("prefs:currentAccountName")) {
                    editor.putString("prefs:accountName", preferences.getString("prefs:currentAccountName", null));
                }
                editor.remove("prefs:currentAccountName");
                editor.remove("prefs:currentUserId");
            }

            public void removeLastSyncTimestamp(Preferences.Editor editor) {
                editor.remove("prefs:lastPnrSyncTimestamp");
            }

            public void enableReminders(Preferences.Editor editor) {
                editor.putBoolean("prefs:remindersEnabled", true);
            }

            public void syncCompanionFromReminders(Preferences.Editor editor) {
                // An absent reminders flag counts as enabled, so companion stays on. This step
                // runs before removeReminderState deletes the flag.
                boolean remindersEnabled = getPreferences().getBoolean("prefs:remindersEnabled", true);
                editor.putBoolean("prefs:companionEnabled", remindersEnabled);
            }

            public void removeReminderState(Preferences.Editor editor) {
                editor
                        .remove("prefs:remindersEnabled")
                        .remove("prefs:remindersScheduledSegmentIds");
            }

            public void removeCancellingState(Preferences.Editor editor) {
                // Simply remove all keys starting with our internal identifiers.
                Preferences preferences = getPreferences();
                for (String key : preferences.getAll().keySet()) {
                    // Matches any key starting with either prefix, so suffixed per-item keys are
                    // removed as well.
                    if (key.startsWith("prefs:cancellingState")
                            || key.startsWith("prefs:cancellingErrorMessage")) {
                        editor.remove(key);
                    }
                }
            }

            public void migrateAuthTokenTimestamps(Preferences.Editor editor) {
                // Keys starting with these prefixes move to a single key:
                // `prefs:lastAuthTokenRefreshTimestamp` -> `prefs:lastAuthTokenRefreshTimestamp`
                // `prefs:lastUserSyncSince` -> `prefs:lastUserSyncSince`
                // `prefs:lastPnrSyncSince` -> `prefs:lastPnrsSyncSince`

                Preferences preferences = getPreferences();
                // Every key that begins with one of the three prefixes is folded into one fixed
                // key. The value must be a Long for the token timestamp and a String for the sync
                // markers; any other type makes the cast throw ClassCastException.
                for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                    String key = entry.getKey();

                    if (key.startsWith("prefs:lastAuthTokenRefreshTimestamp")) {
                        editor.putLong("prefs:lastAuthTokenRefreshTimestamp", (Long) entry.getValue());
                        editor.remove(key);
                    }

                    if (key.startsWith("prefs:lastUserSyncSince")) {
                        editor.putString("prefs:lastUserSyncSince", (String) entry.getValue());
                        editor.remove(key);
                    }

                    if (key.startsWith("prefs:lastPnrSyncSince")) {
                        editor.putString("prefs:lastPnrsSyncSince", (String) entry.getValue());
                        editor.remove(key);
                    }
                }
            }

            public void removePaymentCount(Preferences.Editor editor) {
                editor.remove("prefs:paymentCount");
            }

            public void removeCancellingMessages(Preferences.Editor editor) {
                Preferences preferences = getPreferences();
                // Simply remove all keys starting with our internal identifiers.
                for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                    String key = entry.getKey();
                    // Matches any key starting with either prefix, so suffixed per-item keys are
                    // removed as well.
                    if (key.startsWith("prefs:cancellingState")
                            || key.startsWith("prefs:cancellingMessages")) {
                        editor.remove(key);
                    }
                }

            }
        }
    }
}
