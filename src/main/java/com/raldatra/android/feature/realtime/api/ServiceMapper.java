/*
 * Converts one decoded Service2 into RealTimeDetails for RxJava map chains, and returns null when
 * there is no usable live data. A cancellation takes priority over live timing.
 */
package com.raldatra.android.feature.realtime.api;

import com.raldatra.android.feature.realtime.RealTimeDetails;
import com.raldatra.android.feature.realtime.RealTimeFlag;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.List;

import rx.functions.Func1;

public class ServiceMapper implements Func1<Service2, RealTimeDetails> {
    @Override
    public RealTimeDetails call(Service2 service) {

        // Without the nested status block there is nothing live to report, so no details are
        // built.
        if (service == null || service.realTimeUpdates == null) {
            return null;
        }

        RealTimeServiceInfo rtsi = service.realTimeUpdates.realTimeServiceInfo;
        Cancellation cancellation = service.realTimeUpdates.cancellation;
        // delayReason is not used
        ZonedInstant scheduledTime = service.scheduledInfo != null ? service.scheduledInfo.scheduledTime : null;
        String serviceOperator = service.serviceOperator;
        List<Station> destinations = service.destinations;
        String serviceIdentifier = service.serviceIdentifier;
        String serviceName = service.serviceName;

        // Cancellation wins even when live info is also present. The flag becomes CANCELLED, live
        // time and platform are dropped, and the reason text is carried instead.
        if (cancellation != null && cancellation.cancelled) {
            return new RealTimeDetails(RealTimeFlag.CANCELLED, scheduledTime, null, null,
                    cancellation.reasonText, serviceOperator, destinations, serviceIdentifier, serviceName);
        } else if (rtsi != null) {
            return new RealTimeDetails(rtsi.realTimeFlag, scheduledTime, rtsi.realTime, rtsi.realTimePlatform,
                    null, serviceOperator, destinations, serviceIdentifier, serviceName);
        }

        // Reached when neither a set cancellation nor live info exists, for example a status block
        // with isCancelled false and no realTimeServiceInfo.
        return null;
    }
}
