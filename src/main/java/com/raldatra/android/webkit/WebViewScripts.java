/*
 * Runs JavaScript in a WebView, choosing evaluateJavascript or a javascript: URL by platform
 * level, and builds two scripts on top of that: one that writes a viewport meta tag and one that
 * submits the page's first form.
 */
package com.raldatra.android.webkit;

import android.annotation.TargetApi;
import android.os.Build;

import com.raldatra.android.util.BuildVersion;

public final class WebViewScripts {
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void executeJavascript(android.webkit.WebView webView, String script) {
        if (script == null) {
            return;
        }

        // evaluateJavascript exists from KitKat onward; older versions load the script as a
        // javascript: URL instead, and a null script is ignored.
        if (BuildVersion.hasKitKat()) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    public static void setViewportContent(android.webkit.WebView webView, String viewportContent) {
        // replace later fills every %%viewportContent%% occurrence, both in the setAttribute call
        // and in the new meta tag's name.
        String viewportScript = "var viewport = document.querySelector('meta[name=viewport]');" +
                "if (viewport) {" +
                "    viewport.setAttribute('content', '%%viewportContent%%');" +
                "} else {" +
                "    var meta = document.createElement('meta');" +
                "    meta.name = '%%viewportContent%%';" +
                "    meta.content = 'user-scalable=1';" +
                "    document.getElementsByTagName('head')[0].appendChild(meta);" +
                "}";

        // evaluate the script
        executeJavascript(webView, viewportScript.replace("%%viewportContent%%", viewportContent));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void submitForm(android.webkit.WebView webView) {
        executeJavascript(webView, "document.getElementsByTagName('form')[0].submit();");
    }
}
