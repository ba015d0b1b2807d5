/*
 * Shows the cart's booking inquiries and the user's coupons in one list, and starts payment for
 * the selected items. Two loaders fill an inquiries adapter and a coupons adapter. Each result
 * rebuilds the shared `cart` model and then refreshes the state view, the coupon header, the list
 * padding and the pay button. Ticking a PNR or tapping a coupon does not change the adapters. It
 * writes a selection flag through the content resolver instead. Time broadcasts mark the inquiries
 * as stale, and they are reloaded once the fragment is visible.
 */
package com.raldatra.android;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.app.PreferenceStoreBase;
import com.raldatra.android.database.CursorColumns;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.http.model.Coupon;
import com.raldatra.android.content.AppPreferences;
import com.raldatra.android.model.Extras;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.util.stream.IntegerSumReducer;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.view.ViewUtils;
import com.raldatra.android.widget.SectionAdapter;
import com.raldatra.android.widget.SectionCursorAdapter;
import com.raldatra.android.widget.SectionHeaderView;
import com.raldatra.android.widget.StatefulView;
import com.raldatra.android.widget.ListView;
import com.raldatra.android.widget.listitem.InquiryView;

import java.util.Collections;
import java.util.List;

public class CartInquiriesFragment extends BaseFragment2 {
    /**
     * A one-row header placed between the inquiries and the coupons; clicking it toggles the
     * coupon section. `updateCouponsHeader` enables its row only while the coupon cursor is
     * non-empty.
     */
    private CartCouponSummaryAdapter couponHeader;

    private InquiryCursorAdapter inquiriesAdapter;

    /**
     * Coupon rows; the section adapter enables this child only while `couponExpanded` is true.
     */
    private CouponCursorAdapter couponsSection;

    /**
     * Joins inquiries, coupon header and coupons into one list. `findChildAt` turns a list
     * position back into the owning child adapter and the position inside it.
     */
    private SectionAdapter adapter;

    private StatefulView statefulView;

    private ListView listView;

    private TextView payButton;

    /**
     * Read from preferences in `onCreate` and written back on every change, so the coupon section
     * keeps its open or closed state across launches.
     */
    private boolean couponExpanded;

    /**
     * Set only by the time receiver and cleared only after the inquiries loader has actually been
     * restarted.
     */
    private boolean pendingReload;

    /**
     * Rebuilt by `updateCartModel` after every load; its prices drive the pay button and coupon
     * header, and it is handed to the payment screen.
     */
    private Extras cart;

