/*
 * Turns the difference between a local data graph and a remote graph built from one API response
 * into ContentProviderOperations and SyncResult counts. diff() runs its steps in a fixed order.
 * First, a depth-first walk from the remote entry point marks each remote item as created or
 * updated, and marks relation links as new (found) or dropped (visited). Next, the response's item
 * lists produce insert and update operations plus relation-row inserts and deletes. Then explicit
 * deletions in the response cascade marks through the local graph, and local items left untouched
 * are deleted. Most problems become issues, but an unsupported response type throws
 * ClassCastException.
 */
package com.raldatra.android.sync.graph;

import android.content.ContentProviderOperation;
import android.content.SyncResult;
import android.net.Uri;

import com.raldatra.android.http.model.BaseModel;
import com.raldatra.android.http.model.ContentValuesSource;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.AccountResponse;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.http.model.response.BookingMetaResponse;
import com.raldatra.android.http.model.response.CancelBookingResponse;
import com.raldatra.android.http.model.response.CardsResponse;
import com.raldatra.android.http.model.response.ExchangeResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.http.model.response.OrderResponse;
import com.raldatra.android.http.model.response.PaymentCardResponse;
import com.raldatra.android.http.model.response.PaymentResponse;
import com.raldatra.android.sync.converter.Converters;
import com.raldatra.android.sync.converter.RelationConverter;
import com.raldatra.android.sync.converter.TypeConverter;
import com.raldatra.android.sync.graph.GraphIssues.Issue;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.stream.Stream;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.raldatra.android.sync.SyncAdapter.withOptionalPath;
import static com.raldatra.android.sync.graph.GraphIssues.error;
import static com.raldatra.android.sync.graph.GraphIssues.itemWarning;
import static com.raldatra.android.sync.graph.GraphIssues.listWarning;
import static com.raldatra.android.sync.graph.GraphIssues.warning;

/**
 * Creates the operations to be applied on the database,
 * by traversing the local graph and remote graph (built from the API response).
 */
public class GraphDiffer {

    /**
     * Tag passed to Logger.logError for the graph-consistency messages below.
     */
    private static final String TAG = Logger.truncateTag("DataGraphDiff");

    /**
     * Unlike the other three fields, response is not null-checked. A null response fails every
     * instanceof in dispatchResponseDiff, so diff() then throws ClassCastException.
     */
    private final BaseResponse response;
    /**
     * Graph built from the response. The walk sets created or updated marks on its items, and
     * diffItemList reads those marks to choose between insert and update.
     */
    private final DataGraph remoteGraph;
    /**
     * Graph built from the database. Any of its items that no step marks updated, and that has no
     * unfinished reference or foreign key, is deleted by deleteStaleItems.
     */
    private final DataGraph localGraph;
    /**
     * Each appended operation adds one to numEntries, plus one to numInserts, numUpdates or
     * numDeletes according to its kind.
     */
    private final SyncResult syncResult;

    /**
     * Ids already turned into delete operations during the current diff() run, so cascading never
     * deletes the same id twice. Ids are stored without their type.
     */
    private final Set<String> deletedIds = new HashSet<>();
    /**
     * Only dispatchResponseDiff and deleteStaleItems append here. The walk and the explicit
     * deletions only set marks on graph items.
     */
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    /**
     * Errors and warnings are collected here rather than thrown. hasErrors() looks only at errors.
     */
    private final List<Issue> issues = new ArrayList<>();

    /**
     * Fails at construction through checkNotNullWithMessage if either graph or syncResult is null.
     * response is stored as given.
     */
    public GraphDiffer(DataGraph localGraph, DataGraph remoteGraph,
                       SyncResult syncResult, BaseResponse response) {
        this.localGraph = ObjectUtils.checkNotNullWithMessage(localGraph, "Parameter localGraph cannot be null");
        this.remoteGraph = ObjectUtils.checkNotNullWithMessage(remoteGraph, "Parameter remoteGraph cannot be null");
        this.syncResult = ObjectUtils.checkNotNullWithMessage(syncResult, "Parameter syncResult cannot be null");
        this.response = response;
    }

// PUBLIC METHOD ---------------------------------------------------------------------------------

