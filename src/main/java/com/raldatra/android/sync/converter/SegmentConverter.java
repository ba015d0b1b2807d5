/*
 * Turns TrainSegment models from inquiry and booking responses into rows of the segments table.
 * Five of the six columns are references: Condition, Cui, the arrival and departure stations, and
 * Trip. Each index means the same column in initReferenceTypes, in getColumnValue and in
 * SEGMENT_COLUMNS.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.provider.ProviderContract;

import java.util.List;

public class SegmentConverter extends TypeConverter<TrainSegment> {

    public static final String[] SEGMENT_COLUMNS = {
            "segment_id",
            "segment_condition_id",
            "segment_cui_id",
            "segment_arrival_station_id",
            "segment_departure_station_id",
            "segment_trip_id"};

    SegmentConverter() {
        super("Segment");
    }

    @Override
    protected void initReferenceTypes(SparseArray<String> refs) {
        refs.put(1, "Condition");
        refs.put(2, "Cui");
        // Indices 3 and 4 both reference Station. Only getColumnValue decides which is arrival and
        // which is departure, so change the two switches together.
        refs.put(3, "Station");
        refs.put(4, "Station");
        refs.put(5, "Trip");
    }

    @Override
    public Uri getUri() {
        return ProviderContract.Segments.segmentsUri;
    }

    @Override
    public List<TrainSegment> extractItems(final BaseResponse response) {
        if (response instanceof InquiryResponse) {
            return ((InquiryResponse) response).segments;
        } else if (response instanceof BookingBaseResponse) {
            return ((BookingBaseResponse) response).segments;
        }

        return super.extractItems(response);
    }

    @Override
    protected String getColumnValue(final TrainSegment model, int columnIndexId) {
        switch (columnIndexId) {
            case 1:
                return model.conditionId;

            case 2:
                return model.cuiId;

            case 3:
                // Arrival is index 3 and departure is index 4, matching segment_arrival_station_id
                // and segment_departure_station_id in SEGMENT_COLUMNS.
                return model.arrivalStationId;

            case 4:
                return model.departureStationId;

            case 5:
                return model.tripId;

            default:
                return super.getColumnValue(model, columnIndexId);
        }
    }
}
