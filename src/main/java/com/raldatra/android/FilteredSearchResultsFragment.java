/*
 * Shows search results (lists of GroupedFolder) either in one list fragment or split across two
 * pager tabs, with train at position 0 and coach at position 1, and writes a cheapest price and a
 * duration into each tab. The host passes data in through setResults, setFlexibility,
 * setSearchOptions, setRealtimeInfo and the other public setters. Each setter stores its value in
 * a field and pushes it to whichever child list fragments already exist, so fragments created
 * later pick it up in their update methods. showResults picks the mode, and the tab bar and
 * ViewPager are kept in step by two listeners. Results given before the fragment is resumed are
 * only stored, and are shown later from onViewCreated or onResume.
 */
package com.raldatra.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.raldatra.android.analytics.ga.EventAction;
import com.raldatra.android.analytics.ga.EventCategory;
import com.raldatra.android.analytics.ga.GoogleAnalyticsTracker;
import com.raldatra.android.analytics.leanplum.LeanplumVariables;
import com.raldatra.android.app.BaseFragment2;
import androidx.fragment.app.FragmentStatePagerAdapter;
import com.raldatra.android.feature.coach.CheapestFinder;
import com.raldatra.android.feature.coach.DurationComparator;
import com.raldatra.android.feature.coach.ServiceFilter;
import com.raldatra.android.feature.common.util.TripChecker;
import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.multi_currency.CurrencyFactory;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.http.model.FlexibilityLevel;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Message2;
import com.raldatra.android.model.GroupedFolder;
import com.raldatra.android.model.TripRepository;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.util.CollectionUtils;
import com.raldatra.android.util.date.ContextDateFormatter;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.widget.ExpandableSearchResultFilterView;
import com.raldatra.android.widget.TabBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment showing the search results, either in a single list or split into
 * a train tab and a coach tab.
 */
public class FilteredSearchResultsFragment extends BaseFragment2 {
    /**
     * Whether the results are shown in tabs or in a single list.
     */
    private enum TabMode {
        /**
         * Train and coach results in two pager tabs; this is also the starting value of tabMode.
         */
        SEARCH_RESULTS_TABS,
        /**
         * All results in the single list fragment inside listContainer, with the pager and tab bar
         * hidden.
         */
        SEARCH_RESULTS_NO_TABS
    }

    /**
     * Pager adapter whose pages mirror the tabs in tabBar; each tab's tag object is a TabEntry
     * that names the fragment tag for that page and, once built, holds the fragment.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        @Override
        public int getCount() {
            // The page count follows the tab bar, so notifyDataSetChanged must be called after
            // tabs are appended for the pager to see the new pages.
            return tabBar.getTabCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The super call can return a fragment that the FragmentManager restored instead of
            // one from getItem, so the train and coach fields are pointed at it here and refilled
            // with the stored listener, flexibility, options, results and realtime data.
            SearchResultListFragment fragment = (SearchResultListFragment) super.instantiateItem(container, position);

            // Position 0 is train and position 1 is coach, which matches the order in which
            // showTabbedResults appends the tabs.
            if (position == 0) {
                trainFragment = fragment;
                updateTrainFragment();
            } else if (position == 1) {
                coachFragment = fragment;
                updateCoachFragment();
            }

            return fragment;
        }

        @Override
        public String getPageTitle(int position) {
            // The page title is the tab's fragment tag string, not display text.
            return ((TabEntry) tabBar.getTabAt(position).getTag()).tag;
        }

        @Override
        public Fragment getItem(int position) {
            TabEntry entry = (TabEntry) tabBar.getTabAt(position).getTag();

            // The fragment is built lazily, once per entry. addTab may already have filled
            // entry.fragment with a fragment found under the same tag in the child
            // FragmentManager, and that one is reused.
            if (entry.fragment == null) {
                if (FilteredSearchResultsFragment.TAG_COACH_RESULTS.equals(entry.tag)) {
                    entry.fragment = createCoachFragment();
                } else if (FilteredSearchResultsFragment.TAG_TRAIN_RESULTS.equals(entry.tag)) {
                    entry.fragment = createTrainFragment();
                }
            }

            return entry.fragment;
        }

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }

    /**
     * Links a tab to its fragment tag and its fragment. It is stored as the tab's tag object and
     * read by the adapter and by getTabFragment.
     */
    private static class TabEntry {
        public String tag;
        public Fragment fragment;

