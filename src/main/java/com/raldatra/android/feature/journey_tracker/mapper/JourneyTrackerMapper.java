/*
 * Converts JourneyTrackerData into a JourneyTrackerDomain, one JourneyLegDomain per train segment,
 * in segment order. For each segment it reads the departure and arrival station records from the
 * data's map by id, and pairs their names with the segment's ids and times.
 */
package com.raldatra.android.feature.journey_tracker.mapper;

import com.raldatra.android.feature.journey_tracker.domain.JourneyLegDomain;
import com.raldatra.android.feature.journey_tracker.domain.JourneyTrackerDomain;
import com.raldatra.android.feature.journey_tracker.domain.StopInfoDomain;
import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.TransportType;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JourneyTrackerMapper {

  public JourneyTrackerMapper() {

  }

  public JourneyTrackerDomain toJourneyTracker(JourneyTrackerData data) {
    List<JourneyLegDomain> journeyLegs = toJourneyLegs(data.legs, data.stopInfos);
    return new JourneyTrackerDomain(data.startDate, data.endDate, journeyLegs);
  }

  private List<JourneyLegDomain> toJourneyLegs(List<TrainSegment> legs, Map<String, Station> stopInfos) {
    List<JourneyLegDomain> journeyLegs = new ArrayList<>();

    for (TrainSegment trainSegment : legs) {

      // A segment whose station id is missing from stopInfos gets a null station, and
      // toDepartureStop or toArrivalStop then throws NullPointerException on its name.
      JourneyLegDomain journeyLeg = toJourneyLeg(trainSegment, stopInfos.get(trainSegment.departureStationId), stopInfos.get(trainSegment.arrivalStationId));
      journeyLegs.add(journeyLeg);
    }

    return journeyLegs;
  }

  private JourneyLegDomain toJourneyLeg(TrainSegment trainSegment, Station departureStationStopInfo, Station arrivalStationStopInfo) {
    String trainCode = trainSegment.trainNumber;
    String trainName = trainSegment.getTrainLabel();
    StopInfoDomain departureStop = toDepartureStop(trainSegment, departureStationStopInfo);
    StopInfoDomain arrivalStop = toArrivalStop(trainSegment, arrivalStationStopInfo);

    Carrier carrier = trainSegment.carrier;
    TransportType transportType = trainSegment.transportationMean;
    // The operator name is the carrier's enum constant name, such as "ABC"; a segment with a null
    // carrier throws NullPointerException here.
    String serviceOperatorName = carrier.name();
    return new JourneyLegDomain(trainCode, trainName, departureStop, arrivalStop, carrier, trainSegment.brand, transportType,
                                serviceOperatorName);
  }

  private StopInfoDomain toDepartureStop(TrainSegment trainSegment, Station departureStop) {
    String departureStationId = trainSegment.departureStationId;
    // The name comes from the looked-up station, while the id and time come from the segment
    // itself.
    String departureStationName = departureStop.name;
    ZonedInstant departureTime = trainSegment.departureDate;
    return new StopInfoDomain(departureStationId, departureStationName, departureTime);
  }

  private StopInfoDomain toArrivalStop(TrainSegment trainSegment, Station arrivalStop) {
    String arrivalStationId = trainSegment.arrivalStationId;
    String arrivalStationName = arrivalStop.name;
    // Uses the segment's arrival date, so a segment built without one yields a stop with whatever
    // that field holds.
    ZonedInstant arrivalTime = trainSegment.arrivalDate;
    return new StopInfoDomain(arrivalStationId, arrivalStationName, arrivalTime);
  }

}
