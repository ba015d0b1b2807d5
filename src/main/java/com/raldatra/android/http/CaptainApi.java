/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, and Retrofit generates the
 * implementation. Nothing is sent until a returned Call is executed or enqueued, or a returned
 * Single is subscribed. Every method except getDisplayExchangeRates takes a NotificationSource and
 * sends it as the X-CT-Request-Context header. Every method except checkSsoEmail fixes Accept:
 * application/json. Searches are paged and opened through a searchId path segment. Payments are
 * posted to payments and confirmed under payments/{id}/confirm, and each step has several body
 * variants. The nested AuthorizationHeader helper builds Token token="..." strings for
 * Authorization header values.
 */
package com.raldatra.android.http;

import com.raldatra.android.feature.multi_currency.api.RatesResponse;
import com.raldatra.android.http.model.Direction;
import com.raldatra.android.http.model.request.BookingRequest;
import com.raldatra.android.http.model.request.CancellationRequest;
import com.raldatra.android.http.model.request.CardRequest;
import com.raldatra.android.http.model.request.CreditCardPaymentRequest;
import com.raldatra.android.http.model.request.CvvPaymentRequest;
import com.raldatra.android.http.model.request.DeviceRequest;
import com.raldatra.android.http.model.request.EmailLoginRequest;
import com.raldatra.android.http.model.request.EmailRequest;
import com.raldatra.android.http.model.request.ExchangeRequest;
import com.raldatra.android.http.model.request.ExchangeRequest2;
import com.raldatra.android.http.model.request.FacebookLoginRequest;
import com.raldatra.android.http.model.request.GoogleLoginRequest;
import com.raldatra.android.http.model.request.IdentityDocumentRequest;
import com.raldatra.android.http.model.request.InquiryRequest;
import com.raldatra.android.http.model.request.NotificationSource;
import com.raldatra.android.http.model.request.PartCancellationRequest;
import com.raldatra.android.http.model.request.PassengerCardRequest;
import com.raldatra.android.http.model.request.PassengerDocumentRequest;
import com.raldatra.android.http.model.request.PassengerRequest;
import com.raldatra.android.http.model.request.PassengerRequest2;
import com.raldatra.android.http.model.request.PasswordChangeRequest;
import com.raldatra.android.http.model.request.PasswordRequest;
import com.raldatra.android.http.model.request.PaymentCardRequest;
import com.raldatra.android.http.model.request.PaymentCardRequest2;
import com.raldatra.android.http.model.request.PaymentOrderRequest;
import com.raldatra.android.http.model.request.PaymentRequest;
import com.raldatra.android.http.model.request.PaymentRequest2;
import com.raldatra.android.http.model.request.RefusalRequest;
import com.raldatra.android.http.model.request.ResetPasswordRequest;
import com.raldatra.android.http.model.request.SearchRequest;
import com.raldatra.android.http.model.request.SignupRequest;
import com.raldatra.android.http.model.request.TravelCardRequest;
import com.raldatra.android.http.model.request.UserRequest;
import com.raldatra.android.http.model.request.AuthRequest;
import com.raldatra.android.http.model.response.AccountResponse;
import com.raldatra.android.http.model.response.BookResponse;
import com.raldatra.android.http.model.response.BookingMetaResponse;
import com.raldatra.android.http.model.response.CancelBookingResponse;
import com.raldatra.android.http.model.response.CancellationResponse;
import com.raldatra.android.http.model.response.CardsResponse;
import com.raldatra.android.http.model.response.ConfirmationResponse;
import com.raldatra.android.http.model.response.EmailCheckResponse;
import com.raldatra.android.http.model.response.ExchangeResponse;
import com.raldatra.android.http.model.response.IdentificationResponse;
import com.raldatra.android.http.model.response.IncidentsResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.http.model.response.MetaResponse;
import com.raldatra.android.http.model.response.OrderResponse;
import com.raldatra.android.http.model.response.PassengerResponse;
import com.raldatra.android.http.model.response.PaymentCardResponse;
import com.raldatra.android.http.model.response.PaymentResponse;
import com.raldatra.android.http.model.response.SearchResponse;
import com.raldatra.android.http.model.response.TripDetailsResponse;
import com.raldatra.android.http.model.response.VerificationResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Single;

