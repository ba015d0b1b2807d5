/*
 * Maps a condition between its Gson-annotated JSON form and a database row with
 * condition_-prefixed columns. fromCursor and toContentValues use the same column names, so a
 * rename must touch both. The long description list is kept in one column as JSON text.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.core.util.Pair;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.util.stream.Mapper;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public final class Condition extends BaseModel implements ContentValuesSource {
    /**
     * Extracts digests from conditions.
     */
    public static final Mapper<Condition, String> DIGEST_EXTRACTOR = new Mapper<Condition, String>() {
        @Override
        public String apply(Condition condition) {
            return condition.digest;
        }
    };

    /**
     * Extracts a pair of name and short description from conditions.
     */
    public static final Mapper<Condition, Pair<String, String>> NAME_AND_DESCRIPTION_EXTRACTOR =
            new Mapper<Condition, Pair<String, String>>() {
                @Override
                public Pair<String, String> apply(Condition condition) {
                    // Either element of the pair can be null when the condition has no name or no
                    // short description.
                    return new Pair<>(condition.name, condition.shortDescription);
                }
            };

    @SerializedName("digest")
    public String digest;

    /**
     * Gson fills this list from the long_description array, one ConditionDescription per element.
     */
    @SerializedName("long_description")
    public List<ConditionDescription> longDescription;

    @SerializedName("name")
    public String name;

    @SerializedName("short_description")
    public String shortDescription;

    public static Condition fromCursor(Cursor cursor) {
        Condition condition = new Condition();
        condition.id = CursorUtils.getString(cursor, "condition_id");
        condition.digest = CursorUtils.getString(cursor, "condition_digest");
        // The column holds the JSON written by toContentValues. LIST_TYPE makes the parser build
        // ConditionDescription elements rather than generic objects.
        condition.longDescription = ApiClient.JsonParser.fromJson(
                CursorUtils.getString(cursor, "condition_long_description"),
                ConditionDescription.LIST_TYPE);
        condition.name = CursorUtils.getString(cursor, "condition_name");
        condition.shortDescription = CursorUtils.getString(cursor, "condition_short_description");
        return condition;
    }

    @Override
    public ContentValues toContentValues(boolean withPrimaryKey) {
        ContentValues row = new ContentValues();
        row.put("condition_id", id);
        row.put("condition_digest", digest);
        // A null list is stored as a null column instead of as JSON text.
        row.put("condition_long_description", longDescription != null
                ? ApiClient.JsonParser.toJson(longDescription) : null);
        row.put("condition_name", name);
        row.put("condition_short_description", shortDescription);
        return row;
    }

    public static class ConditionDescription {
        /**
         * The anonymous TypeToken subclass keeps the List element type, which type erasure would
         * drop from a plain List.class.
         */
        public static final Type LIST_TYPE = new TypeToken<List<ConditionDescription>>(){}.getType();

        @SerializedName("body")     public String body;
        @SerializedName("title")    public String title;
    }
}
