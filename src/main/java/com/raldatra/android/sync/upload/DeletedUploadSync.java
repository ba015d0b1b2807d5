/*
 * Base for upload syncs of locally deleted rows: its selection picks rows flagged
 * sync_deleted_locally = 1, which UploadSync combines with the account's user key before sending
 * one request per row.
 */
package com.raldatra.android.sync.upload;

import android.content.Context;
import android.net.Uri;

import com.raldatra.android.accounts.Account2;

public abstract class DeletedUploadSync extends UploadSync {

    protected DeletedUploadSync(Context context, Account2 account, Uri uri, String[] projection, String elementIdColumn,
            String keyColumn) {
        super(context, account, uri, projection, elementIdColumn, keyColumn);
    }

    @Override
    protected String getSelection() {
        return "sync_deleted_locally = 1";
    }
}
