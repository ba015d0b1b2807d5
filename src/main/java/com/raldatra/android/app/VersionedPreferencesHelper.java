/*
 * Gives a named SharedPreferences file a stored version number and runs migration hooks when it
 * differs from the version the helper was built with, in the manner of a database open helper.
 * getPreferences opens the file once per helper, reads the version under ct:prefsVersion, calls
 * onCreatePreferences, onUpgrade or onDowngrade with one editor, applies it, and only then writes
 * the new version. PreferencesWrapper and EditorWrapper adapt SharedPreferences to the Preferences
 * interface; the editor's destroy makes apply or commit delete the whole file, which
 * copyPreferences uses to move data out of an old file.
 */
package com.raldatra.android.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.raldatra.android.content.SharingUtils;
import com.raldatra.android.lang.NonFatalException;
import com.raldatra.android.util.FileUtils;
import com.raldatra.android.util.Logger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manage {@link SharedPreferences} versions in a fashion similar to
 * {@link android.database.sqlite.SQLiteOpenHelper SQLiteOpenHelper}.
 */
public abstract class VersionedPreferencesHelper {

    private static final String TAG = Logger.truncateTag("SharedPreferencesOpenHelper");

    private final Context context;
    private final String name;
    private final int version;

    private Preferences preferences;

