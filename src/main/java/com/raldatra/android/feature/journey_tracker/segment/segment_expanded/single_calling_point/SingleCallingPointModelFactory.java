/*
 * Turns one StopEvent plus the row's position flags into a SingleCallingPointModel for the
 * expanded journey segment. create picks the model type, fills time, station name, train marker
 * and text color, and for first or user-travel-end rows also platform and real-time info, then
 * chooses route drawables. Colors and strings come from the injected resolvers and times are
 * formatted by DateFormatter. A row flagged as user travel end reads the departure side of the
 * event; other rows read the arrival side.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point;

import com.raldatra.android.R;
import com.raldatra.android.feature.journey_tracker.domain.StopEvent;
import com.raldatra.android.feature.journey_tracker.domain.StopTime;
import com.raldatra.android.feature.journey_tracker.domain.TimeStatus;
import com.raldatra.android.util.color_resource.ColorResolver;
import com.raldatra.android.util.date.DateFormatter;
import com.raldatra.android.util.date.ZonedClock;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.string_resource.StringResolver;

import java.util.Collections;

public class SingleCallingPointModelFactory {

    private final ColorResolver colorResolver;
    private final DateFormatter dateFormatter;
    private final StringResolver stringResolver;
    private final ZonedClock zonedClock;

    public SingleCallingPointModelFactory(StringResolver stringResolver, ColorResolver colorResolver, DateFormatter dateFormatter, ZonedClock zonedClock) {
        this.stringResolver = stringResolver;
        this.colorResolver = colorResolver;
        this.dateFormatter = dateFormatter;
        this.zonedClock = zonedClock;
    }

    /**
     * Builds the model for one row. isFirst or isUserTravelEnd selects a
     * UserSingleCallingPointModel with platform and real-time info; any other row gets a plain
     * model carrying only time, station, train marker, color and route drawable, leaving platform,
     * timeDescription and realTimeInfoColor at null or 0.
     */
    public SingleCallingPointModel create(boolean isUserTravelStart, boolean isNextCallingPoint,
                                          boolean isFirst, boolean isUserTravelEnd, boolean isLast,
                                          StopEvent data) {

        SingleCallingPointModel model;

        // This condition must stay the exact complement of the casts in setRouteDrawable: isFirst
        // and isUserTravelEnd rows are cast to UserSingleCallingPointModel there, so a plain model
        // reaching those branches would throw ClassCastException.
        if (!isFirst && !isUserTravelEnd) {
            model = new SingleCallingPointModel();
            // Plain rows prefer the live status time over the scheduled arrival time; user rows
            // use getTimeText, which prefers the scheduled time.
            model.time = getPreferredTime(data);
        } else {
            model = new UserSingleCallingPointModel();
            model.time = getTimeText(isUserTravelEnd, data);
            setPlatform(model, data);
            setRealTimeInfo(model, data, isUserTravelStart, isUserTravelEnd, isLast);
        }
        model.stationName = data.stationName;
        model.trainInfo = getTrainInfo(isUserTravelEnd, isNextCallingPoint, data);
        // isFirst || isUserTravelEnd marks a user row, which turns the text navy instead of moria
        // unless the stop is skipped or last.
        model.timeAndStationColor = getTimeAndStationColor(isLast, data.skipped, isFirst || isUserTravelEnd);

        // Route drawables are chosen last from the flags and the event; for user rows
        // userRouteDrawable is then derived from the routeDrawable just set.
        setRouteDrawable(isUserTravelStart, isNextCallingPoint,
                isFirst, isUserTravelEnd, isLast, data, model);

        return model;
    }

    /**
     * Returns the formatted arrival status time, else the formatted scheduled arrival time, else
     * null; departure data is never consulted.
     */
    private String getPreferredTime(StopEvent data) {
        if (hasArrivalStatusTime(data)) {
            return dateFormatter.formatDate(data.arrival.detail.status.time);
        }

        if (hasArrivalTime(data)) {
            return dateFormatter.formatDate(data.arrival.time);
        }

        return null;
    }

    /**
     * Takes the arrival status label, falling back to the departure status label, then always
     * overwrites model.platform with the formatted template string, so user rows never end with a
     * null platform. Assumes detail.status is non-null whenever detail is.
     */
    private void setPlatform(SingleCallingPointModel model, StopEvent data) {
        String platform;
        StopTime arrival = data.arrival;
        // The assignment inside the condition keeps the arrival label, so the else branch runs
        // only when arrival has none.
        if (arrival != null && arrival.detail != null && (platform = arrival.detail.status.label) != null) {
            model.platform = platform;
        } else {
            StopTime departure = data.departure;
            if (departure != null && departure.detail != null) {
                platform = data.departure.detail.status.label;
                if (platform != null) {
                    model.platform = platform;
                }
            }
        }
        // an em dash stands in for an unknown platform
        model.platform = stringResolver.formatString(R.string.ui_search_results_platform,
                Collections.<String, Object>singletonMap("platform", model.platform == null ? "\u2014" : model.platform));
    }

    /**
     * Chooses real-time text and color. Example: scheduled arrival 10:00 with a Delayed status at
     * 10:05 takes the after-stop branch, setting timeDescription to the formatted 10:05 and the
     * color to coral until the clock passes 10:05, storm after.
     */
    private void setRealTimeInfo(SingleCallingPointModel model, StopEvent data,
                                 boolean isUserTravelStart, boolean isUserTravelEnd,
                                 boolean isLast) {
        // A Delayed or Early status with a missing time, or with a status time equal to the
        // scheduled one, matches neither inner branch, leaving timeDescription null and the color
        // 0.
        if (isDelayedOrEarly(data, isUserTravelEnd)) {
            if (isStatusBeforeStop(data, isUserTravelEnd)) {
                setDelayedTimeInfo(model, data, isUserTravelEnd);
            } else if (isStatusAfterStop(data, isUserTravelEnd)) {
                setDelayedTimeInfoAlt(model, data, isUserTravelEnd);
            }
        } else {
            // On time needs both times present and an Actual status; skipped or last stops without
            // it get only the slate color and no text.
            if (isOnTime(data, isUserTravelEnd)) {
                model.timeDescription = stringResolver.getString(R.string.ui_search_results_onTime);
                model.realTimeInfoColor = colorResolver.getColor(R.color.tl_slate);
            } else if (data.skipped || isLast) {
                model.realTimeInfoColor = colorResolver.getColor(R.color.tl_slate);
            }
        }
    }

    /**
     * Skipped or last stops take storm whatever the row type; otherwise user rows are navy and
     * others moria.
     */
    private int getTimeAndStationColor(boolean isLast, boolean isSkipped, boolean isUserEvent) {
        int color;

        if (isSkipped || isLast) {
            color = colorResolver.getColor(R.color.tl_storm);
        } else {
            color = colorResolver.getColor(isUserEvent ? R.color.tl_navy : R.color.tl_moria);
        }

        return color;
    }

    /**
     * Only the next calling point can show a marker: skipped wins over cancelled and gives
     * TRAIN_DEPARTED, cancelled alone gives TRAIN_ON_STATION, and every other case, including the
     * user-travel-end row, gives NO_TRAIN.
     */
    private SingleCallingPointModel.TrainInfo getTrainInfo(boolean isUserTravelEnd,
                                                           boolean isNextCallingPoint,
                                                           StopEvent data) {
        SingleCallingPointModel.TrainInfo trainInfo = SingleCallingPointModel.TrainInfo.NO_TRAIN;

        if (isUserTravelEnd) {
            return trainInfo;
        }

        if (isNextCallingPoint && (data.skipped || data.cancelled)) {
            if (data.skipped) {
                return SingleCallingPointModel.TrainInfo.TRAIN_DEPARTED;
            } else if (data.cancelled) {
                return SingleCallingPointModel.TrainInfo.TRAIN_ON_STATION;
            }
        }

        return trainInfo;
    }

    /**
     * Used for a user-travel-start row that is not first: only the next, non-skipped stop gets the
     * plain beforeusers drawable; every other case gets the visited variant.
     */
    private void setCallingPointRoute(boolean isNextCallingPoint, StopEvent data, SingleCallingPointModel model) {
        if (isNextCallingPoint && data.skipped) {
            model.routeDrawable = R.drawable.live_progress_calling_point_beforeusers_visited;
        } else if (isNextCallingPoint && !data.skipped) {
            model.routeDrawable = R.drawable.live_progress_calling_point_beforeusers;
        } else {
            model.routeDrawable = R.drawable.live_progress_calling_point_beforeusers_visited;
        }
    }

    /**
     * Passing true makes userRouteDrawable copy the end drawable just chosen, so both drawables
     * are equal on this row.
     */
    private void setTrainEndRoute(boolean isLast, boolean isNextCallingPoint,
                                  StopEvent data, UserSingleCallingPointModel model) {
        model.routeDrawable = isLast ? R.drawable.live_progress_train_end_visited : R.drawable.live_progress_train_end;
        applyUserDrawableFromRoute(true, isLast, isNextCallingPoint, data, model);

    }

    /**
     * Picks the start drawable: visited when the next stop is skipped or, for a non-next stop,
     * when it is last. isVisited carries the user-travel-start flag and decides whether the user
     * drawable copies this one or is chosen separately.
     */
    private void setTrainStartRoute(boolean isVisited, boolean isLast, boolean isNextCallingPoint,
                                    StopEvent data, UserSingleCallingPointModel model) {
        if (isNextCallingPoint && data.skipped) {
            model.routeDrawable = R.drawable.live_progress_train_start_visited;
        } else if (isNextCallingPoint && !data.skipped) {
            model.routeDrawable = R.drawable.live_progress_train_start;
        } else {
            model.routeDrawable = !isLast ? R.drawable.live_progress_train_start : R.drawable.live_progress_train_start_visited;
        }

        // Must run after routeDrawable is set, because the user-travel-start branch copies it.
        applyUserDrawable(isVisited, isLast, isNextCallingPoint, data, model);
    }

    private void setRouteDrawable(boolean isUserTravelStart, boolean isNextCallingPoint,
                                  boolean isFirst, boolean isUserTravelEnd, boolean isLast,
                                  StopEvent data, SingleCallingPointModel model) {
        // Branch order matters: isFirst beats isUserTravelEnd, which beats isUserTravelStart, so a
        // row carrying several flags takes the first match.
        if (isFirst) {
            setTrainStartRoute(isUserTravelStart, isLast, isNextCallingPoint, data, (UserSingleCallingPointModel) model);

        } else if (isUserTravelEnd) {
            setTrainEndRoute(isLast, isNextCallingPoint, data, (UserSingleCallingPointModel) model);

        } else if (isUserTravelStart) {
            setCallingPointRoute(isNextCallingPoint, data, model);

        } else {
            if (isNextCallingPoint) {
                model.routeDrawable = !data.skipped ?
                        R.drawable.live_progress_pass_through_at_station : R.drawable.live_progress_calling_point_visited;

            } else {
                model.routeDrawable = !isLast ?
                        R.drawable.live_progress_calling_point : R.drawable.live_progress_calling_point_visited;
            }
        }
    }

    /**
     * Copies routeDrawable into userRouteDrawable for the user's start row, otherwise picks a
     * user-connected drawable from the next, skipped and last flags.
     */
    private void applyUserDrawable(boolean isUserTravelStart, boolean isLast, boolean isNextCallingPoint, StopEvent data, UserSingleCallingPointModel model) {

        if (isUserTravelStart) {
            model.userRouteDrawable = model.routeDrawable;
        } else {
            setUserConnectedDrawable(isLast, isNextCallingPoint, data, model);
        }
    }

    /**
     * setTrainEndRoute passes true, so its call copies routeDrawable into userRouteDrawable.
     */
    private void applyUserDrawableFromRoute(boolean isUserTravelStart, boolean isLast, boolean isNextCallingPoint, StopEvent data, UserSingleCallingPointModel model) {

        if (isUserTravelStart) {
            model.userRouteDrawable = model.routeDrawable;
        } else {
            setUserConnectedDrawable(isLast, isNextCallingPoint, data, model);
        }
    }

    /**
     * Same precedence as the route pickers: the next stop decides by skipped alone, and a non-next
     * stop is notvisited unless it is last.
     */
    private void setUserConnectedDrawable(boolean isLast, boolean isNextCallingPoint, StopEvent data, UserSingleCallingPointModel model) {
        if (isNextCallingPoint && data.skipped) {
            model.userRouteDrawable = R.drawable.live_progress_user_connected_visited;
        } else if (isNextCallingPoint && !data.skipped) {
            model.userRouteDrawable = R.drawable.live_progress_user_connected;
        } else {
            model.userRouteDrawable = !isLast ? R.drawable.live_progress_user_connected_notvisited : R.drawable.live_progress_user_connected_visited;
        }
    }

    /**
     * User rows prefer the scheduled time and fall back to the status time, the reverse of
     * getPreferredTime; returns null when neither is present.
     */
    private String getTimeText(boolean isUserTravelEnd, StopEvent data) {
        String time = null;

        if (isUserTravelEnd) {
            if (hasDepartureTime(data)) {
                time = dateFormatter.formatDate(data.departure.time);
            } else if (hasDepartureStatusTime(data)) {
                time = dateFormatter.formatDate(data.departure.detail.status.time);
            }
        } else {
            if (hasArrivalTime(data)) {
                time = dateFormatter.formatDate(data.arrival.time);
            } else if (hasArrivalStatusTime(data)) {
                time = dateFormatter.formatDate(data.arrival.detail.status.time);
            }
        }

        return time;
    }

    /**
     * Reads only delayStatus, so it needs detail but not a status time; the comparisons that
     * follow can still find a time missing.
     */
    private boolean isDelayedOrEarly(StopEvent data, boolean isUserTravelEnd) {
        if (isUserTravelEnd) {
            if (hasDeparture(data)) {
                TimeStatus.DelayStatus delayStatus = data.departure.detail.status.delayStatus;

                if (delayStatus == TimeStatus.DelayStatus.Delayed || delayStatus == TimeStatus.DelayStatus.Early) {
                    return true;
                }
            }
        } else {
            if (hasArrival(data)) {
                TimeStatus.DelayStatus delayStatus = data.arrival.detail.status.delayStatus;

                if (delayStatus == TimeStatus.DelayStatus.Delayed || delayStatus == TimeStatus.DelayStatus.Early) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isStatusBeforeStop(StopEvent data, boolean isUserTravelEnd) {
        if (isUserTravelEnd) {
            if (hasDepartureStatusTime(data) && hasDepartureTime(data)) {
                return data.departure.detail.status.time.isBefore(data.departure.time);
            }

        } else {
            if (hasArrivalStatusTime(data) && hasArrivalTime(data)) {
                return data.arrival.detail.status.time.isBefore(data.arrival.time);
            }
        }

        return false;
    }

    private boolean isStatusAfterStop(StopEvent data, boolean isUserTravelEnd) {
        if (isUserTravelEnd) {
            if (hasDepartureStatusTime(data) && hasDepartureTime(data)) {
                return data.departure.detail.status.time.isAfter(data.departure.time);
            }

        } else {
            if (hasArrivalStatusTime(data) && hasArrivalTime(data)) {
                return data.arrival.detail.status.time.isAfter(data.arrival.time);
            }
        }

        return false;
    }

    /**
     * Both times must be present even though only delayStatus is checked.
     */
    private boolean isOnTime(StopEvent data, boolean isUserTravelEnd) {
        if (isUserTravelEnd) {
            if (hasDepartureStatusTime(data) && hasDepartureTime(data)) {
                if (data.departure.detail.status.delayStatus == TimeStatus.DelayStatus.Actual) {
                    return true;
                }
            }

        } else {
            if (hasArrivalStatusTime(data) && hasArrivalTime(data)) {
                if (data.arrival.detail.status.delayStatus == TimeStatus.DelayStatus.Actual) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Shows the status time as text; color is storm once zonedClock reports that time in the past
     * and coral before then.
     */
    private void setDelayedTimeInfo(SingleCallingPointModel model, StopEvent data, boolean isUserTravelEnd) {

        boolean isStatusTimeAfterNow;
        if (isUserTravelEnd) {
            ZonedInstant date = data.departure.detail.status.time;
            model.timeDescription = dateFormatter.formatDate(date);
            isStatusTimeAfterNow = zonedClock.isInPast(date);
        } else {
            ZonedInstant date = data.arrival.detail.status.time;
            model.timeDescription = dateFormatter.formatDate(date);
            isStatusTimeAfterNow = zonedClock.isInPast(date);
        }
        int color = isStatusTimeAfterNow ? R.color.tl_storm : R.color.tl_coral;
        model.realTimeInfoColor = colorResolver.getColor(color);
    }

    /**
     * Used when the status time is later than scheduled; applies the same text and color rule as
     * setDelayedTimeInfo.
     */
    private void setDelayedTimeInfoAlt(SingleCallingPointModel model, StopEvent data, boolean isUserTravelEnd) {
        boolean isStatusTimeAfterNow;

        if (isUserTravelEnd) {
            ZonedInstant date = data.departure.detail.status.time;
            model.timeDescription = dateFormatter.formatDate(date);
            isStatusTimeAfterNow = zonedClock.isInPast(date);
        } else {
            ZonedInstant date = data.arrival.detail.status.time;
            model.timeDescription = dateFormatter.formatDate(date);
            isStatusTimeAfterNow = zonedClock.isInPast(date);
        }

        int color = isStatusTimeAfterNow ? R.color.tl_storm : R.color.tl_coral;
        model.realTimeInfoColor = colorResolver.getColor(color);
    }

    /**
     * True when the arrival has detail; callers then read detail.status without a null check.
     */
    private boolean hasArrival(StopEvent data) {
        return data.arrival != null && data.arrival.detail != null;
    }

    private boolean hasArrivalTime(StopEvent data) {
        return data.arrival != null && data.arrival.time != null;
    }

    /**
     * Returns false without detail, so status is touched only when detail exists.
     */
    private boolean hasArrivalStatusTime(StopEvent data) {
        return hasArrival(data) ? data.arrival.detail.status.time != null : false;
    }

    private boolean hasDeparture(StopEvent data) {
        return data.departure != null && data.departure.detail != null;
    }

    private boolean hasDepartureTime(StopEvent data) {
        return data.departure != null && data.departure.time != null;
    }

    private boolean hasDepartureStatusTime(StopEvent data) {
        return hasDeparture(data) ? data.departure.detail.status.time != null : false;
    }
}
