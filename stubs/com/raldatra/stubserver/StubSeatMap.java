/*
 * Stand-in server (see StubServer): the booking server's seat map, POST /api/v5_1/seatmap
 * {data: {search_id, folder_id, direction, segment_digest, comfort_class, options}}. The coaches of
 * the train are computed from the segment (first class in coach 1, quiet coach in coach 2); seats
 * already taken by bookings on the same train show as unavailable, prices come from the options.
 */
package com.raldatra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.raldatra.stubserver.StubServer.ApiError;
import static com.raldatra.stubserver.StubServer.Req;
import static com.raldatra.stubserver.StubServer.Res;
import static com.raldatra.stubserver.StubServer.str;
import static com.raldatra.stubserver.StubServer.strings;

final class StubSeatMap {

    static final int CARS = 4;
    static final int ROWS = 10;
    static final int COLUMNS = 4;

    private StubSeatMap() {
    }

    /** Coach of a travel class and comfort: first class rides in coach 1, the quiet coach is 2. */
    static int carOf(String travelClass, String comfort) {
        if ("first".equals(travelClass)) {
            return 1;
        }
        return "quiet".equals(comfort) ? 2 : 3;
    }

    /** A seat number "car-seat", e.g. "3-27". Seat n of a row r and column c is r*COLUMNS+c+1. */
    static String seatId(int car, int row, int column) {
        return car + "-" + (row * COLUMNS + column + 1);
    }

    /** The first free seat of the standard coaches on a train, taken for the booking. */
    static String assignSeat(StubBooking booking, String digest) {
        Set<String> taken = booking.takenSeats.computeIfAbsent(digest, k -> new LinkedHashSet<>());
        for (int car = 3; car <= CARS; car++) {
            for (int row = 0; row < ROWS; row++) {
                for (int column = 0; column < COLUMNS; column++) {
                    String id = seatId(car, row, column);
                    if (!taken.contains(id)) {
                        taken.add(id);
                        return id;
                    }
                }
            }
        }
        throw ApiError.code(409, "train_full", "No seat is left on this train");
    }

    static Res seatMap(StubBooking booking, Req req) {
        JsonObject data = req.part("data");
        JsonObject folder = booking.folders.get(str(data, "folder_id"));
        if (folder == null || !String.valueOf(str(data, "search_id")).equals(str(folder, "search_id"))) {
            throw ApiError.code(404, "folder_not_found", "This offer is no longer available");
        }
        String digest = str(data, "segment_digest");
        JsonObject segment = null;
        List<String> passengerIds = new java.util.ArrayList<>();
        for (String tripId : strings(folder, "trip_ids")) {
            JsonObject trip = booking.trips.get(tripId);
            passengerIds.add(str(trip, "passenger_id"));
            for (String segmentId : strings(trip, "segment_ids")) {
                JsonObject s = booking.segments.get(segmentId);
                if (s != null && str(s, "digest").equals(digest)) {
                    segment = s;
                }
            }
        }
        if (segment == null) {
            throw ApiError.validation("segment_digest", "is not a segment of this offer");
        }
        String travelClass = str(segment, "travel_class");
        String comfort = str(data, "comfort_class");
        JsonElement options = data.get("options");
        if (options != null && options.isJsonObject() && options.getAsJsonObject().has(str(segment, "id"))) {
            String chosen = str(options.getAsJsonObject().getAsJsonObject(str(segment, "id")), "comfort_class");
            if (chosen != null) {
                comfort = chosen;
            }
        }
        int bookable = carOf(travelClass, comfort);
        Set<String> taken = booking.takenSeats.computeIfAbsent(digest, k -> new LinkedHashSet<>());

        JsonArray prices = new JsonArray();
        JsonObject seatPrice = new JsonObject();
        String priceId = "seat_" + bookable;
        seatPrice.addProperty("id", priceId);
        seatPrice.addProperty("cents", "quiet".equals(comfort) ? 300 : 0);
        seatPrice.addProperty("currency", "EUR");
        seatPrice.add("passengerIds", StubServer.array(passengerIds));
        prices.add(seatPrice);

        JsonArray cars = new JsonArray();
        // Every train in this stub gets the same four coaches of ten rows by four seats, with the
        // same toilet and luggage layout, whatever train the segment names.
        for (int car = 1; car <= CARS; car++) {
            JsonArray seats = new JsonArray();
            int free = 0;
            for (int row = 0; row < ROWS; row++) {
                for (int column = 0; column < COLUMNS; column++) {
                    String id = seatId(car, row, column);
                    boolean available = car == bookable && !taken.contains(id);
                    free += available ? 1 : 0;
                    JsonObject seat = new JsonObject();
                    seat.addProperty("direction", row < ROWS / 2 ? 0 : 180);
                    seat.addProperty("column", column < 2 ? column : column + 1);
                    seat.addProperty("row", row);
                    seat.addProperty("width", 1);
                    seat.addProperty("height", 1);
                    seat.addProperty("available", available);
                    seat.addProperty("seatNumber", id.substring(id.indexOf('-') + 1));
                    JsonArray priceIds = new JsonArray();
                    if (available) {
                        priceIds.add(priceId);
                    }
                    seat.add("priceIds", priceIds);
                    seats.add(seat);
                }
            }
            JsonArray decorations = new JsonArray();
            JsonObject toilet = new JsonObject();
            toilet.addProperty("type", car == 2 ? "accessible_toilet" : "toilet");
            toilet.addProperty("direction", 0);
            toilet.addProperty("column", 0);
            toilet.addProperty("row", ROWS);
            toilet.addProperty("width", 2);
            toilet.addProperty("height", 1);
            decorations.add(toilet);
            JsonObject luggage = new JsonObject();
            luggage.addProperty("type", "luggage_compartment");
            luggage.addProperty("direction", 0);
            luggage.addProperty("column", 3);
            luggage.addProperty("row", ROWS);
            luggage.addProperty("width", 2);
            luggage.addProperty("height", 1);
            decorations.add(luggage);
            JsonObject deck = new JsonObject();
            deck.addProperty("order", 0);
            deck.addProperty("referenceStretch", ROWS + 1);
            deck.addProperty("name", "lower");
            deck.addProperty("rows", ROWS + 1);
            deck.addProperty("columns", COLUMNS + 1);
            deck.add("seats", seats);
            deck.add("decorations", decorations);
            deck.addProperty("totalSeatsAvailable", free);
            JsonArray decks = new JsonArray();
            decks.add(deck);
            JsonObject c = new JsonObject();
            c.addProperty("carName", String.valueOf(car));
            c.addProperty("carNumber", String.valueOf(car));
            c.add("decks", decks);
            c.addProperty("order", car);
            c.addProperty("totalSeatsAvailable", free);
            cars.add(c);
        }
        JsonObject group = new JsonObject();
        group.add("cars", cars);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject body = new JsonObject();
        body.add("carriageGroups", groups);
        body.add("priceList", prices);
        body.addProperty("trainName", str(segment, "train_name"));
        body.addProperty("trainNumber", str(segment, "train_number"));
        body.addProperty("segmentDigest", digest);
        body.addProperty("totalPassengers", passengerIds.size());
        body.addProperty("totalCars", CARS);
        body.addProperty("transportType", str(segment, "transportation_mean"));
        return Res.json(body);
    }
}
