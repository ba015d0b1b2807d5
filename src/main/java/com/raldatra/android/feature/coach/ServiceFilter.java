/*
 * Splits a fixed list of grouped folders by the kinds of their segments: one list where every
 * segment matches TrainSegment.COACH, another where at least one matches TrainSegment.TRAIN. The
 * has* checks rebuild both lists on every call and report whether just one kind is present.
 */
package com.raldatra.android.feature.coach;

import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.model.GroupedFolder;
import com.raldatra.android.util.stream.Stream;

import java.util.ArrayList;
import java.util.List;

public class ServiceFilter {

    private final List<GroupedFolder> trains;

    public ServiceFilter(List<GroupedFolder> trains) {
        this.trains = trains;
    }

    public List<GroupedFolder> getFirstTypeItems() {
        final List<GroupedFolder> selected = new ArrayList<>();
        for (GroupedFolder train : trains) {
            boolean allCoaches = Stream.of(train.segments).allMatch(TrainSegment.COACH);
            if (allCoaches) {
                selected.add(train);
            }
        }
        return selected;
    }

    public List<GroupedFolder> getSecondTypeItems() {
        List<GroupedFolder> selected = new ArrayList<>();
        for (GroupedFolder train : trains) {
            boolean atLeastOneTrain = Stream.of(train.segments).anyMatch(TrainSegment.TRAIN);
            if (atLeastOneTrain) {
                selected.add(train);
            }
        }
        return selected;
    }

    public boolean hasSingleType() {
        // True when exactly one of the two lists has items; false when both or neither do.
        return hasOnlySecondType() || hasOnlyFirstType();
    }

    public boolean hasOnlyFirstType() {
        return !getFirstTypeItems().isEmpty() && getSecondTypeItems().isEmpty();
    }

    public boolean hasOnlySecondType() {
        return !getSecondTypeItems().isEmpty() && getFirstTypeItems().isEmpty();
    }
}
