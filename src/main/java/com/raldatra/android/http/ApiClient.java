package com.raldatra.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.raldatra.android.CaptainApplication;
import com.raldatra.android.app.DeviceInfo;
import com.raldatra.android.feature.multi_currency.api.RatesResponse;
import com.raldatra.android.http.model.Direction;
import com.raldatra.android.http.model.request.EmailRequest;
import com.raldatra.android.http.model.request.RefusalRequest;
import com.raldatra.android.http.model.request.ResetPasswordRequest;
import com.raldatra.android.http.model.request.FacebookLoginRequest;
import com.raldatra.android.http.model.request.GoogleLoginRequest;
import com.raldatra.android.http.model.request.EmailLoginRequest;
import com.raldatra.android.http.model.request.SignupRequest;
import com.raldatra.android.http.model.request.TravelCardRequest;
import com.raldatra.android.http.model.request.IdentityDocumentRequest;
import com.raldatra.android.http.model.request.PassengerRequest;
import com.raldatra.android.http.model.request.PaymentCardRequest;
import com.raldatra.android.http.model.request.UserRequest;
import com.raldatra.android.http.model.request.PassengerRequest2;
import com.raldatra.android.http.model.request.PaymentRequest2;
import com.raldatra.android.http.model.request.PaymentCardRequest2;
import com.raldatra.android.http.model.request.CardRequest;
import com.raldatra.android.http.model.request.AuthRequest;
import com.raldatra.android.http.model.request.BookingRequest;
import com.raldatra.android.http.model.request.CancellationRequest;
import com.raldatra.android.http.model.request.CreditCardPaymentRequest;
import com.raldatra.android.http.model.request.CvvPaymentRequest;
import com.raldatra.android.http.model.request.DeviceRequest;
import com.raldatra.android.http.model.request.ExchangeRequest;
import com.raldatra.android.http.model.request.ExchangeRequest2;
import com.raldatra.android.http.model.request.InquiryRequest;
import com.raldatra.android.http.model.request.NotificationSource;
import com.raldatra.android.http.model.request.PartCancellationRequest;
import com.raldatra.android.http.model.request.PassengerCardRequest;
import com.raldatra.android.http.model.request.PassengerDocumentRequest;
import com.raldatra.android.http.model.request.PasswordChangeRequest;
import com.raldatra.android.http.model.request.PasswordRequest;
import com.raldatra.android.http.model.request.PaymentOrderRequest;
import com.raldatra.android.http.model.request.PaymentRequest;
import com.raldatra.android.http.model.request.SearchRequest;
import com.raldatra.android.http.model.response.MetaResponse;
import com.raldatra.android.http.model.response.IncidentsResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.http.model.response.OrderResponse;
import com.raldatra.android.http.model.response.BookingMetaResponse;
import com.raldatra.android.http.model.response.SearchResponse;
import com.raldatra.android.http.model.response.AccountResponse;
import com.raldatra.android.http.model.response.BookResponse;
import com.raldatra.android.http.model.response.CancelBookingResponse;
import com.raldatra.android.http.model.response.CancellationResponse;
import com.raldatra.android.http.model.response.CardsResponse;
import com.raldatra.android.http.model.response.EmailCheckResponse;
import com.raldatra.android.http.model.response.ExchangeResponse;
import com.raldatra.android.http.model.response.IdentificationResponse;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.http.model.response.PassengerResponse;
import com.raldatra.android.http.model.response.PaymentCardResponse;
import com.raldatra.android.http.model.response.ConfirmationResponse;
import com.raldatra.android.http.model.response.PaymentResponse;
import com.raldatra.android.http.model.response.TripDetailsResponse;
import com.raldatra.android.http.model.response.VerificationResponse;
import com.raldatra.android.http.services.ApiServices;
import com.raldatra.android.seatmap.SeatMapResponse;
import com.raldatra.android.seatmap.network.SeatMapService;
import com.raldatra.android.seatmap.network.request.SeatMapRequest;
import com.raldatra.android.util.DelimitedStringBuilder;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Single;

