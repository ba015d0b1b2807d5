/*
 * Finds the smallest boundary time among a companion's segments. It runs through
 * CompanionTask.load, so it returns null unless the account is logged in and its syncer enabled.
 * It queries the user's alarmable segments, filtered by the query builder's end selection ANDed
 * with its cancelled exclusion. Each row becomes a TrainSegment, and the minimum of the non-null
 * times from findBoundaries is kept.
 */
package com.raldatra.android.companion;

import android.content.Context;
import android.database.Cursor;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.database.function.CursorConsumer;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.provider.ProviderContract;

/**
 * A task that computes in background the earliest boundary time among the segments of a companion.
 */
public final class EarliestBoardingTimeTask extends CompanionTask<Long> {

    private interface SegmentColumns {

        /**
         * Projection passed to the query; TrainSegment.fromCursor reads each row through these
         * columns.
         */
        final String[] COLUMNS = new String[] {
                "segment_id",
                "segment_boarding_period",
                "segment_arrival_date",
                "segment_arrival_timezone",
                "segment_departure_date",
                "segment_departure_timezone",
                "segment_real_time_arrival_delay",
                "segment_real_time_departure_delay",
                "segment_real_time_disruption_type"
        };
    }

    public EarliestBoardingTimeTask(Context context, Account2 account, long companionId) {
        super(context, account, companionId);
    }

    @Override
    protected Long computeValue() {
        final MinTimeHolder holder = new MinTimeHolder();

        Cursor c = null;
        try {
            final CompanionQueryBuilder query = getState();
            c = getContext().getContentResolver().query(
                    ProviderContract.Users.alarmableSegmentsUri(getAccount().getUserId()),
                    SegmentColumns.COLUMNS,
                    SqlHelper.and(
                            query.buildEndSelection(),
                            query.excludeCancelledSelection()
                    ),
                    null,
                    null
            );

            // An empty result skips iteration, the holder stays unset, and the method returns
            // null.
            if (!CursorUtils2.isEmpty(c)) {
                CursorQuery.from(c).forEach(new CursorConsumer() {
                    @Override
                    public void accept(Cursor cursor) {
                        final TrainSegment segment = TrainSegment.fromCursor(cursor);
                        // Rows for which findBoundaries gives null are ignored, so times 1000,
                        // null and 700 yield 700.
                        final Long time = query.findBoundaries(segment);
                        if (time != null) {
                            if (holder.hasValue()) {
                                holder.setValue(Math.min(holder.getValue(), time));
                            } else {
                                holder.setValue(time);
                            }
                        }
                    }
                });
            }
        } finally {
            // Runs even if a row conversion throws, so the cursor is not left open.
            CursorUtils2.close(c);
        }

        return holder.hasValue() ? holder.getValue() : null;
    }

    /**
     * A long with a presence flag, so a real minimum of 0 can be told apart from no value; value
     * reads 0 until the first setValue.
     */
    private static final class MinTimeHolder {

        private long value;
        private boolean explicit;

        public long getValue() {
            return value;
        }

        public boolean hasValue() {
            return explicit;
        }

        public void setValue(long time) {
            this.explicit = true;
            this.value = time;
        }
    }
}
