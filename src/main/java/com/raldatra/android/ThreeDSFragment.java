/*
 * Runs a card 3-D Secure step in a WebView and reports the payment outcome. onViewCreated loads
 * the HTML verification form with base URL about:blank. The first about:blank page finish triggers
 * a form submit, and later page loads are watched until one lands on the payment-result host.
 * There a script passes the page's response element to a JavaScript bridge, which parses it as a
 * PaymentResultResponse off the main thread and posts it to a main-looper handler. The handler
 * calls the ResultListener with success or failure, and load or SSL errors switch the StatefulView
 * to its error state.
 */
package com.raldatra.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.model.response.PaymentResultResponse;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.webkit.BaseWebFragment;
import com.raldatra.android.webkit.WebViewScripts;
import com.raldatra.android.widget.StatefulView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.StringReader;

public class ThreeDSFragment extends BaseWebFragment {

    private static final String LOG_TAG = Logger.truncateTag("ThreeDSFragment");

    private String verificationForm;
    private TrackingContext sourceTracking;

    /**
     * Volatile because onPageStarted and onPageFinished write it on the UI thread while the
     * JavaScript bridge reads and clears it on another thread. It lets exactly one result through
     * per result page.
     */
    private volatile boolean awaitingPaymentResult;

    private StatefulView stateView;
    private ResultListener resultListener;

    /**
     * Bridge calls do not arrive on the main thread, so results are handed over with message 1638
     * and delivered here, on the main looper, to the listener.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1638:
                    // A result that arrives with no listener set is dropped rather than queued.
                    if (resultListener == null) {
                        return;
                    }

                    PaymentResultResponse result = (msg.obj instanceof PaymentResultResponse) ? (PaymentResultResponse) msg.obj : null;
                    // A parsed response counts as success only when its status is SUCCESS; any
                    // other status, or a null from a parse failure, becomes onFailure().
                    if (result != null && PaymentResultResponse.PaymentResultStatus.SUCCESS != result.status) {
                        result = null;
                    }

                    if (result != null) {
                        resultListener.onSuccess(result);
                    } else {
                        resultListener.onFailure();
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private final WebChromeClient consoleSilencer = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // No-op. Avoid writing console messages in logcat.
            return true;
        }
    };

    private final WebViewClient webClient = new WebViewClient() {
        // Per-client state lasts for the life of this fragment instance; pageUrl holds the URL
        // from the last onPageStarted.
        private String pageUrl;
        // Ensures the form is submitted only once, even if about:blank finishes loading again.
        private boolean aboutBlankCleared;

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // When BuildVersion.useStartedPageUrl() is true, the URL seen at page start replaces
            // the one passed here, and that URL decides which branch runs.
            if (BuildVersion.useStartedPageUrl()) {
                url = pageUrl;
            }

            if (url == null) {
                return;
            }

            String host = Uri.parse(url).getHost();

            if (isPaymentResultHost(host)) {
                // The flag is raised before the script is injected so the bridge callback it
                // triggers is accepted.
                awaitingPaymentResult = true;
                WebViewScripts.executeJavascript(view, "jsi_captaintrain.onJsonRetrieved(document.getElementById('response').innerHTML);");
            } else {
                // The first finish of the about:blank page means the injected form is rendered and
                // can be submitted.
                if (!aboutBlankCleared && "about:blank".equals(url)) {
                    WebViewScripts.submitForm(view);
                    aboutBlankCleared = true;
                }
                // Every page that is not the result page gets a fixed-width, user-scalable
                // viewport.
                WebViewScripts.setViewportContent(view, "width=400, height=device-height, initial-scale=1.0, minimum-scale=0.25, maximum-scale=4.0, user-scalable=1");
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each new navigation cancels any pending result, so a bridge call from an earlier
            // page is ignored.
            awaitingPaymentResult = false;

            if (BuildVersion.useStartedPageUrl()) {
                pageUrl = url;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            logNonFatal("onReceivedError(" + errorCode + ", " + description + ", " + failingUrl + ")");
            if (stateView != null) {
                stateView.setErrorTitle(R.string.ui_payment_threeDSecure_genericErrorTitle);
                stateView.setErrorSubtitle(R.string.ui_payment_threeDSecure_genericErrorSubtitle);
                // State 668 is passed as given; the error texts are set first so that state shows
                // them.
                stateView.setState(668);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the load, so the page stops and the error state is
            // shown.
            super.onReceivedSslError(view, handler, error);

            logNonFatal("onReceivedSslError(" + handler + ", " + error + ")");
            if (stateView != null) {
                stateView.setErrorTitle(R.string.ui_payment_threeDSecure_sslErrorTitle);
                stateView.setErrorSubtitle(R.string.ui_payment_threeDSecure_sslErrorSubtitle);
                stateView.setState(668);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * Matches the exact domain or any subdomain; a null host (for example from about:blank) never
     * matches.
     */
    private static boolean isPaymentResultHost(String host) {
        return host != null && (host.equals("trainline.eu") || host.endsWith(".trainline.eu"));
    }