/**
 * One client per auth token, holding a Retrofit-backed API service and a seat map service that
 * share the same HTTP client, base URL and JSON converter. Most methods fix the notification
 * source to USER or APP before delegating.
 */
public final class ApiClient implements ApiService, ApiServices {

    /**
     * The singleton JSON-Gson instance that will be used when communicating with the server.
     */
    public static final Gson GSON = JsonConverterFactory.GSON;

    /**
     * The JSON reader and writer, under the name the models and adapters call it by.
     */
    public static final class JsonParser extends com.raldatra.android.http.JsonParser {
    }

    /**
     * The server API instances.
     */
    private static final Map<String, ApiClient> instances = new androidx.collection.ArrayMap<>();

    /**
     * The API service.
     */
    private final CaptainApi apiService;

    /**
     * The underlying application.
     */
    private final CaptainApplication app;

    /**
     * The seat map API service.
     */
    private final SeatMapService seatMapService;

    /**
     * The context must be the application object itself, not an activity or a wrapper, because it
     * is cast and kept for the lifetime of the cached instance.
     */
    private ApiClient(final Context context, final String authToken) {
        if (!(context instanceof CaptainApplication)) {
            throw new IllegalArgumentException("The application context must be a "
                + CaptainApplication.class.getName());
        }

        app = (CaptainApplication) context;

        // The base URL, the token-specific HTTP client and the JSON converter are all fixed here;
        // a client built for one token never switches to another.
        final Retrofit restAdapter = new Retrofit.Builder()
            .baseUrl(ApiBaseUrlInterceptor.getInstance(app).buildBaseUrl())
            .client(ClientFactory.getInstance(context, authToken).getClient())
            .addConverterFactory(JsonConverterFactory.INSTANCE)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            // Callbacks on the main thread, as Retrofit does on Android.
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build();

        // Both services come from the same adapter, so they share headers, interceptors and the
        // converter.
        apiService = CaptainApiFactory.createApi(app, restAdapter);
        seatMapService = restAdapter.create(SeatMapService.class);
    }

    /**
     * Gets the server API instance.
     *
     * @return The server API instance.
     */
    public static ApiClient getInstance(final Context context, final String authToken) {
        // The lookup and the insert happen under one lock so two threads asking for the same token
        // cannot each build a client.
        synchronized (ApiClient.class) {
            // A null token is a valid key in this map, giving a shared unauthenticated client.
            ApiClient instance = instances.get(authToken);
            if (instance == null) {
                instance = new ApiClient(context, authToken);
                instances.put(authToken, instance);
            }

            return instance;
        }
    }

    /**
     * Flattens the map into one string of "key:value" pairs joined by commas, for example {a=1,
     * b=2} gives "a:1,b:2". Entry order follows the map's iteration order, and an empty map gives
     * an empty string.
     */
    private String joinHeaders(final Map<String, String> headers) {
        final DelimitedStringBuilder builder = DelimitedStringBuilder.of(",");
        for (final Map.Entry<String, String> header : headers.entrySet()) {
            builder.append(header.getKey() + ":" + header.getValue());
        }

        return builder.toString();
    }

    public Call<ResponseBody> deleteCard(final String id) {
        return apiService.deleteCard(NotificationSource.APP, id);
    }

    public Call<BookingMetaResponse> deleteInquiry(final String expand) {
        return apiService.deleteInquiry(NotificationSource.USER, expand);
    }

    public Call<ResponseBody> deletePassenger(final String id) {
        return apiService.deletePassenger(NotificationSource.APP, id);
    }

    public Call<ResponseBody> deletePaymentCard(final String id) {
        return apiService.deletePaymentCard(NotificationSource.APP, id);
    }

    public Call<ResponseBody> deletePnr(final String data) {
        return apiService.deletePnr(NotificationSource.APP, data);
    }

    public Call<ExchangeResponse> getExchange(final String confirmationCode) {
        return apiService.getExchange(NotificationSource.USER, confirmationCode);
    }

