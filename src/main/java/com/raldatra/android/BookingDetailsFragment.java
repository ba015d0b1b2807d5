/*
 * Runs a paged booking form: one details page per selectable passenger, then a phone page when the
 * booking model has an outward train, then a final booker info page that carries the book button.
 * The pager is locked and moved by the StepperView's previous and next callbacks, and its scroll
 * callbacks drive the stepper indicator back. The form listens to the shared SearchResultsFragment
 * found by tag, and updateNavigation mirrors its booking-in-progress flag onto the activity's
 * progress display, the navigation lock and the stepper buttons. On success it opens the order
 * screen and finishes the activity. Page input survives page destruction through a Bundle keyed
 * per page kind and passenger id.
 */
package com.raldatra.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raldatra.android.widget.BookerInfoEditView;
import com.raldatra.android.widget.BookingDetailEditView;
import com.raldatra.android.widget.BookingDocumentEditView;
import com.raldatra.android.widget.BookingPhoneEditView;
import com.raldatra.android.widget.StatefulView;
import com.raldatra.android.widget.StepperView;

import java.util.List;

public final class BookingDetailsFragment extends com.raldatra.android.app.BaseFragment2 {

    /**
     * Fired when the booker page's book button is pressed; the fragment starts no booking itself
     * and only refreshes navigation afterwards.
     */
    public interface OnBookListener {
        void onBook();
    }

    private com.raldatra.android.util.tracking.TrackingContext sourceTracking;

    /**
     * Shared session store; its sessions decide how many passenger pages the adapter builds.
     */
    private com.raldatra.android.model.SessionStore visitorStore;
    /**
     * Built in onCreate from the bound search results; it supplies the selectable passengers and
     * decides whether a phone page exists.
     */
    private com.raldatra.android.model.DocumentSelection bookingModel;
    private SearchResultsFragment searchResultsFragment;

    private StatefulView stateView;
    private StepperView stepper;
    private com.raldatra.android.widget.ViewPager viewPager;
    private BookingPagerAdapter pagerAdapter;
    private OnBookListener bookListener;

    /**
     * Reacts to the outcome of the booking run by the shared SearchResultsFragment, which
     * bindSearchResults attaches and detaches.
     */
    private final SearchResultsFragment.SearchListener searchResultsListener = new SearchResultsFragment.SearchListenerAdapter() {

        // Only called while bound, so searchResultsFragment is non-null here; startOrderActivity
        // also finishes the activity.
        @Override
        public void onBookingSucceeded() {
            startOrderActivity(searchResultsFragment.getBookingId());
            // The listener stays attached from onCreate to onDestroy, longer than the view, and
            // stateView is nulled in onDestroyView.
            if (getView() != null) {
                stateView.announceForAccessibility(getString(R.string.ui_bookingDetails_accessibility_bookSuccessful));
            }
        }

        @Override
        public void onBookingFailed(String errorMessage) {
            if (!TextUtils.isEmpty(errorMessage) && getActivity() != null) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
            // Turns off the progress display and the navigation lock, and re-enables the stepper
            // when a page is present.
            updateNavigation();

            // Without a view the position is -1, which never matches the booker page because that
            // index is getCount() - 1, at least 0.
            int position = viewPager == null ? -1 : viewPager.getCurrentItem();
            // Only the booker page shows a loading state for the book button.
            if (pagerAdapter.isBookerInfoPage(position)) {
                BookerInfoEditView bookerView = (BookerInfoEditView) pagerAdapter.getPageView(position);
                bookerView.setBookLoading(false);
            }

            if (getView() != null) {
                stateView.announceForAccessibility(errorMessage);
            }
        }
    };