    public VersionedPreferencesHelper(Context context, String name, int version) {
        if (context == null) {
            throw new NullPointerException("Context must not be null");
        }
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Name must not be empty");
        }
        // Version 0 is reserved: getPreferences reads 0 when no version is stored and treats the
        // file as new, so real versions start at 1.
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }

        this.context = context;
        this.name = name;
        this.version = version;
    }

    /**
     * Called when no version is stored in the preferences yet.
     */
    public abstract void onCreatePreferences(Preferences.Editor preferences);

    public abstract void onUpgrade(Preferences.Editor preferences, int oldVersion, int newVersion);

    /**
     * By default a file written by a newer version makes getPreferences throw, after the editor
     * has been applied in its finally block.
     */
    public void onDowngrade(Preferences.Editor preferences, int oldVersion, int newVersion) {
        throw new UnsupportedOperationException("Can't downgrade preference from version " + oldVersion + " to " +
                newVersion);
    }

    /**
     * Copies the preferences of the given file, except its version, into the given editor, then destroys that file.
     */
    protected void copyPreferences(Preferences.Editor preferences, String from) {
        // The source file is opened as its own wrapper; values go into the caller's editor, which
        // getPreferences applies after the migration hook returns.
        Preferences oldPrefs = new PreferencesWrapper(context, from);
        for (Map.Entry<String, ?> entry : oldPrefs.getAll().entrySet()) {
            String key = entry.getKey();
            // The source's version is skipped so the target keeps the version getPreferences
            // writes after migration.
            if ("ct:prefsVersion".equals(key)) {
                continue;
            }

            Object value = entry.getValue();
            // Each value is copied with the put method of its type; for example an Integer 5 under
            // key a becomes putInt(a, 5).
            if (value instanceof Boolean) {
                preferences.putBoolean(key, (boolean) value);
            } else if (value instanceof Float) {
                preferences.putFloat(key, (float) value);
            } else if (value instanceof Integer) {
                preferences.putInt(key, (int) value);
            } else if (value instanceof Long) {
                preferences.putLong(key, (long) value);
            } else if (value instanceof Set) {
                // noinspection unchecked
                preferences.putStringSet(key, (Set<String>) value);
            } else if (value instanceof String) {
                preferences.putString(key, (String) value);
            }
        }

        // destroy then commit clears the source synchronously and deletes its file; from here the
        // copied values exist only in the target editor until it is applied.
        oldPrefs.edit().destroy().commit();
    }

    public String getName() {
        return name;
    }

    /**
     * Return the {@link Preferences} matching this helper's configuration.
     */
    public Preferences getPreferences() {
        // Locking on the helper means the first call opens and migrates the file exactly once even
        // when threads race; later calls return the cached wrapper.
        synchronized (this) {
            if (preferences == null) {
                preferences = new PreferencesWrapper(context, name);
                int currentVersion = preferences.getInt("ct:prefsVersion", 0);

                // Example: stored 2 with version 3 calls onUpgrade(editor, 2, 3); stored 0 calls
                // onCreatePreferences; stored 4 with version 3 calls onDowngrade.
                if (currentVersion != version) {
                    Preferences.Editor editor = preferences.edit();
                    try {
                        if (currentVersion == 0) {
                            // No version stored yet
                            onCreatePreferences(editor);
                        } else if (currentVersion < version) {
                            // Got an upgrade, run the right code
                            onUpgrade(editor, currentVersion, version);
                        } else {
                            // Stored version is newer than this one
                            onDowngrade(editor, currentVersion, version);
                        }
                    } finally {
                        // Applied even when a hook throws, so edits made before the failure are
                        // kept; the exception still propagates and the version write below is
                        // skipped.
                        editor.apply();
                    }

                    // Update the version.
                    preferences.edit()
                            .putInt("ct:prefsVersion", version)
                            .apply();
                }
            }
            return preferences;
        }
    }

    private static final class PreferencesWrapper implements Preferences {

        private final Context context;
        private final String name;
        private final SharedPreferences prefs;

        private final Set<OnChangeListener> listeners = new HashSet<>();
        /**
         * Relays each platform change to every listener in the set, passing this wrapper rather
         * than the platform object as the source.
         */
        private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                for (OnChangeListener listener : listeners) {
                    listener.onChanged(PreferencesWrapper.this, key);
                }
            }
        };

        public PreferencesWrapper(Context context, String name) {
            this.context = context;
            this.name = name;
            // MODE_PRIVATE keeps the file to this app; the same name always opens the same
            // underlying file.
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        @Override
        public boolean contains(String key) {
            return prefs.contains(key);
        }

        @Override
        public Editor edit() {
            // Each call returns a new editor with its own pending changes and its own destroy
            // flag.
            return new EditorWrapper(context, name, prefs);
        }

        @Override
        public Map<String, ?> getAll() {
            return prefs.getAll();
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return prefs.getBoolean(key, defValue);
        }

        @Override
        public int getInt(String key, int defValue) {
            return prefs.getInt(key, defValue);
        }

        @Override
        public long getLong(String key, long defValue) {
            return prefs.getLong(key, defValue);
        }

        @Override
        public String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        @Override
        public Set<String> getStringSet(String key, Set<String> defValues) {
            return prefs.getStringSet(key, defValues);
        }
    }

    private static final class EditorWrapper implements Preferences.Editor {

        private final SharedPreferences.Editor editor;
        private final Context context;
        private final String name;

        private boolean destroyed;

        @SuppressLint("CommitPrefEdits")
        public EditorWrapper(Context context, String name, SharedPreferences prefs) {
            this.context = context;
            this.name = name;
            // The platform editor is created here; its changes are written only by apply or
            // commit.
            editor = prefs.edit();
        }

        private void deletePreferencesFile() {
            // Clearing with a synchronous commit empties the in-memory copy before the file is
            // removed, so later reads through the same platform object see no values.
            editor.clear().commit();
            File file = SharingUtils.getSharedPrefsFile(context, name);
            if (FileUtils.delete(file)) {
                Logger.logDebug(TAG, "Removal of SharedPreferences " + name + ".xml succeed.");
            } else {
                String msg = "Removal of SharedPreferences " + name + ".xml failed. " +
                        file.getAbsolutePath() + " does ";
                // The message records whether the file is still present after the failed delete;
                // it is sent to Crashlytics as a non-fatal and logged, not thrown.
                if (!file.exists()) {
                    msg += "not ";
                }
                msg += "exists.";
                Throwable t = new NonFatalException(msg);
                FirebaseCrashlytics.getInstance().recordException(t);
                Logger.logInfo(TAG, t.getMessage());
            }
        }

        @Override
        public void apply() {
            // A destroyed editor deletes the file instead of writing its pending puts.
            if (destroyed) {
                deletePreferencesFile();
            } else {
                editor.apply();
            }
        }

        @Override
        public Preferences.Editor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            if (destroyed) {
                deletePreferencesFile();
                // Returns true whatever the deletion outcome; a failed delete is only reported
                // inside deletePreferencesFile.
                return true;
            }
            return editor.commit();
        }

        @Override
        public Preferences.Editor destroy() {
            destroyed = true;
            return this;
        }

        @Override
        public Preferences.Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        @Override
        public Preferences.Editor putFloat(String key, float value) {
            editor.putFloat(key, value);
            return this;
        }

        @Override
        public Preferences.Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        @Override
        public Preferences.Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        @Override
        public Preferences.Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        @Override
        public Preferences.Editor putStringSet(String key, Set<String> values) {
            editor.putStringSet(key, values);
            return this;
        }

        @Override
        public Preferences.Editor remove(String key) {
            editor.remove(key);
            return this;
        }
    }
}
