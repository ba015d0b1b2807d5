/*
 * Base for upload syncs of locally changed rows: its selection picks rows with a non-zero
 * sync_updated_mask, which UploadSync narrows to the account's user before sending one request per
 * row.
 */
package com.raldatra.android.sync.upload;

import android.content.Context;
import android.net.Uri;

import com.raldatra.android.accounts.Account2;

public abstract class UpdatedUploadSync extends UploadSync {

    protected UpdatedUploadSync(Context context, Account2 account, Uri uri, String[] projection, String elementIdColumn,
            String keyColumn) {
        super(context, account, uri, projection, elementIdColumn, keyColumn);
    }

    @Override
    protected String getSelection() {
        return "sync_updated_mask != 0";
    }
}
