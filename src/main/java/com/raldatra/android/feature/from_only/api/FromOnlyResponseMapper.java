/*
 * Turns a ServiceList into a FromOnlyResponse for a fixed station id by converting each service
 * with a shared ServiceMapper. The constructor is package-private, so callers outside the package
 * go through Factory, which holds that mapper and creates one response mapper per station id.
 */
package com.raldatra.android.feature.from_only.api;

import com.raldatra.android.feature.realtime.api.Service2;
import com.raldatra.android.feature.realtime.api.ServiceList;
import com.raldatra.android.feature.realtime.api.ServiceMapper;
import com.raldatra.android.feature.realtime.RealTimeDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.functions.Func1;

public class FromOnlyResponseMapper implements Func1<ServiceList, FromOnlyResponse> {

    private final ServiceMapper converter;
    private final String stationId;

    FromOnlyResponseMapper(String stationId, ServiceMapper converter) {
        this.stationId = stationId;
        this.converter = converter;
    }

    public static class Factory {
        private final ServiceMapper converter;

        public Factory(ServiceMapper converter) {
            this.converter = converter;
        }

        public FromOnlyResponseMapper create(String stationId) {
            return new FromOnlyResponseMapper(stationId, converter);
        }
    }

    @Override
    public FromOnlyResponse call(ServiceList serviceList) {
        List<RealTimeDetails> result = new ArrayList<>();

        // A null list or a null services field yields a response with an empty item list instead
        // of failing.
        if ((serviceList != null) && (serviceList.services != null)) {
            Iterator<Service2> iterator = serviceList.services.iterator();
            while (iterator.hasNext()) {
                RealTimeDetails item = converter.call(iterator.next());
                // Services the converter maps to null are dropped. For example, services [a, b, c]
                // where b gives null produce items [A, C] in the original order.
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return new FromOnlyResponse(stationId, result);
    }
}
