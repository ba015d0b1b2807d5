/*
 * Holds a supervisor decoded from JSON and turns it into ContentValues for the supervisor_
 * columns.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class Supervisor extends BaseModel implements ContentValuesSource {

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("user_id")
    public String userId;

    public Supervisor() {
    }

    /**
     * All four columns are written on every call, nulls included, so an update clears any field
     * that is null here; isNew is ignored.
     */
    @Override
    public ContentValues toContentValues(boolean isNew) {
        final ContentValues values = new ContentValues();
        values.put("supervisor_id", id);
        values.put("supervisor_first_name", firstName);
        values.put("supervisor_last_name", lastName);
        values.put("supervisor_user_id", userId);
        return values;
    }
}
