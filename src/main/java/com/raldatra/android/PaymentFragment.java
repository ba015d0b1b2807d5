/*
 * Runs the payment screen as a stage machine. The user picks or enters a card in a child picker,
 * the server creates a payment, and optional 3-D Secure verification runs either in a web child
 * fragment or through an in-app presenter. The payment is then confirmed, a success or error view
 * follows, and the user may be offered to save the entered card. Progress lives in a process-wide
 * PaymentState singleton: setStage writes its stage and notifies listeners, and this fragment's
 * listener re-renders the views in renderStage. The sibling network callback classes write into
 * that state and call back into this fragment, while onCreate loads cart prices and traveler
 * companies from the content provider for the picker and the action bar title.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.ActivityUtils;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.app.PreferenceStoreBase;
import com.raldatra.android.content.AppPreferences;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.order_visitor.OrderVisitorFactory;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStoreImpl;
import com.raldatra.android.feature.multi_currency.mapper.StoredCurrencyMapper;
import com.raldatra.android.feature.multi_currency.persistence.PreferencesCurrencySettings;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.CardType;
import com.raldatra.android.http.model.DocumentTypeLabel;
import com.raldatra.android.http.model.IdentificationDocument;
import com.raldatra.android.http.model.Order;
import com.raldatra.android.http.model.PaymentSystem;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.http.model.TransportCompany;
import com.raldatra.android.http.model.request.CardRequest;
import com.raldatra.android.http.model.request.CreditCardPaymentRequest;
import com.raldatra.android.http.model.request.CvvPaymentRequest;
import com.raldatra.android.http.model.request.PaymentCardRequest2;
import com.raldatra.android.http.model.request.PaymentRequest;
import com.raldatra.android.http.model.request.PaymentRequest2;
import com.raldatra.android.http.model.response.ConfirmationResponse;
import com.raldatra.android.http.model.response.PaymentCardResponse;
import com.raldatra.android.http.model.response.PaymentResponse;
import com.raldatra.android.http.model.response.PaymentResultResponse;
import com.raldatra.android.http.model.response.VerificationResponse;
import com.raldatra.android.model.Extras;
import com.raldatra.android.model.PaymentCard;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.SyncRequests;
import com.raldatra.android.sync.task.CompletionTask;
import com.raldatra.android.sync.task.PaymentCardCompletionTask;
import com.raldatra.android.text.HtmlUtils;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.threedsecure.SecurePaymentPresenter;
import com.raldatra.android.threedsecure.ThreeDSecureLauncher;
import com.raldatra.android.threedsecure.ThreeDSecureView;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.NetworkUtils;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.PaymentSuccessView;
import com.raldatra.android.widget.StatefulView;
import com.google.gson.Gson;
import com.norladex.three_d_secure.ThreeDSecureException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Displays a view to collect credit card data and confirm payment.
 */
public class PaymentFragment extends BaseFragment2 implements ThreeDSecureView {

    private static final String TAG = Logger.truncateTag("PaymentFragment");

    /**
     * Single-column projections, each read as column 0 by the price loaders.
     */
    private static interface AfterSaleChargeColumns {
        String[] PROJECTION = {"after_sales_charge_cents"};
    }

    private static interface CouponColumns {
        String[] PROJECTION = {"coupon_cents"};
    }

    private static interface ExchangeColumns {
        String[] PROJECTION = {"exchange_cents"};
    }

    /**
     * Column indices used below: 0 is pnr_id and 1 is pnr_cents. Columns 2 and 6 are the
     * identification documents read by pnrMapper, 3 is the reservation system read by itemMapper,
     * and 4 is the terms of transportation. Reordering this array breaks those readers.
     */
    private static interface PnrColumns {
        String[] PROJECTION = {"pnr_id", "pnr_cents", "pnr_identification_document", "pnr_reservation_system",
                "pnr_terms_of_transportation", "segment_carrier", "segment_identification_document"};
    }

    /**
     * Holds payment progress outside the fragment in a static instance, so a recreated fragment
     * picks up the same stage, payment id and 3-D Secure data. PaymentFragment.onDestroy clears it
     * only when the activity is finishing.
     */
    static class PaymentState {

        private static PaymentState sInstance;
        public PaymentCard selectedItem; // null for no payment

        /**
         * Fragment instances register here in onCreate and unregister in onDestroy; adding the
         * same listener twice is ignored.
         */
        private final List<PaymentStateListener> listeners = new ArrayList<>();
        public int stage = STAGE_PICKER;

        /**
         * Set by handleCardVerification and needed by requestConfirmation after 3-D Secure.
         */
        public String paymentId;
        public PaymentResponse.PaymentStatus paymentStatus;
        public int partialCount;
        /**
         * Left null until a successful confirmation sets it; isPaymentSucceeded treats null as
         * false.
         */
        public Boolean paymentSucceeded;
        /**
         * Taken from verificationForm and passed to ThreeDSFragment for the web flow.
         */
        public String threeDsUrl;
        /**
         * Payload for the in-app presenter, taken from verificationUrl.
         */
        public String threeDsPaReq;
        /**
         * Set only when paying with a saved card; its presence selects the CVV confirmation branch
         * in requestConfirmation.
         */
        public PendingCardPayment threeDsRequest;
        /**
         * Rendered as HTML by the error stage.
         */
        public String errorMessage;

        private PaymentState() {
        }

        public static void clearInstance() {
            sInstance = null;
        }

        /**
         * Returns the live instance or creates one; a new instance starts at STAGE_PICKER with no
         * listeners, so callers must register again.
         */
        public static PaymentState getInstance() {
            // a state left in the 3-D Secure stage is not reused
            if (sInstance == null || sInstance.stage == STAGE_THREE_DS) {
                sInstance = new PaymentState();
            }
            return sInstance;
        }

        /**
         * Runs each listener synchronously, so setStage triggers renderStage before it returns.
         */
        public void notifyListeners() {
            for (PaymentStateListener listener : listeners) {
                listener.onStateUpdated();
            }
        }

        public void addListener(PaymentStateListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(PaymentStateListener listener) {
            listeners.remove(listener);
        }

        public static interface PaymentStateListener {
            public void onStateUpdated();
        }
    }

    /**
     * A saved card chosen for payment, together with the CVV typed for it, which is kept as
     * reference.
     */
    static class PendingCardPayment {
        public final com.raldatra.android.http.model.PaymentCard card;
        public final String reference;

