/*
 * Shows journey search results as one scrolling list: a load-previous row, the journeys in date
 * sections, and a load-next row, joined by a SectionAdapter. The host pushes state in through
 * setters for journeys, search response, search info, realtime window and paging flags. Each
 * journey refresh runs prepareJourneys and then updateSections, which load every journey against
 * the response and info and compute the per-class price summaries shared by all rows. Taps on
 * rows, and on areas inside a row, are mapped back to a journey through the section adapter and
 * passed to the SearchResultListener. Loaded journeys are also reported to analytics when the view
 * is created.
 */
package com.raldatra.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raldatra.android.analytics.OrderTrackingData;
import com.raldatra.android.analytics.ga.GoogleAnalyticsTracker;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.app.PreferenceStoreBase;
import com.raldatra.android.feature.coach.DurationComparator;
import com.raldatra.android.feature.common.util.TripChecker;
import com.raldatra.android.feature.journey_tracker.JourneyTrackerEligibility;
import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.http.model.FlexibilityLevel;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Message2;
import com.raldatra.android.http.model.PnrTravelClass;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.response.SearchResponse;
import com.raldatra.android.model.GroupedFolder;
import com.raldatra.android.model.Notice;
import com.raldatra.android.model.TripRepository;
import com.raldatra.android.search.SplitSaveBottomSheet;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.text.format.DurationFormatter;
import com.raldatra.android.util.CollectionUtils;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.CalendarKeys;
import com.raldatra.android.widget.ExpandableNoticeView;
import com.raldatra.android.widget.ListView;
import com.raldatra.android.widget.LoadMoreItem;
import com.raldatra.android.widget.NoticeView;
import com.raldatra.android.widget.SectionAdapter;
import com.raldatra.android.widget.SectionAdapter2;
import com.raldatra.android.widget.SectionHeaderView;
import com.raldatra.android.widget.listitem.GroupedFolderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SearchResultListFragment extends BaseFragment2 implements SearchResultsPage {

    /**
     * Hidden first on each showNotices call and shown only when the merged notice is valid; nulled
     * in onDestroyView with the other view references.
     */
    private View noticeContainer;
    private NoticeView noticeView;

    /**
     * Argument keys written by newInstance: the departure date is read by getTitles, the tracking
     * context in onCreate, and the single-journey flag in onViewCreated.
     */
    private static final String ARG_DEPARTURE_DATE = "arg:departureDate";
    private static final String ARG_TRACKING_CONTEXT = "arg:sourceTracking";
    private static final String ARG_SINGLE_JOURNEY = "arg:singleJourney";

    private ListView listView;

    /**
     * Holds, in this order, the load-previous row, the journeys and the load-next row; findChildAt
     * turns a flat list position into the owning adapter and its local position.
     */
    private SectionAdapter sectionAdapter;
    private SearchResultAdapter resultsAdapter;
    private LoadMoreItem previousResultsItem;
    private LoadMoreItem nextResultsItem;

    /**
     * Kept so paging state set before the view exists can be applied in onViewCreated.
     */
    private boolean hasPreviousResults;
    private boolean hasNextResults;
    /**
     * Passed to every GroupedFolder.load call; its meta messages also feed the notice banner when
     * the view is created.
     */
    private TripRepository searchResponse;
    /**
     * While this is null, prepareJourneys yields an empty list, so no journeys are shown even if
     * some were set.
     */
    private FlexibilityLevel searchInfo;
    /**
     * Raw list as given by the host; it is prepared again on each refresh rather than being stored
     * in prepared form.
     */
    private List<GroupedFolder> journeys;

    private TrackingContext sourceTracking;

    private boolean singleJourney;

    /**
     * May be null; every call site checks before notifying it.
     */
    private SearchResultListener resultListener;
    private DurationComparator coachHelper;
    /**
     * Counter in the account preferences that bindView raises each time a split-save journey is
     * bound while the badge is allowed.
     */
    private final String splitSaveViewsPrefKey = "prefs:shouldIncrementSplitsaveViews";
    /**
     * onViewCreated allows the badge while the stored count is at most this value: a count of 5
     * still shows it, a count of 6 hides it.
     */
    private final int splitSaveViewLimit = 5;
    /**
     * Starts as EMPTY rather than null so bindView can call isNotEmpty without a null check.
     */
    private RealTimeWindow realtimeStatus = RealTimeWindow.EMPTY;
    /**
     * Per-class price summary, rebuilt by updateSections and passed to every row in bindView;
     * capacity 2 matches the two classes stored.
     */
    private Map<PnrTravelClass, GroupedFolderView.SeatAvailability> travelClassSections = new androidx.collection.ArrayMap<>(2);
    /**
     * Adapter position of the first bound split-save journey, or -1 before any; only the row at
     * this position can show the split-save badge.
     */
    private int splitSavePosition = -1;
    private boolean shouldShowSplitSave = true;

    /**
     * Handles taps on whole rows; a tap on a load-more row marks that row loading and disables the
     * opposite row before the listener is told to fetch a page.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final SectionAdapter.SectionItem section = sectionAdapter.findChildAt(position);

            if (section.adapter == previousResultsItem) {
                previousResultsItem.setLoading(true);
                nextResultsItem.setDisabled(true);
                if (resultListener != null) {
                    resultListener.onPreviousClicked();
                }
            } else if (section.adapter == nextResultsItem) {
                nextResultsItem.setLoading(true);
                previousResultsItem.setDisabled(true);
                if (resultListener != null) {
                    resultListener.onNextClicked();
                }
            } else if (section.adapter == resultsAdapter && resultListener != null) {
                // section.position is the index inside resultsAdapter, not the flat list position.
                final GroupedFolder journey = resultsAdapter.getItem(section.position);
                // A whole-row tap selects the journey with no travel class, leaving the choice to
                // the listener.
                resultListener.onTravelClassSelected(journey, null);
            }
        }
    };

    /**
     * Attached to each row view in createContentView; each handler recovers the journey from the
     * tapped view's list position.
     */
    private GroupedFolderView.TravelClassClickListener travelClassClickListener = new GroupedFolderView.TravelClassClickListener() {
        @Override
        public void onEconomyClassClick(GroupedFolderView folderView) {
            final int position = listView.getPositionForView(folderView);
            // getPositionForView yields INVALID_POSITION for a view that is not a current list
            // item, so stale callbacks are ignored.
            if (position != AdapterView.INVALID_POSITION) {
                final SectionAdapter.SectionItem section = sectionAdapter.findChildAt(position);
                if (section.adapter == resultsAdapter && resultListener != null) {
                    final GroupedFolder journey = resultsAdapter.getItem(section.position);
                    resultListener.onTravelClassSelected(journey, PnrTravelClass.ECONOMY_CLASS);
                }

            }
        }

        @Override
        public void onSplitSaveClick(GroupedFolderView folderView) {
            // Opens the split-save sheet without looking up which journey was tapped.
            final SplitSaveBottomSheet splitSaveBottomSheet = new SplitSaveBottomSheet();
            splitSaveBottomSheet.show(getCaptainActivity().getSupportFragmentManager(), splitSaveBottomSheet.getTag());
        }

        @Override
        public void onFirstClassClick(GroupedFolderView folderView) {
            final int position = listView.getPositionForView(folderView);
            if (position != AdapterView.INVALID_POSITION) {
                final SectionAdapter.SectionItem section = sectionAdapter.findChildAt(position);
                if (section.adapter == resultsAdapter && resultListener != null) {
                    final GroupedFolder journey = resultsAdapter.getItem(section.position);
                    resultListener.onTravelClassSelected(journey, PnrTravelClass.FIRST_CLASS);
                }
            }
        }

        @Override
        public void onProgressClick(GroupedFolderView folderView) {
            final int position = listView.getPositionForView(folderView);
            if (position != AdapterView.INVALID_POSITION) {
                final SectionAdapter.SectionItem section = sectionAdapter.findChildAt(position);
                if (section.adapter == resultsAdapter && resultListener != null) {
                    final GroupedFolder journey = resultsAdapter.getItem(section.position);
                    resultListener.onJourneyDetails(journey);
                }
            }
        }

        @Override
        public void onContentClick(GroupedFolderView folderView) {
            final int position = listView.getPositionForView(folderView);
            if (position != AdapterView.INVALID_POSITION) {
                final SectionAdapter.SectionItem section = sectionAdapter.findChildAt(position);
                if (section.adapter == resultsAdapter && resultListener != null) {
                    final GroupedFolder journey = resultsAdapter.getItem(section.position);
                    resultListener.onTravelClassSelected(journey, null);
                }
            }
        }
    };

    /**
     * Builds the search tracking payload from the current tracking context, response, search info
     * and single-journey flag, and sends it through the tracker instance for this context.
     */
    private void trackJourneys(List<GroupedFolder> journeys) {
        final OrderTrackingData data = new OrderTrackingData(sourceTracking, journeys,
                searchResponse, searchInfo, false, false, singleJourney);

        final GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance(getContext());
        tracker.trackSearch(data);
    }

    private void trackLoadedJourneys() {
        if (journeys != null) {
            // Prepares the journeys again, which reloads them and rebuilds travelClassSections as
            // a side effect.
            trackJourneys(getPreparedJourneys());
        }
    }

    /**
     * Loads the given journeys with the search response and the search info.
     *
     * @param journeys     the source journeys, assumed not {@code null}.
     * @return the loaded journeys, or an empty list when there is no search info.
     */
    private List<GroupedFolder> prepareJourneys(List<GroupedFolder> journeys) {
        if (searchInfo != null) {
            // The list is copied, but the GroupedFolder objects are shared, so load changes the
            // caller's journeys as well.
            journeys = new ArrayList<>(journeys);
            for (GroupedFolder journey : journeys) {
                journey.load(searchResponse, searchInfo);
            }
            return journeys;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Computes the per-class price summaries and applies the longest journey duration to every journey.
     *
     * @param journeys the source journeys, assumed not {@code null}.
     * @return the updated list of journeys.
     */
    private List<GroupedFolder> updateSections(List<GroupedFolder> journeys) {
        // Integer.MAX_VALUE means no price found yet; if no flexible journey has a price in a
        // class, its minimum stays MAX_VALUE and both counts stay 0.
        int minEconomyPrice = Integer.MAX_VALUE;
        int economyJourneyCount = 0;
        int economyOptionCount = 0;

        int minFirstClassPrice = Integer.MAX_VALUE;
        int firstClassJourneyCount = 0;
        int firstClassOptionCount = 0;

        long totalDuration = Long.MIN_VALUE;

        for (GroupedFolder journey : journeys) {
            int minEconomyPriceCents = journey.getMinPriceCents(PnrTravelClass.ECONOMY_CLASS);

            // A lower economy price is only adopted from a flexible journey, and the tie branch
            // counts only flexible journeys that have an actual price equal to the current minimum.
            if (minEconomyPriceCents < minEconomyPrice && journey.isFlexible()) {
                // Example with flexible journeys priced 3000, 2500, 2500 in order: the minimum
                // becomes 3000 with count 1, then 2500 with count 1, then the tie raises the count
                // to 2; a non-flexible journey at 2000 is ignored.
                minEconomyPrice = minEconomyPriceCents;
                economyOptionCount = 1;
            } else if (minEconomyPriceCents == minEconomyPrice && journey.isFlexible()
                    && minEconomyPriceCents != Integer.MAX_VALUE) {
                economyOptionCount++;
            }

            int minFirstClassPriceCents = journey.getMinPriceCents(PnrTravelClass.FIRST_CLASS);

            if (minFirstClassPriceCents < minFirstClassPrice && journey.isFlexible()) {
                minFirstClassPrice = minFirstClassPriceCents;
                firstClassOptionCount = 1;
            } else if (minFirstClassPriceCents == minFirstClassPrice && journey.isFlexible()
                    && minFirstClassPriceCents != Integer.MAX_VALUE) {
                firstClassOptionCount++;
            }

            // Journey counts include only flexible journeys that actually have a trip in that
            // class.
            if (journey.isFlexible()) {
                economyJourneyCount += journey.economyTrip != null ? 1 : 0;
                firstClassJourneyCount += journey.firstClassTrip != null ? 1 : 0;
            }

            // A journey's span runs from its earliest segment departure to its latest segment
            // arrival: segments 10:00–11:00 and 11:30–13:00 give three hours in milliseconds.
            long minDepartureDate = Long.MAX_VALUE;
            long maxArrivalDate = Long.MIN_VALUE;

            for (TrainSegment segment : journey.segments) {
                minDepartureDate = Math.min(segment.departureDate.millis, minDepartureDate);
                maxArrivalDate = Math.max(segment.arrivalDate.millis, maxArrivalDate);
            }

            // totalDuration ends as the longest span across all journeys, flexible or not.
            totalDuration = Math.max(maxArrivalDate - minDepartureDate, totalDuration);
        }

        // Cleared and refilled so summaries from an earlier list never survive a refresh.
        travelClassSections.clear();
        travelClassSections.put(
                PnrTravelClass.ECONOMY_CLASS,
                new GroupedFolderView.SeatAvailability(minEconomyPrice, economyJourneyCount, economyOptionCount)
        );

        travelClassSections.put(
                PnrTravelClass.FIRST_CLASS,
                new GroupedFolderView.SeatAvailability(minFirstClassPrice, firstClassJourneyCount, firstClassOptionCount)
        );

        // Every journey receives the same value, the longest span found above.
        for (GroupedFolder journey : journeys) {
            journey.setTimestamp(totalDuration);
        }

        return journeys;
    }

    private List<GroupedFolder> getPreparedJourneys() {
        // Returns null while no journeys have been set; otherwise the loaded copy with summaries
        // computed.
        return journeys != null ? updateSections(prepareJourneys(journeys)) : null;
    }

    /**
     * Creates the fragment with its arguments in a Bundle so they are available again if the
     * fragment is recreated.
     */
    public static SearchResultListFragment newInstance(TrackingContext sourceTracking, DateComponents departureDate, boolean singleJourney) {
        final SearchResultListFragment fragment = new SearchResultListFragment();

        final Bundle args = new Bundle();
        args.putParcelable(ARG_TRACKING_CONTEXT, sourceTracking);
        args.putParcelable(ARG_DEPARTURE_DATE, departureDate);
        args.putBoolean(ARG_SINGLE_JOURNEY, singleJourney);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Before onViewCreated the adapter is null, so the list is only stored here and prepared when
     * the view is built.
     */
    public void setJourneys(List<GroupedFolder> journeys) {
        this.journeys = journeys;

        if (resultsAdapter != null) {
            resultsAdapter.setItems(getPreparedJourneys());
        }
    }

    public void setHasNextResults(boolean hasNextResults) {
        this.hasNextResults = hasNextResults;

        // Without a view the load-more rows may not exist yet; the stored flag is applied in
        // onViewCreated.
        if (getView() == null) return;

        // The flag is the caller's loading state (FilteredSearchResultsFragment.setLoading): the
        // row spins while a page loads and the other row stays disabled until it is in.
        nextResultsItem.setLoading(hasNextResults);
        previousResultsItem.setDisabled(hasNextResults);
    }

    public void setHasPreviousResults(boolean hasPreviousResults) {
        this.hasPreviousResults = hasPreviousResults;

        if (getView() == null) return;

        // Mirrors setHasNextResults with the two rows swapped.
        previousResultsItem.setLoading(hasPreviousResults);
        nextResultsItem.setDisabled(hasPreviousResults);
    }

    public void setRealtimeStatus(RealTimeWindow realtimeStatus) {
        // notifyDataSetChanged rebinds the visible rows, and bindView applies cancellation status
        // only when the window is not empty.
        this.realtimeStatus = realtimeStatus;
        if (resultsAdapter != null) {
            resultsAdapter.notifyDataSetChanged();
        }
    }

    public void setSearchResponse(TripRepository searchResponse) {
        // Does not refresh the list; the new response is used at the next preparation, from
        // setJourneys, a changed setSearchInfo or view creation.
        this.searchResponse = searchResponse;
    }

    public void showNotices(List<Message2> messages) {
        if (getView() == null) return;

        // Hidden up front so an earlier notice does not stay visible when the new messages are
        // empty or merge into an invalid notice.
        noticeContainer.setVisibility(View.GONE);

        if (StringListUtils.isEmpty(messages)) {
            return;
        }

        // Each message is turned into a notification and all are merged into one notice, joined by
        // newlines.
        Notice notice = Notice.merge(Stream.of(messages).map(Message2.TO_NOTIFICATION).collect(Collectors.toList()), "\n");
        if (notice != null && notice.isValid()) {
            noticeView.setNotice(notice);
            noticeContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public TrackingPath getTrackingScreen() {
        // Depends on sourceTracking, which onCreate reads from the arguments.
        return sourceTracking.getPath();
    }

    @Override
    public void onTabShown() {
        // no op
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sourceTracking = getArguments().getParcelable(ARG_TRACKING_CONTEXT);
        // Created once per fragment instance and used by the adapter to mark the fastest journeys.
        coachHelper = new DurationComparator(new TripChecker());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_list, container, false);
    }

    @Override
    public void onDestroyView() {
        noticeContainer = null;
        noticeView = null;
        // Detaches the adapter before dropping the list; the adapters themselves remain in fields
        // and are rebuilt in onViewCreated.
        listView.setAdapter(null);
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // resultsAdapter must exist before sectionAdapter wraps it, and the load-more rows before
        // the list is attached.
        final Context context = getActivity();

        resultsAdapter = new SearchResultAdapter(context);
        resultsAdapter.setItems(getPreparedJourneys());

        previousResultsItem = LoadMoreItem.builder(context)
                .sectionId(-1L)
                .textResource(R.string.ui_search_results_loadPreviousResults)
                .build();

        nextResultsItem = LoadMoreItem.builder(context)
                .mergeWithPrevious()
                .textResource(R.string.ui_search_results_loadNextResults)
                .build();

        sectionAdapter = new SectionAdapter(4);
        sectionAdapter.addAdapter(previousResultsItem);
        sectionAdapter.addAdapter(resultsAdapter);
        sectionAdapter.addAdapter(nextResultsItem);

        // Read before trackLoadedJourneys below, which includes this flag in the tracking data.
        singleJourney = getArguments().getBoolean(ARG_SINGLE_JOURNEY);

        noticeContainer = view.findViewById(R.id.notice_container);
        final ExpandableNoticeView expandableNoticeView = (ExpandableNoticeView) view.findViewById(R.id.expandable_notice_view);
        this.noticeView = expandableNoticeView.getNoticeView();
        expandableNoticeView.setExpanded(false);
        // The view is already set when this runs, so showNotices does not return early.
        if (searchResponse != null) {
            final SearchResponse.SearchCriteria meta = searchResponse.getMeta();
            if (meta != null) {
                showNotices(meta.messages);
            }
        }

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(sectionAdapter);
        listView.setOnItemClickListener(itemClickListener);

        // Applies paging flags stored while there was no view; only the loading state is restored,
        // not the disabled state of the opposite row.
        previousResultsItem.setLoading(hasPreviousResults);
        nextResultsItem.setLoading(hasNextResults);

        if (!CollectionUtils.isEmpty(journeys)) {
            resultsAdapter.setItems(getPreparedJourneys());
            // On first creation only, the list is scrolled to flat position 1, past position 0
            // where the load-previous row added first begins; on restore the saved scroll state is
            // kept.
            if (savedInstanceState == null && CollectionUtils.hasAtLeast(journeys, 1)) {
                listView.setSelection(1);
            }
        }

        if (resultListener != null) {
            // Reports the current search info on each view creation, even when it has not changed.
            resultListener.onSearchInfoChanged(searchInfo);
        }

        // Read once per view creation; increments made by bindView only change the decision at the
        // next view creation.
        final int viewCount = getAccount().getPreferences().getInt(splitSaveViewsPrefKey, 0);
        shouldShowSplitSave = (viewCount <= splitSaveViewLimit);

        trackLoadedJourneys();
    }

    @Override
    @SuppressLint("UseSparseArrays")
    public Map<Integer, String> getTitles() {
        // Without a departure date no title is offered.
        final DateComponents departureDate = getArguments().getParcelable(ARG_DEPARTURE_DATE);
        if (departureDate == null) {
            return Collections.emptyMap();
        }

        // Time left until departure, clamped to 0 so a past date gives a zero duration instead of
        // a negative one.
        final long offset = Math.max(departureDate.toMillis() - DateComponents.now().toMillis(), 0);
        final String timerTitle = DurationFormatter.formatDayTime(offset);

        return Collections.singletonMap(18, timerTitle);
    }

    @Override
    public void onCancel() {
        // no op
    }

    public void setResultListener(SearchResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setSearchInfo(FlexibilityLevel searchInfo) {
        // Equal values, as judged by ObjectUtils.equalsNullable, skip the reload and listener
        // callbacks.
        if (ObjectUtils.equalsNullable(searchInfo, this.searchInfo)) {
            // Same searchInfo so nothing needs to be done
            return;
        }

        this.searchInfo = searchInfo;
        // Stays null when the view has not been created, so onJourneysUpdated then receives null.
        List<GroupedFolder> journeys = null;

        if (resultsAdapter != null) {
            journeys = getPreparedJourneys();
            resultsAdapter.setItems(journeys);
        }

        if (resultListener != null) {
            resultListener.onSearchInfoChanged(this.searchInfo);
            resultListener.onJourneysUpdated(journeys);
        }
    }

    /**
     * Implemented by the host to receive selection, paging and search-info events; every method is
     * called on the main thread from view callbacks or setters.
     */
    public interface SearchResultListener {

        void onSearchInfoChanged(FlexibilityLevel flexibilityLevel);
        void onJourneyDetails(GroupedFolder journey);
        void onTravelClassSelected(GroupedFolder journey, PnrTravelClass travelClass);
        void onPreviousClicked();
        void onJourneysUpdated(List<GroupedFolder> journeys);
        void onNextClicked();
    }

    /**
     * Binds each journey to a GroupedFolderView using one fixed layout style, with section headers
     * showing the departure date.
     */
    private final class SearchResultAdapter extends SectionAdapter2<GroupedFolder> {

        private final SearchResultsStyle layoutType;
        private final JourneyResolver itemViewFactory;

        private SearchResultAdapter(Context context) {
            super(context, R.drawable.divider_large);
            this.layoutType = SearchResultsStyle.NEW_LAYOUT_WITH_VIEW_PROGRESS;
            // The resolver picks a row layout per journey and also supplies the view type count.
            this.itemViewFactory = new JourneyResolver(JourneyTrackerEligibility.createDefault());
        }

        private int getHalfCount(List<GroupedFolder> items) {
            // Integer division: 5 items give 2, 4 items give 2.
            return items.size() / 2;
        }

        /**
         * Used by both getItemViewType and createContentView, so a row's declared type and its
         * inflated layout come from the same resolution.
         */
        private JourneyResolver.Resolution getItemLayoutInfo(int position) {
            final GroupedFolder journey = getItem(position);
            return itemViewFactory.resolve(
                    layoutType,
                    journey.getInquiries(),
                    ListUtils.first(journey.segments).departureDate
            );
        }

        /**
         * The fastest badge is shown only for lists of two or more journeys where the fastest ones
         * are at most half: with 4 journeys, 2 fastest show it and 3 hide it.
         */
        private boolean isCoachVisible(List<GroupedFolder> items) {
            if (CollectionUtils.isEmpty(items) || CollectionUtils.size(items) == 1) {
                return false;
            }

            final int fastestCount = SearchResultListFragment.this.coachHelper.countFastest(items);
            final int halfCount = getHalfCount(items);

            return fastestCount <= halfCount;
        }

        @Override
        public void bindView(View view, Context context, int position) {
            final GroupedFolderView folderView = (GroupedFolderView) view;
            final GroupedFolder journey = getItem(position);

            // Each bind of a split-save row while the badge is allowed raises the stored counter
            // by one, including rebinding the same row after scrolling.
            if (journey.representativeTrip.splitSave) {
                if (shouldShowSplitSave) {
                    PreferenceStoreBase preferences = SearchResultListFragment.this.getAccount().getPreferences();
                    int viewCount = preferences.getInt(splitSaveViewsPrefKey, 0);
                    preferences.edit().putInt(splitSaveViewsPrefKey, viewCount + 1).apply();
                }

                if (splitSavePosition == -1) {
                    // The first split-save position bound wins, so at most one row carries the
                    // badge.
                    splitSavePosition = position;
                }
                folderView.setShouldShowSplitSave(splitSavePosition == position && shouldShowSplitSave);
            }

            // A journey is marked fastest only if the helper ranks it fastest and the badge is
            // visible for the list as a whole.
            final boolean showFastest = coachHelper.isFastest(journey, getItems())
                    && isCoachVisible(getItems());

            folderView.bind(journey, travelClassSections, layoutType, showFastest);

            if (realtimeStatus.isNotEmpty()) {
                folderView.updateCancellationStatus(journey, realtimeStatus, layoutType);
            }
        }

        @Override
        public void bindHeaderView(View view, Context context, int position) {
            final GroupedFolder folder = getItem(position);
            // The header date comes from the first trip of the journey at this position, the same
            // trip getItemIdAt uses.
            final Folder fullFolder = folder.trips.get(0);
            final SectionHeaderView headerView = (SectionHeaderView) view;

            View headerIndicatorView = headerView.getHeaderIndicatorView();

            // The indicator is inflated once per header view and only when the style has view
            // progress disabled; reused headers that already carry one are just made visible.
            if (headerIndicatorView == null && !layoutType.viewProgressEnabled) {
                final LayoutInflater inflater = LayoutInflater.from(context);
                final View indicatorView = inflater.inflate(R.layout.section_header_search_result_indicator, headerView, false);
                ((TextView) indicatorView.findViewById(R.id.section_header_economy_class)).setText(
                        PnrTravelClass.ECONOMY_CLASS.getShortLabel(context));
                ((TextView) indicatorView.findViewById(R.id.section_header_first_class)).setText(
                        PnrTravelClass.FIRST_CLASS.getShortLabel(context));

                headerView.setHeaderIndicatorView(indicatorView);
            } else if (headerIndicatorView != null) {
                headerIndicatorView.setVisibility(View.VISIBLE);
            }

            headerView.setHeaderText(DateFormatter.formatShortWeekdayDateAt(context, fullFolder.departureDate));
        }

        @Override
        public long getItemIdAt(int position) {
            // The id comes from the first trip's departure instant and its offset passed to
            // CalendarKeys.dayKey.
            final Folder folder = getItem(position).trips.get(0);
            final ZonedInstant date = folder.departureDate;
            return CalendarKeys.dayKey(date.millis, date.offset);
        }

        @Override
        public int getItemViewType(int position) {
            return getItemLayoutInfo(position).kind;
        }

        @Override
        public int getViewTypeCount() {
            // The number of view types comes from the resolver, so it matches the range of kinds
            // it can return.
            return itemViewFactory.getVersion();
        }

        @Override
        protected boolean hasContentMargins() {
            return layoutType.dividerEnabled;
        }

        @Override
        public View createContentView(Context context, int position, ViewGroup parent) {
            final JourneyResolver.Resolution resolver = getItemLayoutInfo(position);
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Inflates the layout chosen by the resolver and attaches the shared click listener,
            // so taps inside the row reach travelClassClickListener.
            final GroupedFolderView view = (GroupedFolderView) inflater.inflate(resolver.update.layoutRes, parent, false);

            view.setOnTravelClassClickListener(travelClassClickListener);
            return view;
        }

        @Override
        public View createHeaderView(Context context, int position, ViewGroup parent) {
            // Headers use the style's header layout and get their text and indicator in
            // bindHeaderView.
            return new SectionHeaderView(context, layoutType.headerLayout);
        }

    }

}
