/*
 * Runs identification-document work for the booking flow on a background task and hands the
 * outcome to a bound client. A caller builds an intent with buildIdentificationDocumentIntent
 * carrying the user id, the rule's API value and an array of passenger requests, and createTask
 * turns that action into an IdentificationDocumentTask. The task calls the API for each request,
 * writes any returned document and addresses to the content provider in one batch, and collects an
 * Identification per usable document id according to the rule's selection mode. It then posts a
 * ResultRunnable to the main looper, which calls the ResultListener registered through LocalBinder
 * with either the collected identifications or the per-passenger error map.
 */
package com.raldatra.android;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.raldatra.android.app.TaskIntentService;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.ResponseMapper;
import com.raldatra.android.http.model.Address2;
import com.raldatra.android.http.model.CarrierDocumentRule;
import com.raldatra.android.http.model.request.Identification;
import com.raldatra.android.http.model.response.IdentificationResponse;
import com.raldatra.android.metadata.IdentificationDocumentMetadata;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.widget.PassengersIdentificationDocumentsPageView.PassengerDocumentRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Background service used to execute requests related to booking process requirements (e.g. identification documents).
 */
public final class BookingRequirementsService extends TaskIntentService {
    /**
     * Tag passed to Logger when a database batch fails.
     */
    private static final String TAG3 = Logger.truncateTag("BookingRequirementsService");

    /**
     * The only action createTask recognises; any other action string yields a null task.
     */
    public static final String ACTION_IDENTIFICATION_DOCUMENT = "com.raldatra.android.action.IDENTIFICATION_DOCUMENT";

    /**
     * Extra keys written by buildIdentificationDocumentIntent and read back in
     * IdentificationDocumentTask.process; the rule travels as its API string and the requests as a
     * Parcelable array.
     */
    public static final String EXTRA_USER_ID = "com.raldatra.android.extra.USER_ID";
    public static final String EXTRA_IDENTIFICATION_DOCUMENT_REQUESTS = "com.raldatra.android.extra.IDENTIFICATION_DOCUMENT_REQUESTS";
    public static final String EXTRA_IDENTIFICATION_DOCUMENT_SYSTEM = "com.raldatra.android.extra.IDENTIFICATION_DOCUMENT_SYSTEM";

    /**
     * Returned from onBind so that in-process clients can reach this instance through
     * LocalBinder.getService and register a listener.
     */
    private final IBinder localBinder = new LocalBinder();

    /**
     * Results are posted here so that ResultListener callbacks run on the main thread, not on the
     * thread that runs the task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Accepts only identification tasks, so hasPendingIdentificationTask ignores any other kind of
     * task.
     */
    private final Predicate<Task> identificationFilter = new Predicate<Task>() {
        @Override
        public boolean test(Task task) {
            return task instanceof IdentificationDocumentTask;
        }
    };

    /**
     * Read when a ResultRunnable runs, not when it is posted; if it is null at that moment the
     * result is dropped.
     */
    private ResultListener listener;

    /**
     * Builds an intent aimed at this service with no action or extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, BookingRequirementsService.class);
    }

    @Override
    protected Task createTask(Intent intent, String action, int accountId) {
        // Maps the intent action to the task that will process it; only
        // ACTION_IDENTIFICATION_DOCUMENT produces a task.
        switch (action) {
            case ACTION_IDENTIFICATION_DOCUMENT:
                return new IdentificationDocumentTask(intent, accountId);
            default:
                return null;
        }
    }

    /**
     * Helper method to build a request for the generation of identification document.
     * @param context a context.
     * @param userId the current user.
     * @param system the document rule.
     * @param requests a list of PassengerDocumentRequest.
     * @return the configured Intent.
     */
    public Intent buildIdentificationDocumentIntent(
        Context context,
        String userId,
        CarrierDocumentRule system,
        List<PassengerDocumentRequest> requests
    ) {
        // The rule is encoded with CarrierDocumentRule.toApiValue so that process can rebuild it
        // with fromApiValue, and the list is copied into a typed array so it can be stored as a
        // Parcelable array extra.
        return TaskIntent.create(context, BookingRequirementsService.class)
            .setAction(ACTION_IDENTIFICATION_DOCUMENT)
            .putExtra(EXTRA_USER_ID, userId)
            .putExtra(EXTRA_IDENTIFICATION_DOCUMENT_SYSTEM, CarrierDocumentRule.toApiValue(system))
            .putExtra(EXTRA_IDENTIFICATION_DOCUMENT_REQUESTS, requests.toArray(new PassengerDocumentRequest[requests.size()]));
    }

    /**
     * Sets the result listener that this service must notify.
     * @param listener the listener or null.
     */
    public void setResultListener(ResultListener listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The value returned by the base class is ignored; clients always receive localBinder.
        super.onBind(intent);
        return localBinder;
    }