    private final BroadcastReceiver timeTickReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The flag is set before the visibility check so a broadcast that arrives
                    // while hidden is still acted on later, in `onStart`.
                    pendingReload = true;
                    refreshIfVisible();
                }
            };

    // Loader 150730 loads the coupons, loader 150731 loads the inquiries.
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
            new AccountLoaderCallbacks<Cursor>() {
                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    // Dropping the cursor reference means the section reads as "not loaded"; if
                    // both cursors become null, `updateState` falls back to state 669.
                    super.onLoaderReset(loader);
                    switch (loader.getId()) {
                        case 150730:
                            {
                                couponsSection.swapCursor(null);
                                refreshViews();
                                break;
                            }
                        case 150731:
                            {
                                inquiriesAdapter.swapCursor(null);
                                refreshViews();
                                break;
                            }
                    }
                }

                @Override
                public Account2 getAccount() {
                    // The account's user id scopes both loaders created below.
                    return getCaptainActivity().getAccount();
                }

                @Override
                public Loader<Cursor> createAccountLoader(
                        int id,
                        Bundle args,
                        Account2 account) {
                    switch (id) {
                        case 150730:
                            return new CouponLoader(getActivity(), account.getUserId());
                        case 150731:
                            return new BookingDetailsLoader(getActivity(), account.getUserId());
                        default:
                            // Unknown ids yield no loader.
                            return null;
                    }
                }

                @Override
                public void onLoadFinished(
                        Loader<Cursor> loader,
                        Cursor data) {
                    super.onLoadFinished(loader, data);
                    // Both cases call `refreshViews` because the cart prices and the pay button
                    // depend on the inquiries and the coupons together.
                    switch (loader.getId()) {
                        case 150730:
                            {
                                couponsSection.swapCursor(data);
                                refreshViews();
                                break;
                            }
                        case 150731:
                            {
                                inquiriesAdapter.swapCursor(data);
                                refreshViews();
                                break;
                            }
                    }
                }
            };

    private final InquiryView.CheckedChangeListener checkedChangeListener =
            new InquiryView.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(InquiryView inquiryView, boolean isChecked) {
                    final int position = listView.getPositionForView(inquiryView);
                    // A checkbox whose view is no longer attached to the list has no position, and
                    // the change is ignored.
                    if (position == AdapterView.INVALID_POSITION) {
                        return;
                    }

                    // The returned position is relative to the owning child adapter; here it is
                    // assumed to be the inquiries adapter, because only `InquiryView` rows fire
                    // this listener.
                    final SectionAdapter.SectionItem sectionItem = adapter.findChildAt(position);
                    setPnrSelected(sectionItem.position, isChecked);
                }
            };

    private final AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> parent, View view, int position, long id) {
                    // Clicks are routed by which child adapter owns the row: inquiry opens
                    // details, header toggles expansion, coupon toggles selection.
                    final SectionAdapter.SectionItem sectionItem = adapter.findChildAt(position);
                    if (sectionItem.adapter == inquiriesAdapter) {
                        final Cursor cursor = inquiriesAdapter.getItem(sectionItem.position);
                        if (cursor != null) {
                            // The string at column 19 of the clicked section cursor identifies the
                            // inquiry passed to the details screen.
                            startActivity(
                                    InquiryDetailsActivity.inquiryDetailsIntent(
                                            getActivity(), cursor.getString(19)));
                        }
                    } else if (sectionItem.adapter == couponHeader) {
                        toggleCouponExpanded();
                    } else if (sectionItem.adapter == couponsSection) {
                        toggleCouponSelected(sectionItem.position);
                    }
                }
            };

    private final View.OnClickListener payClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first attempt runs the duplicate checks; only the dialog's continue path
                    // calls `pay(true)`.
                    pay(false);
                }
            };

    private final CursorPredicate outboundDuplicateFilter =
            new CursorPredicate() {
                @Override
                public boolean test(Cursor cursor, int position) {
                    // True when both the column handed in by the query and column 14 read true.
                    return CursorUtils.getBoolean(
                            cursor, position)
                            && CursorUtils.getBoolean(
                            cursor, 14);
                }
            };

    private final CursorPredicate inboundDuplicateFilter =
            new CursorPredicate() {
                @Override
                public boolean test(Cursor cursor, int position) {
                    // Same as the outbound filter but pairs the given column with column 15.
                    return CursorUtils.getBoolean(
                            cursor, position)
                            && CursorUtils.getBoolean(cursor, 15);
                }
            };

    private final DuplicateWarningDialogFragment.DuplicateActionListener dialogListener =
            new DuplicateWarningDialogFragment.DuplicateActionListener() {
                @Override
                public void onContinue() {
                    // Retries payment with both duplicate checks skipped; every other guard in
                    // `pay` still applies.
                    pay(true);
                }
            };

    private final CursorPredicate selectedCouponFilter =
            new CursorPredicate() {
                @Override
                public boolean test(Cursor cursor, int position) {
                    // For a grouped row, true only if every row of that section reads true at the
                    // given column; plain cursors never match.
                    if (cursor instanceof SectionCursor) {
                        return CursorQuery.from(((SectionCursor) cursor).getSectionCursor())
                                .allMatch(position, CursorPredicate.IS_TRUE);
                    } else {
                        return false;
                    }
                }
            };

    private final CursorMapper<Integer> integerMapper =
            new CursorMapper<Integer>() {
                @Override
                public Integer map(Cursor cursor) {
                    if (cursor instanceof SectionCursor) {
                        // Sums column 12 over all rows of the section; returns null for a
                        // non-section cursor.
                        return CursorQuery.from(((SectionCursor) cursor).getSectionCursor())
                                .sum(12);
                    } else {
                        return null;
                    }
                }
            };

    private final CursorMapper<List<String>> pnrIdsMapper =
            new CursorMapper<List<String>>() {
                @Override
                public List<String> map(Cursor cursor) {
                    if (cursor instanceof SectionCursor) {
                        // Collects the column 11 strings of every row in the section, or an empty
                        // list when the cursor is not sectioned.
                        return CursorQuery.from(((SectionCursor) cursor).getSectionCursor())
                                .getStrings(11);
                    } else {
                        return Collections.emptyList();
                    }
                }
            };

    /**
     * Index pairs handed to each `InquiryView` so it can read the columns it needs from the
     * inquiries cursor.
     */
    private static final CursorColumns projectionMap =
            CursorColumns.builder()
                    .put(0, 20)
                    .put(1, 22)
                    .put(2, 23)
                    .put(3, 21)
                    .put(4, 17)
                    .put(5, 12)
                    .put(6, 13)
                    .put(7, 5)
                    .put(8, 4)
                    .put(9, 9)
                    .put(10, 8)
                    .put(11, 10)
                    .build();

    public CartInquiriesFragment() {
    }

    public static CartInquiriesFragment newInstance() {
        return new CartInquiriesFragment();
    }

    private void refreshViews() {
        // The cart model is updated first because `updateCouponsHeader` and `updatePayButton` read
        // its prices and extras.
        updateCartModel();
        updateState();
        updateCouponsHeader();
        updateListPadding();
        updatePayButton();
    }

    private boolean isPayEnabled() {
        // Enabled only when the cart holds options or coupons, as last set by
        // `setOptionsAndCoupons`.
        return cart.hasExtras();
    }

    private boolean hasOutboundDuplicates(Cursor cursor) {
        // Rows are first reduced to distinct column 11 values, so a repeated entry counts once.
        // Then any remaining row whose column 17 and column 14 are both true counts as a
        // duplicate.
        return CursorQuery.from(cursor)
                .distinct(11)
                .anyMatch(17, outboundDuplicateFilter);
    }

    private boolean hasInboundDuplicates(Cursor cursor) {
        return CursorQuery.from(cursor)
                .distinct(11)
                .anyMatch(17, inboundDuplicateFilter);
    }

    private void pay(boolean ignoreDuplicates) {
        final Cursor items = inquiriesAdapter.getCursor();
        // Nothing to pay when the inquiries are unloaded or empty.
        if (CursorUtils2.isEmpty(items)) {
            return;
        }

        // Outbound duplicates are checked first, so when both kinds exist only the option dialog
        // appears. Both dialogs share one tag.
        if (!ignoreDuplicates && hasOutboundDuplicates(items)) {
            DuplicateWarningDialogFragment.createDuplicateOptionDialog()
                    .setActionListener(dialogListener)
                    .show(getChildFragmentManager(), "fragment:duplicatesDialog");
            return;
        } else if (!ignoreDuplicates && hasInboundDuplicates(items)) {
            DuplicateWarningDialogFragment.createDuplicateTicketDialog()
                    .setActionListener(dialogListener)
                    .show(getChildFragmentManager(), "fragment:duplicatesDialog");
            return;
        }

        final Cursor coupons = couponsSection.getCursor();
        // Without a loaded coupon cursor both coupon rules below are skipped.
        if (coupons != null) {
            // Blocks payment when a selected coupon (column 4 true) passes the welcome filter on
            // column 5 while the cart total is below its threshold.
            if (CursorQuery.from(coupons)
                    .filter(4, CursorPredicate.IS_TRUE)
                    .anyMatch(5, Coupon.welcomeFilter)
                    && cart.isBelowThreshold()) {
                Toast.makeText(
                        getActivity(),
                        R.string.ui_coupon_notApplicableIfPriceTooLow,
                        Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // The flag comes from the inquiries cursor's extras bundle; a missing key reads as
            // false, so the rule only applies when the loader sets it.
            if (items.getExtras()
                    .getBoolean("extra:areSelectedOptionsWithCreditCardIdentificationDocument")
                    && cart.hasCoupons()) {
                Toast.makeText(
                        getActivity(),
                        R.string.ui_coupon_notApplicableIfCreditCardIdDoc,
                        Toast.LENGTH_LONG)
                        .show();
                return;

            }
        }
        // The cart model built in `updateCartModel` carries the selected PNR ids, coupon ids and
        // prices to payment.
        startActivity(
                PaymentActivity.paymentFromInquiriesIntent(getActivity(), cart, getScreenTracker()));
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("cart", "inquiries");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both loaders share one callbacks object and are told apart by id.
        getLoaderManager().initLoader(150730, null, loaderCallbacks);
        getLoaderManager().initLoader(150731, null, loaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PreferenceStoreBase preferences = AppPreferences.getInstance(getActivity());
        // A missing preference store leaves the coupon section collapsed.
        couponExpanded =
                preferences != null && preferences.getBoolean("prefs:couponExpanded", false);

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // On API 33 and later the receiver is registered as not exported; older releases use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(timeTickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(timeTickReceiver, filter);
        }
        // Created before any loader can deliver, since `refreshViews` dereferences it.
        cart = new Extras();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inquiries, container, false);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in `onCreate` on the same activity.
        getActivity().unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // These views are dropped with the layout; the update methods guard on `getView()` before
        // touching them.
        listView = null;
        statefulView = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Catches up on a time broadcast that arrived while the fragment was not visible.
        refreshIfVisible();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final FragmentActivity activity = getActivity();

        // Fresh adapters start with no cursor, so the first layout shows the no-data state until
        // the loaders deliver.
        inquiriesAdapter = new InquiryCursorAdapter();

        couponHeader = new CartCouponSummaryAdapter(activity);
        couponHeader.setExpanded(couponExpanded);
        couponsSection = new CouponCursorAdapter(activity);
        adapter = new SectionAdapter();
        adapter.addAdapter(inquiriesAdapter);
        // The header starts disabled and is enabled by `updateCouponsHeader` once coupons exist;
        // the coupon rows follow the saved expansion state.
        adapter.appendAdapter(couponHeader, false);
        adapter.appendAdapter(couponsSection, couponExpanded);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setStickyHeadersEnabled(false);

        statefulView = (StatefulView) view.findViewById(R.id.state);
        statefulView.setDataView(listView);

        payButton = (TextView) view.findViewById(R.id.btn_pay);
        payButton.setOnClickListener(payClickListener);

        // The cart model is not rebuilt here; it is only refreshed when a load finishes or resets.
        updateState();
        updateCouponsHeader();
        updateListPadding();
        updatePayButton();
    }

    private void updatePayButton() {
        // The button is shown only while the inquiries cursor has rows, with the cart total as its
        // price.
        if (CursorUtils2.isEmpty(inquiriesAdapter.getCursor())) {
            hidePayButton();
        } else {
            showPayButton(cart.getTotalPrice(), isPayEnabled());
        }
    }

    private void updateListPadding() {
        if (getView() == null) {
            return;
        }

        final int padding = getResources().getDimensionPixelOffset(R.dimen.spacing_large);
        final int topPadding;
        // With no inquiries only the base spacing is used. Otherwise two large spacings plus one
        // medium-large grid unit are added; for example 16 + 48 + 16 gives 80 px.
        if (CursorUtils2.isEmpty(inquiriesAdapter.getCursor())) {
            topPadding = padding;
        } else {
            topPadding =
                    padding
                            + getResources()
                            .getDimensionPixelOffset(R.dimen.grid_size_medium_large)
                            + getResources().getDimensionPixelOffset(R.dimen.spacing_large);
        }
        ViewUtils.setPaddingTop(listView, topPadding);
    }

    private void updateState() {
        if (getView() == null) {
            return;
        }

        final Cursor inquiries = inquiriesAdapter.getCursor();
        final Cursor coupons = couponsSection.getCursor();

        // 669 means neither cursor has arrived, 667 means both are empty, and 666 means something
        // can be shown.
        final boolean isDataAvailable = inquiries != null || coupons != null;
        final boolean isInquiriesEmpty = CursorUtils2.isEmpty(inquiries);
        final boolean isCouponsEmpty = CursorUtils2.isEmpty(coupons);
        final int state;
        if (!isDataAvailable) {
            state = 669;
        } else if (isInquiriesEmpty && isCouponsEmpty) {
            state = 667;
        } else {
            state = 666;
        }

        statefulView.setState(state);
    }

    private void updateCouponsHeader() {
        // The header row is clickable only when there are coupons; the warning appears whenever
        // inquiries exist.
        adapter.setChildEnabled(couponHeader, !CursorUtils2.isEmpty(couponsSection.getCursor()));
        couponHeader.setAmount(cart.getCouponsPrice());
        couponHeader.setWarningShown(!CursorUtils2.isEmpty(inquiriesAdapter.getCursor()));
    }

    private void updateCartModel() {
        final List<String> pnrIds;
        final List<String> couponIds;
        int price = 0;
        int couponDiscount = 0;

        final Cursor optionsCursor = inquiriesAdapter.getCursor();
        if (optionsCursor != null) {
            // Keeps only sections whose rows all read true at column 17. For example, two such
            // sections with column 12 sums of 3000 and 4500 give an options price of 7500.
            CursorQuery query =
                    CursorQuery.from(optionsCursor)
                            .filter(17, selectedCouponFilter);
            // Null rather than an empty list when nothing is selected.
            pnrIds = query.count() > 0 ? query.flatMap(pnrIdsMapper) : null;
            price =
                    (Integer) Stream.of(query.map(integerMapper))
                            .reduce(0, IntegerSumReducer.SUM);
        } else {
            pnrIds = null;
        }
        cart.setOptionsPrice(price);

        final Cursor couponsCursor = couponsSection.getCursor();
        if (couponsCursor != null) {
            CursorQuery query =
                    CursorQuery.from(couponsCursor).filter(4, CursorPredicate.IS_TRUE);
            couponIds = query.count() > 0 ? query.getStrings(0) : null;
            couponDiscount = query.sum(1);
        } else {
            couponIds = null;
        }
        cart.setCouponsPrice(couponDiscount);
        // Passing null lists tells the cart nothing is selected, which in turn disables the pay
        // button through `hasExtras`.
        cart.setOptionsAndCoupons(pnrIds, null, couponIds);
    }

    private void setPnrSelected(int position, boolean checked) {
        final Cursor cursor = inquiriesAdapter.getItem(position);
        // Every PNR in the tapped section gets the same flag in one update, using an IN clause
        // built from the section's column 11 ids.
        if (cursor instanceof SectionCursor) {
            final ContentValues values = new ContentValues();
            values.put("pnr_is_selected", checked);

            final List<String> pnrIds =
                    CursorQuery.from(((SectionCursor) cursor).getSectionCursor()).getStrings(11);
            getActivity()
                    .getContentResolver()
                    .update(ProviderContract.Pnrs.pnrsUri, values, SqlHelper
                            .inClause("pnr_id", pnrIds), null);
        }
    }

    private void refreshIfVisible() {
        if (pendingReload && isVisible()) {
            // Only the inquiries loader is restarted; the coupons are not reloaded on time
            // changes.
            getLoaderManager().restartLoader(150731, null, loaderCallbacks);
            pendingReload = false;
        }
    }

    private void hidePayButton() {
        if (getView() == null) {
            return;
        }

        payButton.setVisibility(View.GONE);
    }

    private void showPayButton(int price, boolean enabled) {
        if (getView() == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        // The price is always formatted as euros.
        final String currencyCode = "EUR";

        final CharSequence text;
        text =
                PlaceholderText.fromResource(
                        activity, R.string.ui_cart_payButton)
                        .put("formattedPrice",
                                CurrencyFormatter.formatCurrencySpanned(
                                        activity, price, currencyCode))
                        .build();

        payButton.setVisibility(View.VISIBLE);
        payButton.setEnabled(enabled);
        payButton.setText(text);
    }

    private void toggleCouponExpanded() {
        setCouponExpanded(!couponExpanded);
    }

    private void setCouponExpanded(boolean expanded) {
        // Setting the current value again does nothing, including the preference write.
        if (couponExpanded != expanded) {
            couponExpanded = expanded;
            adapter.setChildEnabled(couponsSection, expanded);

            AppPreferences.getInstance(getActivity()).edit().putBoolean("prefs:couponExpanded", couponExpanded).apply();

            // `listView` is null once the view is destroyed, hence the guard.
            if (getView() != null) {
                listView.awakenScrollBars();
            }

            couponHeader.setExpanded(couponExpanded);
        }
    }

    private void toggleCouponSelected(int position) {
        // Flips the coupon's stored flag from the column 4 value the row currently shows,
        // addressing the coupon by its column 0 id.
        final Cursor cursor = couponsSection.getItem(position);
        if (cursor != null) {
            final String id = cursor.getString(0);
            final boolean selected = CursorUtils.getBoolean(cursor, 4);

            final ContentValues values = new ContentValues();
            values.put("coupon_is_selected", !selected);

            getActivity()
                    .getContentResolver()
                    .update(ProviderContract.Coupons.forId(id), values, null, null);
        }
    }

    private final class InquiryCursorAdapter extends SectionCursorAdapter {
        public InquiryCursorAdapter() {
            // Rows sharing a `segment_id` are grouped into one section.
            super(CartInquiriesFragment.this.getActivity(), "segment_id");
        }

        @Override
        public View newHeaderView(Context context, Cursor cursor, ViewGroup parent) {
            SectionHeaderView view = new SectionHeaderView(context);
            // Section headers are hidden from accessibility services.
            androidx.core.view.ViewCompat.setImportantForAccessibility(view, 2);
            return view;
        }

        @Override
        public View newContentView(Context context, Cursor cursor, ViewGroup parent) {
            final InquiryView view = InquiryView.inflate(context, parent);
            view.setCursorProjectionMap(projectionMap);
            view.setOnCheckedChangeListener(checkedChangeListener);
            return view;
        }

        @Override
        public void bindHeaderView(View view, Context context, Cursor cursor) {
        }

        @Override
        public void bindContentView(View view, Context context, Cursor cursor) {
            if (cursor instanceof SectionCursor) {
                final Cursor pnrCursor = ((SectionCursor) cursor).getSectionCursor();
                // The view must read everything it needs during `setCursor`, because the section
                // cursor is closed right after.
                pnrCursor.moveToFirst();
                ((InquiryView) view).setCursor(pnrCursor);
                pnrCursor.close();
            }
        }

        @Override
        public long getCursorItemId(Cursor cursor) {
            // Ids are cursor positions, so they identify rows only within the current cursor.
            return cursor.getPosition();
        }
    }
}
