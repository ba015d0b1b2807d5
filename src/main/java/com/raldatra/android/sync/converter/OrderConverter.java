/*
 * Reads orders only from booking responses and writes them to the orders table, with just the id
 * as a row column. getLinks adds the order's Pnr ids to the links built by the base converter.
 * This is the counterpart of the pnr_order_id column that PnrConverter fills.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;

import com.raldatra.android.http.model.Order;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.graph.GraphItemReference;

import java.util.List;

/**
 * Converts {@link com.raldatra.android.http.model.Order} object
 * obtained from http queries to rows in the database.
 */
public final class OrderConverter extends TypeConverter<Order> {

    /**
     * Only the id column exists; the links to Pnr are emitted as graph references in getLinks.
     */
    public static final String[] ORDER_COLUMNS = {
            "order_id"};

    OrderConverter() {
        super("Order");
    }

    @Override
    public Uri getUri() {
        return ProviderContract.Orders.ordersUri;
    }

    @Override
    public List<Order> extractItems(final BaseResponse response) {
        // Any other response type, including InquiryResponse, goes to the base extractItems.
        if (response instanceof BookingBaseResponse) {
            return ((BookingBaseResponse) response).getOrders();
        }

        return super.extractItems(response);
    }

    @Override
    public List<GraphItemReference> getLinks(final Order model) {
        // The base references come first, and Pnr references are appended to this same list, so
        // the list the base returns must accept add.
        final List<GraphItemReference> graphItemReferences = super.getLinks(model);

        final List<String> pnrIds = model.pnrIds;
        // A null pnrIds adds nothing, and each entry is added, duplicates included. Example:
        // pnrIds ["p1","p2"] gives the base references followed by Pnr p1 and Pnr p2.
        if (pnrIds != null) {
            for (final String pnrId : pnrIds) {
                graphItemReferences.add(new GraphItemReference("Pnr", pnrId));
            }
        }

        return graphItemReferences;
    }
}