    public Call<IncidentsResponse> getIncidents() {
        return apiService.getIncidents(NotificationSource.APP);
    }

    public Call<AccountResponse> getAuthorization(final NotificationSource source, final String authToken) {
        // An empty or null token sends no header value at all rather than an empty token string;
        // otherwise the value reads Token token="abc".
        final String auth = !TextUtils.isEmpty(authToken) ? "Token token=\"" + authToken + "\"" : null;

        return apiService.getUserWithToken(source, auth);
    }

    /**
     * Loads the details of an order.
     *
     * @param source The source that triggered this request.
     * @param id The order ID.
     * @return The call to perform the server request.
     */
    public Call<OrderResponse> getOrder(final NotificationSource source, final String id) {
        return apiService.getOrder(source, id);
    }

    /**
     * Loads the list of PNRs.
     *
     * @param source The source that triggered this request.
     * @param date If set, only PNRs since this date will be returned.
     * @return The call to perform the server request.
     */
    public Call<BookingMetaResponse> getPnrs(final NotificationSource source, final String date) {
        // A null date loads the full list; any other value, including an empty string, asks only
        // for changes since that date.
        if (date == null) {
            return apiService.getPnrs(source);
        } else {
            return apiService.getPnrsSince(source, date);
        }
    }

    /**
     * Loads several PNRs by their IDs.
     *
     * @param source The source that triggered this request.
     * @param ids The PNR IDs.
     * @return The call to perform the server request.
     */
    public Call<BookingMetaResponse> getPnrsByIds(final NotificationSource source, final List<String> ids) {
        return apiService.getPnrsByIds(source, ids);
    }

    /**
     * Loads the PNRs for a date.
     *
     * @param source The source that triggered this request.
     * @param date The date, as a string.
     * @return The call to perform the server request.
     */
    public Call<BookingMetaResponse> getPnrsByDate(final NotificationSource source, final String date) {
        return apiService.getPnrsByDate(source, date);
    }

    /**
     * Loads the user account.
     *
     * @param source The source that triggered this request.
     * @param lastUpdated If set, only changes since this date will be returned.
     * @return The call to perform the server request.
     */
    public Call<MetaAccountResponse> getUser(final NotificationSource source, final String lastUpdated) {
        // As with the order list, null means a full reload and any non-null value means an
        // incremental fetch.
        if (lastUpdated == null) {
            return apiService.getUser(source);
        } else {
            return apiService.getUserSince(source, lastUpdated);
        }
    }

    public Call<AccountResponse> identifyGoogleAccount(final AuthRequest authRequest) {
        return apiService.identifyGoogleAccount(NotificationSource.USER, authRequest);
    }

    public Call<InquiryResponse> refuseInquiry(final String place, final RefusalRequest refusalRequest) {
        return apiService.refuseInquiry(NotificationSource.USER, place, refusalRequest);
    }

    /**
     * Requests a password reset link to be sent to an email.
     *
     * @param passwordResetRequest The request.
     * @return The call to perform the server request.
     */
    public Call<ResponseBody> requestPasswordReset(final EmailRequest passwordResetRequest) {
        return apiService.requestPasswordReset(NotificationSource.USER, passwordResetRequest);
    }

    /**
     * Resets a user password from a token.
     *
     * @param passwordRequest The request.
     * @return The call to perform the server request.
     */
    public Call<AccountResponse> resetPassword(final ResetPasswordRequest passwordRequest) {
        return apiService.resetPassword(NotificationSource.USER, passwordRequest);
    }

    /**
     * Searches for available trips.
     *
     * @param searchRequest The request.
     * @return The call to perform the server request.
     */
    public Call<SearchResponse> searchTrains(final SearchRequest searchRequest) {
        return apiService.searchTrains(NotificationSource.USER, searchRequest);
    }

    @Override
    public Single<RatesResponse> getCurrencies() {
        // Unlike most calls here, this returns a Single and passes no notification source.
        return apiService.getDisplayExchangeRates();
    }

