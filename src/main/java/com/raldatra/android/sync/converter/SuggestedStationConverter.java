/*
 * Serves the suggested stations table, whose rows carry an id, a station id and a user id. These
 * are referenced as Station at index 1 and User at index 2. Only the type name, the table Uri and
 * the reference types do real work. extractItems, getColumnValue, itemOf, getLinks and
 * getLinksFromItem each throw IllegalStateException, so graph-building code must not hand this
 * converter suggested station models or responses.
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
 * There is no server model for suggested stations, so this converter may only be used for the
 * local graph; every conversion from a model or response throws.
 */
public class SuggestedStationConverter extends TypeConverter<SuggestedStationPlaceholder> {
    public static final String[] SUGGESTED_STATION_COLUMNS = {
            "suggested_station_id",
            "suggested_station_station_id",
            "suggested_station_user_id"};

    SuggestedStationConverter() {
        super("SuggestedStation");
    }

    @Override
    protected void initReferenceTypes(SparseArray<String> refs) {
        // The indices follow SUGGESTED_STATION_COLUMNS: 1 is suggested_station_station_id and 2 is
        // suggested_station_user_id.
        refs.put(1, "Station");
        refs.put(2, "User");
    }

    @Override
    public Uri getUri() {
        return ProviderContract.SuggestedStations.suggestedStationsUri;
    }

    @Override
    public List<SuggestedStationPlaceholder> extractItems(final BaseResponse response) {
        // This throws for every response, null included, because no type check runs first. The
        // message takes its class name from BaseModel.getSimpleName.
        throw new IllegalStateException("There is no corresponding "
                + BaseModel.class.getSimpleName() + " for SuggestedStation, therefore," +
                " this class should be used only for local graph");
    }

    @Override
    protected String getColumnValue(final SuggestedStationPlaceholder model, int columnIndexId) {
        throw new IllegalStateException("There is no corresponding "
                + BaseModel.class.getSimpleName() + " for SuggestedStation, therefore," +
                " this class should be used only for local graph");
    }

    @Override
    public GraphItem itemOf(final SuggestedStationPlaceholder model) {
        // itemOf throws, and so do both link methods, so no GraphItem or reference can be produced
        // from a SuggestedStationPlaceholder through this converter.
        throw new IllegalStateException("There is no corresponding "
                + BaseModel.class.getSimpleName() + " for SuggestedStation, therefore," +
                " this class should be used only for local graph");
    }

    @Override
    public List<GraphItemReference> getLinks(final SuggestedStationPlaceholder model) {
        throw new IllegalStateException("There is no corresponding "
                + BaseModel.class.getSimpleName() + " for SuggestedStation, therefore," +
                " this class should be used only for local graph");
    }

    @Override
    public List<GraphItemReference> getLinksFromItem(final SuggestedStationPlaceholder model) {
        throw new IllegalStateException("There is no corresponding "
                + BaseModel.class.getSimpleName() + " for SuggestedStation, therefore," +
                " this class should be used only for local graph");
    }
}
