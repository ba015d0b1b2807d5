/*
 * Fills Android string and plurals resources with named placeholder values through
 * PlaceholderText, and looks up plain strings by id. All three methods return null instead of
 * throwing when the id is not positive or the resource cannot be found. Lookup failures are logged
 * under a shortened tag.
 */
package com.raldatra.android.util.string_resource;

import android.content.Context;
import android.content.res.Resources;

import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.util.Logger;

import java.util.Map;

public class AndroidStringResolver implements StringResolver {

    private static final String TAG = Logger.truncateTag("StringResource");

    private final Context context;

    public AndroidStringResolver(Context context) {
        this.context = context;
    }

    @Override
    public String formatString(int stringId, Map<String, Object> data) {
        // A non-positive id, or null or empty data, skips the lookup and returns null, even if the
        // resource exists.
        if (stringId > 0 && data != null && !data.isEmpty()) {
            try {
                PlaceholderText placeholderText = PlaceholderText.fromResource(context, stringId);
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    placeholderText.put(entry.getKey(), entry.getValue());
                }
                // Every map entry is put before format is called, so every placeholder value is
                // available when the text is rendered.
                return placeholderText.format();
            }
            catch (Resources.NotFoundException e) {
                Logger.logErrorWithThrowable(TAG, "string id not found: " + stringId, e);
            }
        }
        return null;
    }

    @Override
    public String formatQuantityString(int pluralsId, int count, Map<String, Object> data) {
        if (pluralsId > 0 && data != null && !data.isEmpty()) {
            try {
                PlaceholderText placeholderText = PlaceholderText.fromPlurals(context, pluralsId, count);
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    placeholderText.put(entry.getKey(), entry.getValue());
                }
                return placeholderText.format();
            }
            catch (Resources.NotFoundException e) {
                Logger.logErrorWithThrowable(TAG, "string id not found: " + pluralsId, e);
            }
        }
        return null;
    }

    @Override
    public String getString(int stringId) {
        // Plain lookup without placeholders, so data-free strings are read here; a non-positive id
        // or a missing resource gives null.
        if (stringId > 0) {
            try {
                return context.getString(stringId);
            }
            catch (Resources.NotFoundException e) {
                Logger.logErrorWithThrowable(TAG, "string id not found: " + stringId, e);
            }
        }

        return null;
    }
}
