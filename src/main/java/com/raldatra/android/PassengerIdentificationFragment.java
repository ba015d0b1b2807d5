/*
 * Runs a page-by-page flow that collects identification documents for a set of passengers, with
 * one ViewPager page per carrier document rule given in the arguments. A loader fetches the
 * passengers into an EntityIndex, which is handed to every live page. The user advances only
 * through submitCurrentPage. That method either records the page's selected documents at once or,
 * for edited documents, sends a request to a bound BookingRequirementsService and waits for its
 * result listener. Each finished page's identifications are stored per rule, and after the last
 * page the whole map goes to the DocumentsCollectedListener. A shared loading flag drives the
 * progress indicator, the done bar and whether pages are enabled, all through updateUi.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.app.DatePickerDialogFragment;
import com.raldatra.android.http.model.CarrierDocumentRule;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.User;
import com.raldatra.android.http.model.request.Identification;
import com.raldatra.android.model.EntityIndex;
import com.raldatra.android.util.KeyboardUtils;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.StringUtils;
import com.raldatra.android.widget.DiscardDoneBar;
import com.raldatra.android.widget.PassengersIdentificationDocumentsPageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The instance is retained across configuration changes, so the document map, the current position
 * and the argument-derived fields outlive the activity while views and the adapter are rebuilt.
 */
public class PassengerIdentificationFragment extends BaseFragment2 {

    /**
     * Receives the map from each rule to its chosen identifications once the last page completes.
     * The map passed is the fragment's own live map, not a copy.
     */
    public interface DocumentsCollectedListener {
        void onDocumentsCollected(Map<CarrierDocumentRule, List<Identification>> documentsRequestsMap);
    }

    /**
     * Argument keys written by newInstance and read back in onCreate. Rules travel under these
     * keys as their API string values.
     */
    private static final String EXTRA_BOOKING_REQUIREMENTS_COUNT = "arg:bookingRequirementsCount";
    private static final String EXTRA_BOOKING_REQUIREMENTS_POSITION = "arg:bookingRequirementsPosition";
    private static final String EXTRA_PASSENGER_IDS = "arg:passengerIds";
    private static final String EXTRA_SOURCE_TRACKING_CONTEXT = "arg:sourceTracking";
    private static final String EXTRA_IDENTIFICATION_DOCUMENT_PROVIDERS = "arg:identificationDocumentSystems";

    /**
     * Tag used to find an existing date picker after recreation, so that its callback can be
     * reattached.
     */
    private static final String FRAGMENT_DATE_PICKER = "fragment:datePicker";

    /**
     * Loader id used by loaderCallbacks. Callbacks carrying any other id are ignored.
     */
    private static final int LOADER_ID_PNR_STORE = 1407291927;

    /**
     * Identifications chosen per rule. A later result for the same rule replaces the earlier list,
     * and clearDocuments empties the map.
     */
    private Map<CarrierDocumentRule, List<Identification>> providersDocumentsMap;
    private int bookingRequirementsCount;
    private int bookingRequirementsPosition;
    private List<String> passengerIds;
    private TrackingContext sourceTracking;

    private List<CarrierDocumentRule> identificationDocumentSystems;
    private PagesAdapter pagesAdapter;
    private boolean loading;
    private EntityIndex store;
    /**
     * Index of the page being worked on. It is advanced by onRequirementDone, kept in step with
     * the pager by pageChangeListener, and used to pick the rule when submitting.
     */
    private int currentPosition = 0;
    private com.raldatra.android.widget.ViewPager viewPager;
    private DocumentsCollectedListener documentsCallback;

    /**
     * The passenger whose date is being picked. It is set when the dialog opens and cleared when
     * the dialog is cancelled or a date is set.
     */
    private Passenger pendingPassenger;

    /**
     * True from the bind call until unbindService, even before onServiceConnected supplies
     * requirementsService. For that reason, callers check both before use.
     */
    private boolean serviceBound;
    private BookingRequirementsService requirementsService;

    /**
     * Called from onAttach. The bind uses BIND_AUTO_CREATE, and the service reference arrives
     * later, asynchronously, in serviceConnection.
     */
    private void bindService() {
        Context context = getActivity();

        Intent intent = BookingRequirementsService.createIntent(context);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        serviceBound = true;
    }

    /**
     * Clears the result listener before unbinding, so the service stops calling into this
     * fragment. The guard makes a second call do nothing.
     */
    private void unbindService() {
        if (serviceBound) {
            if (requirementsService != null) {
                requirementsService.setResultListener(null);
            }

            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers the listener and takes the loading state from the service, so a request
            // started before recreation still shows progress.
            requirementsService = ((BookingRequirementsService.LocalBinder) service).getService();
            requirementsService.setResultListener(requirementsListener);
            setLoading(requirementsService.hasPendingIdentificationTask());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped here; serviceBound stays set. submitCurrentPage
            // therefore relies on its null check to skip sending.
            requirementsService = null;
        }
    };

