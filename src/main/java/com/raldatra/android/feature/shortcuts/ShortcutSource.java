package com.raldatra.android.feature.shortcuts;

import android.content.Context;

import java.util.List;

/** Loads shortcuts. */
public interface ShortcutSource {

    /** Queries shortcuts for the given {@code accountName}. */
    List<ShortcutItem> load(Context context, String accountName);
}
