/*
 * Creates a platform ShortcutInfo.Builder for the given context and shortcut id.
 */
package com.raldatra.android.feature.shortcuts;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public final class ShortcutInfoFactory {
    public static ShortcutInfo.Builder builder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }
}