    private final StepperView.OnStepChangedListener stepperListener = new StepperView.OnStepChangedListener() {

        @Override
        public void onPreviousClick() {
            int position = viewPager.getCurrentItem();

            com.raldatra.android.widget.VisitorStoreView view = pagerAdapter.getPageView(position);
            // The page being left is refreshed before the move; nothing is checked, because going
            // back needs no complete page.
            view.refresh();

            viewPager.setCurrentItem(position - 1);
        }

        @Override
        public void onNextClick() {
            int position = viewPager.getCurrentItem();

            com.raldatra.android.widget.VisitorStoreView view = pagerAdapter.getPageView(position);
            // Forward moves need a complete page; otherwise the click is ignored with no feedback,
            // and updateNavigation normally keeps the button disabled in that case.
            if (view.isComplete()) {
                view.refresh();

                viewPager.setCurrentItem(position + 1);
            }
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            // While scrolling, position is the page on the left and positionOffset runs from 0 to
            // 1. For example, halfway from page 1 to page 2 gives step 1 with offset 0.5, so the
            // stepper follows the swipe.
            stepper.setCurrentStep(position);
            stepper.setOffset(positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            stepper.setCurrentStep(position);
            // The new page may differ in completeness, so the next button state is recomputed.
            updateNavigation();
        }
    };

    private final com.raldatra.android.widget.VisitorStoreView.DataChangedListener pageDataListener =
            new com.raldatra.android.widget.VisitorStoreView.DataChangedListener() {
                @Override
                public void onDataChanged(com.raldatra.android.widget.VisitorStoreView view) {
                    // Any edit on a page can change its completeness, which gates the next button.
                    updateNavigation();
                }
            };

    private final View.OnLayoutChangeListener layoutChangeListener =
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v,
                                           int left,
                                           int top,
                                           int right,
                                           int bottom,
                                           int oldLeft,
                                           int oldTop,
                                           int oldRight,
                                           int oldBottom
                ) {
                    // ViewPager does not report its initial page through onPageSelected, so the
                    // first layout triggers it by hand; the listener then removes itself so this
                    // runs once per view.
                    pageChangeListener.onPageSelected(viewPager.getCurrentItem());
                    viewPager.removeOnLayoutChangeListener(this);
                }
            };

    private final BookerInfoEditView.OnBookClickListener bookerInfoListener =
            new BookerInfoEditView.OnBookClickListener() {
                @Override
                public void onBookClick() {
                    // The listener is optional.
                    if (bookListener != null) {
                        bookListener.onBook();
                    }
                    // Picks up whatever booking state the listener's call produced, for example
                    // showing progress and locking navigation.
                    updateNavigation();
                }
            };

    private final BookingDetailEditView.Listener bookingDetailListener =
            new BookingDetailEditView.Listener() {

                @Override
                public void onDocumentExpirationClick(final BookingDocumentEditView bookingDocumentView, com.raldatra.android.util.date.DateComponents currentDate) {
                    com.raldatra.android.app.DatePickerDialogFragment pickerFragment = com.raldatra.android.app.DatePickerDialogFragment.newInstance(currentDate);
                    pickerFragment.setCallback(new com.raldatra.android.app.DatePickerDialogFragment.Callback() {

                        @Override
                        public void onDateDialogCancelled() {
                            // Cancelling clears the expiration date instead of keeping the
                            // previous one.
                            bookingDocumentView.setExpirationDate(null);
                        }

                        @Override
                        public void onDateSet(int year, int month, int day) {
                            // The picker reports months from 0, while DateComponents expects 1 to
                            // 12. For example, month 0 becomes January (1).
                            bookingDocumentView.setExpirationDate(com.raldatra.android.util.date.DateComponents.ofDate(year, month + 1, day));
                        }
                    });
                    // Both date pickers share this tag.
                    pickerFragment.show(getChildFragmentManager(), "fragment:datePicker");
                }

                @Override
                public void onBirthDateClick(BookingDetailEditView bookingDetailView, com.raldatra.android.util.date.DateComponents currentDate) {
                    com.raldatra.android.app.DatePickerDialogFragment pickerFragment = com.raldatra.android.app.DatePickerDialogFragment.newInstance(currentDate, false, R.string.ui_passenger_birthdateKnown);
                    // Unlike the expiration picker, this callback does not hold the requesting
                    // view. It resolves the target as the page at the current pager position when
                    // the date arrives, which assumes the pager has not moved since the dialog
                    // opened.
                    pickerFragment.setCallback(birthDateListener);
                    pickerFragment.show(getChildFragmentManager(), "fragment:datePicker");
                }
            };

    private final com.raldatra.android.app.DatePickerDialogFragment.Callback birthDateListener = new com.raldatra.android.app.DatePickerDialogFragment.Callback() {

        @Override
        public void onDateDialogCancelled() {
            BookingDetailEditView bookingDetailView = (BookingDetailEditView) pagerAdapter.getPageView(viewPager.getCurrentItem());
            // Cancelling sets the fixed default birth date rather than clearing the field.
            bookingDetailView.setBirthDate(defaultBirthDate);
        }

        @Override
        public void onDateSet(int year, int month, int day) {
            BookingDetailEditView bookingDetailView = (BookingDetailEditView) pagerAdapter.getPageView(viewPager.getCurrentItem());
            bookingDetailView.setBirthDate(com.raldatra.android.util.date.DateComponents.ofDate(year, month + 1, day));
        }
    };
    /**
     * Fallback birth date applied when the birth date picker is cancelled.
     */
    private static final com.raldatra.android.util.date.DateComponents defaultBirthDate = com.raldatra.android.util.date.DateComponents.ofDate(1982, 1, 1);

    public static BookingDetailsFragment newInstance(com.raldatra.android.model.Order search, com.raldatra.android.util.tracking.TrackingContext sourceTracking) {
        BookingDetailsFragment fragment = new BookingDetailsFragment();
        Bundle args = new Bundle();
        // The search parameters keep the origin's name in firstName and the destination's in arrivalCode.
        args.putString("arg:departureStationName", search.firstName);
        args.putString("arg:arrivalStationName", search.arrivalCode);
        // A null return date later selects the one-way route format in updateTitle.
        args.putParcelable("arg:returnDate", search.arrivalDate);
        args.putParcelable("arg:sourceTracking", sourceTracking);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks the search results fragment up by tag and rebinds only when the instance changed. This
     * means repeated calls never add the listener twice, and a missing fragment leaves the field
     * null with the old listener removed.
     */
    public void bindSearchResults() {
        SearchResultsFragment newBookingFragment = (SearchResultsFragment) getFragmentManager().findFragmentByTag("fragment:dataSearchResult");

        if (searchResultsFragment != newBookingFragment) {
            if (searchResultsFragment != null) {
                searchResultsFragment.removeListener(searchResultsListener);
            }

            searchResultsFragment = newBookingFragment;
            if (newBookingFragment != null) {
                newBookingFragment.addListener(searchResultsListener);
            }
        }
    }

    public void setBookListener(OnBookListener listener) {
        bookListener = listener;
    }

    @Override
    public com.raldatra.android.util.tracking.TrackingPath getTrackingScreen() {
        // sourceTracking is read in onCreate, so this is only valid after onCreate.
        return sourceTracking.getPath().append("bookingDetails");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupActionBar needs both the activity and the view and returns early without them, so
        // it runs here once both exist.
        setupActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before the DocumentSelection is built below, because the model is created from
        // searchResultsFragment.
        bindSearchResults();

        Bundle args = getArguments();
        // The arguments written by newInstance are required; sourceTracking feeds tracking and the
        // order screen.
        sourceTracking = (com.raldatra.android.util.tracking.TrackingContext) args.getParcelable("arg:sourceTracking");
        visitorStore = com.raldatra.android.model.SessionStore.getInstance();
        bookingModel = new com.raldatra.android.model.DocumentSelection(searchResultsFragment, com.raldatra.android.metadata.IdentificationDocumentMetadata.get(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booking_details, container, false);
    }

    @Override
    public void onDestroy() {
        // Pairs with the bindSearchResults call in onCreate so the listener does not outlive the
        // fragment.
        unbindSearchResults();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        stateView = null;
        // Detaching the adapter before dropping the pager lets it release its page views with the
        // view.
        viewPager.setAdapter(null);
        viewPager = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is built for each view; its page count is fixed here from the session list
        // and bookingModel.
        pagerAdapter = new BookingPagerAdapter(visitorStore.getSessions(), bookingModel.getSelectablePassengers());

        stateView = (StatefulView) view.findViewById(R.id.state);
        viewPager = (com.raldatra.android.widget.ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setLocked(true);
        // Registered before the adapter is set, so the first layout with pages triggers the
        // initial selection callback.
        viewPager.addOnLayoutChangeListener(layoutChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);

        stepper = (StepperView) view.findViewById(R.id.stepper);
        // The stepper has one step per pager page, including the phone and booker pages.
        stepper.setStepCount(pagerAdapter.getCount());
        stepper.setOnStepChangedListener(stepperListener);
    }

    public void unbindSearchResults() {
        if (searchResultsFragment != null) {
            searchResultsFragment.removeListener(searchResultsListener);
        }
        searchResultsFragment = null;
    }

    /**
     * Returns false on the first page so the caller can handle back itself; otherwise it moves
     * back with animation, without the refresh the stepper does.
     */
    public boolean goToPreviousPage() {
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            return false;
        }

        viewPager.setCurrentItem(position - 1, true);
        return true;
    }

    private void setupActionBar() {
        com.raldatra.android.app.BaseActivity activity = getCaptainActivity();
        View view = getView();
        if (activity == null || view == null) {
            return;
        }

        // The up indicator is only switched on when the home item is currently shown.
        if ((activity.getActionBarDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0) {
            activity.setActionBarDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        }

        updateTitle();
        setCloseIcon();

        // Assumes a bound search results fragment; the navigation lock follows an in-progress
        // booking.
        if (searchResultsFragment.isBookingInProgress()) {
            activity.lockNavigation();
        } else {
            activity.unlockNavigation();
        }
    }

    private void updateTitle() {
        com.raldatra.android.app.BaseActivity activity = getCaptainActivity();
        Bundle args = getArguments();

        CharSequence stationNames = com.raldatra.android.provider.ProviderContract.Stations.formatRoute(
                getContext(),
                args.getString("arg:departureStationName"),
                args.getString("arg:arrivalStationName"),
                args.getParcelable("arg:returnDate") == null);
        CharSequence bookingDetailsFormat = com.raldatra.android.text.PlaceholderText.fromResource(activity, R.string.ui_search_results_titleBookingDetails)
                .put("origDestDesc", stationNames).format();

        ActionBar supportActionBar = activity.getSupportActionBar();
        supportActionBar.setTitle(bookingDetailsFormat);
        // The mask limits the change to the show-title bit, leaving the other display options as
        // they are.
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
    }

    private void setCloseIcon() {
        if (getCaptainActivity() == null) {
            return;
        }

        ActionBar supportActionBar = getCaptainActivity().getSupportActionBar();
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_navigation_close);
    }

    /**
     * Activity-wide progress and lock are updated first, so they follow the booking state even
     * when there is no view.
     */
    private void updateNavigation() {
        com.raldatra.android.app.BaseActivity activity = getCaptainActivity();
        if (activity == null) {
            return;
        }

        boolean isBooking = searchResultsFragment.isBookingInProgress();
        if (isBooking) {
            activity.showProgress();
            activity.lockNavigation();
        } else {
            activity.hideProgress();
            activity.unlockNavigation();
        }

        // Before the adapter's first startUpdate no pages exist and getPageView would return null,
        // so stepper and page updates wait until it has started.
        if (viewPager == null || !pagerAdapter.isStarted()) {
            return;
        }

        int position = viewPager.getCurrentItem();
        com.raldatra.android.widget.VisitorStoreView view = pagerAdapter.getPageView(position);
        // Next needs a complete page and no booking in progress; previous is blocked only while
        // booking.
        stepper.setNextEnabled(!isBooking && view.isComplete());
        stepper.setPreviousEnabled(!isBooking);

        // Only the booker page carries the book button and its loading state.
        if (pagerAdapter.isBookerInfoPage(position)) {
            BookerInfoEditView bookerView = (BookerInfoEditView) view;
            bookerView.setEnabled(!isBooking);
            bookerView.setBookLoading(isBooking);
        }
    }

    private void startOrderActivity(String orderId) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.startActivity(OrderActivity.orderIntent(activity, orderId, sourceTracking));
        // Finishing removes the booking form, so back from the order screen does not return here.
        activity.finish();
    }

    /**
     * Positions 0 to n-1 are passengers, then the optional phone page, then the booker page last.
     * With 2 passengers and a phone page the count is 4: 0 and 1 passengers, 2 phone, 3 booker.
     * Without a phone page the count is 3 and 2 is the booker page.
     */
    private class BookingPagerAdapter extends PagerAdapter {

        private final List<com.raldatra.android.model.Passenger> visitors;
        private final List<com.raldatra.android.http.model.CarrierDocumentRule> identificationDocumentSystems;
        /**
         * Holds the content view of each instantiated page and null for pages the pager has
         * destroyed.
         */
        private final com.raldatra.android.widget.VisitorStoreView[] pageViews;
        private final int pageCount;
        private final boolean hasPhonePage;

        /**
         * Saved view hierarchies keyed by page kind or passenger id; restoreState replaces the
         * whole Bundle.
         */
        private Bundle pageStates = new Bundle();
        /**
         * Set on the first startUpdate and never reset; updateNavigation waits for it.
         */
        private boolean started;

        public BookingPagerAdapter(List<com.raldatra.android.model.Passenger> theVisitors, List<com.raldatra.android.http.model.CarrierDocumentRule> theIdentificationDocumentSystems) {
            visitors = theVisitors;
            identificationDocumentSystems = theIdentificationDocumentSystems;
            int count = theVisitors.size();
            // Reads bookingModel, so the adapter must be built after onCreate.
            hasPhonePage = bookingModel.hasOutwardTrain();
            if (hasPhonePage) {
                count += 1;
            }
            pageCount = count + 1; // Add the booker info page
            pageViews = new com.raldatra.android.widget.VisitorStoreView[pageCount];
        }

        private com.raldatra.android.widget.VisitorStoreView getPageView(
                int position) {
            return pageViews[position];
        }

        private boolean isPhonePage(int position) {
            // The phone page, when present, is second to last, right before the booker page.
            return hasPhonePage && position == getCount() - 2;
        }

        private void savePageState(
                int position, com.raldatra.android.widget.VisitorStoreView pageView) {
            SparseArray<Parcelable> state = new SparseArray<>();
            pageView.saveHierarchyState(state);

            if (isBookerInfoPage(position)) {
                pageStates.putSparseParcelableArray("state:bookerInfo", state);
            } else if (isPhonePage(position)) {
                pageStates.putSparseParcelableArray("state:bookingPhone", state);
            } else {
                // Positions before the phone and booker pages index the passenger list directly.
                com.raldatra.android.model.Passenger visitor = visitors.get(position);
                // Keyed by passenger id rather than position, so each passenger's state is found
                // by the same id when the page is rebuilt.
                pageStates.putSparseParcelableArray("state:bookingDetails_" + visitor.id, state);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // State is captured before the view is detached from its store and dropped, so a later
            // instantiateItem can restore it.
            savePageState(position, pageViews[position]);
            pageViews[position].setVisitorStore(null);
            pageViews[position] = null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
            started = true;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            com.raldatra.android.widget.VisitorStoreView pageView;
            View v;
            if (isBookerInfoPage(position)) {
                v = LayoutInflater.from(getActivity()).inflate(
                        R.layout.booker_info_page_view,
                        container,
                        false
                );
                BookerInfoEditView bookerView = (BookerInfoEditView) v.findViewById(R.id.booker_info_content);
                pageView = bookerView;
                // The booker and phone pages use the same session store singleton as the passenger
                // pages.
                pageView.setVisitorStore(com.raldatra.android.model.SessionStore.getInstance());
                pageView.setOnDataChangedListener(pageDataListener);
                bookerView.setOnBookClickListener(bookerInfoListener);
                SparseArray<Parcelable> state = pageStates.getSparseParcelableArray("state:bookerInfo");
                if (state != null) {
                    pageView.restoreHierarchyState(state);
                }
            } else if (isPhonePage(position)) {
                v = LayoutInflater.from(getActivity()).inflate(
                        R.layout.booking_phone_page_view,
                        container,
                        false
                );
                BookingPhoneEditView bookingPhoneView = (BookingPhoneEditView) v.findViewById(R.id.booking_phone_content);
                pageView = bookingPhoneView;
                pageView.setVisitorStore(com.raldatra.android.model.SessionStore.getInstance());
                // The phone page is told whether the booking involves more than one document kind.
                bookingPhoneView.setHasMixedCarriers(bookingModel.hasMultipleDocuments());
                pageView.setOnDataChangedListener(pageDataListener);
                SparseArray<Parcelable> state = pageStates.getSparseParcelableArray("state:bookingPhone");
                if (state != null) {
                    pageView.restoreHierarchyState(state);
                }
            } else {
                v = LayoutInflater.from(getActivity()).inflate(
                        R.layout.booking_detail_page_view,
                        container,
                        false
                );
                BookingDetailEditView bookingDetailView = (BookingDetailEditView) v.findViewById(R.id.booking_detail_content);
                pageView = bookingDetailView;
                bookingDetailView.setPosition(position);
                bookingDetailView.setIdentificationDocumentSystems(identificationDocumentSystems);
                pageView.setVisitorStore(com.raldatra.android.model.SessionStore.getInstance());
                pageView.setOnDataChangedListener(pageDataListener);
                bookingDetailView.setListener(bookingDetailListener);
                com.raldatra.android.model.Passenger visitor = visitors.get(position);
                // Restores this passenger's earlier input if the page was destroyed and is now
                // rebuilt.
                SparseArray<Parcelable> state = pageStates.getSparseParcelableArray("state:bookingDetails_" + visitor.id);
                if (state != null) {
                    pageView.restoreHierarchyState(state);
                }
            }
            container.addView(v);
            // The inflated root is returned as the page key, matching isViewFromObject, while
            // pageViews keeps the inner content view.
            pageViews[position] = pageView;
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            if (state != null) {
                Bundle b = (Bundle) state;
                b.setClassLoader(loader);
                pageStates = b.getBundle("state:pageViews");
            }
        }

        @Override
        public Parcelable saveState() {
            Bundle state = new Bundle();
            int count = getCount();
            // Only live pages are saved here; destroyed pages already wrote their state in
            // destroyItem.
            for (int i = 0; i < count; i++) {
                com.raldatra.android.widget.VisitorStoreView pageView = getPageView(i);
                if (pageView == null) {
                    continue;
                }
                savePageState(i, pageView);
            }

            // The Bundle written here is the one restoreState reads back.
            state.putBundle("state:pageViews", pageStates);
            return state;
        }

        public boolean isStarted() {
            return started;
        }

        public boolean isBookerInfoPage(int position) {
            // The booker page is always the last position.
            return position == getCount() - 1;
        }

    }

}
