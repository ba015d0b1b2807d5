/*
 * Presenter operations: attach to a display, bind and render a model, swap route drawables.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point;

public interface SingleCallingPointView {

    void bind(SingleCallingPointModel model);

    void updateRouteDrawable();

    void updateUserRouteDrawable();

    void attach();
}
