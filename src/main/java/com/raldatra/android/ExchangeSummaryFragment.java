/*
 * Shows a summary of a ticket exchange: the trips being given up, read from the stored booking
 * record, beside the replacement trips passed in as arguments, plus a message and a single action
 * button whose role follows the exchange's status. Two loaders fetch the exchange details and the
 * booking record, while a bound ExchangeService holds the exchange's state under a token. The
 * service listener, both loader callbacks and the view lifecycle all lead into updateViews or
 * updateAllViews, which redraw only while a view exists. The service is bound in onCreate and
 * unbound in onDestroy, and the token survives recreation through the saved instance state.
 */
package com.raldatra.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.http.model.Direction;
import com.raldatra.android.http.model.Exchange;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.model.Extras;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.text.HtmlUtils;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.ProgressButton;
import com.raldatra.android.widget.ScrollView;
import com.raldatra.android.widget.StatefulView;
import com.raldatra.android.widget.listitem.FolderView;

/**
 * Expects to be created through newInstance, because onCreate reads its argument bundle without
 * checking for null.
 */
public final class ExchangeSummaryFragment extends BaseFragment2 {

    /**
     * Projection for the booking record loader: departure and arrival date, station, parent
     * station name and time zone, plus the trip direction, which together feed the trip views
     * bound in showFolder.
     */
    private static final String[] FOLDER_COLUMNS = {
            "folder_departure_date",
            "folder_departure_station_id",
            "folder_departure_station_name",
            "folder_departure_station_parent_name",
            "folder_departure_timezone",
            "folder_arrival_date",
            "folder_arrival_station_id",
            "folder_arrival_station_name",
            "folder_arrival_station_parent_name",
            "folder_arrival_timezone",
            "folder_direction",
    };

    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String ARG_PNR_ID = "arg:exchangedPnrId";

    private static final String ARG_PNR_REVISION = "arg:exchangedPnrRevision";

    private static final String ARG_EXCHANGE_ID = "arg:exchangeId";
    private static final String ARG_INWARD_FOLDER = "arg:exchangeToInwardFolder";
    private static final String ARG_OUTWARD_FOLDER = "arg:exchangeToOutwardFolder";

    private static final String ARG_JOURNEY_TYPE = "arg:exchangedJourneyType";

    /**
     * Key under which onSaveInstanceState stores exchangeToken, so a recreated fragment looks up
     * the same service entry.
     */
    private static final String STATE_TOKEN = "state:exchangeToken";

    /**
     * Loader ids; each callback object checks the id it receives and reacts only to its own
     * loader.
     */
    private static final int LOADER_DETAILS = 160329;
    private static final int LOADER_PNR = 160330;

    /**
     * Set as soon as bindService is called and cleared after unbinding; exchangeService becomes
     * non-null only later, in onServiceConnected, so isServiceBound needs both.
     */
    private boolean serviceBound;
    private String pnrId;

    private String exchangeId;
    private ExchangeFolder outwardFolder;
    private ExchangeFolder inwardFolder;
    private String pnrRevision;

    private TravelDocumentDirection journeyType;
    /**
     * Key of this exchange's entry in the service; either restored from saved state or derived
     * from exchangeId on first use in getExchangeToken.
     */
    private String exchangeToken;
    private ExchangeService exchangeService;
    /**
     * Results of the two loaders; each stays null until its load finishes and is set back to null
     * on reset, and the trip views are bound only while both are present.
     */
    private Exchange exchangeDetails;
    private OrderBookingModel pnr;

    private StatefulView stateView;

    private View exchangedFromHeader;
    private ViewGroup exchangedFromFoldersContainer;
    private FolderView exchangedFromOutwardFolder;
    private FolderView exchangedFromInwardFolder;

    private View exchangeToHeader;
    private ViewGroup exchangeToFoldersContainer;
    private FolderView exchangeToOutwardFolder;
    private FolderView exchangeToInwardFolder;
    private ViewGroup exchangeMessageContainer;
    private ImageView exchangeMessageIcon;
    private TextView exchangeMessage;
    private ProgressButton confirmButton;

