/*
 * Stand-in server (see StubServer): the realtime server (header X-Api-Version 2.0.0):
 * GET departures/{stationId}, POST traininformation {trains: [{carrier, number, stations}]} and
 * GET callingpattern/{serviceIdentifier}/?carrier=&date=. Services run from the station list on a
 * timetable computed from the clock, trains asked by number are the ones the booking server offered;
 * a service's delay or cancellation follows from its identifier, so every answer about one train
 * agrees with the others.
 */
package com.raldatra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static com.raldatra.stubserver.StubServer.ApiError;
import static com.raldatra.stubserver.StubServer.Req;
import static com.raldatra.stubserver.StubServer.Res;
import static com.raldatra.stubserver.StubServer.str;
import static com.raldatra.stubserver.StubServer.strings;

final class StubRealtime {

    private static final DateTimeFormatter ZONED = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    /** One train run: carrier, number, origin, destination and departure from the origin. */
    static final class Service {
        String carrier;
        String number;
        StubStations.Station origin;
        StubStations.Station destination;
        ZonedDateTime departure;

        String identifier() {
            return carrier + "_" + number + "_" + origin.id + "_" + destination.id + "_" + departure.format(STAMP);
        }

        static Service parse(String identifier) {
            String[] p = identifier.split("_");
            if (p.length != 5) {
                throw ApiError.code(404, "unknown_service", "Unknown service " + identifier);
            }
            Service s = new Service();
            s.carrier = p[0];
            s.number = p[1];
            s.origin = StubStations.find(p[2]);
            s.destination = StubStations.find(p[3]);
            if (s.origin == null || s.destination == null) {
                throw ApiError.code(404, "unknown_service", "Unknown service " + identifier);
            }
            s.departure = LocalDateTime.parse(p[4], STAMP).atZone(StubBooking.zone(s.origin));
            return s;
        }

        int hash() {
            return Math.abs(identifier().hashCode());
        }

        /**
         * In this stub, whether a service is cancelled depends only on the hash of its identifier,
         * so about one service in seventeen is always cancelled. A real realtime server reports
         * how the train is actually running.
         */
        boolean cancelled() {
            return hash() % 17 == 0;
        }

        /** Delay in minutes: one train in four runs late. */
        int delay() {
            // The delay is fixed in the same way: when the hash is divisible by four, the delay is
            // 5 to 25 minutes in steps of five, and the same service always gets the same delay,
            // unlike live running data.
            return hash() % 4 == 0 ? 5 * (hash() % 5 + 1) : 0;
        }

        /** The stops: origin, the stations that lie near the way and nearer to the origin than the destination, destination. */
        List<StubStations.Station> stops() {
            List<StubStations.Station> out = new ArrayList<>();
            out.add(origin);
            double direct = StubStations.distanceKm(origin, destination);
            List<StubStations.Station> between = new ArrayList<>();
            for (StubStations.Station s : StubStations.ALL) {
                if (s != origin && s != destination && StubStations.distanceKm(origin, s) < direct
                        && StubStations.distanceKm(origin, s) + StubStations.distanceKm(s, destination) < direct * 1.15) {
                    between.add(s);
                }
            }
            between.sort((a, b) -> Double.compare(StubStations.distanceKm(origin, a), StubStations.distanceKm(origin, b)));
            out.addAll(between);
            out.add(destination);
            return out;
        }

        ZonedDateTime scheduledAt(StubStations.Station stop) {
            Duration d = StubBooking.legDuration(origin, stop);
            return stop == origin ? departure : departure.plus(d).withZoneSameInstant(StubBooking.zone(stop));
        }

        String platform(StubStations.Station stop) {
            return String.valueOf(Math.abs((number + stop.id).hashCode()) % 12 + 1);
        }
    }

    private StubRealtime() {
    }

    static Res handle(StubState st, Req req) {
        if (!"2.0.0".equals(req.header("X-Api-Version"))) {
            throw ApiError.code(400, "unsupported_version", "X-Api-Version 2.0.0 is required");
        }
        String first = req.seg(0);
        if ("departures".equals(first) && "GET".equals(req.method) && req.segments.size() == 2) {
            return departures(req.seg(1));
        }
        if ("traininformation".equals(first) && "POST".equals(req.method)) {
            return trainInformation(st, req);
        }
        if ("callingpattern".equals(first) && "GET".equals(req.method) && req.segments.size() == 2) {
            return callingPattern(st, req);
        }
        throw ApiError.notFound("Route " + req.method + " " + req.path);
    }

