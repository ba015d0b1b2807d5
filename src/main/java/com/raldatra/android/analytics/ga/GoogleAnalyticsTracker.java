/*
 * Application-wide singleton that owns the Google Analytics `Tracker` and sends every hit the app
 * records: screen views, add-to-cart, search, payment, order intent, currency switch and filter
 * events. Each hit is built by a `track*` method, often through `EcommerceHits` or a dedicated
 * builder. It is then sent through `sendWithParams` or `sendScreenHitWithParams`, which first
 * stamp the common platform and account dimensions. Between calls it keeps state: the `orderIds`
 * string used by those common dimensions, the last screen path tracked, and values such as "&uid",
 * "&cu" and the screen name set on the shared `Tracker`.
 */
package com.raldatra.android.analytics.ga;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldatra.android.R;
import com.raldatra.android.analytics.EcommerceHits;
import com.raldatra.android.analytics.OrderTrackingData;
import com.raldatra.android.app.AccountsModule;
import com.raldatra.android.app.FragmentCallbacks;
import com.raldatra.android.feature.analytics.ga.common.AccountHitParams;
import com.raldatra.android.feature.analytics.ga.common.CompositeHitParams;
import com.raldatra.android.feature.analytics.ga.common.PlatformHitParams;
import com.raldatra.android.feature.analytics.ga.GaParamsEvent;
import com.raldatra.android.feature.analytics.ga.HitBuildersWrapper;
import com.raldatra.android.feature.analytics.ga.journey.JourneyParamsFactory;
import com.raldatra.android.feature.analytics.ga.payment.PaymentHitBuilder;
import com.raldatra.android.feature.analytics.ga.payment.PaymentProductParams;
import com.raldatra.android.feature.analytics.ga.search.SearchHit;
import com.raldatra.android.feature.multi_currency.CurrencyFactory;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.response.BookResponse;
import com.raldatra.android.http.model.response.PaymentResponse;
import com.raldatra.android.util.DelimitedStringBuilder;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.tracking.TrackingPath;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleAnalyticsTracker {
    /**
     * Guards lazy creation of `instance`, so concurrent first calls create only one tracker.
     */
    private static final Object lock = new Object();
    private static GoogleAnalyticsTracker instance = null;

    private static final String tag = Logger.truncateTag(GoogleAnalyticsTracker.class.getSimpleName());

    private final GoogleAnalytics analytics;
    private final Tracker tracker;
    private final Context context;

    /**
     * ';'-joined folder IDs from the last non-empty `setOrderIds` call. It is read by
     * `PlatformHitParams` on every send.
     */
    private String orderIds;

    // Last known value of callbacks tracking state.
    private TrackingPath lastTrackingState;
    private CurrencyStore currencyInteractor;

    /**
     * Built with the application context by `getInstance`; the tracker is configured from
     * `R.xml.config_analytics_tracker`.
     */
    private GoogleAnalyticsTracker(Context context) {
        this.context = context;
        analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker(R.xml.config_analytics_tracker);
        currencyInteractor = CurrencyFactory.createCurrencyListInteractor(context);
    }

    /**
     * Rebuilt on every send, so each hit reflects the current `orderIds` and the account signed in
     * at that moment.
     */
    private CompositeHitParams createRequestParameters() {
        // create param providers
        final GaParamsEvent [] paramsEventArray = {
                new PlatformHitParams(orderIds),
                new AccountHitParams(AccountsModule.getInstance(context).getCurrentAccount())
        };

        // now that we have a array of param-providers create composite provider
        final CompositeHitParams compositeParams = new CompositeHitParams(
                Collections.unmodifiableList(Arrays.asList(paramsEventArray))
        );

        return compositeParams;
    }

    @NonNull
    public static GoogleAnalyticsTracker getInstance(Context context) {
        synchronized (lock) {
            if (null == instance) {
                // The application context is kept rather than the caller's, since the singleton
                // outlives any single screen.
                instance = new GoogleAnalyticsTracker(context.getApplicationContext());
            }

            return instance;
        }
    }

    public void setOptOut(boolean enable) {
        analytics.setAppOptOut(enable);
    }

    /**
     * A non-empty `id` is sent as dimension 10 on this hit. It is also set as "&uid" on the shared
     * tracker, so later hits carry it as well.
     */
    public void trackAddToCart(String id, BookResponse bookResponse) {
        final HitBuilders.ScreenViewBuilder trackingEvent = EcommerceHits.addCartDetails(
                new HitBuilders.ScreenViewBuilder().setProductAction(new ProductAction("add"))
                , bookResponse, context, currencyInteractor);

        if (!TextUtils.isEmpty(id)) {
            trackingEvent.setCustomDimension(10, id);
            tracker.set("&uid", id);
        }

        tracker.setScreenName("addToCart");
        sendScreenHitWithParams(trackingEvent);
    }

    /**
     * Expects `orderKey.segments` to hold at least one folder; the first folder's stations form
     * the label. A station that `getFare` cannot resolve contributes an empty name instead of
     * failing.
     */
    public void trackOrderIntent(@NonNull OrderTrackingData orderKey) {
        final HashMap<Integer, String> trackingDimensions = new HashMap<>();
        final HashMap<Integer, Integer> trackingMetrics = new HashMap<>();

        final Station departureStation = orderKey.order.getFare(orderKey.segments.get(0).departureStationId);
        final Station arrivalStation = orderKey.order.getFare(orderKey.segments.get(0).arrivalStationId);

        String departureName = "";
        String arrivalName = "";

        if (null != departureStation) {
            departureName = departureStation.name;
        }

        if (null != arrivalStation) {
            arrivalName = arrivalStation.name;
        }
        EcommerceHits.fillOrderParams(trackingDimensions, trackingMetrics, orderKey);

        // The promo code goes into dimension 27 only when `oneWay` is false. The action below is
        // also chosen from `oneWay`: `SUCCESS` when true, `FAILURE` when false.
        if (!orderKey.oneWay) {
            trackingDimensions.put(27, orderKey.promoCode);
        }

        sendEvent(EventCategory.ORDER_INTENT, orderKey.oneWay ? EventAction.SUCCESS : EventAction.FAILURE, new StringParamValue(EcommerceHits.joinRoute(departureName, arrivalName)), trackingDimensions, trackingMetrics);
    }

    public void trackCurrencySwitch(@NonNull String newCurrency) {
        final Map<Integer, String> dimensions = new HashMap<>();

        dimensions.put(31, newCurrency);
        dimensions.put(32, EventAction.SELECTED.label);

        // Looks up an `EventAction` constant named after the base currency code. When none
        // matches, `valueOfSafe` returns null and the event is sent with a null action.
        final EventAction eventAction = EventAction.valueOfSafe(EventAction.class, currencyInteractor.getBaseCode());
        // The label pairs the base ISO code with the new currency, such as "A|B" for base A
        // switched to B.
        final StringParamValue value = new StringParamValue(DelimitedStringBuilder.of(
                "|").append(currencyInteractor.getBaseCurrency().isoCode).append(newCurrency).toString());

        sendEvent(EventCategory.CURRENCY_SWITCHED, eventAction, value, dimensions, Collections.<Integer, Integer>emptyMap());
    }

    public void trackOrderSummary(@NonNull GaEvent gaEvent) {
        sendEvent(gaEvent.getCategory(), gaEvent.getAction(), gaEvent.getLabel(), gaEvent.getDimensions(), gaEvent.getMetrics());
    }

    public void trackEvent(@NonNull final EventCategory category, @NonNull final EventAction action) {
        trackEventWithLabel(category, action, null);
    }

    public void trackEventWithLabel(@NonNull final EventCategory category,
                                    @NonNull final EventAction action,
                                    @Nullable final ParamValue label) {
        // A null label is passed through as null rather than an empty string.
        sendWithParams(new HitBuilders.EventBuilder()
                .setCategory(category.label)
                .setAction(action.label)
                .setLabel(label != null ? label.getValue() : null));
    }

    /**
     * The common dimensions are set after the caller's own, so they are applied last on any shared
     * index.
     */
    private void sendWithParams(HitBuilders.EventBuilder builder) {
        for (Map.Entry<Integer, String> entry : createRequestParameters().getParams().entrySet()) {
            builder.setCustomDimension(entry.getKey(), entry.getValue());
        }
        tracker.send(builder.build());
    }

    private void sendScreenHitWithParams(HitBuilders.ScreenViewBuilder hit) {
        for (Map.Entry<Integer, String> entry : createRequestParameters().getParams().entrySet()) {
            hit.setCustomDimension(entry.getKey(), entry.getValue());
        }
        tracker.send(hit.build());
    }

    /**
     * Caller dimensions and metrics go on first; `sendWithParams` then adds the common dimensions
     * before sending. A null action or label is sent as null.
     */
    private void sendEvent(EventCategory eventCategory, EventAction eventAction, ParamValue paramValue, Map<Integer, String> dimensions, Map<Integer, Integer> metrics) {
        final HitBuilders.EventBuilder trackingEvent = new HitBuilders.EventBuilder();
        for (Map.Entry<Integer, String> entry : dimensions.entrySet()) {
            trackingEvent.setCustomDimension(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<Integer, Integer> entry : metrics.entrySet()) {
            trackingEvent.setCustomMetric(entry.getKey(), entry.getValue());
        }

        final String value = null != paramValue ? paramValue.getValue() : null;
        trackingEvent
                .setCategory(eventCategory.label)
                .setAction(null != eventAction ? eventAction.label : null)
                .setLabel(value);

        sendWithParams(trackingEvent);
    }

    /**
     * Joins each map's "id" entry with ';' and drops the trailing separator: IDs a and b give
     * "a;b". An empty list leaves the previous value in place, and a missing "id" is appended as
     * "null" by `StringBuilder`.
     */
    public void setOrderIds(List<Map<String, Object>> folders) {
        final StringBuilder orderId = new StringBuilder();

        for (Map<String, Object> folder : folders) {
            orderId.append(folder.get("id"));
            orderId.append(';');
        }

        if (orderId.length() > 0) {
            this.orderIds = orderId.substring(0, orderId.length() - 1);
        }
    }


    public void trackSearchResults(OrderTrackingData orderKey) {

        // Two separate screen hits are sent, one per product action, each rebuilt with the same
        // products from `orderKey`.
        final String[] actions = new String[]{"click", "detail"};

        for (String action : actions) {
            final String screenName = "Search Results";
            final HitBuilders.ScreenViewBuilder contentHit = EcommerceHits.buildCheckoutHit(screenName,
                    new HitBuilders.ScreenViewBuilder().setProductAction(new ProductAction(action)), orderKey);

            addUserId(orderKey, contentHit);

            tracker.setScreenName(orderKey.tracking.getPath().toString());
            sendScreenHitWithParams(contentHit);

        }
    }

    /**
     * A non-empty tracking label is treated as the user ID: dimension 10 on this hit and "&uid" on
     * the tracker.
     */
    private void addUserId(OrderTrackingData orderKey, HitBuilders.ScreenViewBuilder contentHit) {
        if (!TextUtils.isEmpty(orderKey.tracking.getLabel())) {
            contentHit.setCustomDimension(10, orderKey.tracking.getLabel());
            tracker.set("&uid", orderKey.tracking.getLabel());
        }
    }

    /**
     * `SearchHit` builds the hit and its screen name. Only the user ID and screen name are set on
     * the tracker here.
     */
    public void trackSearch(@NonNull final OrderTrackingData orderKey) {
        final String uid = orderKey.tracking.getLabel();
        final SearchHit searchHit = new SearchHit(new HitBuildersWrapper(), uid,
                orderKey, new JourneyParamsFactory());

        if (!TextUtils.isEmpty(uid)) {
            tracker.set("&uid", uid);
        }
        tracker.setScreenName(searchHit.getScreenName());

        sendScreenHitWithParams(searchHit.build());
    }


    /**
     * Only successful payments are sent; other responses produce no hit. The payment currency is
     * set as "&cu" on the shared tracker before sending.
     */
    public void trackPayment(String userId, @NonNull PaymentResponse paymentResponse) {
        if (paymentResponse.isSuccessful()) {
            final PaymentHitBuilder paymentHit = new PaymentHitBuilder(new HitBuildersWrapper(),
                    userId, currencyInteractor.getBaseCurrency(),
                    LocaleUtils.getCurrentLocale(context).getDisplayName(),
                    new PaymentProductParams(paymentResponse.payment),
                    paymentResponse, new JourneyParamsFactory());

            if (!TextUtils.isEmpty(userId)) {
                tracker.set("&uid", userId);
            }
            tracker.setScreenName(paymentHit.getHitType());
            tracker.set("&cu", paymentResponse.payment.currency);

            sendScreenHitWithParams(paymentHit.build());
        }
    }

    /**
     * Track the callbacks tracking state.
     *
     * @param callbacks The {@link FragmentCallbacks} which provides the tracking state.
     */
    public void trackTrackingState(final FragmentCallbacks callbacks) {

        // Returns early when there are no callbacks or when the callbacks report themselves as
        // tracked.
        if (callbacks == null || callbacks.isTracked()) {
            return;
        }

        final TrackingPath trackingPath = callbacks.getTrackingScreen();
        if (TrackingPath.EMPTY.equals(trackingPath)) {
            // Nothing to be tracked.
            return;
        }

        // Compared only with the previous tracked path, so the sequence A, A, B, A sends A, B, A.
        if (trackingPath.equals(lastTrackingState)) {
            // Make sure we don't track the same path repeatedly.
            return;
        }

        // Send metrics related to the screen accessed.
        final HitBuilders.ScreenViewBuilder screenEvent = new HitBuilders.ScreenViewBuilder();

        final String trackingLabel = callbacks.getTrackingLabel();
        if (!TextUtils.isEmpty(trackingLabel)) {
            screenEvent.setCustomDimension(10, trackingLabel);
            tracker.set("&uid", trackingLabel);
        }

        // Add the screen's custom dimensions.
        final Map<Integer, String> titles = callbacks.getTitles();

        for (Map.Entry<Integer, String> entry : titles.entrySet()) {
            screenEvent.setCustomDimension(entry.getKey(), entry.getValue());
        }

        // Add the currency dimensions.
        setCurrencyParams(screenEvent, currencyInteractor);

        // Set the view title on the GA object as well.
        final String viewTitle = trackingPath.toString();
        tracker.setScreenName(viewTitle);
        sendScreenHitWithParams(screenEvent);

        // Updated only after a hit is sent, so skipped calls never change the remembered path.
        lastTrackingState = trackingPath;
    }

    /**
     * Dimension 31 receives the base currency's ISO code and dimension 32 the code from
     * `getBaseCode`. `trackCurrencySwitch` uses the same two indices for the new currency and the
     * "selected" action.
     */
    private void setCurrencyParams(HitBuilders.ScreenViewBuilder screenEvent, CurrencyStore currencyStore) {
        final String baseIsoCode = currencyStore.getBaseCurrency().isoCode;
        final String userIsoCode = currencyStore.getBaseCode();

        screenEvent.setCustomDimension(31, baseIsoCode)
                .setCustomDimension(32, userIsoCode);
    }

    public void trackFilterApplied(String name) {
        EventAction eventAction;
        try {
            // Requires the exact constant name with no trimming or case change:
            // "FASTEST_SEARCH_FILTER" matches, "fastest" falls back to `UNKNOWN` and is logged.
            // Unlike `valueOfSafe`, this never yields a null action.
            eventAction = Enum.valueOf(EventAction.class, name);
        } catch (IllegalArgumentException me) {
            Logger.logErrorWithThrowable(tag, "Invalid constant" + name, me);
            eventAction = EventAction.UNKNOWN;
        }

        trackEvent(EventCategory.FILTERS_APPLIED, eventAction);
    }
}
