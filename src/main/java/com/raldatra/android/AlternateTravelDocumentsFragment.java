/*
 * Shows the travel documents of one booking, chosen by the PNR id in the fragment arguments, and
 * puts the route in the action bar title. A loader keyed by LOADER_FOLDER builds the booking model
 * from the listed folder and document columns. Each finished load stores the model in folder and
 * redraws the title and the document list; a null result closes the activity instead. Tapping a
 * document opens images in TravelDocumentActivity and hands any other type to an external viewer,
 * using the cached copy when one exists. An InactivityMonitor is created in onActivityCreated and
 * enabled only between onResume and onPause; it treats the screen as active while any document
 * card is expanded.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.ActivityUtils;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.provider.FileUris;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.util.InactivityMonitor;
import com.raldatra.android.util.NetworkUtils;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.TravelDocumentsView;
import com.raldatra.android.widget.listitem.TravelDocumentView;

import java.util.List;

public final class AlternateTravelDocumentsFragment extends BaseFragment2 {

    /**
     * Argument keys: newInstance writes them and onCreate reads them back, so the two must stay in
     * sync.
     */
    private static final String ARG_PNR_ID = "arg:pnrId";
    private static final String ARG_TRACKING_CONTEXT = "arg:sourceTracking";

    /**
     * Id of the only loader this fragment starts; every callback switch ignores any other id.
     */
    private static final int LOADER_FOLDER = 160624;

    /**
     * Columns the booking loader uses as its projection; each entry names a FolderRecordSchema
     * constant.
     */
    private static final String[] FOLDER_COLUMNS = new String[]{
        FolderRecordSchema.SEGMENT_ARRIVAL_DATE,
        FolderRecordSchema.SEGMENT_ARRIVAL_TIMEZONE,
        FolderRecordSchema.SEGMENT_DEPARTURE_DATE,
        FolderRecordSchema.SEGMENT_DEPARTURE_TIMEZONE,
        FolderRecordSchema.SEGMENT_REAL_TIME_ARRIVAL_DELAY,
        FolderRecordSchema.SEGMENT_REAL_TIME_DEPARTURE_DELAY,
        FolderRecordSchema.SEGMENT_REAL_TIME_DISRUPTION_TYPE,
        FolderRecordSchema.TRAVELLER_FIRSTNAME,
        FolderRecordSchema.TRAVELLER_LASTNAME,
        FolderRecordSchema.FOLDER_ARRIVAL_STATION_NAME,
        FolderRecordSchema.FOLDER_ARRIVAL_STATION_PARENT_NAME,
        FolderRecordSchema.FOLDER_DEPARTURE_STATION_NAME,
        FolderRecordSchema.FOLDER_DEPARTURE_STATION_PARENT_NAME,
        FolderRecordSchema.FOLDER_DIRECTION,
        FolderRecordSchema.ORDER_FIRST_NAME,
        FolderRecordSchema.ORDER_LAST_NAME,
        FolderRecordSchema.USER_FIRST_NAME,
        FolderRecordSchema.USER_LAST_NAME
    };

    /**
     * Travel document columns, passed to the loader through withFilter rather than withProjection.
     */
    private static final String[] DOCUMENT_COLUMNS = new String[]{
        FolderRecordSchema.TRAVEL_DOCUMENT_FILE_NAME,
        FolderRecordSchema.TRAVEL_DOCUMENT_JOURNEY_TYPE,
        FolderRecordSchema.TRAVEL_DOCUMENT_TYPE,
        FolderRecordSchema.TRAVEL_DOCUMENT_URL
    };

    private String pnrId;
    private TrackingContext sourceTracking;
    /**
     * refreshUi finishes the activity when this is null, so updateActionBarTitle and
     * updateDocumentsList only ever see a loaded model.
     */
    private OrderBookingModel folder; // Null once the loader has been reset.
    /**
     * Created in onActivityCreated with refreshListener as its condition; enabled in onResume and
     * disabled in onPause.
     */
    private InactivityMonitor autoRefresher;
    /**
     * Bound in onViewCreated and cleared in onDestroyView, so it is null whenever the fragment has
     * no view.
     */
    private TravelDocumentsView documentsView;
    /**
     * File cache used to decide whether a document is local and to find its file.
     */
    private HttpFileCache cacheStore;

    /**
     * Both creation paths build the same loader, so the folder model loads the same way whether or
     * not the account-aware path is used.
     */
    private final LoaderManager.LoaderCallbacks<OrderBookingModel> folderLoaderCallbacks =
        new AccountLoaderCallbacks<OrderBookingModel>() {

            @Override
            public Account2 getAccount() {
                // Account of the hosting BaseActivity, handed to AccountLoaderCallbacks.
                return AlternateTravelDocumentsFragment.this.getCaptainActivity().getAccount();
            }

            @Override
            public Loader<OrderBookingModel> createLoader(int id, Bundle args) {
                // Only LOADER_FOLDER yields a loader; any other id gets null.
                switch (id) {
                    case LOADER_FOLDER:
                        return createFolderLoader();
                    default:
                        return null;
                }
            }

            @Override
            public Loader<OrderBookingModel> createAccountLoader(int id, Bundle args, Account2 account) {
                switch (id) {
                    case LOADER_FOLDER:
                        return createFolderLoader();
                    default:
                        return null;
                }
            }

            public Loader<OrderBookingModel> createFolderLoader() {
                // Loader scoped to pnrId that projects FOLDER_COLUMNS with DOCUMENT_COLUMNS as its
                // filter. pnrId is already set here, because onCreate runs before
                // onActivityCreated starts the loader.
                return new FilteredRecordLoader(AlternateTravelDocumentsFragment.this.getContext(), pnrId)
                    .withProjection(FOLDER_COLUMNS)
                    .withFilter(DOCUMENT_COLUMNS);
            }

            @Override
            public void onLoadFinished(Loader<OrderBookingModel> loader, OrderBookingModel data) {
                super.onLoadFinished(loader, data);

                switch (loader.getId()) {
                    case LOADER_FOLDER:
                        // The model is stored before refreshUi because refreshUi reads folder and
                        // finishes the activity when the delivered model is null.
                        folder = data;
                        refreshUi();
                        break;
                }
            }

            @Override
            public void onLoaderReset(Loader<OrderBookingModel> loader) {
                super.onLoaderReset(loader);

                switch (loader.getId()) {
                    case LOADER_FOLDER:
                        // This only drops the reference and does not redraw, so the views keep
                        // their last content until the next load.
                        folder = null;
                        break;
                }
            }

        };

    /**
     * Receives card events from documentsView; updateDocumentsList installs it each time it fills
     * the list.
     */
    private final TravelDocumentsView.Listener documentsListener = new TravelDocumentsView.Listener() {

        @Override
        public void onExpansionChanged() {
            // Expanding or collapsing a card can change isAnyDocumentExpanded, so the monitor
            // re-checks its condition at once.
            autoRefresher.checkInactivity();
        }

        @Override
        public void onDocumentAction(TravelDocument document, String method) {
            final FragmentActivity activity = getActivity();

            // Images stay inside the app: TravelDocumentActivity receives only the screen tracker,
            // the method and the document id.
            if (document.isImage()) {
                startActivity(
                    TravelDocumentActivity.createIntent(
                        activity,
                        getScreenTracker(),
                        method,
                        document.id));
                return;
            }

            // Try to open the document with an external application.

            // If the document has been downloaded, we have a content URI for it,
            // else we use its remote URL.
            boolean isDocumentLocal = document.isDownloaded(cacheStore);

            // The branch taken sets both the data URI and the MIME type.
            Intent intent;
            if (isDocumentLocal) {
                // The cache file in the travel_documents group, keyed by the type's extension and
                // the document id, is exposed as a content URI so another app can read it.
                Uri contentUri = FileUris.getUriForFile(
                    activity,
                    cacheStore.fileFor(
                        "travel_documents",
                        document.type.extension,
                        document.id));

                // The read-grant flag lets the receiving app open the content URI without holding
                // its own permission on the provider.
                intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(contentUri, TravelDocument.TravelDocumentType.toWireValue(document.type))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // A remote document is opened as a PDF.
                intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.parse(document.url), "application/pdf");
            }

            // If an application was found, we're done.
            if (ActivityUtils.launchActivityForResult(activity, intent)) {
                return;
            }

            // No application could open the document. When it is cached locally and a network
            // is available, show the app-not-found dialog; otherwise show a toast.

            if (!isDocumentLocal || !NetworkUtils.isConnected(activity)) {
                // Display a toast with an information message.
                CharSequence errorMessage = isDocumentLocal
                    ? PlaceholderText.fromResource(activity, R.string.ui_pnr_travelDocumentNoAppFoundToOpen)
                        .put("extension", document.type.extension).format()
                    : getString(R.string.ui_pnr_travelDocumentNoAppFoundToDownload);

                // A remote document, whatever the connectivity, gets the download message. A local
                // document while offline gets the open message, with document.type.extension
                // filled into its placeholder.
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                return;
            }

            // Open the app-not-found dialog.
            String extension = document.type.extension;
            // Reached only for a cached document while a network is connected; the dialog receives
            // the same formatted message plus the raw extension.
            AppNotFoundDialog dialog = AppNotFoundDialog.newInstance(
                PlaceholderText.fromResource(getContext(), R.string.ui_pnr_travelDocumentNoAppFoundToOpen)
                    .put("extension", extension)
                    .format(),
                extension);
            // Shown through the fragment's FragmentManager under a fixed tag.
            dialog.show(getFragmentManager(), "fragment:appNotFound");
        }
    };

    /**
     * Condition polled by autoRefresher: the screen counts as active while any card is expanded.
     */
    private final InactivityMonitor.Condition refreshListener = new InactivityMonitor.Condition() {

        @Override
        public boolean isActive() {
            return isAnyDocumentExpanded();
        }

    };

    /**
     * Stores the PNR id and the caller's tracking context as arguments, which Android restores
     * when it recreates the fragment.
     */
    public static AlternateTravelDocumentsFragment newInstance(String pnrId, TrackingContext trackingContext) {
        AlternateTravelDocumentsFragment fragment = new AlternateTravelDocumentsFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_PNR_ID, pnrId);
        arguments.putParcelable(ARG_TRACKING_CONTEXT, trackingContext);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Hides the container first, so an empty card list leaves it gone. With cards present it shows
     * them, passes the whole model along with the list, and installs the listener again.
     */
    private void updateDocumentsList() {
        // Fill the card list from the model.
        documentsView.setVisibility(View.GONE);
        List<TravelDocument> documents = folder.getAllCards();
        if (!documents.isEmpty()) {
            documentsView.setVisibility(View.VISIBLE);
            documentsView.setDocuments(folder, documents);
            documentsView.setListener(documentsListener);
        }
    }

    /**
     * Titles the action bar with a plural label over the first trip's route, using the card count
     * to pick the plural form. It returns without setting a title when the activity, the first
     * trip or either station is missing.
     */
    private void updateActionBarTitle() {
        final BaseActivity activity = getCaptainActivity();
        if (activity == null) {
            return;
        }

        // Exactly two trips count as a return trip; any other count passes false to formatRoute.
        final boolean hasReturnTrip = folder.getTrips().size() == 2;
        final Folder firstTrip = folder.getFirstTrip();

        if (firstTrip == null) {
            return;
        }

        final Station departureStation = folder.getPlace(firstTrip.departureStationId);
        final Station arrivalStation = folder.getPlace(firstTrip.arrivalStationId);

        if (departureStation == null || arrivalStation == null) {
            return;
        }

        // A non-empty parent name is used in place of the station's own name; a null or empty
        // parent name falls back to name.
        String departureName = TextUtils.isEmpty(departureStation.parentName)
            ? departureStation.name
            : departureStation.parentName;
        String arrivalName = TextUtils.isEmpty(arrivalStation.parentName)
            ? arrivalStation.name
            : arrivalStation.parentName;

        Context context = getContext();
        // The card count is the plural quantity, so 3 cards selects the form for 3; the formatted
        // route fills the origDestDesc placeholder.
        CharSequence title = PlaceholderText.fromPlurals(context, R.plurals.ui_pnr_alternateTravelDocument_title, folder.getAllCards().size())
            .put("origDestDesc", ProviderContract.Stations.formatRoute(context, departureName, arrivalName, hasReturnTrip))
            .build();
        activity.getSupportActionBar().setTitle(title);
    }

    /**
     * Redraws only while the view exists; a null model ends the screen by finishing the activity.
     */
    private void refreshUi() {
        // Before onViewCreated or after onDestroyView there is nothing to draw, and documentsView
        // would be null.
        if (getView() == null) return;

        if (folder == null) {
            // A null model from the loader closes the host activity rather than leaving an empty
            // screen.
            getActivity().finish();
            return;
        }

        updateActionBarTitle();
        updateDocumentsList();
    }

    /**
     * Scans only the direct children of documentsView. It returns false when there is no model or
     * the model has no trips, so the monitor then treats the screen as idle.
     */
    private boolean isAnyDocumentExpanded() {
        if (folder == null || !folder.hasTrips()) {
            return false;
        }

        // The child count is read once before the loop, and documentsView must be bound at this
        // point.
        for (int i = 0, count = documentsView.getChildCount(); i < count; i++) {
            View child = documentsView.getChildAt(i);

            if (child instanceof TravelDocumentView && ((TravelDocumentView) child).isExpanded()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds this screen's segment to the end of the caller's tracking path.
     */
    @Override
    public TrackingPath getTrackingScreen() {
        return sourceTracking.getPath().append("alternateTravelDocuments");
    }

    @Override
    public void onFragmentAttached() {
        super.onFragmentAttached();
        autoRefresher.scheduleInactivityCheck();
    }

    @Override
    public String getTrackingLabel() {
        // The label passes through unchanged from the source tracking context.
        return sourceTracking.getLabel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here because it needs the activity; its condition is set before onResume enables
        // it.
        autoRefresher = new InactivityMonitor(getActivity());
        autoRefresher.setCondition(refreshListener);

        // Starts the folder loader, or reconnects to it; a loader that already exists under this
        // id delivers its last result again.
        getLoaderManager().initLoader(LOADER_FOLDER, null, folderLoaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Assumes arguments exist, which holds when the fragment is built through newInstance.
        pnrId = args.getString(ARG_PNR_ID);
        sourceTracking = args.getParcelable(ARG_TRACKING_CONTEXT);
        cacheStore = new HttpFileCache(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alternate_travel_documents, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so the destroyed view is not kept; refreshUi's getView check stops
        // later loads from touching it.
        documentsView = null;

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Disabled before super so no inactivity checks run while paused; onResume enables it
        // again.
        autoRefresher.disable();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        autoRefresher.enable();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Container for the document cards; refreshUi fills it once data arrives.
        documentsView = (TravelDocumentsView) view.findViewById(R.id.alternate_travel_documents_container);
    }

    /**
     * Column names used by FOLDER_COLUMNS and DOCUMENT_COLUMNS; the private constructor keeps the
     * class a holder of constants only.
     */
    private static final class FolderRecordSchema {

        public static final String USER_FIRST_NAME = "user_first_name";
        public static final String USER_LAST_NAME = "user_last_name";

        public static final String SEGMENT_ARRIVAL_DATE = "segment_arrival_date";
        public static final String SEGMENT_ARRIVAL_TIMEZONE = "segment_arrival_timezone";
        public static final String SEGMENT_DEPARTURE_DATE = "segment_departure_date";
        public static final String SEGMENT_DEPARTURE_TIMEZONE = "segment_departure_timezone";
        public static final String SEGMENT_REAL_TIME_ARRIVAL_DELAY = "segment_real_time_arrival_delay";
        public static final String SEGMENT_REAL_TIME_DEPARTURE_DELAY = "segment_real_time_departure_delay";
        public static final String SEGMENT_REAL_TIME_DISRUPTION_TYPE = "segment_real_time_disruption_type";
        public static final String TRAVELLER_FIRSTNAME = "traveller_first_name";
        public static final String TRAVELLER_LASTNAME = "traveller_last_name";
        public static final String FOLDER_ARRIVAL_STATION_NAME = "folder_arrival_station_name";
        public static final String FOLDER_ARRIVAL_STATION_PARENT_NAME = "folder_arrival_station_parent_name";
        public static final String FOLDER_DEPARTURE_STATION_NAME = "folder_departure_station_name";
        public static final String FOLDER_DEPARTURE_STATION_PARENT_NAME = "folder_departure_station_parent_name";
        public static final String FOLDER_DIRECTION = "folder_direction";
        public static final String ORDER_FIRST_NAME = "order_first_name";
        public static final String ORDER_LAST_NAME = "order_last_name";

        /**
         * Document-level columns, used only in DOCUMENT_COLUMNS.
         */
        public static final String TRAVEL_DOCUMENT_FILE_NAME = "travel_document_filename";
        public static final String TRAVEL_DOCUMENT_JOURNEY_TYPE = "travel_document_journey_type";
        public static final String TRAVEL_DOCUMENT_TYPE = "travel_document_type";
        public static final String TRAVEL_DOCUMENT_URL = "travel_document_url";

        private FolderRecordSchema() {}

    }

}
