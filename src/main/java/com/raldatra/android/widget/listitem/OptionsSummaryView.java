/*
 * Summarises the options chosen for one train segment: a train and route line, the added price, a
 * description of the selection and any warnings. A disclosure view is shown when the row is
 * clickable and has no price. bind sets the segment and its description, then calls refresh, which
 * asks the TripRepository for the segment's leg and option group and passes both to bindPrice,
 * bindSelection and bindWarning. bindPrice converts the summed cents to the base currency for
 * display, reports the unconverted total to the PriceUpdateListener and sets hasPrice, which
 * updateDisclosure reads. Clicks anywhere on the view are reported with the bound segment.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raldatra.android.R;
import com.raldatra.android.SegmentOptionsFragment;
import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.multi_currency.CurrencyFactory;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.http.model.Extra;
import com.raldatra.android.http.model.Price2;
import com.raldatra.android.http.model.ReservationStatus;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.Supplement;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.request.ExtraValue;
import com.raldatra.android.model.TripRepository;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.util.stream.IntegerSumReducer;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.widget.TextViewHelper;

public final class OptionsSummaryView extends LinearLayout {

    /**
     * A listener notified when an option is updated.
     */
    public interface PriceUpdateListener {
        /**
         * Called when the option price is updated.
         * @param cents the price added by the option.
         */
		void onPriceUpdated(int cents);
    }

    /**
     * A listener notified when an option is clicked.
     */
    public interface SummaryClickListener {
    	/**
    	 * Called when an option is clicked.
    	 * @param train the clicked train.
    	 */
		void onOptionClick(TrainSegment train);
    }

    private View disclosureView;
    private TextView priceView;
    private TextView selectionDescView;
    private TextView trainDescView;
    private TextView warningDescView;

    /**
     * True when bindPrice produced visible price text; while true, the disclosure stays hidden.
     */
    private boolean hasPrice;

    private CurrencyStore currencyInteractor;
    private CurrencyConverter priceFormatter;

    private SummaryClickListener optionClickListener;
    private PriceUpdateListener priceUpdateListener;

    private TrainSegment option;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (optionClickListener != null && option != null) {
        		optionClickListener.onOptionClick(option);
        	}
        }
    };

    public OptionsSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    /**
     * Picks one message in priority order. The option group's own description comes first; then
     * nothing when there is no leg; then the restricted-options text; then the locked-by-options
     * text; then a text chosen by reservation status. An absent or unlisted status falls back to
     * the no-assigned-seat text. OVERBOOKED, BANQUETTE and RESERVED reuse the description, which
     * is empty by that point, so setTextOrHide receives an empty value; bindWarning shows the text
     * for the first two.
     */
    private void bindSelection(Supplement leg, SegmentOptionsFragment.OptionGroup quote) {
        final Context context = getContext();

        final String selectionDesc = quote != null && leg != null ? quote.describe(context, leg) : null;
        String message;

        // If a selection description exists, returns it.
        if (!TextUtils.isEmpty(selectionDesc)) {
            message = selectionDesc;
        } else if (leg == null) {
            message = null;
        } else if (leg.hasRestrictedOptions()) {
            message = context.getString(R.string.ui_search_results_noSeatingPreference);
        } else if (leg.isLockedByOptions()) {
            message = context.getString(R.string.ui_search_results_noExtraSelected);
        } else {
            final ReservationStatus status = leg.reservation;

            if (status == null) {
                message = context.getString(R.string.ui_search_results_noAssignedSeatNumber);
            } else {
                switch (status) {
                    case AFTER_PAYMENT:
                        message = context.getString(R.string.ui_search_results_seatsAvailableAfterPayment);
                        break;
                    case ON_TICKET:
                        message = context.getString(R.string.ui_search_results_seatsAvailableOnTicket);
                        break;
                    case OVERBOOKED:
                    case BANQUETTE:
                    case RESERVED:
                        message = selectionDesc;
                        break;
                    default:
                        message = context.getString(R.string.ui_search_results_noAssignedSeatNumber);
                        break;
                }
            }
        }

        TextViewHelper.setTextOrHide(selectionDescView, message);
    }

    /**
     * The total is the selected extras plus the matching zone, in the segment's cents. When the
     * group, the leg or its options are missing, only the price view is hidden; hasPrice, the
     * disclosure and the listener are left as they were.
     */
    private void bindPrice(Supplement leg, final SegmentOptionsFragment.OptionGroup quote, final TripRepository data) {
        Integer total = 0;
        CharSequence priceText = null;

        if (quote != null && leg != null && leg.options != null) {

            if (leg.options.extras != null) {
                // Only extras that the group has selected and that carry a price count toward the
                // total.
                final Stream<Extra> stream = Stream.of(leg.options.extras).filter(new Predicate<Extra>() {
                    @Override
                    public boolean test(Extra extra) {
                        return quote.extrasSelection.get(extra.value) != null && extra.cents != null;
                    }
                });

                // The sum runs only when at least one extra matches; otherwise total stays 0.
                if (stream.findFirst() != null) {
                    total = stream.map(new Mapper<Extra, Integer>() {
                        @Override
                        public Integer apply(Extra extra) {
                            final ExtraValue selection = quote.extrasSelection.get(extra.value);
                            final int nearestValue;

                            // Chooses the multiplier. With the at_positions seat preference it is
                            // the number of carriers in the repository; for an extra that allows
                            // only a single unit it is 1; otherwise it is the selected count,
                            // defaulting to 1. An extra of 500 cents selected twice adds 1000.
                            if ("at_positions".equals(quote.seatPreference)) {
                                nearestValue = data.getCarriers().size();
                            } else if (extra.allowsSingle()) {
                                nearestValue = 1;
                            } else {
                                nearestValue = selection.count != null ? selection.count : 1;
                            }

                            return extra.cents * nearestValue;
                        }
                    }).reduce(total, IntegerSumReducer.SUM);
                }
            }

            if (leg.options.zones != null) {
                // At most one zone is added: the first whose value equals the group's zone id and
                // that has a price.
                final Stream<Price2> stream = Stream.of(leg.options.zones).filter(new Predicate<Price2>() {
                    @Override
                    public boolean test(Price2 zone) {
                        return TextUtils.equals(zone.value, quote.zoneId) && zone.cents != null;
                    }
                });

                final Price2 match = stream.findFirst();
                if (match != null) {
                    total += match.cents;
                }
            }

            // A zero total shows no price, which leaves hasPrice false and lets the disclosure
            // appear on a clickable row.
            if (total != null && total != 0) {
                final CurrencyDomain localCurrency = currencyInteractor.getBaseCurrency();
                final int price = priceFormatter.convertAmount(total, localCurrency);
                priceText = CurrencyFormatter.formatCurrencySpanned(getContext(), price, localCurrency.isoCode);

                // Only non-negative totals get a leading "+", marking the amount as added to the
                // fare.
                if (total >= 0) {
                    priceText = new SpannableStringBuilder("+").append(priceText);
                }
            }

            TextViewHelper.setTextOrHide(priceView, priceText);

            if (priceUpdateListener != null) {
                // The listener receives the total before currency conversion, and it is also
                // called when the total is 0.
                priceUpdateListener.onPriceUpdated(total);
            }

            hasPrice = !TextUtils.isEmpty(priceText);
            updateDisclosure();
            return;
        }

        priceView.setVisibility(GONE);
    }

    /**
     * Builds the warning text. An overbooked or banquette reservation adds a warning and turns the
     * text red. For segments of the carrier checked below, a group whose extras selection has no
     * luggage key adds a luggage warning, separated from any earlier warning by a blank line.
     * Requires bind to have set option, because its carrier is read without a null check.
     */
    private void bindWarning(Supplement leg, SegmentOptionsFragment.OptionGroup quote) {
        final Context context = getContext();

        final StringBuilder warnings = new StringBuilder();
        if (leg != null && ReservationStatus.OVERBOOKED == leg.reservation) {
            warningDescView.setTextColor(ContextCompat.getColor(context, R.color.ct_red));
            warnings.append(context.getString(R.string.ui_search_results_seatingOverbooked));
        } else if (leg != null && ReservationStatus.BANQUETTE == leg.reservation) {
            warningDescView.setTextColor(ContextCompat.getColor(context, R.color.ct_red));
            warnings.append(context.getString(R.string.ui_search_results_seatingBanquette));
        }

        if (Carrier.OUIGO == option.carrier && quote != null && quote.extrasSelection != null
                && !quote.extrasSelection.containsKey("luggage")) {
            if (!TextUtils.isEmpty(warnings)) {
                warnings.append("\n\n");
            }
            warnings.append(context.getString(R.string.ui_search_results_ouigoNoLuggageSelectedWarning));
        }

        TextViewHelper.setTextOrHide(warningDescView, warnings);
    }

    public static OptionsSummaryView inflate(Context context, ViewGroup parent) {
        return (OptionsSummaryView) LayoutInflater.from(context).inflate(R.layout.list_item_options_summary, parent, false);
    }

    private void initClickListener() {
        // setOnClickListener also makes the view clickable, which runs the setClickable override
        // before any child has been found. updateDisclosure checks for a missing disclosure view
        // for this reason.
        setOnClickListener(clickListener);
    }

    /**
     * Shows the disclosure only for a clickable row without a price. It runs after each price bind
     * and on every setClickable.
     */
    private void updateDisclosure() {
        if (disclosureView != null) {
            disclosureView.setVisibility(isClickable() && !hasPrice ? VISIBLE : GONE);
        }
    }

    public void bind(TrainSegment option, boolean routeHidden, TripRepository data) {
        // Binding the same instance again does nothing, not even a refresh; call refresh to update
        // the price and texts for an unchanged segment.
        if (this.option == option) {
            return;
        }

        final Context context = getContext();

        this.option = option;
        SpannableStringBuilder trainDesc = new SpannableStringBuilder(option.getTrainDescription(context));

        // With routeHidden, or when the repository does not know either station, only the train
        // description is shown.
        if (!routeHidden) {
            Station departureStation = data.getFare(option.departureStationId);
            Station arrivalStation = data.getFare(option.arrivalStationId);

            if (departureStation != null && arrivalStation != null) {
                trainDesc.append(' ');
                // Parent names are used only when both stations have one and the two differ. When
                // both share a parent name, the station names are used instead, which keeps the
                // two ends of the route distinct.
                final boolean bothHaveParents = departureStation.parentName != null
                        && arrivalStation.parentName != null && !departureStation.parentName.equals(arrivalStation.parentName);

                final String origin = bothHaveParents ? departureStation.parentName : departureStation.name;
                final String destination = bothHaveParents ? arrivalStation.parentName : arrivalStation.name;

                trainDesc.append(ProviderContract.Stations.formatRoute(context, origin, destination, false));
            }
        }

        trainDescView.setText(trainDesc);

        refresh(data);
    }

    /**
     * Rereads the leg and option group for the bound segment and rebinds the price, selection and
     * warning in that order. Must follow bind, since bindWarning reads the option.
     */
    public void refresh(TripRepository data) {
        final Supplement leg = data.resolveLeg(option);
        final SegmentOptionsFragment.OptionGroup quote = data.getQuote(option);

        bindPrice(leg, quote, data);
        bindSelection(leg, quote);
        bindWarning(leg, quote);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // bindPrice uses both of these to convert and format the total, so the view must be
        // inflated from its layout before it is bound.
        currencyInteractor = CurrencyFactory.createCurrencyListInteractor(getContext());
        priceFormatter = new CurrencyConverter();

        trainDescView = findViewById(R.id.train_desc);
        selectionDescView = findViewById(R.id.options_selection_desc);
        warningDescView = findViewById(R.id.options_warning_desc);
        priceView = findViewById(R.id.price);
        disclosureView = findViewById(R.id.disclosure);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        updateDisclosure();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        trainDescView.setEnabled(enabled);
        selectionDescView.setEnabled(enabled);
        warningDescView.setEnabled(enabled);
        priceView.setEnabled(enabled);
        disclosureView.setEnabled(enabled);
    }

    public void setOnOptionClickListener(SummaryClickListener onOptionClickListener) {
        this.optionClickListener = onOptionClickListener;
    }

    public void setPriceUpdateListener(PriceUpdateListener priceUpdateListener) {
        this.priceUpdateListener = priceUpdateListener;
    }
}
