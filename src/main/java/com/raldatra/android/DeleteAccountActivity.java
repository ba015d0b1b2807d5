/*
 * Hosts one DeleteAccountFragment for the user id passed in the intent extra, and runs the account
 * deletion request, reporting the outcome in dialogs. createIntent stores the id under the extra
 * key that onCreate and getParentActivityIntent both read; if the id is missing, no fragment is
 * added. The confirmation dialog and the deletion request are started through showConfirmDialog
 * and deleteAccount. deleteCallback shows a sign-out dialog on success, a support dialog with the
 * server's error text on an error response, and a generic support dialog when onRequestFinished
 * reports failure.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.http.JsonConverterFactory;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.response.ErrorCodeResponse;

import java.io.IOException;

/**
 * An activity displayed to delete the user account.
 */
public class DeleteAccountActivity extends BaseActivity {

    private DeleteAccountFragment deleteAccountFragment;

    public static Intent createIntent(Context context, String userId) {
        return new Intent(context, DeleteAccountActivity.class).putExtra("com.raldatra.android.extra.USER_ID", userId);
    }

    @Override
    public Intent getParentActivityIntent() {
        // Up navigation returns to the profile of the same user; FLAG_ACTIVITY_CLEAR_TOP reuses a
        // profile already in the task and clears the activities above it, instead of stacking a
        // new profile screen.
        String userId = getIntent().getStringExtra("com.raldatra.android.extra.USER_ID");

        if (userId != null) {
            return UserProfileActivity.createIntent(this, userId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // Without the extra, the default parent declared for this activity is used.
            return super.getParentActivityIntent();
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        String userId = getIntent().getStringExtra("com.raldatra.android.extra.USER_ID");

        // TextUtils.isEmpty covers both a null and an empty id; returning after super.onCreate
        // leaves the screen without any fragment.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment itself, so looking it up by
        // tag first keeps a second copy from being added.
        deleteAccountFragment = (DeleteAccountFragment) manager.findFragmentByTag("fragment:deleteAccount");

        if (deleteAccountFragment == null) {
            deleteAccountFragment = DeleteAccountFragment.newInstance();

            manager.beginTransaction().add(R.id.content, deleteAccountFragment, "fragment:deleteAccount").commit();
        }
    }

    /*
     * SUB-FRAGMENTS INTERACTION
    \*-----------------------*/

    protected void deleteAccount() {
        // The request uses the account's current user id, not the id from the intent extra.
        getAccount().getApiClient().deleteAccount(getAccount().getUserId()).enqueue(deleteCallback);
    }

    public void showConfirmDialog() {
        new DeleteAccountFragment.DeleteAccountDialog(R.string.ui_android_preferences_accountDeletion_request_title, R.string.ui_delete)
                .show(getSupportFragmentManager(), "fragment:deleteAccountDialog");
    }

    private final ApiCallback<okhttp3.ResponseBody> deleteCallback = new ApiCallback<okhttp3.ResponseBody>() {
        @Override
        protected void handleResponse(okhttp3.ResponseBody response, retrofit2.Response rawResponse) {
            new DeleteAccountFragment.SignOutDialog(
                    R.string.ui_android_preferences_accountDeletion_success_title,
                    R.string.ui_android_preferences_accountDeletion_success_body
            ).show(getSupportFragmentManager(), "fragment:DeleteSuccessfulDialogFragment");
        }

        @Override
        protected void handleErrorResponse(retrofit2.Response<okhttp3.ResponseBody> response) {
            String message;

            try {
                // A null error body, an unreadable body or JSON that does not parse as
                // ErrorCodeResponse all end with a null message, which the generic string then
                // replaces.
                message = JsonConverterFactory.GSON.fromJson(response.errorBody().string(), ErrorCodeResponse.class).error;
            } catch (IOException | RuntimeException e) {
                message = null;
            }

            if (message == null) {
                message = getResources().getString(R.string.ui_errors_http_generic);
            }

            // The dialog gets no title or message resources; its text is set from the server
            // message instead.
            DeleteAccountFragment.SupportDialog supportDialog = new DeleteAccountFragment.SupportDialog(null, null);
            // Html.fromHtml turns markup in the server message into plain text, so tags are not
            // shown literally.
            supportDialog.setMessage(Html.fromHtml(message).toString());
            supportDialog.show(getSupportFragmentManager(), "fragment:DeleteFailureDialogFragment");
        }

        @Override
        protected void onRequestFinished(boolean success) {
            // This dialog uses the same tag as the one from handleErrorResponse.
            if (!success) {
                new DeleteAccountFragment.SupportDialog(R.string.ui_errors_http_generic, null)
                        .show(getSupportFragmentManager(), "fragment:DeleteFailureDialogFragment");
            }
        }
    };

}
