/*
 * Shows a searchable passenger list. A search view in the action bar forwards each query change to
 * a child passengers fragment, and that child's selection changes are passed on to the host
 * listener. The factories put optional exchange data, preselected passengers and a list scroll
 * position into the arguments. The child is built from these arguments once, then found again by
 * its tag. On Lollipop and newer, the first creation hides the soft keyboard and postpones the
 * activity's enter transition. The child's transition-end callback then focuses the search field
 * and shows the keyboard.
 */
package com.raldatra.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.model.TripFolder;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.ThemeUtils;
import com.raldatra.android.widget.ListView;
import com.raldatra.android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

public final class PassengerSearchFragment extends BaseFragment2 {

    public interface OnPassengersChangedListener {
        void onPassengersChanged(List<String> passengerIds, List<String> linkedPassengerIds);
    }

    /**
     * Added under the "fragment:passengers" tag; null until onActivityCreated.
     */
    private PassengersFragment passengersFragment;

    private OnPassengersChangedListener listener;

    /**
     * Routes child events. Selection changes go to the host, clicks open details inside the child,
     * and the end of the enter transition focuses the search field.
     */
    private final PassengersFragment.PassengersListener passengersCallback = new PassengersFragment.PassengersListenerAdapter() {

        @Override
        public void onSelectionUpdated(List<String> passengerIds, List<String> linkedPassengerIds) {
            if (listener != null) {
                listener.onPassengersChanged(passengerIds, linkedPassengerIds);
            }
        }

        @Override
        public void onPassengerClicked(String passengerId) {
            if (passengersFragment != null) {
                // "FROM_SEARCH" is handed to the child as the origin of the details request.
                passengersFragment.openPassengerDetails("FROM_SEARCH", passengerId);
            }
        }

        @Override
        public void onEnterTransitionEnd() {
            SearchView searchView = getSearchView();
            if (searchView != null) {
                searchView.focusAndShowKeyboard();
            }
        }
    };

    private final SearchView.OnQueryListener searchListener = new SearchView.OnQueryListener() {
        @Override
        public boolean onQuerySubmit(SearchView view, String query) {
            // Submitting does nothing here; the list follows each query change instead.
            return false;
        }

        @Override
        public void onQueryChanged(SearchView view, String query) {
            if (passengersFragment != null) {
                passengersFragment.setQuery(query);
            }
        }
    };

    private void attachSearchListener() {
        SearchView searchView = getSearchView();
        if (searchView != null) {
            searchView.setOnQueryListener(searchListener);
        }
    }

    private void clearSearchListener() {
        SearchView searchView = getSearchView();
        if (searchView != null) {
            searchView.setOnQueryListener(null);
        }
    }

    private SearchView getSearchView() {
        // Reads the custom view installed by setupSearchToolbar; callers check the result for
        // null.
        return (SearchView) getCaptainActivity().getSupportActionBar().getCustomView();
    }

    public static PassengerSearchFragment newExchangeInstance(String exchangedPnrId,
                                                              TripFolder.Travellers exchangeParameters, List<String> selectedPassengers) {
        // Same as the scroll variant with no scroll position.
        return newExchangeInstanceWithScroll(exchangedPnrId, exchangeParameters, selectedPassengers, null);
    }

    public static PassengerSearchFragment newExchangeInstanceWithScroll(String exchangedPnrId,
                                                                        TripFolder.Travellers exchangeParameters, List<String> selectedPassengers,
                                                                        ListView.ScrollPosition listScrollPosition) {
        return buildInstance(exchangedPnrId, exchangeParameters, selectedPassengers, listScrollPosition);
    }

    public static PassengerSearchFragment newInstance() {
        return newInstanceWithScroll(null);
    }

    public static PassengerSearchFragment newInstanceWithScroll(ListView.ScrollPosition listScrollPosition) {
        return buildInstance(null, null, null, listScrollPosition);
    }