    /**
     * On connect, the listener is registered before the status request is sent, so the change
     * caused by that request reaches this fragment; the views are then redrawn because state
     * lookups now return entries.
     */
    private final ServiceConnection exchangeServiceConnection =
        new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) {
                exchangeService = ((ExchangeService.LocalBinder) service).getService();
                exchangeService.setListener(exchangeListener);
                requestStatusIfNeeded();
                updateAllViews();
            }

            // Dropping the service makes isServiceBound false, so every state lookup returns null
            // afterwards.
            @Override public void onServiceDisconnected(ComponentName name) {
                exchangeService.setListener(null);
                exchangeService = null;
            }
        };

    /**
     * The service reports changes for any exchange; only a change for this fragment's token
     * triggers a redraw, and a toast with the state's title appears for every status except 8,
     * whose title is shown inside the HTML message by updateMessage instead.
     */
    private final ExchangeService.ExchangeListener exchangeListener =
        new ExchangeService.ExchangeListener() {
            @Override public void onExchangeChanged(
                    String exchangeToken, ExchangeService.ExchangeState state) {
                // With no view yet and no restored token, getExchangeToken returns null, equals is
                // false and the change is ignored.
                if (exchangeToken.equals(getExchangeToken())) {
                    updateAllViews();

                    if (state.status != 8
                            && state.title != null) {
                        Toast.makeText(getContext(), state.title, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

    /**
     * Callbacks for the exchange details loader; the account is taken from the fragment itself.
     */
    private final LoaderManager.LoaderCallbacks<Exchange> detailsLoaderCallbacks =
        new AccountLoaderCallbacks<Exchange>() {
            @Override public void onLoaderReset(Loader<Exchange> loader) {
                super.onLoaderReset(loader);
                if (loader.getId() == LOADER_DETAILS) {
                    exchangeDetails = null;
                    updateViews();
                }
            }

            @Override public Account2 getAccount() {
                return ExchangeSummaryFragment.this.getAccount();
            }

            @Override
            public Loader<Exchange> createAccountLoader(
                    int id, Bundle args, Account2 account) {
                // An empty or null exchangeId yields no loader, so exchangeDetails stays null and
                // both the message and the confirm button stay hidden.
                if (id == LOADER_DETAILS && !TextUtils.isEmpty(exchangeId)) {
                    return new ExchangeLoader(getActivity(), exchangeId);
                }

                return null;
            }

            @Override
            public void onLoadFinished(Loader<Exchange> loader, Exchange exchange) {
                super.onLoadFinished(loader, exchange);
                if (loader.getId() == LOADER_DETAILS) {
                    exchangeDetails = exchange;
                    updateViews();
                }
            }
        };

    /**
     * Callbacks for the booking record loader, following the same pattern as the details
     * callbacks.
     */
    private final LoaderManager.LoaderCallbacks<OrderBookingModel> pnrLoaderCallbacks =
        new AccountLoaderCallbacks<OrderBookingModel>() {
            @Override public void onLoaderReset(Loader<OrderBookingModel> loader) {
                super.onLoaderReset(loader);
                if (loader.getId() == LOADER_PNR) {
                    pnr = null;
                    updateViews();
                }
            }

            @Override public Account2 getAccount() {
                return ExchangeSummaryFragment.this.getAccount();
            }

            @Override
            public Loader<OrderBookingModel> createAccountLoader(
                    int id, Bundle args, Account2 account) {
                // An empty or null pnrId yields no loader, so pnr stays null and the trip views
                // are never bound.
                if (id == LOADER_PNR && !TextUtils.isEmpty(pnrId)) {
                    return new FilteredRecordLoader(getActivity(), pnrId)
                            .withProjection(FOLDER_COLUMNS);
                }

                return null;
            }

            @Override
            public void onLoadFinished(Loader<OrderBookingModel> loader, OrderBookingModel pnr) {
                super.onLoadFinished(loader, pnr);
                if (loader.getId() == LOADER_PNR) {
                    // The outer field is qualified because the parameter has the same name.
                    ExchangeSummaryFragment.this.pnr = pnr;
                    updateViews();
                }
            }
        };

    /**
     * One button serves every stage: status 2 starts the exchange, 4 opens payment for the
     * exchange price, and 6 to 8 leave the screen; any other status, or no state while the service
     * is not connected, does nothing.
     */
    private View.OnClickListener confirmClickListener =
        new View.OnClickListener() {
            @Override public void onClick(View v) {
                ExchangeService.ExchangeState state = getExchangeState();
                if (state == null) {
                    return;
                }

                switch (state.status) {
                    case 2:
                    	startExchange();
                        break;

                    case 4:
                        Extras extras = new Extras();
                        extras.setExchangeInfo(exchangeId);
                        // updateConfirmButton shows the button only when exchangeDetails is
                        // non-null, so the price read here comes from loaded details.
                        extras.setExchangePrice(exchangeDetails.cents);
                        startActivity(ExchangePaymentActivity.createIntent(getContext(), extras,
                                pnrId, outwardFolder, inwardFolder, getScreenTracker()));
                        break;

                    case 6:
                    case 7:
                    case 8:
                    	openPnrOrHome();
                        break;

                    default:
                        break;
                }

            }
        };

    /**
     * Returns true when the back press was handled here: for statuses 6 to 8 it leaves through
     * openPnrOrHome; for any other status, or with no state, it returns false and the caller
     * handles back as usual.
     */
    public boolean handleBackPress() {
        final ExchangeService.ExchangeState state = getExchangeState();
        if (state == null) {
            return false;
        }

        switch (state.status) {
            case 6:
            case 7:
            case 8:
                openPnrOrHome();
                return true;

            default:
                return false;
        }

    }

    /**
     * Re-reads the state so both callers reach the same target: statuses 6 and 7 go to the home
     * screen and status 8 to this booking's details; FLAG_ACTIVITY_CLEAR_TOP brings an existing
     * instance of the target to the front and finishes the activities above it.
     */
    private void openPnrOrHome() {
        final ExchangeService.ExchangeState state = getExchangeState();
        if (state == null) {
            return;
        }

        switch (state.status) {
            case 6:
            case 7:
                startActivity(HomeActivity.createIntent(getContext()).addFlags(Intent
	            .FLAG_ACTIVITY_CLEAR_TOP));
                break;

            case 8:
                startActivity(PnrDetailsActivity.pnrDetailsIntent(getContext(),
                        new TrackingContext(TrackingPath.of("tickets", "future"), getTrackingLabel
	                        ()), pnrId, false).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            default:
                break;
        }
    }

    /**
     * Creates a new {@link ExchangeSummaryFragment} with the provided data.
     */
    public static ExchangeSummaryFragment newInstance(String exchangeId, String pnrId,
            TravelDocumentDirection journeyType, String pnrRevision,
            ExchangeFolder outwardFolder, ExchangeFolder inwardFolder) {

        // journeyType is stored as its API string and converted back in onCreate; the folders
        // travel as Parcelables, and either may be null, in which case bindExchangeFolder hides
        // the matching replacement trip view.
        final ExchangeSummaryFragment fragment = new ExchangeSummaryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EXCHANGE_ID, exchangeId);
        args.putParcelable(ARG_INWARD_FOLDER, inwardFolder);
        args.putParcelable(ARG_OUTWARD_FOLDER, outwardFolder);
        args.putString(ARG_JOURNEY_TYPE, TravelDocumentDirection.toApiValue(journeyType));
        args.putString(ARG_PNR_ID, pnrId);
        args.putString(ARG_PNR_REVISION, pnrRevision);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("tickets", "future", "details", "exchange", "summary");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loaders are started here, after onCreate has set exchangeId and pnrId, which
        // createAccountLoader checks before creating a loader.
        getLoaderManager().initLoader(LOADER_DETAILS, null, detailsLoaderCallbacks);
        getLoaderManager().initLoader(LOADER_PNR, null, pnrLoaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // getArguments must return the bundle set by newInstance; a null bundle would throw here.
        pnrId = arguments.getString(ARG_PNR_ID);
        exchangeId = arguments.getString(ARG_EXCHANGE_ID);
        inwardFolder = arguments.getParcelable(ARG_INWARD_FOLDER);
        outwardFolder = arguments.getParcelable(ARG_OUTWARD_FOLDER);
        journeyType = TravelDocumentDirection.fromApiValue(arguments.getString(ARG_JOURNEY_TYPE));
        pnrRevision = arguments.getString(ARG_PNR_REVISION);

        // Only a restored token is read here; a fresh fragment derives its token later in
        // getExchangeToken, once a view exists.
        if (savedInstanceState != null) {
            exchangeToken = savedInstanceState.getString(STATE_TOKEN);
        }

        // Binding here and unbinding in onDestroy keep the service connection alive across view
        // recreation.
        bindExchangeService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exchange_summary, container, false);
    }

    @Override
    public void onDestroy() {
        unbindExchangeService();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops all view references so the fragment holds no views once they are destroyed; the
        // redraw methods check getView before using them.
        stateView = null;
        exchangedFromHeader = null;
        exchangedFromFoldersContainer = null;
        exchangedFromOutwardFolder = null;
        exchangedFromInwardFolder = null;
        exchangeToHeader = null;
        exchangeToFoldersContainer = null;
        exchangeToOutwardFolder = null;
        exchangeToInwardFolder = null;
        exchangeMessageContainer = null;
        exchangeMessageIcon = null;
        exchangeMessage = null;
        confirmButton = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TOKEN, exchangeToken);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ScrollView contentView = (ScrollView) view.findViewById(R.id.scroll_view);

        // The state view switches between the scroll view holding the content and its own states,
        // using the not-available title for its empty state.
        stateView = (StatefulView) view.findViewById(R.id.state);
        stateView.setEmptyTitle(R.string.ui_pnr_pnrNotAvailable);
        stateView.setDataView(contentView);
        exchangedFromHeader = view.findViewById(R.id.exchanged_from_header);
        exchangedFromFoldersContainer = (ViewGroup) view.findViewById(R.id
	        .exchanged_from_folders_container);
        exchangedFromOutwardFolder = (FolderView) view.findViewById(R.id
	        .exchanged_from_outward_folder);
        exchangedFromInwardFolder = (FolderView) view.findViewById(R.id
	        .exchanged_from_inward_folder);
        exchangeToHeader = view.findViewById(R.id.exchange_to_header);
        exchangeToFoldersContainer = (ViewGroup) view.findViewById(R.id
	        .exchange_to_folders_container);
        exchangeToOutwardFolder = (FolderView) view.findViewById(R.id.exchange_to_outward_folder);
        exchangeToInwardFolder = (FolderView) view.findViewById(R.id.exchange_to_inward_folder);
        exchangeMessageContainer = (ViewGroup) view.findViewById(R.id.exchange_message_container);
        exchangeMessageIcon = (ImageView) view.findViewById(R.id.exchange_message_icon);
        exchangeMessage = (TextView) view.findViewById(R.id.exchange_message);
        // LinkMovementMethod lets link spans in the message text, such as those from the HTML
        // message, respond to taps.
        exchangeMessage.setMovementMethod(LinkMovementMethod.getInstance());
        confirmButton = (ProgressButton) view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(confirmClickListener);

        // Draws whatever the loaders or the service delivered before this view existed.
        updateViews();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Redraws the status-driven views once more after the framework restores view state.
        updateAllViews();
    }

    /**
     * Binds the four trip views only when both loader results are present, then refreshes the
     * status-driven parts; while either result is missing, the trip views keep what they showed
     * before.
     */
    private void updateViews() {
        if (getView() == null) {
            return;
        }

        if (exchangeDetails != null && pnr != null) {
            showFolder(Direction.OUTWARD);
            showFolder(Direction.INWARD);
            bindExchangeFolder(Direction.OUTWARD);
            bindExchangeFolder(Direction.INWARD);
        }

        updateAllViews();
    }

    /**
     * Shows the booking's current trip for one direction: outward uses the first trip and inward
     * the last, and a direction not covered by journeyType hides its view. For example, with
     * journeyType OUTWARD the inward view is hidden even if the booking has a last trip.
     */
    private void showFolder(Direction direction) {
        Folder folder;
        FolderView folderView;

        if (direction == Direction.OUTWARD) {
            folder = (journeyType == TravelDocumentDirection.OUTWARD
                    || journeyType == TravelDocumentDirection.ROUND_TRIP) ? pnr.getFirstTrip()
	                    : null;
            folderView = exchangedFromOutwardFolder;
        } else {
            folder = (journeyType == TravelDocumentDirection.INWARD
                    || journeyType == TravelDocumentDirection.ROUND_TRIP) ? pnr.getLastTrip()
	                    : null;
            folderView = exchangedFromInwardFolder;
        }

        if (folder == null) {
            folderView.setVisibility(View.GONE);
        } else {
            // roundTrip is true whenever the booking has a last trip, whatever the journeyType.
            boolean roundTrip = (pnr.getLastTrip() != null);
            // Station details come from the booking's places, looked up by the trip's station ids.
            Station original = pnr.getPlace(folder.departureStationId);
            Station destination = pnr.getPlace(folder.arrivalStationId);
            folderView.bind(folder.departureDate, original, folder.arrivalDate, destination,
                    roundTrip, folder.direction);
            folderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Can be called before the view exists or after it is gone, since it returns early then; each
     * step reads the service state afresh.
     */
    private void updateAllViews() {
        if (getView() == null) {
            return;
        }

        updateFolderVisibility();
        updateMessage();
        updateConfirmButton();
        updateProgress();
        updateStateView();
    }

    /**
     * Shows the replacement trip for one direction from the folder given at creation, building
     * Station objects from the folder's strings rather than from the booking's places; a null
     * folder hides the view. The direction passed to the view is the parameter itself, not a value
     * read from data.
     */
    private void bindExchangeFolder(Direction direction) {
        final ExchangeFolder folder;
        final FolderView folderView;

        if (direction == Direction.OUTWARD) {
            folder = outwardFolder;
            folderView = exchangeToOutwardFolder;
        } else {
            folder = inwardFolder;
            folderView = exchangeToInwardFolder;
        }

        if (folder == null) {
            folderView.setVisibility(View.GONE);
        } else {
            boolean roundTrip = pnr.getLastTrip() != null;
            Station original = new Station();
            original.name = folder.departureStationId;
            original.parentName = folder.departureStationName;
            Station destination = new Station();
            destination.name = folder.arrivalStationId;
            destination.parentName = folder.arrivalStationName;
            folderView.bind(folder.departureDate, original, folder.arrivalDate, destination,
                    roundTrip, direction);
            folderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both sections first, so with no state or with an unlisted status they stay hidden;
     * only statuses 2 to 5 show them.
     */
    private void updateFolderVisibility() {
        exchangedFromHeader.setVisibility(View.GONE);
        exchangedFromFoldersContainer.setVisibility(View.GONE);
        exchangeToHeader.setVisibility(View.GONE);
        exchangeToFoldersContainer.setVisibility(View.GONE);

        ExchangeService.ExchangeState state = getExchangeState();

        if (state == null) {
            return;
        }

        switch (state.status) {
            case 2:
            case 3:
            case 4:
            case 5:
                exchangedFromHeader.setVisibility(View.VISIBLE);
                exchangedFromFoldersContainer.setVisibility(View.VISIBLE);
                exchangeToHeader.setVisibility(View.VISIBLE);
                exchangeToFoldersContainer.setVisibility(View.VISIBLE);
                break;

            case 6:
            case 7:
            case 8:
                exchangedFromHeader.setVisibility(View.GONE);
                exchangedFromFoldersContainer.setVisibility(View.GONE);
                exchangeToHeader.setVisibility(View.GONE);
                exchangeToFoldersContainer.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Locks the activity's UI and navigation while the status is 3 or 5 and unlocks both for every
     * other status; with no state the lock is left as it was.
     */
    private void updateProgress() {
        if (getView() == null) {
            return;
        }

        ExchangeService.ExchangeState state = getExchangeState();
        if (state == null) {
            return;
        }

        boolean show = (state.status == 3 || state.status == 5);

        BaseActivity activity = getCaptainActivity();
        if (activity != null) {
            if (show) {
                activity.lockUi();
                activity.lockNavigation();
            } else {
                activity.unlockUi();
                activity.unlockNavigation();
            }
        }
    }

    /**
     * The button starts hidden and stays hidden without exchange details or state; otherwise its
     * text, spinner and enabled flag follow the status, and it is shown even for an unlisted
     * status, then keeping its previous text.
     */
    private void updateConfirmButton() {
        confirmButton.setVisibility(View.GONE);

        if (exchangeDetails == null) {
            return;
        }

        ExchangeService.ExchangeState state = getExchangeState();
        if (state == null) {
            return;
        }

        switch (state.status) {
            case 2:
                confirmButton.setText(R.string.ui_pnr_exchange_summary_actionConfirm);
                confirmButton.setIsLoading(false);
                confirmButton.setEnabled(true);
                break;

            case 4:
                // Status 4 formats the price from the exchange's cents and currency and inserts it
                // at the price placeholder of the pay string.
                Context context = getContext();
                CharSequence price = CurrencyFormatter.formatCurrencySpanned(
                        context,
                        exchangeDetails.cents,
                        exchangeDetails.currency);
                confirmButton.setText(
                        PlaceholderText.fromResource(
                                context, R.string.ui_pnr_exchange_summary_actionPay)
                                .put("price", price)
                                .build());
                confirmButton.setIsLoading(false);
                confirmButton.setEnabled(true);
                break;

            case 3:
            case 5:
                confirmButton.setText(R.string.ui_pnr_exchange_summary_actionExchanging);
                confirmButton.setIsLoading(true);
                confirmButton.setEnabled(false);
                break;

            case 6:
            case 7:
            case 8:
                confirmButton.setText(R.string.ui_ok);
                confirmButton.setIsLoading(false);
                confirmButton.setEnabled(true);
                break;

            default:
                break;
        }

        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same early exits as the button. Statuses 2 to 5 show the exchange summary with no
     * icon, 6 the success message with a success icon, 7 a fixed string and 8 HTML built from the
     * state's title and subtitle, both of the last two with an error icon.
     */
    private void updateMessage() {
        exchangeMessageContainer.setVisibility(View.GONE);

        if (exchangeDetails == null) {
            return;
        }

        ExchangeService.ExchangeState state = getExchangeState();
        if (state == null) {
            return;
        }

        Context context = getContext();

        switch (state.status) {
            case 2:
            case 3:
            case 4:
            case 5:
                exchangeMessage.setText(exchangeDetails.getSummary(context, getAccount()));
                exchangeMessageIcon.setVisibility(View.GONE);
                break;

            case 6:
                exchangeMessage.setText(exchangeDetails.getSuccessMessage(context));
                exchangeMessageIcon.setVisibility(View.VISIBLE);
                exchangeMessageIcon.setImageResource(R.drawable.ic_circle_success);
                break;

            case 7:
                exchangeMessage.setText(R.string.ui_pnr_exchange_summary_delayed);
                exchangeMessageIcon.setVisibility(View.VISIBLE);
                exchangeMessageIcon.setImageResource(R.drawable.ic_circle_error);
                break;

            case 8:
                exchangeMessage.setText(HtmlUtils.fromHtml(
                        exchangeDetails.getHtmlMessage(context, state.title, state.subtitle)));
                exchangeMessageIcon.setVisibility(View.VISIBLE);
                exchangeMessageIcon.setImageResource(R.drawable.ic_circle_error);
                break;

            default:
                break;
        }

        exchangeMessageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the state view's state from the status and the loaded data: no state or status 1
     * gives 669; statuses 2 to 5 give 667 until both loader results exist and 666 after that; 6 to
     * 8 always give 666; any other status gives 667.
     */
    private void updateStateView() {
        ExchangeService.ExchangeState state = getExchangeState();

        if (state == null) {
            stateView.setState(669);
            return;
        }

        switch (state.status) {
            case 1:
                stateView.setState(669);
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                if (exchangeDetails == null || pnr == null) {
                    stateView.setState(667);
                } else {
                    stateView.setState(666);
                }
                break;

            case 6:
            case 7:
            case 8:
                stateView.setState(666);
                break;

            default:
                stateView.setState(667);
        }
    }

    /**
     * getActivity is non-null here because this runs from onCreate; BIND_AUTO_CREATE starts the
     * service if it is not already running.
     */
    private void bindExchangeService() {
        Context context = getActivity();
        context.bindService(
                ExchangeService.createServiceIntent(context),
                exchangeServiceConnection,
                Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * Clears the listener first so no further callbacks reach this fragment; onServiceDisconnected
     * is not called for a normal unbind, so the listener has to be removed here.
     */
    private void unbindExchangeService() {
        if (serviceBound) {
            if (exchangeService != null) {
                exchangeService.setListener(null);
            }

            getActivity().unbindService(exchangeServiceConnection);
            serviceBound = false;
        }
    }

    /**
     * Sends the confirm request as a service intent with the account's user id, exchange id and
     * booking revision; the outcome arrives later through the listener. Does nothing while the
     * service is not connected.
     */
    private void startExchange() {
        if (isServiceBound()) {
            Context context = getContext();
            context.startService(
                    ExchangeService.createConfirmIntent(
                            context, getAccount().getUserId(), exchangeId, pnrRevision));
        }
    }

    /**
     * Asks the service for this exchange's state through an init intent; the answer arrives
     * through the listener.
     */
    private void requestExchangeStatus() {
        if (isServiceBound()) {
            Context context = getContext();
            context.startService(
                    ExchangeService.createInitIntent(context, getAccount().getUserId(), exchangeId));
        }
    }

    /**
     * Null whenever the service is not connected, and every caller then shows or does nothing.
     */
    private ExchangeService.ExchangeState getExchangeState() {
        if (isServiceBound()) {
            return exchangeService.getEntry(getExchangeToken());
        }

        return null;
    }

    /**
     * Derives the token from exchangeId the first time it is needed once a view exists; before
     * that, and with no restored token, it returns null.
     */
    private String getExchangeToken() {
        if (getView() != null && TextUtils.isEmpty(exchangeToken)) {
            exchangeToken = ExchangeService.toExchangeId(exchangeId);
        }

        return exchangeToken;
    }

    /**
     * Requests status only when the service has no entry for this token or its status is 1, so an
     * entry already past status 1 is not asked for again.
     */
    private void requestStatusIfNeeded() {
        ExchangeService.ExchangeState state = getExchangeState();
        if (state == null || state.status == 1) {
            requestExchangeStatus();
        }
    }

    private boolean isServiceBound() {
        return (serviceBound && exchangeService != null);
    }

    /**
     * Fixed description of one replacement trip, passed into this fragment and on to the payment
     * activity as a Parcelable.
     */
    public static final class ExchangeFolder implements Parcelable {

        /**
         * Reads through the private Parcel constructor, which passes the supplied class loader on
         * to the ZonedInstant reads.
         */
        public static final DefaultLoaderCreator<ExchangeFolder> CREATOR =
                new DefaultLoaderCreator<ExchangeFolder>() {
                    @Override public ExchangeFolder createFromParcel(Parcel source,
	                    ClassLoader loader) {
                        return new ExchangeFolder(source, loader);
                    }

                    @Override public ExchangeFolder[] newArray(int size) {
                        return new ExchangeFolder[size];
                    }
                };

        public final ZonedInstant departureDate;

        public final String departureStationId;

        public final String departureStationName;

        public final ZonedInstant arrivalDate;

        public final String arrivalStationId;

        public final String arrivalStationName;

        public ExchangeFolder(ZonedInstant departureDate, String departureStationId, String
	            departureStationName, ZonedInstant arrivalDate, String arrivalStationId, String
	            arrivalStationName) {

            this.departureDate = departureDate;
            this.departureStationId = departureStationId;
            this.departureStationName = departureStationName;
            this.arrivalDate = arrivalDate;
            this.arrivalStationId = arrivalStationId;
            this.arrivalStationName = arrivalStationName;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one side
         * without the other garbles every field after the change.
         */
        private ExchangeFolder(Parcel source, ClassLoader classLoader) {
            departureDate = source.readParcelable(classLoader);
            departureStationId = source.readString();
            departureStationName = source.readString();
            arrivalDate = source.readParcelable(classLoader);
            arrivalStationId = source.readString();
            arrivalStationName = source.readString();
        }

        public static Builder builder() {
            return new Builder();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(departureDate, flags);
            dest.writeString(departureStationId);
            dest.writeString(departureStationName);
            dest.writeParcelable(arrivalDate, flags);
            dest.writeString(arrivalStationId);
            dest.writeString(arrivalStationName);
        }

        /**
         * Collects the six fields in any order; any field left unset is null in the built folder.
         */
        public static class Builder {

            private ZonedInstant departureDate;
            private String departureStationId;
            private String departureStationName;
            private ZonedInstant arrivalDate;
            private String arrivalStationId;
            private String arrivalStationName;

            public Builder setDepartureDate(ZonedInstant departureDate) {
                this.departureDate = departureDate;
                return this;
            }

            /**
             * Each station's id and name are set together.
             */
            public Builder setDepartureStation(String departureStationId,
	                String departureStationName) {
                this.departureStationId = departureStationId;
                this.departureStationName = departureStationName;
                return this;
            }

            public Builder setArrivalDate(ZonedInstant arrivalDate) {
                this.arrivalDate = arrivalDate;
                return this;
            }

            public Builder setArrivalStation(String arrivalStationId, String arrivalStationName) {
                this.arrivalStationId = arrivalStationId;
                this.arrivalStationName = arrivalStationName;
                return this;
            }

            public ExchangeFolder build() {
                return new ExchangeFolder(
                        departureDate, departureStationId, departureStationName,
                        arrivalDate, arrivalStationId, arrivalStationName);
            }
        }
    }

}