        public PendingCardPayment(com.raldatra.android.http.model.PaymentCard card, String reference) {
            this.reference = reference;
            this.card = card;
        }
    }

    /**
     * Reads the document type from columns 2 and 6 of PnrColumns, the PNR and segment
     * identification documents.
     */
    private final CursorMapper<IdentificationDocument.IdentificationDocumentType> pnrMapper = DocumentTypeLabel.typeReader(
            2, 6);
    /**
     * Reads the payment system stored in column 3, the reservation system.
     */
    private final CursorMapper<PaymentSystem> itemMapper = new CursorMapper<PaymentSystem>() {
        @Override
        public PaymentSystem map(Cursor cursor) {
            return CursorUtils.readPaymentSystem(cursor, 3);
        }
    };

    /**
     * Stage codes stored in PaymentState.stage; renderStage and updateActionBarTitle switch on
     * them, and STAGE_THREE_DS also makes getInstance discard a surviving state.
     */
    private static final int STAGE_PICKER = 1;
    private static final int STAGE_LOADING = 2;
    static final int STAGE_ERROR = 3;
    private static final int STAGE_THREE_DS = 4;
    private static final int STAGE_COMPLETING_THREE_DS = 5;
    private static final int STAGE_COMPLETE = 6;
    private static final int STAGE_PARTIAL_COMPLETE = 7;

    private static final int STAGE_SAVE = 8;
    private static final int STAGE_SAVING = 9;
    private static final int STAGE_THREE_DS_WHITEBOX = 10;
    private static final int STAGE_COMPLETING_THREE_DS_WHITEBOX = 11;
    /**
     * These tags let onActivityCreated find child fragments again after recreation.
     */
    private static final String FRAGMENT_TAG_PICKER = "fragment:picker";
    private static final String FRAGMENT_TAG_THREED = "fragment:threeDS";
    private static final String SAVE_FRAGMENT_TAG = "fragment:paymentCardSave";

    /**
     * Shared with the callback classes. It becomes null after onDestroy on a finishing activity,
     * which is why the callbacks check it first.
     */
    PaymentState state;

    private PaymentPickerFragment pickerFragment;
    private ThreeDSFragment threeDsFragment;
    private PaymentCardSaveFragment cardSaveFragment;

    /**
     * Not saved with instance state, so a recreated fragment can show the 3-D Secure toast again.
     */
    private boolean threeDsExplanationShown;
    /**
     * Saved in onSaveInstanceState so recordPaymentSuccess counts one payment only once across
     * recreation.
     */
    private boolean successPrefsUpdated;
    private StatefulView statefulView;
    private PaymentSuccessView successView;

    Context appContext;
    Extras cart;
    private TrackingContext sourceTracking;
    private List<TransportCompany> sortedTravelers;
    /**
     * Computed in loadPnrData before onActivityCreated passes it, together with sortedTravelers,
     * to a new picker.
     */
    private boolean hasPnrDetails;
    private List<PaymentSystem> pnrs;

    ApiClient paymentApi;
    /**
     * Overwritten by each confirmation path so onDestroy can cancel whichever confirmation is in
     * flight.
     */
    public Call<PaymentResponse> confirmationCall;
    private Call<ConfirmationResponse> createPaymentCall;
    private Call<PaymentCardResponse> cardSaveCall;
    private Call<VerificationResponse> createCardCall;

    private CurrencyStore currencyInteractor;
    private CurrencyConverter currencyConverter;

