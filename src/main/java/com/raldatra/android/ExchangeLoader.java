/*
 * Queries the provider for one booking's exchange, sorted by exchange_id, and turns the first row
 * into an Exchange, or returns null when no row matches. The query URI is built once, from the id
 * passed to the constructor.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.raldatra.android.content.ContentObserverLoader;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.http.model.Exchange;
import com.raldatra.android.provider.ProviderContract;

public final class ExchangeLoader extends ContentObserverLoader<Exchange> {

    private static final String[] projection = new String[]{
            "exchange_id",
            "exchange_cents",
            "exchange_currency",
            "exchange_messages",
            "exchange_penalty_cents",
            "exchange_status"
    };

    private final Uri uri;

    public ExchangeLoader(Context context, String pnrId) {
        super(context);
        uri = ProviderContract.Exchanges.forId(pnrId);
    }

    @Override
    public Exchange loadInBackground() {
        // The cursor is declared outside the try so that the finally block can close it even when
        // the query or the parsing throws. It may still be null by the time it reaches the finally
        // block.
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(uri, projection, null, null, "exchange_id ASC");
            if (!CursorUtils2.moveToFirst(cursor)) {
                return null;
            }

            return Exchange.fromCursor(cursor);
        } finally {
            CursorUtils2.close(cursor);
        }
    }
}