    /**
     * Every factory ends here; a plain instance stores null for the exchange keys. The list is
     * converted because a Bundle stores string lists as ArrayList.
     */
    private static PassengerSearchFragment buildInstance(String exchangedPnrId,
                                                         TripFolder.Travellers exchangeParameters, List<String> selectedPassengers, ListView.ScrollPosition listScrollPosition) {
        PassengerSearchFragment fragment = new PassengerSearchFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("arg:exchangePassengersParameters", exchangeParameters);
        arguments.putString("arg:exchangedPnrId", exchangedPnrId);
        arguments.putParcelable("arg:listScrollPosition", listScrollPosition);
        arguments.putStringArrayList("arg:selectedPassengers",
                ListUtils.asArrayList(selectedPassengers));

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();

        // After recreation the child manager restores the child, so it is looked up by tag rather
        // than added a second time.
        passengersFragment = (PassengersFragment) fm.findFragmentByTag("fragment:passengers");
        if (passengersFragment == null) {
            Bundle args = getArguments();
            TripFolder.Travellers exchangeParameters = args.getParcelable("arg:exchangePassengersParameters");
            String exchangedPnrId = args.getString("arg:exchangedPnrId");
            ArrayList<String> selectedPassengerIds = args.getStringArrayList("arg:selectedPassengers");
            // Only the exchange parameters decide the mode; the PNR id and the selected passengers
            // are simply passed along.
            boolean exchange = exchangeParameters != null;

            // The scroll position reaches the child only on Lollipop and newer, the same versions
            // on which the enter transition is postponed below.
            if (BuildVersion.isAtLeastLollipop()) {
                ListView.ScrollPosition listPosition = args.getParcelable("arg:listScrollPosition");
                if (exchange) {
                    passengersFragment = PassengersFragment.newExchangeInstance(exchangedPnrId, exchangeParameters, selectedPassengerIds, listPosition);
                } else {
                    passengersFragment = PassengersFragment.newInstance(listPosition);
                }
            } else {
                if (exchange) {
                    passengersFragment = PassengersFragment.newExchangeInstance(exchangedPnrId, exchangeParameters, selectedPassengerIds);
                } else {
                    passengersFragment = PassengersFragment.newInstance();
                }
            }
            fm.beginTransaction()
                .add(R.id.list_container, passengersFragment, "fragment:passengers")
                .commit();
        }

        // Set whether the child was found or newly created, so a restored child also reports to
        // this instance.
        passengersFragment.setListener(passengersCallback);

        // The toolbar is set up first, because getSearchView reads the custom view that setup
        // installs.
        setupSearchToolbar();
        attachSearchListener();

        // Runs only on first creation; after a configuration change savedInstanceState is non-null
        // and the transition is not postponed again.
        if (BuildVersion.isAtLeastLollipop() && savedInstanceState == null) {
            Activity activity = getActivity();
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.postponeEnterTransition();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passenger_search, container, false);
    }

    @Override
    public void onDestroyView() {
        // The search view belongs to the activity's action bar, outside this fragment's view, so
        // its listener is cleared to stop queries reaching this fragment after its view is gone.
        clearSearchListener();

        super.onDestroyView();
    }

    public void setListener(OnPassengersChangedListener listener) {
        this.listener = listener;
    }

    private void setupSearchToolbar() {
        BaseActivity activity = getCaptainActivity();
        activity.setActionBarDisplayOptions(0, 5);

        // Hide the title, show the custom view and the up affordance.
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        // Inflate and customize the search view then add it to the action bar.
        SearchView searchView = (SearchView) activity.getLayoutInflater().inflate(R.layout.toolbar_search, null);
        searchView.setQueryHint(R.string.ui_passenger_search_hint);
        // Fills the width, with the height taken from the theme's action bar size.
        actionBar.setCustomView(searchView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ThemeUtils.getActionBarSize(activity)));
        searchView.requestFocus();
    }

}
