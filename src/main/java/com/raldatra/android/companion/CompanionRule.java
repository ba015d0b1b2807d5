package com.raldatra.android.companion;

import com.raldatra.android.http.model.TrainSegment;

/**
 * A time window during which a segment gets a companion notification. The SQL and Java methods of
 * a rule should describe the same window, because the query filters with one and the loader
 * matches with the other.
 */
public interface CompanionRule {

    /**
     * Returns the SQL expression which returns the departure timestamp,
     * based on the database columns directly without any additional information.
     *
     * @return A SQL expression.
     */
    String getDepartureSql();

    /**
     * Returns the SQL expression which returns the arrival timestamp,
     * based on the database columns directly without any additional information.
     *
     * @return A SQL expression.
     */
    String getArrivalSql();

    /**
     * Returns the departure timestamp estimated from the rule.
     * @param segment the segment.
     * @return A UTC timestamp in milliseconds.
     */
    long getStartTime(TrainSegment segment);

    /**
     * Returns the arrival timestamp estimated from the rule.
     * @param segment the segment.
     * @return A UTC timestamp in milliseconds.
     */
    long getEndTime(TrainSegment segment);

    /**
     * Returns the priority of this rule compared to the others, if any.
     *
     * @return the priority, the higher the value the more important the rule.
     */
    int getPriority();

    CompanionNotification createPresenter();
}