    /**
     * Loads a specific trip details.
     *
     * @param folderId The search folder ID.
     * @param tripId The trip ID.
     * @param direction The direction of the trip to load.
     * @return The call to perform the server request.
     */
    public Call<TripDetailsResponse> getFolder(final String folderId, final String tripId, final Direction direction, final String lang) {
        return apiService.getFolder(NotificationSource.USER, folderId, tripId, direction, lang);
    }

    /**
     * Loads the list of search results in the folder given in parameter.
     *
     * @param folderId The search folder ID.
     * @param originTime The minimum departure time accepted.
     * @param headers The HTTP headers.
     * @return The call to perform the server request.
     */
    public Call<SearchResponse> getOutwardFolderResults(
        final String folderId,
        final String originTime,
        final Map<String, String> headers,
        final String lang
    ) {

        // The extra headers are not sent one by one; they are folded into a single string argument
        // by joinHeaders.
        return apiService.getOutwardFolderResults(NotificationSource.USER, folderId, originTime, joinHeaders(headers), lang);
    }

    /**
     * Loads the list of search results in the folder given in parameter.
     *
     * @param folderId The search folder ID.
     * @param lastDepartTime The last departure time.
     * @param headers The HTTP headers.
     * @return The call to perform the server request.
     */
    public Call<SearchResponse> getNextFolderResults(
        final String folderId,
        final String lastDepartTime,
        final Map<String, String> headers,
        final String lang
    ) {

        return apiService.getNextFolderResults(NotificationSource.USER, folderId, lastDepartTime, joinHeaders(headers), lang);
    }

    /**
     * Loads the list of following search results.
     *
     * @param folderId The search folder ID.
     * @param lastDepartTime The last departure time.
     * @return The call to perform the server request.
     */
    public Call<SearchResponse> getNextSearchResults(final String folderId, final String lastDepartTime) {
        return apiService.getNextSearchResults(NotificationSource.USER, folderId, lastDepartTime);
    }

    /**
     * Loads the list of preceding search results.
     *
     * @param folderId The search folder ID.
     * @param lastDepartTime The last departure time.
     * @return The call to perform the server request.
     */
    public Call<SearchResponse> getPreviousSearchResults(final String folderId, final String lastDepartTime) {
        return apiService.getPreviousSearchResults(NotificationSource.USER, folderId, lastDepartTime);
    }

    /**
     * Loads the list of preceding search results in the folder given in parameter.
     *
     * @param folderId The search folder ID.
     * @param lastDepartTime The last departure time.
     * @param headers The HTTP headers.
     * @return The call to perform the server request.
     */
    public Call<SearchResponse> getPreviousFolderResults(
        final String folderId,
        final String lastDepartTime,
        final Map<String, String> headers,
        final String lang
    ) {

        return apiService.getPreviousFolderResults(NotificationSource.USER, folderId, lastDepartTime, joinHeaders(headers), lang);
    }

    /**
     * Sign's in from email and password.
     *
     * @param signinRequest The email and password to login with.
     * @return The call to perform the server request.
     */
    public Call<AccountResponse> signIn(final EmailLoginRequest signinRequest) {
        return apiService.signIn(NotificationSource.USER, signinRequest);
    }

    /**
     * Sign's in from a Facebook access token.
     *
     * @param signinRequest The access token (and other data) to login with.
     * @return The call to perform the server request.
     */
    public Call<AccountResponse> signInWithFacebook(final FacebookLoginRequest signinRequest) {
        return apiService.signInWithFacebook(NotificationSource.USER, signinRequest);
    }

    /**
     * Sign's in with Google.
     *
     * @param signinRequest The data to login with.
     * @return The call to perform the server request.
     */
    public Call<AccountResponse> signInWithGoogle(final GoogleLoginRequest signinRequest) {
        return apiService.signInWithGoogle(NotificationSource.USER, signinRequest);
    }


