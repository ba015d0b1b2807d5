/*
 * Builds one button for each exchangeable part of a PNR read from the content provider, skipping
 * parts whose time limit has passed. A tap looks up the part's departure station with a second
 * query on the PNR's folders and passes the PNR id, that station and the part to the listener set
 * with setListener. The listener is a plain field, so a recreated fragment has none until the host
 * sets it again, and taps made without one do nothing. When no button is added, a no-part message
 * is shown.
 */
package com.raldatra.android;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.date.Instant;
import com.raldatra.android.util.tracking.TrackingPath;

/**
 * First step of an exchange: lists the parts of the PNR that can still be exchanged (their time
 * limit is ahead) and hands the chosen one, with the station it departs from, to the listener.
 */
public final class ExchangeFormPartFragment extends BaseFragment2 {

    public interface ExchangeListener {
        void onExchangeRequested(String exchangedPnrId, String stationFrom, TravelDocumentDirection travelDirection);
    }

    private static final String ARG_PNR_ID = "arg:pnrId";

    private ExchangeListener listener;
    private String pnrId;

    public static ExchangeFormPartFragment newInstance(String pnrId) {
        ExchangeFormPartFragment fragment = new ExchangeFormPartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PNR_ID, pnrId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ExchangeListener listener) {
        this.listener = listener;
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("tickets", "exchange", "form");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pnrId = getArguments().getString(ARG_PNR_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exchange_form_part, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout partsView = (LinearLayout) view.findViewById(R.id.exchange_parts);
        PnrModel pnr = loadPnr();
        boolean hasPart = false;
        if (pnr != null && pnr.exchangeableParts != null) {
            // Only a limit strictly after now keeps the part, so a limit equal to now counts as
            // past. A null limit never expires the part.
            Instant now = Instant.of(System.currentTimeMillis());
            // Declared final so that the click listener can read part.
            for (final PnrModel.ExchangeablePart part : pnr.exchangeableParts) {
                // Parts past their time limit can no longer be exchanged.
                if (part.timeLimit != null && !now.isBefore(part.timeLimit)) {
                    continue;
                }
                Button button = new Button(getContext());
                button.setText(part.part.getLabel(getContext()));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The station is looked up at tap time, not when the list is built, so
                            // each tap queries the folders again. It is null when no folder
                            // matches.
                            listener.onExchangeRequested(pnrId, findDepartureStation(part.part), part.part);
                        }
                    }
                });
                partsView.addView(button);
                hasPart = true;
            }
        }
        // hasPart stays false when the PNR is missing, when it has no exchangeable parts, or when
        // all of them have expired.
        view.findViewById(R.id.exchange_no_part).setVisibility(hasPart ? View.GONE : View.VISIBLE);
    }

    private PnrModel loadPnr() {
        Cursor cursor = getContext().getContentResolver().query(ProviderContract.Pnrs.forId(pnrId), null, null, null, null);
        try {
            // An empty cursor gives null, just as a missing one does; the finally closes the
            // cursor on every path.
            return cursor != null && cursor.moveToFirst() ? PnrModel.fromCursor(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The station the exchanged part leaves from: the departure of its folder, the outward one for
     * a round trip.
     */
    private String findDepartureStation(TravelDocumentDirection part) {
        // Any value other than INWARD, null included, is treated as OUTWARD before it is turned
        // into the API value used in the selection.
        String direction = TravelDocumentDirection.toApiValue(part == TravelDocumentDirection.INWARD
                ? TravelDocumentDirection.INWARD : TravelDocumentDirection.OUTWARD);
        Cursor cursor = getContext().getContentResolver().query(ProviderContract.Pnrs.foldersUri(pnrId),
                new String[]{"folder_departure_station_id"}, "folder_direction = ?", new String[]{direction}, null);
        try {
            // Only the first matching folder counts. With no match, or no cursor, the station is
            // null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