    /**
     * Listener for the completion task started after a confirmed payment; failure and success of
     * that task lead to the same outcome.
     */
    final CompletionTask.CompletionListener syncCallback = new CompletionTask.CompletionListener() {

        private void handleSyncCompletion() {
            // state is null once a finishing activity has destroyed the fragment, so a late task
            // result is dropped.
            if (state == null) {
                return;
            }
            // The status was stored by PaymentConfirmationCallback on success; PARTIAL leads to
            // the partial success view, which uses state.partialCount.
            switch (state.paymentStatus) {
                case PARTIAL:
                    setStage(STAGE_PARTIAL_COMPLETE);
                    break;
                case SUCCESS:
                    setStage(STAGE_COMPLETE);
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            // After the stage change, an exchange starts ExchangeService with its get intent for
            // the current user id.
            if (cart.hasExchange()) {
                appContext.startService(ExchangeService.createGetIntent(appContext, getAccount().getUserId(),
                        cart.getExchangeInfo()));
            }
            // Bought extras are refreshed through account sync for logged-in users, or through the
            // order refresher for anonymous ones; other account kinds skip this step.
            if (cart.hasExtras()) {
                Account2 account = getAccount();
                if (account.isLoggedIn()) {
                    SyncRequests.resetAndSync(account.getAndroidAccount());
                } else if (account.isAnonymous()) {
                    OrderVisitorFactory.Companion.createRefresher(getActivity()).refreshPnrOrders(false);
                }
            }
        }

        @Override
        public void onFailure() {
            handleSyncCompletion();
        }

        @Override
        public void onSuccess() {
            handleSyncCompletion();
        }
    };

    /**
     * Receives the user's choice from the picker and starts the matching create call. Each path
     * sets which card data the shared state keeps, and that later decides how requestConfirmation
     * and the callbacks confirm the payment.
     */
    private final PaymentPickerFragment.PaymentListener pickerCallback = new PaymentPickerFragment.PaymentListener() {

        // Quote request for a payment without a card: no amount, coupons or after-sales charges
        // are sent, only the order, PNR and optional exchange ids in EUR.
        private PaymentRequest buildPaymentRequest() {
            PaymentRequest.PaymentBuilder requestBuilder = PaymentRequest.builder()
                    .setCurrency("EUR")
                    .setOrderId(cart.getRefundInfo())
                    .setPnrIds(cart.getExtraNames());
            String exchangeId = cart.getExchangeInfo();
            if (exchangeId != null) {
                // At most one exchange id is sent, wrapped in a single-element list.
                requestBuilder.setExchangeIds(Collections.singletonList(exchangeId));
            }
            return requestBuilder.build();
        }

        // Full request for typed card data or for no card. The amount is cart.getBalance(), and
        // the 3-D Secure information comes from threeDsHandler, which is built in onCreate.
        private PaymentRequest2 buildPaymentRequestWithCard(PaymentCard card) {
            PaymentRequest2.Builder requestBuilder = PaymentRequest2.builder()
                    .setAfterSalesChargeIds(cart.getOptionNames())
                    .setCents(cart.getBalance())
                    .setCouponIds(cart.getCouponNames())
                    .setCurrency("EUR")
                    .setOrderId(cart.getRefundInfo())
                    .setPnrIds(cart.getExtraNames())
                    .setThreeDSecureInformation(threeDsHandler.getVerificationUrl());
            // With a null card the request carries no card fields, as in onPaymentConfirmed.
            if (card != null) {
                requestBuilder.setCvvCode(card.cvv)
                        .setExpirationMonth(card.getExpirationMonth())
                        .setExpirationYear(card.getExpirationYear())
                        .setHolder(card.holder)
                        .setNumber(card.number);
            }
            String exchangeId = cart.getExchangeInfo();
            if (exchangeId != null) {
                requestBuilder.setExchangeIds(Collections.singletonList(exchangeId));
            }
            return requestBuilder.build();
        }

        // Request for a saved card, identified by its id, plus the CVV typed for it.
        private PaymentCardRequest2 buildPaymentCardRequest(com.raldatra.android.http.model.PaymentCard paymentCard,
                                                            String cvv) {
            PaymentCardRequest2.Builder requestBuilder = PaymentCardRequest2.builder()
                    .setAfterSalesChargeIds(cart.getOptionNames())
                    .setCents(cart.getBalance())
                    .setCouponIds(cart.getCouponNames())
                    .setCurrency("EUR")
                    .setCvvCode(cvv)
                    .setOrderId(cart.getRefundInfo())
                    .setPaymentCardId(paymentCard.id)
                    .setPnrIds(cart.getExtraNames())
                    .setThreeDSecureInformation(threeDsHandler.getVerificationUrl());
            String exchangeId = cart.getExchangeInfo();
            if (exchangeId != null) {
                requestBuilder.setExchangeIds(Collections.singletonList(exchangeId));
            }
            return requestBuilder.build();
        }

        @Override
        public void onCardInputConfirmed(PaymentCard card) {
            // Keeping the typed card lets CardPaymentRetryCallback, requestConfirmation and the
            // save offer reuse its details; clearing threeDsRequest sends the confirmation down
            // the token branch.
            state.selectedItem = card;
            state.threeDsRequest = null;
            createCardCall = paymentApi.postPaymentWithItems(buildPaymentRequestWithCard(card));
            createCardCall.enqueue(cardPaymentRetryCallback);
            // Retrofit delivers the response later on the main thread, so the loading stage is
            // shown before the callback runs.
            setStage(STAGE_LOADING);
        }

        @Override
        public void onPaymentConfirmed() {
            // With no card, isPaymentSucceeded stays false, so the success view offers no card
            // save.
            state.selectedItem = null;
            state.threeDsRequest = null;
            createCardCall = paymentApi.postPaymentWithItems(buildPaymentRequestWithCard(null));
            createCardCall.enqueue(cardPaymentRetryCallback);
            setStage(STAGE_LOADING);
        }

        @Override
        public void onExpandedCardConfirmed(com.raldatra.android.http.model.PaymentCard paymentCard,
                                            String cvv) {
            // The CVV goes into the pending payment as reference; a null selectedItem and a
            // non-null threeDsRequest make requestConfirmation use confirmPayment.
            state.threeDsRequest = new PendingCardPayment(paymentCard, cvv);
            state.selectedItem = null;
            paymentApi.postPayment(buildPaymentCardRequest(paymentCard, cvv)).enqueue(cardPaymentCallback);
            setStage(STAGE_LOADING);
        }

        @Override
        public void onPaymentSkipped() {
            state.selectedItem = null;
            state.threeDsRequest = null;
            // The quote call is kept so onDestroy can cancel it.
            createPaymentCall = paymentApi.postPaymentQuote(buildPaymentRequest());
            createPaymentCall.enqueue(freePaymentCallback);
            setStage(STAGE_LOADING);
        }
    };

    /**
     * Each callback is bound to this fragment; onAttach and onDetach attach them to the activity
     * and detach them again.
     */
    private final FreePaymentCallback freePaymentCallback = new FreePaymentCallback(this);
    private final CardPaymentCallback cardPaymentCallback = new CardPaymentCallback(this);
    private final CardPaymentRetryCallback cardPaymentRetryCallback = new CardPaymentRetryCallback(this);
    final PaymentConfirmationCallback confirmationCallback = new PaymentConfirmationCallback(this);
    /**
     * Result of the web 3-D Secure fragment; state is checked because the fragment may report
     * after the state was cleared.
     */
    private final ThreeDSFragment.ResultListener threeDsCallback = new ThreeDSFragment.ResultListener() {
        @Override
        public void onFailure() {
            if (state == null) {
                return;
            }
            state.errorMessage = getString(R.string.ui_errors_http_generic);
            setStage(STAGE_ERROR);
        }

        @Override
        public void onSuccess(PaymentResultResponse response) {
            if (state == null) {
                return;
            }
            // Confirmation is requested before switching to the completing stage; setStage then
            // re-renders, and showFragment(null) removes the 3-D Secure fragment.
            requestConfirmation();
            setStage(STAGE_COMPLETING_THREE_DS);
        }
    };

    private final StatefulView.OnActionClickListener stateActionCallback = new StatefulView.SimpleOnActionClickListener() {
        @Override
        public void onErrorActionClick(StatefulView view) {
            setStage(STAGE_PICKER);
        }
    };

    private final PaymentSuccessView.PaymentCompletionListener successCallback = new PaymentSuccessView.PaymentCompletionListener() {
        @Override
        public void onOkClicked() {
            openHome();
        }

        @Override
        public void onCreditCardClicked() {
            // The save offer is acted on only when card details were typed in this flow and the
            // payment succeeded.
            if (isPaymentSucceeded()) {
                setStage(STAGE_SAVE);
            }
        }

        @Override
        public void onCreateAccountClicked() {
            startActivity(AuthenticatorActivity.createConnectIntent(getContext()));
        }

        @Override
        public void onRateClicked() {
            ActivityUtils.launchActivityForResult(getActivity(), NetworkUtils.createRateIntent(getContext()));
        }
    };

    private final PaymentCardSaveFragment.PaymentCardSaveListener cardSaveListener = new PaymentCardSaveFragment.PaymentCardSaveListener() {

        @Override
        public void onPaymentCardSaved(PaymentCard card) {
            // Only the number, holder and expiration are sent to store the card; the CVV is left
            // out.
            CardRequest request = CardRequest.builder()
                    .setExpirationMonth(card.getExpirationMonth())
                    .setExpirationYear(card.getExpirationYear())
                    .setHolder(card.holder)
                    .setNumber(card.number)
                    .build();
            cardSaveCall = paymentApi.createPaymentCard(request);
            cardSaveCall.enqueue(cardSaveResponseCallback);
            // STAGE_SAVING keeps the save fragment shown but marks it as saving and locks
            // navigation.
            setStage(STAGE_SAVING);
        }

        @Override
        public void onCancelled() {
            openHome();
        }
    };

    private final ApiCallback<PaymentCardResponse> cardSaveResponseCallback = new ApiCallback<PaymentCardResponse>() {

        @Override
        protected void handleResponse(PaymentCardResponse result, Response rawResponse) {
            // The task is started with a null listener, and its outcome does not change the stage
            // here; the save fragment is then told to cancel.
            PaymentCardCompletionTask task = new PaymentCardCompletionTask(getApplicationContext(), getApp().getAccount(),
                    null);
            task.execute(result);

            if (cardSaveFragment != null) {
                cardSaveFragment.cancel();
            }
        }

        @Override
        protected void onRequestFinished(boolean success) {
            // On failure, STAGE_SAVE shows the form again with saving turned off; on success only
            // the saving indicator is turned off.
            if (!success) {
                setStage(STAGE_SAVE);
            } else if (cardSaveFragment != null) {
                cardSaveFragment.setSaving(false);
            }
        }
    };

    /**
     * Bridges PaymentState changes to rendering; it is registered in onCreate and removed in
     * onDestroy.
     */
    private final PaymentState.PaymentStateListener stateListener = new PaymentState.PaymentStateListener() {
        @Override
        public void onStateUpdated() {
            renderStage();
        }
    };

    private SecurePaymentPresenter threeDsHandler;

    /**
     * A null paymentSucceeded compares unequal to Boolean.TRUE, so a missing result counts as not
     * succeeded.
     */
    private boolean isPaymentSucceeded() {
        return state.selectedItem != null && state.paymentSucceeded == Boolean.TRUE;
    }

    /**
     * Confirms the payment whose id handleCardVerification stored, once 3-D Secure finishes. Each
     * branch mirrors the confirmation built by CardPaymentCallback or CardPaymentRetryCallback for
     * the same create path.
     */
    private void requestConfirmation() {
        // A pending saved-card payment is confirmed with its CVV; otherwise the typed card, if
        // any, is resent by token.
        if (state.threeDsRequest != null) {
            CvvPaymentRequest request = CvvPaymentRequest.builder()
                    .setCvvCode(state.threeDsRequest.reference)
                    .setOrderId(cart.getRefundInfo())
                    .build();
            confirmationCall = paymentApi.confirmPayment(state.paymentId, request);
            confirmationCall.enqueue(confirmationCallback);
        } else {
            CreditCardPaymentRequest.CreditCardPaymentRequestBuilder builder = CreditCardPaymentRequest.builder()
                    .setOrderId(cart.getRefundInfo());
            PaymentCard card = state.selectedItem;
            if (card != null) {
                builder.setCvvCode(card.cvv)
                        .setExpirationMonth(card.getExpirationMonth())
                        .setExpirationYear(card.getExpirationYear())
                        .setHolder(card.holder)
                        .setNumber(card.number);
            }
            confirmationCall = paymentApi.confirmPaymentByToken(state.paymentId, builder.build());
            confirmationCall.enqueue(confirmationCallback);
        }
    }

    /**
     * Builds the currency store over the app preferences with a Gson instance.
     */
    private CurrencyStore createCurrencyInteractor() {
        PreferencesCurrencySettings currencySettings = new PreferencesCurrencySettings(AppPreferences.getInstance(getContext()),
                new Gson());
        return new CurrencyStoreImpl(currencySettings, new StoredCurrencyMapper());
    }

    private void openHome() {
        // Carts with options but no extras land on the trips screen; everything else goes home,
        // clearing the activities above it.
        Intent intent = (!cart.hasExtras() && cart.hasOptions()) ? HomeActivity.createTripsIntent(getContext())
                : HomeActivity.createIntent(getContext());
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Picks a title string by the number of tickets and after-sales charges. For example, 2
     * tickets and 1 charge give the ticketsAndAfterSaleCharge text with countTickets 2 and the
     * price. Combinations not listed, such as 0 and 0, return null, and the generic title is used
     * instead.
     */
    private CharSequence buildTitleSummary() {
        CurrencyDomain currencyDomain = currencyInteractor.getBaseCurrency();
        Context context = getContext();
        int countTickets = cart.getExtraNamesCount();
        int countAscs = cart.getOptionNamesCount();
        // The total price is converted into the stored base currency and formatted with that
        // currency's ISO code.
        Spanned price = CurrencyFormatter.formatCurrencySpanned(context,
                currencyConverter.convertAmount(cart.getTotalPrice(), currencyDomain), currencyDomain.isoCode);

        // An exchange overrides the counts and shows only the price.
        if (cart.hasExchange()) {
            return PlaceholderText.fromResource(context, R.string.ui_payment_titleSummary_exchange)
                    .put("price", price)
                    .build();
        } else {
            if (countTickets > 1 && countAscs > 1) {
                return PlaceholderText.fromResource(context, R.string.ui_payment_titleSummary_ticketsAndAfterSaleCharges)
                        .put("countTickets", countTickets)
                        .put("countAscs", countAscs)
                        .put("price", price)
                        .build();
            } else if (countTickets > 1 && countAscs == 1) {
                return PlaceholderText.fromResource(context, R.string.ui_payment_titleSummary_ticketsAndAfterSaleCharge)
                        .put("countTickets", countTickets)
                        .put("price", price)
                        .build();
            } else if (countTickets == 1 && countAscs > 1) {
                return PlaceholderText.fromResource(context, R.string.ui_payment_titleSummary_ticketAndAfterSaleCharges)
                        .put("countAscs", countAscs)
                        .put("price", price)
                        .build();
            } else if (countTickets == 1 && countAscs == 1) {
                return PlaceholderText.fromResource(context, R.string.ui_payment_titleSummary_ticketAndAfterSaleCharge)
                        .put("price", price)
                        .build();
            } else if (countTickets == 1 && countAscs == 0) {
                return PlaceholderText.fromResource(context, R.string.ui_payment_titleSummary_ticketOnly)
                        .put("price", price)
                        .build();
            } else if (countTickets > 1 && countAscs == 0) {
                return PlaceholderText.fromResource(context, R.string.ui_payment_titleSummary_ticketsOnly)
                        .put("countTickets", countTickets)
                        .put("price", price)
                        .build();
            } else if (countTickets == 0 && countAscs == 1) {
                return PlaceholderText.fromResource(context, R.string.ui_payment_titleSummary_afterSaleChargeOnly)
                        .put("price", price)
                        .build();
            } else if (countTickets == 0 && countAscs > 1) {
                return PlaceholderText.fromResource(context, R.string.ui_payment_titleSummary_afterSaleChargesOnly)
                        .put("countAscs", countAscs)
                        .put("price", price)
                        .build();
            }
        }
        return null;
    }

    /**
     * Label sent with the payment to analytics: anonymous users with orders get the first order's
     * thirdPartyId, and everyone else gets the screen's tracking label.
     */
    final String getConfirmationMessage(PaymentResponse result) {
        if (getAccount().isAnonymous()) {
            List<Order> orders = result.getOrders();
            if (StringListUtils.isEmpty(orders)) {
                return getTrackingLabel();
            } else {
                return orders.get(0).thirdPartyId;
            }
        } else {
            return getTrackingLabel();
        }
    }

    /**
     * Users who are not logged in never count as having a saved card; a logged-in user counts only
     * with a non-empty paymentCardIds list.
     */
    private boolean hasSavedCard() {
        Account2 account = getAccount();
        if (!account.isLoggedIn()) {
            return false;
        }

        return !StringListUtils.isEmpty(account.getUser().paymentCardIds);
    }

    /**
     * Sums after_sales_charge_cents for the cart's option ids into the after-sales price; a null
     * cursor leaves the price as it was.
     */
    private void loadAfterSaleCharge() {
        if (cart.hasOptions()) {
            Uri afterSalesUri = ProviderContract.AfterSalesCharges.afterSalesChargesUri;
            Cursor cursor = getContext()
                    .getContentResolver()
                    .query(afterSalesUri,
                            AfterSaleChargeColumns.PROJECTION,
                            SqlHelper.inClause("after_sales_charge_id",
                                    cart.getOptionNames()),
                            null,
                            null);
            try {
                if (cursor != null) {
                    cart.setAfterSalesPrice(CursorQuery.of(cursor).sumInt(0));
                }
            } finally {
                CursorUtils2.closeQuietly(cursor);
            }
        }
    }

    /**
     * Same as loadAfterSaleCharge, but for coupon_cents and the cart's coupon ids.
     */
    private void loadCoupon() {
        if (cart.hasCoupons()) {
            Uri couponsUri = ProviderContract.Coupons.couponsUri;
            Cursor cursor = getContext()
                    .getContentResolver()
                    .query(couponsUri,
                            CouponColumns.PROJECTION,
                            SqlHelper.inClause("coupon_id",
                                    cart.getCouponNames()),
                            null,
                            null);
            try {
                if (cursor != null) {
                    cart.setCouponsPrice(CursorQuery.of(cursor).sumInt(0));
                }
            } finally {
                CursorUtils2.closeQuietly(cursor);
            }
        }
    }

    /**
     * Reads exchange_cents from the first row matching the exchange id; with no row, the exchange
     * price is not set.
     */
    private void loadExchange() {
        if (cart.hasExchange()) {
            Cursor cursor = getContext()
                    .getContentResolver()
                    .query(ProviderContract.Exchanges.exchangesUri,
                            ExchangeColumns.PROJECTION, "exchange_id = ?",
                            new String[]{cart.getExchangeInfo()}, null);
            try {
                if (CursorUtils2.moveToFirst(cursor)) {
                    cart.setExchangePrice(cursor.getInt(0));
                }
            } finally {
                CursorUtils2.closeQuietly(cursor);
            }
        }
    }

    /**
     * Loads the cart data from the content provider.
     */
    private void loadCartData() {
        // Each loader writes its own price into cart; loadPnrData also fills the traveler data
        // that the picker needs.
        loadPnrData();
        loadAfterSaleCharge();
        loadCoupon();
        loadExchange();
    }

    /**
     * Reads the segment rows of the cart's PNRs, ordered by pnr_id, and derives four things from
     * the same cursor. These are the PNR price, whether any document is a credit card, the
     * distinct reservation systems and the sorted transport companies.
     */
    private void loadPnrData() {
        // no extras
        if (!cart.hasExtras()) {
            // With no extras, the ticket price is zero and the picker gets empty lists.
            cart.setOptionsPrice(0);
            hasPnrDetails = false;
            pnrs = Collections.emptyList();
            sortedTravelers = Collections.emptyList();
            return;
        }

        final Cursor cursor = getContext()
                .getContentResolver()
                .query(ProviderContract.Segments.segmentsUri,
                        PnrColumns.PROJECTION, SqlHelper.inClause("pnr_id", cart.getExtraNames()),
                        null,
                        "pnr_id ASC");

        if (cursor != null) {
            try {
                // Only rows with a pnr_id count. They are made distinct on pnr_id before column 1,
                // pnr_cents, is summed, so a PNR listed on several segment rows is not added once
                // per row.
                cart.setOptionsPrice(CursorQuery.of(cursor).where(0, CursorPredicate.IS_NOT_NULL).distinct(0).sumInt(1));

                // True when any distinct document type from columns 2 or 6 matches IS_CREDIT_CARD;
                // passed to the picker in onActivityCreated.
                hasPnrDetails = Stream.of(CursorQuery.of(cursor).map(pnrMapper)).distinct().anyMatch(DocumentTypeLabel.IS_CREDIT_CARD);

                // Distinct non-null reservation systems from column 3, kept unmodifiable.
                pnrs = Collections.unmodifiableList(CursorQuery.of(cursor).where(3, CursorPredicate.IS_NOT_NULL).distinct(3).map(itemMapper));

                final SectionCursor sectionCursor = new SectionCursor(cursor, 0);

                // Rows with terms of transportation in column 4 contribute the companies read by
                // TERMS_OF_TRANSPORTATION_READER.
                List<TransportCompany> txs = CursorQuery.of(sectionCursor)
                        .where(4, CursorPredicate.IS_NOT_NULL)
                        .flatMap(PnrModel.TERMS_OF_TRANSPORTATION_READER);

                // rows without terms of transportation fall back to the reservation system's company
                txs.addAll(CursorQuery.of(sectionCursor)
                        .where(4, CursorPredicate.IS_NULL
                                .or(new CursorPredicate() {
                                    @Override
                                    public boolean test(Cursor cursor, int index) {
                                        // A row whose terms all read as null is treated like a row
                                        // with no terms at all.
                                        return Stream.of(PnrModel.readTermsOfTransportation(cursor)).allMatch(Predicate.isNull());
                                    }
                                }))
                        .flatMap(new SingletonTravelerMapper(this)));

                // Nulls are dropped and duplicates merged before sorting with ALPHA_COMPARATOR, so
                // a company found by both queries shows only once.
                sortedTravelers = Collections.unmodifiableList(
                        Stream.of(txs)
                                .filter(Predicate.nonNull())
                                .distinct()
                                .sorted(TransportCompany.ALPHA_COMPARATOR)
                                .collect(Collectors.<TransportCompany>toList()));
            } finally {
                CursorUtils2.closeQuietly(cursor);
            }
        }
    }

    /**
     * The arguments are read back in onCreate under the same keys; cart must be non-null because
     * onCreate dereferences it while loading prices.
     */
    public static PaymentFragment newInstance(Extras cart, TrackingContext sourceTracking) {
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg:cart", cart);
        args.putParcelable("arg:sourceTracking", sourceTracking);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * getActivity() is null once the fragment is detached, so finishing is skipped then.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Stages change only here: writing the shared state and then notifying re-renders each
     * registered fragment synchronously.
     */
    final void setStage(int stage) {
        state.stage = stage;
        state.notifyListeners();
    }

    /**
     * Locked in the loading and saving stages; does nothing when getCaptainActivity returns null.
     */
    private void setNavigationEnabled(boolean enabled) {
        BaseActivity baseActivity = getCaptainActivity();
        if (baseActivity == null) {
            return;
        }
        if (enabled) {
            baseActivity.unlockNavigation();
        } else {
            baseActivity.lockNavigation();
        }
    }

    /**
     * Makes the child fragment for tag the visible one, or shows none for null. The picker is
     * detached and re-attached so it keeps its instance. The 3-D Secure and save fragments are
     * removed and dropped, so the next showing builds a new one from the current state.
     */
    private void showFragment(String tag) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (FRAGMENT_TAG_PICKER.equals(tag)) {
            if (pickerFragment.isDetached()) {
                transaction.attach(pickerFragment);
            }
        } else {
            if (!pickerFragment.isDetached()) {
                transaction.detach(pickerFragment);
            }
        }

        if (FRAGMENT_TAG_THREED.equals(tag)) {
            if (threeDsFragment == null) {
                threeDsFragment = ThreeDSFragment.newInstance(state.threeDsUrl, sourceTracking);
            }
            threeDsFragment.setResultListener(threeDsCallback);

            if (!threeDsFragment.isAdded()) {
                transaction.add(R.id.payment_content, threeDsFragment, FRAGMENT_TAG_THREED);
            }
        } else if (threeDsFragment != null) {
            transaction.remove(threeDsFragment);
            threeDsFragment = null;
        }

        if (SAVE_FRAGMENT_TAG.equals(tag)) {
            if (cardSaveFragment == null) {
                cardSaveFragment = PaymentCardSaveFragment.newInstance(state.selectedItem, sourceTracking);
            }
            cardSaveFragment.setListener(cardSaveListener);
            // Passing the current stage lets the same fragment switch between editing and saving
            // without being recreated.
            cardSaveFragment.setSaving(state.stage == STAGE_SAVING);

            if (!cardSaveFragment.isAdded()) {
                transaction.add(R.id.payment_content, cardSaveFragment, SAVE_FRAGMENT_TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
        } else if (cardSaveFragment != null) {
            transaction.remove(cardSaveFragment);
            cardSaveFragment = null;
        }

        if (!transaction.isEmpty()) {
            transaction.commit();
        }

        // The fragment reports itself visible only when no child fragment is requested, and the
        // menu is rebuilt to match.
        boolean hasFocus = (tag == null);
        setUserVisibleHint(hasFocus);
        requireActivity().invalidateMenu();
    }

    /**
     * Increments the success counter once per fragment. For example, a stored 2 becomes 3, and a
     * second STAGE_COMPLETE render after resume or recreation leaves it at 3.
     */
    private void recordPaymentSuccess() {
        if (successPrefsUpdated) {
            return;
        }
        PreferenceStoreBase preferenceStore = getAccount().getPreferences();
        int nbPayment = preferenceStore.getInt("prefs:paymentSuccessCount", 0) + 1;
        preferenceStore.edit().putInt("prefs:paymentSuccessCount", nbPayment).apply();
        successPrefsUpdated = true;
    }

    /**
     * STAGE_PICKER through STAGE_PARTIAL_COMPLETE get the cart summary. The saving and in-app
     * verification stages fall to the default and show the generic payment title, as does a null
     * summary.
     */
    private void updateActionBarTitle() {
        BaseActivity host = getCaptainActivity();
        if (host == null) {
            return;
        }

        CharSequence title = null;
        switch (state.stage) {
            case STAGE_PICKER:
                title = buildTitleSummary();
                break;
            case STAGE_LOADING:
                title = buildTitleSummary();
                break;
            case STAGE_ERROR:
                title = buildTitleSummary();
                break;
            case STAGE_THREE_DS:
                title = buildTitleSummary();
                break;
            case STAGE_COMPLETING_THREE_DS:
                title = buildTitleSummary();
                break;
            case STAGE_COMPLETE:
                title = buildTitleSummary();
                break;
            case STAGE_PARTIAL_COMPLETE:
                title = buildTitleSummary();
                break;
            default:
                break; // do nothing
        }

        if (!TextUtils.isEmpty(title)) {
            host.getSupportActionBar().setTitle(title);
        } else {
            host.getSupportActionBar().setTitle(R.string.ui_payment_title);
        }
    }

    /**
     * Applies state.stage to the views. It is skipped while the fragment is not resumed, because
     * the views may be gone, and onResume calls it again so no stage is lost.
     */
    private void renderStage() {
        if (!isResumed()) {
            return;
        }

        // The card type for the success view comes from typed card details first, otherwise from
        // the pending saved card; with neither, it stays null.
        CardType cardType = null;
        if (state.selectedItem != null) {
            cardType = state.selectedItem.type;
        } else if (state.threeDsRequest != null) {
            cardType = state.threeDsRequest.card.type;
        }

        switch (state.stage) {
            case STAGE_ERROR:
                setNavigationEnabled(true);
                showFragment(null);
                statefulView.setState(668);
                // The message may hold HTML; the raw string is what gets announced for
                // accessibility.
                statefulView.setErrorTitle(HtmlUtils.fromHtml(state.errorMessage));
                statefulView.setErrorActionText(R.string.ui_ok);
                statefulView.announceForAccessibility(state.errorMessage);
                break;
            case STAGE_COMPLETE:
                // Exchanges end by closing the activity instead of showing the success view.
                if (cart.hasExchange()) {
                    finishActivity();
                } else {
                    setNavigationEnabled(true);
                    showFragment(null);
                    statefulView.setState(667);
                    Account2 account = getAccount();
                    // The count is read before recordPaymentSuccess increments it, so on a first
                    // payment the view gets 0.
                    int nbPayment = account.getPreferences().getInt("prefs:paymentSuccessCount", 0);
                    successView.showSuccess(account.isAnonymous(),
                            isPaymentSucceeded(),
                            cardType,
                            hasSavedCard(),
                            cart.getExtraNamesCount(),
                            nbPayment);
                    recordPaymentSuccess();
                    successView.announceForAccessibility(successView.getContentDescription());
                }
                break;
            case STAGE_PARTIAL_COMPLETE:
                if (cart.hasExchange()) {
                    finishActivity();
                } else {
                    setNavigationEnabled(true);
                    showFragment(null);
                    statefulView.setState(667);
                    Account2 account = getAccount();
                    // Partial success does not increment the success counter.
                    int paymentCount = account.getPreferences().getInt("prefs:paymentSuccessCount", 0);
                    successView.showPartialSuccess(account.isAnonymous(),
                            isPaymentSucceeded(),
                            cardType,
                            hasSavedCard(),
                            cart.getExtraNamesCount(), state.partialCount,
                            paymentCount);
                    successView.announceForAccessibility(successView.getContentDescription());
                }
                break;
            case STAGE_LOADING:
                setNavigationEnabled(false);
                showFragment(null);
                statefulView.setState(669);
                statefulView.setLoadingText(R.string.ui_payment_paymentInProgress);
                statefulView.announceForAccessibility(getString(R.string.ui_payment_paymentInProgress));
                break;
            case STAGE_PICKER:
                setNavigationEnabled(true);
                showFragment(FRAGMENT_TAG_PICKER);
                statefulView.setState(666);
                break;
            case STAGE_THREE_DS:
                setNavigationEnabled(true);
                // The explanation toast appears once per fragment instance, even if the stage
                // renders again.
                if (!threeDsExplanationShown) {
                    threeDsExplanationShown = true;
                    Toast.makeText(getActivity(), R.string.ui_payment_threeDSecure_explanation, Toast.LENGTH_LONG)
                         .show();
                    statefulView.announceForAccessibility(getString(R.string.ui_payment_threeDSecure_explanation));
                }

                showFragment(FRAGMENT_TAG_THREED);
                statefulView.setState(666);
                break;
            case STAGE_COMPLETING_THREE_DS:
                setNavigationEnabled(false);
                showFragment(null);
                statefulView.setState(669);
                statefulView.setLoadingText(R.string.ui_payment_threeDSecure_completing);
                break;
            // Unlike the web flow, this stage makes no showFragment call, so the child fragments
            // stay as they were.
            case STAGE_COMPLETING_THREE_DS_WHITEBOX:
                setNavigationEnabled(false);
                statefulView.setState(669);
                statefulView.setLoadingText(R.string.ui_payment_threeDSecure_completing);
                break;
            case STAGE_THREE_DS_WHITEBOX:
                setNavigationEnabled(true);
                if (!threeDsExplanationShown) {
                    threeDsExplanationShown = true;
                    Toast.makeText(getActivity(), R.string.ui_payment_threeDSecure_explanation, Toast.LENGTH_LONG).show();
                    statefulView.announceForAccessibility(getString(R.string.ui_payment_threeDSecure_explanation));
                }
                // The presenter was given this fragment as its ThreeDSecureView in onCreate;
                // onSuccess, onError, showLoading and onCancelled below move the stage on from
                // here.
                threeDsHandler.startVerification(state.threeDsPaReq, requireActivity());
                break;
            case STAGE_SAVE:
                setNavigationEnabled(true);
                showFragment(SAVE_FRAGMENT_TAG);
                statefulView.setState(666);
                break;
            case STAGE_SAVING:
                setNavigationEnabled(false);
                showFragment(SAVE_FRAGMENT_TAG);
                statefulView.setState(666);
                break;
            default:
                // do nothing
        }

        updateActionBarTitle();
    }

    /**
     * Called by the card create callbacks when the server asks for verification; it saves the
     * payment id for requestConfirmation and chooses the 3-D Secure flow.
     */
    final void handleCardVerification(VerificationResponse response) {
        // save the ID of the payment
        state.paymentId = response.payment.id;
        // a non-empty request payload selects the in-app verification flow
        String pareq = response.payment.verificationUrl;
        if (pareq != null && pareq.length() > 0) {
            state.threeDsPaReq = response.payment.verificationUrl;
            setStage(STAGE_THREE_DS_WHITEBOX);
        } else {
            // Without a payload, the verification form is shown in ThreeDSFragment through
            // showFragment.
            state.threeDsUrl = response.payment.verificationForm;
            setStage(STAGE_THREE_DS);
        }
    }

    /**
     * Returns false outside STAGE_PICKER or when no picker is found by tag; otherwise returns
     * whether the picker consumed the back press.
     */
    public boolean canSubmitPicker() {
        boolean hasConsumed = false;
        if (state.stage == STAGE_PICKER) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_PICKER);

            if (fragment instanceof PaymentPickerFragment) {
                hasConsumed = ((PaymentPickerFragment) fragment).handleBackPressed();
            }
        }
        return hasConsumed;
    }

    /**
     * The stage is left unchanged here; PaymentConfirmationCallback moves it on.
     */
    @Override
    public void onSuccess() {
        requestConfirmation();
    }

    /**
     * The exception's message is not shown; the generic HTTP error text is used instead.
     */
    @Override
    public void onError(ThreeDSecureException e) {
        state.errorMessage = getString(R.string.ui_errors_http_generic);
        setStage(STAGE_ERROR);
    }

    /**
     * Back on a success screen goes home instead of returning to payment; other stages return
     * false so the host handles the press.
     */
    public boolean handleBackPressed() {
        boolean hasHandled = false;

        if (state != null) {
            switch (state.stage) {
                case STAGE_COMPLETE:
                case STAGE_PARTIAL_COMPLETE:
                    openHome();
                    hasHandled = true;
                    break;
            }
        }

        return hasHandled;
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    /**
     * Success stages extend the source tracking path; other stages use the base screen.
     */
    @Override
    public TrackingPath getTrackingScreen() {
        switch (state.stage) {
            case STAGE_COMPLETE:
                return sourceTracking.getPath()
                                     .append("payment", "success");
            case STAGE_PARTIAL_COMPLETE:
                return sourceTracking.getPath()
                                     .append("payment", "partialSuccess");
            default:
                return super.getTrackingScreen();
        }
    }

    /**
     * Switches to the in-app completing stage, which locks navigation.
     */
    @Override
    public void showLoading() {
        setStage(STAGE_COMPLETING_THREE_DS_WHITEBOX);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Reuses a picker restored under its tag, or adds a new one built from the cart data
        // loaded in onCreate. The listener is set again because a restored picker now belongs to a
        // new fragment instance.
        pickerFragment = (PaymentPickerFragment) fm.findFragmentByTag(FRAGMENT_TAG_PICKER);
        if (pickerFragment == null) {
            pickerFragment = PaymentPickerFragment.newInstance(cart, hasPnrDetails, sortedTravelers,
                    sourceTracking);
            transaction.add(R.id.payment_content, pickerFragment, FRAGMENT_TAG_PICKER);
        }
        pickerFragment.setListener(pickerCallback);

        // Restored 3-D Secure and save fragments are removed because the fields that track them
        // are null in a new instance; showFragment recreates them if the stage needs them.
        Fragment threeDs = fm.findFragmentByTag(FRAGMENT_TAG_THREED);
        if (threeDs != null) {
            transaction.remove(threeDs);
        }

        Fragment cardSave = fm.findFragmentByTag(SAVE_FRAGMENT_TAG);
        if (cardSave != null) {
            transaction.remove(cardSave);
        }

        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Callbacks are attached to the activity here and detached in onDetach, bracketing the
        // fragment's attachment.
        freePaymentCallback.attach(activity);
        cardPaymentCallback.attach(activity);
        cardSaveResponseCallback.attach(activity);
        cardPaymentRetryCallback.attach(activity);
        confirmationCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currencyInteractor = createCurrencyInteractor();
        currencyConverter = new CurrencyConverter();

        // A surviving state is reused across recreation, unless it was left in STAGE_THREE_DS.
        state = PaymentState.getInstance();
        state.addListener(stateListener);

        appContext = getActivity().getApplicationContext();
        paymentApi = getAccount().getApiClient();

        // The presenter must exist before any requests are built, since
        // buildPaymentRequestWithCard and buildPaymentCardRequest read its verification URL.
        threeDsHandler = new SecurePaymentPresenter(this, new ThreeDSecureLauncher.Builder(requireContext()));

        if (savedInstanceState != null) {
            successPrefsUpdated = savedInstanceState.getBoolean("state:paymentSuccessPrefsUpdated", false);
        }

        Bundle args = getArguments();
        cart = args.getParcelable("arg:cart");
        sourceTracking = args.getParcelable("arg:sourceTracking");
        // Runs after cart is read from the arguments and before onActivityCreated, which passes
        // the loaded traveler data to the picker.
        loadCartData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onDestroy() {
        if (threeDsFragment != null) {
            threeDsFragment.setResultListener(null);
        }

        state.removeListener(stateListener);

        // Only a finishing activity ends the payment: the calls are cancelled and the shared state
        // is dropped. Otherwise the state survives for the recreated fragment.
        if (getActivity().isFinishing()) {
            if (createPaymentCall != null) {
                createPaymentCall.cancel();
                createPaymentCall = null;
            }
            if (cardSaveCall != null) {
                cardSaveCall.cancel();
                cardSaveCall = null;
            }
            if (createCardCall != null) {
                createCardCall.cancel();
                createCardCall = null;
            }
            if (confirmationCall != null) {
                confirmationCall.cancel();
                confirmationCall = null;
            }

            threeDsHandler.cancel();

            // make sure the next bookings will get a new clean state
            state = null;
            PaymentState.clearInstance();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Views are dropped along with the view; renderStage will not touch them because it
        // returns early when the fragment is not resumed.
        statefulView = null;
        successView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        freePaymentCallback.detach();
        cardPaymentCallback.detach();
        cardSaveResponseCallback.detach();
        cardPaymentRetryCallback.detach();
        confirmationCallback.detach();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        renderStage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("state:paymentSuccessPrefsUpdated", successPrefsUpdated);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statefulView = (StatefulView) view.findViewById(R.id.state);
        statefulView.setOnActionClickListener(stateActionCallback);
        statefulView.setCustomEmptyView(R.layout.payment_success_view);
        statefulView.setDataViewById(view, R.id.payment_content);
        statefulView.setIsErrorLinkEnabled(true);

        // The success view lives inside the stateful view's custom empty view, so it is looked up
        // there.
        successView = (PaymentSuccessView) statefulView.getCustomEmptyView().findViewById(R.id.payment_success_view);
        this.successView.setOnPaymentCompletionListener(successCallback);
    }

    /**
     * Cancelling in-app verification returns to the picker.
     */
    @Override
    public void onCancelled() {
        setStage(STAGE_PICKER);
    }

    /**
     * Base class for the create and confirmation callbacks. Being an inner class, each subclass is
     * constructed with paymentFragment.super() and shares this fragment's state.
     */
    abstract class PaymentCallback<T> extends ApiCallback<T> {

        /**
         * Stage changes come from handleResponse and showToast, so request completion itself
         * changes nothing.
         */
        @Override
        protected void onRequestFinished(boolean success) {
            // do nothing
        }

        @Override
        protected void handleResponse(T response, Response rawResponse) {
            // Responses that arrive after a finishing activity cleared the state are ignored.
            if (state == null) {
                return;
            }

            handleResponse(response);
        }

        /**
         * Turns a message meant for a toast into the error stage showing that message.
         */
        @Override
        public void showToast(String msg) {
            if (state == null) {
                return;
            }
            state.errorMessage = msg;
            setStage(STAGE_ERROR);
        }

        protected abstract void handleResponse(T response);
    }
}
