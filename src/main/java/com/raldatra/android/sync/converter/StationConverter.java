/*
 * Collects stations from four response types into the stations table. Only the id column is
 * written and no references are declared.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;

import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.http.model.response.CardsResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.provider.ProviderContract;

import java.util.List;

public class StationConverter extends TypeConverter<Station> {

    public static final String[] STATION_COLUMNS = {
            "station_id"};

    StationConverter() {
        super("Station");
    }

    @Override
    public Uri getUri() {
        return ProviderContract.Stations.stationsUri;
    }

    @Override
    public List<Station> extractItems(final BaseResponse response) {
        // The checks run in this order and the first match wins, so a response that is an instance
        // of more than one of these types yields the stations of the earliest branch. Any other
        // type goes to the base extractItems.
        if (response instanceof CardsResponse) {
            return ((CardsResponse) response).stations;
        } else if (response instanceof InquiryResponse) {
            return ((InquiryResponse) response).stations;
        } else if (response instanceof BookingBaseResponse) {
            return ((BookingBaseResponse) response).stations;
        } else if (response instanceof AccountBaseResponse) {
            return ((AccountBaseResponse) response).stations;
        }

        return super.extractItems(response);
    }
}
