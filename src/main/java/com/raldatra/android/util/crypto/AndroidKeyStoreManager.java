package com.raldatra.android.util.crypto;

import android.annotation.TargetApi;

import com.raldatra.android.util.BuildVersion;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Enumeration;

/**
 * Helper that wraps the KeyStore to provide basic management access.
 */
@TargetApi(23)
public final class AndroidKeyStoreManager {

    /**
     * This is null until init() runs. clear, deleteEntry and hasEntries all depend on it.
     */
    private KeyStore keyStore;

    /**
     * Throws at construction below API 23, so an instance existing implies Marshmallow or later.
     */
    public AndroidKeyStoreManager() {
        if (!BuildVersion.isMarshmallowOrAbove()) {
            throw new IllegalAccessError("This class is not available below Android M");
        }
    }

    /**
     * Gets an instance of the Android KeyStore.
     *
     * @throws AndroidKeyStoreException if an error occurs
     */
    private static KeyStore createKeyStore() throws AndroidKeyStoreException {
        try {
            return KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new AndroidKeyStoreException("Failed to get an instance of KeyStore", e);
        }
    }

    /**
     * Clear all stored keys.
     *
     * @throws AndroidKeyStoreException if an error occurs
     */
    public void clear() throws AndroidKeyStoreException {
        // Deletes through deleteEntry, so a failure on one alias stops the loop and leaves the
        // remaining keys in place.
        try {
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                deleteEntry(aliases.nextElement());
            }
        } catch (KeyStoreException e) {
            // Any KeyStoreException is reported as an uninitialised store, whatever its actual
            // cause.
            throw new AndroidKeyStoreException("KeyStore not initialised", e);
        }
    }

    /**
     * Delete a stored entry.
     *
     * @param alias Entry to be deleted.
     *
     * @throws AndroidKeyStoreException if an error occurs
     */
    public void deleteEntry(String alias) throws AndroidKeyStoreException {
        try {
            keyStore.deleteEntry(alias);
        } catch (KeyStoreException e) {
            throw new AndroidKeyStoreException("KeyStore not initialised", e);
        }
    }

    /**
     * Check if the KeyStore has any keys stored.
     *
     * @return true if has any stored keys.
     *
     * @throws AndroidKeyStoreException if an error occurs
     */
    public boolean hasEntries() throws AndroidKeyStoreException {
        try {
            return keyStore.size() > 0;
        } catch (KeyStoreException e) {
            throw new AndroidKeyStoreException("KeyStore not initialised", e);
        }
    }

    /**
     * Prepares the KeyStore for use.
     *
     * @throws AndroidKeyStoreException if an error occurs
     */
    public void init() throws AndroidKeyStoreException {
        // This replaces any previous instance. load(null) is the required step before the store
        // can be queried; without it, aliases, size and deleteEntry throw KeyStoreException.
        keyStore = createKeyStore();
        try {
            /* Initialise the KeyStore */
            keyStore.load(null);
        } catch (CertificateException | IOException | NoSuchAlgorithmException e) {
            throw new AndroidKeyStoreException("Error initialising KeyStore", e);
        }
    }

    /**
     * Exception thrown if an error occurs managing KeyStores.
     */
    public static class AndroidKeyStoreException extends Exception {
        public AndroidKeyStoreException(String message, Throwable throwable) {
            super(message, throwable);
        }
    }
}