    public void diff() {
        // Clearing deletedIds stops ids from an earlier run on this instance from suppressing
        // deletes. operations, issues and the marks on graph items are not reset, so a second run
        // appends to what is already there.
        deletedIds.clear();
        DataGraph graph = remoteGraph;
        // The walk starts only from the entry point's sub-graph. Other remote items are reached
        // through referencedBy recursion, or are classified as foreign-key targets.
        Map<String, GraphItem> entryPointSubGraph = graph.getSubGraph(graph.getEntryPoint());
        diffItemsByKeys(entryPointSubGraph, entryPointSubGraph.keySet());
        // Must follow the walk, because diffItemList chooses insert or update from the created and
        // updated marks the walk sets.
        dispatchResponseDiff();
        // Sets only visited and resolved marks. The resulting row deletions come from
        // deleteStaleItems, so it has to run next.
        dispatchResponseDeletions();
        deleteStaleItems();
        finishDiff();
    }

    /**
     * Returns the field itself, not a copy, so read it after diff() has run.
     */
    public ArrayList<ContentProviderOperation> getOperations() {
        return operations;
    }

    public List<Issue> getIssues() {
        return issues;
    }

    /**
     * A single ErrorIssue makes this true. Warnings alone never do.
     */
    public boolean hasErrors() {
        return Stream.of(issues).anyMatch(Issue.ERROR_FILTER);
    }

// ADD----------------------------------------------------------------------------------------

    private void dispatchResponseDiff() {
        // The first matching instanceof wins. Anything not listed here, null included, reaches the
        // ClassCastException below.
        if (response instanceof AccountResponse) {
            diffAccountSummary((AccountResponse) response);
        } else if (response instanceof BookResponse) {
            diffOrderSummary((BookResponse) response);
        } else if (response instanceof CardsResponse) {
            diffAddressCardDocuments((CardsResponse) response);
        } else if (response instanceof CancelBookingResponse) {
            diffOrderResponse((CancelBookingResponse) response);
        } else if (response instanceof PaymentResponse) {
            diffRefundResponse((PaymentResponse) response);
        } else if (response instanceof ExchangeResponse) {
            diffPurchaseResponse((ExchangeResponse) response);
        } else if (response instanceof InquiryResponse) {
            diffBookingResponse((InquiryResponse) response);
        } else if (response instanceof OrderResponse) {
            diffTicketResponse((OrderResponse) response);
        } else if (response instanceof BookingMetaResponse) {
            diffCancellationResponse((BookingMetaResponse) response);
        } else if (response instanceof PaymentCardResponse) {
            diffPaymentCardResponse((PaymentCardResponse) response);
        } else if (response instanceof MetaAccountResponse){
            diffAccountResponse((MetaAccountResponse) response);
        } else {
            throw new ClassCastException("We only manage "
                    + AccountResponse.class.getSimpleName() + ", "
                    + BookResponse.class.getSimpleName() + ", "
                    + CardsResponse.class.getSimpleName() + ", "
                    + CancelBookingResponse.class.getSimpleName() + ", "
                    + PaymentResponse.class.getSimpleName() + ", "
                    + ExchangeResponse.class.getSimpleName() + ", "
                    + InquiryResponse.class.getSimpleName() + ", "
                    + OrderResponse.class.getSimpleName() + ", "
                    + PaymentCardResponse.class.getSimpleName() + ", "
                    + BookingMetaResponse.class.getSimpleName() + ", and "
                    + MetaAccountResponse.class.getSimpleName());
        }
    }

    /**
     * Both account-type responses go through diffUserResponse.
     */
    private void diffAccountSummary(AccountResponse response) {
        diffUserResponse(response);
    }

    private void diffAccountResponse(MetaAccountResponse response) {
        diffUserResponse(response);
    }

    /**
     * BookResponse, ExchangeResponse, PaymentResponse, OrderResponse, CancelBookingResponse and
     * BookingMetaResponse all share diffCommonItems.
     */
    private void diffOrderSummary(BookResponse response) {
        diffCommonItems(response);
    }

    private void diffPurchaseResponse(ExchangeResponse response) {
        diffCommonItems(response);
    }

    private void diffRefundResponse(PaymentResponse response) {
        diffCommonItems(response);
    }

