package com.raldatra.android.webkit;

import com.raldatra.android.util.ObjectUtils;

public final class WebViewAssets {
    /**
     * Retrieves a {@code WebView} uri that conforms to the default
     * asset pattern: file:///android_asset/{path}
     * @param path Path of the asset.
     * @return The uri of the asset, as String.
     */
    public static String assetUrl(String path) {
        // The path is appended as given, so it should be relative without a leading slash.
        return "file:///android_asset/" + ObjectUtils.checkNotNullObject(path);
    }
}
