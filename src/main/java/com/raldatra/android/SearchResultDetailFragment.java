/*
 * Shows the details of one grouped search result: its segments, notices, a choice between economy
 * and first class, comfort classes, options, coach stops, fares per traveller and a book button.
 * The host supplies a TripRepository through setSearchStore, a RealTimeState through
 * setBookingFlowConfig and a Listener, and then calls setModel. setModel runs updateGroupedTrips,
 * which loads the group and fills the per-class trip lists and the sorted segments, and then
 * refreshView redraws the sections from that state. The host also sets loading, updating,
 * price-loading and selection-pending flags; these enable or disable controls and change the book
 * button without rebuilding the other sections. Flexibility, travel class and the group's digest
 * are saved with the instance state, and onViewStateRestored uses the digest to look the group up
 * again, or to mark a pending resume when the group is not found.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.ActivityUtils;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.feature.flixbus.FlixbusUtils;
import com.raldatra.android.feature.journey_tracker.JourneyTrackerEligibility;
import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.multi_currency.CurrencyFactory;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.feature.realtime.booking_flow.RealTimeState;
import com.raldatra.android.http.model.BaseModel;
import com.raldatra.android.http.model.Condition;
import com.raldatra.android.http.model.CouponInfo;
import com.raldatra.android.http.model.FlexibilityLevel;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.PnrTravelClass;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.Stations;
import com.raldatra.android.http.model.Supplement;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.Trip;
import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.http.model.User;
import com.raldatra.android.lang.Strings;
import com.raldatra.android.model.GroupedFolder;
import com.raldatra.android.model.Notice;
import com.raldatra.android.model.Passenger;
import com.raldatra.android.model.SessionStore;
import com.raldatra.android.model.TripRepository;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.HtmlUtils;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.StringUtils;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.text.format.DistanceFormatter;
import com.raldatra.android.text.format.MassFormatter;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.NetworkUtils;
import com.raldatra.android.util.TextStyleUtils;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Consumer;
import com.raldatra.android.util.stream.IntegerSumReducer;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.view.SpinnerArrayAdapter;
import com.raldatra.android.view.ViewGroupUtils;
import com.raldatra.android.widget.NoticeLayout;
import com.raldatra.android.widget.ProgressButton;
import com.raldatra.android.widget.ScrollView;
import com.raldatra.android.widget.SegmentComfortClassesView;
import com.raldatra.android.widget.SegmentStopView;
import com.raldatra.android.widget.TextViewHelper;
import com.raldatra.android.widget.TransportationMeansView;
import com.raldatra.android.widget.listitem.OptionsSummaryView;
import com.raldatra.android.widget.listitem.SegmentView;
import com.raldatra.android.widget.listitem.TravelClassCheckableView;
import com.raldatra.android.widget.listitem.TravellersView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Renders sections on demand. Most render and update methods return early when getView() is null,
 * so the host may push state before the view exists or after it has been destroyed.
 */
public class SearchResultDetailFragment extends BaseFragment2 {

    /**
     * Key handed to setProgressVisible in updateFlexibilityState, so this fragment's progress
     * request can be shown and cleared under its own id while the group is updating.
     */
    private static final int MSG_UPDATE_FLEXIBILITY = 5732;

    /**
     * Callbacks to the host. onTravelClassChanged comes from updateGroupedTrips and
     * selectTravelClass. The book button calls either onReloadClick or onBookClick, depending on
     * canBook. isGroupUpdating is asked when the view state is restored, and onPendingResume comes
     * from onResume and setPendingResume.
     */
    public interface Listener {
        void onTravelClassChanged(PnrTravelClass newTravelClass);

        void onReloadClick(Folder representative);

        void onBookClick(Folder representative);

        boolean isGroupUpdating(GroupedFolder group);

        void onOptionSelected(TrainSegment segment, Folder folder);
        void onPendingResume();

        void onJourneyTrackerClick(GroupedFolder model);
    }

    /**
     * Grouping key for the traveller cards in renderTravellers. equals and hashCode compare both
     * lists by value, so two travellers whose trips give the same condition names and descriptions
     * and the same CUI ids, in departure order, share one card.
     */
    private final class SectionData {
        /**
         * Name and description pairs of the segments' conditions, in departure order; segments
         * without a condition add no entry here.
         */
        public final List<Pair<String, String>> groups;
        /**
         * CUI id of every segment of the trip, in departure order, including segments that have no
         * condition.
         */
        public final List<String> labels;

        public SectionData(List<Pair<String, String>> groups, List<String> labels) {
            this.groups = groups;
            this.labels = labels;
        }

        /**
         * Two keys are equal only when both lists are equal element by element, so a different
         * segment order would give a different section; sectionMapper sorts the segments before
         * building the lists for that reason.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            SectionData that = (SectionData) o;

            if (!groups.equals(that.groups)) {
                return false;
            }
            return labels.equals(that.labels);
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination of the two list hashes, consistent with equals,
            // so SectionData works as a HashMap key in groupingBy.
            int result = groups.hashCode();
            result = 31 * result + labels.hashCode();
            return result;
        }
    }

    /**
     * Argument keys written by newInstance. onCreate reads the exchange and tracking keys, and
     * renderNotices reads the station names when it builds the distance warnings.
     */
    private static final String ARG_DEPARTURE_STATION_NAME    = "arg:departureStationName";
    private static final String ARG_ARRIVAL_STATION_NAME      = "arg:arrivalStationName";
    private static final String ARG_EXCHANGED_JOURNEY_TYPE = "arg:exchangedJourneyType";
    private static final String ARG_IS_EXCHANGED_PNR_A_ROUND_TRIP = "arg:isExchangedPnrARoundTrip";
    private static final String ARG_SOURCE_TRACKING           = "arg:sourceTracking";

    /**
     * Keys for the state that onSaveInstanceState writes and onCreate reads back. The digest of
     * the grouped folder lets onViewStateRestored find the same group in the store again.
     */
    private static final String STATE_FLEXIBILITY  = "state:flexibility";
    private static final String STATE_TRAVEL_CLASS = "state:travelClass";
    private static final String STATE_GROUPED_FOLDER = "state:groupedFolder";
    /**
     * Direction of the journey being exchanged, read in onCreate; isExchange is true exactly when
     * this is non-null, and renderSegments switches on it to pick the header title.
     */
    private TravelDocumentDirection exchangedJourneyType;
    private boolean isExchangedPnrARoundTrip;
    private TrackingContext sourceTracking;

    private CurrencyStore                 currencyProvider;
    private SessionStore accountStore;
    private TripRepository searchStore;
    private CurrencyConverter priceFormatter;

    private Listener listener;

    /**
     * Supplies the RealTimeWindow used by renderSegments, isRealtimeBooking and
     * bindSegmentJourneyTracker; it must be set before the view is rendered, because those methods
     * dereference it without a null check.
     */
    private RealTimeState bookingFlowConfig;

    /**
     * The grouped folder on display. The other render methods read it, and most of them assume it
     * is non-null once refreshView has passed its null check.
     */
    private GroupedFolder travelSearchModel;
    private FlexibilityLevel flexibility;
    private PnrTravelClass travelClass;
    /**
     * Digest of travelSearchModel, kept apart from the model so that onSaveInstanceState can store
     * it and onViewStateRestored can use it to fetch the group again.
     */
    private String groupedFolder;

    /**
     * Last adjustment reported by an options summary. updateEuroPaymentNote adds it to the price
     * shown only when it is positive.
     */
    private int priceAdjustment = 0;

    /**
     * Compared against 1, 2 and 3 to pick the segments title (outward, inward, one-way or
     * exchange-dependent), to swap the requested station names in notices when it is 2, and to
     * choose the book button label.
     */
    private int passengerCount;

    /**
     * Current user, set in onCreate for a logged-in account and in onUserUpdated;
     * travellerComparator uses it to put that user's traveller first.
     */
    private User       userRegion;
    /**
     * Trips of the economy class, one per traveller group, sorted by travellerComparator in
     * updateGroupedTrips; null when the group has no economy trip.
     */
    private List<Trip> economyGroups;
    private List<Trip> firstClassGroups;
    /**
     * Segments of the first trip of the representative trip, sorted by departure date;
     * renderSegments, renderNotices and renderStops read them.
     */
    private List<TrainSegment> segments;

    private boolean isExchange;
    /**
     * Eligibility rules that bindSegmentJourneyTracker checks for each segment's carrier and
     * departure date.
     */
    private JourneyTrackerEligibility journeyTracker = JourneyTrackerEligibility.createDefault();

    /**
     * Set by the host through setLoading; while true, the book button shows a progress text and
     * the class, comfort, option and stop controls are disabled.
     */
    private boolean isLoading;
    /**
     * Set through setUpdating; it disables the same controls as isLoading, drives the progress
     * indicator and stops canBook from asking for a reload.
     */
    private boolean isUpdating;
    private boolean isPriceLoading;
    private boolean isSelectionPending;
    /**
     * Marks that the host must be told once the fragment is resumed, either because a restored
     * group was missing from the store or because setPendingResume requested it.
     */
    private boolean pendingResume;
    /**
     * Vertical gap, read from dimensions in onViewCreated, put above every stacked comfort-class
     * card and stop card except the first.
     */
    private int cardMargin;

