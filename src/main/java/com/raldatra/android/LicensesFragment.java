/*
 * Shows the bundled licenses page in the web view that BaseWebFragment provides. It reports the
 * screen under the settings, legal notices, licenses tracking path.
 */
package com.raldatra.android;

import android.os.Bundle;
import android.view.View;

import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.webkit.BaseWebFragment;
import com.raldatra.android.webkit.WebViewAssets;

public class LicensesFragment extends BaseWebFragment {
    /**
     * Retrieves a new instance of {@link com.raldatra.android.LicensesFragment}.
     *
     * @return A new instance of {@link com.raldatra.android.LicensesFragment}.
     */
    public static LicensesFragment newInstance() {
        return new LicensesFragment();
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("settings", "legalNotices", "licenses");
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the page only after the super call, so the base class has finished its own view
        // setup first.
        getWebView().loadUrl(WebViewAssets.assetUrl("licenses.html"));
    }

}
