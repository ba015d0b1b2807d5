/*
 * Pushes a SingleCallingPointModel onto a SingleCallingPointDisplay. attach registers this
 * presenter with the display, bind stores the model and renders every field, and the two update
 * methods later swap only the route drawable between the model's normal and user variants.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point;

import com.raldatra.android.lang.StringUtils;

public class SingleCallingPointPresenter implements SingleCallingPointView {
    protected final SingleCallingPointDisplay display;

    /**
     * Null until bind is called; updateRouteDrawable and updateUserRouteDrawable dereference it,
     * so they must follow bind.
     */
    SingleCallingPointModel model;

    public SingleCallingPointPresenter(SingleCallingPointDisplay display) {
        this.display = display;
    }

    @Override public void attach() {
        display.setPresenter(this);
    }

    @Override
    public void bind(SingleCallingPointModel model) {
        this.model = model;
        render();
    }

    @Override
    public void updateRouteDrawable() {
        display.setRouteDrawable(model.routeDrawable);
    }

    @Override
    public void updateUserRouteDrawable() {
        // Plain models have no user drawable, so the display keeps its current drawable.
        if (model instanceof UserSingleCallingPointModel) {
            display.setRouteDrawable(((UserSingleCallingPointModel) model).userRouteDrawable);
        }
    }

    private void render() {
        display.setTime(model.time);
        display.setStationName(model.stationName);

        // Shown before the text is set; plain rows have no description and hide the field.
        if (model.timeDescription != null) {
            display.showTimeDescription();
            display.setTimeDescription(model.timeDescription);
        } else {
            display.hideTimeDescription();
        }

        // Plain rows leave platform null and hide it; user rows carry the formatted platform text.
        if (!StringUtils.isBlank(model.platform)) {
            display.setPlatform(model.platform);
            display.setPlatformVisible(true);
        } else {
            display.setPlatformVisible(false);
        }

        if (model instanceof UserSingleCallingPointModel) {
            display.setUserConnectedVisible(true);
        } else {
            display.setUserConnectedVisible(false);
        }

        // NO_TRAIN or null sets both markers off.
        display.setTrainOnStation(model.trainInfo == SingleCallingPointModel.TrainInfo.TRAIN_ON_STATION);
        display.setTrainDeparted(model.trainInfo == SingleCallingPointModel.TrainInfo.TRAIN_DEPARTED);
        display.setTimeAndStationColor(model.timeAndStationColor);
        display.setRealTimeInfoColor(model.realTimeInfoColor);
        display.setRouteDrawable(model.routeDrawable);
    }
}