    /**
     * Same lists as diffCommonItems minus Order and Proof, with inquiries read through
     * getInquiries().
     */
    private void diffBookingResponse(InquiryResponse response) {
        diffItemList(response.conditions, "Condition");
        diffItemList(response.cuis, "Cui");
        diffItemList(response.folders, "Folder");
        diffItemList(response.getInquiries(), "Inquiry");
        diffItemList(response.participants, "Participant");
        diffItemList(response.pnrs, "Pnr");
        diffItemList(response.segments, "Segment");
        diffItemList(response.stations, "Station");
        diffItemList(response.travelDocuments, "TravelDocument");
        diffItemList(response.passengers, "Traveller");
        diffItemList(response.trips, "Trip");
    }

    private void diffAddressCardDocuments(CardsResponse response) {
        diffItemList(response.addresses, "Address");
        diffItemList(response.getCards(), "Card");
        diffItemList(response.identificationDocuments, "IdentificationDocument");
        diffItemList(response.stations, "Station");
    }

    private void diffTicketResponse(OrderResponse response) {
        diffCommonItems(response);
    }

    private void diffOrderResponse(CancelBookingResponse response) {
        diffCommonItems(response);
    }

    private void diffCancellationResponse(BookingMetaResponse response) {
        diffCommonItems(response);
    }

    /**
     * Payment cards are the only list diffed for this response.
     */
    private void diffPaymentCardResponse(PaymentCardResponse response) {
        diffItemList(response.getPaymentCards(), "PaymentCard");
    }

    /**
     * Each type string serves both as the Converters key and as the remote sub-graph type in
     * diffItemList, so both lookups must use the same name.
     */
    private void diffCommonItems(BookingBaseResponse response) {
        diffItemList(response.conditions, "Condition");
        diffItemList(response.cuis, "Cui");
        diffItemList(response.folders, "Folder");
        diffItemList(response.inquiries, "Inquiry");
        diffItemList(response.getOrders(), "Order");
        diffItemList(response.participants, "Participant");
        diffItemList(response.pnrs, "Pnr");
        diffItemList(response.proofs, "Proof");
        diffItemList(response.segments, "Segment");
        diffItemList(response.stations, "Station");
        diffItemList(response.travelDocuments, "TravelDocument");
        diffItemList(response.passengers, "Traveller");
        diffItemList(response.trips, "Trip");
    }

    /**
     * Type names here do not follow field names: participants are diffed as Supervisor and
     * passengers as Passenger, and these names are what Converters and remoteGraph are looked up
     * with.
     */
    private void diffUserResponse(AccountBaseResponse response) {
        diffItemList(response.getUsers(), "User");
        diffItemList(response.addresses, "Address");
        diffItemList(response.afterSalesCharges, "AfterSalesCharge");
        diffItemList(response.cards, "Card");
        diffItemList(response.coupons, "Coupon");
        diffItemList(response.identificationDocuments, "IdentificationDocument");
        diffItemList(response.participants, "Supervisor");
        diffItemList(response.passengers, "Passenger");
        diffItemList(response.paymentCards, "PaymentCard");
        diffItemList(response.stations, "Station");
        diffItemList(response.getOrganizations(), "Organizations");
    }

// DELETE ----------------------------------------------------------------------------------------

    private void dispatchResponseDeletions() {
        // Only PaymentResponse, InquiryResponse, OrderResponse and BookingMetaResponse carry
        // explicit deletions. The empty branches keep the other supported types from reaching the
        // throw below.
        if (response instanceof AccountResponse) {
            // Account response has no dedicated deletion part
        } else if (response instanceof BookResponse) {
            // Order Summary has no dedicated deletion part
        } else if (response instanceof CardsResponse) {
            // Addresses, identification documents and cards response has no dedicated deletion part
        } else if (response instanceof CancelBookingResponse) {
            // Order response have no dedicated deletion part
        } else if (response instanceof PaymentResponse) {
            deleteCoupons((PaymentResponse) response);
        } else if (response instanceof ExchangeResponse) {
            // Purchase response have no dedicated deletion part
        } else if (response instanceof InquiryResponse) {
            deleteBookingPnrs((InquiryResponse) response);
        } else if (response instanceof OrderResponse) {
            deleteTicketPnrs((OrderResponse) response);
        } else if (response instanceof BookingMetaResponse) {
            deleteCancellationPnrs((BookingMetaResponse) response);
        } else if (response instanceof PaymentCardResponse) {
            // PaymentCard response has no dedicated deletion part
        } else if (response instanceof MetaAccountResponse) {
            // Account response has no dedicated deletion part
        } else {
            throw new ClassCastException("We only manage "
                    + AccountResponse.class.getSimpleName() + ", "
                    + BookResponse.class.getSimpleName() + ", "
                    + CardsResponse.class.getSimpleName() + ", "
                    + CancelBookingResponse.class.getSimpleName() + ", "
                    + PaymentResponse.class.getSimpleName() + ", "
                    + ExchangeResponse.class.getSimpleName() + ", "
                    + InquiryResponse.class.getSimpleName() + ", "
                    + OrderResponse.class.getSimpleName() + ", "
                    + PaymentCardResponse.class.getSimpleName() + ", "
                    + BookingMetaResponse.class.getSimpleName() + ", and "
                    + MetaAccountResponse.class.getSimpleName());
        }
    }

