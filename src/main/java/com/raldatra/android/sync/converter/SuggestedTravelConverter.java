/*
 * Serves the suggested travels table, whose rows carry an id, departure and arrival station ids,
 * and a user id. initReferenceTypes is the only part that describes data: indices 1 and 2 are
 * Station and index 3 is User. Every method that would turn a response or a
 * SuggestedTravelPlaceholder into column values, graph items or references throws
 * IllegalStateException. That leaves the type name, the Uri and the reference map as the usable
 * parts.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.BaseModel;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.graph.GraphItem;
import com.raldatra.android.sync.graph.GraphItemReference;

import java.util.List;

/**
 * There is no server model for suggested travels, so this converter may only be used for the
 * local graph; every conversion from a model or response throws.
 */
public class SuggestedTravelConverter extends TypeConverter<SuggestedTravelPlaceholder> {
    public static final String[] SUGGESTED_TRAVEL_COLUMNS = {
            "suggested_travel_id",
            "suggested_travel_departure_station_id",
            "suggested_travel_arrival_station_id",
            "suggested_travel_user_id"};

    SuggestedTravelConverter() {
        super("SuggestedTravel");
    }

    @Override
    protected void initReferenceTypes(SparseArray<String> refs) {
        // Index 1 is the departure station and index 2 the arrival station, following
        // SUGGESTED_TRAVEL_COLUMNS. This is the reverse of SegmentConverter, where arrival comes
        // first.
        refs.put(1, "Station");
        refs.put(2, "Station");
        refs.put(3, "User");
    }

    @Override
    public Uri getUri() {
        return ProviderContract.SuggestedTravels.suggestedTravelsUri;
    }

    @Override
    public List<SuggestedTravelPlaceholder> extractItems(final BaseResponse response) {
        // No instanceof check comes before the throw, so even a null or unrelated response fails
        // here instead of reaching the base extractItems.
        throw new IllegalStateException("There is no corresponding "
                + BaseModel.class.getSimpleName() + " for SuggestedTravel, therefore," +
                " this class should be used only for local graph");
    }

    @Override
    protected String getColumnValue(final SuggestedTravelPlaceholder model, int columnIndexId) {
        throw new IllegalStateException("There is no corresponding "
                + BaseModel.class.getSimpleName() + " for SuggestedTravel, therefore," +
                " this class should be used only for local graph");
    }

    @Override
    public GraphItem itemOf(final SuggestedTravelPlaceholder model) {
        // Because this method and both link methods throw, no graph item or reference can be built
        // from this type's models.
        throw new IllegalStateException("There is no corresponding "
                + BaseModel.class.getSimpleName() + " for SuggestedTravel, therefore," +
                " this class should be used only for local graph");
    }

    @Override
    public List<GraphItemReference> getLinks(final SuggestedTravelPlaceholder model) {
        throw new IllegalStateException("There is no corresponding "
                + BaseModel.class.getSimpleName() + " for SuggestedTravel, therefore," +
                " this class should be used only for local graph");
    }

    @Override
    public List<GraphItemReference> getLinksFromItem(final SuggestedTravelPlaceholder model) {
        throw new IllegalStateException("There is no corresponding "
                + BaseModel.class.getSimpleName() + " for SuggestedTravel, therefore," +
                " this class should be used only for local graph");
    }
}
