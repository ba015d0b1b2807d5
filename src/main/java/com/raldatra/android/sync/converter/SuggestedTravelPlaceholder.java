package com.raldatra.android.sync.converter;

import android.content.ContentValues;

import com.raldatra.android.http.model.BaseModel;
import com.raldatra.android.http.model.ContentValuesSource;

/**
 * Technical model type used by {@link SuggestedTravelConverter}; it cannot be converted to
 * {@link ContentValues}.
 */
final class SuggestedTravelPlaceholder extends BaseModel implements ContentValuesSource {

    /**
     * Calling this always throws, whatever withId is.
     */
    @Override
    public ContentValues toContentValues(boolean withId) {
        throw new IllegalStateException("This class is a technical class for SuggestedTravelConverter, " +
                "no conversion to ContentValues is possible");
    }
}