public interface CaptainApi {
    @Headers({"Accept: application/json"})
    @POST("search")
    Call<SearchResponse> searchTrains(@Header("X-CT-Request-Context") NotificationSource notificationSource, @Body SearchRequest searchRequest);

    /**
     * Pages back through an earlier search. A null currency drops local_currency, so the URL is
     * just search/{searchId}/previous. A value such as EUR gives
     * search/{searchId}/previous?local_currency=EUR.
     */
    @Headers({"Accept: application/json"})
    @GET("search/{searchId}/previous")
    Call<SearchResponse> getPreviousSearchResults(@Header("X-CT-Request-Context") NotificationSource notificationSource, @Path("searchId") String searchId, @Query("local_currency") String currency);

    @Headers({"Accept: application/json"})
    @GET("search/{searchId}/next")
    Call<SearchResponse> getNextSearchResults(@Header("X-CT-Request-Context") NotificationSource notificationSource, @Path("searchId") String searchId, @Query("local_currency") String currency);

    /**
     * With searchId s1, id f2 and a null comfortClasses, the request is search/s1/f2 with only
     * local_currency added. comfortClasses is one string, so it is sent exactly as the caller
     * builds it.
     */
    @Headers({"Accept: application/json"})
    @GET("search/{searchId}/{outwardFolderId}")
    Call<SearchResponse> getOutwardFolderResults(@Header("X-CT-Request-Context") NotificationSource context, @Path("searchId") String searchId, @Path("outwardFolderId") String id, @Query("comfort_classes") String comfortClasses, @Query("local_currency") String currency);

    /**
     * Paging counterpart of getOutwardFolderResults, with the same path and query parameters plus
     * a trailing next segment.
     */
    @Headers({"Accept: application/json"})
    @GET("search/{searchId}/{outwardFolderId}/next")
    Call<SearchResponse> getNextFolderResults(@Header("X-CT-Request-Context") NotificationSource context, @Path("searchId") String searchId, @Path("outwardFolderId") String id, @Query("comfort_classes") String comfortClasses, @Query("local_currency") String currency);

    /**
     * Mirror of getNextFolderResults for earlier results; the two differ only in the final path
     * segment.
     */
    @Headers({"Accept: application/json"})
    @GET("search/{searchId}/{outwardFolderId}/previous")
    Call<SearchResponse> getPreviousFolderResults(@Header("X-CT-Request-Context") NotificationSource context, @Path("searchId") String searchId, @Path("outwardFolderId") String id, @Query("comfort_classes") String comfortClasses, @Query("local_currency") String currency);

    /**
     * One of two methods returning an RxJava 1 Single, and the only one with no context header.
     * Retrofit can build it only if its instance has an RxJava call adapter factory registered.
     * The request runs when the Single is subscribed.
     */
    @Headers({"Accept: application/json"})
    @GET("display_exchange_rates")
    Single<RatesResponse> getDisplayExchangeRates();

    /**
     * direction becomes the direction query parameter through the Retrofit instance's string
     * conversion, which by default is toString().
     */
    @Headers({"Accept: application/json"})
    @GET("search/{searchId}/folders/{folderId}")
    Call<TripDetailsResponse> getFolder(@Header("X-CT-Request-Context") NotificationSource context, @Path("searchId") String searchId, @Path("folderId") String id, @Query("direction") Direction direction, @Query("local_currency") String currency);

    /**
     * A Call<ResponseBody> is returned unparsed, and the caller must close the body after a
     * successful response to release the OkHttp connection. This holds for every
     * Call<ResponseBody> in this interface.
     */
    @Headers({"Accept: application/json"})
    @POST("devices")
    Call<ResponseBody> registerDevice(@Header("X-CT-Request-Context") NotificationSource context, @Body DeviceRequest deviceRequest);

    /**
     * The include list is fixed in the relative URL, so every request carries
     * include=after_sales_charges,coupons,payment_cards,supervisors. The three user GET methods
     * share this URL.
     */
    @Headers({"Accept: application/json"})
    @GET("user?include=after_sales_charges,coupons,payment_cards,supervisors")
    Call<MetaAccountResponse> getUser(@Header("X-CT-Request-Context") NotificationSource context);