    /**
     * Account-scoped callbacks for the passenger loader. No loader is created for another id or
     * when passengerIds is missing.
     */
    private final LoaderManager.LoaderCallbacks<EntityIndex> loaderCallbacks = new AccountLoaderCallbacks<EntityIndex>() {

        @Override
        public void onLoaderReset(Loader<EntityIndex> loader) {
            super.onLoaderReset(loader);
            if (loader.getId() == LOADER_ID_PNR_STORE) {
                // A reset clears the store on the fragment and on every live page.
                updateStore(null);
            }
        }

        @Override
        public Account2 getAccount() {
            return getCaptainActivity().getAccount();
        }

        @Override
        public Loader<EntityIndex> createAccountLoader(int id, Bundle args, Account2 account) {
            if (id != LOADER_ID_PNR_STORE) {
                return null;
            }

            if (passengerIds == null) {
                return null;
            }

            return new PassengerLoader(getActivity(), account.getUserId(), passengerIds);
        }

        @Override
        public void onLoadFinished(Loader<EntityIndex> loader, EntityIndex data) {
            super.onLoadFinished(loader, data);

            if (loader.getId() == LOADER_ID_PNR_STORE) {
                updateStore(data);

                // Reapplies the saved position without animation once data arrives, for example
                // after recreation, when the rebuilt pager starts at page 0.
                viewPager.setCurrentItem(currentPosition, false);
            }
        }

        // Stores the index, pushes it to every instantiated page and refreshes the UI. Pages
        // created later pick up the store in instantiateItem.
        protected void updateStore(EntityIndex store) {
            PassengerIdentificationFragment.this.store = store;
            pagesAdapter.setStore(store);
            updateUi();
        }
    };

    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Keeps currentPosition in step with the pager, including after programmatic moves
            // from onRequirementDone.
            currentPosition = position;
        }
    };

    private final PassengersIdentificationDocumentsPageView.DocumentsPageCallback pageCallback = new PassengersIdentificationDocumentsPageView.DocumentsPageCallback() {

        // Opens a date picker seeded with the document's current date. The passenger is kept so
        // that the chosen date can be applied when the dialog reports back.
        @Override
        public void onDocumentChanged(Passenger passenger, DateComponents date) {
            DatePickerDialogFragment dialogFragment;
            dialogFragment = DatePickerDialogFragment.newInstance(date);
            dialogFragment.setCallback(datePickerListener);
            dialogFragment.show(getFragmentManager(), FRAGMENT_DATE_PICKER);

            pendingPassenger = passenger;
        }

        @Override
        public void onDocumentReset() {
            // A reset changes page validity, so the UI is refreshed to re-evaluate the done
            // button.
            updateUi();
        }
    };

    private final DatePickerDialogFragment.Callback datePickerListener = new DatePickerDialogFragment.Callback() {

        @Override
        public void onDateDialogCancelled() {
            // Puts the passenger back on the visible page without a new date. If that page view is
            // gone nothing is applied, but pendingPassenger is still cleared.
            PassengersIdentificationDocumentsPageView view = pagesAdapter.getPageView(viewPager.getCurrentItem());
            if (view != null) {
                view.setPassenger(pendingPassenger);
            }

            pendingPassenger = null;
        }

        @Override
        public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
            PassengersIdentificationDocumentsPageView view = pagesAdapter.getPageView(viewPager.getCurrentItem());
            if (view != null) {
                // The callback month is zero-based, so it is shifted by one; for example, 0
                // becomes 1 for January.
                view.setPassengerAndDate(pendingPassenger, DateComponents.ofDate(year, monthOfYear + 1, dayOfMonth));
            }

            pendingPassenger = null;
        }
    };

    private final BookingRequirementsService.ResultListener requirementsListener = new BookingRequirementsService.ResultListener() {

        @Override
        public void onRequestsReady(CarrierDocumentRule provider, List<Identification> requests) {
            // A successful service result completes the page exactly as an unedited submit does.
            onRequirementDone(requests, provider);
        }

        @Override
        public void onRequestsFailed(CarrierDocumentRule provider, Map<String, List<String>> errors) {
            FragmentActivity activity = getActivity();

            if (activity != null) {
                List<String> errorMessages = new ArrayList<>();

                for (Map.Entry<String, List<String>> entry : errors.entrySet()) {
                    Passenger passenger = store.findLeg(entry.getKey());
                    List<String> passengerErrors = entry.getValue();

                    if (passenger == null || passengerErrors == null) {
                        continue;
                    }

                    String errorMessage = PlaceholderText
                            .fromResource(activity, R.string.ui_search_results_passengersIdentificationDocument_errorForPassenger)
                            .put("passenger", passenger.getFullName())
                            .put("errors", StringUtils.joinList(activity, passengerErrors))
                            .format();

                    errorMessages.add(errorMessage);
                }

                if (!errorMessages.isEmpty()) {
                    String globalMessage = TextUtils.join("\n", errorMessages);
                    Toast.makeText(activity, globalMessage, Toast.LENGTH_LONG).show();
                }
            }

            setLoading(false);
        }
    };

    /**
     * Packs everything into arguments. Passenger ids are copied into an ArrayList, and each rule
     * is stored as its API value, which onCreate maps back to a rule.
     */
    public static PassengerIdentificationFragment newInstance(int bookingRequirementsCount,
                                                              int bookingRequirementsPosition,
                                                              List<String> allPassengerIds,
                                                              List<CarrierDocumentRule> identificationDocumentProviders,
                                                              TrackingContext sourceTracking) {
        PassengerIdentificationFragment fragment = new PassengerIdentificationFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_BOOKING_REQUIREMENTS_COUNT, bookingRequirementsCount);
        args.putInt(EXTRA_BOOKING_REQUIREMENTS_POSITION, bookingRequirementsPosition);
        args.putStringArrayList(EXTRA_PASSENGER_IDS, new ArrayList<>(allPassengerIds));
        args.putParcelable(EXTRA_SOURCE_TRACKING_CONTEXT, sourceTracking);
        args.putStringArrayList(EXTRA_IDENTIFICATION_DOCUMENT_PROVIDERS,
                ListUtils.asArrayList(Stream.of(identificationDocumentProviders)
                        .map(CarrierDocumentRule.GET_API_VALUE_FUNCTION)
                        .collect(Collectors.toList()))
        );

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Refreshes the UI only when the flag actually changes, so repeated calls with the same value
     * cost nothing.
     */
    private void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            updateUi();
        }
    }

    /**
     * Records the rule's identifications, then advances if pages remain. With three rules,
     * position 1 moves to 2, while position 2 (the last) hands the map to the listener instead.
     * currentPosition advances even when no pager exists, and loading is cleared in every case.
     */
    private void onRequirementDone(List<Identification> requests, CarrierDocumentRule provider) {
        providersDocumentsMap.put(provider, requests);

        if (currentPosition < identificationDocumentSystems.size() - 1) {
            currentPosition = currentPosition + 1;
            if (viewPager != null) {
                viewPager.setCurrentItem(currentPosition, true);
            }
        } else if (documentsCallback != null) {
            documentsCallback.onDocumentsCollected(providersDocumentsMap);
        }

        setLoading(false);
    }

    /**
     * Mirrors the loading flag onto the activity's progress, the done bar and every instantiated
     * page. Done is enabled only while the visible page's documents are all valid.
     */
    private void updateUi() {
        // The fragment view is already destroyed
        if (getView() == null) {
            return;
        }

        final BaseActivity activity = getCaptainActivity();

        if (loading) {
            activity.showProgress();
        } else {
            activity.hideProgress();
        }

        DiscardDoneBar discardDoneBar = activity.getDiscardDoneBar();
        // The done bar belongs to the activity, so it is touched only while this fragment is
        // displayed.
        if (discardDoneBar != null && isDisplayed()) {
            discardDoneBar.setLoading(loading);
            discardDoneBar.setDoneEnabled(pagesAdapter.isPageComplete(viewPager.getCurrentItem()));
        }

        // Pages the pager has not instantiated return null and are skipped; they receive the flag
        // when they are next built.
        for (int i = 0; i < pagesAdapter.getCount(); i++) {
            PassengersIdentificationDocumentsPageView page = pagesAdapter.getPageView(i);

            if (page != null) {
                page.setEnabled(!loading);
            }
        }
    }

    /* BaseFragment implementation */

    @Override
    public void setUserVisible(boolean visible) {
        super.setUserVisible(visible);

        // Refreshes the UI when the fragment is shown and hides the keyboard when it is hidden.
        if (visible) {
            updateUi();
        } else {
            KeyboardUtils.hideKeyboard(getActivity(), getView());
        }
    }

    /* Public API */

    public void clearDocuments() {
        // Only the collected documents are dropped; the current page position is kept.
        providersDocumentsMap.clear();
    }

    /**
     * If the displayed current page is complete, either move to the next page or, if all
     * documents have been fulfilled, call the
     * {@linkplain com.raldatra.android.PassengerIdentificationFragment.DocumentsCollectedListener DocumentsCallback}
     * callback.
     */
    public void submitCurrentPage() {
        if (viewPager == null) {
            return;
        }

        PassengersIdentificationDocumentsPageView pageView =
                pagesAdapter.getPageView(viewPager.getCurrentItem());

        if (pageView == null) {
            return;
        }

        // Not allowed to continue
        if (!pageView.allDocumentsValid()) {
            return;
        }

        // Edited documents must first be sent to the service, and the answer comes back through
        // requirementsListener. If no service is connected, nothing happens and the page stays as
        // it is.
        if (pageView.hasEditedDocument()) {
            if (serviceBound && requirementsService != null) {
                List<PassengersIdentificationDocumentsPageView.PassengerDocumentRequest> requests =
                        pageView.getEditedPassengerIdentificationDocuments();
                CarrierDocumentRule documentProvider =
                        identificationDocumentSystems.get(currentPosition);
                Intent requestIntent = requirementsService.buildIdentificationDocumentIntent(
                        getActivity(), getAccount().getUserId(), documentProvider, requests);

                getActivity().startService(requestIntent);
                // Disables the pages and shows progress until the listener reports success or
                // failure.
                setLoading(true);
            }
        } else {
            // Unedited pages skip the service and complete at once with the documents already
            // selected.
            List<Identification> selectedIds = pageView.getSelectedIdentificationDocumentIds();
            onRequirementDone(selectedIds, identificationDocumentSystems.get(currentPosition));
        }
    }

    public void setDocumentsCallback(DocumentsCollectedListener callback) {
        documentsCallback = callback;
    }

    /* BaseFragment2 implementation */

    @Override
    public TrackingPath getTrackingScreen() {
        // Appends this screen's name to the tracking path received in the arguments.
        return sourceTracking.getPath().append("identificationDocuments");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @Override
    public void onUserUpdated(User user) {
        super.onUserUpdated(user);
        // Pushes the updated user to the live pages. New pages read the user from the account when
        // they are built.
        pagesAdapter.setUser(user);
    }

    /* Lifecycle */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If a loader with this id already exists, it is reused and its last result is delivered
        // again.
        getLoaderManager().initLoader(LOADER_ID_PNR_STORE, null, loaderCallbacks);

        // A date picker may already exist after recreation,
        // transfer the callback to it
        Fragment f;
        DatePickerDialogFragment datePicker;
        if ((f = getFragmentManager().findFragmentByTag(FRAGMENT_DATE_PICKER)) != null &&
                (datePicker = (DatePickerDialogFragment) f) != null) {
            datePicker.setCallback(datePickerListener);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Binding follows each host activity. It pairs with unbindService in onDetach, so a
        // retained instance rebinds to the new activity after recreation.
        bindService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Arguments are read in every onCreate. Because the instance is retained, this normally
        // happens once per fragment.
        bookingRequirementsCount = arguments.getInt(EXTRA_BOOKING_REQUIREMENTS_COUNT);
        bookingRequirementsPosition = arguments.getInt(EXTRA_BOOKING_REQUIREMENTS_POSITION);
        passengerIds = arguments.getStringArrayList(EXTRA_PASSENGER_IDS);
        sourceTracking = arguments.getParcelable(EXTRA_SOURCE_TRACKING_CONTEXT);

        List<String> providerNames = arguments.getStringArrayList(EXTRA_IDENTIFICATION_DOCUMENT_PROVIDERS);

        // The rule order read here fixes the page order and the position-to-rule mapping used by
        // the adapter and by submitCurrentPage.
        identificationDocumentSystems = Stream.of(providerNames)
                .map(CarrierDocumentRule.FROM_API_VALUE_FUNCTION)
                .collect(Collectors.toList());

        // Sized to the rule count, since the map holds at most one entry per rule.
        providersDocumentsMap = new HashMap<CarrierDocumentRule, List<Identification>>(
                identificationDocumentSystems.size());

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passengers_identification_document, container,
                false);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed and the pager dropped, so later service results update
        // currentPosition without touching a dead view.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        unbindService();

        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh adapter is made for each view. Earlier page state returns only through
        // ViewPager's saved state, which reaches the adapter via restoreState.
        pagesAdapter = new PagesAdapter();

        // Setup the UI of the view
        viewPager = (com.raldatra.android.widget.ViewPager) view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setLocked(true);
        viewPager.setAdapter(pagesAdapter);

        // Re-syncs the loading flag with the service after the view is recreated, because the
        // binding may have connected earlier.
        if (serviceBound && requirementsService != null) {
            setLoading(requirementsService.hasPendingIdentificationTask());
        }
    }

    /* Utility classes */

    private final class PagesAdapter extends PagerAdapter {

        /**
         * Sized once from the rule count. The rules must therefore be set in onCreate before this
         * adapter is built in onViewCreated.
         */
        private final View[] pageViews = new View[identificationDocumentSystems.size()];
        /**
         * Saved view hierarchy state keyed by each rule's API value. It covers pages destroyed by
         * the pager and pages saved through saveState.
         */
        private Bundle stateBundle = new Bundle();

        /**
         * Saves the page's hierarchy state under its rule's API value, replacing any earlier entry
         * for that rule.
         */
        private void saveViewState(int position, PassengersIdentificationDocumentsPageView pageView) {
            SparseArray<Parcelable> state = new SparseArray<>();
            pageView.saveHierarchyState(state);

            CarrierDocumentRule provider = identificationDocumentSystems.get(position);
            String serviceExtra = CarrierDocumentRule.toApiValue(provider);
            stateBundle.putSparseParcelableArray(serviceExtra, state);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object item) {
            PassengersIdentificationDocumentsPageView pageView =
                    (PassengersIdentificationDocumentsPageView) item;
            saveViewState(position, pageView);

            container.removeView((View) item);
            pageViews[position] = null;
        }

        @Override
        public int getCount() {
            return identificationDocumentSystems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater  inflater = LayoutInflater.from(getActivity());
            View rootView = inflater.inflate(R.layout.passengers_identification_documents_page_view, container, false);

            final PassengersIdentificationDocumentsPageView pageView =
                    (PassengersIdentificationDocumentsPageView) rootView.findViewById(R.id.page_content);

            final CarrierDocumentRule provider = identificationDocumentSystems.get(position);

            // Restore the state before configuring the page
            SparseArray<Parcelable> storedState = stateBundle.getSparseParcelableArray(CarrierDocumentRule.toApiValue(provider));
            if (storedState != null) {
                pageView.restoreHierarchyState(storedState);
            }

            // The page number is offset by bookingRequirementsPosition; for example, position 1
            // with an offset of 2 is configured as page 3 of bookingRequirementsCount.
            pageView.configure(bookingRequirementsCount, bookingRequirementsPosition + position, provider);
            pageView.setUser(getAccount().getUser());
            pageView.setStore(store);
            pageView.setCallback(pageCallback);
            container.addView(rootView);

            // Stores the root view. getPageView finds the page content inside it by id.
            pageViews[position] = rootView;

            return rootView;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the root view itself, so an identity check matches a view to
            // its item.
            return (v == o);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            if (state != null) {
                Bundle savedState = (Bundle) state;
                savedState.setClassLoader(loader);
                stateBundle = savedState.getBundle("state:pageViews");
            }
        }

        @Override
        public Parcelable saveState() {
            Bundle state = new Bundle();
            int count = getCount();

            for (int i = 0; i < count; i++) {
                PassengersIdentificationDocumentsPageView view = getPageView(i);

                if (view != null) {
                    saveViewState(i, view);
                }
            }

            state.putBundle("state:pageViews", stateBundle);

            return state;
        }

        /**
         * False for a page that has not been instantiated, which keeps the done button disabled.
         */
        public boolean isPageComplete(int pageIndex) {
            PassengersIdentificationDocumentsPageView view = getPageView(pageIndex);

            return view != null && view.allDocumentsValid();
        }

        public final PassengersIdentificationDocumentsPageView getPageView(int position) {
            // The position must lie within the rule count. The result is null for a slot with no
            // instantiated page.
            View rootView = pageViews[position];

            return (rootView != null) ?
                    (PassengersIdentificationDocumentsPageView) rootView.findViewById(R.id.page_content):
                    null;
        }

        /**
         * Updates only the instantiated pages; pages built later get the store in instantiateItem.
         */
        public void setStore(EntityIndex store) {
            for (int i = 0; i < pageViews.length; i++) {
                PassengersIdentificationDocumentsPageView pageView = getPageView(i);

                if (pageView != null) {
                    pageView.setStore(store);
                }
            }
        }

        /**
         * Updates only the instantiated pages; pages built later read the user from the account in
         * instantiateItem.
         */
        public void setUser(User user) {
            for (int i = 0; i < pageViews.length; i++) {
                PassengersIdentificationDocumentsPageView pageView = getPageView(i);

                if (pageView != null) {
                    pageView.setUser(user);
                }
            }
        }
    }
}