    /**
     * Each local sub-graph is keyed by its type, and that key selects the converter used to build
     * the row and relation URIs.
     */
    private void deleteStaleItems() {
        for (Map.Entry<String, Map<String, GraphItem>> entry : localGraph.subGraphs.entrySet()) {
            Map<String, GraphItem> subGraph = entry.getValue();
            TypeConverter converter = Converters.getConverter(entry.getKey());
            for (GraphItem graphItem : subGraph.values()) {
                // An item with unfinished references or foreign keys, or one that diffItem marked
                // updated because it also exists remotely, keeps its row and only loses relation
                // rows marked visited. Every other local item is deleted along with its unchecked
                // relation rows.
                if (graphItem.hasUnfinishedReference() || graphItem.hasUnfinishedForeignKey() || graphItem.isUpdated()) {
                    deleteForeignKeyReferences(graphItem);
                } else {
                    deleteItem(graphItem, converter);
                }
            }
        }
    }

    /**
     * Each listed coupon id is cascaded through the local graph with remoteItem null, which marks
     * all its links visited. Its row is removed later by deleteStaleItems unless the walk marked
     * it updated. Null ids are skipped, and an id missing locally only adds a warning.
     */
    private void deleteCoupons(PaymentResponse response) {
        if (response.meta != null && response.meta.deleted != null) {
            for (String id : response.meta.deleted.couponIds) {
                if (id != null) {
                    GraphItem itemToDelete = localGraph.getItem("Coupon", id);
                    if (itemToDelete != null) {
                        cascadeDelete(itemToDelete, null);
                    } else {
                        issues.add(itemWarning(new GraphItem("Coupon", id),
                                "Item to delete, but not found locally"));
                    }
                }
            }
        }
    }

    /**
     * Same pattern as deleteCoupons, applied to the pnr ids of an InquiryResponse.
     */
    private void deleteBookingPnrs(InquiryResponse response) {
        if (response.meta != null && response.meta.deleted != null) {
            for (String id : response.meta.deleted.pnrIds) {
                if (id != null) {
                    GraphItem itemToDelete = localGraph.getItem("Pnr", id);
                    if (itemToDelete != null) {
                        cascadeDelete(itemToDelete, null);
                    } else {
                        issues.add(itemWarning(new GraphItem("Pnr", id),
                                "Item to delete, but not found locally"));
                    }
                }
            }
        }
    }

    /**
     * Same pattern, applied to the pnr ids of an OrderResponse.
     */
    private void deleteTicketPnrs(OrderResponse response) {
        if (response.meta != null && response.meta.deleted != null) {
            for (String id : response.meta.deleted.pnrIds) {
                if (id != null) {
                    GraphItem itemToDelete = localGraph.getItem("Pnr", id);
                    if (itemToDelete != null) {
                        cascadeDelete(itemToDelete, null);
                    } else {
                        issues.add(itemWarning(new GraphItem("Pnr", id),
                                "Item to delete, but not found locally"));
                    }
                }
            }
        }
    }

