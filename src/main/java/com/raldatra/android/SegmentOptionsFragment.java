/*
 * Shows and edits the booking options of one train segment: zone, seat preference or seat-map
 * seats, facing-forward and women-only toggles, and extras, each with a price label where one
 * applies. A host sets the trip model, search context and listener, then calls setSegment, which
 * loads the stored OptionGroup and the Supplement from the model and rebuilds every section
 * through the update methods. Row listeners write into the shared optionGroup, then refresh rows,
 * prices and the done button, whose enabled state comes from isValid. The seat-map path calls the
 * network, opens SeatmapActivity through an activity-result launcher and maps the returned seats
 * back into the group. OptionGroup is the parcelable selection that saveOptions writes back to the
 * model and toRequest turns into SeatPreferences.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.raldatra.android.analytics.ga.GaTracker;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.multi_currency.CurrencyFactory;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.http.model.Extra;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Price2;
import com.raldatra.android.http.model.Supplement;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.TransitFilters;
import com.raldatra.android.http.model.request.SeatPreferences;
import com.raldatra.android.http.model.request.ExtraValue;
import com.raldatra.android.model.TripRepository;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.os.ParcelUtils;
import com.raldatra.android.provider.ProviderContract.Segments;
import com.raldatra.android.seatmap.SeatMapResponse;
import com.raldatra.android.seatmap.SeatmapActivity;
import com.raldatra.android.seatmap.network.SeatMapRequestFactory;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.util.KeyboardUtils;
import com.raldatra.android.util.stream.IntegerSumReducer;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.DiscardDoneBar;
import com.raldatra.android.widget.ScrollView;
import com.raldatra.android.widget.TextViewHelper;
import com.raldatra.android.widget.listitem.ExtraQuantityValueView;
import com.raldatra.android.widget.listitem.ExtraValueView;
import com.raldatra.android.widget.listitem.OptionItem;
import com.raldatra.android.widget.listitem.SeatCloseToValueView;
import com.raldatra.android.widget.listitem.SeatValueView;
import com.raldatra.android.widget.listitem.SegmentView;
import com.raldatra.android.widget.listitem.SimpleCheckableView;
import com.raldatra.android.widget.listitem.ZoneValueView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Displays options for a segment.
 */
public class SegmentOptionsFragment extends BaseFragment2 {

    /**
     * Callback notified when the segment options change.
     */
    public interface OptionsChangedListener {

        /**
         * Notifies that the options of a segment changed.
         */
        void onOptionsChanged();
    }

    /**
     * One instance shared by every header that buildHeaderText builds; it shrinks the appended
     * suffix to 80% of the title size.
     */
    private static final CharacterStyle SMALL_SIZE_SPAN = new RelativeSizeSpan(0.8f);

    // Constants
    private static final String STATE_SEGMENT_ID = "STATE_SEGMENT_ID";
    /**
     * Keys for onSaveInstanceState, read back in onViewCreated; only the segment id and the option
     * group are saved, not the segment itself.
     */
    private static final String STATE_OPTION_GROUP = "STATE_OPTION_GROUP";

    // Dependencies
    private TrackingContext sourceTracking;
    /**
     * The base currency from this store is the target of every price label; currencyFormatter
     * converts amounts into it before formatting. Both are created in onCreate.
     */
    private CurrencyStore currencyInteractor;
    private CurrencyConverter currencyFormatter;

    // Model
    private TripRepository tripModel;
    private OptionsChangedListener listener;
    private Folder searchContext;
    private TrainSegment segment;
    /**
     * While true, reloadOptions and saveOptions do nothing, and the listener is told of a change
     * either at once by setPending or later in onResume. setSegment clears it, so loading a new
     * segment never notifies.
     */
    private boolean pendingNotify;

    // Quotes
    private Supplement options;
    /**
     * Editable selection for the current segment, from tripModel.getQuote in setSegment or from
     * saved state. Every row listener writes into it and every row reads it when bound, while
     * options decides which sections exist.
     */
    private OptionGroup optionGroup;

    // Views
    private ScrollView scrollView;
    private TextView optionsHeader;

    private SegmentView segmentView;

    private View zonesHeader;
    private TextView zonesTitle;
    private TextView zonePrice;
    private ViewGroup zonesContainer;

    private TextView seatsTitle;
    private ViewGroup seatsContainer;
    private TextView seatingPrice;

    private ViewGroup facingForwardContainer;
    private SimpleCheckableView facingForwardItem;

    private ViewGroup womenOnlyContainer;
    private SimpleCheckableView womenOnlyItem;

    private View extrasHeader;
    private TextView extrasPrice;
    private ViewGroup extrasContainer;

    private SeatingOptionsTracker seatMapTracker;

    // Resources
    private SeatValueView seatView;
    /**
     * Created lazily by buildHeaderText because the color needs an activity. The seatView field
     * above is set only in the expired branch of updateSeats, and onSeatmapResult reads its option
     * back from it.
     */
    private CharacterStyle colorSpan;

