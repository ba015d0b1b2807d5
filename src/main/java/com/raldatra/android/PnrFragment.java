/*
 * Shows one PNR loaded through a loader, with the actions that apply to it. onViewCreated wires
 * the fixed buttons and starts the loader, and each load result is stored in booking before bind
 * redraws the view. For each folder, bind adds a summary, a journey tracker button and, when a
 * ticket document exists, a ticket button. The cancel, exchange and approval buttons appear only
 * when the loaded PNR allows them, and an empty load hands the PNR id to the listener.
 * barcodeShown survives recreation, so a focusOnBarcode launch opens the travel documents at most
 * once.
 */
package com.raldatra.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.feature.journey_tracker.JourneyTrackerActivity;
import com.raldatra.android.feature.journey_tracker.mapper.JourneyTrackerData;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.feature.ter_pao_tickets.TerPaoActivity;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.model.TripQuery;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.listitem.FolderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The details of one PNR: its folders, with the journey tracker for each, and the ways on from
 * there: travel documents (barcodes), proofs, fare conditions, cancellation, exchange and an
 * approval request.
 */
public final class PnrFragment extends BaseFragment2 {

    /**
     * This is the host callback, and bind calls it with this fragment's own PNR id when the load
     * finds no booking.
     */
    public interface Listener {
        void onPnrSelected(String pnrId);
    }

    private static final String ARG_SOURCE_TRACKING = "arg:sourceTracking";
    private static final String ARG_PNR_ID = "arg:pnrId";
    private static final String ARG_FOLDER_ID = "arg:folderId";
    private static final String ARG_FOCUS_ON_BARCODE = "arg:focusOnBarcode";
    private static final String ARG_SHOW_LOCAL_CURRENCY = "arg:showLocalCurrency";
    private static final String STATE_BARCODE_SHOWN = "state:barcodeShown";
    /**
     * This id is local to the fragment's loader manager. After recreation, initLoader reuses an
     * existing loader with this id instead of starting a new query.
     */
    private static final int LOADER_PNR = 30218;

    private Listener listener;
    private String pnrId;
    /**
     * This is null until the first load finishes and again after a reset. getInquiryId,
     * isAccountPnr, showConditions and bind all handle the null case.
     */
    private OrderBookingModel booking;
    /**
     * This guards the one-time document display for focusOnBarcode. It is saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private boolean barcodeShown;

    private final LoaderManager.LoaderCallbacks<List<OrderBookingModel>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<OrderBookingModel>>() {
                @Override
                public Loader<List<OrderBookingModel>> onCreateLoader(int id, Bundle args) {
                    // A single TripQuery is built for this PNR id. pnrId is set in onCreate, which
                    // runs before onViewCreated starts the loader.
                    return new TripListLoader(getContext(), Collections.singletonList(new TripQuery(getContext(), pnrId)));
                }

                @Override
                public void onLoadFinished(Loader<List<OrderBookingModel>> loader, List<OrderBookingModel> data) {
                    // Only the first element is used. An empty list leaves booking null, and bind
                    // treats that as the PNR being gone.
                    booking = data.isEmpty() ? null : data.get(0);
                    bind();
                }

                @Override
                public void onLoaderReset(Loader<List<OrderBookingModel>> loader) {
                    // Only the reference is dropped, and the view keeps whatever the last bind
                    // drew.
                    booking = null;
                }
            };

    public static PnrFragment newInstance(TrackingContext trackingContext, String pnrId, String folderId, boolean focusOnBarcode) {
        // Plain launches never ask for local currency, and only newInstanceFromIntent can set it.
        return newInstanceFromIntent(trackingContext, pnrId, folderId, focusOnBarcode, false);
    }

    public static PnrFragment newInstanceFromIntent(TrackingContext trackingContext, String pnrId, String folderId,
                                                    boolean focusOnBarcode, boolean showLocalCurrency) {
        PnrFragment fragment = new PnrFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SOURCE_TRACKING, trackingContext);
        args.putString(ARG_PNR_ID, pnrId);
        args.putString(ARG_FOLDER_ID, folderId);
        args.putBoolean(ARG_FOCUS_ON_BARCODE, focusOnBarcode);
        args.putBoolean(ARG_SHOW_LOCAL_CURRENCY, showLocalCurrency);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The approval request this PNR waits on, or null (also while the PNR is not loaded).
     */
    public String getInquiryId() {
        return booking != null ? booking.getSearch().inquiryId : null;
    }