    private ScrollView  scrollView;
    private ViewGroup   noticeSection;
    private NoticeLayout noticeLayout;
    private TextView    segmentsHeader;
    private ViewGroup   segmentsContainer;

    private ViewGroup                 travelClassesContainer;
    private TravelClassCheckableView  economyClassView;
    private TravelClassCheckableView  firstClassView;

    private View       comfortClassHeader;
    private TextView   comfortClassPrice;
    private ViewGroup  comfortClassContainer;

    private TextView   optionsTitle;
    private ViewGroup  optionsContainer;

    private ViewGroup travellersContainer;
    private View      fareConditionsTitle;

    private TextView  leadPassengerTitle;
    private ViewGroup leadPassengerContainer;

    private TextView       stopsTitle;
    private ViewGroup      stopsContainer;

    private TransportationMeansView transportationMeansView;
    private RelativeLayout multimodalMessageSection;
    private TextView cancelledTip;
    private TextView euroPaymentNote;
    private View  refreshFolderError;
    private ProgressButton bookButton;
    /**
     * When a summary reports a new adjustment, the euro note is redrawn for the currently selected
     * trip so that its total includes the adjustment.
     */
    private final OptionsSummaryView.PriceUpdateListener priceUpdateListener = new OptionsSummaryView.PriceUpdateListener() {
        @Override
        public void onPriceUpdated(int adjustment) {
            priceAdjustment = adjustment;
            updateEuroPaymentNote(getSelectedTrip());
        }
    };

    /**
     * Filter for renderComfortClasses: only segments that pass it get a comfort class card.
     */
    private final Predicate<TrainSegment> hasMultipleSupplements = new Predicate<>() {
        @Override
        public boolean test(TrainSegment segment) {
            // A segment offers a choice when it has several supplements, or when its single one must still be shown.
            List<Supplement> supplements = searchStore.getLegs(segment);
            int supplementCount = supplements.size();

            return supplementCount > 1 || supplements.get(0).isAlwaysDisplayedFor(supplementCount);
        }
    };

    /**
     * Grouping key for renderComfortClasses. Segments whose supplements give the same list of
     * names fall into one card, so a single choice is shown for all of them.
     */
    private final Mapper<TrainSegment, List<String>> supplementNames = new Mapper<>() {
        @Override
        public List<String> apply(TrainSegment segment) {
            return Stream.of(searchStore.getLegs(segment))
                    .map(Supplement.NAME_EXTRACTOR)
                    .collect(Collectors.toList());
        }
    };

    /**
     * Gives every supplement of a segment, so that flatMap can collect the supplements of all
     * segments in one comfort-class slot.
     */
    private final Mapper<TrainSegment, List<Supplement>> legsMapper = new Mapper<>() {
        @Override
        public List<Supplement> apply(TrainSegment segment) {
            return searchStore.getLegs(segment);
        }
    };

    /**
     * After a comfort class is picked, the price difference, options, book button and traveller
     * fares all depend on the selected supplement, so those are redrawn; segments, notices and
     * stops are left as they are.
     */
    private final SegmentComfortClassesView.SelectionListener comfortClassSelectionListener = new SegmentComfortClassesView.SelectionListener() {
        @Override
        public void onComfortClassSelected(List<TrainSegment> segments, Supplement lock) {
            updateComfortClassPrice();
            renderOptions();
            updateBookButton();
            renderTravellers();
        }
    };
    /**
     * Supplement currently resolved for a segment, possibly null. It is used to add supplement
     * prices in renderTravellers and getComfortClassPriceDifference.
     */
    private final Mapper<TrainSegment, Supplement> supplementMapper = new Mapper<>() {
        @Override
        public Supplement apply(TrainSegment segment) {
            return searchStore.resolveLeg(segment);
        }
    };

    /**
     * Builds the SectionData key of a trip from its segments. Both lists are sorted by departure
     * date first, so the key does not depend on the order the store returns the segments in.
     */
    private final Mapper<Trip, SectionData> sectionMapper = new Mapper<>() {
        @Override
        public SectionData apply(Trip folder) {
            List<TrainSegment> segments = searchStore.getJourneysByIds(folder.segmentIds);

            List<Pair<String, String>> groups = Stream.of(segments)
                    .sorted(TrainSegment.BY_DEPARTURE_DATE)
                    .map(conditionMapper)
                    .filter(Predicate.<Condition> nonNull())
                    .map(Condition.NAME_AND_DESCRIPTION_EXTRACTOR)
                    .collect(Collectors.toList());
            List<String> labels = Stream.of(segments)
                    .sorted(TrainSegment.BY_DEPARTURE_DATE)
                    .map(TrainSegment.CUI_ID)
                    .collect(Collectors.toList());

            return new SectionData(groups, labels);
        }
    };

    /**
     * Condition of a segment's resolved supplement, looked up by its conditionId; null when the
     * segment has no resolved supplement, so callers filter the nulls out.
     */
    private final Mapper<TrainSegment, Condition> conditionMapper = new Mapper<>() {
        @Override
        public Condition apply(TrainSegment segment) {
            Supplement leg = searchStore.resolveLeg(segment);
            if (leg != null) {
                return searchStore.getVehicle(leg.conditionId);
            }
            return null;
        }
    };

    /**
     * Coupon info looked up by the segment's CUI id, or null when the id is null; the resulting
     * list keeps one entry per segment, nulls included.
     */
    private final Mapper<TrainSegment, CouponInfo> couponMapper = new Mapper<>() {
        @Override
        public CouponInfo apply(TrainSegment segment) {
            return segment.cuiId != null ? searchStore.getAmenity(segment.cuiId) : null;
        }
    };

