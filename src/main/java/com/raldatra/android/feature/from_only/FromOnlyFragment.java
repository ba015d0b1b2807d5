/*
 * Shows the live departures from one station. onCreate reads the arguments, builds the realtime
 * client, the repository and the mapper, and creates a FromOnlyPresenter for the station id.
 * Because the instance is retained, that presenter survives configuration changes. onCreateView
 * builds the list UI and then either restores the presenter from saved state or shows loading and
 * starts a load. The presenter reports back through the FromOnlyView methods showItems,
 * showResults and showError. Swipe-to-refresh calls presenter.load, the destination button
 * finishes the activity with RESULT_OK, and onDestroy cancels the presenter's work.
 */
package com.raldatra.android.feature.from_only;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldatra.android.R;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.feature.common.api.realtime.RealtimeClient;
import com.raldatra.android.feature.from_only.api.FromOnlyResponseMapper;
import com.raldatra.android.feature.from_only.api.RealtimeFromOnlyApi;
import com.raldatra.android.feature.from_only.model.FromOnlyItemMapper;
import com.raldatra.android.feature.from_only.model.FromOnlyItemModel;
import com.raldatra.android.feature.realtime.api.ServiceMapper;
import com.raldatra.android.util.bundle.ParcelerBundle;
import com.raldatra.android.util.scheduler.DefaultSchedulerProvider;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;

import java.util.List;

public class FromOnlyFragment extends BaseFragment2 implements FromOnlyView {
    public static final String ARG_DEPARTURE_STATION_ID = "arg:departure_station_id";
    public static final String ARG_DEPARTURE_STATION_NAME = "arg:departure_station_name";
    public static final String ARG_SOURCE_TRACKING = "arg:sourceTracking";
    public static final String ARG_SHOW_ALL_DESTINATIONS_CTA = "arg:showAllDestinationsCTA";

    public static FromOnlyFragment newInstance(String stationId, String stationName, TrackingContext sourceTracking) {
        FromOnlyFragment fragment = new FromOnlyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEPARTURE_STATION_ID, stationId);
        args.putString(ARG_DEPARTURE_STATION_NAME, stationName);
        args.putParcelable(ARG_SOURCE_TRACKING, sourceTracking);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The presenter is read only when a refresh happens, so the field initializer is safe even
     * though the presenter is assigned later in onCreate.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.load();
        }
    };

    private FromOnlyAdapter adapter;

    private FromOnlyPresenter presenter;

    private Button destinationButton;

    private FrameLayout progressLayout;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    private LinearLayout errorLayout;

    private String departureStationId, departureStationName;

    private TrackingContext sourceTracking;

    @Override
    public TrackingPath getTrackingScreen() {
        // Falls back when no source tracking is available, including a call before onCreate has
        // read the arguments. The result is the path "from_only" with "from_only" appended again.
        if (sourceTracking == null) {
            sourceTracking = new TrackingContext(TrackingPath.of("from_only"));
        }
        return sourceTracking.getPath().append("from_only");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment skips onCreate on configuration changes, so the presenter and its
        // state survive; only the view is rebuilt in onCreateView.
        setRetainInstance(true);
        departureStationId = getArguments().getString(ARG_DEPARTURE_STATION_ID);
        departureStationName = getArguments().getString(ARG_DEPARTURE_STATION_NAME);
        sourceTracking = getArguments().getParcelable(ARG_SOURCE_TRACKING);
        // The client is built from the application context and the auth token of the current
        // account.
        RealtimeClient realtimeClient = RealtimeClient.getInstance(getCaptainActivity().getApplicationContext(), getAccount().getAuthToken());
        DefaultSchedulerProvider schedulerProvider = new DefaultSchedulerProvider();
        RealtimeFromOnlyApi repository = new RealtimeFromOnlyApi(realtimeClient.getApi(), new FromOnlyResponseMapper.Factory(new ServiceMapper()));
        FromOnlyItemMapper mapper = new FromOnlyItemMapper();
        // The fragment passes itself as the presenter's view, and the presenter loads data for
        // departureStationId.
        presenter = new FromOnlyPresenter(this, schedulerProvider, repository, mapper, departureStationId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_from_only, container, false);
        // A new, empty adapter is created each time the view is built, so rows appear only after
        // the presenter calls showItems again.
        adapter = new FromOnlyAdapter(getContext(), departureStationName);
        progressLayout = view.findViewById(R.id.progress_layout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        destinationButton = view.findViewById(R.id.btn_destination);
        errorLayout = view.findViewById(R.id.error_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.tl_mint, R.color.tl_fern, R.color.tl_ivy);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.spacer_medium));
        recyclerView.addItemDecoration(dividerItemDecoration);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        // A non-null saved state means the view is being recreated: the presenter restores its
        // state instead of starting a new load, and the loading layout is not shown.
        if (savedInstanceState != null) {
            presenter.restoreState(new ParcelerBundle(savedInstanceState));
        } else {
            // The loading layout is shown before start so the progress indicator is visible while
            // the first request runs.
            showLoading();
            presenter.start();
        }
        destinationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Produces the same result FromOnlyActivity sends when the journey tracker
                    // returns successfully.
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra(ARG_SHOW_ALL_DESTINATIONS_CTA, false));
                    activity.finish();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter lives as long as the retained fragment, so its work is cancelled here in
        // onDestroy rather than when the view is destroyed.
        presenter.cancel();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The presenter writes its state into the same bundle that onCreateView later receives as
        // savedInstanceState.
        presenter.saveState(new ParcelerBundle(outState));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showError() {
        // Keeps the destination button visible as a way out, stops any swipe spinner, and hides
        // both the progress layout and the list.
        destinationButton.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        progressLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Hides the list and the destination button; the error layout and the refresh spinner are left
     * as they are.
     */
    public void showLoading() {
        progressLayout.setVisibility(View.VISIBLE);
        destinationButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showItems(List<FromOnlyItemModel> items) {
        // Only stops the spinner and fills the adapter; the list becomes visible only after
        // showResults.
        swipeRefreshLayout.setRefreshing(false);
        adapter.setItems(items);
    }

    @Override
    public void showResults() {
        // Shows the list and the destination button and hides the progress and error layouts; it
        // does not stop the refresh spinner.
        destinationButton.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }
}