    /**
     * Adds the message as a log line, then records a fresh exception so it is attached to a
     * non-fatal report.
     */
    private void logNonFatal(String message) {
        FirebaseCrashlytics.getInstance().log(message);
        FirebaseCrashlytics.getInstance().recordException(new Exception());
    }

    public static ThreeDSFragment newInstance(String verificationForm, TrackingContext sourceTracking) {
        ThreeDSFragment result = new ThreeDSFragment();
        Bundle args = new Bundle();
        args.putString("arg:verificationForm", verificationForm);
        args.putParcelable("arg:sourceTracking", sourceTracking);
        result.setArguments(args);
        return result;
    }

    @Override
    public TrackingPath getTrackingScreen() {
        // Relies on sourceTracking having been read from the arguments in onCreate, and on it
        // being non-null.
        return sourceTracking.getPath().append("payment", "threeDS");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @TargetApi(19)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        verificationForm = getArguments().getString("arg:verificationForm");
        sourceTracking = getArguments().getParcelable("arg:sourceTracking");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_three_ds, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cleared so WebView error callbacks after the view is gone skip the UI update.
        stateView = null;

        super.onDestroyView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebView webView = getWebView();
        // The form is loaded as data with base URL about:blank, which is the URL onPageFinished
        // checks before submitting it.
        webView.loadDataWithBaseURL("about:blank", verificationForm, "text/html", null, null);
        webView.setWebViewClient(webClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The bridge name must match the object the result-page script calls.
        webView.addJavascriptInterface(new PaymentJsCallback(), "jsi_captaintrain");

        stateView = (StatefulView) view.findViewById(R.id.stateful_view);
        stateView.setDataView(getWebView());
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    public interface ResultListener {

        void onSuccess(PaymentResultResponse result);

        void onFailure();
    }

    private final class PaymentJsCallback {
        @JavascriptInterface
        @Keep
        public void onJsonRetrieved(String jsonContents) {
            // Bridge calls made outside a result page, or a second call on the same page, are
            // ignored.
            if (!awaitingPaymentResult) {
                return;
            }
            awaitingPaymentResult = false;

            Logger.logDebug(LOG_TAG, jsonContents);

            PaymentResultResponse result = null;
            // Any parse error leaves result null, which the handler reports as failure.
            try {
                result = ApiClient.JsonParser.fromJson(new StringReader(jsonContents), PaymentResultResponse.class);
            } catch (Exception e) {
            }

            Message msg = Message.obtain();
            msg.what = 1638;
            msg.obj = result;
            mainHandler.sendMessage(msg);
        }
    }

    private final class DebugPageContentJsCallback {
        @JavascriptInterface
        @Keep
        public void onPageFinished(String contents) {
            // no-op
        }
    }
}