    /**
     * Registered in a field initializer so the launcher exists before the fragment starts, as the
     * activity-result API requires; each result is routed to onSeatmapResult.
     */
    ActivityResultLauncher<Intent> seatMapLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSeatmapResult);

    private final OptionItem.OptionItemListener<Price2> zoneListener = new OptionItem.OptionItemListener<Price2>() {
        @Override
        public void onItemClick(Price2 item) {
            onZoneSelected(item);
        }
    };

    private final SeatCloseToValueView.CloseToListener seatListener = new SeatCloseToValueView.CloseToListener() {
        @Override
        public void onCloseToChanged(TransitFilters item, String newCloseTo, String newSeatNumber) {
            // A close-to change stores a SeatChoice with zero price and an empty currency and only
            // refreshes the done button; the rows are not rebound.
            onSeatChosen(item, new OptionGroup.SeatChoice(newCloseTo, newSeatNumber, 0L, "", null));
        }

        @Override
        public void onItemClick(TransitFilters item) {
            // "at_positions" is the value updateSeats gives its synthetic seat-map row. Clicking
            // that row fetches the seat map; any other row just becomes the seat preference.
            if("at_positions".equals(item.value)){
                SeatMapRequestFactory factory = new SeatMapRequestFactory();
                Call<SeatMapResponse> mapCall;
                mapCall = factory.createSeatMapCall(getAccount().getApiClient(), tripModel, segment, searchContext, options.name);
                // The call runs asynchronously; both callbacks hide the loading indicator on
                // seatView. A failure is only logged, and a successful response opens the seat map
                // only while the fragment is visible, so a late response after navigation is
                // dropped.
                mapCall.enqueue( new Callback<SeatMapResponse>() {
                    @Override
                    public void onFailure(Call<SeatMapResponse> call, Throwable t) {
                        if (seatView != null){
                            seatView.hideLoading();
                        }
                        Log.e("callGetSeatMapApi", t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<SeatMapResponse> call, Response<SeatMapResponse> response) {
                        if (seatView != null){
                            seatView.hideLoading();
                        }
                        if (response.isSuccessful() && isVisible()) {
                            launchSeatMap(response.body());
                        }
                    }
                });
            } else {
                onCloseToSelected(item);
            }
        }

    };

    private final View.OnClickListener facingForwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Yields true only when the current value is FALSE, so false becomes true while true
            // or null becomes false.
            optionGroup.facingForward = Boolean.FALSE.equals(optionGroup.facingForward);
            v.setActivated(optionGroup.facingForward);
        }
    };

    private final View.OnClickListener womenOnlyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same toggle as facing forward: only a FALSE value turns into true.
            optionGroup.womenOnly = Boolean.FALSE.equals(optionGroup.womenOnly);
            v.setActivated(optionGroup.womenOnly);
        }
    };

    private final ExtraQuantityValueView.QuantityCallback extraListener = new ExtraQuantityValueView.QuantityCallback() {
        @Override
        public void onQuantityChanged(Extra item, Integer count) {
            // Quantity changes on single-choice extras are ignored. Others are clamped by
            // setQuantity and the extras total is recomputed; the rows are not rebound here.
            if (!item.allowsSingle()) {
                SegmentOptionsFragment.this.setQuantity(item, count);
                updateExtraPrices(optionGroup);
            }
        }

        @Override
        public void onItemClick(Extra item) {
            // A tap toggles the extra: an existing selection is removed unless the extra is
            // mandatory, so mandatory extras stay selected. A new one gets either the selected
            // flag or quantity 1, which setQuantity clamps, so an extra with min 2 starts at 2.
            if (optionGroup.extrasSelection.containsKey(item.value)) {
                if (!Boolean.TRUE.equals(item.isMandatory)) {
                    optionGroup.extrasSelection.remove(item.value);
                }
            } else {
                if (item.allowsSingle()) {
                    setSelected(item);
                } else {
                    setQuantity(item, 1);
                }
            }

            updateExtraPrices(optionGroup);
            refreshExtras(optionGroup);
        }
    };

    /**
     * The tracking context travels in the arguments so it survives recreation; onCreate reads it
     * back.
     */
    public static SegmentOptionsFragment newInstance(TrackingContext context) {
        SegmentOptionsFragment fragment = new SegmentOptionsFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("arg:sourceTracking", context);
        fragment.setArguments(arguments);
        return fragment;
    }

    // ==============================================================================================
    // Updates
    // ==============================================================================================

    private void updateExtras() {
        // Each update method returns without a view, then hides and clears its section first, so a
        // rebuild starts empty and sections the Supplement does not offer stay hidden.
        final View view = getView();
        if (view == null) {
            return;
        }

        extrasHeader.setVisibility(View.GONE);
        extrasPrice.setVisibility(View.GONE);

        extrasContainer.setVisibility(View.GONE);
        extrasContainer.removeAllViews();

        if (options == null || !options.isLockedByOptions()) {
            return;
        }

        // Extras flagged as seat selection get no row here. Single-choice extras get a toggle row,
        // and the others get a quantity row.
        for (Extra extra : options.options.extras) {
            if (extra.isSeatSelection()) {
                continue;
            }
            OptionItem<Extra> row;
            if (extra.allowsSingle()) {
                row = ExtraValueView.inflate(getActivity(), extrasContainer, extraListener);
            } else {
                row = ExtraQuantityValueView.inflate(getActivity(), extrasContainer, extraListener);
            }
            row.bind(extra, optionGroup);
            extrasContainer.addView(row.getView());

        }

        extrasContainer.setVisibility(View.VISIBLE);
        extrasHeader.setVisibility(View.VISIBLE);

        // Update prices
        updateExtraPrices(optionGroup);

    }

    private void updateHeader() {
        final View view = getView();
        if (view == null) {
            return;
        }

        optionsHeader.setVisibility(View.GONE);
        if (options == null) {
            return;
        }

        // The header counts how many of five option flags are set, from 0 to 5, and picks the
        // plural form for that count; for example bookable and cancellable give 2. A count of 0
        // leaves the header hidden.
        int count = 0;
        if (options.isBookable()) {
            count++;
        }

        if (options.isFullyRestricted()) {
            count++;
        }

        if (options.isPartiallyRestricted()) {
            count++;
        }

        if (options.isCancellable()) {
            count++;
        }

        if (options.isLockedByOptions()) {
            count++;
        }

        if (count == 0) {
            return;
        }

        optionsHeader.setVisibility(View.VISIBLE);
        optionsHeader.setText(
                PlaceholderText.fromPlurals(getActivity(), R.plurals.ui_search_results_segmentOptions_chooseYourOptions, count).build());
    }

    private void updateSeats() {
        final View view = getView();
        if (view == null) {
            return;
        }

        seatsTitle.setVisibility(View.GONE);
        seatsContainer.setVisibility(View.GONE);
        seatsContainer.removeAllViews();
        seatingPrice.setVisibility(View.GONE);

        facingForwardContainer.setVisibility(View.GONE);
        womenOnlyContainer.setVisibility(View.GONE);

        if (options == null) {
            return;
        }

        // The seats title shows when any of these four flags is set. Facing forward and women only
        // depend on two of them, so returning here never skips a toggle that should appear.
        if (options.isExpired() || options.isFullyRestricted() || options.isCancellable() || options.isPartiallyRestricted()) {
            TextViewHelper.setTextOrHide(seatsTitle, buildHeaderText(getString(R.string.ui_search_results_segmentOptions_seatsTitle)));
        } else {
            return;
        }

        // When isExpired holds, the seat filters are replaced by one synthetic "at_positions" row
        // that opens the seat map and shows the seats already chosen there.
        if (options.isExpired()) {
            seatView = SeatValueView.create(getActivity(), seatsContainer, seatListener);
            TransitFilters option = new TransitFilters();
            option.isDisabled=false;
            option.isDefault=true;
            option.value = "at_positions";
            option.title = getString(R.string.ui_seatmap_title);

            List<OptionGroup.SeatChoice> seatChoices = optionGroup.seatChoices;
            if (seatChoices != null && seatChoices.size() > 0) {
                // Prices of the chosen seats are summed; for example 350 and 450 cents give 800.
                // The label appears only if the first choice has a non-empty currency and the sum
                // is positive. Math.toIntExact throws ArithmeticException if the sum exceeds the
                // int range.
                Long sum = 0L;
                for (OptionGroup.SeatChoice choice : seatChoices) {
                    sum += choice.priceInCents;
                }
                option.description = optionGroup.describeSeats(getContext());
                if (!seatChoices.get(0).currency.isEmpty() && sum > 0) {
                    seatingPrice.setVisibility(View.VISIBLE);
                    CurrencyDomain currency = currencyInteractor.getBaseCurrency();
                    int price = currencyFormatter.convertAmount(Math.toIntExact(sum), currency);
                    seatingPrice.setText(new SpannableStringBuilder("+")
                            .append(CurrencyFormatter.formatCurrencySpanned(getActivity(), price, currency.isoCode)));
                }
            }
            seatView.bind(option, optionGroup);
            seatsContainer.addView(seatView.getView());
            seatsContainer.setVisibility(View.VISIBLE);
            // Tracked on every rebuild of this branch, including the one after a seat-map result.
            seatMapTracker.trackSeatmapOptionViewed();
        } else {
            // One row per seat filter, the "close_to" filter getting its own row type
            if (options.isFullyRestricted()) {
                seatsContainer.setVisibility(View.VISIBLE);
                for (TransitFilters option : options.options.seats) {
                    OptionItem<TransitFilters> row;
                    // The "close_to" filter needs its own row type, which reports a chosen seat
                    // through onCloseToChanged.
                    if ("close_to".equals(option.value)) {
                        row = SeatCloseToValueView.create(getActivity(), seatsContainer, seatListener);
                    } else {
                        row = SeatValueView.create(getActivity(), seatsContainer, seatListener);
                    }

                    row.bind(option, optionGroup);
                    seatsContainer.addView(row.getView());
                }
            }
        }

        // Partially restricted
        if (options.isPartiallyRestricted()) {
            // Restores the toggle state from the group and hooks up the click handler each time
            // the section is rebuilt.
            facingForwardItem.setActivated(optionGroup.facingForward);
            facingForwardItem.setOnClickListener(facingForwardClickListener);
            facingForwardContainer.setVisibility(View.VISIBLE);
        }

        // Women only
        if (options.isCancellable()) {
            womenOnlyItem.setActivated(optionGroup.womenOnly);
            womenOnlyItem.setOnClickListener(womenOnlyClickListener);
            womenOnlyContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateSegment() {
        final View view = getView();
        if (view == null) {
            return;
        }

        segmentView.setVisibility(View.GONE);
        // Both the segment and the model are needed, because the row also shows the fares the
        // model holds for the departure and arrival stations.
        if (segment == null || tripModel == null) {
            return;
        }

        segmentView.setVisibility(View.VISIBLE);
        segmentView.bind(segment,
                tripModel.getFare(segment.departureStationId),
                tripModel.getFare(segment.arrivalStationId),
                null
        );
    }

    private void updateZones() {
        final View view = getView();
        if (view == null) {
            return;
        }

        zonesHeader.setVisibility(View.GONE);
        zonesContainer.setVisibility(View.GONE);
        zonesContainer.removeAllViews();

        if (options == null || !options.isBookable()) {
            return;
        }

        // One row per zone, each bound to the group so the current zoneId shows as selected.
        for (Price2 price : options.options.zones) {
            final ZoneValueView zone = ZoneValueView.create(getActivity(), zonesContainer, zoneListener);
            zone.bind(price, optionGroup);
            zonesContainer.addView(zone);
        }

        zonesHeader.setVisibility(View.VISIBLE);
        zonesContainer.setVisibility(View.VISIBLE);

        // Update the zone title
        zonesTitle.setText(buildHeaderText(getString(R.string.ui_search_results_segmentOptions_zonesTitle)));

        // Update price
        updateZonePrice(optionGroup);
    }

    private void onSeatmapResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // SeatmapActivity returns the "selectedSeats" list, each item cast to SelectedSeat.
            // Every seat becomes a SeatChoice carrying its car, seat, price, currency and extra
            // name, the list replaces earlier choices, and updateSeats rebuilds the row to show
            // the new description and price.
            List<Parcelable> choices = result.getData().getParcelableArrayListExtra("selectedSeats");
            if(choices != null) {
                List<OptionGroup.SeatChoice> mappedSeats = new ArrayList<>();
                for (Parcelable parcelable : choices) {
                    SeatmapActivity.SelectedSeat seat = (SeatmapActivity.SelectedSeat) parcelable;
                    mappedSeats.add(new OptionGroup.SeatChoice(seat.getCarNumber(), seat.getSeatNumber(), seat.getPriceInCents(), seat.getCurrency(), seat.getExtraName()));
                }
                // seatView holds the "at_positions" row, so the preference becomes "at_positions",
                // which also makes updateExtraPrices charge extras per carrier.
                setSeatSelection(seatView.getOptionValue(), mappedSeats);
                updateSeats();
            }
        }
    }

    private void launchSeatMap(SeatMapResponse response) {
        Intent seatMapIntent = new Intent(requireContext(), SeatmapActivity.class);
        // The seat-map response is handed to the activity whole, under the "response" extra.
        seatMapIntent.putExtra("response", response);
        seatMapLauncher.launch(seatMapIntent);
    }

    // ==============================================================================================
    // Listeners
    // ==============================================================================================

    private void onCloseToSelected(TransitFilters option) {
        // Rows are rebound so only the chosen preference appears selected; any closeToSeat is left
        // in place.
        optionGroup.seatPreference = option.value;
        refreshSeats();
    }

    private void onSeatChosen(TransitFilters option, OptionGroup.SeatChoice choice) {
        optionGroup.closeToSeat = choice;
        optionGroup.seatPreference = option.value;
        refreshDoneButton();
    }

    /**
     * The zone's value becomes the zoneId; the price label, the zone rows and the done button are
     * then refreshed in that order.
     */
    private void onZoneSelected(Price2 option) {
        optionGroup.zoneId = option.value;
        updateZonePrice(optionGroup);
        refreshZones();
    }

    // ==============================================================================================
    // Public methods
    // ==============================================================================================

    /**
     * Sets the listener to be notified when the segment options change.
     *
     * @param listener The listener.
     */
    public void setListener(OptionsChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the search context.
     *
     * @param searchContext The search context.
     */
    public void setSearchContext(Folder searchContext) {
        this.searchContext = searchContext;
    }

    /**
     * Defines whether a notification should be done to the listener.
     *
     * @param pending {@code true} to allow notifications to be posted.
     */
    public void setPending(boolean pending) {
        // Only a real change has any effect. Turning it on notifies at once when the fragment is
        // resumed and has a listener; otherwise onResume delivers the notification.
        if (pendingNotify != pending) {
            pendingNotify = pending;
            if (pendingNotify && isResumed() && listener != null) {
                listener.onOptionsChanged();
            }
        }
    }

    /**
     * Sets the model to use.
     *
     * @param model The model.
     */
    public void setTripModel(TripRepository model) {
        tripModel = model;
    }

    /**
     * Sets the displayed segment.
     *
     * @param segment The segment.
     */
    public void setSegment(TrainSegment segment) {
        // Prevent notification
        pendingNotify = false;

        // Always scroll to top when the value change
        if (getView() != null) {
            // Scrolling is only possible once the view exists; before that the layout starts at
            // the top anyway.
            scrollView.scrollTo(0, 0);
        }

        // Store segment
        this.segment = segment;

        // Initialize state
        optionGroup = tripModel.getQuote(segment);
        // tripModel must be set before this call. Both the group and the Supplement must be
        // replaced before the update calls below, which read them to decide what to show and what
        // is selected.
        options = tripModel.resolveLeg(segment);


        // Initialize views
        updateHeader();
        updateSegment();
        updateZones();
        updateSeats();
        updateExtras();
    }

    private void refreshDoneButton() {
        final View view = getView();
        if (view == null) {
            return;
        }

        DiscardDoneBar doneBar = getCaptainActivity().getDiscardDoneBar();
        // The done button is enabled only when isValid holds, and only while a bar exists and this
        // fragment is displayed; every selection change ends up here.
        if (doneBar != null && isDisplayed()) {
            doneBar.setDoneEnabled(isValid());
        }
    }

    private void updateExtraPrices(final OptionGroup optionGroup) {
        final View view = getView();
        if (view == null) {
            return;
        }

        if (options == null || !options.isLockedByOptions()) {
            extrasPrice.setVisibility(View.GONE);
            return;
        }

        // Only extras that have a selection and a price count. For example, A at 200 cents
        // selected and B at 150 cents with count 3 give 200 + 450 = 650. With seatPreference
        // "at_positions" each counted extra instead costs cents times the number of carriers, so
        // with 2 carriers A and B give 400 + 300.
        Integer total = Stream.of(options.options.extras)
                .filter(new Predicate<Extra>() {
                    @Override
                    public boolean test(Extra entry) {
                        return optionGroup.extrasSelection.get(entry.value) != null && entry.cents != null;
                    }
                })
                .map(new Mapper<Extra, Integer>() {
                    @Override
                    public Integer apply(Extra entry) {
                        ExtraValue selection = optionGroup.extrasSelection.get(entry.value);
                        if("at_positions".equals(optionGroup.seatPreference)){
                            return entry.cents * tripModel.getCarriers().size();
                        }
                        int count = entry.allowsSingle() ? 1 : (selection.count != null ? selection.count : 1);
                        return entry.cents * count;
                    }
                })
                .reduce(0, IntegerSumReducer.SUM);

        // A total of zero hides the label; otherwise it is converted to the base currency and
        // shown with a leading "+".
        if (total != null && total > 0) {
            CurrencyDomain currency = currencyInteractor.getBaseCurrency();
            int price = currencyFormatter.convertAmount(total, currency);
            extrasPrice.setText(new SpannableStringBuilder("+")
                    .append(CurrencyFormatter.formatCurrencySpanned(getActivity(), price, currency.isoCode)));
            extrasPrice.setVisibility(View.VISIBLE);
        } else {
            extrasPrice.setVisibility(View.GONE);
        }
    }

    private void updateZonePrice(final OptionGroup optionGroup) {
        final View view = getView();
        if (view == null) {
            return;
        }

        if (options == null || !options.isBookable()) {
            zonePrice.setVisibility(View.GONE);
            return;
        }

        // Picks the first zone whose value equals zoneId and that has a price; no match leaves
        // formattedPrice null, and setTextOrHide then hides the label.
        final Price2 zone = Stream.of(options.options.zones)
                .filter(new Predicate<Price2>() {
                    @Override
                    public boolean test(Price2 entry) {
                        return TextUtils.equals(entry.value, optionGroup.zoneId) && entry.cents != null;
                    }
                })
                .findFirst();

        Spanned formattedPrice = null;
        if (zone != null) {
            formattedPrice = CurrencyFormatter.formatCurrencySpanned(getActivity(), zone.cents, zone.currency);
            // Only a positive price gets the "+" prefix, so a zone at 0 shows its formatted amount
            // without one.
            if (zone.cents > 0) {
                formattedPrice = new SpannableStringBuilder("+").append(formattedPrice);
            }
        }

        TextViewHelper.setTextOrHide(zonePrice, formattedPrice);
    }

    private void refreshExtras(OptionGroup optionGroup) {
        // The refresh methods test their container instead of the view because listeners can call
        // them at any time; onDestroyView sets the containers to null.
        if (extrasContainer == null) {
            return;
        }

        for (int i = 0; i < extrasContainer.getChildCount(); i++) {
            // The cast relies on every child that updateExtras adds being an OptionItem; rows are
            // rebound from the group rather than rebuilt.
            OptionItem row = (OptionItem) (extrasContainer.getChildAt(i));
            row.updateSelection(optionGroup);
        }

        refreshDoneButton();
    }

    private void refreshSeats() {
        if (seatsContainer == null) {
            return;
        }

        for (int i = 0; i < seatsContainer.getChildCount(); i++) {
            OptionItem row = (OptionItem) (seatsContainer.getChildAt(i));
            row.updateSelection(optionGroup);
        }

        refreshDoneButton();
        KeyboardUtils.hideKeyboard(getActivity(), getView());
    }

    /**
     * Seat-map choices replace the previous list, and the preference comes from the row that
     * opened the map.
     */
    private void setSeatSelection(TransitFilters option, List<OptionGroup.SeatChoice> choices) {
        optionGroup.seatChoices = choices;
        optionGroup.seatPreference = option.value;
        refreshDoneButton();
    }

    private void refreshZones() {
        if (zonesContainer == null) {
            return;
        }

        for (int i = 0; i < zonesContainer.getChildCount(); i++) {
            ZoneValueView row = (ZoneValueView) zonesContainer.getChildAt(i);
            row.updateSelection(optionGroup);
        }

        refreshDoneButton();
    }

    private void setQuantity(Extra extra, Integer quantity) {
        // Clamps into the extra's range; with min 1 and max 3, a request of 5 becomes 3 and a
        // request of 0 becomes 1.
        quantity = Math.min(Math.max(quantity, extra.min), extra.max);
        ExtraValue selection = new ExtraValue(quantity);
        optionGroup.extrasSelection.put(extra.value, selection);
    }

    private void setSelected(Extra extra) {
        ExtraValue selection = new ExtraValue(Boolean.TRUE);
        optionGroup.extrasSelection.put(extra.value, selection);
    }

    private boolean isValid() {
        if (optionGroup == null || options == null) {
            return false;
        }

        // A zone is required whenever zones are offered, and a "close_to" preference needs a
        // chosen seat; every other combination counts as valid.
        if (options.isBookable() && TextUtils.isEmpty(optionGroup.zoneId)) {
            return false;
        }

        if (options.isFullyRestricted() && "close_to".equals(optionGroup.seatPreference) && optionGroup.closeToSeat == null) {
            return false;
        }

        return true;
    }

    private SpannableStringBuilder buildHeaderText(String title) {
        if (colorSpan == null) {
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ct_dark_gray_60p));
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        builder.append(' ');

        // The span covers only the suffix. For a title "Seats", the builder holds "Seats " before
        // the suffix, so start is 6.
        int start = builder.length();
        builder.append(getString(R.string.ui_search_results_segmentOptions_ifPossible));
        // SPAN_EXCLUSIVE_INCLUSIVE lets text appended later at the end take on the gray color and
        // the smaller size.
        builder.setSpan(colorSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(SMALL_SIZE_SPAN, start, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return builder;
    }

    /**
     * Reloads the options from the model unless a notification is pending.
     */
    public void reloadOptions() {
        // Skipped while a notification is pending, so edits not yet reported are not overwritten
        // by the model.
        if (segment != null && !pendingNotify) {
            optionGroup = tripModel.getQuote(segment);
        }
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);
        // Becoming visible re-evaluates the done button for this segment; hiding drops the soft
        // keyboard that a row may have opened.
        if (userVisible) {
            refreshDoneButton();
        } else {
            KeyboardUtils.hideKeyboard(getActivity(), getView());
        }
    }

    /**
     * Saves the options to the model unless a notification is pending.
     */
    public void saveOptions() {
        // Writes the edited group back to the model under the segment; skipped while a
        // notification is pending.
        if (segment != null && !pendingNotify) {
            tripModel.putQuote(segment, optionGroup);
        }
    }

    // ==============================================================================================
    // Getters
    // ==============================================================================================

    @Override
    public TrackingPath getTrackingScreen() {
        // The screen path extends the caller's tracking path with "details" and "options".
        return sourceTracking.getPath().append("details", "options");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    // ==============================================================================================
    // Overridden methods
    // ==============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Reads the tracking context that newInstance stored under the same key.
        sourceTracking = arguments.getParcelable("arg:sourceTracking");

        currencyInteractor = CurrencyFactory.createCurrencyListInteractor(getContext());
        currencyFormatter = new CurrencyConverter();
        // The seat-map tracker reports through a GaTracker built on the fragment's context.
        seatMapTracker = new SeatingOptionsTracker(new GaTracker(requireContext()));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(R.layout.fragment_segment_options, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clearing the view references makes refreshZones, refreshSeats and refreshExtras do
        // nothing until onViewCreated binds new views.
        scrollView = null;
        optionsHeader = null;
        segmentView = null;
        zonesHeader = null;
        zonesTitle = null;
        zonesContainer = null;
        seatsTitle = null;
        seatsContainer = null;
        facingForwardContainer = null;
        facingForwardItem = null;
        womenOnlyContainer = null;
        womenOnlyItem = null;
        extrasHeader = null;
        extrasPrice = null;
        extrasContainer = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Delivers a notification that setPending deferred because the fragment was not resumed.
        if (pendingNotify && listener != null) {
            listener.onOptionsChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (segment != null) {
            // The segment is saved only by id and looked up again from the model on restore.
            outState.putString(STATE_SEGMENT_ID, segment.id);
        }
        if (optionGroup != null) {
            outState.putParcelable(STATE_OPTION_GROUP, optionGroup);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        scrollView = view.findViewById(R.id.scroll_view);
        optionsHeader = view.findViewById(R.id.segment_options_header);
        segmentView = view.findViewById(R.id.segment_item);

        zonesHeader = view.findViewById(R.id.zones_header);
        zonesTitle = view.findViewById(R.id.zones_title);
        zonePrice = view.findViewById(R.id.zone_price);
        zonesContainer = view.findViewById(R.id.zones_container);

        seatsTitle = view.findViewById(R.id.seats_title);
        seatsContainer = view.findViewById(R.id.seats_container);
        seatingPrice = view.findViewById(R.id.seating_price);

        facingForwardContainer = view.findViewById(R.id.facing_forward_container);
        facingForwardItem = view.findViewById(R.id.facing_forward_item);

        womenOnlyContainer = view.findViewById(R.id.women_only_container);
        womenOnlyItem = view.findViewById(R.id.women_only_item);

        extrasHeader = view.findViewById(R.id.extras_header);
        extrasPrice = view.findViewById(R.id.extras_price);
        extrasContainer = view.findViewById(R.id.extras_container);

        // The segment is restored only when the model is present, not incomplete and an id was
        // saved. setSegment then loads the group from the model, and the saved group replaces it,
        // so edits made before recreation survive.
        if (state != null) {
            String segmentId = state.getString(STATE_SEGMENT_ID);
            if (tripModel != null && !tripModel.isIncomplete() && segmentId != null) {
                setSegment(tripModel.getJourney(segmentId));
            }

            optionGroup = state.getParcelable(STATE_OPTION_GROUP);
            if (optionGroup != null) {
                refreshZones();
            }
        }

        // These calls build every section from the current state, including the first creation
        // when setSegment ran before the view existed.
        updateHeader();
        updateSegment();
        updateZones();
        updateSeats();
        updateExtras();
    }

    /**
     * Holds segment options (zone, seat preferences, etc.) for a segment.
     */
    public static class OptionGroup implements Parcelable {

        /**
         * The class loader is passed on to readBundle so the ExtraValue parcelables in the extras
         * bundle can be created.
         */
        public static final DefaultLoaderCreator<OptionGroup> CREATOR = new DefaultLoaderCreator<OptionGroup>() {
            @Override
            public OptionGroup createFromParcel(Parcel in, ClassLoader loader) {
                return new OptionGroup(in, loader);
            }

            @Override
            public OptionGroup[] newArray(int size) {
                return new OptionGroup[size];
            }
        };

        // Quotes
        public String segmentId;

        /**
         * Fields for sections the Supplement does not offer stay null. extrasSelection is keyed by
         * each Extra's value; seatChoices holds seat-map seats; closeToSeat holds the seat picked
         * by the close-to row.
         */
        public String zoneId;
        public Map<String, ExtraValue> extrasSelection;
        public Boolean womenOnly;
        public Boolean facingForward;
        public String seatPreference;
        public List<SeatChoice> seatChoices;
        public SeatChoice closeToSeat;

        protected OptionGroup(Parcel in, ClassLoader loader) {
            segmentId = in.readString();
            zoneId = in.readString();
            womenOnly = ParcelUtils.readBoolean(in);
            facingForward = ParcelUtils.readBoolean(in);
            extrasSelection = bundleToSelection(in.readBundle(loader));
            seatPreference = in.readString();
            seatChoices = new ArrayList<>();
            // Reads fields in exactly the order writeToParcel writes them, so both methods must
            // change together. Seat choices are not parcelled and come back as an empty list. The
            // close-to seat is rebuilt with price 0 and an empty currency, or left null when both
            // strings were written as null.
            String carNumber = in.readString();
            String seatNumber = in.readString();
            closeToSeat = (carNumber == null && seatNumber == null) ? null : new SeatChoice(carNumber, seatNumber, 0L, "",null);
        }

        /**
         * Builds the default selection for a Supplement: the segment id from its name, then for
         * each offered section a starting value, and null for every section not offered.
         */
        public OptionGroup(Supplement options) {
            this.segmentId = options.name;

            final String zoneId;
            // The default zone is the code of the first zone passing both Price2 filters; it is
            // null when none passes or zones are not offered, and isValid then keeps the done
            // button disabled.
            if (options.isBookable()) {
                zoneId = Stream.of(options.options.zones)
                        .filter(Price2.inactiveFilter.and(Price2.activeFilter))
                        .map(Price2.codeExtractor)
                        .findFirst();
            } else {
                zoneId = null;
            }

            this.zoneId = zoneId;

            final String seatPreference;
            if (options.isFullyRestricted()) {
                seatPreference = Stream.of(options.options.seats)
                        .filter(TransitFilters.DISABLED_FILTER.and(TransitFilters.ENABLED_FILTER))
                        .map(TransitFilters.NAME_FUNCTION)
                        .findFirst();
            } else {
                seatPreference = null;
            }
            this.seatChoices = new ArrayList<>();
            this.seatPreference = seatPreference;

            final Boolean fc;
            // False means the toggle is offered but off; null means it is not offered. describe
            // reports only TRUE, and the click handlers turn null into false.
            if (options.isPartiallyRestricted()) {
                fc = false;
            } else {
                fc = null;
            }
            this.facingForward = fc;

            final Boolean wo;
            if (options.isCancellable()) {
                wo = false;
            } else {
                wo = null;
            }
            this.womenOnly = wo;

            this.extrasSelection = defaultSelection(options);
        }

        /**
         * A null bundle gives a null map, so a null selection round-trips as null while an empty
         * one returns as an empty ArrayMap.
         */
        private static Map<String, ExtraValue> bundleToSelection(Bundle bundle) {
            Map<String, ExtraValue> res = null;
            if (bundle != null) {
                res = new ArrayMap<>();
                for (String key : bundle.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        // Empty keys are skipped; every other value is cast to ExtraValue.
                        res.put(key, (ExtraValue) bundle.getParcelable(key));
                    }
                }
            }

            return res;
        }

        private static Map<String, ExtraValue> defaultSelection(Supplement options) {
            Map<String, ExtraValue> res = new ArrayMap<>();
            if (options.isLockedByOptions()) {
                for (Extra entry : options.options.extras) {
                    // Disabled extras get no default. Extras with no maximum start selected if
                    // mandatory or default. Others start at their default quantity when it is
                    // above 0, so a default quantity of 2 gives count 2.
                    if (!entry.isDisabled) {
                        if (entry.hasNoMax()) {
                            if (entry.isMandatory == Boolean.TRUE || entry.isDefault) {
                                res.put(entry.value, new ExtraValue(true));
                            }
                        } else if (entry.defaultQuantity != null && entry.defaultQuantity.intValue() > 0) {
                            res.put(entry.value, new ExtraValue(entry.defaultQuantity));
                        }
                    }
                }
            }

            return res;
        }

        private static Bundle selectionToBundle(Map<String, ExtraValue> selection) {
            Bundle bundle = null;
            // A null map gives a null bundle, matching bundleToSelection on the reading side.
            if (selection != null) {
                bundle = new Bundle();
                for (Map.Entry<String, ExtraValue> entry : selection.entrySet()) {
                    bundle.putParcelable(entry.getKey(), entry.getValue());
                }
            }

            return bundle;
        }

        /**
         * Builds a newline-joined summary of the current choices, using the Supplement for titles:
         * seat-map seats, zone title, seat preference, the two toggles when TRUE, and the selected
         * extras.
         */
        public String describe(Context context, final Supplement options) {
            List<String> items = new ArrayList<>();

            if(seatChoices != null && !seatChoices.isEmpty()){
                items.add(Segments.describeSeatGroups(context, seatChoices).toString());
            }

            // Zone
            if (zoneId != null && options.isBookable()) {
                for (Price2 price : options.options.zones) {
                    if (zoneId.equals(price.value)) {
                        items.add(price.title);
                        break;
                    }
                }
            }

            // Seat preference
            if (seatPreference != null && options.isFullyRestricted()) {
                for (TransitFilters filter : options.options.seats) {
                    if (seatPreference.equals(filter.value)) {
                        // Only "close_to" with a chosen seat and "no_preference" add a line; any
                        // other matching preference adds nothing.
                        if ("close_to".equals(seatPreference) && closeToSeat != null) {
                            String hint = Segments.describeSeats(
                                    context,
                                    closeToSeat.carNumber,
                                    null,
                                    Arrays.asList(closeToSeat.seatNumber)
                            );

                            CharSequence description = PlaceholderText.fromResource(context, R.string.ui_search_results_seatingCloseTo)
                                    .put("positionDesc", hint)
                                    .build();

                            items.add(description.toString());
                        } else if ("no_preference".equals(seatPreference)) {
                            items.add(filter.title);
                        }
                    }
                }
            }

            if (Boolean.TRUE.equals(facingForward)) {
                items.add(context.getString(R.string.ui_search_results_seatingFaceForward));
            }

            if (Boolean.TRUE.equals(womenOnly)) {
                items.add(context.getString(R.string.ui_search_results_seatingWomenOnly));
            }

            // Extras
            if (extrasSelection != null && options.isLockedByOptions()) {
                for (Extra extra : options.options.extras) {
                    ExtraValue selection = extrasSelection.get(extra.value);
                    if (selection != null) {
                        // A selected extra shows its title; a counted one shows the title with its
                        // count, such as "Bike (2)", except extras flagged as seat selection.
                        if (Boolean.TRUE.equals(selection.selected)) {
                            items.add(extra.title);
                        } else if (selection.count != null && selection.count > 0 && !(extra.isSeatSelection())) {
                            items.add(extra.title + " (" + selection.count + ")");
                        }
                    }
                }
            }

            return TextUtils.join("\n", items);
        }

        /**
         * Summarises only the seat-map seats, giving an empty string when there are none;
         * updateSeats shows it on the seat-map row.
         */
        public String describeSeats(Context context) {
            List<String> items = new ArrayList<>();

            if(seatChoices != null && !seatChoices.isEmpty()){
                items.add(Segments.describeSeatGroups(context, seatChoices).toString());
            }
            return TextUtils.join("\n", items);
        }

        public SeatPreferences toRequest() {
            return toRequest(closeToSeat);
        }

        /**
         * A null seat sends null car, seat and extra name; every other field comes straight from
         * the group.
         */
        public SeatPreferences toRequest(SeatChoice inferred) {
            String carNumber = inferred == null ? null : inferred.carNumber ;
            String seatNumber = inferred == null ? null: inferred.seatNumber ;
            String extraName = inferred == null ? null : inferred.extraName;

            return new SeatPreferences(segmentId, womenOnly, facingForward, extrasSelection, seatPreference, extraName, carNumber, seatNumber, zoneId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the fields in the order the Parcel constructor reads them; seatChoices is not
            // written.
            dest.writeString(segmentId);
            dest.writeString(zoneId);
            ParcelUtils.writeBoolean(dest, womenOnly);
            ParcelUtils.writeBoolean(dest, facingForward);
            dest.writeBundle(selectionToBundle(extrasSelection));
            dest.writeString(seatPreference);
            if(closeToSeat != null) {
                dest.writeString(closeToSeat.carNumber);
                dest.writeString(closeToSeat.seatNumber);
            } else {
                // The reading side always expects both strings
                dest.writeString(null);
                dest.writeString(null);
            }
        }

        /**
         * A plain holder rather than a Parcelable, so only the car and seat of closeToSeat survive
         * parcelling.
         */
        public static class SeatChoice {

            /**
             * The extra name is set once here and read only by toRequest.
             */
            private final String extraName;
            public String carNumber;
            public String seatNumber;
            public Long priceInCents;
            public String currency;

            public SeatChoice(String carNumber, String seatNumber, Long price, String currency, String extraName) {
                this.extraName = extraName;
                this.carNumber = carNumber;
                this.seatNumber = seatNumber;
                this.priceInCents = price;
                this.currency = currency;
            }
        }
    }
}