    /**
     * Retrofit appends since after the fixed query, so since=X yields
     * user?include=after_sales_charges,coupons,payment_cards,supervisors&since=X. A null since
     * leaves the request identical to getUser.
     */
    @Headers({"Accept: application/json"})
    @GET("user?include=after_sales_charges,coupons,payment_cards,supervisors")
    Call<MetaAccountResponse> getUserSince(@Header("X-CT-Request-Context") NotificationSource context, @Query("since") String since);

    /**
     * Same URL as getUser, but the body is parsed as AccountResponse. The caller's Authorization
     * value is sent verbatim, so any formatting such as AuthorizationHeader.tokenValue must be
     * applied before the call. A null authCode omits the header.
     */
    @Headers({"Accept: application/json"})
    @GET("user?include=after_sales_charges,coupons,payment_cards,supervisors")
    Call<AccountResponse> getUserWithToken(@Header("X-CT-Request-Context") NotificationSource notificationSource, @Header("Authorization") String authCode);

    /**
     * updateUser and updateUserRx send the same PUT user request and differ only in return type.
     */
    @Headers({"Accept: application/json"})
    @PUT("user")
    Call<MetaAccountResponse> updateUser(@Header("X-CT-Request-Context") NotificationSource context, @Body UserRequest userRequest);

    /**
     * The Rx variant starts a new request for each subscription to the returned Single.
     */
    @Headers({"Accept: application/json"})
    @PUT("user")
    Single<MetaAccountResponse> updateUserRx(@Header("X-CT-Request-Context") NotificationSource notificationSource, @Body UserRequest userRequest);

    @Headers({"Accept: application/json"})
    @POST("payment_cards")
    Call<PaymentCardResponse> createPaymentCard(@Header("X-CT-Request-Context") NotificationSource notificationSource, @Body CardRequest cardRequest);

    /**
     * Updates the payment card named by id, and returns a raw body that the caller must close.
     */
    @Headers({"Accept: application/json"})
    @PUT("payment_cards/{id}")
    Call<ResponseBody> updatePaymentCard(@Header("X-CT-Request-Context") NotificationSource context, @Path("id") String id, @Body PaymentCardRequest paymentCardRequest);

    /**
     * Three methods post to payments. This one sends PaymentRequest and parses
     * ConfirmationResponse. postPaymentWithItems sends PaymentRequest2 and postPayment sends
     * PaymentCardRequest2, and both parse VerificationResponse. The body class alone decides what
     * JSON the converter writes. digiTinkHash goes in X-CT-Digitink and is left out when null.
     */
    @Headers({"Accept: application/json"})
    @POST("payments")
    Call<ConfirmationResponse> postPaymentQuote(@Header("X-CT-Request-Context") NotificationSource context, @Header("X-CT-Digitink") String digiTinkHash, @Body PaymentRequest paymentRequest);

    /**
     * Three methods confirm at payments/{id}/confirm with different bodies. This one sends
     * PaymentOrderRequest, confirmPaymentByToken sends CreditCardPaymentRequest and confirmPayment
     * sends CvvPaymentRequest. All three parse PaymentResponse.
     */
    @Headers({"Accept: application/json"})
    @POST("payments/{id}/confirm")
    Call<PaymentResponse> confirmPaymentByCard(@Header("X-CT-Request-Context") NotificationSource context, @Path("id") String id, @Body PaymentOrderRequest paymentOrderRequest);

    @Headers({"Accept: application/json"})
    @POST("payments/{id}/confirm")
    Call<PaymentResponse> confirmPaymentByToken(@Header("X-CT-Request-Context") NotificationSource context, @Path("id") String id, @Body CreditCardPaymentRequest creditCardPaymentRequest);

    /**
     * Shares the payments endpoint with postPaymentQuote and postPayment, but sends
     * PaymentRequest2.
     */
    @Headers({"Accept: application/json"})
    @POST("payments")
    Call<VerificationResponse> postPaymentWithItems(@Header("X-CT-Request-Context") NotificationSource context, @Header("X-CT-Digitink") String digiTinkHash, @Body PaymentRequest2 paymentRequest);

