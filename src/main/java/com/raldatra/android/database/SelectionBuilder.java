/*
 * Accumulates a WHERE clause and its bound arguments over successive where calls. Each clause is
 * wrapped in parentheses and joined to the earlier ones with AND. delete and update run the result
 * against the table set by setTable, and they throw IllegalStateException if no table was set.
 */
package com.raldatra.android.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class SelectionBuilder {

    /**
     * Stays null until setTable is called, and checkTable relies on that null.
     */
    private String table = null;

    private final StringBuilder selection = new StringBuilder();

    private final Map<String, String> columnAliases = new ArrayMap<String, String>();

    private final ArrayList<String> selectionArgs = new ArrayList<String>();

    private void checkTable() {
        if (table == null) {
            throw new IllegalStateException("Table not specified");
        }
    }

    public int delete(final SQLiteDatabase db) {
        checkTable();
        return db.delete(table, getSelection(), getSelectionArgs());
    }

    public String getSelection() {
        return selection.toString();
    }

    public String[] getSelectionArgs() {
        // Builds a new array on each call, in the order the arguments were added.
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    public SelectionBuilder setTable(final String table) {
        this.table = table;
        return this;
    }

    public int update(final SQLiteDatabase db, final ContentValues values) {
        checkTable();
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public SelectionBuilder where(final String selection, final String... selectionArgs) {
        // An empty clause is ignored, but only when it carries no arguments. Arguments without a
        // clause would leave the placeholders and the arguments out of step, so they throw.
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException(
                        "Valid selection required when including arguments=");
            }

            // Shortcut when clause is empty
            return this;
        }

        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }

        // For example, where("a=?", "1") followed by where("b=?", "2") gives "(a=?) AND (b=?)"
        // with arguments ["1", "2"].
        this.selection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            Collections.addAll(this.selectionArgs, selectionArgs);
        }

        return this;
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + table
                + ", selection=" + getSelection()
                + ", selectionArgs=" + Arrays.toString(getSelectionArgs())
                + "]";
    }
}