    /**
     * Same pattern, applied to the pnr ids of a BookingMetaResponse.
     */
    private void deleteCancellationPnrs(BookingMetaResponse response) {
        if (response.meta != null && response.meta.deleted != null) {
            for (String id : response.meta.deleted.pnrIds) {
                if (id != null) {
                    GraphItem itemToDelete = localGraph.getItem("Pnr", id);
                    if (itemToDelete != null) {
                        cascadeDelete(itemToDelete, null);
                    } else {
                        issues.add(itemWarning(new GraphItem("Pnr", id),
                                "Item to delete, but not found locally"));
                    }
                }
            }
        }
    }

// DIFF ------------------------------------------------------------------------------------------

    private <T extends BaseModel & ContentValuesSource> void diffItemList(List<T> items, String type) {
        // A null or empty list contributes no operations and no issues.
        if (StringListUtils.isNullOrEmpty(items)) {
            return;
        }
        // This unchecked cast relies on Converters returning the converter registered for this
        // type name.
        TypeConverter<T> converter = (TypeConverter<T>) Converters.getConverter(type);
        for (T item : items) {
            // Null verification
            if (item == null) {
                // Each null entry adds its own warning, and the remaining items are still
                // processed.
                issues.add(listWarning(items,
                        "There is a null element in the tuple (probably a spare comma)"));
                continue;
            }

            // Diff
            GraphItem graphItem = remoteGraph.getItem(type, item.id);
            // An item missing from remoteGraph is skipped without any issue. An item that is
            // present but carries neither mark produces a warning and no operation.
            if (graphItem != null) {
                if (graphItem.isCreated()) {
                    insertItem(graphItem, item, converter);
                    continue;
                } else if (graphItem.isUpdated()) {
                    updateItem(graphItem, item, converter);
                    continue;
                } else {
                    issues.add(warning(item,
                            "Item in tuple but neither marked to add nor to edit"));
                }
            }
        }
    }

    /**
     * Null ids and a null map are skipped. Each remaining id is looked up in items and walked.
     */
    private void diffItemsByKeys(Map<String, GraphItem> items, Set<String> keySet) {
        GraphItem currentItem;
        if (items != null) {
            for (String id : keySet) {
                if (id != null) {
                    currentItem = items.get(id);
                    diffItemGraph(currentItem);
                }
            }
        }
    }

    private void diffItemGraph(GraphItem item) {
        // Null covers ids whose lookup found nothing.
        if (item == null) {
            return;

        } else if (item.isReady() || item.isDeleted()) {
            return; // already visited

        }
        // setDeleted(true) acts as an in-progress flag here. A cycle through referencedBy that
        // leads back to this item stops at the isDeleted check above. The flag is cleared at the
        // end, after markSynced.
        item.setDeleted(true);

        // Only items reached by this recursion compare their links (addLinks true).
        diffItem(item, true);

        // Recursion follows referencedBy, so every remote item pointing at this one is walked in
        // full. A referrer missing from remoteGraph is recorded as an error.
        if (item.hasUnfinishedReference()) {
            GraphItem referencedItem;
            for (GraphItemReference gir : item.referencedBy) {
                referencedItem = remoteGraph.getItem(gir.type, gir.id);
                if (referencedItem != null) {
                    diffItemGraph(referencedItem);
                } else {
                    issues.add(error(new GraphItem(gir.type, gir.id),
                            "Item not in remoteGraph, but referenced by " + item.toString()));
                }
            }
        }

        GraphItem foreignKeyItem;
        // Foreign-key targets are only classified, with addLinks false. They get created or
        // updated marks and, when new, found marks from linkReferences, but no cascade or link
        // comparison unless the walk reaches them as referrers.
        for (GraphItemReference gir : item.foreignKeys) {
            foreignKeyItem = remoteGraph.getItem(gir.type, gir.id);
            if (foreignKeyItem != null) {
                diffItem(foreignKeyItem, false);
            } else {
                issues.add(error(new GraphItem(gir.type, gir.id),
                        "Item not in remoteGraph, but is a foreignKey of " + item.toString()));
            }
        }

        item.markSynced();
        item.setDeleted(false);
    }