    /**
     * Uses anyMatch with identificationFilter to tell whether an identification task is still held
     * by the service.
     */
    public boolean hasPendingIdentificationTask() {
        return anyMatch(identificationFilter);
    }

    /**
     * The class used for the client Binder.
     */
    public final class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can obtain the service from the binder.
         */
        BookingRequirementsService getService() {
            return BookingRequirementsService.this;
        }
    }

    private final class IdentificationDocumentTask extends Task {
        public IdentificationDocumentTask(Intent intent, int accountId) {
            super(intent, accountId);
        }

        /**
         * Inserts the ID document and its address information in database.
         * @return the IdentityDocument id inserted, null if an error occurred.
         */
        private String insertIdentificationDocument(IdentificationResponse result) {
            // The initial capacity covers the document plus one address; the list grows if the
            // response has more addresses.
            ArrayList<ContentProviderOperation> ops = new ArrayList<>(2);
            ops.add(ContentProviderOperation
                    .newInsert(ProviderContract.IdentificationDocuments.identificationDocumentsUri)
                    .withValues(result.identificationDocument.toContentValues(true))
                    .build());

            // The document insert is always first in the batch; with a null address list, only the
            // document is inserted.
            if (result.addresses != null) {
                for (Address2 a : result.addresses) {
                    ops.add(ContentProviderOperation
                            .newInsert(ProviderContract.Addresses.addressesUri)
                            .withValues(a.toContentValues(true))
                            .build());
                }
            }

            try {
                // A RemoteException or OperationApplicationException is logged and reported to
                // Crashlytics, and null is returned, so process adds neither an identification nor
                // an error for this passenger.
                getContentResolver().applyBatch(ProviderContract.baseSegment, ops);
            } catch (RemoteException | OperationApplicationException rioe) {
                Logger.logErrorWithThrowable(TAG3,
                        "Unable to insert Identification Document and corresponding address into database", rioe);
                FirebaseCrashlytics.getInstance().recordException(rioe);
                return null;
            }

            // The id comes from the API response, not from the provider's insert result.
            return result.identificationDocument.id;
        }

        /**
         * Updates the ID document and its address information in database.
         * @return the IdentityDocument id, null if an error occurred.
         */
        private String updateIdentificationDocument(IdentificationResponse result,
                                                    String identificationDocumentId,
                                                    String addressId) {

            ArrayList<ContentProviderOperation> ops = new ArrayList<>(2);
            ops.add(ContentProviderOperation
                    .newUpdate(ProviderContract.IdentificationDocuments.forId(identificationDocumentId))
                    .withValues(result.identificationDocument.toContentValues(true))
                    .build());

            // With addressId "a1" and response addresses "a1" and "a2", the batch holds the
            // document update, an update of "a1" and an insert of "a2"; a null addressId turns
            // every address into an insert.
            if (result.addresses != null) {
                for (Address2 a : result.addresses) {
                    // The known address is updated, any other one is inserted
                    if (addressId != null && addressId.equals(a.id)) {
                        ops.add(ContentProviderOperation
                                .newUpdate(ProviderContract.Addresses.forId(a.id))
                                .withValues(a.toContentValues(true))
                                .build());
                    } else {
                        ops.add(ContentProviderOperation
                                .newInsert(ProviderContract.Addresses.addressesUri)
                                .withValues(a.toContentValues(true))
                                .build());
                    }
                }
            }

            try {
                // Same failure handling as insertIdentificationDocument: log, report, return null.
                getContentResolver().applyBatch(ProviderContract.baseSegment, ops);
            } catch (RemoteException | OperationApplicationException rioe) {
                Logger.logErrorWithThrowable(TAG3,
                        "Unable to update Identification Document and corresponding address into database", rioe);
                FirebaseCrashlytics.getInstance().recordException(rioe);
                return null;
            }

            return result.identificationDocument.id;
        }

        @Override
        protected void process(Intent intent) {
            // Unwrap user account and other informations from intent.
            String userId = intent.getStringExtra(EXTRA_USER_ID);
            CarrierDocumentRule system =
                CarrierDocumentRule.fromApiValue(intent.getStringExtra(EXTRA_IDENTIFICATION_DOCUMENT_SYSTEM));

            // Entries that are not PassengerDocumentRequest instances are skipped.
            Parcelable[] parcelables = intent.getParcelableArrayExtra(EXTRA_IDENTIFICATION_DOCUMENT_REQUESTS);
            List<PassengerDocumentRequest> requests = new ArrayList<>(parcelables.length);
            for (Parcelable p : parcelables) {
                if (p instanceof PassengerDocumentRequest) {
                    requests.add((PassengerDocumentRequest) p);
                }
            }

            // Both collections accumulate across all requests; errors is keyed by the passenger's
            // request number.
            List<Identification> identifications = new ArrayList<>();
            Map<String, List<String>> errors = new ArrayMap<>();

            // Get the api client for the needed account
            ApiClient apiClient = findAccount(userId).getApiClient();

            // Declared outside the loop and reused on each iteration.
            String identificationDocumentId;
            Response<IdentificationResponse> response;
            ResponseMapper.Result<IdentificationResponse> result;
            List<String> errorMessages;

            for (PassengerDocumentRequest request : requests) {
                // Reset for each request, so a failed request cannot reuse the id produced by the
                // previous one.
                identificationDocumentId = null;

                // Requests with details create a document and requests with a country update one;
                // any other request uses a value already carried in the request, without a network
                // call.
                if (request.hasDetails()) {
                    response = null;
                    // An IOException leaves response null, and ResponseMapper.toResult then yields an
                    // unsuccessful result, so network errors follow the same error path as API
                    // errors.
                    try {
                        response = apiClient.createIdentificationDocument(request.details).execute();
                    } catch (IOException e) {
                        // handled in the finally block with a null response
                    } finally {
                        result = ResponseMapper.toResult(response);
                        if (result.isSuccessful()) {
                            // create the identification doc
                            identificationDocumentId = insertIdentificationDocument(result.value);
                        } else {
                            errorMessages = result.getErrorMessages(getApplicationContext());
                            // When getErrorMessages returns null, the failure adds nothing to
                            // errors, so the run can still be reported as a success that lacks
                            // this passenger.
                            if (errorMessages != null) {
                                errors.put(request.number, errorMessages);
                            }
                        }
                    }
                } else if (request.hasCountry()) {
                    // Same pattern as the create branch: an IOException leaves response null and
                    // falls through to the error path.
                    response = null;
                    try {
                        response = apiClient
                                .updateIdentificationDocument(request.firstName, request.country)
                                .execute();
                    } catch (IOException e) {
                        // handled in the finally block with a null response
                    } finally {
                        result = ResponseMapper.toResult(response);
                        if (result.isSuccessful()) {
                            // Update identification doc
                            identificationDocumentId = updateIdentificationDocument(result.value,
                                request.firstName,
                                request.lastName);
                        } else {
                            errorMessages = result.getErrorMessages(getApplicationContext());
                            // A second failing request with the same number would overwrite the
                            // earlier messages in errors.
                            if (errorMessages != null) {
                                errors.put(request.number, errorMessages);
                            }
                        }
                    }
                } else {
                    identificationDocumentId = request.expiryDate;
                }

                // A null or empty id from a failed call or a failed database batch means no
                // identification for this request.
                if (!TextUtils.isEmpty(identificationDocumentId)) {
                    // The selection mode is looked up for the rule from the
                    // IdentificationDocumentMetadata instance on each request that has an id.
                    IdentificationDocumentMetadata.SelectionMode mode = IdentificationDocumentMetadata.getInstance(BookingRequirementsService.this)
                            .getSelectionMode(system);

                    Identification identification;
                    // PASSENGER ties the document to the request number, and PNR keeps only the
                    // document id; any other mode throws on the task thread, so no result is
                    // posted for the run.
                    switch (mode.getMode()) {
                        case PASSENGER:
                            identification = new Identification.PassengerIdentification(request.number, identificationDocumentId);
                            break;
                        case PNR:
                            identification = new Identification.DocumentIdentification(identificationDocumentId);
                            break;
                        default:
                            throw new UnsupportedOperationException("We only manage per Passenger & per PNR document selection");
                    }

                    identifications.add(identification);
                }
            }

            // Post the runnable on the main looper to notify the listener associated to this instance.
            if (errors.isEmpty()) {
                // A single error discards all collected identifications; with no requests at all,
                // the listener receives an empty list through onRequestsReady.
                handler.post(new ResultRunnable(system, identifications, null));
            } else {
                handler.post(new ResultRunnable(system, null, errors));
            }
        }
    }

    /**
     * Carries one run's outcome to the main thread; as built in process, exactly one of requests
     * and errors is non-null.
     */
    private final class ResultRunnable implements Runnable {
        private final CarrierDocumentRule system;
        private final List<Identification> requests;
        private final Map<String, List<String>> errors;

        private ResultRunnable(CarrierDocumentRule system, List<Identification> requests, Map<String, List<String>> errors) {
            this.system = system;
            this.requests = requests;
            this.errors = errors;
        }

        @Override
        public void run() {
            if (listener != null) {
                // A null requests list selects the failure callback.
                if (requests != null) {
                    listener.onRequestsReady(system, requests);
                } else {
                    listener.onRequestsFailed(system, errors);
                }
            }
        }
    }

    /**
     * Both callbacks are invoked on the main thread through the service's handler.
     */
    public interface ResultListener {
        void onRequestsReady(CarrierDocumentRule system, List<Identification> requests);

        void onRequestsFailed(CarrierDocumentRule system, Map<String, List<String>> errors);
    }
}
