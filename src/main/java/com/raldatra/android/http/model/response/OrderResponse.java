/*
 * Booking response for a single order, together with its sync metadata.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Order;
import com.raldatra.android.http.model.SyncResponse;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public final class OrderResponse extends BookingBaseResponse {

    @SerializedName("order")
    public Order order;
    @SerializedName("meta")
    public SyncResponse meta;

    @Override
    public List<Order> getOrders() {
        // Callers see the single order as a list, and the private inherited orders field is
        // bypassed. A missing order gives an empty list.
        return order == null ? Collections.<Order> emptyList() : Collections.singletonList(order);
    }

}
