/*
 * Loads a booking URL into the WebView that BaseWebFragment provides, with JavaScript enabled and
 * a FlixbusWebViewClient that drives the progress bar. Create it with newInstance, because
 * onViewCreated reads both the URL and the source tracking from the arguments. The tracking
 * methods then build the screen path and label from that source tracking. The page loads each time
 * the view is created, always from the argument URL.
 */
package com.raldatra.android.feature.flixbus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldatra.android.R;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.webkit.BaseWebFragment;

public class FlixbusBookFragment extends BaseWebFragment {

    public static final String BOOK_URL = "arg:flixbus_book_url";

    public static final String ARG_SOURCE_TRACKING = "arg:sourceTracking";

    public static FlixbusBookFragment newInstance(String flixbusUrl, TrackingContext sourceTracking) {
        FlixbusBookFragment fragment = new FlixbusBookFragment();

        Bundle args = new Bundle();
        args.putString(BOOK_URL, flixbusUrl);
        args.putParcelable(ARG_SOURCE_TRACKING, sourceTracking);
        fragment.setArguments(args);
        return fragment;
    }
    
    private TrackingContext sourceTracking;

    /**
     * sourceTracking is only set in onViewCreated, so calling this or getTrackingLabel before the view
     * exists throws a NullPointerException.
     */
    @Override
    public TrackingPath getTrackingScreen() {
        // Builds the path from two parts: the source path as a string and the fixed segment
        // "bookOnFlixbus".
        return TrackingPath.of(sourceTracking.getPath().toString(), "bookOnFlixbus");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_on_flixbus, container,
                false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults to null when the argument is missing. The activity adds this fragment only
        // after checking that the URL is valid.
        String url = getArguments().getString(BOOK_URL, null);
        sourceTracking = getArguments().getParcelable(ARG_SOURCE_TRACKING);

        // The WebView comes from the base fragment and must exist by now, after
        // super.onViewCreated has run.
        WebView webView = getWebView();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The client receives this fragment's root view so it can find the progress bar in this
        // layout and show it at once.
        webView.setWebViewClient(new FlixbusWebViewClient(view));
        // A recreated view loads the argument URL again rather than the page the user had reached.
        webView.loadUrl(url);
    }

}