    @Headers({"Accept: application/json"})
    @POST("payments/{id}/confirm")
    Call<PaymentResponse> confirmPayment(@Header("X-CT-Request-Context") NotificationSource context, @Path("id") String id, @Body CvvPaymentRequest cvvPaymentRequest);

    @Headers({"Accept: application/json"})
    @POST("payments")
    Call<VerificationResponse> postPayment(@Header("X-CT-Request-Context") NotificationSource notificationSource, @Header("X-CT-Digitink") String digiTinkHash, @Body PaymentCardRequest2 paymentCardRequest);

    @Headers({"Accept: application/json"})
    @POST("book")
    Call<BookResponse> bookTrip(@Header("X-CT-Request-Context") NotificationSource context, @Body BookingRequest bookingRequest);

    /**
     * The sign-in, sign-up and Google identify calls take no Authorization parameter and parse
     * AccountResponse. They differ only in path and body class.
     */
    @Headers({"Accept: application/json"})
    @POST("account/signin")
    Call<AccountResponse> signIn(@Header("X-CT-Request-Context") NotificationSource context, @Body EmailLoginRequest emailLoginRequest);

    @Headers({"Accept: application/json"})
    @POST("account/signup")
    Call<AccountResponse> signUp(@Header("X-CT-Request-Context") NotificationSource context, @Body SignupRequest signupRequest);

    @Headers({"Accept: application/json"})
    @POST("account/google/signin")
    Call<AccountResponse> signInWithGoogle(@Header("X-CT-Request-Context") NotificationSource context, @Body GoogleLoginRequest googleLoginRequest);

    @Headers({"Accept: application/json"})
    @POST("account/google/identify")
    Call<AccountResponse> identifyGoogleAccount(@Header("X-CT-Request-Context") NotificationSource context, @Body AuthRequest authRequest);

    @Headers({"Accept: application/json"})
    @POST("account/facebook/signin")
    Call<AccountResponse> signInWithFacebook(@Header("X-CT-Request-Context") NotificationSource context, @Body FacebookLoginRequest facebookLoginRequest);

    /**
     * The email change is sent with a PasswordChangeRequest body, and its result is parsed as
     * MetaResponse, like changePassword.
     */
    @Headers({"Accept: application/json"})
    @PUT("account/email/change")
    Call<MetaResponse> changeEmail(@Header("X-CT-Request-Context") NotificationSource context, @Body PasswordChangeRequest passwordChangeRequest);

    @Headers({"Accept: application/json"})
    @PUT("account/password/change")
    Call<MetaResponse> changePassword(@Header("X-CT-Request-Context") NotificationSource context, @Body PasswordRequest passwordRequest);

    /**
     * resetPassword is a PUT to password/reset that parses AccountResponse. requestPasswordReset
     * below is a POST to password/request that returns a raw body.
     */
    @Headers({"Accept: application/json"})
    @PUT("account/password/reset")
    Call<AccountResponse> resetPassword(@Header("X-CT-Request-Context") NotificationSource context, @Body ResetPasswordRequest resetPasswordRequest);

    @Headers({"Accept: application/json"})
    @POST("account/password/request")
    Call<ResponseBody> requestPasswordReset(@Header("X-CT-Request-Context") NotificationSource context, @Body EmailRequest emailRequest);

    /**
     * A GET that carries the email as a URL-encoded query parameter instead of a body.
     */
    @GET("account/email/check_sso")
    Call<EmailCheckResponse> checkSsoEmail(@Header("X-CT-Request-Context") NotificationSource context, @Query("email") String email);

    @DELETE("account/sessions/current")
    @Headers({"Accept: application/json"})
    Call<ResponseBody> deleteCurrentSession(@Header("X-CT-Request-Context") NotificationSource context, @Header("Authorization") String authCode);

    /**
     * Uses the same Authorization handling as deleteCurrentSession, and the raw body must be
     * closed by the caller.
     */
    @DELETE("account/delete")
    @Headers({"Accept: application/json"})
    Call<ResponseBody> deleteAccount(@Header("X-CT-Request-Context") NotificationSource context, @Header("Authorization") String authCode);

