/*
 * Wraps the Google Play services Credentials API for one activity: retrieving a saved email and
 * password credential, saving one, and deleting one. A flow begins by building a fresh
 * GoogleApiClient (reset or startRetrieve) and connecting it; onConnected then requests
 * credentials only when a retrieval callback is set. Results come back either through Play
 * services result callbacks or, when the user must act, through the activity's onActivityResult,
 * which must be forwarded here and is routed by request code. Most entry points return early when
 * Play services are unavailable.
 */
package com.raldatra.android.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldatra.android.R;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.PlayServicesUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * A SmartLock helper implementation matching our needs.
 */
public final class SmartLockHelper {
    private static final String TAG = Logger.truncateTag("SmartLockHelper");

    // Request codes
    private static final int RC_RESOLVE = 4369;
    /**
     * Distinct request codes let onActivityResult tell a credential picker result (RC_READ) from a
     * save confirmation (RC_SAVE) and a connection resolution (RC_RESOLVE).
     */
    private static final int RC_READ = 8738;
    private static final int RC_SAVE = 13107;

    /**
     * Used as the client's context, the toast context and the host for every resolution started
     * for a result.
     */
    private final Activity activity;

    // Connection
    private GoogleApiClient client;

    // Flag to get a credential from the user
    private boolean pendingSave;

    // Callbacks
    private SaveCallback saveCallback;
    /**
     * Set only by startRetrieve and cleared by reset; onConnected sends a credential request only
     * while this is non-null.
     */
    private CredentialCallback credentialCallback;

    // Result from resolution
    private Credential credential;

    public SmartLockHelper(@NonNull Activity activity) {
        this.activity = activity;
    }

    private void createClient() {
        // A previously connected client is disconnected before the field is replaced.
        releaseClient();
        client = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi((Api) Auth.CREDENTIALS_API)
                .build();
    }

    private void disconnectClient() {
        // Starts connecting the freshly built client; connectionCallbacks or
        // connectionFailedListener continue the flow from there.
        client.connect();
    }

    private void deleteCredential(@Nullable Credential credential) {
        if (!isSmartLockEnabled()) {
            return;
        }

        // Requires a client built by reset or startRetrieve; without one the call throws.
        if (client == null) {
            throw new IllegalArgumentException("You must call prepareSaveCredential before trying to delete");
        }

        // An unconnected client cannot send the delete, so the call is dropped.
        if (!client.isConnected()) {
            return;
        }

        if (credential != null) {
            Auth.CredentialsApi.delete(client, credential);
        }
    }

    public boolean isClientConnected() {
        return client != null && client.isConnected();
    }

    /**
     * Removes the credential for a given email.
     */
    public void removeCredential(String email, String password) {
        deleteCredential(new Credential.Builder(email).setPassword(password).build());
    }

    /**
     * Stops the next retrieval from signing in on its own (after a stored credential failed).
     */
    public void disableAutoSignIn() {
        Auth.CredentialsApi.disableAutoSignIn(client);
    }

    /**
     * Removes the last retrieved credential.
     */
    public void deleteSavedCredential() {
        deleteCredential(credential);
    }

    /**
     * Disconnects the client if needed.
     */
    public void releaseClient() {
        if (!isSmartLockEnabled()) {
            return;
        }

        // Only a connected client is disconnected and the field cleared; an unconnected client
        // stays in the field.
        if (isClientConnected()) {
            client.disconnect();
            client = null;
        }
    }

    /**
     * Returns true if the Google Play services are available.
     */
    public boolean isSmartLockEnabled() {
        return PlayServicesUtils.isGooglePlayServicesAvailable(activity);
    }

    /**
     * Sends the result to the SmartLock helper to resume the task. Do not call it otherwise.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isSmartLockEnabled()) {
            return false;
        }

        switch (requestCode) {
            case RC_SAVE:
                // RC_SAVE arrives after the user answered the save confirmation started in
                // saveResultCallback; RESULT_OK means the credential was stored.
                if (resultCode == Activity.RESULT_OK) {
                    Logger.logDebug(TAG, "Saving credentials succeed");
                    Toast.makeText(activity, R.string.ui_authentication_smartlock_saveSucceed, Toast.LENGTH_LONG)
                            .show();
                } else {
                    Logger.logDebug(TAG, "User refused SmartLock for Passwords");
                }

                if (saveCallback != null) {
                    saveCallback.onSaveResult(resultCode == Activity.RESULT_OK);
                }
                return true;

            case RC_READ:
                if (resultCode == Activity.RESULT_OK) {
                    // The user picked a credential in the resolution started by onRetrieveFailed;
                    // it travels in the result intent under Credential.EXTRA_KEY.
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    onCredentialRetrieved(credential);
                }
                return true;

            case RC_RESOLVE:
                // Retry the retrieval once the connection problem is resolved
                if (resultCode == Activity.RESULT_OK && pendingSave) {
                    // pendingSave is set by startRetrieve and cleared by reset, so only a
                    // retrieval under way is restarted after the connection problem is resolved,
                    // with the same callback.
                    startRetrieve(credentialCallback);
                }
                return true;

            default:
                // Codes this helper did not start return false so the activity can handle them
                // itself.
                return false;
        }
    }

    /**
     * Resets the helper.
     */
    public void reset() {
        if (!isSmartLockEnabled()) {
            return;
        }

        pendingSave = false;
        saveCallback = null;
        credentialCallback = null;

        // reset builds and connects a client with no retrieval callback, so onConnected sends no
        // request; the client is then ready for saveCredential or deletions.
        createClient();
        disconnectClient();
    }