    private void diffItem(GraphItem currentItem, boolean addLinks) {
        GraphItem localItem = localGraph.getItem(currentItem.type, currentItem.id);
        // An item present locally is kept. The remote copy is marked updated if the response lists
        // it, and the local copy is marked updated so deleteStaleItems keeps its row.
        if (localItem != null) {
            markItemKept(currentItem);
            if (addLinks) {
                // cascadeDelete first marks as visited the links the remote item dropped.
                // linkReferences then marks as found the links it added.
                cascadeDelete(localItem, currentItem);
                linkReferences(localItem, currentItem);
            }
            localItem.markUpdated();
        } else {
            // A new item has no local links, so each managed foreign key whose target is in
            // remoteGraph becomes found.
            markItemAdded(currentItem);
            linkReferences(null, currentItem);
        }
    }

    private <T extends BaseModel & ContentValuesSource> void insertItem(GraphItem item,
                                                                       T model, TypeConverter<T> converter) {
        Uri uri = withOptionalPath(converter.getUri(), null); // we always insert so no id needed
        // Each call appends one row insert plus whatever relation-row operations
        // addReferenceOperations adds.
        operations.add(ContentProviderOperation.newInsert(uri).withValues(model.toContentValues(true)).build());
        syncResult.stats.numInserts += 1;
        syncResult.stats.numEntries += 1;
        addReferenceOperations(item);
    }

    private <T extends BaseModel & ContentValuesSource> void updateItem(GraphItem item,
                                                                        T model, TypeConverter<T> converter) {
        // Unlike insertItem, the model id is passed to withOptionalPath to address the existing
        // row.
        Uri uri = withOptionalPath(converter.getUri(), model.id);
        operations.add(ContentProviderOperation.newUpdate(uri)
                .withValues(model.toContentValues(false)).build());
        syncResult.stats.numUpdates += 1;
        syncResult.stats.numEntries += 1;
        addReferenceOperations(item);
    }

    /**
     * Turns the marks on this item's managed, unchecked foreign keys into relation-table rows.
     * Found means linkReferences saw a new link, which gets an insert. Visited means cascadeDelete
     * saw a dropped link, which gets a delete.
     */
    private void addReferenceOperations(GraphItem item) {
        if (item == null || item.foreignKeys.size() <= 0) {
            return;
        }
        TypeConverter converter = Converters.getConverter(item.type);
        RelationConverter rc;
        for (GraphItemReference reference : item.foreignKeys) {
            if (converter.isManagedRelationship(reference.type)) {
                rc = Converters.getRelationshipConverter(item.type, reference.type);
                if (!reference.isChecked()) {
                    if (reference.isFound()) {
                        Uri uri = rc.getContentUri();
                        operations.add(ContentProviderOperation.newInsert(uri)
                                .withValues(rc.toContentValues(item, reference)).build());
                        syncResult.stats.numInserts += 1;
                        syncResult.stats.numEntries += 1;
                        // Marking the reference checked stops deleteItem and
                        // deleteForeignKeyReferences from writing this relation again.
                        unlinkReference(item, reference, remoteGraph);
                    }
                    if (reference.isVisited()) {
                        Uri uri = rc.getContentUriFor(item, reference);
                        operations.add(ContentProviderOperation.newDelete(uri).build());
                        syncResult.stats.numDeletes += 1;
                        syncResult.stats.numEntries += 1;
                        unlinkReference(item, reference, remoteGraph);
                    }
                }
            }
        }
    }

    private void finishDiff() {
    }

// MARK ------------------------------------------------------------------------------------------

    private void markItemAdded(GraphItem item) {
        // Linear scan over the response list for this type. For example, an item with id "b"
        // against listed ids "a" and "b" is marked created at the second element, while id "c"
        // records an error naming the whole list.
        TypeConverter converter = Converters.getConverter(item.type);
        List items = converter.extractItems(response);
        if (items != null) {
            for (Object obj : items) {
                if (obj != null) {
                    BaseModel model = (BaseModel) obj;
                    if (model.id != null && model.id.equals(item.id)) {
                        item.markCreated();
                        return;
                    }
                }
            }
        }
        // Also reached when extractItems returns null, in which case the message shows null.
        issues.add(error(item, "Item not found in tuple " + items));
    }

