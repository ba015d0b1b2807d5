/*
 * Gathers what the journey tracker needs from a trip: start and end instants, the ordered train
 * segments, and station records keyed by station id. It can be built from an OrderBookingModel,
 * from a TripRepository, or from the raw fields of one train leg. JourneyTrackerMapper then turns
 * it into domain objects by looking up each segment's station ids in stopInfos.
 */
package com.raldatra.android.feature.journey_tracker.mapper;

import android.text.TextUtils;

import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.TransportType;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.model.TripRepository;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JourneyTrackerData {

  public final ZonedInstant startDate;
  public final ZonedInstant endDate;
  public final List<TrainSegment> legs;
  public final Map<String, Station> stopInfos;

  public JourneyTrackerData(ZonedInstant startDate, ZonedInstant endDate, List<TrainSegment> legs, Map<String, Station> stopInfos) {
    this.startDate = startDate;
    this.endDate = endDate;
    // Read-only views over the given collections; null arguments throw NullPointerException.
    this.stopInfos = Collections.unmodifiableMap(stopInfos);
    this.legs = Collections.unmodifiableList(legs);
  }

  /**
   * The trip's departure and arrival dates become the start and end. A null trip from getTrip
   * fails on the next line with NullPointerException.
   */
  public static JourneyTrackerData fromTrip(OrderBookingModel orderBookingModel, String tripId) {
    Folder trip = orderBookingModel.getTrip(tripId);
    ZonedInstant startDate = trip.departureDate;
    ZonedInstant endDate = trip.arrivalDate;
    List<TrainSegment> legs = orderBookingModel.getStationNames(trip);
    Map<String, Station> stopInfos = orderBookingModel.getPlaces();

    return new JourneyTrackerData(startDate, endDate, legs, stopInfos);
  }

  /**
   * Same steps as fromTrip, taking the itinerary, segments and station map from the repository
   * instead.
   */
  public static JourneyTrackerData fromTripService(TripRepository service, String tripId) {
    Folder trip = service.getItinerary(tripId);
    ZonedInstant startDate = trip.departureDate;
    ZonedInstant endDate = trip.arrivalDate;
    List<TrainSegment> legs = service.getJourneyIds(trip);
    Map<String, Station> stopInfos = service.getFares();

    return new JourneyTrackerData(startDate, endDate, legs, stopInfos);
  }

  /**
   * Builds a single-leg journey with no end date. The leg's own arrival date is never assigned
   * here.
   */
  public JourneyTrackerData(ZonedInstant departureDate, String departureStationId, String departureStationName, 
                            String arrivalStationId, String arrivalStationName, String trainNumber, String carrierName,
                            String trainName) {
    this.startDate = departureDate;
    this.endDate = null;

    List<TrainSegment> legs = new ArrayList<>();

    final TrainSegment leg = new TrainSegment();
    leg.departureDate = departureDate;
    leg.departureStationId = departureStationId;
    leg.arrivalStationId = arrivalStationId;
    leg.trainNumber = trainNumber;

    leg.trainName = trainName;
    // An empty or null train name falls back to the number: a name of "" and a number of "9012"
    // give a trainName of "9012".
    if (TextUtils.isEmpty(trainName)) {
      leg.trainName = trainNumber;
    }
    // Upper-cases with Locale.ROOT so the result does not depend on the device language. A name
    // that matches no Carrier constant throws IllegalArgumentException, and a null name throws
    // NullPointerException.
    leg.carrier = Carrier.valueOf(carrierName.toUpperCase(Locale.ROOT));
    leg.transportationMean = TransportType.TRAIN;

    legs.add(leg);

    // Keyed by station id; if departure and arrival ids are equal, the arrival record replaces the
    // departure one.
    Map<String, Station> infos = new HashMap<>();

    Station departureStopInfo = new Station();
    departureStopInfo.id = departureStationId;
    departureStopInfo.name = departureStationName;
    infos.put(departureStationId, departureStopInfo);

    Station arrivalStopInfo = new Station();
    arrivalStopInfo.id = arrivalStationId;
    arrivalStopInfo.name = arrivalStationName;
    infos.put(arrivalStationId, arrivalStopInfo);

    this.stopInfos = Collections.unmodifiableMap(infos);
    this.legs = Collections.unmodifiableList(legs);
  }
}