    /** The services leaving a station in the next three hours, every half hour. */
    private static Res departures(String stationId) {
        StubStations.Station station = StubStations.find(stationId);
        if (station == null) {
            throw ApiError.code(404, "unknown_station", "Unknown station " + stationId);
        }
        ZonedDateTime now = ZonedDateTime.now(StubBooking.zone(station));
        ZonedDateTime start = now.truncatedTo(ChronoUnit.HOURS);
        List<StubStations.Station> others = new ArrayList<>(StubStations.ALL);
        others.remove(station);
        JsonArray services = new JsonArray();
        for (int i = 0; i < 6; i++) {
            Service s = new Service();
            s.origin = station;
            s.destination = others.get(Math.floorMod(start.getHour() * 2 + i + station.id.hashCode(), others.size()));
            s.departure = start.plusMinutes(30L * i);
            s.carrier = station.carrier;
            s.number = String.valueOf(1000 + Math.floorMod((station.id + s.destination.id).hashCode(), 8000));
            ZonedDateTime expected = s.departure.plusMinutes(s.delay());
            if (expected.isBefore(now.minusMinutes(2))) {
                continue;
            }
            JsonObject service = new JsonObject();
            service.addProperty("serviceName", s.carrier.toUpperCase() + " " + s.number);
            service.addProperty("serviceIdentifier", s.identifier());
            service.addProperty("serviceOperator", s.carrier);
            service.add("originList", stationList(s.origin));
            service.add("destinationList", stationList(s.destination));
            JsonObject scheduled = new JsonObject();
            scheduled.addProperty("scheduledTime", s.departure.format(ZONED));
            service.add("scheduledInfo", scheduled);
            service.add("realTimeUpdatesInfo", status(s, s.origin, now, true));
            service.addProperty("callingPatternUrl", "callingpattern/" + s.identifier() + "/");
            services.add(service);
        }
        JsonObject body = new JsonObject();
        body.add("services", services);
        return Res.json(body);
    }