    /**
     * Creation sends PassengerRequest2, while updatePassenger sends PassengerRequest to
     * passengers/{id}.
     */
    @Headers({"Accept: application/json"})
    @POST("passengers")
    Call<PassengerResponse> createPassenger(@Header("X-CT-Request-Context") NotificationSource context, @Body PassengerRequest2 passengerRequest);

    @Headers({"Accept: application/json"})
    @POST("inquiries")
    Call<InquiryResponse> createInquiry(@Header("X-CT-Request-Context") NotificationSource context, @Body InquiryRequest inquiryRequest);

    @Headers({"Accept: application/json"})
    @PUT("passengers/{id}")
    Call<ResponseBody> updatePassenger(@Header("X-CT-Request-Context") NotificationSource context, @Path("id") String id, @Body PassengerRequest passengerRequest);

    /**
     * Path-only DELETE with no body. The id is URL-encoded and must not be null.
     */
    @DELETE("passengers/{id}")
    @Headers({"Accept: application/json"})
    Call<ResponseBody> deletePassenger(@Header("X-CT-Request-Context") NotificationSource context, @Path("id") String id);

    @Headers({"Accept: application/json"})
    @GET("orders/{id}")
    Call<OrderResponse> getOrder(@Header("X-CT-Request-Context") NotificationSource context, @Path("id") String id);

    /**
     * Travel cards live under cards, apart from payment_cards. updateCard and createCard both
     * parse CardsResponse.
     */
    @Headers({"Accept: application/json"})
    @PUT("cards/{id}")
    Call<CardsResponse> updateCard(@Header("X-CT-Request-Context") NotificationSource notificationSource, @Path("id") String id, @Body TravelCardRequest travelCardRequest);

    @DELETE("cards/{id}")
    @Headers({"Accept: application/json"})
    Call<ResponseBody> deleteCard(@Header("X-CT-Request-Context") NotificationSource context, @Path("id") String id);

    @DELETE("payment_cards/{id}")
    @Headers({"Accept: application/json"})
    Call<ResponseBody> deletePaymentCard(@Header("X-CT-Request-Context") NotificationSource context, @Path("id") String id);

    /**
     * Unlike the other deletes here, the response is parsed as BookingMetaResponse rather than
     * returned raw.
     */
    @DELETE("inquiries/{id}")
    @Headers({"Accept: application/json"})
    Call<BookingMetaResponse> deleteInquiry(@Header("X-CT-Request-Context") NotificationSource context, @Path("id") String id);

    @DELETE("pnrs/{id}")
    @Headers({"Accept: application/json"})
    Call<ResponseBody> deletePnr(@Header("X-CT-Request-Context") NotificationSource context, @Path("id") String id);

    /**
     * Both cancellation creators send PartCancellationRequest and parse CancellationResponse. This
     * one posts to top-level cancellations, and createOrderCancellation nests it under
     * orders/{id}.
     */
    @POST("cancellations")
    @Headers({"Accept: application/json"})
    Call<CancellationResponse> createCancellation(@Header("X-CT-Request-Context") NotificationSource notificationSource, @Body PartCancellationRequest partCancellationRequest);

    @Headers({"Accept: application/json"})
    @POST("orders/{id}/cancellations")
    Call<CancellationResponse> createOrderCancellation(@Header("X-CT-Request-Context") NotificationSource notificationSource, @Path("id") String id, @Body PartCancellationRequest partCancellationRequest);

    @Headers({"Accept: application/json"})
    @PUT("cancellations/{id}")
    Call<CancelBookingResponse> updateCancellation(@Header("X-CT-Request-Context") NotificationSource notificationSource, @Path("id") String id, @Body CancellationRequest cancellationRequest);

    /**
     * Takes two path values, the order id and the cancellation id. Both must be non-null and are
     * URL-encoded separately.
     */
    @Headers({"Accept: application/json"})
    @PUT("orders/{id}/cancellations/{cancellationId}")
    Call<CancelBookingResponse> updateOrderCancellation(@Header("X-CT-Request-Context") NotificationSource notificationSource, @Path("id") String id, @Path("cancellationId") String cancellationId, @Body CancellationRequest cancellationRequest);

