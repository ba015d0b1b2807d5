/*
 * Platform version checks. Each one compares the running SDK level with a single release constant
 * through the private atLeast helper. Many methods are other names for the same check and give
 * identical results: isModern, isSupported and supportsDrawableTint all reduce to hasLollipop.
 * useStartedPageUrl is the only inverted check and is true only below KitKat.
 */
package com.raldatra.android.util;

import android.os.Build;

/**
 * Checks of the platform version the app runs on.
 */
public final class BuildVersion {

    private BuildVersion() {
    }

    /**
     * The check is inclusive: on the release itself it is already true, so atLeast(LOLLIPOP) holds
     * at API 21.
     */
    private static boolean atLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isAtLeastJellyBeanMr1() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean isJellyBeanMr2OrLater() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    public static boolean hasKitKat() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isKitKatOrAbove() {
        return hasKitKat();
    }

    public static boolean isKitKatOrLater() {
        return hasKitKat();
    }

    /** The WebView before KitKat reports unreliable finished URLs. */
    public static boolean useStartedPageUrl() {
        return !hasKitKat();
    }

    public static boolean hasLollipop() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isAtLeastLollipop() {
        return hasLollipop();
    }

    public static boolean isLollipopOrLater() {
        return hasLollipop();
    }

    public static boolean isLollipopOrAbove() {
        return hasLollipop();
    }

    /**
     * Gives the same result as hasLollipop. Despite the name, nothing newer than Lollipop is
     * required.
     */
    public static boolean isModern() {
        return hasLollipop();
    }

    public static boolean isRecentVersion() {
        return hasLollipop();
    }

    public static boolean isSupported() {
        return hasLollipop();
    }

    public static boolean supportsDrawableTint() {
        return hasLollipop();
    }

    public static boolean supportsThemeDrawables() {
        return hasLollipop();
    }

    public static boolean isAtLeastLollipopMr1() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public static boolean isAtLeastMarshmallow() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isMarshmallowOrLater() {
        return isAtLeastMarshmallow();
    }

    public static boolean isMarshmallowOrAbove() {
        return isAtLeastMarshmallow();
    }

    /** The Android key store used by the app needs API 23. */
    public static boolean supportsKeyStore() {
        return isAtLeastMarshmallow();
    }

    public static boolean isNewestVersion() {
        // True from N onwards, including every later release.
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean isAtLeastNMr1() {
        return atLeast(Build.VERSION_CODES.N_MR1);
    }
}