        public TabEntry(String tag, Fragment fragment) {
            this.tag = tag;
            this.fragment = fragment;
        }
    }

    private static final String ARG_SOURCE_TRACKING = "arg:sourceTracking";
    private static final String ARG_DEPARTURE_DATE = "arg:departureDate";
    private static final String ARG_SINGLE_JOURNEY_FLAG = "arg:singleJourney";
    /**
     * Key for selectedTab, written in onSaveInstanceState and read back in onViewStateRestored.
     */
    private static final String STATE_SELECTED_TAB = "state:tab_selected";
    /**
     * These tags name child fragments in the child FragmentManager and also identify tabs through
     * TabEntry.tag.
     */
    private static final String TAG_COACH_RESULTS = "fragment:searchResultsCoach";
    private static final String TAG_LIST = "fragment:searchResultsList";
    private static final String TAG_TRAIN_RESULTS = "fragment:searchResultsTrain";


    /**
     * Create a new instance of this fragment.
     *
     * @param source the context of the tracked action.
     * @param departureDate the departure date of the search criteria.
     * @return the created fragment.
     */
    public static FilteredSearchResultsFragment newInstance(TrackingContext source, DateComponents departureDate, boolean singleJourney) {
        // The three arguments are read back in onCreate, so they survive the fragment being
        // recreated.
        FilteredSearchResultsFragment fragment = new FilteredSearchResultsFragment();

        Bundle extras = new Bundle();
        extras.putParcelable(ARG_SOURCE_TRACKING, source);
        extras.putParcelable(ARG_DEPARTURE_DATE, departureDate);
        extras.putBoolean(ARG_SINGLE_JOURNEY_FLAG, singleJourney);
        fragment.setArguments(extras);

        return fragment;
    }



    private FrameLayout listContainer;
    private ViewPager viewPager;
    /**
     * Position of the last tab passed to onTabSelected, or -1 before any selection. It is saved
     * with the instance state and reselected in onResume.
     */
    private int selectedTab = -1;
    private TabBarView tabBar;
    private ExpandableSearchResultFilterView filtersView;
    private TabPagerAdapter pagerAdapter;
    private SearchResultListFragment listFragment;
    private SearchResultListFragment trainFragment;
    private SearchResultListFragment coachFragment;
    private SearchResultListFragment.SearchResultListener resultsListener;
    private ContextDateFormatter dateFormatter;
    private DurationComparator coachPricing;
    private CheapestFinder coachSplitter;
    private CurrencyDomain currency;
    private CurrencyConverter currencyFormatter;
    private TripRepository searchOptions;
    /**
     * Stops the analytics event on the first tab selection, which showTabbedResults makes itself
     * by selecting tab 0.
     */
    private boolean firstTabSelection = true;

    /**
     * The full decorated result list. It is cleared and refilled rather than replaced, and every
     * ServiceFilter for counts and prices is built from it.
     */
    private final List<GroupedFolder> searchResults = new ArrayList<>();
    /**
     * Train and coach subsets copied in by setTrainResults and setCoachResults. They are kept even
     * before the tab fragments exist so the update methods can hand them over later.
     */
    private final List<GroupedFolder> trainResults = new ArrayList<>();
    private final List<GroupedFolder> coachResults = new ArrayList<>();
    private FlexibilityLevel flexibility;
    private RealTimeWindow realtimeInfo;
    private TrackingContext sourceTracking;
    private DateComponents departureDate;
    /**
     * Starts in tab mode, so setLoading and setHasPreviousResults target the tab fragments until
     * showResults switches modes.
     */
    private TabMode tabMode = TabMode.SEARCH_RESULTS_TABS;
    private boolean singleJourney;

    //region BEGIN: Listeners

