/*
 * Keeps extras on the wrapper itself instead of forwarding them to the wrapped cursor, and maps
 * null to Bundle.EMPTY so getExtras never returns null.
 */
package com.raldatra.android.database;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;

public class ExtrasCursor extends CursorWrapper {

    private Bundle extras = Bundle.EMPTY;

    public ExtrasCursor(final Cursor cursor) {
        super(cursor);
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras == null ? Bundle.EMPTY : extras;
    }

}