    /**
     * Load a seat map.
     *
     * @param seatMapRequest the request
     *
     * @return the call to perform the server request
     */
    @Override
    public Call<SeatMapResponse> fetchSeatMap(final SeatMapRequest seatMapRequest) {
        return seatMapService.fetchSeatMap(NotificationSource.USER, seatMapRequest);
    }

    /**
     * Signs out the current authenticated user.
     *
     * @param authToken The authentication token of the session.
     * @return The call to perform the server request.
     */
    public Call<ResponseBody> deleteCurrentSession(final String authToken) {
        // Same token formatting as getAuthorization, so the session being deleted is the one named
        // by the given token rather than the one this client was built with.
        final String auth = !TextUtils.isEmpty(authToken) ? "Token token=\"" + authToken + "\"" : null;

        return apiService.deleteCurrentSession(NotificationSource.USER, auth);
    }

    /**
     * Book the train trip specified in parameter.
     *
     * @param bookingRequest The booking details.
     * @return The call to perform the server request.
     */
    public Call<BookResponse> bookTrip(final BookingRequest bookingRequest) {
        return apiService.bookTrip(NotificationSource.USER, bookingRequest);
    }

    /**
     * Creates a new account with the provided information.
     *
     * @param signupRequest The information of the account to create.
     * @return The call to perform the server request.
     */
    public Call<AccountResponse> signUp(final SignupRequest signupRequest) {
        return apiService.signUp(NotificationSource.USER, signupRequest);
    }

    /**
     * Changes the user email.
     *
     * @param source The change request.
     * @return The call to perform the server request.
     */
    public Call<MetaResponse> changeEmail(final PasswordChangeRequest source) {
        return apiService.changeEmail(NotificationSource.USER, source);
    }


    /**
     * Updates a card's attributes.
     *
     * @param cardCode The card code.
     * @param cardRequest The attributes to update.
     * @return The call to perform the server request.
     */
    public Call<CardsResponse> updateCard(final String cardCode, final TravelCardRequest cardRequest) {
        return apiService.updateCard(NotificationSource.USER, cardCode, cardRequest);
    }

    /**
     * Changes the user password.
     *
     * @param source The change request.
     * @return The call to perform the server request.
     */
    public Call<MetaResponse> changePassword(final PasswordRequest source) {
        return apiService.changePassword(NotificationSource.USER, source);
    }

    /**
     * Registers the current device.
     *
     * @param deviceRequest The data to register the device.
     * @return The call to perform the server request.
     */
    public Call<ResponseBody> registerDevice(final DeviceRequest deviceRequest) {
        return apiService.registerDevice(NotificationSource.APP, deviceRequest);
    }

    /**
     * Checks an email for single sign-on.
     *
     * @param cardCode The value to check.
     * @return The call to perform the server request.
     */
    public Call<EmailCheckResponse> checkSsoEmail(final String cardCode) {
        return apiService.checkSsoEmail(NotificationSource.USER, cardCode);
    }

    /**
     * Updates an identification document's attributes.
     *
     * @param documentCode The document code.
     * @param attributes The attributes to update.
     * @return The call to perform the server request.
     */
    public Call<IdentificationResponse> updateIdentificationDocument(
        final String documentCode,
        final IdentityDocumentRequest attributes
    ) {

        return apiService.updateIdentificationDocument(NotificationSource.USER, documentCode, attributes);
    }

    /**
     * Updates a passenger's attributes.
     *
     * @param passengerCode The passenger code.
     * @param attributes The attributes to update.
     * @return The call to perform the server request.
     */
    public Call<ResponseBody> updatePassenger(final String passengerCode, final PassengerRequest attributes) {
        return apiService.updatePassenger(NotificationSource.USER, passengerCode, attributes);
    }

    /**
     * Updates a payment card.
     *
     * @param cardCode The payment card code.
     * @param paymentCardRequest The parameters to update the payment card with.
     * @return The call to perform the server request.
     */
    public Call<ResponseBody> updatePaymentCard(final String cardCode, final PaymentCardRequest paymentCardRequest) {
        return apiService.updatePaymentCard(NotificationSource.USER, cardCode, paymentCardRequest);
    }

