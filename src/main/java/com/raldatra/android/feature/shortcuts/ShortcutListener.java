package com.raldatra.android.feature.shortcuts;

import android.content.Context;

import java.util.List;

/** Listens to {@link ShortcutsUpdater}. */
public interface ShortcutListener {

    /** Receives new dynamic shortcuts if the {@link ShortcutsUpdater} has received an update. */
    void apply(Context context, List<ShortcutItem> dynamicShortcuts);
}
