/*
 * Converts a FromOnlyResponse into one FromOnlyItemModel per detail, keeping the response's order.
 * It copies the response's station id into every item and turns each detail's disruptions into
 * destination models.
 */
package com.raldatra.android.feature.from_only.model;

import com.raldatra.android.feature.from_only.api.FromOnlyResponse;
import com.raldatra.android.feature.realtime.RealTimeDetails;
import com.raldatra.android.feature.realtime.api.Station;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.functions.Func1;

public class FromOnlyItemMapper implements Func1<FromOnlyResponse, List<FromOnlyItemModel>> {
    @Override
    public List<FromOnlyItemModel> call(FromOnlyResponse response) {
        List<FromOnlyItemModel> items = new ArrayList<>();

        for (Iterator<RealTimeDetails> it = response.items.iterator(); it.hasNext(); ) {
            RealTimeDetails item = it.next();
            List<FromOnlyDestinationModel> destinations = new ArrayList<>();

            // A null disruptions list gives an empty destinations list, never null, so items built
            // here never use the parcel's null-list marker.
            if (item.disruptions != null) {
                for (Iterator<Station> iterator = item.disruptions.iterator(); iterator.hasNext(); ) {
                    Station destination = iterator.next();
                    destinations.add(new FromOnlyDestinationModel(destination.code, destination.location));
                }
            }

            // The flag is stored as its enum constant name, which the model's checks parse back
            // with RealTimeFlag.valueOf; a detail with a null flag throws here.
            items.add(new FromOnlyItemModel(response.stationId, item.flag.name(), item.scheduledTime, item.realTime, item.stationCode, item.platform, item.disruptionMessage, destinations, item.stationName, item.timeZone));
        }
        return items;
    }
}
