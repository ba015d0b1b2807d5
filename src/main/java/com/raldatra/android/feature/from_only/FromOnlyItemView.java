/*
 * Display operations for one departure row, called by FromOnlyItemPresenter; setListener lets the
 * row report the track button click back to it.
 */
package com.raldatra.android.feature.from_only;

import com.raldatra.android.feature.realtime.RealTimeFlag;
import com.raldatra.android.util.date.ZonedInstant;

public interface FromOnlyItemView {

    void setListener(FromOnlyItemActions listener);

    void setScheduledTime(ZonedInstant scheduledTime);

    void setOperatorLogo(String serviceOperator);

    /**
     * A null time is passed together with CANCELLED.
     */
    void setRealTime(ZonedInstant realDepartureTime, RealTimeFlag realTimeFlag);

    void setDestination(String destination);

    void setPlatform(String platform);

}