    /**
     * Cancel the reservation item corresponding to the ID provided in parameter.
     *
     * @param id The reservation ID to cancel.
     * @param cancellationRequest The cancellation request.
     * @return The call to perform the server request.
     */
    public Call<CancelBookingResponse> updateCancellation(
        final String id,
        final CancellationRequest cancellationRequest
    ) {

        return apiService.updateCancellation(NotificationSource.USER, id, cancellationRequest);
    }

    /**
     * Cancels a reservation item of an order.
     *
     * @param reservationId the reservation id
     * @param itemId the item id
     * @param cancellationRequest the cancellation request
     * @return The call to perform the server request.
     */
    public Call<CancelBookingResponse> updateOrderCancellation(
        final String reservationId,
        final String itemId,
        final CancellationRequest cancellationRequest
    ) {

        return apiService.updateOrderCancellation(
            NotificationSource.USER,
            reservationId,
            itemId,
            cancellationRequest
        );
    }

    public Call<ExchangeResponse> updateExchange(
        final String confirmationCode,
        final ExchangeRequest exchangeRequest
    ) {

        return apiService.updateExchange(NotificationSource.USER, confirmationCode, exchangeRequest);
    }

    /**
     * Updates a user account to the values given in parameter.
     *
     * @param userRequest The user attributes.
     * @return The call to perform the server request.
     */
    public Call<MetaAccountResponse> updateUser(final UserRequest userRequest) {
        // Sent with the APP source, unlike most user-facing calls, which use USER.
        return apiService.updateUser(NotificationSource.APP, userRequest);
    }

    /**
     * Updates a user account to the values given in parameter, as a {@link Single}.
     *
     * @param userRequest The user attributes.
     * @return The single emitting the server response.
     */
    @Override
    public Single<MetaAccountResponse> updateUserRx(final UserRequest userRequest) {
        return apiService.updateUserRx(NotificationSource.APP, userRequest);
    }


    /**
     * Confirms an order payment.
     *
     * @param orderId the order identifier
     * @param paymentRequest the data to confirm the payment
     * @return The call to perform the server request.
     */
    public Call<PaymentResponse> confirmPaymentByCard(
        final String orderId,
        final PaymentOrderRequest paymentRequest
    ) {

        return apiService.confirmPaymentByCard(NotificationSource.USER, orderId, paymentRequest);
    }

    /**
     * Confirms an order payment.
     *
     * @param orderCode the order code
     * @param paymentRequest the data to confirm the payment
     * @return The call to perform the server request.
     */
    public Call<PaymentResponse> confirmPaymentByToken(
        final String orderCode,
        final CreditCardPaymentRequest paymentRequest
    ) {

        return apiService.confirmPaymentByToken(NotificationSource.USER, orderCode, paymentRequest);
    }

    /**
     * The request to confirm a payment when a CVV check is needed.
     *
     * @param orderCode the order code
     * @param paymentRequest the data to confirm the payment
     * @return The call to perform the server request.
     */
    public Call<PaymentResponse> confirmPayment(
        final String orderCode,
        final CvvPaymentRequest paymentRequest
    ) {

        return apiService.confirmPayment(NotificationSource.USER, orderCode, paymentRequest);
    }

    /**
     * Creates the cancellation ticket (refund request) of the given order or reservation item.
     *
     * @param cancellationRequest The cancellation request.
     * @return The call to perform the server request.
     */
    public Call<CancellationResponse> createCancellation(
        final PartCancellationRequest cancellationRequest
    ) {

        return apiService.createCancellation(NotificationSource.USER, cancellationRequest);
    }

    /**
     * Creates the cancellation ticket (refund request) of the given order or reservation item.
     *
     * @param tripCode the order identifier
     * @param cancellationRequest The cancellation request.
     * @return The call to perform the server request.
     */
    public Call<CancellationResponse> createOrderCancellation(
        final String tripCode,
        final PartCancellationRequest cancellationRequest
    ) {

        return apiService.createOrderCancellation(
            NotificationSource.USER,
            tripCode,
            cancellationRequest
        );
    }

