// Stand-in for the proximity SDK's own UrlValidator (missing from the tree): only http(s) URLs with a host
// open in the action web view.
package com.rennetec.library;

import android.net.Uri;

public final class UrlValidator {
    private UrlValidator() {
    }

    public static boolean isValid(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }
}
