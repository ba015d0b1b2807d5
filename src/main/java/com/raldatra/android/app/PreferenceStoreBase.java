package com.raldatra.android.app;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.Set;

/**
 * A convenient plain-old-java-object base class that abstracts away some of the operations needed to retrieve a given
 * {@code SharedPreferences} instance.
 */
public abstract class PreferenceStoreBase implements Preferences {

    /**
     * Created lazily on first access and reset to null by clear.
     */
    private VersionedPreferencesHelper store;

    private final Context context;

    /**
     * Instantiate a new preference store.
     */
    protected PreferenceStoreBase(Context context) {
        // Application context avoids holding an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns the store currently in used or immediately creates one if none was created already.
     */
    @NonNull
    private VersionedPreferencesHelper getStore() {
        // Not synchronized, so concurrent first calls may each create a store.
        if (store == null) {
            store = createStore(context);
        }
        return store;
    }

    /**
     * Queries the store for the boolean associated with given key.
     *
     * @param key
     *     The key to query.
     *
     * @return the value associated with the key, {@code false} otherwise.
     */
    public boolean readBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean contains(String key) {
        return getStore().getPreferences().contains(key);
    }

    /**
     * Queries the store for the value associated with given key.
     *
     * @param key
     *     The key to query.
     *
     * @return the value associated with the key, {@code 0} otherwise.
     */
    public int readInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Return the name associated with the preference store.
     *
     * @return the name of the preference store.
     */
    public String getStoreName() {
        return getStore().getName();
    }

    @Override
    @NonNull
    public Editor edit() {
        return getStore().getPreferences().edit();
    }

    /**
     * Queries the store for the value associated with given key.
     *
     * @param key
     *     The key to query.
     *
     * @return the value associated with the key, {@code null} otherwise.
     */
    public String readString(String key) {
        return getString(key, null);
    }

    /**
     * Destroys the store, then drops it so the next access creates a fresh one.
     */
    public void clear() {
        getStore().getPreferences().edit().destroy().commit();
        store = null;
    }

    @NonNull
    @Override
    public Map<String, ?> getAll() {
        return getStore().getPreferences().getAll();
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return getStore().getPreferences().getBoolean(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return getStore().getPreferences().getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return getStore().getPreferences().getLong(key, defValue);
    }

    @Override
    public String getString(String key, String defValue) {
        return getStore().getPreferences().getString(key, defValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return getStore().getPreferences().getStringSet(key, defValues);
    }

    /**
     * Creates a new store for the preference helper to use.
     */
    @NonNull
    protected abstract VersionedPreferencesHelper createStore(@NonNull Context context);
}
