/*
 * Provides the static prepare hook called by toShortcutInfo before building; its body is empty.
 */
package com.raldatra.android.feature.shortcuts;

public final class ShortcutsSetup {

    public static void prepare() {
    }
}