    /**
     * Does nothing when no trip is selected for the current class. When canBook is true (not
     * updating and a refresh is mandatory) the host is asked to reload; otherwise it is asked to
     * book.
     */
    private final View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Folder representative = getSelectedTrip();
            if (representative != null) {
                if (canBook(representative)) {
                    if (listener != null) {
                        listener.onReloadClick(representative);
                    }
                } else {
                    if (listener != null) {
                        listener.onBookClick(representative);
                    }
                }
            }
        }
    };
    /**
     * Acts only when switching away from first class, so tapping the class that is already active
     * does nothing. The euro note is then drawn for the group's economy trip.
     */
    private final View.OnClickListener economyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PnrTravelClass.FIRST_CLASS.equals(travelClass)) {
                selectTravelClass(PnrTravelClass.ECONOMY_CLASS);
                updateEuroPaymentNote(SearchResultDetailFragment.this.travelSearchModel.economyTrip);
            }
        }
    };

    /**
     * Mirror of the economy listener: acts only when switching away from economy, then draws the
     * euro note for the first-class trip.
     */
    private final View.OnClickListener firstClassClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PnrTravelClass.ECONOMY_CLASS.equals(travelClass)) {
                selectTravelClass(PnrTravelClass.FIRST_CLASS);
                updateEuroPaymentNote(SearchResultDetailFragment.this.travelSearchModel.firstClassTrip);
            }
        }
    };

    private final OptionsSummaryView.SummaryClickListener optionClickListener = new OptionsSummaryView.SummaryClickListener() {
        @Override
        public void onOptionClick(TrainSegment segment) {
            if (listener != null) {
                listener.onOptionSelected(segment, getSelectedTrip());
            }
        }
    };

    /**
     * Opens a map for a tapped stop. When at least one address line is non-blank, the label
     * becomes the name, a comma, then the address lines joined with spaces; for example "Central"
     * with ["Main St", "1"] gives "Central, Main St 1".
     */
    private final SegmentStopView.StopListener stopClickListener = new SegmentStopView.StopListener() {
        @Override
        public void onStopSelected(Station station) {
            String name = station.name;
            List<String> address = StringListUtils.nonBlankStrings(station.address);
            if (!address.isEmpty()) {
                name = Stream.of(station.address).collect(Collectors.joiningWithAffixes(" ", name + ", ", null));
            }
            Uri geo;
            // With coordinates, the geo URI queries the position and puts the encoded label in
            // parentheses, for example "geo:0,0?q=48.1,11.5(Central%2C...)"; without them, the
            // encoded label alone is the query.
            if (station.latitude != null && station.longitude != null) {
                geo = Uri.parse("geo:0,0?q=" + station.latitude + "," + station.longitude + "(" + Uri.encode(name) + ")");
            } else {
                geo = Uri.parse("geo:0,0?q=" + Uri.encode(name));
            }

            FragmentActivity activity = getActivity();
            // When the view intent cannot be launched, the user is told that no maps app is
            // available: by a dialog when the activity can show one, or by a short toast
            // otherwise.
            if (!ActivityUtils.launchActivityForResult(activity, new Intent(Intent.ACTION_VIEW, geo))) {
                String message = getString(R.string.ui_search_results_mapsAppNotAvailable);
                if (NetworkUtils.canShowDialog(activity)) {
                    AppNotFoundDialog.newInstance(message, "map")
                            .show(getChildFragmentManager(), "fragment:appNotFound");
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Orders the traveller trips. For a session account the order follows
     * accountStore.getSessions(), and a passenger missing from that list gets index -1 and so
     * sorts first. Otherwise the traveller of the current user comes first, then travellers by
     * first name, then by last name.
     */
    private final Comparator<Trip> travellerComparator = new Comparator<>() {
        @Override
        public int compare(Trip folder1, Trip folder2) {
            Traveller carrier1 = searchStore.getCarrier(folder1.passengerId);
            Traveller carrier2 = searchStore.getCarrier(folder2.passengerId);

            if (getAccount().isSessionAccount()) {
                Passenger account1 = accountStore.getSession(carrier1.label);
                Passenger account2 = accountStore.getSession(carrier2.label);
                List<Passenger> accounts = accountStore.getSessions();

                // Index difference gives the sign: for example, passengers at positions 2 and 0
                // return 2, so the first trip sorts after the second.
                return accounts.indexOf(account1) - accounts.indexOf(account2);
            }

            // Logged in user appears first.
            if (carrier1.isForJourney(userRegion)) {
                return -1;
            }
            if (carrier2.isForJourney(userRegion)) {
                return 1;
            }

            // Display the grouped traveler name by alphabetical order.
            int comparison = carrier1.firstName.compareTo(carrier2.firstName);
            if (comparison == 0) {
                comparison = carrier1.lastName.compareTo(carrier2.lastName);
            }
            return comparison;
        }
    };

    /**
     * True when no update is running and the trip demands a refresh. Callers then offer "reload"
     * instead of booking, both in bookClickListener and in updateBookButton.
     */
    private boolean canBook(final Folder representative) {
        return !isUpdating && representative.isRefreshMandatory();
    }

    /**
     * Forwards a tap on an eligible segment to the host together with the whole grouped folder;
     * nothing happens without a listener or a model.
     */
    private final View.OnClickListener journeyTrackerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (travelSearchModel != null) {
                    listener.onJourneyTrackerClick(travelSearchModel);
                }
            }
        }
    };

    /**
     * Rebuilds the comfort class cards for the selected trip. Header and container are hidden when
     * the group is not flexible, when no trip is selected, or when no segment passes
     * hasMultipleSupplements.
     */
    private void renderComfortClasses() {
        if (getView() == null) {
            return;
        }

        // Cleared first so that repeated renders do not stack duplicate cards.
        comfortClassContainer.removeAllViews();

        if (!travelSearchModel.isFlexible()) {
            comfortClassHeader.setVisibility(View.GONE);
            comfortClassContainer.setVisibility(View.GONE);
            return;
        }

        Folder representative = getSelectedTrip();
        if (representative == null) {
            comfortClassHeader.setVisibility(View.GONE);
            comfortClassContainer.setVisibility(View.GONE);
            return;
        }

        // All segments of the selected trip. Their count is compared with each slot's size further
        // down to tell the card whether it covers only part of the trip.
        List<TrainSegment> journeys = searchStore.getJourneys(representative);
        List<TrainSegment> segmentsWithSupplements = Stream.of(journeys)
                .filter(hasMultipleSupplements)
                .collect(Collectors.toUnmodifiableList());

        if (segmentsWithSupplements.isEmpty()) {
            comfortClassHeader.setVisibility(View.GONE);
            comfortClassContainer.setVisibility(View.GONE);
            return;
        }

        comfortClassHeader.setVisibility(View.VISIBLE);
        comfortClassContainer.setVisibility(View.VISIBLE);

        // Segments are sorted by departure and then grouped by their supplement names. For
        // example, two segments offering ["Second", "First"] and one offering ["Standard",
        // "Premier"] give two cards.
        Collection<List<TrainSegment>> slots = Stream.of(segmentsWithSupplements)
                .sorted(TrainSegment.BY_DEPARTURE_DATE)
                .collect(Collectors.groupingBy(supplementNames))
                .values();

        Context context = getActivity();
        for (List<TrainSegment> segments : slots) {
            // Within a slot, supplements are grouped by name across its segments, so one entry of
            // the card stands for the same-named supplement on every segment of the slot.
            Collection<List<Supplement>> supplements = Stream.of(segments)
                    .flatMap(legsMapper)
                    .collect(Collectors.groupingBy(Supplement.NAME_EXTRACTOR))
                    .values();

            SegmentComfortClassesView comfortClassesView = SegmentComfortClassesView.inflate(context, comfortClassContainer);
            comfortClassesView.setCallback(comfortClassSelectionListener);
            comfortClassesView.setSearchStore(searchStore);
            // The last argument is true when the slot does not cover the whole trip; for example,
            // 3 journeys with a slot of 2 segments gives true.
            comfortClassesView.bind(segments, supplements, journeys.size() != segments.size());
            comfortClassesView.setEnabled(!isLoading && !isUpdating);

            // The layout params are copied from the inflated card so that its size is kept; only
            // cards after the first get cardMargin above them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(comfortClassesView.getLayoutParams());
            if (comfortClassContainer.getChildCount() > 0) {
                params.topMargin = cardMargin;
            }
            comfortClassContainer.addView(comfortClassesView, params);
        }

        // The price and enabled state are applied after the rebuild, because the new cards start
        // without them.
        updateComfortClassPrice();
        updateComfortClassEnabled();
    }

    private void clearContent() {
    }

    /**
     * Shown only for a sellable trip whose local currency is not "EUR". The price is the trip's
     * cents plus the comfort class difference plus a positive priceAdjustment; for example 5000 +
     * 700 + 300 = 6000, while an adjustment of -200 gives 5700. It is formatted in the trip's
     * currency, in bold, into the "price_euros" placeholder.
     */
    private void updateEuroPaymentNote(Folder trip) {
        if (trip != null && trip.sellable && !trip.localCurrency.equals("EUR")) {
            Integer difference = getComfortClassPriceDifference(trip);
            euroPaymentNote.setVisibility(View.VISIBLE);
            PlaceholderText message = PlaceholderText.fromResource(getContext(), R.string.ui_euro_payment_note);
            Context context = getContext();
            int standardPrice = trip.cents + difference;
            int price = standardPrice + (priceAdjustment > 0 ? priceAdjustment : 0);
            Spanned note = (Spanned) message.put("price_euros", TextStyleUtils.bold(CurrencyFormatter.formatCurrencySpanned(context, price, trip.currency))).build();
            euroPaymentNote.setText(note);
        } else {
            euroPaymentNote.setVisibility(View.GONE);
        }
    }

    /**
     * Full redraw. Segments are rendered in every case. When some or all segments fall into the
     * real-time window, the booking sections are replaced by showBookingDisabled; otherwise each
     * section is rendered in turn.
     */
    private void refreshView() {
        if (getView() == null) {
            return;
        }
        if (travelSearchModel == null) {
            clearContent();
            return;
        }

        updateFlexibilityState();

        renderSegments();
        if (!isRealtimeBooking()) {
            renderNotices();
            renderMultimodalMessage();
            renderTravelClasses();
            renderComfortClasses();
            renderStops();
            renderOptions();
            updateBookButton();
            renderTravellers();
            updateEuroPaymentNote(travelClass == PnrTravelClass.ECONOMY_CLASS ? travelSearchModel.economyTrip : travelSearchModel.firstClassTrip);
            cancelledTip.setVisibility(View.GONE);
            // The lead passenger picker appears only when the representative trip requires a main
            // passenger and the account is not a session account.
            if (travelSearchModel.representativeTrip.mainPassengerRequired && !getAccount().isSessionAccount()) {
                renderPassengerSpinner();
            }
        } else {
            showBookingDisabled();
        }
    }

    /**
     * Lists the store's carriers by full name in store order, so a spinner position maps straight
     * back to getCarriers().get(position) when writing mainPassengerId.
     */
    private void renderPassengerSpinner() {
        if (getView() == null) {
            return;
        }

        if (leadPassengerContainer != null) {
            leadPassengerContainer.removeAllViews();
        }

        List<String> travelers = new ArrayList<>();
        for (int i = 0; i < searchStore.getCarriers().size(); i++) {
            travelers.add(searchStore.getCarriers().get(i).getFullName());
        }
        Spinner mainPassengerSpinner = new Spinner(getContext());
        mainPassengerSpinner.setPaddingRelative(
                getResources().getDimensionPixelSize(R.dimen.spacing_large),
                getResources().getDimensionPixelSize(R.dimen.spacing_medium),
                getResources().getDimensionPixelSize(R.dimen.spacing_large),
                getResources().getDimensionPixelSize(R.dimen.spacing_medium));
        mainPassengerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Without a current selection in the store, choosing a name changes nothing.
                if (searchStore.getSelection() != null) {
                    searchStore.getSelection().mainPassengerId = searchStore.getCarriers().get(position).id;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        SpinnerArrayAdapter stringArrayAdapter = new SpinnerArrayAdapter(getContext(), android.R.layout.simple_spinner_item, travelers);
        mainPassengerSpinner.setAdapter(stringArrayAdapter);
        leadPassengerTitle.setText(R.string.ui_trip_detail_main_passenger);
        leadPassengerTitle.setVisibility(View.VISIBLE);
        leadPassengerContainer.addView(mainPassengerSpinner);
        leadPassengerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Gathers the warnings and infos for the group, merges them by level with newlines between
     * texts, and shows the notice section only when something remains.
     */
    private void renderNotices() {
        if (getView() == null) {
            return;
        }

        Bundle args = getArguments();
        String departureStationName = args.getString(ARG_DEPARTURE_STATION_NAME);
        String arrivalStationName   = args.getString(ARG_ARRIVAL_STATION_NAME);

        List<Notice> notices = new ArrayList<>();
        Folder representative = travelSearchModel.representativeTrip;
        if (representative.departureDifferentFromRequested == Boolean.TRUE) {
            String stationName;
            // With passengerCount 2, which renderSegments titles as inward, the departure notice
            // names the requested arrival station, and the arrival notice below does the opposite.
            if (passengerCount == 2) {
                stationName = arrivalStationName;
            } else {
                stationName = departureStationName;
            }
            Notice warning = buildDistanceWarning(R.string.ui_search_results_departureDifferentFromRequested,
                    R.string.ui_search_results_departureDifferentFromRequestedWithoutDistance,
                    stationName,
                    representative.departureStationId,
                    representative.departureDistanceFromRequested);
            notices.add(warning);
        }

        representative = travelSearchModel.representativeTrip;
        if (representative.arrivalDifferentFromRequested == Boolean.TRUE) {
            String stationName;
            if (passengerCount == 2) {
                stationName = departureStationName;
            } else {
                stationName = arrivalStationName;
            }
            Notice warning = buildDistanceWarning(R.string.ui_search_results_arrivalDifferentFromRequested,
                    R.string.ui_search_results_arrivalDifferentFromRequestedWithoutDistance,
                    stationName,
                    representative.arrivalStationId,
                    representative.arrivalDistanceFromRequested);
            notices.add(warning);
        }
        // A group that is not flexible gets its own description, parsed as HTML, as a warning.
        if (!travelSearchModel.isFlexible()) {
            notices.add(Notice.builder()
                            .setLevel(Notice.Level.WARNING)
                            .setText(HtmlUtils.fromHtml(travelSearchModel.getDescription(getActivity(), false)))
                            .build());
        }

        // At most one of these two infos is added, and the economy one takes precedence; both
        // depend on which class is selected.
        if (hasUnaskedEconomySegments()) {
            notices.add(Notice.builder()
                            .setLevel(Notice.Level.INFO)
                            .setText(getString(R.string.ui_search_results_hasUnaskedEconomyClassSegmentsWarning))
                            .build());
        } else if (hasUnaskedFirstClassSegments()) {
            notices.add(Notice.builder()
                            .setLevel(Notice.Level.INFO)
                            .setText(getString(R.string.ui_search_results_hasUnaskedFirstClassSegmentsWarning))
                            .build());
        }

        // The coach-only info needs at least one segment, and every segment must be a coach; an
        // empty segment list gives a count of 0 and no notice.
        int coachCount = Stream.of(segments).filter(TrainSegment.COACH).count();

        if (coachCount != 0 && coachCount == segments.size()) {
            notices.add(Notice.builder()
                            .setLevel(Notice.Level.INFO)
                            .setText(getString(R.string.ui_search_results_hasOnlyCoachSegments))
                            .build());
        }
        List<Notice> notices2 = Notice.mergeByLevel(notices, "\n");

        if (!StringListUtils.isEmpty(notices2)) {
            noticeLayout.setData(notices2);
            noticeSection.setVisibility(View.VISIBLE);
        } else {
            noticeSection.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds one options summary per segment of the selected trip's first trip. The section is
     * hidden for groups that are not flexible, when no trip or trip id exists, or when the lookup
     * returns null.
     */
    private void renderOptions() {
        if (getView() == null) {
            return;
        }

        optionsContainer.removeAllViews();

        if (!travelSearchModel.isFlexible()) {
            optionsTitle.setVisibility(View.GONE);
            optionsContainer.setVisibility(View.GONE);
            return;
        }

        Folder representative = getSelectedTrip();
        if (representative == null || representative.tripIds.isEmpty()) {
            optionsTitle.setVisibility(View.GONE);
            optionsContainer.setVisibility(View.GONE);
            return;
        }

        // The first trip id stands in for the whole folder; its segments decide what the summaries
        // show.
        Trip trip = searchStore.getStation(representative.tripIds.get(0));
        if (trip == null) {
            optionsTitle.setVisibility(View.GONE);
            optionsContainer.setVisibility(View.GONE);
            return;
        }

        // Hide the summary when no supplement is restricted and every segment has several supplements.
        List<TrainSegment> segments = searchStore.getJourneysByIds(trip.segmentIds);
        if (Stream.of(segments)
                .map(new Mapper<TrainSegment, Supplement>() {
                    @Override
                    public Supplement apply(TrainSegment segment) {
                        return searchStore.resolveLeg(segment);
                    }
                })
                .allMatch(Supplement.IS_NOT_RESTRICTED) &&
                Stream.of(segments).allMatch(new Predicate<TrainSegment>() {
                    @Override
                    public boolean test(TrainSegment segment) {
                        return searchStore.getLegs(segment).size() > 1;
                    }
                })) {
            optionsTitle.setVisibility(View.GONE);
            optionsContainer.setVisibility(View.GONE);
            return;
        }

        // Sorted so that the summaries appear in departure order.
        Collections.sort(segments, TrainSegment.BY_DEPARTURE_DATE);

        boolean hasSeats = false;
        boolean hasOptions = false;

        boolean unique = segments.size() == 1;
        Context context = getView().getContext();
        for (TrainSegment segment : segments) {
            Supplement supplement = searchStore.resolveLeg(segment);
            OptionsSummaryView summary = OptionsSummaryView.inflate(context, optionsContainer);
            summary.bind(segment, unique, searchStore);
            summary.setOnOptionClickListener(optionClickListener);
            summary.setEnabled(!isLoading && !isUpdating);
            // A summary is clickable only when its resolved supplement has restricted options or
            // is locked by options; a segment without a resolved supplement gets a summary that
            // cannot be clicked.
            summary.setClickable(supplement != null && (supplement.hasRestrictedOptions() || supplement.isLockedByOptions()));
            summary.setPriceUpdateListener(priceUpdateListener);
            optionsContainer.addView(summary);

            // These flags build the title: both true gives the seats and options titles joined by
            // joinList, for example "Seats and options"; neither true falls back to the seats
            // title alone.
            hasSeats |= supplement != null && supplement.hasRestrictedOptions();
            hasOptions |= supplement != null && supplement.isLockedByOptions();
        }

        List<String> titles = new ArrayList<>();
        if (hasSeats) {
            titles.add(context.getString(R.string.ui_search_results_seatsTitle));
        }
        if (hasOptions) {
            titles.add(context.getString(R.string.ui_search_results_optionsTitle));
        }
        if (titles.isEmpty()) {
            titles.add(context.getString(R.string.ui_search_results_seatsTitle));
        }

        optionsContainer.setVisibility(View.VISIBLE);
        optionsTitle.setVisibility(View.VISIBLE);
        optionsTitle.setText(Strings.capitalize(StringUtils.joinList(getActivity(), titles)));
    }

    public void refreshSegments() {
        ViewGroup segmentsContainer = this.segmentsContainer;
        if (segmentsContainer != null) {
            Stream.of(ViewGroupUtils.<SegmentView>getChildViews(segmentsContainer))
                    .forEach(new Consumer<SegmentView>() {
                        @Override
                        public void accept(SegmentView view) {
                            refreshView();
                        }
                    });
        }
    }

    /**
     * Rebuilds the segment list and its header. The header title comes from passengerCount: 1 is
     * outward, 2 is inward, and 3 depends on the exchange. An exchanged outward journey shows
     * outward for a round trip and one-way otherwise, an exchanged inward journey shows inward,
     * and 3 without an exchange shows one-way. Any other count leaves no title.
     */
    private void renderSegments() {
        if (getView() == null) {
            return;
        }

        Context context = getView().getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        segmentsContainer.removeAllViews();

        int title = 0;
        switch (passengerCount) {
            case 1:
                title = R.string.ui_search_results_outward;
                break;
            case 2:
                title = R.string.ui_search_results_inward;
                break;
            case 3:
                if (isExchange) {
                    switch (exchangedJourneyType) {
                        case OUTWARD:
                            if (isExchangedPnrARoundTrip) {
                                title = R.string.ui_search_results_outward;
                            } else {
                                title = R.string.ui_search_results_oneWay;
                            }
                            break;
                        case INWARD:
                            title = R.string.ui_search_results_inward;
                            break;
                    }
                } else {
                    title = R.string.ui_search_results_oneWay;
                }
                break;
        }

        CharSequence infoTitle = null;
        if (title != 0) {
            infoTitle = context.getString(title);
        }

        // The CO2 total is appended after a space in the sub-header style only when it is
        // positive; for example, 1200 and 800 give a formatted mass of 2000.
        int co2Emission = getTotalCo2Emission();
        if (co2Emission > 0) {
            infoTitle = new SpannedBuilder()
                    .append(infoTitle)
                    .appendChar(' ')
                    .openSpan(new TextAppearanceSpan(context, R.style.TextAppearance_ItemView_Header_Sub))
                    .append(PlaceholderText.fromResource(context, R.string.ui_search_results_co2Emission)
                            .put("mass", MassFormatter.formatMass(context, co2Emission))
                            .format())
                    .closeSpan()
                    .build();
        }
        // The header is hidden when neither a title nor a CO2 total was produced, because
        // infoTitle is then still null.
        TextViewHelper.setTextOrHide(segmentsHeader, infoTitle);

        // Each segment view gets the segment before it, which is null for the first, along with
        // the stations looked up from the store and the real-time window.
        TrainSegment previous = null;
        for (TrainSegment segment : segments) {
            SegmentView segmentView = (SegmentView) inflater.inflate(R.layout.list_item_segment, segmentsContainer, false);
            segmentView.bindRealTime(segment,
                    searchStore.getFare(segment.departureStationId),
                    searchStore.getFare(segment.arrivalStationId),
                    previous, null, true, bookingFlowConfig.getRealTime());
            bindSegmentJourneyTracker(segmentView, segment);
            segmentsContainer.addView(segmentView);

            previous = segment;
        }
    }

    /**
     * Shows a stop card for each coach segment. Both views are hidden first, so the early return
     * for a trip without coaches leaves the section hidden.
     */
    private void renderStops() {
        if (getView() == null) {
            return;
        }

        stopsContainer.removeAllViews();

        stopsTitle.setVisibility(View.GONE);
        stopsContainer.setVisibility(View.GONE);

        List<TrainSegment> segments = Stream.of(this.segments).filter(TrainSegment.COACH).collect(Collectors.toList());
        if (StringListUtils.isEmpty(segments)) {
            return;
        }

        stopsTitle.setVisibility(View.VISIBLE);
        stopsContainer.setVisibility(View.VISIBLE);

        for (TrainSegment segment : segments) {
            Station departureStation = searchStore.getFare(segment.departureStationId);
            Station arrivalStation = searchStore.getFare(segment.arrivalStationId);

            SegmentStopView stopView = SegmentStopView.inflate(getContext(), stopsContainer);
            // The last argument tells the card whether the trip has more than one segment in
            // total, coaches or not.
            stopView.bind(departureStation, arrivalStation, segment, this.segments.size() > 1);
            stopView.setEnabled(!isLoading && !isUpdating);
            stopView.setListener(stopClickListener);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(stopView.getLayoutParams());
            if (stopsContainer.getChildCount() > 0) {
                params.topMargin = cardMargin;
            }
            stopsContainer.addView(stopView, params);
        }
    }

    /**
     * The multimodal message appears only when the group's segments include at least one train and
     * at least one coach.
     */
    private void renderMultimodalMessage() {
        if (hasTransportationMeans()) {
            multimodalMessageSection.setVisibility(View.VISIBLE);
            transportationMeansView.setTransportationMeans(travelSearchModel);
        } else {
            multimodalMessageSection.setVisibility(View.GONE);
        }
    }

    /**
     * Sums the CO2 values of the representative trip's segments, or returns 0 when any value is
     * null; for example [1200, null] gives 0, so partial data shows no total.
     */
    private int getTotalCo2Emission() {
        List<TrainSegment> groupedSegments = searchStore.getJourneys(travelSearchModel.representativeTrip);
        Stream<Integer> stream = Stream.of(groupedSegments).map(TrainSegment.CO2_EMISSION);
        if (stream.allMatch(Predicate.<Integer>nonNull())) {
            return stream.reduce(0, IntegerSumReducer.SUM);
        } else {
            return 0;
        }
    }

    /**
     * Binds both class views to the group and activates the one matching travelClass; with a null
     * class the activation is left unchanged.
     */
    private void renderTravelClasses() {
        if (getView() == null) {
            return;
        }

        if (!travelSearchModel.isFlexible()) {
            travelClassesContainer.setVisibility(View.GONE);
            return;
        }

        travelClassesContainer.setVisibility(View.VISIBLE);

        TravelClassCheckableView economyClass = this.economyClassView;
        economyClass.bind(travelSearchModel, PnrTravelClass.ECONOMY_CLASS);

        TravelClassCheckableView firstClass = this.firstClassView;
        firstClass.bind(travelSearchModel, PnrTravelClass.FIRST_CLASS);
        if (PnrTravelClass.ECONOMY_CLASS.equals(travelClass)) {
            economyClass.setActivated(true);
            firstClass.setActivated(false);
        } else if (PnrTravelClass.FIRST_CLASS.equals(travelClass)) {
            economyClass.setActivated(false);
            firstClass.setActivated(true);
        }

        // Skips drawable state animations, so a redraw shows the new activated state at once.
        economyClass.jumpDrawablesToCurrentState();
        firstClass.jumpDrawablesToCurrentState();
        updateTravelClassButtons();
    }

    public GroupedFolder getTravelSearchModel() {
        return travelSearchModel;
    }

    /**
     * Builds one fare card per distinct SectionData of the selected class's trips, with the price,
     * conditions, coupons and a traveller label. Title and container are hidden when there are no
     * cards.
     */
    private void renderTravellers() {
        if (getView() == null) {
            return;
        }

        travellersContainer.removeAllViews();

        if (!travelSearchModel.isFlexible()) {
            fareConditionsTitle.setVisibility(View.GONE);
            travellersContainer.setVisibility(View.GONE);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getView().getContext());

        // Stays null when no class is selected, which leaves the container empty and hidden.
        List<Trip> groups = null;
        if (travelClass == PnrTravelClass.ECONOMY_CLASS) {
            groups = economyGroups;
        } else if (travelClass == PnrTravelClass.FIRST_CLASS) {
            groups = firstClassGroups;
        }

        if (groups != null) {
            Stream<Trip> stream = Stream.of(groups);

            // Names are disambiguated across all travellers of the class, not per card, so the
            // same name on two cards is resolved the same way.
            Map<SectionData, List<Trip>> sections = stream.collect(Collectors.groupingBy(sectionMapper));
            Map<Traveller, String> disambiguatedNames = Stations.disambiguateNames(
                    stream.map(searchStore.getCarrierMapper()).collect(Collectors.toList()));

            for (Map.Entry<SectionData, List<Trip>> entry : sections.entrySet()) {
                stream = Stream.of(entry.getValue());

                // The first trip of a section stands for all of them; its segments drive the
                // supplement prices, conditions and coupons.
                Trip representative = stream.findFirst();
                List<TrainSegment> segments = searchStore.getJourneysByIds(representative.segmentIds);

                // The price is computed only when every trip in the section has cents. Their sum
                // then gets the price of each non-null selected supplement of the representative's
                // segments; for example 4000 + 4500 + 600 = 9100. If any cents value is null,
                // cents stays null.
                Stream<Integer> centsStream = stream.map(Trip.CENTS_EXTRACTOR);
                Integer cents = null;
                if (centsStream.allMatch(Predicate.<Integer>nonNull())) {
                    cents = centsStream.reduce(null, IntegerSumReducer.SUM);
                    cents = Stream.of(segments).map(supplementMapper)
                            .filter(Predicate.<Supplement> nonNull())
                            .map(Supplement.CENTS_EXTRACTOR)
                            .filter(Predicate.<Integer> nonNull())
                            .reduce(cents, IntegerSumReducer.SUM);
                }

                // displayConditions is true when the segments carry more than one distinct
                // condition by name and description; displayCoupons is true when the segments
                // differ in CUI id.
                boolean displayConditions = Stream.of(segments).map(conditionMapper)
                        .filter(Predicate.<Condition> nonNull())
                        .distinctBy(Condition.NAME_AND_DESCRIPTION_EXTRACTOR).count() > 1;
                boolean displayCoupons = Stream.of(segments).distinctBy(TrainSegment.CUI_ID).count() > 1;

                Stream<Condition> conditionStream = Stream.of(segments).sorted(TrainSegment.BY_DEPARTURE_DATE)
                        .map(conditionMapper)
                        .filter(Predicate.<Condition> nonNull());
                if (!displayConditions && !displayCoupons) {
                    conditionStream.limit(1);
                }
                List<Condition> conditions = conditionStream.collect(Collectors.toList());

                Stream<CouponInfo> couponInfoStream = Stream.of(segments).sorted(TrainSegment.BY_DEPARTURE_DATE).map(couponMapper);
                if (!displayConditions && !displayCoupons) {
                    couponInfoStream.limit(1);
                }
                List<CouponInfo> coupons = couponInfoStream.collect(Collectors.toList());

                Stream<Traveller> travellerStream = stream.map(searchStore.getCarrierMapper());
                String label;
                Context context = getContext();

                // For a session account, the label counts the passengers in each age category and
                // joins those labels; otherwise it joins the disambiguated names of the section's
                // travellers.
                if (getAccount().isSessionAccount()) {
                    Map<Passenger.PassengerAgeCategory, List<Passenger>>
                            ageCategories = travellerStream
                            .map(Traveller.LABEL_EXTRACTOR)
                            .map(accountStore.getSessionLookup())
                            .filter(Predicate.<Passenger>nonNull())
                            .collect(Collectors.groupingBy(Passenger.AGE_CATEGORY_EXTRACTOR));
                    List<String> labels = new ArrayList<>();
                    for (Map.Entry<Passenger.PassengerAgeCategory, List<Passenger>> passengerEntry : ageCategories.entrySet()) {
                        labels.add(passengerEntry.getKey().getQuantityLabel(context, passengerEntry.getValue().size()));
                    }
                    label = StringUtils.joinList(context, labels);
                } else {
                    List<String> labels = new ArrayList<>();
                    for (Traveller traveller : travellerStream.collect(Collectors.toList())) {
                        labels.add(disambiguatedNames.get(traveller));
                    }
                    label = StringUtils.joinList(context, labels);
                }

                TravellersView view = (TravellersView) inflater.inflate(R.layout.list_item_travellers,
                        travellersContainer, false);

                // Carrier ids of the section's travellers, passed along with the label for the
                // card.
                List<String> carriers = travellerStream
                        .map(BaseModel.idExtractor())
                        .collect(Collectors.toList());

                // The amount is converted into the base currency, while the card also receives the
                // representative trip's local currency code.
                CurrencyDomain baseCurrency = currencyProvider.getBaseCurrency();
                view.setData(carriers, label,
                        priceFormatter.convertAmount(cents, baseCurrency),
                        representative.localCurrency,
                        conditions,
                        coupons, true);

                view.setAlwaysExpanded(true);
                travellersContainer.addView(view);
            }
        }

        if (travellersContainer.getChildCount() > 0) {
            fareConditionsTitle.setVisibility(View.VISIBLE);
            travellersContainer.setVisibility(View.VISIBLE);
        } else {
            fareConditionsTitle.setVisibility(View.GONE);
            travellersContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Trip of the chosen class, or null when no class is set; most render paths treat null as
     * "hide this section".
     */
    private Folder getSelectedTrip() {
        if (PnrTravelClass.ECONOMY_CLASS.equals(travelClass)) {
            return travelSearchModel.economyTrip;
        } else if (PnrTravelClass.FIRST_CLASS.equals(travelClass)) {
            return travelSearchModel.firstClassTrip;
        } else {
            return null;
        }
    }

    /**
     * True when first class is chosen and the first first-class trip contains an economy segment,
     * meaning part of the journey cannot be had in first class.
     */
    private boolean hasUnaskedEconomySegments() {
        return PnrTravelClass.FIRST_CLASS.equals(travelClass) && !StringListUtils.isEmpty(firstClassGroups) && anySegmentMatches(firstClassGroups.get(0), TrainSegment.ECONOMY);
    }

    /**
     * Mirror check: economy is chosen and the first economy trip contains a first-class segment.
     */
    private boolean hasUnaskedFirstClassSegments() {
        return PnrTravelClass.ECONOMY_CLASS.equals(travelClass) && !StringListUtils.isEmpty(economyGroups) && anySegmentMatches(economyGroups.get(0), TrainSegment.FIRST_CLASS);
    }

    /**
     * Loads the group for the current flexibility, moves a full class to the other one (for
     * example, economy requested with economyFull switches to first class), and tells the listener
     * about the class even when it did not change. It then fills the per-class trip lists and the
     * sorted segments.
     */
    private void updateGroupedTrips() {
        if (travelSearchModel == null) {
            economyGroups = null;
            firstClassGroups = null;
            segments = null;
            return;
        }
        travelSearchModel.load(searchStore, flexibility);

        if (PnrTravelClass.ECONOMY_CLASS.equals(travelClass) && travelSearchModel.economyFull) {
            travelClass = PnrTravelClass.FIRST_CLASS;
        } else if (PnrTravelClass.FIRST_CLASS.equals(travelClass) && travelSearchModel.firstFull) {
            travelClass = PnrTravelClass.ECONOMY_CLASS;
        }

        if (listener != null) {
            listener.onTravelClassChanged(travelClass);
        }

        // Groups for a class without a trip (a full class has none) are cleared. Each group list
        // is sorted in place by travellerComparator.
        if (!travelSearchModel.economyFull && travelSearchModel.economyTrip != null) {
            economyGroups = searchStore.getStations(travelSearchModel.economyTrip.tripIds);
            Collections.sort(economyGroups, travellerComparator);
        } else if (travelSearchModel.economyTrip == null) {
            economyGroups = null;
        }

        if (!travelSearchModel.firstFull && travelSearchModel.firstClassTrip != null) {
            firstClassGroups = searchStore.getStations(travelSearchModel.firstClassTrip.tripIds);
            Collections.sort(firstClassGroups, travellerComparator);
        } else if (travelSearchModel.firstClassTrip == null) {
            firstClassGroups = null;
        }

        // The displayed segments come from the first trip of the representative trip, whatever
        // class is selected, sorted by departure date.
        List<Trip> groups = searchStore.getStations(travelSearchModel.representativeTrip.tripIds);
        segments = searchStore.getJourneysByIds(groups.get(0).segmentIds);
        Collections.sort(segments, TrainSegment.BY_DEPARTURE_DATE);
    }

    /**
     * True when all or some of the group's segments fall into the real-time window; refreshView
     * then shows the booking-disabled state.
     */
    private boolean isRealtimeBooking() {
        RealTimeWindow windows = bookingFlowConfig.getRealTime();
        return travelSearchModel.allSegmentsRealtime(windows) || travelSearchModel.someSegmentsRealtime(windows);
    }

    private boolean hasTransportationMeans() {
        boolean hasTrain = Stream.of(travelSearchModel.segments).anyMatch(TrainSegment.TRAIN);
        boolean hasCoach = Stream.of(travelSearchModel.segments).anyMatch(TrainSegment.COACH);
        return hasTrain && hasCoach;
    }

    /**
     * Stores the station names, the exchange direction as its API value, the round-trip flag and
     * the tracking context as arguments, so that they survive recreation. The shorter overload
     * passes no direction and false.
     */
    public static SearchResultDetailFragment newInstance(String departureStationName, String arrivalStationName,
                                                         TravelDocumentDirection exchangeToDirection, boolean isExchangedPnrARoundTrip, TrackingContext sourceTracking) {
        SearchResultDetailFragment fragment = new SearchResultDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEPARTURE_STATION_NAME, departureStationName);
        args.putString(ARG_ARRIVAL_STATION_NAME, arrivalStationName);
        args.putString(ARG_EXCHANGED_JOURNEY_TYPE, TravelDocumentDirection.toApiValue(exchangeToDirection));
        args.putBoolean(ARG_IS_EXCHANGED_PNR_A_ROUND_TRIP, isExchangedPnrARoundTrip);
        args.putParcelable(ARG_SOURCE_TRACKING, sourceTracking);
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchResultDetailFragment newInstance(String departureStationName, String arrivalStationName, TrackingContext sourceTracking) {
        return newInstance(departureStationName, arrivalStationName, null, false, sourceTracking);
    }

    /**
     * The progress indicator depends on isDisplayed, so it is re-evaluated whenever visibility
     * changes.
     */
    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);
        updateFlexibilityState();
    }

    /**
     * True when at least one segment of the trip matches the predicate.
     */
    private boolean anySegmentMatches(Trip group, Predicate<TrainSegment> condition) {
        return Stream.of(searchStore.getJourneysByIds(group.segmentIds)).filter(condition).count() > 0;
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @Override
    public TrackingPath getTrackingScreen() {
        // The screen path is the source path with "details" appended, so tracking shows which flow
        // opened this screen.
        return sourceTracking.getPath().append("details");
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBookingFlowConfig(RealTimeState bookingFlowConfig) {
        this.bookingFlowConfig = bookingFlowConfig;
    }

    public void setModel(GroupedFolder travelSearchModel, FlexibilityLevel flexibility, PnrTravelClass travelClass) {
        setModel(travelSearchModel, flexibility, travelClass, false);
    }

    /**
     * Returns early when the model (compared by identity), the class and the flexibility are
     * unchanged, unless force is set. The scroll goes back to the top only when the digest differs
     * between two non-null models, so re-binding the same group keeps the scroll position.
     */
    public void setModel(GroupedFolder travelSearchModel, FlexibilityLevel flexibility, PnrTravelClass travelClass, boolean force) {
        if (this.travelSearchModel == travelSearchModel &&
                this.travelClass == travelClass &&
                this.flexibility == flexibility &&
                !force) {
            return;
        }
        // A new model cancels any pending resume, since the host has now supplied data.
        pendingResume = false;
        if (scrollView != null && this.travelSearchModel != null && travelSearchModel != null && !ObjectUtils.deepEquals(this.travelSearchModel.digest, travelSearchModel.digest)) {
            scrollView.scrollTo(0, 0);
        }
        groupedFolder = travelSearchModel != null ? travelSearchModel.digest : null;
        this.travelSearchModel = travelSearchModel;
        this.flexibility = flexibility;
        this.travelClass = travelClass;
        updateGroupedTrips();
        refreshView();
    }

    /**
     * Ignored when the flag is unchanged. It updates only the enabled states and the book button,
     * without rebuilding the sections.
     */
    public void setLoading(boolean loading) {
        if (isLoading == loading) {
            return;
        }
        isLoading = loading;
        updateTravelClassButtons();
        updateComfortClassEnabled();
        updateStopsEnabled();
        updateOptionsEnabled();
        updateBookButton();
    }

    @Override
    public void onUserUpdated(User user) {
        super.onUserUpdated(user);
        userRegion = user;
    }

    /**
     * When the flag turns on while the fragment is already resumed, the host is told at once;
     * otherwise onResume will tell it. The listener must be set by then.
     */
    public void setPendingResume(boolean pendingResume) {
        if (this.pendingResume != pendingResume) {
            this.pendingResume = pendingResume;
            if (pendingResume && isResumed()) {
                listener.onPendingResume();
            }
        }
    }

    /**
     * Like setLoading, it also shows or hides the progress indicator through
     * updateFlexibilityState.
     */
    public void setUpdating(boolean updating) {
        if (isUpdating == updating) {
            return;
        }
        isUpdating = updating;
        updateFlexibilityState();
        updateTravelClassButtons();
        updateComfortClassEnabled();
        updateOptionsEnabled();
        updateStopsEnabled();
        updateBookButton();
    }

    /**
     * Only the book button depends on this flag, and it is redrawn only when a view exists.
     */
    public void setPriceLoading(boolean priceLoading) {
        if (isPriceLoading != priceLoading) {
            isPriceLoading = priceLoading;
            if (getView() == null) {
                return;
            }

            updateBookButton();
        }
    }

    public void setSelectionPending(boolean selectionPending) {
        if (isSelectionPending != selectionPending) {
            isSelectionPending = selectionPending;
            if (getView() == null) {
                return;
            }

            updateBookButton();
        }
    }

    public void setSearchStore(TripRepository searchStore) {
        this.searchStore = searchStore;
    }

    /**
     * A new count redraws only the book button; the segment title and notices pick it up on the
     * next full render.
     */
    public void setPassengerCount(int passengerCount) {
        if (this.passengerCount != passengerCount) {
            this.passengerCount = passengerCount;
            updateBookButton();
        }
    }

    public void showToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the arguments and builds the currency helpers and the account store. A saved state
     * restores only flexibility, class and digest; the model itself is fetched again in
     * onViewStateRestored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        exchangedJourneyType = TravelDocumentDirection.fromApiValue(args.getString(ARG_EXCHANGED_JOURNEY_TYPE));
        isExchangedPnrARoundTrip = args.getBoolean(ARG_IS_EXCHANGED_PNR_A_ROUND_TRIP);
        sourceTracking       = args.getParcelable(ARG_SOURCE_TRACKING);

        currencyProvider = CurrencyFactory.createCurrencyListInteractor(getContext());
        priceFormatter = new CurrencyConverter();
        // A non-null exchange direction is what marks this screen as an exchange, which changes
        // the segment title and the book button texts.
        isExchange = exchangedJourneyType != null;
        accountStore = SessionStore.getInstance();
        Account2 account = getAccount();
        if (account.isLoggedIn()) {
            userRegion = account.getUser();
        }

        if (savedInstanceState != null) {
            flexibility  = FlexibilityLevel.fromString(savedInstanceState.getString(STATE_FLEXIBILITY));
            travelClass = PnrTravelClass.fromValue(savedInstanceState.getString(STATE_TRAVEL_CLASS));
            groupedFolder = savedInstanceState.getString(STATE_GROUPED_FOLDER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_detail, container, false);
    }

    /**
     * Drops view references when the view is destroyed; the render methods guard on getView()
     * instead of on these fields.
     */
    @Override
    public void onDestroyView() {
        scrollView          = null;
        noticeSection       = null;
        noticeLayout        = null;
        segmentsHeader      = null;
        segmentsContainer   = null;
        travelClassesContainer = null;
        economyClassView        = null;
        firstClassView      = null;
        comfortClassHeader  = null;
        comfortClassPrice   = null;
        comfortClassContainer  = null;
        optionsTitle        = null;
        optionsContainer    = null;
        refreshFolderError                  = null;
        bookButton         = null;
        fareConditionsTitle = null;
        travellersContainer = null;
        super.onDestroyView();
    }

    /**
     * Tells the host about a pending resume that was set while the fragment was not resumed; the
     * listener must be set by then.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingResume) {
            listener.onPendingResume();
        }
    }

    /**
     * The digest is written only when a group was shown; onViewStateRestored needs it to find the
     * group again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_FLEXIBILITY, FlexibilityLevel.toStoredValue(flexibility));
        outState.putString(STATE_TRAVEL_CLASS, PnrTravelClass.toValue(travelClass));
        if (groupedFolder != null) {
            outState.putString(STATE_GROUPED_FOLDER, groupedFolder);
        }
    }

    /**
     * Binds views and listeners only; nothing is rendered here. Rendering happens in
     * onViewStateRestored or when the host calls setModel.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView          = (ScrollView) view.findViewById(R.id.scroll_view);
        noticeSection       = (ViewGroup) view.findViewById(R.id.notice_section);
        noticeLayout        = (NoticeLayout) view.findViewById(R.id.notice_layout);
        segmentsHeader      = (TextView) view.findViewById(R.id.segments_header);
        segmentsContainer   = (ViewGroup) view.findViewById(R.id.segments_container);
        travelClassesContainer = (ViewGroup) view.findViewById(R.id.travel_classes_container);
        economyClassView        = (TravelClassCheckableView) view.findViewById(R.id.economy_class);
        economyClassView.setOnClickListener(economyClickListener);
        firstClassView      = (TravelClassCheckableView) view.findViewById(R.id.first_class);
        firstClassView.setOnClickListener(firstClassClickListener);
        comfortClassHeader  = view.findViewById(R.id.comfort_class_header);
        comfortClassPrice   = (TextView) view.findViewById(R.id.comfort_class_price);
        comfortClassContainer  = (ViewGroup) view.findViewById(R.id.comfort_class_container);
        optionsTitle        = (TextView) view.findViewById(R.id.options_title);
        optionsContainer    = (ViewGroup) view.findViewById(R.id.options_container);
        leadPassengerTitle = view.findViewById(R.id.lead_passenger_title);
        leadPassengerContainer = view.findViewById(R.id.lead_passenger_container);
        stopsTitle          = (TextView) view.findViewById(R.id.stops_title);
        stopsContainer      = (ViewGroup) view.findViewById(R.id.stops_container);
        refreshFolderError                  = view.findViewById(R.id.refresh_folder_error);
        bookButton         = (ProgressButton) view.findViewById(R.id.book_btn);
        bookButton.setOnClickListener(bookClickListener);
        fareConditionsTitle = view.findViewById(R.id.fare_conditions_title);
        travellersContainer = (ViewGroup) view.findViewById(R.id.travellers_container);
        cancelledTip = view.findViewById(R.id.cancelled_tip);
        euroPaymentNote = view.findViewById(R.id.euro_payment_note);
        multimodalMessageSection = view.findViewById(R.id.multimodal_message_section);
        transportationMeansView = view.findViewById(R.id.transportation_means_view);
        cardMargin = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
    }

    /**
     * With saved state, a complete store and a saved digest, the group is looked up. If found,
     * setModel renders it and the updating flag is taken from the host, and the early return skips
     * a second refresh. If not found, a pending resume is flagged so the host is told in onResume.
     * All other paths fall back to refreshView.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && searchStore != null && !searchStore.isIncomplete() && groupedFolder != null) {
            GroupedFolder group = searchStore.getGroup(groupedFolder);
            if (group != null) {
                setModel(group, flexibility, travelClass);
                setUpdating(listener.isGroupUpdating(group));
                return;
            } else {
                pendingResume = true;
            }
        }
        refreshView();
    }

    /**
     * Besides setting the enabled state, each summary reloads its content from the store, so a
     * host can call this after supplement data changes.
     */
    public void updateOptionsEnabled() {
        if (getView() == null) {
            return;
        }

        for (int i = 0, len = optionsContainer.getChildCount(); i < len; i++) {
            OptionsSummaryView view = (OptionsSummaryView) optionsContainer.getChildAt(i);
            view.refresh(searchStore);
            view.setEnabled(!isLoading && !isUpdating);
        }
    }

    /**
     * Stop cards are disabled while loading or updating, so taps that would open a map are blocked
     * meanwhile.
     */
    public void updateStopsEnabled() {
        if (getView() == null) {
            return;
        }

        for (int i = 0, len = stopsContainer.getChildCount(); i < len; i++) {
            View view = stopsContainer.getChildAt(i);
            view.setEnabled(!isLoading && !isUpdating);
        }
    }

    /**
     * A segment supports the journey tracker when its carrier is eligible for its departure date
     * and it is not disrupted in the current real-time window; otherwise the view is made not
     * clickable.
     */
    private void bindSegmentJourneyTracker(final SegmentView segmentView, TrainSegment segment) {
        boolean isEligibleForJourneyTracker =
                journeyTracker.isEligibleForCarriers(Collections.singletonList(segment.carrier), segment.departureDate) &&
                        !segment.isDisrupted(bookingFlowConfig.getRealTime());

        segmentView.setJourneyTrackerSupported(isEligibleForJourneyTracker);

        if (isEligibleForJourneyTracker) {
            segmentView.setOnClickListener(journeyTrackerClickListener);
        } else {
            segmentView.setClickable(false);
        }
    }

    /**
     * Used for real-time bookings: hides the class, comfort, lead passenger, options, stops, fare
     * and book sections and shows the cancelled tip. The segments and the notice section keep
     * their content.
     */
    private void showBookingDisabled() {

        travelClassesContainer.setVisibility(View.GONE);
        comfortClassHeader.setVisibility(View.GONE);
        comfortClassPrice.setVisibility(View.GONE);
        leadPassengerContainer.setVisibility(View.GONE);
        leadPassengerTitle.setVisibility(View.GONE);

        optionsTitle.setVisibility(View.GONE);
        optionsContainer.setVisibility(View.GONE);

        stopsTitle.setVisibility(View.GONE);
        stopsContainer.setVisibility(View.GONE);

        fareConditionsTitle.setVisibility(View.GONE);
        travellersContainer.setVisibility(View.GONE);

        bookButton.setVisibility(View.GONE);
        refreshFolderError.setVisibility(View.GONE);

        cancelledTip.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores a request for the class already selected. Otherwise it updates the activated states
     * and reloads the grouped trips, then redraws most sections; updateGroupedTrips may move the
     * class again if the requested one is full.
     */
    private void selectTravelClass(PnrTravelClass newTravelClass) {
        if ((travelClass == null && newTravelClass == null) || travelClass == newTravelClass ) {
            return;
        }

        travelClass = newTravelClass;
        if (PnrTravelClass.FIRST_CLASS.equals(newTravelClass)) {
            firstClassView.setActivated(true);
            economyClassView.setActivated(false);
        } else if (PnrTravelClass.ECONOMY_CLASS.equals(travelClass)) {
            economyClassView.setActivated(true);
            firstClassView.setActivated(false);
        }

        updateGroupedTrips();
        renderSegments();
        renderNotices();
        renderComfortClasses();
        renderOptions();
        updateBookButton();
        renderTravellers();
        updateEuroPaymentNote(travelClass == PnrTravelClass.ECONOMY_CLASS ? travelSearchModel.economyTrip : travelSearchModel.firstClassTrip);
        if (listener != null) {
            listener.onTravelClassChanged(newTravelClass);
        }
    }

    /**
     * Decides the button's visibility, text, enabled state and top margin. It is hidden without a
     * model or for a group that is not flexible. While loading, it shows a progress text; with no
     * trip for the class, it shows the unavailable reason and is disabled; when a refresh is
     * mandatory, it offers a reload; otherwise it shows a book-type label.
     */
    private void updateBookButton() {
        if (getView() == null) {
            return;
        }

        int margin;
        refreshFolderError.setVisibility(View.GONE);
        if (travelSearchModel == null || !travelSearchModel.isFlexible()) {
            bookButton.setVisibility(View.GONE);
            return;
        }
        int text;
        Folder representative = getSelectedTrip();

        bookButton.setIsLoading(isLoading);

        if (!isLoading) {
            if (representative == null) {
                bookButton.setText(travelSearchModel.getUnavailableReason(travelClass, false));
                bookButton.setEnabled(false);

                margin = R.dimen.spacing_large;
            } else {
                if (canBook(representative)) {
                    refreshFolderError.setVisibility(View.VISIBLE);
                    bookButton.setText(R.string.ui_search_results_reloadFolder);
                    bookButton.setEnabled(true);

                    margin = R.dimen.spacing_small;
                } else {
                    // With passengerCount 1 the label is "choose outward". Otherwise, a session
                    // account shows "book", an exchange shows "estimate exchange" and the rest
                    // show "add to cart". A Flixbus trip takes its label and icon from
                    // FlixbusUtils instead, and the other paths hide the web link icon.
                    if (passengerCount != 1) {
                        if (getAccount().isSessionAccount()) {
                            if (FlixbusUtils.isFlixbus(representative)) {
                                text = FlixbusUtils.configureBookButton(bookButton);
                            } else {
                                bookButton.setWebLinkIconVisibility(false);
                                text = R.string.ui_search_results_book;
                            }
                        } else if (isExchange) {
                            text = R.string.ui_search_results_estimateExchange;
                        } else {
                            if (FlixbusUtils.isFlixbus(representative)) {
                                text = FlixbusUtils.configureBookButton(bookButton);
                            } else {
                                bookButton.setWebLinkIconVisibility(false);
                                text = R.string.ui_search_results_addToCart;
                            }
                        }
                    } else {
                        if (FlixbusUtils.isFlixbus(representative)) {
                            text = FlixbusUtils.configureBookButton(bookButton);
                        } else {
                            bookButton.setWebLinkIconVisibility(false);
                            text = R.string.ui_search_results_chooseOutward;
                        }
                    }
                    bookButton.setText(text);
                    // The book label is enabled only while no price is loading, no selection is
                    // pending and no update is running.
                    bookButton.setEnabled(true && !isPriceLoading && !isSelectionPending && !isUpdating);

                    margin = R.dimen.spacing_large;
                }
            }
        } else {
            // During loading the text is also announced for accessibility, since the button itself
            // is disabled.
            if (isExchange) {
                text = R.string.ui_search_results_estimatingExchange;
            } else {
                text = R.string.ui_search_results_makingReservation;
            }
            bookButton.setText(text);
            bookButton.setEnabled(false);
            bookButton.announceForAccessibility(getString(text));

            margin = R.dimen.spacing_large;
        }

        // A small top margin is used when the refresh error is visible above the button, and a
        // large one otherwise; the margin is applied only when the params support margins.
        ViewGroup.LayoutParams params = bookButton.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = getContext().getResources().getDimensionPixelSize(margin);
        }
        bookButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the total price difference of the selected comfort classes, converted into the base
     * currency. A positive value gets a leading "+", a negative one keeps its own sign, and 0
     * hides the field. The euro note is then redrawn because it includes this difference.
     */
    private void updateComfortClassPrice() {
        if (getView() == null) {
            return;
        }

        Folder representative = getSelectedTrip();
        if (representative == null) {
            comfortClassPrice.setVisibility(View.GONE);
            return;
        }

        Integer cents = getComfortClassPriceDifference(representative);

        CharSequence difference = null;
        if (cents != 0) {
            CurrencyDomain baseCurrency = currencyProvider.getBaseCurrency();
            difference = CurrencyFormatter.formatCurrencySpanned(getActivity(),
                    priceFormatter.convertAmount(cents, baseCurrency), baseCurrency.isoCode);
            if (cents > 0) {
                difference = new SpannableStringBuilder("+").append(difference);
            }
        }
        TextViewHelper.setTextOrHide(comfortClassPrice, difference);
        updateEuroPaymentNote(travelClass == PnrTravelClass.ECONOMY_CLASS ? travelSearchModel.economyTrip : travelSearchModel.firstClassTrip);
    }

    /**
     * Sums the cents of the resolved supplement of each segment of the trip, starting from 0; for
     * example supplements of 300 and 400 give 700.
     */
    private Integer getComfortClassPriceDifference(Folder representative) {
        List<TrainSegment> segments = searchStore.getJourneys(representative);
        return Stream.of(segments).map(supplementMapper)
                .map(Supplement.CENTS_EXTRACTOR)
                .reduce(0, IntegerSumReducer.SUM);
    }

    /**
     * Enables or disables the existing comfort cards in place, without rebuilding them.
     */
    private void updateComfortClassEnabled() {
        if (getView() == null) {
            return;
        }

        for (int i = 0, len = comfortClassContainer.getChildCount(); i < len; i++) {
            comfortClassContainer.getChildAt(i).setEnabled(!isLoading && !isUpdating);
        }
    }

    private void updateFlexibilityState() {
        setProgressVisible(MSG_UPDATE_FLEXIBILITY, isDisplayed() && isUpdating);
    }

    /**
     * A class button is enabled only when nothing is loading or updating and the group has a trip
     * for that class; a full class with no trip stays disabled.
     */
    private void updateTravelClassButtons() {
        if (getView() == null) {
            return;
        }

        economyClassView.setEnabled(!isLoading && !isUpdating && travelSearchModel != null && travelSearchModel.economyTrip != null);
        firstClassView.setEnabled(!isLoading && !isUpdating && travelSearchModel != null && travelSearchModel.firstClassTrip != null);
    }

    /**
     * Picks the format that includes a distance when one is known and fills "distance" with the
     * formatted value. "station" gets the highlighted station found by id, "requestedStation" gets
     * the requested name, and the result is parsed as HTML into an info notice.
     */
    private Notice buildDistanceWarning(int formatWithDistance, int formatWithoutDistance, String name, String id, Integer distance) {
        Context context = getActivity();
        PlaceholderText format;
        if (distance != null) {
            format = PlaceholderText.fromResource(context, formatWithDistance)
                    .put("distance", DistanceFormatter.formatDistance(context, distance));
        } else {
            format = PlaceholderText.fromResource(context, formatWithoutDistance);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        CharSequence html = format
                .put("station", ProviderContract.Stations.highlightFromStation(builder, searchStore.getFare(id)))
                .put("requestedStation", name).format();

        return Notice.builder()
                .setLevel(Notice.Level.INFO)
                .setText(HtmlUtils.fromHtml(html.toString()))
                .build();
    }
}