    /**
     * Marks the item as updated when it is found in the response,
     * otherwise records an error.
     *
     * @param item The item to check
     */
    private void markItemKept(GraphItem item) {
        TypeConverter converter = Converters.getConverter(item.type);
        List items = converter.extractItems(response);
        if (items != null) {
            for (Object obj : items) {
                if (obj != null) {
                    BaseModel model = (BaseModel) obj;
                    if (model.id != null && model.id.equals(item.id)) {
                        // Marks only the remote item. diffItem marks the local copy separately.
                        item.markUpdated();
                        return;
                    }
                }
            }
        }
        issues.add(error(item, "Item not found in tuple " + items));
    }

// CASCADE DELETION ------------------------------------------------------------------------------

    private void deleteItem(GraphItem graphItem, TypeConverter converter) {
        if (deletedIds.contains(graphItem.id)) { // do not add twice when cascading
            return;
        }
        // Recorded before any operation is added, so a cascade that reaches this id again returns
        // at once.
        deletedIds.add(graphItem.id);

        // Delete item
        Uri uri = withOptionalPath(converter.getUri(), graphItem.id);
        operations.add(ContentProviderOperation.newDelete(uri).build());
        syncResult.stats.numDeletes += 1;
        syncResult.stats.numEntries += 1;

        // then purge items from relationship tables
        TypeConverter tc;
        RelationConverter rc;
        // Every managed relation not already checked by addReferenceOperations is deleted,
        // whatever its found or visited marks.
        if (graphItem.foreignKeys.size() > 0) {
            tc = converter;
            for (GraphItemReference ref : graphItem.foreignKeys) {
                if (tc.isManagedRelationship(ref.type)) {
                    rc = Converters.getRelationshipConverter(graphItem.type, ref.type);
                    if (!ref.isChecked()) {
                        uri = rc.getContentUriFor(graphItem, ref);
                        operations.add(ContentProviderOperation.newDelete(uri).build());
                        syncResult.stats.numDeletes += 1;
                        syncResult.stats.numEntries += 1;
                        // The other end is looked up in localGraph, since this item comes from
                        // there.
                        unlinkReference(graphItem, ref, localGraph);
                    }
                }
            }
        }
    }

    private void deleteForeignKeyReferences(GraphItem graphItem) {
        TypeConverter converter = Converters.getConverter(graphItem.type);
        RelationConverter rc;
        Uri uri;
        // Items without foreign keys have no relation rows to remove.
        if (graphItem.foreignKeys.size() <= 0) {
            return;
        }
        for (GraphItemReference ref : graphItem.foreignKeys) {
            if (converter.isManagedRelationship(ref.type)) {
                rc = Converters.getRelationshipConverter(graphItem.type, ref.type);
                // Kept items lose only relation rows that cascadeDelete marked visited and that no
                // earlier step has checked.
                if (!ref.isChecked() && ref.isVisited()) {
                    uri = rc.getContentUriFor(graphItem, ref);
                    operations.add(ContentProviderOperation.newDelete(uri).build());
                    syncResult.stats.numDeletes += 1;
                    syncResult.stats.numEntries += 1;
                    unlinkReference(graphItem, ref, localGraph);
                }
            }
        }
    }

// HELPER ----------------------------------------------------------------------------------------

    private void linkReferences(GraphItem localItem, GraphItem currentItem) {
        // Reference matching relies on GraphItemReference.equals, both for contains and for
        // finding the mirror entry in the target's referencedBy.
        if (currentItem != null && currentItem.foreignKeys.size() > 0) {
            TypeConverter converter = Converters.getConverter(currentItem.type);
            GraphItem item;
            GraphItemReference otherForeignKey;
            for (GraphItemReference reference : currentItem.foreignKeys) {
                if (converter.isManagedRelationship(reference.type)) {
                    item = remoteGraph.getItem(reference.type, reference.id);
                    if (item != null) {
                        // A link counts as new when there is no local item, or when the local item
                        // lacks this exact reference. Both ends are then marked found, so
                        // addReferenceOperations on this item inserts the relation row.
                        if (localItem == null || !localItem.foreignKeys.contains(reference)) {
                            otherForeignKey = new GraphItemReference(currentItem.type, currentItem.id);
                            for (GraphItemReference other : item.referencedBy) {
                                if (other.equals(otherForeignKey)) {
                                    other.markFound();
                                    break;
                                }
                            }
                            reference.markFound();
                        }
                    } else {
                        // A missing target is only logged, not recorded as an issue, so it never
                        // makes hasErrors() true.
                        Logger.logError(TAG, "We have an ItemReference in our foreignKeys, " +
                                "but no corresponding Item in remoteGraph, " +
                                "that means there is a problem with the graph creation from API Response");
                    }
                }
            }
        }
    }