    private final ExpandableSearchResultFilterView.OnFiltersChangedListener filtersListener = new ExpandableSearchResultFilterView.OnFiltersChangedListener() {
        @Override
        public void onFiltersChanged(FlexibilityLevel flexibility) {
            // Routing through setFlexibility pushes the new level to every existing child fragment
            // and back into the filter view.
            setFlexibility(flexibility);
        }
    };

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            // Make sure the tab bar is always setup as the view pager
            tabBar.setScrollPosition(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            // Keep the tab bar selection in sync with the displayed page
            final TabBarView.Tab tab = tabBar.getTabAt(position);

            // Selecting the tab runs onTabSelected, which asks the pager for the page it already
            // shows, so a swipe does not loop between the two listeners.
            if (!tab.isSelected()) {
                tab.select();
            }
        }
    };

    private final TabBarView.OnTabSelectionChangedListener tabListener = new TabBarView.OnTabSelectionChangedListener() {

        // Tells the page behind the tab that it is now visible, if that page's fragment has been
        // created.
        private void notifyTabListener(TabBarView.Tab tab) {
            final SearchResultsPage listener = getTabFragment(tab);
            if (listener != null) {
                listener.onTabShown();
            }
        }

        @Override
        public void onTabSelected(TabBarView.Tab tab) {
            // Stored before the position checks, so onSaveInstanceState and onResume see the
            // newest position.
            selectedTab = tab.getPosition();
            // Train tab: navy icon, and the filter minimums come from the second-type items, the
            // same subset that showResults gives to the train tab.
            if ( selectedTab == 0 ) {
                tab.setIconResId(R.drawable.ic_train_navy);
                ServiceFilter serviceFilter = new ServiceFilter(searchResults);
                updateFilterCounts(serviceFilter.getSecondTypeItems());
                // Only selections after the first one are tracked as a user tab change.
                if (!firstTabSelection) {
                    GoogleAnalyticsTracker.getInstance(getContext())
                            .trackEvent(EventCategory.SEARCH_TAB_CHANGE, EventAction.TRAIN);
                }
                firstTabSelection = false;

            }
            // Coach tab: navy icon, and the filter minimums come from the first-type items, the
            // coach subset.
            if ( selectedTab == 1 ) {
                tab.setIconResId(R.drawable.ic_coach_navy);
                ServiceFilter serviceFilter = new ServiceFilter(searchResults);
                updateFilterCounts(serviceFilter.getFirstTypeItems());
                if (!firstTabSelection) {
                    GoogleAnalyticsTracker.getInstance(getContext())
                            .trackEvent(EventCategory.SEARCH_TAB_CHANGE, EventAction.COACH);
                }
                firstTabSelection = false;
            }

            // Moves the pager with a smooth scroll; the page listener then keeps the tab bar's
            // scroll position in step.
            viewPager.setCurrentItem(tab.getPosition(), true);
            notifyTabListener(tab);
        }

        @Override
        public void onTabUnselected(TabBarView.Tab tab) {
            // The icon reset depends on selectedTab, which holds the position from the latest
            // onTabSelected, not on the position of the tab passed in. The page behind the passed
            // tab then gets onCancel.
            SearchResultsPage trainListener = getTabFragment(tab);
            if( tab != null && selectedTab == 0 ) {
                tab.setIconResId(R.drawable.ic_train_tab_blk);
            }
            if( tab != null && selectedTab == 1 ) {
                tab.setIconResId(R.drawable.ic_coach_tab_blk);
            }
            if (trainListener != null) {
                trainListener.onCancel();
            }
        }

        @Override
        public void onTabReselected(TabBarView.Tab tab) {
            // Reselecting a tab does not move the pager; it only tells its page again that it is
            // shown.
            notifyTabListener(tab);
        }
    };

    //endregion

    //region BEGIN: Logic

    private Fragment createCoachFragment() {
        // Reuses a fragment that instantiateItem may already have stored, then fills it with the
        // current state.
        if (coachFragment == null) {
            coachFragment = SearchResultListFragment.newInstance(sourceTracking, departureDate, singleJourney);
        }
        updateCoachFragment();
        return coachFragment;
    }

    /**
     * Returns (cents, duration) for the coach tab. It finds the fastest result first, then the
     * cheapest price of that one result. For example, if the fastest coach result costs 1500
     * cents, the pair is 1500 with that result's duration; otherwise it is (0, 0).
     */
    private Pair<Integer, Long> getCoachPriceInfo(List<GroupedFolder> results) {
        long duration = 0;
        int cents = 0;
        GroupedFolder fastestResult = coachPricing.findFastest(results);
        Pair<Integer, List<GroupedFolder>> cheapestPair = coachSplitter.findCheapest(Collections.singletonList(fastestResult));
        // A cheapest price of zero counts as no price, and updateTabPrice then leaves the tab text
        // empty.
        if (fastestResult != null && fastestResult.economyTrip != null && cheapestPair.first != 0) {
            duration = coachPricing.getDuration(fastestResult);
            cents = cheapestPair.first;
        }
        return Pair.create(cents, duration);
    }

    private Fragment createTrainFragment() {
        if (trainFragment == null) {
            trainFragment = SearchResultListFragment.newInstance(sourceTracking, departureDate, singleJourney);
        }
        updateTrainFragment();
        return trainFragment;
    }

    /**
     * Casts the tab's fragment to SearchResultsPage. It returns null when there is no tab, no
     * TabEntry, or no fragment built yet.
     */
    private SearchResultsPage  getTabFragment(TabBarView.Tab tab) {
        if (tab == null) {
            return null;
        }
        final TabEntry entry = (TabEntry) tab.getTag();
        if (entry != null && entry.fragment != null) {
            return (SearchResultsPage) entry.fragment;
        }
        return null;
    }

    /**
     * The fragment is hidden, not removed, so showListFragment can find it again by TAG_LIST.
     */
    private void removeListFragment() {
        // Take the list fragment off screen if it is visible
        if (listFragment != null && listFragment.isVisible()) {
            listContainer.setVisibility(View.GONE);

            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(listFragment);
            transaction.commit();
        }
    }

    /**
     * Chooses the list used for the filter minimums: second-type items when tab 0 is selected,
     * first-type items when tab 1 is selected, and all results in list mode or when there are not
     * exactly two tabs.
     */
    private void refreshTabSelection() {
        ServiceFilter serviceFilter = new ServiceFilter(searchResults);

        if((tabMode == TabMode.SEARCH_RESULTS_TABS) && (hasTwoTabs()) && (tabBar.getTabAt(0).isSelected())) {
            updateFilterCounts(serviceFilter.getSecondTypeItems());
        }
        else if ((tabMode == TabMode.SEARCH_RESULTS_TABS) && (hasTwoTabs()) && (tabBar.getTabAt(1).isSelected())) {
            updateFilterCounts(serviceFilter.getFirstTypeItems());
        }
        else {
            updateFilterCounts(searchResults);
        }
    }

    /**
     * Hides only the pager and the tab bar; listContainer is shown by showListFragment.
     */
    private void hideResults() {
        viewPager.setVisibility(View.GONE);
        tabBar.setVisibility(View.GONE);
    }

    /**
     * Copies the subset into the kept coachResults list and passes it on only if the coach
     * fragment exists.
     */
    private void setCoachResults(List<GroupedFolder> results) {
        coachResults.clear();
        coachResults.addAll(results);

        updateCoachResults(coachResults);
    }

    /**
     * Needs coachFragment to be non-null, so it is called only after that field is assigned.
     */
    private void updateCoachFragment() {
        coachFragment.setResultListener(resultsListener);
        coachFragment.setSearchInfo(flexibility);
        coachFragment.setSearchResponse(searchOptions);
        updateCoachResults(coachResults);
        coachFragment.setRealtimeStatus(realtimeInfo);
    }

    private void showNoTabsResults(List<GroupedFolder> results) {
        // Without tabs, all results are shown in a single list.
        hideResults();

        // Must run first, because it assigns listFragment, creating it if needed, before the
        // setters below use it.
        showListFragment();
        listFragment.setResultListener(resultsListener);
        listFragment.setSearchInfo(flexibility);
        listFragment.setSearchResponse(searchOptions);
        listFragment.setJourneys(results);
        listFragment.setRealtimeStatus(realtimeInfo);
    }

    /**
     * Switches to list mode when the coachTabEnabled flag is off or ServiceFilter reports a single
     * type; otherwise the results are split into train and coach tabs. List mode shows the stored
     * searchResults field, not the argument.
     */
    private void showResults(List<GroupedFolder> results){
        ServiceFilter serviceFilter = new ServiceFilter(results);

        if ((!LeanplumVariables.coachTabEnabled) || (serviceFilter.hasSingleType())) {
            tabMode = TabMode.SEARCH_RESULTS_NO_TABS;
            showNoTabsResults(searchResults);
        }
        else {
            tabMode = TabMode.SEARCH_RESULTS_TABS;
            List<GroupedFolder> trainResults = serviceFilter.getSecondTypeItems();
            List<GroupedFolder> coachResults = serviceFilter.getFirstTypeItems();
            showTabbedResults(trainResults, coachResults);
        }
        // Recomputes the filter minimums for the mode and tab that are now active.
        refreshTabSelection();
    }

    /**
     * Tabs are created only while the tab bar is empty, so later calls only replace the results
     * and prices.
     */
    private void showTabbedResults(List<GroupedFolder> trainResults, List<GroupedFolder> coachResults){
        removeListFragment();

        final int count = tabBar.getTabCount();
        if (count == 0) {
            addTab(R.drawable.ic_train_tab_blk, TAG_TRAIN_RESULTS, R.id.tab_search, false);
            // The adapter is notified between the two addTab calls, so the pager already has a
            // page when the first tab is selected and the second tab is appended unselected.
            pagerAdapter.notifyDataSetChanged();
            tabBar.getTabAt(0).select();

            addTab(R.drawable.ic_coach_tab_blk, TAG_COACH_RESULTS, R.id.tab_search, false);
        }
        // Setup results
        setTrainResults(trainResults);
        // Both subsets are stored before showTabs, so the tab prices come from the new lists.
        setCoachResults(coachResults);

        // Make sure the tabs are visible and the correct prices are displayed
        showTabs();

        // Lets the pager pick up the second tab appended above.
        pagerAdapter.notifyDataSetChanged();
    }

    private void updateTrainFragment() {
        trainFragment.setResultListener(resultsListener);
        trainFragment.setSearchInfo(flexibility);
        trainFragment.setSearchResponse(searchOptions);
        updateTrainResults(trainResults);
        trainFragment.setRealtimeStatus(realtimeInfo);
    }

    /**
     * The coach price always goes to tab 1.
     */
    private void updateCoachPrice(List<GroupedFolder> results) {
        Pair<Integer, Long> pair = getCoachPriceInfo(results);
        updateTabPrice(1, pair);
    }

    /**
     * Sends the filter view the lowest sellable price for each flexibility level. The flexible
     * price is computed only while tab 0 is selected and is 0 otherwise; findMinPrice also gives 0
     * when nothing matches.
     */
    private void updateFilterCounts(List<GroupedFolder> results){
        List<GroupedFolder> firstOrSecondClassResults = results;

        int flexibleCount;
        if(tabBar.getTabCount()==0 || !tabBar.getTabAt(0).isSelected()) {
            flexibleCount = 0;
        }
        else {
            flexibleCount = findMinPrice(firstOrSecondClassResults, FlexibilityLevel.FLEXIBLE);
        }
        int semiFlexibleCount = findMinPrice(firstOrSecondClassResults, FlexibilityLevel.SEMI_FLEXIBLE);
        int nonFlexibleCount = findMinPrice(firstOrSecondClassResults, FlexibilityLevel.NON_FLEXIBLE);

        // filtersView is null after onDestroyView, and then the prices are computed but not shown.
        if (filtersView != null) {
            filtersView.scrollFilters(nonFlexibleCount, semiFlexibleCount, flexibleCount);
        }
    }

    /**
     * The coach fragment may not exist yet; the list stays in the field and updateCoachFragment
     * hands it over later.
     */
    private void updateCoachResults(List<GroupedFolder> results) {
        if (coachFragment == null) {
            return;
        }
        coachFragment.setJourneys(results);
    }

    private void updateTrainResults(List<GroupedFolder> results) {
        if (trainFragment == null) {
            return;
        }
        trainFragment.setJourneys(results);
    }

    private void updateTrainPrice(List<GroupedFolder> results) {
        Pair<Integer, Long> pair = getTrainPriceInfo(results);
        updateTabPrice(0, pair);
    }

    /**
     * Reuses a list fragment already registered under TAG_LIST, for example after recreation;
     * otherwise it creates one and adds it to the search_list container in the same transaction
     * that shows it.
     */
    private void showListFragment() {
        listContainer.setVisibility(View.VISIBLE);

        final FragmentManager childFragmentManager = getChildFragmentManager();
        final FragmentTransaction transaction = childFragmentManager.beginTransaction();
        listFragment = (SearchResultListFragment) childFragmentManager.findFragmentByTag(TAG_LIST);
        if (listFragment == null) {
            listFragment = SearchResultListFragment.newInstance(sourceTracking, departureDate, singleJourney);
            transaction.add(R.id.search_list, listFragment, TAG_LIST);
        }
        transaction.show(listFragment);
        transaction.commit();
    }

    /**
     * Shows the tabs, then writes prices computed from the kept train and coach subsets.
     */
    private void showTabs() {
        tabBar.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        updateTrainPrice(trainResults);
        updateCoachPrice(coachResults);
    }


    /**
     * Same copy-then-push pattern as setCoachResults, for the train tab.
     */
    private void setTrainResults(List<GroupedFolder> results) {
        trainResults.clear();
        trainResults.addAll(results);
        updateTrainResults(trainResults);
    }

    /**
     * Looks up an existing child fragment under the tag so a recreated fragment reuses its old
     * page instead of building a second one.
     */
    private TabBarView.Tab addTab(int icon, String tag, int tabId, boolean selected) {
        final Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        final TabEntry tabEntry = new TabEntry(tag, fragment);
        final TabBarView.Tab tab = tabBar.newTab()
                .setIcon(AppCompatResources.getDrawable(getContext(), icon))
                .setTabId(tabId)
                .setTag(tabEntry);
        tabBar.appendTab(tab, selected);

        return tab;
    }

    /**
     * When a flexibility is set, it calls load on each result with the search options and that
     * level. Only the list is copied; the GroupedFolder objects are shared with the caller, so
     * load runs on the caller's objects.
     */
    private List<GroupedFolder> decorateResults(List<GroupedFolder> newSearchResults) {
        if (flexibility != null) {
            // Copy the incoming list to avoid modifying it.
            newSearchResults = new ArrayList<>(newSearchResults);
            for (GroupedFolder result : newSearchResults) {
                result.load(searchOptions, flexibility);
            }
        }
        return newSearchResults;
    }

    /**
     * Lowest cents among sellable folders whose flexibility is at least the requested level. For
     * example, a sellable semi-flexible folder at 2500 and an unsellable one at 1800 give 2500 for
     * SEMI_FLEXIBLE.
     */
    private int findMinPrice(List<GroupedFolder> results, FlexibilityLevel flexibility) {
        int minPrice = Integer.MAX_VALUE;
        for (GroupedFolder result : results) {
            final List<Folder> trips = result.trips;
            for (int i = 0, size = trips.size(); i < size; i++) {
                final Folder folder = trips.get(i);

                if (folder.flexibility == null || !folder.isFlexibilityAtLeast(flexibility)) {
                    continue;
                }

                if (folder.sellable != null && folder.sellable && minPrice > folder.cents) {
                    minPrice = folder.cents;
                }
            }
        }

        // The Integer.MAX_VALUE sentinel is mapped to 0, so "no price" and "free" look the same to
        // callers.
        return (minPrice == Integer.MAX_VALUE) ? 0 : minPrice;
    }

    /**
     * Uses the reverse order from the coach lookup: it takes the cheapest price across all
     * results, then the fastest among the results at that price. It returns (0, 0) when there is
     * no result or the price is zero.
     */
    private Pair<Integer, Long> getTrainPriceInfo(List<GroupedFolder> results) {
        long duration = 0;
        int cents = 0;

        Pair<Integer, List<GroupedFolder>> cheapestPair = coachSplitter.findCheapest(results);
        GroupedFolder result = coachPricing.findFastest(cheapestPair.second);
        if (result != null && cheapestPair.first != 0) {
            duration = coachPricing.getDuration(result);
            cents = cheapestPair.first;
        }
        return Pair.create(cents, duration);
    }

    /**
     * Tab mode appends exactly two tabs, so this means tabs have been built at least once.
     */
    public boolean hasTwoTabs(){
        return (tabBar.getTabCount()==2);
    }

    //endregion



    //region BEGIN: Public


    /**
     * Sets the search listener
     *
     * @param resultsListener the search listener.
     */
    public void setResultsListener(SearchResultListFragment.SearchResultListener resultsListener) {
        // Stored so that fragments created later get it in their update methods; existing tab
        // fragments get it now.
        this.resultsListener = resultsListener;

        if (trainFragment != null) {
            trainFragment.setResultListener(this.resultsListener);
        }

        if (coachFragment != null) {
            coachFragment.setResultListener(this.resultsListener);
        }
    }

    /**
     * The argument is only checked for null. Prices and minimums are recomputed from the stored
     * searchResults, so setResults must have stored the new list first.
     */
    public void onResultsChanged(List<GroupedFolder> results) {
        if (results != null) {
            if (hasTwoTabs()) {
                ServiceFilter serviceFilter = new ServiceFilter(searchResults);
                updateTrainPrice(serviceFilter.getSecondTypeItems());
                updateCoachPrice(serviceFilter.getFirstTypeItems());
            }
            refreshTabSelection();
        }
    }

    /**
     * Set the flexibility of the search.
     *
     * @param flexibility the flexibility level.
     */
    public void setFlexibility(FlexibilityLevel flexibility) {
        // Stored for fragments created later, then pushed to every child that exists and to the
        // filter view.
        this.flexibility = flexibility;

        if (listFragment != null) {
            listFragment.setSearchInfo(flexibility);
        }

        if (trainFragment != null) {
            trainFragment.setSearchInfo(flexibility);
        }

        if (coachFragment != null) {
            coachFragment.setSearchInfo(flexibility);
        }

        if (filtersView != null) {
            filtersView.setFlexibility(flexibility);
        }
    }

    /**
     * Set the results of the search.
     *
     * @param results the search results.
     */
    public void setResults(List<GroupedFolder> results) {
        // The decorated copy is stored even while the fragment is not resumed, and onResume shows
        // it later.
        List<GroupedFolder> newSearchResults = decorateResults(results);

        searchResults.clear();
        searchResults.addAll(newSearchResults);

        if (!isResumed()) {
            return;
        }

        // The mode decision in showResults uses this argument, the list before decoration.
        showResults(results);
    }

    /**
     * Indicates if the fragment is loading more results.
     * @param isLoading whether more results are being loaded.
     */
    public void setLoading(boolean isLoading) {
        // Routed by mode, so only the fragments that are on screen are told whether more results
        // are loading.
        if (tabMode == TabMode.SEARCH_RESULTS_NO_TABS) {
            if (listFragment != null) {
                listFragment.setHasNextResults(isLoading);
            }
        } else {
            if (trainFragment != null) {
                trainFragment.setHasNextResults(isLoading);
            }

            if (coachFragment != null) {
                coachFragment.setHasNextResults(isLoading);
            }
        }
    }

    /**
     * Indicates if the fragment has previous results.
     * @param hasPreviousResults whether previous results are available.
     */
    public void setHasPreviousResults(boolean hasPreviousResults) {
        // Routed by mode in the same way as setLoading.
        if (tabMode == TabMode.SEARCH_RESULTS_NO_TABS) {
            if (listFragment != null) {
                listFragment.setHasPreviousResults(hasPreviousResults);
            }
        } else {
            if (trainFragment != null) {
                trainFragment.setHasPreviousResults(hasPreviousResults);
            }

            if (coachFragment != null) {
                coachFragment.setHasPreviousResults(hasPreviousResults);
            }
        }
    }

    /**
     * Sets the result's real time info.
     *
     * @param realtimeInfo the real time info.
     */
    public void setRealtimeInfo(final RealTimeWindow realtimeInfo) {
        // Stored so that fragments created later get it in their update methods.
        this.realtimeInfo = realtimeInfo;

        if (listFragment != null) {
            listFragment.setRealtimeStatus(this.realtimeInfo);
        }

        // Only update the tab fragments that were created
        if (trainFragment != null) {
            trainFragment.setRealtimeStatus(this.realtimeInfo);
        }

        if (coachFragment != null) {
            coachFragment.setRealtimeStatus(this.realtimeInfo);
        }
    }

    /**
     * Sets the search request
     *
     * @param searchOptions the search request.
     */
    public void setSearchOptions(TripRepository searchOptions) {
        // Only the tab fragments get the options here; the list fragment gets them in
        // showNoTabsResults.
        this.searchOptions = searchOptions;

        if (trainFragment != null) {
            trainFragment.setSearchResponse(this.searchOptions);
        }

        if (coachFragment != null) {
            coachFragment.setSearchResponse(this.searchOptions);
        }
    }

    /**
     * Offers are not stored, so only the fragments that exist at this call show them.
     */
    public void setOffers(List<Message2> offers) {
        if (listFragment != null) {
            listFragment.showNotices(offers);
        }
        if(trainFragment != null) {
            trainFragment.showNotices(offers);
        }
        if (coachFragment != null) {
            coachFragment.showNotices(offers);
        }
    }

    /**
     * A zero price leaves both lines empty. Otherwise the cents are converted into the base
     * currency, formatted with its ISO code, and the duration is shown as a time. Prices formatted
     * longer than nine characters get a smaller text size.
     */
    public void updateTabPrice(int index, Pair<Integer, Long> trainPair) {
        String price = "";
        String duration = "";

        if(trainPair.first != 0){
            int tabPriceValue = currencyFormatter.convertAmount(trainPair.first, currency);
            price = CurrencyFormatter.formatCurrency(getContext(), tabPriceValue, currency.isoCode);
            duration = dateFormatter.formatTime(trainPair.second);
        }

        final TabBarView.Tab tab = tabBar.getTabAt(index);

        if (price.length() > 9) {
            tab.setTextSize(14);
        }

        tab.setText(price).setSubtext(duration);
    }

    //endregion

    //region BEGIN: Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the arguments that newInstance wrote.
        sourceTracking = getArguments().getParcelable(ARG_SOURCE_TRACKING);
        departureDate = getArguments().getParcelable(ARG_DEPARTURE_DATE);
        singleJourney = getArguments().getBoolean(ARG_SINGLE_JOURNEY_FLAG);

        // The duration and cheapest-price helpers share one TripChecker.
        final TripChecker checker = new TripChecker();
        coachPricing = new DurationComparator(checker);
        coachSplitter = new CheapestFinder(checker);
        dateFormatter = new ContextDateFormatter(getContext());
        // The base currency is read once here, so a change made while this fragment exists is not
        // reflected in the tab prices.
        currency = CurrencyFactory.createCurrencyListInteractor(getContext()).getBaseCurrency();
        currencyFormatter = new CurrencyConverter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filtered_search_results, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cleared so that updateFilterCounts and setFlexibility skip a filter view that no longer
        // exists.
        filtersView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows results that were stored while the fragment was not resumed, then restores the
        // saved tab in both the tab bar and the pager.
        if (!CollectionUtils.isEmpty(searchResults)) {
            showResults(searchResults);
            if(selectedTab!=-1){
                tabBar.getTabAt(selectedTab).select();
                viewPager.setCurrentItem(selectedTab);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the last selected position, or -1 if no tab was ever selected.
        outState.putInt(STATE_SELECTED_TAB, selectedTab);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabBar = (TabBarView) view.findViewById(R.id.tab_bar_view);
        // Connects the tab bar to the pager through tabListener; pageListener is added below for
        // the other direction.
        tabBar.setOnTabSelectionChangedListener(tabListener);
        listContainer = (FrameLayout) view.findViewById(R.id.search_list);

        filtersView = (ExpandableSearchResultFilterView) view.findViewById(R.id.expandable_search_result_filters);
        // Applies a flexibility that was set before the view existed.
        if (flexibility != null) {
            filtersView.setFlexibility(flexibility);
        }
        filtersView.setOnFiltersChangedListener(filtersListener);


        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both tab pages alive, so the train and coach fields stay filled while
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.spacing_huge));

        // Shows results stored before the view was created; onResume shows them again.
        if (!CollectionUtils.isEmpty(searchResults)) {
            showResults(searchResults);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Runs after onViewCreated and before onResume, which reselects this position.
            selectedTab = savedInstanceState.getInt(STATE_SELECTED_TAB, -1);
        }
    }

    //endregion
}
