/*
 * Syncs one server response into the content provider by diffing graphs. buildOperations loads a
 * local DataGraph through buildGraph and a remote one through the subclass's buildResponseGraph,
 * lets GraphDiffer compare them, and prefixes optional wholesale table deletes. syncWithOptions
 * applies that list as one batch and then refreshes the HTTP file cache for travel documents.
 * Subclasses supply the remote graph and may change how the local graph is loaded; the SyncResult
 * passed in collects stats and error flags across both stages.
 */
package com.raldatra.android.sync.diff;

import static android.content.ContentProviderOperation.newDelete;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.RemoteException;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.provider.ProviderContract.Addresses;
import com.raldatra.android.provider.ProviderContract.AfterSalesCharges;
import com.raldatra.android.provider.ProviderContract.Cards;
import com.raldatra.android.provider.ProviderContract.Conditions;
import com.raldatra.android.provider.ProviderContract.Coupons;
import com.raldatra.android.provider.ProviderContract.Cuis;
import com.raldatra.android.provider.ProviderContract.Folders;
import com.raldatra.android.provider.ProviderContract.IdentificationDocuments;
import com.raldatra.android.provider.ProviderContract.Inquiries;
import com.raldatra.android.provider.ProviderContract.Participants;
import com.raldatra.android.provider.ProviderContract.Passengers;
import com.raldatra.android.provider.ProviderContract.PaymentCards;
import com.raldatra.android.provider.ProviderContract.Pnrs;
import com.raldatra.android.provider.ProviderContract.Proofs;
import com.raldatra.android.provider.ProviderContract.Segments;
import com.raldatra.android.provider.ProviderContract.SuggestedStations;
import com.raldatra.android.provider.ProviderContract.SuggestedTravels;
import com.raldatra.android.provider.ProviderContract.Supervisors;
import com.raldatra.android.provider.ProviderContract.TravelDocuments;
import com.raldatra.android.provider.ProviderContract.TravelDocumentsSegments;
import com.raldatra.android.provider.ProviderContract.Travellers;
import com.raldatra.android.provider.ProviderContract.Trips;
import com.raldatra.android.provider.ProviderContract.Users;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.cache.TravelDocumentCacheRequests;
import com.raldatra.android.sync.graph.DataGraph;
import com.raldatra.android.sync.graph.GraphDiffException;
import com.raldatra.android.sync.graph.GraphDiffer;
import com.raldatra.android.sync.graph.GraphFactory;
import com.raldatra.android.sync.graph.GraphIssues;
import com.raldatra.android.util.Logger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SyncDiffOperation<T extends BaseResponse> {

    protected final static String logTag = Logger.truncateTag("DiffOperation");

    private final Account2 account;

    /**
     * The resolver and file cache are shared with subclasses, which use the resolver to load local
     * graphs and to query existing rows.
     */
    protected final ContentResolver resolver;
    protected final HttpFileCache fileCache;

    SyncDiffOperation(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        this.account = account;
        this.resolver = resolver;
        this.fileCache = fileCache;
    }

    /**
     * An IOException here is logged and counted in numIoExceptions instead of being thrown, so
     * cache failures never stop the sync. The duration is logged either way.
     */
    private void applyFileCache(List<HttpFileCache.CacheRequest> requests, SyncResult result) {
        final long start = System.currentTimeMillis();
        try {
            fileCache.applyRequests(requests);
        } catch (IOException ex) {
            Logger.logErrorWithThrowable(logTag, "Error updating file cache", ex);
            ++result.stats.numIoExceptions;
        }
        final long end = System.currentTimeMillis();
        Logger.logDebug(logTag, "ApplyFileCacheBatch took: " + (end - start) + "ms");
    }

    /**
     * A fresh SyncResult is created and then discarded, so callers of this method cannot see the
     * stats or the databaseError flag.
     */
    public void sync(T response) {
        syncWithResult(response, new SyncResult());
    }

    public void syncWithResult(T response, SyncResult result) {
        syncWithOptions(response, result, false, false);
    }

    /**
     * The order matters: the database batch is applied first, so TravelDocumentCacheRequests reads
     * the updated rows when it lists cache requests. An exception from buildOperations propagates
     * and skips both steps. A database error only sets a flag, and the cache step still runs
     * afterwards.
     */
    public void syncWithOptions(T response, SyncResult result, boolean clearTravelDocuments, boolean clearUserData) {
        applyBatch(buildOperations(response, result, clearTravelDocuments, clearUserData), result);

        ArrayList<HttpFileCache.CacheRequest> requests = new ArrayList<>();

        // When travel documents are cleared, a type-wide cache request for "travel_documents" is
        // queued ahead of the per-document requests.
        if (clearTravelDocuments) {
            requests.add(HttpFileCache.CacheRequest.ofType("travel_documents"));
        }

        requests.addAll(new TravelDocumentCacheRequests(resolver, fileCache).listRequests(clearTravelDocuments));

        applyFileCache(requests, result);
    }

    /**
     * An empty list skips the provider call entirely, including the change notification.
     * RemoteException and OperationApplicationException are turned into result.databaseError =
     * true rather than thrown.
     */
    protected void applyBatch(ArrayList<ContentProviderOperation> operations, SyncResult result) {
        final long start = System.currentTimeMillis();
        if (!operations.isEmpty()) {
            try {
                resolver.applyBatch(ProviderContract.baseSegment, operations);
                // A single notification on the authority URI follows a successful batch and is
                // sent without a sync observer. It is not sent if applyBatch throws.
                resolver.notifyChange(ProviderContract.authorityUri, null, false);
            } catch (RemoteException | OperationApplicationException ex) {
                Logger.logErrorWithThrowable(logTag, "Error updating database", ex);
                result.databaseError = true;
            }
        }
        final long end = System.currentTimeMillis();
        Logger.logDebug(logTag, "ApplyBatch took: " + (end - start) + "ms");
    }

    /**
     * Any throwable from loading, diffing or building, including checked ones, is rethrown
     * unchanged. When the differ reports errors, no operations are returned and the caller's batch
     * never runs.
     */
    protected ArrayList<ContentProviderOperation> buildOperations(T response, SyncResult result, boolean clearTravelDocuments, boolean clearUserData) {
        try {
            final DataGraph localGraph = buildGraph(clearTravelDocuments, clearUserData);
            final DataGraph remoteGraph = buildResponseGraph(response);

            // The differ receives the SyncResult and the raw response as well as both graphs; its
            // operations are read only after diff() has run.
            final GraphDiffer differ = new GraphDiffer(localGraph, remoteGraph, result, response);
            differ.diff();

            final List<GraphIssues.Issue> issues = differ.getIssues();
            // Errors abort the sync with a GraphDiffException that carries the full issue list.
            // Issues that are not errors are only written to the Crashlytics log, and the sync
            // goes on.
            if (differ.hasErrors()) {
                throw new GraphDiffException(issues);
            } else if (!issues.isEmpty()) {
                FirebaseCrashlytics.getInstance().log(issues.toString());
            }

            // The wholesale deletes are placed before the differ's operations. The batch runs in
            // list order, so rows the differ inserts or updates are not wiped out by these
            // deletes.
            final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            // This clears every travel-document related table when clearTravelDocuments is set.
            if (clearTravelDocuments) {
                operations.add(newDelete(Pnrs.pnrsUri).build());
                operations.add(newDelete(Folders.foldersUri).build());
                operations.add(newDelete(Trips.tripsUri).build());
                operations.add(newDelete(Segments.segmentsUri).build());
                operations.add(newDelete(Conditions.conditionsUri).build());
                operations.add(newDelete(TravelDocuments.travelDocumentsUri).build());
                operations.add(newDelete(TravelDocumentsSegments.travelDocumentsSegmentsUri).build());
                operations.add(newDelete(Cuis.cuisUri).build());
                operations.add(newDelete(Inquiries.inquiriesUri).build());
                operations.add(newDelete(Participants.participantsUri).build());
                operations.add(newDelete(Travellers.travellersUri).build());
                operations.add(newDelete(Proofs.proofsUri).build());
            }

            // This clears every user-related table, suggestion tables included, when clearUserData
            // is set.
            if (clearUserData) {
                operations.add(newDelete(Users.usersUri).build());
                operations.add(newDelete(Supervisors.supervisorsUri).build());
                operations.add(newDelete(Passengers.passengersUri).build());
                operations.add(newDelete(Cards.cardsUri).build());
                operations.add(newDelete(SuggestedStations.suggestedStationsUri).build());
                operations.add(newDelete(SuggestedTravels.suggestedTravelsUri).build());
                operations.add(newDelete(Coupons.couponsUri).build());
                operations.add(newDelete(Addresses.addressesUri).build());
                operations.add(newDelete(IdentificationDocuments.identificationDocumentsUri).build());
                operations.add(newDelete(PaymentCards.paymentCardsUri).build());
                operations.add(newDelete(AfterSalesCharges.afterSalesChargesUri).build());
            }

            operations.addAll(differ.getOperations());
            return operations;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * The default load ignores both flags. Subclasses override it to pass one flag through to
     * GraphFactory.loadGraph.
     */
    protected DataGraph buildGraph(boolean clearTravelDocuments, boolean clearUserData) {
        return GraphFactory.loadDefaultGraph(resolver);
    }

    /**
     * This builds the remote side of the diff from the typed response; each concrete subclass
     * picks the GraphFactory builder that matches its response type.
     */
    protected abstract DataGraph buildResponseGraph(T response);

    // Lets checked exceptions of the graph diff propagate without a throws clause
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws E {
        // Erasure makes the cast unchecked at runtime, so the original throwable is thrown as it
        // is. The method never returns; its RuntimeException return type only lets callers write
        // throw rethrowUnchecked(...).
        throw (E) thrown;
    }

}