    private static JsonArray stationList(StubStations.Station s) {
        JsonObject o = new JsonObject();
        o.addProperty("code", s.id);
        o.addProperty("location", s.name);
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** realTimeUpdatesInfo of a service at a stop: {realTimeServiceInfo, cancelled, delayReason}. */
    private static JsonObject status(Service s, StubStations.Station stop, ZonedDateTime now, boolean departing) {
        ZonedDateTime scheduled = s.scheduledAt(stop);
        ZonedDateTime expected = scheduled.plusMinutes(s.delay());
        JsonObject info = new JsonObject();
        info.addProperty("realTime", expected.format(ZONED));
        info.addProperty("realTimePlatform", s.platform(stop));
        info.addProperty("realTimeFlag", s.cancelled() ? "Cancelled" : s.delay() > 0 ? "Delayed" : "Actual");
        info.addProperty(departing ? "hasDeparted" : "hasArrived", !s.cancelled() && !expected.isAfter(now));
        JsonObject cancelled = new JsonObject();
        cancelled.addProperty("isCancelled", s.cancelled());
        if (s.cancelled()) {
            // Every cancellation here gives the same fixed reason. Every delay gives one of two
            // fixed reasons, chosen only by whether the delay is at least 15 minutes, whatever the
            // actual cause would be.
            cancelled.addProperty("reasonText", "Staff shortage");
        }
        JsonObject out = new JsonObject();
        out.add("realTimeServiceInfo", info);
        out.add("cancelled", cancelled);
        if (s.delay() > 0) {
            JsonObject reason = new JsonObject();
            reason.addProperty("reasonText", s.delay() >= 15 ? "Signalling problem" : "Late preceding train");
            out.add("delayReason", reason);
        }
        return out;
    }

    /** CallingPoint: {location:{location, code}, arrival, departure, callingType}. */
    private static JsonArray callingPoints(Service s) {
        ZonedDateTime now = ZonedDateTime.now(StubBooking.zone(s.origin));
        List<StubStations.Station> stops = s.stops();
        JsonArray out = new JsonArray();
        for (int i = 0; i < stops.size(); i++) {
            StubStations.Station stop = stops.get(i);
            JsonObject point = new JsonObject();
            JsonObject location = new JsonObject();
            location.addProperty("location", stop.name);
            location.addProperty("code", stop.id);
            point.add("location", location);
            point.addProperty("callingType", i == 0 ? "Origin" : i == stops.size() - 1 ? "Destination" : "Stop");
            if (i > 0) {
                point.add("arrival", stopEvent(s, stop, now, false));
            }
            if (i < stops.size() - 1) {
                point.add("departure", stopEvent(s, stop, now, true));
            }
            out.add(point);
        }
        return out;
    }

    private static JsonObject stopEvent(Service s, StubStations.Station stop, ZonedDateTime now, boolean departing) {
        JsonObject scheduled = new JsonObject();
        scheduled.addProperty("scheduledTime", s.scheduledAt(stop).plusMinutes(departing && stop != s.origin ? 2 : 0).format(ZONED));
        scheduled.addProperty("scheduledPlatform", s.platform(stop));
        JsonObject event = new JsonObject();
        event.add("scheduled", scheduled);
        event.add("realTime", status(s, stop, now, departing));
        return event;
    }

    private static Res callingPattern(StubState st, Req req) {
        // A departures board names a service by its identifier; a booked train by its number, carrier and date.
        Service s = req.seg(1).contains("_") ? Service.parse(req.seg(1)) : booked(st, req.seg(1), req.q("date"));
        String carrier = req.q("carrier");
        if (carrier != null && !carrier.equalsIgnoreCase(s.carrier)) {
            throw ApiError.code(404, "unknown_service", "No such service for carrier " + carrier);
        }
        String date = req.q("date");
        if (date != null && !s.departure.toLocalDate().toString().equals(date.substring(0, Math.min(10, date.length())))) {
            throw ApiError.code(404, "unknown_service", "The service does not run on " + date);
        }
        JsonObject service = new JsonObject();
        JsonArray dest = new JsonArray();
        dest.add(s.destination.name);
        JsonArray orig = new JsonArray();
        orig.add(s.origin.name);
        service.add("serviceDestinations", dest);
        service.add("serviceOrigins", orig);
        service.addProperty("serviceOperator", s.carrier);
        service.add("stops", callingPoints(s));
        JsonObject body = new JsonObject();
        // Realtime data covers the day before to the day after.
        long days = Math.abs(ChronoUnit.DAYS.between(ZonedDateTime.now().toLocalDate(), s.departure.toLocalDate()));
        body.addProperty("isRealTimeDataAvailable", days <= 1);
        body.add("service", service);
        return Res.json(body);
    }

    /** The booked train of this number on this date (yyyy-MM-dd), from the station it is boarded at. */
    private static Service booked(StubState st, String number, String date) {
        for (JsonObject seg : st.booking.segments.values()) {
            if (number.equals(str(seg, "train_number")) && date != null && str(seg, "departure_date").startsWith(date)) {
                return ofSegment(seg);
            }
        }
        throw ApiError.code(404, "unknown_service", "Unknown train " + number + " on " + date);
    }

    /** The run of a train segment the booking server offered, from the station it is boarded at. */
    private static Service ofSegment(JsonObject seg) {
        Service s = new Service();
        s.carrier = str(seg, "carrier");
        s.number = str(seg, "train_number");
        s.origin = StubStations.find(str(seg, "departure_station_id"));
        s.destination = StubStations.find(str(seg, "arrival_station_id"));
        s.departure = ZonedDateTime.parse(str(seg, "departure_date"), ZONED);
        return s;
    }

    /** The run in the period of the train asked for {carrier, number, stations}, as the booking server offered it; null when none. */
    private static Service offered(StubState st, JsonObject train, ZonedDateTime start, ZonedDateTime end) {
        List<String> stations = strings(train, "stations");
        for (JsonObject seg : st.booking.segments.values()) {
            Service s = ofSegment(seg);
            if (s.carrier.equalsIgnoreCase(str(train, "carrier")) && s.number.equals(str(train, "number")) && stations.size() >= 2
                    && s.origin.id.equals(stations.get(0)) && s.destination.id.equals(stations.get(stations.size() - 1))
                    && !s.departure.isBefore(start) && s.departure.isBefore(end)) {
                return s;
            }
        }
        return null;
    }

    /** The disruptions of the trains asked for, matched on carrier, number and stations. */
    private static Res trainInformation(StubState st, Req req) {
        JsonElement trains = req.json().get("trains");
        if (trains == null || !trains.isJsonArray()) {
            throw ApiError.validation("trains", "is missing");
        }
        ZonedDateTime now = ZonedDateTime.now();
        // Realtime data covers the day before to the day after, as for the calling patterns.
        ZonedDateTime start = now.truncatedTo(ChronoUnit.DAYS).minusDays(1);
        ZonedDateTime end = start.plusDays(3);
        JsonArray services = new JsonArray();
        for (JsonElement e : trains.getAsJsonArray()) {
            Service s = offered(st, e.getAsJsonObject(), start, end);
            if (s == null) {
                continue;
            }
            JsonObject service = new JsonObject();
            // The app matches a service to its search results' train by the train number.
            service.addProperty("serviceUid", s.number);
            service.addProperty("serviceOperator", s.carrier);
            service.addProperty("serviceStatus", s.cancelled() ? "Cancelled" : s.delay() > 0 ? "Delayed" : "OnTime");
            service.addProperty("serviceMessage", s.cancelled() ? "This train is cancelled"
                    : s.delay() > 0 ? "Running " + s.delay() + " minutes late" : "Running on time");
            service.add("stops", callingPoints(s));
            services.add(service);
        }
        JsonObject body = new JsonObject();
        body.addProperty("requestId", StubServer.newToken());
        JsonObject period = new JsonObject();
        period.addProperty("startTime", start.format(ZONED));
        period.addProperty("endTime", end.format(ZONED));
        body.add("period", period);
        body.add("services", services);
        return Res.json(body);
    }
}
