/*
 * Creates the fragment's web view, finds it again after view creation, and forwards resume, pause
 * and destroy to it. A subclass returning its own layout must include a WebView with the id
 * web_view; otherwise the field stays null and the lifecycle calls skip it.
 */
package com.raldatra.android.webkit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.raldatra.android.R;
import com.raldatra.android.app.BaseFragment;

/**
 * A fragment showing a web page. Its view is a plain {@link WebView}, or a layout of the subclass
 * holding one with the id {@code web_view}; the web view follows the fragment's pause, resume and
 * end.
 */
public abstract class BaseWebFragment extends BaseFragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView view = new WebView(inflater.getContext());
        // Gives the default view the same id that subclass layouts use.
        view.setId(R.id.web_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A plain WebView root is used directly; otherwise it is looked up by id, giving null if
        // the layout has none.
        webView = view instanceof WebView ? (WebView) view : (WebView) view.findViewById(R.id.web_view);
    }

    /** The web view of the fragment's view; null before onViewCreated and after onDestroyView. */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            // The web view pauses before the fragment does, the mirror of onResume, where it
            // resumes after.
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Clearing the field after destroy makes getWebView return null, and the later
            // lifecycle calls skip it until the next onViewCreated.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
