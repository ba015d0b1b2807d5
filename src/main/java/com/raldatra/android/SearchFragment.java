package com.raldatra.android;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.model.Order;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;

import java.util.List;

/**
 * Second step of an exchange: the new date for the exchanged part. The search keeps the part's
 * stations and opens the exchange search results.
 */
public final class SearchFragment extends BaseFragment2 {

    private static final String ARG_PNR_ID = "arg:exchangedPnrId";
    private static final String ARG_STATION_FROM = "arg:stationFrom";
    private static final String ARG_DIRECTION = "arg:direction";

    private static final String[] FOLDER_PROJECTION = {
            "folder_departure_station_id",
            "folder_departure_station_name",
            "folder_departure_station_slug",
            "folder_departure_station_parent_slug",
            "folder_arrival_station_id",
            "folder_arrival_station_name",
            "folder_arrival_station_slug",
            "folder_arrival_station_parent_slug",
            "pnr_revision",
    };

    private DatePicker datePicker;

    public static SearchFragment newInstance(String exchangedPnrId, String stationFrom, TravelDocumentDirection direction) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PNR_ID, exchangedPnrId);
        args.putString(ARG_STATION_FROM, stationFrom);
        args.putString(ARG_DIRECTION, TravelDocumentDirection.toApiValue(direction));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nothing of its own to close: Back goes to the activity, which returns to the part form.
     */
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("tickets", "exchange", "search");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exchange_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        datePicker = (DatePicker) view.findViewById(R.id.exchange_date);
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        view.findViewById(R.id.btn_exchange_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        Bundle args = getArguments();
        String pnrId = args.getString(ARG_PNR_ID);
        TravelDocumentDirection direction = TravelDocumentDirection.fromApiValue(args.getString(ARG_DIRECTION));
        // A round trip is searched from its outward folder; the stations stay those of the part.
        String folderDirection = TravelDocumentDirection.toApiValue(direction == TravelDocumentDirection.INWARD
                ? TravelDocumentDirection.INWARD : TravelDocumentDirection.OUTWARD);
        // The search results exchange the part of this PNR (SearchResultFragment reads them back).
        Order.Builder builder = Order.builder().setLocale(pnrId);
        Cursor cursor = getContext().getContentResolver().query(ProviderContract.Pnrs.foldersUri(pnrId), FOLDER_PROJECTION,
                "folder_direction = ?", new String[]{folderDirection}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String origin = args.getString(ARG_STATION_FROM);
                builder.setDeparture(origin != null ? origin : cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                builder.setLocation(cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7))
                        .setCountry(cursor.getString(8));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The exchange is searched for the part's passengers (the passenger ids of its travellers).
        List<String> passengerIds = null;
        cursor = getContext().getContentResolver().query(ProviderContract.Pnrs.tripsUri(pnrId), new String[]{"traveller_passenger_id"},
                "folder_direction = ? AND traveller_passenger_id NOT NULL", new String[]{folderDirection},
                "traveller_first_name COLLATE LOCALIZED ASC, traveller_id ASC");
        try {
            if (cursor != null) {
                passengerIds = CursorQuery.of(cursor).getStringColumn(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Order order = builder
                .setPassengerIds(passengerIds)
                .setDepartureDate(DateComponents.ofDate(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()))
                .setOrderState(direction)
                .build();
        startActivity(ExchangeSearchResultActivity.createIntent(getContext(), order, new TrackingContext(getTrackingScreen()))
                .putExtra("com.raldatra.android.extra.EXCHANGED_PNR_ID", pnrId));
    }
}