    /**
     * Tries to get a credential for the current user.
     * <p>
     * The activity must forward its results to {@link #onActivityResult(int, int, Intent)}.
     */
    public void startRetrieve(CredentialCallback callback) {
        if (!isSmartLockEnabled()) {
            return;
        }

        // The fields are set before connecting because onConnected reads credentialCallback once
        // the connection completes.
        pendingSave = true;
        saveCallback = null;
        credentialCallback = callback;

        createClient();
        disconnectClient();
    }

    /**
     * Saves a credential. The callback will be called once the operation is done.
     */
    public void saveCredential(String email, String password, SaveCallback callback) {
        if (!isSmartLockEnabled()) {
            return;
        }

        if (client == null) {
            throw new IllegalStateException("You must call prepareSaveCredential before trying to save");
        }

        saveCallback = callback;
        // If the connection has not finished yet, the callback is stored but no save is sent.
        if (!client.isConnected()) {
            return;
        }

        Credential credential = new Credential.Builder(email).setPassword(password).build();
        // The outcome is handled in saveResultCallback, which may ask the user to confirm through
        // RC_SAVE.
        Auth.CredentialsApi.save(client, credential).setResultCallback(saveResultCallback);
    }

    private void onCredentialRetrieved(Credential credential) {
        // Only credentials without an account type pass, which in the Credentials API are the
        // email and password ones; nothing happens when no retrieval callback is waiting.
        if (credential.getAccountType() != null || credentialCallback == null) {
            return;
        }

        // Kept so deleteSavedCredential can remove it later; auto sign-in is disabled before the
        // callback runs.
        this.credential = credential;
        Auth.CredentialsApi.disableAutoSignIn(client);
        credentialCallback.onCredential(credential);
    }


    private void onRetrieveFailed(Status status) {
        // Only RESOLUTION_REQUIRED can be settled by the user; any other failure is only logged.
        if (status.getStatusCode() != CommonStatusCodes.RESOLUTION_REQUIRED) {
            Logger.logInfo(TAG, "Unexpected status code: " + status.getStatusCode());
            return;
        }

        try {
            status.startResolutionForResult(activity, RC_READ);
        } catch (IntentSender.SendIntentException e) {
            Logger.logInfoWithThrowable(TAG, "Failed to send resolution", e);
        }
    }

    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnectionSuspended(int i) {
            Logger.logDebug(TAG, "onConnectionSuspended(" + i + ")");
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            Logger.logDebug(TAG, "onConnected()");
            // Connections from reset have no retrieval callback and send no request.
            if (credentialCallback == null || !isClientConnected()) {
                return;
            }

            // Asks for password credentials only; the answer goes to retrieveCallback.
            CredentialRequest request = new CredentialRequest.Builder().setPasswordLoginSupported(true).build();

            Auth.CredentialsApi.request(client, request).setResultCallback(retrieveCallback);
        }
    };

    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Logger.logDebug(TAG, "onConnectionFailed(" + connectionResult + ")");
            // Results with error code 19 end here: no resolution is started and no toast is shown.
            if (connectionResult.getErrorCode() == 19) {
                return;
            }

            if (connectionResult.hasResolution()) {
                try {
                    // The resolution result returns to onActivityResult as RC_RESOLVE, where a
                    // pending retrieval is restarted.
                    connectionResult.startResolutionForResult(activity, RC_RESOLVE);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution cannot be launched, the same client tries to connect
                    // again.
                    client.connect();
                }
            } else {
                PlayServicesUtils.showErrorToast(activity, connectionResult);
            }
        }
    };

    private final ResultCallback<Status> saveResultCallback = new ResultCallback<Status>() {
        @Override
        public void onResult(Status status) {
            if (status.isSuccess()) {
                // Success shows the same toast as an accepted RC_SAVE confirmation and reports
                // true.
                Toast.makeText(activity, R.string.ui_authentication_smartlock_saveSucceed, Toast.LENGTH_LONG).show();
                if (saveCallback != null) {
                    saveCallback.onSaveResult(true);
                }
            } else if (status.hasResolution()) {
                try {
                    // The user must confirm the save; the answer returns to onActivityResult as
                    // RC_SAVE, which then calls saveCallback.
                    status.startResolutionForResult(activity, RC_SAVE);
                } catch (IntentSender.SendIntentException e) {
                    Logger.logErrorWithThrowable(TAG, "Unable to resolve (" + status + ")", e);
                }
            } else {
                Logger.logDebug(TAG, "Saving credentials failed");
                if (saveCallback != null) {
                    saveCallback.onSaveResult(false);
                }
            }
        }
    };

    private ResultCallback<CredentialRequestResult> retrieveCallback = new ResultCallback<CredentialRequestResult>() {
        @Override
        public void onResult(CredentialRequestResult credentialRequestResult) {
            // A successful request carries the credential directly; otherwise onRetrieveFailed
            // decides from the status whether the user can be asked.
            if (credentialRequestResult.getStatus().isSuccess()) {
                onCredentialRetrieved(credentialRequestResult.getCredential());
            } else {
                onRetrieveFailed(credentialRequestResult.getStatus());
            }
        }
    };

    /**
     * Callback for {@link SmartLockHelper#startRetrieve(CredentialCallback)}.
     */
    public interface CredentialCallback {
        /**
         * Called with the retrieved credential.
         *
         * @param credential the retrieved credential.
         */
        void onCredential(Credential credential);
    }

    /**
     * Callback for {@link SmartLockHelper#saveCredential(String, String, SaveCallback)}.
     */
    public interface SaveCallback {
        /**
         * The save operation is done.
         *
         * @param successful {@code true} if and only if the email / password pair was successfully saved.
         */
        void onSaveResult(boolean successful);
    }
}
