/*
 * Shows one order: a loader reads the order and its tickets into a nested SectionCursor, which a
 * header adapter and a ticket adapter render inside one SectionAdapter list, while a StatefulView
 * switches between the list and the empty, loading and error texts set here. When opened from a
 * link, the order is first fetched from the API and written to local content through
 * ContentCompletionTask, with orderCallback and syncCallback moving the view state. For a BOOKED
 * order, refreshOrder builds an Extras payload that drives the pay button, priced in the base
 * currency after an exchange-rate refresh; a PAID order may instead be imported into the signed-in
 * account. The fragment is retained, so fields such as the cursor and subscriptions outlive view
 * recreation, while view references are cleared in onDestroyView and each view-touching method
 * returns early when getView() is null.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.content.SupportIntents;
import com.raldatra.android.database.CursorColumns;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.multi_currency.CurrencyFactory;
import com.raldatra.android.feature.multi_currency.CurrencyHelper;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.CurrencyRates;
import com.raldatra.android.feature.multi_currency.api.CurrencyService;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.feature.order_visitor.OrderVisitorFactory;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.Order;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.http.model.Stations;
import com.raldatra.android.http.model.SyncResponse;
import com.raldatra.android.http.model.User;
import com.raldatra.android.http.model.request.NotificationSource;
import com.raldatra.android.http.model.response.AccountResponse;
import com.raldatra.android.http.model.response.OrderResponse;
import com.raldatra.android.http.model.response.ResponseErrors;
import com.raldatra.android.model.Extras;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.sync.SyncRequests;
import com.raldatra.android.sync.task.AccountCompletionTask;
import com.raldatra.android.sync.task.CompletionTask;
import com.raldatra.android.sync.task.ContentCompletionTask;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.text.style.TextSpans;
import com.raldatra.android.util.TextStyleUtils;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.scheduler.DefaultSchedulerProvider;
import com.raldatra.android.util.scheduler.SchedulerProvider;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.view.ViewUtils;
import com.raldatra.android.widget.ListView;
import com.raldatra.android.widget.ProgressButton;
import com.raldatra.android.widget.SectionAdapter;
import com.raldatra.android.widget.SectionCursorAdapter;
import com.raldatra.android.widget.SectionHeaderView;
import com.raldatra.android.widget.StatefulView;
import com.raldatra.android.widget.TextViewHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collections;
import java.util.List;

import retrofit2.Response;
import rx.Subscription;
import rx.functions.Action1;

public final class OrderFragment extends BaseFragment2 {

    /**
     * Handed to TicketCursorAdapter by every TicketsAdapter; each map call pairs two column
     * indices, so the pairs have to stay in step with the column layout of the ticket section
     * cursor.
     */
    private static final CursorColumns ticketColumns = CursorColumns.builder().map(7, 21).map(8, 22).map(9, 23).map(10, 24).map(11, 25).map(12, 26).map(13, 27).map(14, 28).map(15, 30).map(0, 11).map(1, 12).map(2, 13).map(3, 14).map(4, 15).map(5, 16).build();
    /**
     * Used only by OrderHeaderAdapter when building the expiration text through
     * PnrModel.getExpirationText.
     */
    private static final CursorColumns orderColumns = CursorColumns.builder().map(1, 14).map(3, 18).map(2, 17).build();

    /**
     * Written by OrderHeaderAdapter.bindContentView and read by the send-feedback action when
     * there is no signed-in non-visitor user; being static, they hold whatever the last bound
     * header of any instance wrote, and stay null if no header has been bound yet.
     */
    private static String ownerName;
    private static String ownerEmail;

    /**
     * Read from the fragment arguments in onCreate; an empty id stops onCreateLoader from creating
     * a loader.
     */
    private String orderId;
    private TrackingContext sourceTracking;
    /**
     * Set from the first cursor row when the loader delivers data and restored from saved state;
     * refreshData treats a non-null value with an empty cursor as an order that was loaded before
     * and is gone.
     */
    private OrderState orderState;

    private StatefulView stateView;
    private ListView listView;
    private ProgressButton importButton;
    private Button payButton;

    private SectionAdapter sectionAdapter;
    private OrderHeaderAdapter headerAdapter;
    private TicketsAdapter ticketsAdapter;

    /**
     * Top-level cursor from the loader, cast to SectionCursor whenever it has rows so
     * getSectionCursor() yields the ticket rows; it is nulled on loader reset so no adapter keeps
     * it.
     */
    private Cursor cursor;
    /**
     * Built by refreshOrder only for a BOOKED order and null otherwise; a null value turns off the
     * price refresh, the euro note and the pay button.
     */
    private Extras order;


    /**
     * Decides the initial API reload, the up or close icon, and the pnr cleanup in onDestroy.
     */
    private boolean isFromLink;
    /**
     * Set only by goHome so onDestroy skips the pnr cleanup when the user leaves through import or
     * sign-in.
     */
    private boolean isFinishing;

    /**
     * Mirrors an import in progress; setImporting changes it and only a real change updates the
     * button.
     */
    private boolean isImporting;
    private SchedulerProvider scheduler;
    private CurrencyService currencyRepository;
    private CurrencyStore currentCurrencyInteractor;
    /**
     * Cancelled before each new rate fetch and in onDestroyView, because its handlers update
     * views.
     */
    private Subscription exchangeRateSubscription;
    private TextView euroNoteView;
    private CurrencyConverter priceConverter;
    /**
     * Last state passed to setViewState; it starts at 0, so the first call in onCreate always
     * counts as a change.
     */
    private int viewState;
    private CurrencyHelper currencyValidator;
    /**
     * Unsubscribed in onDestroy so the import handlers cannot run on a destroyed fragment.
     */
    private Subscription importSubscription;


    // Creation

    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only loader id 160715 with a non-empty orderId gets a loader; any other request
            // returns null.
            if (id == 160715 && !TextUtils.isEmpty(orderId)) {
                return new OrderTravellersLoader(getActivity(), orderId);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the released cursor and rebinds so both adapters swap to null instead of
            // keeping it.
            if (loader.getId() == 160715) {
                cursor = null;
                refreshData();
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (loader.getId() == 160715) {
                cursor = data;
                if (CursorUtils2.isNotEmpty(cursor)) {
                    // The state is taken from the current row, which gives onSaveInstanceState an
                    // order id to keep.
                    orderState = OrderState.fromCursor(cursor);
                    if (getAccount().isVisitor()) {
                        // Ends the refreshing indicator that onActivityCreated starts for visitor
                        // accounts, but only once rows have arrived.
                        setRefreshing(false);
                    }
                }
                // Runs for empty results too, so an order that is gone or still loading gets its
                // view state.
                refreshData();
            }
            // Runs after refreshData so refreshOrder has already set order; for a non-EUR base
            // currency rates are refreshed, and fetchExchangeRate does nothing when order is still
            // null.
            CurrencyDomain base = currentCurrencyInteractor.getBaseCurrency();
            if (!currencyValidator.isEur(base)) {
                fetchExchangeRate();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader with the same id, so a recreated view receives the
        // cursor already loaded instead of a new query.
        getLoaderManager().initLoader(160715, null, loaderCallbacks);

        updateActionBarIcon();

        if (!TextUtils.isEmpty(orderId)) {
            getCaptainActivity().setActionBarDisplayOptions(0, 4);
        }

        // Visitor accounts show refreshing until onLoadFinished sees rows.
        if (getAccount().isVisitor()) {
            setRefreshing(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with detach in onDetach so the order request callback is bound to the current
        // activity only.
        orderCallback
                .attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments come from createInstance; a fragment built without them fails here with a
        // NullPointerException.
        Bundle args = getArguments();
        isFromLink = args.getBoolean("arg:isFromLink");
        orderId = args.getString("arg:orderId");
        sourceTracking = (TrackingContext) args.getParcelable("arg:sourceTracking");
        scheduler = new DefaultSchedulerProvider();
        currentCurrencyInteractor = CurrencyFactory.createCurrencyListInteractor(getContext());
        currencyRepository = CurrencyFactory.createCurrencyApi(getAccount(), getContext());
        currencyValidator = new CurrencyHelper();
        priceConverter = new CurrencyConverter();

        // Restoring the state keeps a recreated fragment able to tell a vanished order from one
        // still loading.
        if (savedInstanceState != null) {
            orderState = (OrderState) savedInstanceState.getParcelable(State.ORDER_STATE);
        }

        // A retained instance is not created again on a configuration change, so the link reload
        // below runs once and the cursor, order and subscriptions carry over.
        setRetainInstance(true);

        // No view exists yet, so updateStateView returns early and onViewCreated applies this
        // state later.
        setViewState(666);

        if (isFromLink) {
            // Opening from a link fetches the order from the API right away; reloadOrder replaces
            // the state just set.
            reloadOrder();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_order, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    public void onDestroy() {
        if (!isFinishing && isFromLink && CursorUtils2.isNotEmpty(cursor)) {
            // Collects each distinct column 9 value (the pnr id opened on ticket click) among
            // ticket rows whose column 19 is null; for rows with ids P1, P1, P2 where only the P2
            // rows have null in column 19, the list is [P2].
            List<String> notFoundPnrIds = CursorQuery.from(((SectionCursor) cursor).getSectionCursor()).distinct(9).filter(19, CursorPredicate.IS_NULL).getStrings(9);
            if (!notFoundPnrIds.isEmpty()) {
                // The ids are wrapped as deletions of a SyncResponse so ContentCompletionTask
                // applies them to local content like a server sync.
                OrderResponse response = new OrderResponse();
                response.meta = new SyncResponse();
                response.meta.deleted = new SyncResponse.Deletions();
                response.meta.deleted.pnrIds = notFoundPnrIds;
                new ContentCompletionTask(getContext(), getAccount(), null).execute(response);
            }
        }
        // Stops a pending import so its success handler cannot finish the activity after the
        // fragment is gone.
        if (this.importSubscription != null && !this.importSubscription.isUnsubscribed()) {
            this.importSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The retained instance outlives its views, so the rate subscription is cancelled and
        // every view field is cleared to avoid holding the old hierarchy.
        cancelExchangeRateUpdate();
        stateView = null;
        listView = null;
        importButton = null;
        payButton = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        orderCallback.detach();
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_help_order) {
            SupportIntents.openHelpPage(getActivity());
            return true;
        } else if (itemId == R.id.action_send_feedback_order) {
            String email;
            String name;
            final User user = getAccount().getUser();
            // A signed-in non-visitor user supplies their own contact data; otherwise the order
            // owner shown in the header is used, which may still be null.
            if (user != null && !getAccount().isVisitor()) {
                email = user.email;
                name = user.getFullName();
            } else {
                email = ownerEmail;
                name = ownerName;
            }
            SupportIntents.openSupportForm(getActivity(), email, name, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // orderState may be null here, which onCreate reads back as null.
        outState.putParcelable(State.ORDER_STATE, orderState);
    }

    @Override
    public TrackingPath getTrackingScreen() {
        // sourceTracking is never null for instances from the factories; link-opened ones carry an
        // empty path.
        return sourceTracking.getPath().append("order");
    }

    @Override
    public String getTrackingLabel() {
        // Label order: the source label, then column 8 of the order cursor's current row, then the
        // default label.
        if (!TextUtils.isEmpty(sourceTracking.getLabel())) {
            return sourceTracking.getLabel();
        } else {
            if (CursorUtils2.isNotEmpty(cursor)) {
                return cursor.getString(8);
            } else {
                return super.getTrackingLabel();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();

        headerAdapter = new OrderHeaderAdapter(activity);

        ticketsAdapter = new TicketsAdapter(activity);

        sectionAdapter = new SectionAdapter();
        // The header adapter is appended first so the order header comes before the ticket rows in
        // the list.
        sectionAdapter.appendAdapter(headerAdapter, true);
        sectionAdapter.appendAdapter(ticketsAdapter, true);

        stateView = (StatefulView) view.findViewById(R.id.state);
        stateView.setEmptyTitle(R.string.ui_order_noLongerAvailableTitle);
        stateView.setEmptySubtitle(R.string.ui_order_noLongerAvailableSubtitle);
        stateView.setEmptyActionText(R.string.ui_order_searchAgain);
        stateView.setLoadingText(R.string.ui_order_loading);
        stateView.setOnActionClickListener(stateViewListener);
        // StatefulView shows or hides this container according to the current state.
        stateView.setDataView(view.findViewById(R.id.data_container));

        euroNoteView = (TextView) view.findViewById(R.id.euro_payment_note);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(sectionAdapter);
        listView.setStickyHeadersEnabled(false);

        importButton = (ProgressButton) view.findViewById(R.id.btn_import);
        importButton.setOnClickListener(onClickListener);

        payButton = (Button) view.findViewById(R.id.btn_pay);
        payButton.setOnClickListener(onClickListener);

        // A retained instance may already hold a state, a cursor and an import in progress, so all
        // three are applied to the new views.
        updateStateView();
        refreshData();
        updateImportButton();
    }

    /**
     * Called by the loader callbacks and onViewCreated; without a view it returns, and the cursor
     * kept in the field is bound later by onViewCreated.
     */
    public void refreshData() {
        if (getView() == null) {
            return;
        }

        if (CursorUtils2.isNotEmpty(cursor)) {
            headerAdapter.swapCursor(cursor);
            // The header adapter gets the order cursor while the ticket adapter gets the nested
            // ticket cursor of its current row.
            ticketsAdapter.swapCursor(((SectionCursor) cursor).getSectionCursor());
            setViewState(666);
        } else {
            headerAdapter.swapCursor(null);
            ticketsAdapter.swapCursor(null);

            // A saved order state means the order was loaded before and is now gone.
            if (orderState != null) {
                setViewState(667);
            } else if (viewState != 668) {
                // Otherwise the data are probably still loading; the error of the order's own request
                // (opened from a link) stays shown.
                setViewState(666);
            }
        }

        // refreshOrder runs after the adapters so the buttons and padding follow the same cursor.
        refreshOrder();
    }

    private void refreshOrder() {
        // With no rows the order payload is cleared and the button and padding updates are
        // skipped, so those views keep their last values.
        if (!CursorUtils2.isNotEmpty(cursor)) {
            order = null;
            return;
        }
        // An Extras payload is only built for a BOOKED order. For other statuses it is cleared.
        if (Order.OrderStatus.fromWireValue(CursorUtils.getString(cursor, "order_status")) == Order.OrderStatus.BOOKED) {
            order = new Extras();

            // Distinct pnr ids of the ticket rows; with rows P1, P1, P2 the list is [P1, P2], and
            // it is null when there are no rows.
            CursorQuery query = CursorQuery.from(((SectionCursor) cursor).getSectionCursor()).distinct(9);
            List<String> pnrIds = query.count() > 0 ? query.getStrings(9) : null;
            order.setExtras(pnrIds, orderId);
            int price = query.getInt(10);
            order.setOptionsPrice(price);
        } else {
            order = null;
        }

        // These three read order and canImportOrder, so they must follow the assignment above.
        updateImportVisibility();
        refreshPayButton();
        updateListPadding();
    }

    private void refreshPayButton() {
        updatePayButtonText();
    }

    private void updateImportButton() {
        if (getView() == null) {
            return;
        }
        // Showing progress and disabling the button together keeps a second tap from starting
        // another import.
        importButton.setIsLoading(isImporting);
        importButton.setEnabled(!isImporting);
    }

    private void updateImportVisibility() {
        if (getView() == null) {
            return;
        }
        importButton.setVisibility(canImportOrder() ? View.VISIBLE : View.GONE);
    }

    private boolean canImportOrder() {
        if (!CursorUtils2.isNotEmpty(cursor)) {
            return false;
        }
        // Only PAID orders can be imported; any other status hides the button.
        if (Order.OrderStatus.fromWireValue(CursorUtils.getString(cursor, "order_status")) != Order.OrderStatus.PAID) {
            return false;
        }
        Account2 account = getAccount();
        if (account.isSignedIn()) {
            final String accountKey = account.getUserId();
            CursorQuery query = CursorQuery.from(((SectionCursor) cursor).getSectionCursor());
            // The predicate is true for rows whose column 19 differs from the signed-in user id,
            // including null values, since equals(null) is false.
            return query.matches(19, new CursorPredicate() {
                @Override
                public boolean test(Cursor cursor, int column) {
                    return !accountKey.equals(cursor.getString(column));
                }
            });
        }
        // Accounts that are not signed in see the button, and tapping it leads to goHome instead
        // of an import.
        return true;
    }

    private void updateListPadding() {
        if (getView() == null) {
            return;
        }
        int padding = getResources().getDimensionPixelOffset(R.dimen.spacing_large);
        // Adds room for the button row when the import or pay button is shown; with spacing_large
        // = 16 px and grid_size_medium_large = 48 px the padding is 16 + 48 + 16 = 80 px instead
        // of 16 px.
        if (canImportOrder() || isPaymentRequired()) {
            padding += getResources().getDimensionPixelOffset(R.dimen.grid_size_medium_large) + getResources().getDimensionPixelOffset(R.dimen.spacing_large);
        }
        ViewUtils.setPaddingBottom(listView, padding);
    }

    private boolean isPaymentRequired() {
        // True only for a BOOKED order whose Extras reports hasRefund().
        return order != null && order.hasRefund();
    }

    private void updatePayButtonText() {
        if (getView() == null) {
            return;
        }

        CharSequence buttonText = null;


        // The base currency is read on each update so a changed selection is reflected the next
        // time the text is built.
        CurrencyDomain baseCurrency = currentCurrencyInteractor.getBaseCurrency();

        if (isPaymentRequired()) {
            Context context = getContext();
            // The balance is converted into the base currency and formatted with that currency's
            // ISO code.
            Spanned formattedPrice = CurrencyFormatter.formatCurrencySpanned(context, this.priceConverter.convertAmount(order.getBalance(), baseCurrency), baseCurrency.isoCode);
            buttonText = PlaceholderText.fromResource(context, R.string.ui_order_payAction).put("formattedPrice", formattedPrice).build();
        }
        // A null text hides the button, so the pay button shows only when a payment is required.
        TextViewHelper.setTextOrHide(payButton, buttonText);
    }

    private void updateStateView() {
        if (getView() == null) {
            return;
        }

        stateView.setState(viewState);
    }

    /**
     * Keeps only the order id across process or configuration state; writeToParcel and the Parcel
     * constructor must read and write the same single string.
     */
    static final class OrderState implements Parcelable {

        public static final Creator<OrderState> CREATOR = new DefaultLoaderCreator<OrderState>() {
            @Override
            public OrderState createFromParcel(Parcel in, ClassLoader loader) {
                return new OrderState(in, loader);
            }

            @Override
            public OrderState[] newArray(int size) {
                return new OrderState[size];
            }
        };

        public final String orderId;

        /**
         * Reads the "order_id" column of the cursor's current row.
         */
        public static OrderState fromCursor(Cursor c) {
            return new OrderState(CursorUtils.getString(c, "order_id"));
        }

        public OrderState(String orderId) {
            this.orderId = orderId;
        }

        private OrderState(Parcel in, ClassLoader loader) {
            orderId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(orderId);
        }
    }

    public static OrderFragment newInstanceFromLink(String orderId) {
        // An empty tracking path keeps getTrackingScreen and getTrackingLabel working for
        // link-opened orders.
        return createInstance(orderId, true, new TrackingContext(TrackingPath.EMPTY));
    }

    public static OrderFragment newInstance(String orderId, TrackingContext sourceTracking) {
        return createInstance(orderId, false, sourceTracking);
    }

    /**
     * The only place the arguments are written; the keys must match the ones onCreate reads.
     */
    private static OrderFragment createInstance(String orderId, boolean isFromLink, TrackingContext sourceTracking) {
        OrderFragment fragment = new OrderFragment();

        Bundle args = new Bundle();
        args.putBoolean("arg:isFromLink", isFromLink);
        args.putString("arg:orderId", orderId);
        args.putParcelable("arg:sourceTracking", sourceTracking);
        fragment.setArguments(args);

        return fragment;
    }

    private static final class OrderHeaderViewHolder {

        TextView titleView;
        TextView subtitleView;
        TextView ttlView;

        /**
         * Reused on each bind as the buffer for the expiration text.
         */
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
    }

    private static final class OrderHeaderAdapter extends SectionCursorAdapter {

        private static final StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        private static final StyleSpan boldStyleAlt = new StyleSpan(Typeface.BOLD);

        public OrderHeaderAdapter(Context context) {
            // Rows are grouped into sections by the "order_id" column.
            super(context, "order_id");
        }

        @Override
        public View newHeaderView(Context context, Cursor cursor, ViewGroup parent) {
            return SectionHeaderView.create(context);
        }

        @Override
        public void bindHeaderView(View view, Context context, Cursor cursor) {
            ((SectionHeaderView) view).setHeaderText(null);
        }

        @Override
        public View newContentView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_order, parent, false);

            final OrderHeaderViewHolder holder = new OrderHeaderViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.subtitleView = (TextView) view.findViewById(R.id.subtitle);
            holder.ttlView = (TextView) view.findViewById(R.id.ttl);

            view.setTag(holder);

            return view;
        }

        @Override
        public void bindContentView(View view, Context context, Cursor cursor) {
            // Column 1 is the owner email, and the name joins columns 2 and 4; both values also go
            // to the static fields used by the feedback action.
            ownerEmail = cursor.getString(1);
            final Spanned emailSpan = new SpannedBuilder().openSpan(boldStyle).append(ownerEmail).closeSpan().build();

            ownerName = Stations.joinWords(cursor.getString(2), cursor.getString(4));
            final Spanned ownerNameSpan = new SpannedBuilder().openSpan(boldStyleAlt).append(ownerName).closeSpan().build();

            final Order.OrderStatus status = Order.OrderStatus.fromWireValue(CursorUtils.getString(cursor, "order_status"));

            int ticketsCount = 0;
            // Counts passengers: each ticket row's own section cursor adds its row count, so
            // tickets with 2 and 1 passengers give 3, which picks the plural forms below; each
            // nested cursor is closed after use.
            if (cursor instanceof SectionCursor) {
                Cursor tickets = ((SectionCursor) cursor).getSectionCursor();
                while (tickets.moveToNext()) {
                    if (tickets instanceof SectionCursor) {
                        Cursor passengers = ((SectionCursor) tickets).getSectionCursor();
                        ticketsCount += passengers.getCount();
                        CursorUtils2.close(passengers);
                    }
                }
                CursorUtils2.close(tickets);
            }

            CharSequence title = null;
            CharSequence subtitle = null;

            // Only BOOKED and PAID set texts; any other status leaves both null, which clears the
            // title and subtitle.
            switch (status) {
                case BOOKED:
                    title = PlaceholderText.fromPlurals(context, R.plurals.ui_order_headerNotPaidTitle, ticketsCount).build();
                    subtitle = PlaceholderText.fromResource(context, R.string.ui_order_headerNotPaidSubtitle).put("prefix", PlaceholderText.fromPlurals(context, R.plurals.ui_order_headerNotPaidSubtitlePrefix, ticketsCount).build()).put("owner", ownerNameSpan).put("email", emailSpan).build();
                    break;
                case PAID:
                    // The reference comes from column 0 and the booking time from columns 5 and 6.
                    title = PlaceholderText.fromResource(context, R.string.ui_order_headerEmittedTitle).put("number", Order.formatReference(cursor.getString(0))).build();
                    ZonedInstant bookingTime = CursorUtils.getZonedInstant(cursor, 5, 6);
                    subtitle = PlaceholderText.fromResource(context, R.string.ui_order_headerEmittedSubtitle).put("name", ownerNameSpan).put("date", DateFormatter.formatLongMonthDateAt(context, bookingTime)).put("time", DateFormatter.formatHourMinuteAt(context, bookingTime)).put("email", emailSpan).build();
                    break;
            }

            final OrderHeaderViewHolder tag = (OrderHeaderViewHolder) view.getTag();
            tag.titleView.setText(title);
            tag.subtitleView.setText(subtitle);

            CharSequence ttl = PnrModel.getExpirationText(context, TextSpans.highlightBackgroundSpan(), tag.spannableBuilder, cursor, OrderFragment.orderColumns);
            // Hides the expiration view when there is no expiration text.
            TextViewHelper.setTextOrHide(tag.ttlView, ttl);
        }

        @Override
        public long getCursorItemId(Cursor cursor) {
            // Single header.
            return 0L;
        }

        @Override
        public boolean isEnabled(int position) {
            // The header row cannot be clicked; onItemClick only handles ticket rows anyway.
            return false;
        }
    }

    private static final class TicketsAdapter extends TicketCursorAdapter {

        public TicketsAdapter(Context context) {
            super(context, ticketColumns);
        }

        @Override
        public long getCursorItemId(Cursor cursor) {
            // Ids come from String.hashCode of column 0, so equal strings always give equal ids.
            return cursor.getString(0).hashCode();
        }

        @Override
        public boolean hasSections() {
            return true;
        }

        @Override
        public View newHeaderView(Context context, Cursor cursor, ViewGroup parent) {
            return SectionHeaderView.create(context);
        }

        @Override
        public void bindHeaderView(View view, Context context, Cursor cursor) {
            // The plural count is the number of rows in the cursor passed for the section.
            CharSequence title = PlaceholderText.fromPlurals(context, R.plurals.ui_order_sectionTickets, cursor.getCount()).build();
            ((SectionHeaderView) view).setHeaderText(title);
        }
    }

    private void cancelExchangeRateUpdate() {
        if (exchangeRateSubscription != null && !exchangeRateSubscription.isUnsubscribed()) {
            exchangeRateSubscription.unsubscribe();
        }
    }


    private void updateActionBarIcon() {
        // Link-opened orders get an up arrow, others a close icon.
        getCaptainActivity().getSupportActionBar().setHomeAsUpIndicator(isFromLink ? R.drawable.ic_navigation_go_up : R.drawable.ic_navigation_close);
    }

    private void reloadOrder() {
        // Shows loading until orderCallback or syncCallback moves the state on.
        setViewState(669);
        getAccount().getApi().getOrder(NotificationSource.USER, orderId).enqueue(orderCallback);
    }

    private final StatefulView.OnActionClickListener stateViewListener = new StatefulView.SimpleOnActionClickListener() {
        @Override
        public void onErrorActionClick(StatefulView source) {
            // Retry from the error state repeats the API request.
            reloadOrder();
        }

        @Override
        public void onEmptyActionClick(StatefulView source) {
            // The empty state's action leaves for a new search.
            openHome();
        }
    };

    private void openHome() {
        // CLEAR_TOP reuses a home activity already in the task and removes those above it.
        startActivity(HomeActivity.newSearchIntent(getContext()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void setViewState(int state) {
        // Only a real change is applied, so repeated calls do not touch the view.
        if (viewState != state) {
            viewState = state;
            updateStateView();
        }
    }

    private final ApiCallback<OrderResponse> orderCallback = new ApiCallback<OrderResponse>() {
        private String errorMessage;
        private boolean notFound;

        @Override
        protected boolean shouldShowApiError(ResponseErrors errors, Response response) {
            // A 404 is remembered and kept out of the generic error display. onRequestFinished() shows a
            // not-found message with no retry action.
            notFound = response.code() == 404;
            // notFound is recomputed on each error check, so a later non-404 error clears it.
            return !notFound && super.shouldShowApiError(errors, response);
        }

        @Override
        public void showToast(String message) {
            // The message is kept instead of being shown as a toast, and onRequestFinished() puts it in
            // the error state.
            this.errorMessage = message;
        }

        @Override
        protected void onRequestFinished(boolean success) {
            // Without a view nothing is shown; the state is not stored either.
            if (getView() == null) {
                return;
            }

            if (!success) {
                if (notFound) {
                    stateView.setErrorTitle(R.string.ui_order_errorNotFound);
                    // A missing order gets no retry action, since reloading cannot find it.
                    stateView.setErrorActionText(null);
                } else {
                    stateView.setErrorTitle(errorMessage);
                    stateView.setErrorActionText(R.string.ui_order_retry);
                }
                setViewState(668);
            }
        }

        @Override
        protected void handleResponse(OrderResponse response, Response httpResponse) {
            // The response is written through ContentCompletionTask with the application context
            // and the app account, and syncCallback sets the state once writing finishes.
            new ContentCompletionTask(getApplicationContext(), getApp().getAccount(), syncCallback).execute(response);
        }
    };

    private final CompletionTask.CompletionListener syncCallback = new CompletionTask.CompletionListener() {
        @Override
        public void onFailure() {
            // A failed write shows the error state with the texts already set.
            setViewState(668);
        }

        @Override
        public void onSuccess() {
            setViewState(666);
        }
    };

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // findChildAt maps the list position to the owning adapter and its local position;
            // only ticket rows open details.
            SectionAdapter.SectionItem item = sectionAdapter.findChildAt(position);
            if (item.adapter == ticketsAdapter) {
                Cursor c = ticketsAdapter.getItem(item.position);
                if (c != null) {
                    // Column 9 is the pnr id, and column 20 is passed along with the order id.
                    String pnrId = c.getString(9);
                    FragmentActivity activity = getActivity();
                    Intent i = PnrDetailsActivity.pnrDetailsOrderIntent(activity, getScreenTracker(), pnrId, c.getString(20), orderId, true);
                    startActivity(i);
                }
            }
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are told apart by identity because one listener serves both.
            if (v == importButton) {
                importOrder();
            } else if (v == payButton) {
                openPayment();
            }
        }
    };

    private void importOrder() {
        Account2 account = getAccount();
        // Only signed-in accounts import; others are sent home.
        if (account.isSignedIn()) {
            setImporting(true);
            Context context = requireContext();
            CaptainApplication application = (CaptainApplication) context.getApplicationContext();
            // prepareImport receives a one-element list with this order id; work runs on the io
            // scheduler and results come back on the main thread.
            importSubscription = OrderVisitorFactory.Companion.create(context)
                    .prepareImport(Collections.singletonList(orderId))
                        .observeOn(scheduler.mainThread())
                        .subscribeOn(scheduler.io())
                    .subscribe(importSuccessHandler(application), importErrorHandler());
        } else {
            goHome();
        }
    }

    private Action1<AccountResponse> importSuccessHandler(final CaptainApplication application) {
        return new Action1<AccountResponse>() {
            @Override
            public void call(AccountResponse response) {
                // The account response is stored, a sync of the Android account is requested, and
                // the user is sent home.
                new AccountCompletionTask(getContext(), getAccount(), null).execute(response);
                SyncRequests.requestSync(application.getAccount().getAndroidAccount());
                goHome();
            }
        };
    }

    private Action1<Throwable> importErrorHandler() {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                FirebaseCrashlytics.getInstance().log("Manual import by user Failed : " + e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
                // Logging and recording the failure, then re-enabling the button so the user can
                // try again.
                setImporting(false);
            }
        };
    }

    private void goHome() {
        // Set before finishing so onDestroy skips the pnr cleanup.
        isFinishing = true;

        FragmentActivity activity = getActivity();
        activity.finish();

        Intent home = HomeActivity.createIntent(getContext()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
    }

    private void openPayment() {
        // Reachable only while the pay button is visible, so order is a BOOKED payload with
        // hasRefund().
        startActivity(PaymentActivity.paymentFromOrderIntent(getContext(), order, getScreenTracker()));
    }

    private void setImporting(boolean isImporting) {
        if (this.isImporting != isImporting) {
            this.isImporting = isImporting;
            updateImportButton();
        }
    }

    private void fetchExchangeRate() {
        // Without a booked order there is no price to convert.
        if (isOrderMissing()) {
            return;
        }

        // Only one rate request is kept; a new one replaces any still running.
        cancelExchangeRateUpdate();
        exchangeRateSubscription = currencyRepository.refreshRates()
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.mainThread())
                .subscribe(new Action1<CurrencyRates>() {
                    @Override
                    public void call(CurrencyRates currencyRates) {
                        refreshPrice();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Fall back to the last saved rate.
                        FirebaseCrashlytics.getInstance().log("Failed to update current exchange rate on order fragment,fallback to the last saved rate. ");
                        FirebaseCrashlytics.getInstance().recordException(throwable);
                        refreshPrice();
                    }
                });
    }

    private boolean isOrderMissing() {
        return order == null;
    }

    /**
     * Both the pay button and the euro note depend on the order balance, so nothing happens
     * without an order.
     */
    private void refreshPrice() {
        if (isOrderMissing()) {
            return;
        }
        refreshPayButton();

        CurrencyDomain baseCurrency = currentCurrencyInteractor.getBaseCurrency();
        showEuroPaymentNote(baseCurrency, order.getBalance());
    }

    private void showEuroPaymentNote(CurrencyDomain baseCurrency, int eurosPrice) {
        // A EUR base currency needs no note, so it is hidden.
        if (currencyValidator.isEur(baseCurrency)) {
            euroNoteView.setVisibility(View.GONE);
            return;
        }

        euroNoteView.setVisibility(View.VISIBLE);
        // The balance is shown unconverted in EUR, while the pay button shows it converted; for a
        // USD base the user sees both amounts.
        Spanned priceString = CurrencyFormatter.formatCurrencySpanned(getContext(), eurosPrice, "EUR");

        PlaceholderText noteText = PlaceholderText.fromResource(getContext(), R.string.ui_euro_payment_note)
                .put("price_euros", TextStyleUtils.bold(priceString));

        Spanned finalText = (Spanned) noteText.build();

        euroNoteView.setText(finalText);
    }

    private static final class State {
        /**
         * Bundle key for the saved OrderState in onSaveInstanceState and onCreate.
         */
        public static final String ORDER_STATE = "state:order";

        private State() {
            // No instances.
        }
    }
}
