package com.raldatra.android.companion;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.util.ObjectUtils;

import java.util.List;
import java.util.Set;

/**
 * A model presenter for companion notifications.
 */
public abstract class CompanionNotification {

    private long timestamp;
    private Context context;
    private OrderBookingModel trip;

    public CompanionNotification() {
    }

    /**
     * Called when the model is about display information about a registered companion.
     *
     * @param context   The context to use.
     * @param trip      The trip description.
     * @param timestamp The time to present the notification for.
     * @param tickets   The ids of the tickets to associate.
     */
    public void initialize(Context context, OrderBookingModel trip, long timestamp, Set<String> tickets) {
        // Context and trip must not be null; tickets is only checked and is not stored here.
        this.context = ObjectUtils.checkNotNullObject(context);
        this.trip = ObjectUtils.checkNotNullObject(trip);
        // The timestamp is the moment being presented, not the segment time; the disembarkation
        // text uses it.
        this.timestamp = timestamp;
        ObjectUtils.checkNotNullObject(tickets);
    }

    @Nullable
    public abstract List<NotificationCompat.Action> getActions();

    @Nullable
    public abstract String getGroupKey();

    public abstract CharSequence getContentText();

    @ColorInt
    public abstract int getColor();

    @Nullable
    public abstract CharSequence getSubtitle();

    public abstract CharSequence getTitle();

    @Nullable
    public abstract String getBigText();

    @Nullable
    public abstract String getTimeText();

    @Nullable
    public abstract String getContentTitle();

    public abstract long getWhen();

    public abstract boolean isOngoing();

    /**
     * Indicates if a notification is sticky.
     */
    public abstract boolean isSticky();

    public long getTimestamp() {
        return timestamp;
    }

    public Context getContext() {
        return context;
    }

    public OrderBookingModel getTrip() {
        return trip;
    }
}