    /**
     * Creates a new card.
     *
     * @param passengerCardRequest The card attributes.
     * @return The call to perform the server request.
     */
    public Call<CardsResponse> createCard(
        final PassengerCardRequest passengerCardRequest
    ) {

        return apiService.createCard(NotificationSource.USER, passengerCardRequest);
    }

    /**
     * Creates a new exchange request
     *
     * @param exchangeRequest The exchange request.
     * @return The call to perform the server request.
     */
    public Call<ExchangeResponse> createExchange(final ExchangeRequest2 exchangeRequest) {
        return apiService.createExchange(NotificationSource.USER, exchangeRequest);
    }

    /**
     * Creates a new identification document.
     *
     * @param identificationDocumentRequest The document attributes.
     * @return The call to perform the server request.
     */
    public Call<IdentificationResponse> createIdentificationDocument(
        final PassengerDocumentRequest identificationDocumentRequest
    ) {

        return apiService.createIdentificationDocument(
            NotificationSource.USER,
            identificationDocumentRequest
        );
    }

    /**
     * Creates a new inquiry.
     *
     * @param inquiryRequest The inquiry data.
     * @return The call to perform the server request.
     */
    public Call<InquiryResponse> createInquiry(final InquiryRequest inquiryRequest) {
        return apiService.createInquiry(NotificationSource.USER, inquiryRequest);
    }

    /**
     * Creates a new passenger.
     *
     * @param passengerRequest The passenger attributes.
     * @return The call to perform the server request.
     */
    public Call<PassengerResponse> createPassenger(
        final PassengerRequest2 passengerRequest
    ) {

        return apiService.createPassenger(NotificationSource.USER, passengerRequest);
    }

    /**
     * Verifies a payment, sending the device user agent.
     *
     * @param searchRequest the data to verify the payment
     * @return The call to perform the server request.
     */
    public Call<ConfirmationResponse> postPaymentQuote(final PaymentRequest searchRequest) {
        // The user agent is read from the device each time, so it reflects the current app state
        // at call time.
        final String userAgent = DeviceInfo.getUserAgentInfo(app);
        return apiService.postPaymentQuote(NotificationSource.USER, userAgent, searchRequest);
    }

    /**
     * Posts a payment with its items, sending the device user agent.
     *
     * @param searchRequest the payment data
     * @return The call to perform the server request.
     */
    public Call<VerificationResponse> postPaymentWithItems(final PaymentRequest2 searchRequest) {
        final String userAgent = DeviceInfo.getUserAgentInfo(app);
        return apiService.postPaymentWithItems(NotificationSource.USER, userAgent, searchRequest);
    }

    /**
     * Verifies a payment, sending the device user agent.
     *
     * @param searchRequest the data to verify the payment
     * @return The call to perform the server request.
     */
    public Call<VerificationResponse> postPayment(final PaymentCardRequest2 searchRequest) {
        final String userAgent = DeviceInfo.getUserAgentInfo(app);
        return apiService.postPayment(NotificationSource.USER, userAgent, searchRequest);
    }

    /**
     * Creates a payment card.
     *
     * @param getStationsRequest the payment card data
     * @return The call to perform the server request.
     */
    public Call<PaymentCardResponse> createPaymentCard(final CardRequest getStationsRequest) {
        return apiService.createPaymentCard(NotificationSource.USER, getStationsRequest);
    }

    /**
     * Deletes the user account.
     *
     * @param userAgent the value sent with the request
     * @return The call to perform the server request.
     */
    public Call<ResponseBody> deleteAccount(final String userAgent) {
        // This check has no effect; the user agent is passed on whether it is empty or not.
        if (!TextUtils.isEmpty(userAgent)) {
        }

        return apiService.deleteAccount(NotificationSource.USER, userAgent);
    }
}
