/*
 * Resolves resource ids into display strings, with or without named placeholder data, so callers
 * do not depend on Context directly.
 */
package com.raldatra.android.util.string_resource;

import java.util.Map;

public interface StringResolver {
    String formatString(int stringId, Map<String, Object> data);
    String formatQuantityString(int pluralsId, int count, Map<String, Object> data);
    String getString(int stringId);
}
