/*
 * Shows the page's progress bar from the moment the client is constructed until the first page
 * becomes visible, and sends load errors to the Crashlytics log. It does not change how URLs or
 * navigation are handled.
 */
package com.raldatra.android.feature.flixbus;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.raldatra.android.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FlixbusWebViewClient extends WebViewClient {
    private final ProgressBar progressBar;

    public FlixbusWebViewClient(View view) {
        // The given view must contain web_view_progress_bar; it is made visible right away, before
        // any load starts.
        progressBar = view.findViewById(R.id.web_view_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        FirebaseCrashlytics.getInstance().log(buildErrorMessage(failingUrl, errorCode, description));
    }

    public String buildErrorMessage(String failingUrl, int errorCode, String description) {
        // The parts are joined with no separators; for example, URL "u", code -2 and description
        // "d" give "Failed to load URL :uwith error Code-2and error descriptiond".
        return "Failed to load URL :" + failingUrl + "with error Code" + errorCode + "and error description" + description;
    }

    @Override
    public void onPageCommitVisible(@NonNull WebView view, String url) {
        // Only the constructor makes the bar visible, so once it is hidden here, later navigations
        // inside the WebView do not show it again.
        progressBar.setVisibility(View.GONE);
        super.onPageCommitVisible(view, url);
    }
}
