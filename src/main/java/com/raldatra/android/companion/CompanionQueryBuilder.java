/*
 * Holds one timestamp and a fixed list of three companion rules, and tests every rule against that
 * instant. It does so in Java for segments already loaded and as SQL selections for queries on the
 * segment table. A rule covers a segment when its start is at or before the timestamp and its end
 * is after it. The SQL selections state the same test through each rule's column expressions,
 * OR-joined across the rules.
 */
package com.raldatra.android.companion;

import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.http.model.SegmentRealTime;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Reducer;
import com.raldatra.android.util.stream.Stream;

import java.util.Arrays;
import java.util.List;

/**
 * Provides utility methods to query the train segments and
 * match the rules available.
 */
public final class CompanionQueryBuilder {

    /**
     * Instant compared against by every method here, in the rules' UTC millisecond scale.
     */
    private final long timestamp;

    /**
     * Shared by every instance; each method walks all three rules.
     */
    private static final List<CompanionRule> rules = ListUtils.unmodifiableListOf(new CompanionRule[] {
            new DepartureNotificationRule(),
            new DefaultCompanionRule(),
            new ArrivalNotificationRule()
    });

    public CompanionQueryBuilder(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Keeps the rules whose window, start inclusive and end exclusive, contains the timestamp,
     * then reduces them to the highest priority. On equal priorities the combiner returns its
     * second argument. The null seed and null checks mean callers must handle a null result when
     * no window matches.
     */
    public CompanionRule findActiveRule(final TrainSegment segment) {
        return Stream.of(rules)
                .filter(new Predicate<CompanionRule>() {
                    @Override
                    public boolean test(CompanionRule rule) {
                        return rule.getStartTime(segment) <= timestamp && rule.getEndTime(segment) > timestamp;
                    }
                })
                .reduce((CompanionRule) null, new Reducer<CompanionRule>() {
                    @Override
                    public CompanionRule combine(CompanionRule a, CompanionRule b) {
                        if (a == null && b == null) {
                            return null;
                        }
                        if (a == null) {
                            return b;
                        }
                        if (b == null) {
                            return a;
                        }
                        return a.getPriority() <= b.getPriority() ? b : a;
                    }
                });
    }

    public String buildRangeSelection() {
        // For two rules the result reads "(dep1) <= t AND (arr1) > t" OR-joined with the same for
        // rule two, matching findActiveRule's Java test.
        return Stream.of(rules).map(rangeSelections).reduce(null, SqlHelper.OR_REDUCER);
    }

    /**
     * Returns the nearest rule start or end strictly after the timestamp, or null when none is
     * left. For example, with timestamp 1000 and windows (900, 1500) and (1200, 2000), the
     * candidates 1500, 1200 and 2000 reduce to 1200.
     */
    public Long findBoundaries(final TrainSegment segment) {
        return Stream.of(rules)
                .flatMap(new Mapper<CompanionRule, List<Long>>() {
                    @Override
                    public List<Long> apply(CompanionRule rule) {
                        return Arrays.asList(rule.getStartTime(segment), rule.getEndTime(segment));
                    }
                })
                .filter(isAfterTimestamp)
                .reduce(null, minMaxReducer);
    }

    /**
     * In SQLite, IS NOT is true when the column is NULL, unlike <>, so segments without any
     * disruption type are kept.
     */
    public String excludeCancelledSelection() {
        return "segment_real_time_disruption_type IS NOT '" +
                SegmentRealTime.DisruptionType.toApiValue(SegmentRealTime.DisruptionType.CANCELLATION) +
                "'";
    }

    /**
     * Checks only the end side, so it also matches segments whose windows have not started yet.
     */
    public String buildEndSelection() {
        return Stream.of(rules).map(endSelections).reduce(null, SqlHelper.OR_REDUCER);
    }

    private final Mapper<CompanionRule, String> rangeSelections = new Mapper<CompanionRule, String>() {
        @Override
        public String apply(CompanionRule companionRule) {
            return SqlHelper.and(
                    "(" + companionRule.getDepartureSql() + ") <= " + timestamp,
                    "(" + companionRule.getArrivalSql() + ") > " + timestamp
            );
        }
    };

    private final Mapper<CompanionRule, String> endSelections = new Mapper<CompanionRule, String>() {
        @Override
        public String apply(CompanionRule companionRule) {
            return "(" + companionRule.getArrivalSql() + ") > " + timestamp;
        }
    };

    private final Predicate<Long> isAfterTimestamp = new Predicate<Long>() {
        @Override
        public boolean test(Long l) {
            return l > timestamp;
        }
    };

    /**
     * Despite the name, combines by minimum only, skipping nulls.
     */
    private final Reducer<Long> minMaxReducer = new Reducer<Long>() {
        @Override
        public Long combine(Long a, Long b) {
            if (a == null && b == null) {
                return null;
            }
            if (a == null) {
                return b;
            }
            if (b == null) {
                return a;
            }
            return Math.min(a, b);
        }
    };
}