    private void cascadeDelete(GraphItem localItem, GraphItem remoteItem) {
        if (localItem.isResolved()) { // already here
            return;
        }
        // Marking the item before the loops stops cycles between items that reference each other.
        localItem.markResolved();
        Map<String, GraphItem> localSubGraph;
        GraphItem referencedItem;
        GraphItemReference otherForeignKey;
        if (localItem.referencedBy.size() > 0) {
            for (GraphItemReference reference : localItem.referencedBy) {
                referencedItem = localGraph.getItem(reference.type, reference.id);
                if (referencedItem != null) {
                    // Referrers are followed only when remoteGraph has a sub-graph of their type.
                    localSubGraph = remoteGraph.getSubGraph(reference.type);
                    if (localSubGraph != null) {
                        // A referrer the remote item no longer has gets both ends marked visited
                        // and is cascaded in turn, paired with its own remote counterpart, which
                        // may be null. With remoteItem null, as for explicit deletions, this
                        // applies to every referrer.
                        if (remoteItem == null || !remoteItem.referencedBy.contains(reference)) {
                            otherForeignKey = new GraphItemReference(localItem.type, localItem.id);
                            for (GraphItemReference other : referencedItem.foreignKeys) {
                                if (other.equals(otherForeignKey)) {
                                    other.markVisited();
                                    break;
                                }
                            }
                            reference.markVisited();
                            cascadeDelete(referencedItem, remoteGraph.getItem(reference.type, reference.id));
                        }
                    }
                } else {
                    Logger.logError(TAG, "We have an ItemReference in our referencedBy, " +
                            "but no corresponding Item in localGraph, " +
                            "that means there is a problem with the graph creation from cursor");
                }
            }
        }
        // Foreign keys dropped remotely are marked visited on both ends, but their targets are not
        // cascaded.
        if (localItem.foreignKeys.size() > 0) {
            for (GraphItemReference reference : localItem.foreignKeys) {
                referencedItem = localGraph.getItem(reference.type, reference.id);
                if (referencedItem != null) {
                    if (remoteItem == null || !remoteItem.foreignKeys.contains(reference)) {
                        otherForeignKey = new GraphItemReference(localItem.type, localItem.id);
                        for (GraphItemReference other : referencedItem.referencedBy) {
                            if (other.equals(otherForeignKey)) {
                                other.markVisited();
                                break;
                            }
                        }
                        reference.markVisited();
                    }
                } else {
                    Logger.logError(TAG, "We have an ItemReference in our foreignKeys, " +
                            "but no corresponding Item in localGraph, " +
                            "that means there is a problem with the graph creation from cursor");
                }
            }
        }
    }

    /**
     * Call this method to unlink an {@link GraphItem} from its {@link GraphItemReference},
     * meaning that the relation has been managed (found or visited).
     * This will only mark the to checked and not actually remove anything.
     * So it remain simple to determine if an Item shall be marked as to be
     * deleted, meaning all {@link GraphItemReference} resolved, or not.
     *
     * @param fromItem the common item with the {@link GraphItemReference}
     * @param toItem   the {@link GraphItemReference} to unlink
     * @param toGraph  the graph where the graphItem of the {@link GraphItemReference}
     *                 is referenced, or not found
     */
    private void unlinkReference(GraphItem fromItem, GraphItemReference toItem, DataGraph toGraph) {
        // The mirror is searched in the other item's referencedBy only. A missing item in the given
        // graph leaves the reference unchecked and only logs.
        GraphItem otherItem = toGraph.getItem(toItem.type, toItem.id);
        if (otherItem != null) {
            GraphItemReference selfReference = new GraphItemReference(fromItem.type, fromItem.id);
            for (GraphItemReference other : otherItem.referencedBy) {
                if (other.equals(selfReference)) {
                    other.markChecked();
                    break;
                }
            }
            toItem.markChecked();
        } else {
            Logger.logError(TAG, "We have an ItemReference in our foreignKeys, " +
                    "but no corresponding Item in remoteGraph, " +
                    "that means there is a problem with the graph creation from API Response");
        }
    }
}
