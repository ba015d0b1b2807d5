/*
 * Immutable value holding the stops of one trip service together with its operator and end-station
 * names. Equality and hashing cover all four fields, and each name may be null.
 */
package com.raldatra.android.feature.journey_tracker.domain;

import java.util.Collections;
import java.util.List;

public class TripServiceDomain {

  /**
   * Shared instance with no stops and all names null. It is equal to any other instance built from
   * an empty list and null names.
   */
  public static TripServiceDomain EMPTY = new TripServiceDomain(Collections.<StopEvent>emptyList(), null, null, null);

  public final String serviceOperatorName;
  public final List<StopEvent> stops;
  public final String originStationName;
  public final String destinationStationName;

  public TripServiceDomain(List<StopEvent> stops, String serviceOperatorName, String originStationName, String destinationStationName) {
    this.serviceOperatorName = serviceOperatorName;
    // Wraps the caller's list in a read-only view, so changes the caller makes to that list still
    // show through. A null list throws NullPointerException here.
    this.stops = Collections.unmodifiableList(stops);
    this.originStationName = originStationName;
    this.destinationStationName = destinationStationName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    TripServiceDomain that = (TripServiceDomain) o;

    // Null-safe comparison: two null names count as equal, and a null name never equals a non-null
    // one; the same pattern repeats for the station names below.
    if (serviceOperatorName != null ? !serviceOperatorName.equals(that.serviceOperatorName) : that.serviceOperatorName != null) {
      return false;
    }
    if (!stops.equals(that.stops)) {
      return false;
    }
    if (originStationName != null ? !originStationName.equals(that.originStationName) : that.originStationName != null) {
      return false;
    }
    if (destinationStationName != null ? !destinationStationName.equals(that.destinationStationName) : that.destinationStationName != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Folds fields in the same set that equals compares, with 0 for a null name and a multiplier
    // of 31, so equal instances hash alike.
    int result = serviceOperatorName != null ? serviceOperatorName.hashCode() : 0;
    result = 31 * result + stops.hashCode();
    result = 31 * result + (originStationName != null ? originStationName.hashCode() : 0);
    result = 31 * result + (destinationStationName != null ? destinationStationName.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "TripServiceDomain{" +
           "serviceOperatorName='" + serviceOperatorName + '\'' +
           ", stops=" + stops +
           ", originStationName='" + originStationName + '\'' +
           ", destinationStationName='" + destinationStationName + '\'' +
           '}';
  }
}