    /**
     * Whether the PNR belongs to the signed-in user; null until the PNR is loaded.
     */
    public Boolean isAccountPnr() {
        if (booking == null) {
            return null;
        }
        // A PNR without a user id never counts as the account's, and the null check keeps equals
        // from being called on null.
        return booking.getSearch().userId != null && booking.getSearch().userId.equals(getAccount().getUserId());
    }

    @Override
    public TrackingPath getTrackingScreen() {
        TrackingContext source = getArguments().getParcelable(ARG_SOURCE_TRACKING);
        // Example: with a source tracking context, the source path gains a trailing pnr segment.
        // Without one, the fixed path tickets then pnr is used.
        return source != null ? source.getPath().append("pnr") : TrackingPath.of("tickets", "pnr");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pnrId = getArguments().getString(ARG_PNR_ID);
        // A new fragment starts with false, so a focusOnBarcode launch opens the documents on the
        // first bind. After recreation the saved flag stops them from opening again.
        barcodeShown = savedInstanceState != null && savedInstanceState.getBoolean(STATE_BARCODE_SHOWN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pnr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_travel_documents).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTravelDocuments();
            }
        });
        view.findViewById(R.id.btn_proofs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The proofs sheet is shown through the host's fragment manager under a tag, so it
                // is restored along with that manager.
                ProofsBottomSheetFragment.newInstance(pnrId, getScreenTracker()).show(getFragmentManager(), "fragment:proofs");
            }
        });
        view.findViewById(R.id.btn_conditions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConditions();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CancellationActivity.createIntent(getContext(), getScreenTracker(), pnrId));
            }
        });
        view.findViewById(R.id.btn_exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ExchangeFormActivity.createIntent(getContext(), pnrId));
            }
        });
        view.findViewById(R.id.btn_request_approval).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The approval request covers only this PNR, passed as a one-element list.
                startActivity(InquiryCreateActivity.inquiryCreateIntent(getContext(), Collections.singletonList(pnrId)));
            }
        });
        // The loader starts here, not in onCreate, because bind needs the view. When a retained
        // loader already holds data after recreation, the cached result is delivered again and
        // bind redraws.
        getLoaderManager().initLoader(LOADER_PNR, null, loaderCallbacks);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_BARCODE_SHOWN, barcodeShown);
    }

    private void showTravelDocuments() {
        startActivity(AlternateTravelDocumentsActivity.createIntent(getContext(), pnrId, getScreenTracker()));
    }

    private void showConditions() {
        List<String> travellerIds = new ArrayList<>();
        if (booking != null) {
            // The ids come from booking.getUniqueFares. Before the PNR is loaded the list stays
            // empty, and the conditions screen opens with no traveller ids.
            for (Traveller traveller : booking.getUniqueFares()) {
                travellerIds.add(traveller.id);
            }
        }
        // Conditions replace everything in this fragment's parent container, so they take its
        // place. The back stack entry brings the PNR view back on Back.
        getFragmentManager().beginTransaction()
                .replace(((ViewGroup) getView().getParent()).getId(),
                        ConditionsFragment.newInstance(pnrId, travellerIds, getScreenTracker()), "fragment:conditions")
                .addToBackStack("fragment:conditions")
                .commit();
    }

    /**
     * The first document by type of the folder's segments (the other ones are the alternate travel documents).
     */
    private TravelDocument primaryDocument(Folder folder) {
        // booking is read without a null check because this is called only from bind after booking
        // was checked.
        for (TrainSegment segment : booking.getTicketsOfTrip(folder)) {
            List<TravelDocument> documents = booking.getRoutesWithSegment(segment.id);
            if (!documents.isEmpty()) {
                return documents.get(0);
            }
        }
        return null;
    }

    private void showTicket(TravelDocument document) {
        // Documents are sent in this order: the TER JSON type goes to the TER ticket screen with
        // the PNR code, QR and Aztec types go to the full-screen barcode by URL, and any other
        // type opens the full document list.
        if (document.type == TravelDocument.TravelDocumentType.APPLICATION_VND_TL_TER_JSON) {
            startActivity(TerPaoActivity.newIntent(getContext(), document.id, "travel_documents",
                    document.type.extension, booking.getSearch().code));
        } else if (document.type == TravelDocument.TravelDocumentType.TEXT_VND_CT_QR_CODE
                || document.type == TravelDocument.TravelDocumentType.TEXT_VND_CT_AZTEC) {
            startActivity(BarcodeActivity.createIntent(getContext(), document.url));
        } else {
            showTravelDocuments();
        }
    }

    private void bind() {
        View view = getView();
        if (view == null) {
            return;
        }
        if (booking == null) {
            // The PNR is gone (cancelled or exchanged and synced away): hand back to the caller.
            if (listener != null) {
                listener.onPnrSelected(pnrId);
            }
            return;
        }
        PnrModel pnr = booking.getSearch();
        ((TextView) view.findViewById(R.id.pnr_reference)).setText(pnr.code);

        LinearLayout foldersView = (LinearLayout) view.findViewById(R.id.pnr_folders);
        // bind runs again for every load result, so earlier rows are cleared first; otherwise each
        // folder would be added a second time.
        foldersView.removeAllViews();
        List<Folder> folders = booking.getTrips();
        String focusedFolderId = getArguments().getString(ARG_FOLDER_ID);
        for (final Folder folder : folders) {
            FolderView folderView = new FolderView(getContext(), null);
            folderView.bind(folder.departureDate, booking.getPlace(folder.departureStationId),
                    folder.arrivalDate, booking.getPlace(folder.arrivalStationId), folders.size() > 1, folder.direction);
            // Only the folder whose id equals the folderId argument is highlighted. With a null
            // argument none is, since equals is called on folder.id.
            folderView.setSelected(folder.id.equals(focusedFolderId));
            foldersView.addView(folderView);

            Button tracker = new Button(getContext());
            tracker.setText(R.string.ui_pnr_followTrain);
            tracker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // booking is read when the button is clicked, not when it was created, so the
                    // tracker gets data from the latest load.
                    startActivity(JourneyTrackerActivity.createIntent(getContext(), getScreenTracker(),
                            JourneyTrackerData.fromTrip(booking, folder.id)));
                }
            });
            foldersView.addView(tracker);

            // The folder's ticket: its barcode full screen, the regional (TER) ticket screen, or the documents.
            final TravelDocument ticket = primaryDocument(folder);
            if (ticket != null) {
                Button ticketButton = new Button(getContext());
                ticketButton.setText(R.string.display_barcode);
                ticketButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTicket(ticket);
                    }
                });
                foldersView.addView(ticketButton);
            }
        }

        // Cancel is shown only when the PNR lists at least one refundable part, and a null list
        // hides it just as an empty one does. Exchange on the next line follows the same rule with
        // exchangeable parts.
        view.findViewById(R.id.btn_cancel).setVisibility(pnr.refundableParts != null && !pnr.refundableParts.isEmpty() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_exchange).setVisibility(pnr.exchangeableParts != null && !pnr.exchangeableParts.isEmpty() ? View.VISIBLE : View.GONE);
        // Example: isPaid null with inquiryId null shows the button, because null counts as
        // unpaid. isPaid true, or any existing inquiry id, hides it.
        view.findViewById(R.id.btn_request_approval).setVisibility(!Boolean.TRUE.equals(pnr.isPaid) && pnr.inquiryId == null ? View.VISIBLE : View.GONE);

        // Opened from a barcode action: the travel documents (with the barcode) come up once.
        if (getArguments().getBoolean(ARG_FOCUS_ON_BARCODE) && !barcodeShown) {
            // The flag is set before the documents open and is kept in saved state, so later binds
            // from new load results do not open them again.
            barcodeShown = true;
            showTravelDocuments();
        }
    }
}
