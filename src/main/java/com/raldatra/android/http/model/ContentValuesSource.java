package com.raldatra.android.http.model;

import android.content.ContentValues;

/**
 * Interface for a {@link BaseModel} that can be stored as {@link ContentValues}.
 */
public interface ContentValuesSource {
    /**
     * @return the {@link ContentValues} associated with this object.
     */
    ContentValues toContentValues(boolean allFields);
}