    /**
     * Updating an exchange sends ExchangeRequest, while createExchange sends ExchangeRequest2. All
     * three exchange calls parse ExchangeResponse.
     */
    @Headers({"Accept: application/json"})
    @PUT("exchanges/{id}")
    Call<ExchangeResponse> updateExchange(@Header("X-CT-Request-Context") NotificationSource notificationSource, @Path("id") String id, @Body ExchangeRequest exchangeRequest);

    @Headers({"Accept: application/json"})
    @POST("exchanges")
    Call<ExchangeResponse> createExchange(@Header("X-CT-Request-Context") NotificationSource context, @Body ExchangeRequest2 exchangeRequest);

    @Headers({"Accept: application/json"})
    @GET("exchanges/{id}")
    Call<ExchangeResponse> getExchange(@Header("X-CT-Request-Context") NotificationSource context, @Path("id") String id);

    @Headers({"Accept: application/json"})
    @GET("incidents")
    Call<IncidentsResponse> getIncidents(@Header("X-CT-Request-Context") NotificationSource context);

    /**
     * The four GET pnrs variants differ only in their query. A null since or date adds nothing, so
     * the request equals getPnrs.
     */
    @Headers({"Accept: application/json"})
    @GET("pnrs")
    Call<BookingMetaResponse> getPnrsSince(@Header("X-CT-Request-Context") NotificationSource context, @Query("since") String since);

    /**
     * Retrofit repeats ids[] once per list element, so a list of a and b adds two ids[]
     * parameters. An empty or null list adds none, which makes the request equal to getPnrs.
     */
    @Headers({"Accept: application/json"})
    @GET("pnrs")
    Call<BookingMetaResponse> getPnrsByIds(@Header("X-CT-Request-Context") NotificationSource context, @Query("ids[]") List<String> ids);

    @Headers({"Accept: application/json"})
    @GET("pnrs")
    Call<BookingMetaResponse> getPnrs(@Header("X-CT-Request-Context") NotificationSource context);

    @Headers({"Accept: application/json"})
    @GET("pnrs")
    Call<BookingMetaResponse> getPnrsByDate(@Header("X-CT-Request-Context") NotificationSource context, @Query("date") String date);

    /**
     * Creation sends PassengerDocumentRequest, while updateIdentificationDocument sends
     * IdentityDocumentRequest to identification_documents/{id}.
     */
    @Headers({"Accept: application/json"})
    @POST("identification_documents")
    Call<IdentificationResponse> createIdentificationDocument(@Header("X-CT-Request-Context") NotificationSource context, @Body PassengerDocumentRequest passengerDocumentRequest);

    @Headers({"Accept: application/json"})
    @PUT("identification_documents/{id}")
    Call<IdentificationResponse> updateIdentificationDocument(@Header("X-CT-Request-Context") NotificationSource context, @Path("id") String id, @Body IdentityDocumentRequest identityDocumentRequest);

    @Headers({"Accept: application/json"})
    @POST("cards")
    Call<CardsResponse> createCard(@Header("X-CT-Request-Context") NotificationSource context, @Body PassengerCardRequest passengerCardRequest);

    /**
     * Posts a RefusalRequest for the inquiry named by id, and parses InquiryResponse as
     * createInquiry does.
     */
    @Headers({"Accept: application/json"})
    @POST("inquiries/{id}/refuse")
    Call<InquiryResponse> refuseInquiry(@Header("X-CT-Request-Context") NotificationSource context, @Path("id") String id, @Body RefusalRequest refusalRequest);

    /**
     * A class nested in an interface is implicitly public and static. Its tokenValue method has
     * package access, so only code in com.raldatra.android.http can call it.
     */
    public static class AuthorizationHeader {
        // Builds the value of the Authorization header for a session token
        static String tokenValue(String authCode) {
            // For authCode abc this returns Token token="abc". A null authCode gives Token
            // token="null" through Java string concatenation.
            return "Token token=\"" + authCode + "\"";
        }
    }
}
