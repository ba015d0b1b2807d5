/*
 * Adds nothing to SQLiteOpenHelper except being abstract; the constructor passes context, file
 * name, cursor factory and schema version through unchanged.
 */
package com.raldatra.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The open helper the app's own databases extend; each gives its onCreate and onUpgrade.
 */
public abstract class DatabaseOpenHelper extends SQLiteOpenHelper {

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
