/*
 * Uploads locally changed user settings as a partial update request and clears the change mask
 * once the upload is reported as synced. The superclass constructor gets the users table URI, a
 * five-column projection and user_id as key columns. buildRequest reads one user row, copies only
 * the settings whose mask bit is set into a UserRequest, executes it, and records the mask it read
 * in uploadedMask. onSynced then resets sync_updated_mask to 0 for the first reported id only
 * while the stored mask still equals that recorded value, so buildRequest must run before the
 * matching onSynced.
 */
package com.raldatra.android.sync.upload;

import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.http.model.request.UserRequest;
import com.raldatra.android.provider.ProviderContract;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.List;

import retrofit2.Response;

public class UserSettingsUploader extends UpdatedUploadSync {

    /**
     * Column order matters because buildRequest reads by index: 1 is the mask, and 2 to 4 are the
     * ics, newsletter and proof-of-travel flags in that order.
     */
    interface UserColumns {

        String[] PROJECTION = {
            "user_id",
            "sync_updated_mask",
            "user_wants_ics",
            "user_wants_newsletter",
            "user_wants_proof_of_travel"
        };
    }

    /**
     * Mask read by the latest buildRequest; onSynced uses it as its guard, so it reflects only the
     * last row built.
     */
    private int uploadedMask;

    private UserSettingsUploader(Context context, Account2 account) {
        super(context, account, ProviderContract.Users.rawUri(), UserColumns.PROJECTION, "user_id", "user_id");
    }

    public static UserSettingsUploader create(Context context, Account2 account) {
        return new UserSettingsUploader(context, account);
    }

    @Override
    protected Response buildRequest(Cursor data, SyncResult syncResult) throws IOException {
        UserRequest.UserBuilder requestBuilder = UserRequest.builder();
        // Bits of sync_updated_mask tell which settings were changed locally
        int updatedMask = data.getInt(1);
        uploadedMask = updatedMask;

        // Only set bits produce fields. For example, mask 6 (2|4) sends ics and newsletter and
        // leaves proof of travel out of the request; bit 1 is never read here.
        if ((updatedMask & 2) != 0) {
            requestBuilder.setWantsIcs(CursorUtils.isTrue(data, 2));
        }
        if ((updatedMask & 4) != 0) {
            requestBuilder.setWantsNewsletter(CursorUtils.isTrue(data, 3));
        }
        if ((updatedMask & 8) != 0) {
            requestBuilder.setWantsProofOfTravel(CursorUtils.isTrue(data, 4));
        }

        // Runs the call synchronously; network failures reach the caller as IOException.
        return httpClient.updateUser(requestBuilder.build()).execute();
    }

    /**
     * Does nothing, so on failure the mask is left as it was; it is cleared only in onSynced.
     */
    @Override
    protected void onElementFailed(String uuid, String message) {
    }

    @Override
    protected void onSynced(List<String> uuids, SyncResult syncResult) {
        // Only the first id is used; an empty list clears nothing.
        if (!uuids.isEmpty()) {
            ContentValues values = new ContentValues();
            // Resetting the mask marks every setting as uploaded; it is only reset while the mask
            // still matches the value read, so a local change made after the read stays flagged.
            values.put("sync_updated_mask", 0);
            resolver.update(ProviderContract.Users.usersUri, values, "user_id = ? AND sync_updated_mask = ?",
                    new String[] { uuids.get(0), String.valueOf(uploadedMask) });
        }
    }
}
