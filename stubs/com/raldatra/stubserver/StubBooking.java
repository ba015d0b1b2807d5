/*
 * Stand-in server (see StubServer): the booking server's search, trip details, seat map, booking,
 * payment (with a 3-D Secure step), cancellation and exchange endpoints under /api/v5_1/. Journeys
 * are computed from the two stations and the date asked for (distance gives duration and price),
 * a booking from the chosen folders and passengers, a payment from the cart and the card.
 */
package com.raldatra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.raldatra.stubserver.StubServer.ApiError;
import static com.raldatra.stubserver.StubServer.Req;
import static com.raldatra.stubserver.StubServer.Res;
import static com.raldatra.stubserver.StubServer.array;
import static com.raldatra.stubserver.StubServer.bool;
import static com.raldatra.stubserver.StubServer.integer;
import static com.raldatra.stubserver.StubServer.isoInstant;
import static com.raldatra.stubserver.StubServer.str;
import static com.raldatra.stubserver.StubServer.strings;

final class StubBooking {

    /** Journeys per results page. */
    static final int PAGE = 4;
    /** Minutes between two departures of the timetable. */
    static final int HEADWAY = 120;
    /** Bookings are open this many days ahead. */
    static final int HORIZON_DAYS = 180;

    private static final DateTimeFormatter ZONED = DateTimeFormatter.ISO_OFFSET_DATE_TIME;

    private final StubState st;

    /** A search: its stations, dates, travellers and the timetable window shown. */
    static final class Search {
        String id;
        StubStations.Station from;
        StubStations.Station to;
        StubStations.Station via;
        LocalDate date;
        int firstHour;
        LocalDate returnDate;
        int returnHour;
        String currency;
        JsonArray travellers = new JsonArray();
        Map<String, Integer> ages = new HashMap<>();
        Map<String, Integer> cardCounts = new HashMap<>();
        int outwardPage;
        String outwardFolderId;
        int inwardPage;
    }

    final Map<String, Search> searches = new HashMap<>();
    final Map<String, JsonObject> folders = new LinkedHashMap<>();
    final Map<String, JsonObject> trips = new LinkedHashMap<>();
    final Map<String, JsonObject> segments = new LinkedHashMap<>();
    final Map<String, JsonObject> travellers = new LinkedHashMap<>();
    final Map<String, JsonObject> conditions = new LinkedHashMap<>();
    final Map<String, JsonObject> comfortClasses = new LinkedHashMap<>();
    final Map<String, JsonObject> payments = new LinkedHashMap<>();
    final Map<String, JsonObject> cancellations = new LinkedHashMap<>();
    final Map<String, JsonObject> exchanges = new LinkedHashMap<>();
    /** Seats taken, by segment digest. */
    final Map<String, Set<String>> takenSeats = new HashMap<>();

    StubBooking(StubState st) {
        this.st = st;
        for (String flex : new String[]{"flexi", "semiflexi", "nonflexi"}) {
            JsonObject c = new JsonObject();
            c.addProperty("id", "condition_" + flex);
            c.addProperty("digest", "condition_" + flex);
            c.addProperty("name", flex);
            c.addProperty("short_description", refundPercent(flex) + "% refundable, " + (exchangeable(flex) ? "exchangeable" : "not exchangeable"));
            JsonArray long_ = new JsonArray();
            JsonObject d1 = new JsonObject();
            d1.addProperty("title", "Refund");
            d1.addProperty("body", refundPercent(flex) + "% of the price is refunded until departure.");
            long_.add(d1);
            JsonObject d2 = new JsonObject();
            d2.addProperty("title", "Exchange");
            d2.addProperty("body", exchangeable(flex) ? "Exchange until departure, fee " + exchangeFee(flex) / 100 + " EUR." : "No exchange.");
            long_.add(d2);
            c.add("long_description", long_);
            conditions.put(str(c, "id"), c);
        }
    }

    static int refundPercent(String flex) {
        return "flexi".equals(flex) ? 100 : "semiflexi".equals(flex) ? 70 : 0;
    }

    static boolean exchangeable(String flex) {
        return !"nonflexi".equals(flex);
    }

    static int exchangeFee(String flex) {
        return "flexi".equals(flex) ? 0 : 500;
    }

    Res handle(Req req, List<String> p) {
        String a = p.get(0);
        String m = req.method;
        int n = p.size();
        switch (a) {
            case "search":
                if (n == 1 && "POST".equals(m)) {
                    return search(req);
                }
                if ("GET".equals(m) && n >= 2) {
                    return searchPage(req, p);
                }
                break;
            case "seatmap":
                if ("POST".equals(m)) {
                    return StubSeatMap.seatMap(this, req);
                }
                break;
            case "book":
                if ("POST".equals(m)) {
                    return book(req);
                }
                break;
            case "payments":
                if (n == 1 && "POST".equals(m)) {
                    return pay(req);
                }
                if (n == 3 && "confirm".equals(p.get(2)) && "POST".equals(m)) {
                    return confirm(req, p.get(1));
                }
                break;
            case "cancellations":
                if (n == 1 && "POST".equals(m)) {
                    return createCancellation(req, null);
                }
                if (n == 2 && "PUT".equals(m)) {
                    return applyCancellation(req, p.get(1), null);
                }
                break;
            case "orders":
                if (n == 3 && "POST".equals(m)) {
                    return createCancellation(req, p.get(1));
                }
                if (n == 4 && "PUT".equals(m)) {
                    return applyCancellation(req, p.get(3), p.get(1));
                }
                break;
            case "exchanges":
                if (n == 1 && "POST".equals(m)) {
                    return createExchange(req);
                }
                if (n == 2 && "PUT".equals(m)) {
                    return confirmExchange(req, p.get(1));
                }
                if (n == 2 && "GET".equals(m)) {
                    JsonObject ex = exchange(req, p.get(1));
                    if ("pending".equals(str(ex, "status"))) {
                        applyExchange(ex);
                    }
                    return Res.json(exchangeBody(ex));
                }
                break;
            default:
                break;
        }
        throw ApiError.notFound("Route " + m + " " + req.path);
    }

    // ---------------------------------------------------------------------------------------
    // Search

    private static LocalDate parseDate(String value, String field) {
        if (value == null) {
            return null;
        }
        try {
            return LocalDate.parse(value.substring(0, Math.min(10, value.length())));
        } catch (DateTimeParseException | StringIndexOutOfBoundsException e) {
            throw ApiError.validation(field, "is invalid");
        }
    }

    static ZoneId zone(StubStations.Station s) {
        return ZoneId.of("GB".equals(s.country) ? "Europe/London" : "Europe/Paris");
    }

    private Res search(Req req) {
        JsonObject body = req.part("search");
        Search s = new Search();
        s.from = StubStations.find(str(body, "departure_station_id"));
        s.to = StubStations.find(str(body, "arrival_station_id"));
        s.via = StubStations.find(str(body, "via_station_id"));
        if (s.from == null) {
            throw ApiError.validation("departure_station_id", "is not a known station");
        }
        if (s.to == null) {
            throw ApiError.validation("arrival_station_id", "is not a known station");
        }
        if (s.from == s.to) {
            throw ApiError.validation("arrival_station_id", "must differ from the departure station");
        }
        String departure = str(body, "departure_date");
        s.date = parseDate(departure, "departure_date");
        if (s.date == null) {
            throw ApiError.validation("departure_date", "can't be blank");
        }
        LocalDate today = LocalDate.now(zone(s.from));
        if (s.date.isBefore(today)) {
            throw ApiError.validation("departure_date", "is in the past");
        }
        if (s.date.isAfter(today.plusDays(HORIZON_DAYS))) {
            throw ApiError.code(404, "no_results", "No journeys are on sale yet for this date");
        }
        s.firstHour = departure.length() >= 13 ? Integer.parseInt(departure.substring(11, 13)) : 6;
        String returning = str(body, "return_date");
        s.returnDate = parseDate(returning, "return_date");
        s.returnHour = returning != null && returning.length() >= 13 ? Integer.parseInt(returning.substring(11, 13)) : 6;
        if (s.returnDate != null && s.returnDate.isBefore(s.date)) {
            throw ApiError.validation("return_date", "is before the departure date");
        }
        s.currency = req.json().has("local_currency") ? str(req.json(), "local_currency") : null;
        s.id = st.nextId("search");
        JsonElement pax = body.get("passengers");
        if (pax != null && pax.isJsonArray() && pax.getAsJsonArray().size() > 0) {
            for (JsonElement e : pax.getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject();
                String id = str(in, "id") != null ? str(in, "id") : st.nextId("passenger");
                Integer age = integer(in, "age");
                // A passenger named without an age (a signed-in user's, by its id) is aged from its birth date.
                String birthdate = age == null && st.passengers.containsKey(id) ? str(st.passengers.get(id), "birthdate") : null;
                s.ages.put(id, age != null ? age : birthdate == null ? 30
                        : Period.between(LocalDate.parse(birthdate.substring(0, 10)), s.date).getYears());
                s.cardCounts.put(id, in.has("cards") && in.get("cards").isJsonArray() ? in.getAsJsonArray("cards").size() : 0);
                JsonObject t = traveller(req, id, str(in, "label"));
                s.travellers.add(t);
            }
        } else {
            // A signed-in user's search names no one: the passengers the user ticked travel.
            JsonObject user = st.user(req);
            List<JsonObject> ticked = new ArrayList<>();
            for (JsonObject passenger : st.passengers.values()) {
                if (user != null && str(user, "id").equals(str(passenger, "user_id")) && Boolean.TRUE.equals(bool(passenger, "is_selected"))) {
                    ticked.add(passenger);
                }
            }
            for (JsonObject passenger : ticked) {
                String id = str(passenger, "id");
                String birthdate = str(passenger, "birthdate");
                s.ages.put(id, birthdate == null ? 30 : Period.between(LocalDate.parse(birthdate.substring(0, 10)), s.date).getYears());
                s.cardCounts.put(id, passenger.has("card_ids") ? passenger.getAsJsonArray("card_ids").size() : 0);
                s.travellers.add(traveller(req, id, "Adult"));
            }
            if (ticked.isEmpty()) {
                String id = st.nextId("passenger");
                s.ages.put(id, 30);
                s.cardCounts.put(id, 0);
                s.travellers.add(traveller(req, id, "Adult"));
            }
        }
        searches.put(s.id, s);
        return Res.json(results(s, null));
    }

    /** A traveller of a search: names from the signed-in user's passenger of that id, if any. */
    private JsonObject traveller(Req req, String id, String label) {
        JsonObject t = new JsonObject();
        t.addProperty("id", st.nextId("traveller"));
        t.addProperty("original_id", id);
        t.addProperty("label", label);
        JsonObject user = st.user(req);
        JsonObject passenger = st.passengers.get(id);
        boolean owned = user != null && passenger != null && str(user, "id").equals(str(passenger, "user_id"));
        t.addProperty("is_owned", owned);
        if (owned) {
            t.addProperty("first_name", str(passenger, "first_name"));
            t.addProperty("last_name", str(passenger, "last_name"));
            t.add("gender", passenger.get("gender"));
        }
        travellers.put(str(t, "id"), t);
        return t;
    }

    private Search search(String id) {
        Search s = searches.get(id);
        if (s == null) {
            throw ApiError.code(404, "search_expired", "This search has expired, please search again");
        }
        return s;
    }

    private Res searchPage(Req req, List<String> p) {
        Search s = search(p.get(1));
        if (p.size() == 4 && "folders".equals(p.get(2))) {
            return tripDetails(req, s, p.get(3));
        }
        String second = p.get(2);
        if (p.size() == 3 && ("next".equals(second) || "previous".equals(second))) {
            s.outwardPage += "next".equals(second) ? 1 : -1;
            s.outwardFolderId = null;
            return Res.json(results(s, null));
        }
        // search/{id}/{outwardFolderId}[/next|/previous]: the return journeys for that outward
        JsonObject outward = folder(second);
        if (s.returnDate == null) {
            throw ApiError.validation("return_date", "the search has no return date");
        }
        if (!second.equals(s.outwardFolderId)) {
            s.inwardPage = 0;
        }
        s.outwardFolderId = second;
        if (p.size() == 4) {
            s.inwardPage += "next".equals(p.get(3)) ? 1 : -1;
        }
        return Res.json(results(s, outward));
    }

    private JsonObject folder(String id) {
        JsonObject f = folders.get(id);
        if (f == null) {
            throw ApiError.code(404, "folder_not_found", "This offer is no longer available");
        }
        return f;
    }

    /** A results page: outward journeys, or the return journeys after the chosen outward folder. */
    private JsonObject results(Search s, JsonObject outward) {
        boolean inward = outward != null;
        StubStations.Station from = inward ? s.to : s.from;
        StubStations.Station to = inward ? s.from : s.to;
        LocalDate date = inward ? s.returnDate : s.date;
        int page = inward ? s.inwardPage : s.outwardPage;
        ZonedDateTime earliest = inward
                ? ZonedDateTime.parse(str(outward, "arrival_date"), ZONED).plusMinutes(30)
                : ZonedDateTime.now(zone(from)).plusMinutes(15).truncatedTo(java.time.temporal.ChronoUnit.MINUTES);

        JsonObject body = new JsonObject();
        JsonArray folderList = new JsonArray();
        JsonArray tripList = new JsonArray();
        JsonArray segmentList = new JsonArray();
        JsonArray comfortList = new JsonArray();
        List<String> folderIds = new ArrayList<>();
        List<ZonedDateTime> departures = new ArrayList<>();
        for (int k = page * PAGE; k < page * PAGE + PAGE; k++) {
            ZonedDateTime departure = date.atTime(inward ? s.returnHour : s.firstHour, 0).atZone(zone(from))
                    .plusMinutes((long) k * HEADWAY + offsetMinutes(from, to));
            if (departure.isBefore(earliest) || !departure.toLocalDate().equals(date)) {
                continue;
            }
            departures.add(departure);
        }
        // A first page of today with no train left on it gets one leaving as soon as bookings allow, or in the day's
        // last minute when that is sooner, so that a train of today is on sale whatever the hour.
        ZonedDateTime lastMinute = date.atTime(23, 59).atZone(zone(from));
        if (departures.isEmpty() && !inward && page == 0 && ZonedDateTime.now(zone(from)).toLocalDate().equals(date)) {
            departures.add(earliest.isBefore(lastMinute) ? earliest : lastMinute);
        }
        for (ZonedDateTime departure : departures) {
            for (String travelClass : new String[]{"economy", "first"}) {
                JsonObject f = makeFolder(s, from, to, departure, travelClass, inward ? "inward" : "outward",
                        tripList, segmentList, comfortList);
                folderList.add(f);
                folderIds.add(str(f, "id"));
            }
        }
        if (folderIds.isEmpty()) {
            throw ApiError.code(404, "no_results", "No journeys match this search");
        }
        body.add("folders", folderList);
        body.add("trips", tripList);
        body.add("segments", segmentList);
        body.add("comfort_classes", comfortList);
        body.add("cuis", new JsonArray());
        JsonArray conds = new JsonArray();
        conditions.values().forEach(conds::add);
        body.add("conditions", conds);
        body.add("passengers", s.travellers);
        body.add("stations", stations(s));
        JsonObject criteria = new JsonObject();
        criteria.addProperty("id", s.id);
        criteria.addProperty("departure_station_id", s.from.id);
        criteria.addProperty("arrival_station_id", s.to.id);
        criteria.addProperty("departure_date", isoInstant(s.date.atStartOfDay(zone(s.from)).toInstant()));
        if (s.returnDate != null) {
            criteria.addProperty("return_date", isoInstant(s.returnDate.atStartOfDay(zone(s.to)).toInstant()));
        }
        if (inward) {
            criteria.addProperty("outward_folder_id", str(outward, "id"));
        }
        criteria.add("folder_ids", array(folderIds));
        criteria.add("messages", new JsonArray());
        body.add("search", criteria);
        return body;
    }

    /** Bordeaux - Marseille is also run by coach: every other departure (they leave two hours apart). */
    private static boolean byCoach(StubStations.Station a, StubStations.Station b, ZonedDateTime departure) {
        boolean route = (a.id + b.id).equals("8284790") || (a.id + b.id).equals("4790828");
        return route && departure.getHour() % 4 >= 2;
    }

    private JsonArray stations(Search s) {
        JsonArray out = new JsonArray();
        out.add(s.from.toJson());
        out.add(s.to.toJson());
        if (s.via != null) {
            out.add(s.via.toJson());
        }
        return out;
    }

    /** A fixed offset per line, so that lines don't all leave on the hour. */
    private static int offsetMinutes(StubStations.Station from, StubStations.Station to) {
        return Math.floorMod((from.id + to.id).hashCode(), 6) * 5;
    }

    /** Travel time of a leg: 160 km/h plus ten minutes of stops. */
    static Duration legDuration(StubStations.Station a, StubStations.Station b) {
        return Duration.ofMinutes(Math.round(StubStations.distanceKm(a, b) / 160.0 * 60) + 10);
    }

    /**
     * Fare of one adult in economy, in cents: 9 EUR plus 11 cents a kilometre, and 15 EUR more over 500 km
     * (the long-distance supplement), rounded to 10 cents.
     */
    static int baseFare(StubStations.Station a, StubStations.Station b) {
        double km = StubStations.distanceKm(a, b);
        return (int) (Math.round((900 + km * 11 + (km > 500 ? 1500 : 0)) / 10.0) * 10);
    }

    /** Split save: two tickets, split at a stop the train calls at (StubRealtime's calling points), cost less than one. */
    static boolean splitSaves(StubStations.Station a, StubStations.Station b) {
        StubRealtime.Service run = new StubRealtime.Service();
        run.origin = a;
        run.destination = b;
        List<StubStations.Station> stops = run.stops();
        return stops.subList(1, stops.size() - 1).stream().anyMatch(m -> baseFare(a, m) + baseFare(m, b) < baseFare(a, b));
    }

    /** A passenger's share: children and seniors pay less, each reduction card takes a quarter off. */
    static int passengerFare(int adultFare, int age, int cardCount) {
        double f = adultFare;
        if (age < 4) {
            return 0;
        } else if (age < 12) {
            f *= 0.5;
        } else if (age < 28 || age >= 60) {
            f *= 0.75;
        }
        if (cardCount > 0) {
            f *= 0.75;
        }
        return (int) (Math.round(f / 10.0) * 10);
    }

    /** Carriers that send the ticket by text message, so need the traveller's phone number. */
    private static final List<String> TEXTED_TICKETS = java.util.Arrays.asList("trenitalia", "renfe");

    /**
     * The traveller's document for a rule, if valid on the day: a signed-in user names one of the passenger's stored
     * documents (passenger_identification), a visitor sends it with the passenger (identification_documents).
     */
    private JsonObject document(JsonObject user, JsonObject b, JsonObject traveller, String rule, LocalDate day) {
        List<JsonObject> given = new ArrayList<>();
        String passengerId = str(traveller, "original_id");
        if (user != null && !st.passengers.containsKey(String.valueOf(passengerId))) {
            // An unnamed traveller of a signed-in booking is the account holder (as for the names).
            passengerId = st.passengers.values().stream().filter(p -> str(user, "id").equals(str(p, "user_id"))
                    && p.has("is_ego") && p.get("is_ego").getAsBoolean()).map(p -> str(p, "id")).findFirst().orElse(null);
        }
        String field = user != null ? "passenger_identification" : "passengers";
        for (JsonElement e : b.has(field) && b.get(field).isJsonArray() ? b.getAsJsonArray(field) : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (user != null && String.valueOf(passengerId).equals(str(o, "passenger_id"))) {
                JsonObject doc = st.documents.get(String.valueOf(str(o, "identification_document_id")));
                if (doc != null && str(user, "id").equals(str(doc, "user_id")) && str(o, "passenger_id").equals(str(doc, "passenger_id"))) {
                    given.add(doc);
                }
            } else if (user == null && (str(traveller, "id").equals(str(o, "id")) || String.valueOf(str(traveller, "original_id")).equals(str(o, "id")))
                    && o.has("identification_documents")) {
                for (JsonElement d : o.getAsJsonArray("identification_documents")) {
                    if (rule.equals(str(d.getAsJsonObject(), "required_for"))) {
                        given.add(d.getAsJsonObject());
                    }
                }
            }
        }
        return given.stream().filter(doc -> ("passport".equals(str(doc, "type")) || "identity_card".equals(str(doc, "type")))
                && str(doc, "number") != null && str(doc, "expiration_date") != null
                && !LocalDate.parse(str(doc, "expiration_date").substring(0, 10)).isBefore(day)).findFirst().orElse(null);
    }

    private JsonObject makeFolder(Search s, StubStations.Station from, StubStations.Station to, ZonedDateTime departure,
                                  String travelClass, String direction, JsonArray tripList, JsonArray segmentList,
                                  JsonArray comfortList) {
        List<StubStations.Station[]> legs = new ArrayList<>();
        if (s.via != null && s.via != from && s.via != to) {
            legs.add(new StubStations.Station[]{from, s.via});
            legs.add(new StubStations.Station[]{s.via, to});
        } else {
            legs.add(new StubStations.Station[]{from, to});
        }
        int hoursAhead = (int) Math.max(0, Duration.between(ZonedDateTime.now(), departure).toHours());
        // Prices rise as departure nears: the last two days cost a fifth more.
        double demand = hoursAhead < 48 ? 1.2 : 1.0;
        double classFactor = "first".equals(travelClass) ? 1.5 : 1.0;
        String flexibility = "first".equals(travelClass) ? "flexi" : departure.getHour() < 9 ? "nonflexi" : "semiflexi";
        String carrier = from.carrier;
        String id = st.nextId("folder");
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        // The offers of one journey (same trains, same times) share its digest: the app shows them in one row.
        f.addProperty("digest", from.id + "-" + (legs.size() > 1 ? s.via.id + "-" : "") + to.id + "-" + departure.toInstant());
        f.addProperty("direction", direction);
        f.addProperty("travel_class", travelClass);
        f.addProperty("flexibility", flexibility);
        f.addProperty("is_sellable", true);
        f.addProperty("is_only_possible_travel_class", false);
        f.addProperty("is_split_save", legs.stream().anyMatch(leg -> splitSaves(leg[0], leg[1])));
        f.addProperty("has_round_trip_fare", false);
        // What the carriers ask of the travellers: a birth date to cross a border, a phone number where the
        // ticket goes by text message (trenitalia, renfe).
        f.addProperty("is_birthdate_required", !from.country.equals(to.country));
        f.addProperty("is_phone_number_mandatory", legs.stream().anyMatch(leg -> TEXTED_TICKETS.contains(leg[0].carrier)));
        f.addProperty("is_main_passenger_required", true);
        f.addProperty("refreshable", "none");
        f.addProperty("system", StubStations.systemOf(carrier));
        f.addProperty("currency", "EUR");
        f.addProperty("departure_station_id", from.id);
        f.addProperty("arrival_station_id", to.id);
        f.addProperty("departure_date", departure.format(ZONED));
        // Eurostar checks each traveller's passport or identity card at the UK border: a leg to or from its network
        // takes a document for each traveller at booking.
        f.add("required_identification_documents", legs.stream().anyMatch(leg -> "eurostar".equals(leg[0].carrier)
                || "eurostar".equals(leg[1].carrier)) ? array(Collections.singletonList("eurostar")) : new JsonArray());
        f.addProperty("search_id", s.id);
        int total = 0;
        List<String> tripIds = new ArrayList<>();
        ZonedDateTime arrival = departure;
        for (int i = 0; i < s.travellers.size(); i++) {
            JsonObject traveller = s.travellers.get(i).getAsJsonObject();
            String original = str(traveller, "original_id");
            String tripId = st.nextId("trip");
            List<String> segmentIds = new ArrayList<>();
            ZonedDateTime legStart = departure;
            int tripCents = 0;
            int legIndex = 0;
            for (StubStations.Station[] leg : legs) {
                ZonedDateTime legEnd = legStart.plus(legDuration(leg[0], leg[1]));
                int adult = (int) Math.round(baseFare(leg[0], leg[1]) * classFactor * demand);
                tripCents += passengerFare(adult, s.ages.get(original), s.cardCounts.get(original));
                String trainNumber = String.valueOf(6000 + Math.floorMod((leg[0].id + leg[1].id).hashCode(), 900)
                        + legStart.getHour() * 2);
                String digest = leg[0].id + "-" + leg[1].id + "-" + trainNumber + "-" + legStart.toLocalDate();
                String segmentId = st.nextId("segment");
                JsonObject seg = new JsonObject();
                seg.addProperty("id", segmentId);
                seg.addProperty("trip_id", tripId);
                seg.addProperty("digest", digest);
                seg.addProperty("departure_station_id", leg[0].id);
                seg.addProperty("arrival_station_id", leg[1].id);
                seg.addProperty("departure_date", legStart.format(ZONED));
                seg.addProperty("arrival_date", legEnd.withZoneSameInstant(zone(leg[1])).format(ZONED));
                seg.addProperty("carrier", leg[0].carrier);
                seg.addProperty("train_name", leg[0].carrier.toUpperCase(Locale.ROOT));
                seg.addProperty("train_number", trainNumber);
                seg.addProperty("travel_class", travelClass);
                seg.addProperty("transportation_mean", byCoach(leg[0], leg[1], legStart) ? "coach" : "train");
                seg.addProperty("condition_id", "condition_" + flexibility);
                seg.addProperty("reservation", "reserved");
                seg.addProperty("seat_type", "seat");
                seg.addProperty("is_refundable", refundPercent(flexibility) > 0);
                seg.addProperty("is_long_range_coach", false);
                seg.addProperty("co2_emission", (int) Math.round(StubStations.distanceKm(leg[0], leg[1]) * 4));
                seg.addProperty("boarding_period", 2);
                List<String> comfortIds = new ArrayList<>();
                for (String comfort : new String[]{"standard", "quiet"}) {
                    JsonObject c = new JsonObject();
                    c.addProperty("id", segmentId + "_" + comfort);
                    c.addProperty("segment_id", segmentId);
                    c.addProperty("name", comfort);
                    c.addProperty("title", "standard".equals(comfort) ? "Standard" : "Quiet coach");
                    c.addProperty("description", "standard".equals(comfort) ? "Any seat" : "A seat in the quiet coach");
                    c.addProperty("cents", "standard".equals(comfort) ? 0 : 300);
                    c.addProperty("currency", "EUR");
                    c.addProperty("is_available", true);
                    c.addProperty("default", "standard".equals(comfort));
                    c.addProperty("always_display", true);
                    c.addProperty("reservation", "reserved");
                    c.addProperty("condition_id", "condition_" + flexibility);
                    if ("quiet".equals(comfort)) {
                        // The quiet coach's seat is chosen on the seat map.
                        JsonObject seatSelection = new JsonObject();
                        seatSelection.addProperty("value", "seat_selection");
                        seatSelection.addProperty("title", "Choose your seat");
                        seatSelection.addProperty("cents", 0);
                        seatSelection.addProperty("currency", "EUR");
                        JsonObject options = new JsonObject();
                        options.add("extras", new JsonArray());
                        options.getAsJsonArray("extras").add(seatSelection);
                        c.add("options", options);
                    }
                    comfortClasses.put(str(c, "id"), c);
                    comfortList.add(c);
                    comfortIds.add(str(c, "id"));
                }
                seg.add("comfort_class_ids", array(comfortIds));
                segments.put(segmentId, seg);
                segmentList.add(seg);
                segmentIds.add(segmentId);
                legStart = legEnd.plusMinutes(15 + 5 * legIndex++);
                arrival = legEnd.withZoneSameInstant(zone(leg[1]));
            }
            JsonObject trip = new JsonObject();
            trip.addProperty("id", tripId);
            trip.addProperty("folder_id", id);
            trip.addProperty("passenger_id", str(traveller, "id"));
            trip.add("segment_ids", array(segmentIds));
            trip.addProperty("cents", tripCents);
            trip.addProperty("currency", "EUR");
            trip.add("local_amount", localAmount(s, tripCents));
            trip.addProperty("local_currency", localCurrency(s));
            trip.addProperty("departure_station_id", from.id);
            trip.addProperty("arrival_station_id", to.id);
            trip.addProperty("departure_date", departure.format(ZONED));
            trip.addProperty("arrival_date", arrival.format(ZONED));
            trip.addProperty("digest", tripId);
            trips.put(tripId, trip);
            tripList.add(trip);
            tripIds.add(tripId);
            total += tripCents;
        }
        f.addProperty("arrival_date", arrival.format(ZONED));
        f.addProperty("cents", total);
        f.add("local_amount", localAmount(s, total));
        f.addProperty("local_currency", localCurrency(s));
        f.add("trip_ids", array(tripIds));
        folders.put(id, f);
        return f;
    }

    /** The currency the search asked prices in (EUR when it named none the rates know). */
    private static String localCurrency(Search s) {
        return s.currency != null && StubState.PER_EURO.containsKey(s.currency) ? s.currency : "EUR";
    }

    /** A price in EUR cents, in the search's currency at the display rate. */
    private static JsonObject localAmount(Search s, int cents) {
        JsonObject amount = new JsonObject();
        amount.addProperty("cents", (int) Math.round(cents * StubState.PER_EURO.get(localCurrency(s))));
        amount.addProperty("currency", localCurrency(s));
        return amount;
    }

    private Res tripDetails(Req req, Search s, String folderId) {
        JsonObject f = folder(folderId);
        if (!s.id.equals(str(f, "search_id"))) {
            throw ApiError.code(404, "folder_not_found", "This offer does not belong to the search");
        }
        String direction = req.q("direction");
        if (direction != null && !direction.equalsIgnoreCase(str(f, "direction"))) {
            throw ApiError.validation("direction", "does not match the offer");
        }
        JsonObject body = new JsonObject();
        body.add("folder", f);
        JsonArray tripList = new JsonArray();
        JsonArray segmentList = new JsonArray();
        JsonArray comfortList = new JsonArray();
        Set<String> conditionIds = new LinkedHashSet<>();
        for (String tripId : strings(f, "trip_ids")) {
            JsonObject trip = trips.get(tripId);
            tripList.add(trip);
            for (String segmentId : strings(trip, "segment_ids")) {
                JsonObject seg = segments.get(segmentId);
                segmentList.add(seg);
                conditionIds.add(str(seg, "condition_id"));
                for (String c : strings(seg, "comfort_class_ids")) {
                    comfortList.add(comfortClasses.get(c));
                }
            }
        }
        body.add("trips", tripList);
        body.add("segments", segmentList);
        body.add("comfort_classes", comfortList);
        JsonArray conds = new JsonArray();
        conditionIds.forEach(c -> conds.add(conditions.get(c)));
        body.add("conditions", conds);
        body.add("cuis", new JsonArray());
        body.add("passengers", s.travellers);
        body.add("stations", stations(s));
        return Res.json(body);
    }

    // ---------------------------------------------------------------------------------------
    // Booking

    private Res book(Req req) {
        JsonObject user = st.user(req);
        JsonObject b = req.part("book");
        Search s = search(str(b, "search_id"));
        JsonObject outward = folder(str(b, "outward_folder_id"));
        if (!s.id.equals(str(outward, "search_id")) || !"outward".equals(str(outward, "direction"))) {
            throw ApiError.validation("outward_folder_id", "is not an outward offer of this search");
        }
        List<JsonObject> chosen = new ArrayList<>();
        chosen.add(outward);
        String inwardId = str(b, "inward_folder_id");
        if (inwardId != null) {
            JsonObject inward = folder(inwardId);
            if (!s.id.equals(str(inward, "search_id")) || !"inward".equals(str(inward, "direction"))) {
                throw ApiError.validation("inward_folder_id", "is not a return offer of this search");
            }
            chosen.add(inward);
        } else if (s.returnDate != null) {
            throw ApiError.validation("inward_folder_id", "can't be blank for a return search");
        }
        for (JsonObject f : chosen) {
            if (str(f, "pnr_id") != null) {
                throw ApiError.code(409, "folder_already_booked", "This offer was already booked");
            }
        }
        // What the offers ask of the user's passengers must be on their records by now.
        for (JsonElement e : s.travellers) {
            JsonObject known = st.passengers.get(str(e.getAsJsonObject(), "original_id"));
            for (JsonObject f : chosen) {
                if (known != null && f.get("is_phone_number_mandatory").getAsBoolean() && str(known, "phone") == null) {
                    throw ApiError.validation("phone", "is required by the carrier");
                }
                if (known != null && f.get("is_birthdate_required").getAsBoolean() && str(known, "birthdate") == null) {
                    throw ApiError.validation("birthdate", "is required by the carrier");
                }
            }
        }
        // An organization's member gives the management information its organization asks, each value to its rule.
        if (user != null && StubState.inOrganization(user)) {
            Map<String, String> given = new HashMap<>();
            JsonElement mi = b.get("management_information");
            if (mi != null && mi.isJsonArray()) {
                mi.getAsJsonArray().forEach(e -> given.put(str(e.getAsJsonObject(), "key"), str(e.getAsJsonObject(), "value")));
            }
            for (JsonElement e : StubState.managementInformation()) {
                String key = str(e.getAsJsonObject(), "key");
                String value = given.get(key);
                if (value == null || value.isEmpty()) {
                    if (e.getAsJsonObject().get("is_mandatory").getAsBoolean()) {
                        throw ApiError.validation(key, "is required by the organization");
                    }
                } else if (!value.matches(str(e.getAsJsonObject(), "regex"))) {
                    throw ApiError.validation(key, "is invalid");
                }
            }
        }
        // A carrier that checks identities takes, for each traveller, a document valid on the day of travel; the
        // booked segments name it.
        Map<String, JsonObject> travelDocuments = new HashMap<>();
        for (JsonObject f : chosen) {
            for (String rule : strings(f, "required_identification_documents")) {
                LocalDate day = LocalDate.parse(str(f, "departure_date").substring(0, 10));
                for (JsonElement e : s.travellers) {
                    JsonObject doc = document(user, b, e.getAsJsonObject(), rule, day);
                    if (doc == null) {
                        // A bad request: the app forgets the documents it sent and asks them again.
                        throw ApiError.code(400, "invalid_identification_documents", "A valid passport or identity card is required by " + rule + " for each passenger");
                    }
                    JsonObject label = new JsonObject();
                    label.add("type", doc.get("type"));
                    label.add("label", doc.get("number"));
                    travelDocuments.put(str(e.getAsJsonObject(), "id"), label);
                }
            }
        }
        // Names: the signed-in user's passengers, or those sent with a visitor's booking.
        Map<String, JsonObject> names = new HashMap<>();
        JsonElement pax = b.get("passengers");
        if (pax != null && pax.isJsonArray()) {
            for (JsonElement e : pax.getAsJsonArray()) {
                StubState.checkPhone(e.getAsJsonObject());
                names.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
            }
        }
        JsonObject visitor = b.has("user") && b.get("user").isJsonObject() ? b.getAsJsonObject("user") : null;
        if (user == null && (visitor == null || str(visitor, "email") == null)) {
            throw ApiError.validation("email", "can't be blank");
        }
        if (user == null) {
            StubState.checkEmail(StubState.normalizeEmail(str(visitor, "email")));
        }
        boolean egoUsed = false;
        for (JsonElement e : s.travellers) {
            JsonObject t = e.getAsJsonObject();
            JsonObject given = names.get(str(t, "original_id"));
            if (given == null) {
                given = names.get(str(t, "id"));
            }
            if (given != null) {
                t.add("first_name", given.get("first_name"));
                t.add("last_name", given.get("last_name"));
                t.add("gender", given.get("gender"));
            }
            if (str(t, "first_name") == null && user != null && !egoUsed) {
                // An unnamed traveller of a signed-in booking is the account holder.
                t.addProperty("first_name", str(user, "first_name"));
                t.addProperty("last_name", str(user, "last_name"));
                egoUsed = true;
            }
            if (str(t, "first_name") == null || str(t, "last_name") == null) {
                throw ApiError.validation("passengers", "every passenger needs a first and a last name");
            }
            st.touch(t);
        }
        JsonObject main = s.travellers.get(0).getAsJsonObject();
        String mainId = str(b, "main_passenger_id");
        if (mainId != null) {
            for (JsonElement e : s.travellers) {
                if (mainId.equals(str(e.getAsJsonObject(), "original_id")) || mainId.equals(str(e.getAsJsonObject(), "id"))) {
                    main = e.getAsJsonObject();
                }
            }
        }
        // Seats from the options, when the seat map was used.
        Map<String, String> seats = new HashMap<>();
        JsonElement options = b.get("options");
        if (options != null && options.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : options.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonObject()) {
                    String seat = str(e.getValue().getAsJsonObject(), "seat_number");
                    if (seat != null) {
                        seats.put(e.getKey(), seat);
                    }
                }
            }
        }
        String userId = user == null ? null : str(user, "id");
        String orderId = st.nextId("order");
        // One PNR per payment system, as the carriers issue them.
        Map<String, List<JsonObject>> bySystem = new LinkedHashMap<>();
        for (JsonObject f : chosen) {
            bySystem.computeIfAbsent(str(f, "system"), k -> new ArrayList<>()).add(f);
        }
        List<String> pnrIds = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : bySystem.entrySet()) {
            JsonObject pnr = new JsonObject();
            String pnrId = st.nextId("pnr");
            pnr.addProperty("id", pnrId);
            pnr.addProperty("code", pnrCode(pnrId));
            pnr.addProperty("system", e.getKey());
            pnr.addProperty("order_id", orderId);
            // The PNRs booked together form one group (the order).
            pnr.addProperty("group_id", orderId);
            pnr.addProperty("user_id", userId);
            pnr.addProperty("booker_id", userId);
            pnr.addProperty("last_name", str(main, "last_name"));
            pnr.addProperty("currency", "EUR");
            pnr.addProperty("is_paid", false);
            pnr.addProperty("is_emitted", false);
            pnr.addProperty("is_classic", false);
            pnr.addProperty("is_quarantined", false);
            pnr.addProperty("is_selected", true);
            pnr.addProperty("needs_refresh", false);
            pnr.addProperty("revision", "1");
            pnr.addProperty("public_token", StubServer.newToken());
            pnr.addProperty("ticket_time_limit", isoInstant(Instant.now().plusSeconds(30 * 60)));
            pnr.addProperty("sort_date", isoInstant(ZonedDateTime.parse(str(e.getValue().get(0), "departure_date"), ZONED).toInstant()));
            int cents = 0;
            List<String> folderIds = new ArrayList<>();
            for (JsonObject f : e.getValue()) {
                f.addProperty("pnr_id", pnrId);
                st.touch(f);
                cents += f.get("cents").getAsInt();
                folderIds.add(str(f, "id"));
                for (String tripId : strings(f, "trip_ids")) {
                    for (String segmentId : strings(trips.get(tripId), "segment_ids")) {
                        JsonObject seg = segments.get(segmentId);
                        String seat = seats.get(segmentId);
                        if (seat == null) {
                            seat = StubSeatMap.assignSeat(this, str(seg, "digest"));
                        } else {
                            takenSeats.computeIfAbsent(str(seg, "digest"), k -> new LinkedHashSet<>()).add(seat);
                        }
                        seg.addProperty("seat", seat.substring(seat.indexOf('-') + 1));
                        seg.addProperty("car", seat.substring(0, seat.indexOf('-')));
                        seg.add("identification_document", travelDocuments.get(str(trips.get(tripId), "passenger_id")));
                        seg.addProperty("formatted_seating", "Coach " + seat.substring(0, seat.indexOf('-')) + ", seat " + seat.substring(seat.indexOf('-') + 1));
                        st.touch(seg);
                    }
                    st.touch(trips.get(tripId));
                }
            }
            pnr.addProperty("cents", cents);
            pnr.add("folder_ids", array(folderIds));
            pnr.add("proof_ids", new JsonArray());
            pnr.add("messages", new JsonArray());
            pnr.add("exchangeable_parts", new JsonArray());
            pnr.add("refundable_parts", new JsonArray());
            st.pnrs.put(pnrId, st.touch(pnr));
            pnrIds.add(pnrId);
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", orderId);
        order.addProperty("user_id", userId);
        order.addProperty("status", "booked");
        order.addProperty("email", user != null ? str(user, "email") : StubState.normalizeEmail(str(visitor, "email")));
        order.addProperty("first_name", str(main, "first_name"));
        order.addProperty("last_name", str(main, "last_name"));
        order.add("pnr_ids", array(pnrIds));
        st.orders.put(orderId, st.touch(order));
        JsonObject info = new JsonObject();
        // The booking is the order: the app opens the order under this id.
        info.addProperty("id", orderId);
        info.addProperty("order_id", orderId);
        info.add("pnr_ids", array(pnrIds));
        // The booked graph (PNRs, folders, trips, segments, travellers…) comes with it, as the
        // app's booking response reads it.
        List<JsonObject> booked = new ArrayList<>();
        for (String pnrId : pnrIds) {
            booked.add(st.pnrs.get(pnrId));
        }
        JsonObject body = graph(booked);
        body.add("book", info);
        return Res.json(201, body);
    }

    /** Six letters from the PNR id, as the carriers' record locators look. */
    private static String pnrCode(String id) {
        long h = Math.abs((long) id.hashCode() * 2654435761L);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append((char) ('A' + (h % 26)));
            h /= 26;
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Payments

    private Res pay(Req req) {
        JsonObject user = st.user(req);
        JsonObject in = req.part("payment");
        String orderId = str(in, "order_id");
        List<JsonObject> cart = new ArrayList<>();
        List<JsonObject> cartExchanges = new ArrayList<>();
        int amount = 0;
        for (String exchangeId : strings(in, "exchange_ids")) {
            JsonObject ex = exchanges.get(exchangeId);
            if (ex == null || !"waiting_for_payment".equals(str(ex, "status"))) {
                throw ApiError.validation("exchange_ids", "an exchange is not awaiting payment");
            }
            cartExchanges.add(ex);
            amount += ex.get("cents").getAsInt();
        }
        List<String> chosen = strings(in, "pnr_ids");
        if (orderId != null || user != null) {
            // A cart names its PNRs with no order (it spans several members' orders): the payer's
            // own, or those waiting for the payer's approval.
            JsonObject order = orderId == null ? null : st.orders.get(orderId);
            if (orderId != null && order == null) {
                throw ApiError.notFound("Order");
            }
            for (String pnrId : order != null ? strings(order, "pnr_ids") : chosen) {
                JsonObject pnr = st.pnrs.get(pnrId);
                if (pnr != null && !Boolean.TRUE.equals(pnr.get("is_paid").getAsBoolean())
                        && (chosen.isEmpty() || chosen.contains(pnrId)) && (order != null
                        || str(user, "id").equals(str(pnr, "user_id")) || st.awaitsApprovalOf(str(user, "id"), pnr))) {
                    if (Instant.parse(str(pnr, "ticket_time_limit")).isBefore(Instant.now())) {
                        throw ApiError.code(410, "booking_expired", "The booking has expired, please book again");
                    }
                    cart.add(pnr);
                    amount += pnr.get("cents").getAsInt();
                }
            }
        }
        if (cart.isEmpty() && cartExchanges.isEmpty()) {
            throw ApiError.validation("order_id", "there is nothing to pay");
        }
        Integer cents = integer(in, "cents");
        if (cents != null && cents != amount) {
            throw ApiError.validation("cents", "does not match the cart (" + amount + ")");
        }
        JsonObject payment = new JsonObject();
        String id = st.nextId("payment");
        payment.addProperty("id", id);
        payment.addProperty("order_id", orderId);
        payment.addProperty("cents", amount);
        payment.addProperty("currency", "EUR");
        payment.add("pnr_ids", array(cart.stream().map(p -> str(p, "id")).collect(java.util.stream.Collectors.toList())));
        payment.add("exchange_ids", array(cartExchanges.stream().map(p -> str(p, "id")).collect(java.util.stream.Collectors.toList())));
        payment.addProperty("user_id", user == null ? null : str(user, "id"));
        String number = str(in, "number");
        String cardId = str(in, "payment_card_id");
        String cardType = null;
        if (number != null) {
            StubState.checkCard(number, integer(in, "expiration_month"), integer(in, "expiration_year"), str(in, "cvv_code"));
            cardType = StubServer.cardType(number);
            payment.addProperty("card_last_digits", number.substring(number.length() - 4));
            payment.addProperty("can_save_payment_card", user != null);
            payment.addProperty("card_number", number);
            payment.addProperty("card_holder", str(in, "holder"));
            payment.addProperty("card_month", integer(in, "expiration_month"));
            payment.addProperty("card_year", integer(in, "expiration_year"));
        } else if (cardId != null) {
            if (user == null) {
                throw ApiError.unauthorized();
            }
            JsonObject card = st.paymentCards.get(cardId);
            if (card == null || !str(user, "id").equals(str(card, "user_id"))) {
                throw ApiError.notFound("Payment card");
            }
            cardType = str(card, "type");
            if (str(in, "cvv_code") != null) {
                StubState.checkCvv(cardType, str(in, "cvv_code"));
            }
            payment.addProperty("payment_card_id", cardId);
            payment.addProperty("card_last_digits", str(card, "last_digits"));
            payment.addProperty("can_save_payment_card", false);
        } else if (amount > 0) {
            // A quote without card data: the card comes with the confirmation.
            payment.addProperty("can_save_payment_card", user != null);
        }
        payment.addProperty("card_type", cardType);
        // The card's issuer decides on 3-D Secure from the card (see StubThreeDSecure.enrolled).
        boolean verify = cardType != null && StubThreeDSecure.enrolled(str(payment, "card_last_digits"));
        payment.addProperty("status", verify ? "waiting_for_verification" : "waiting_for_confirmation");
        payment.addProperty("verified", !verify);
        payments.put(id, payment);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("status", str(payment, "status"));
        if (verify && str(in, "three_d_secure_information") != null) {
            // The app's 3-D Secure SDK runs the session (see StubThreeDSecure).
            out.addProperty("verification_url", StubThreeDSecure.sessionUrl(st, id));
        } else if (verify) {
            // Without the SDK's information the app runs the issuer's pages in its web view.
            out.addProperty("verification_form", "<form method=\"post\" action=\"" + st.baseUrl + "3ds/" + id + "\">"
                    + "<input type=\"hidden\" name=\"payment_id\" value=\"" + id + "\"/></form>");
        }
        JsonObject body = new JsonObject();
        body.add("payment", out);
        return Res.json(201, body);
    }

    /** The issuer's challenge: a code to type, the two last digits of the amount in cents. */
    private String threeDsChallenge(String paymentId, int amount) {
        return "<html><body><form method=\"post\" action=\"" + st.baseUrl + "3ds/" + paymentId + "\">"
                + "<p>Confirm the payment of " + amount / 100 + "." + String.format("%02d", amount % 100) + " EUR:"
                + " type the last two digits of the amount.</p>"
                + "<input type=\"text\" name=\"code\"/><button type=\"submit\">OK</button></form></body></html>";
    }

    /**
     * The issuer's pages: without a code they show the challenge; with one they approve or refuse
     * and show the result as JSON {payment_id, status} in the element with id "response".
     */
    Res threeDSecure(Req req) {
        JsonObject payment = payments.get(req.seg(1));
        if (payment == null) {
            throw ApiError.notFound("Payment");
        }
        int amount = payment.get("cents").getAsInt();
        List<String> codes = StubServer.parseQuery(req.rawBody).get("code");
        if ("GET".equals(req.method) || codes == null) {
            return Res.text("text/html; charset=utf-8", threeDsChallenge(str(payment, "id"), amount));
        }
        boolean ok = codes.get(0).trim().equals(String.format("%02d", amount % 100));
        payment.addProperty("verified", ok);
        payment.addProperty("status", ok ? "waiting_for_confirmation" : "error");
        JsonObject result = new JsonObject();
        result.addProperty("payment_id", str(payment, "id"));
        result.addProperty("status", ok ? "success" : "error");
        return Res.text("text/html; charset=utf-8", "<html><body><pre id=\"response\">" + result + "</pre></body></html>");
    }

    private Res confirm(Req req, String id) {
        JsonObject payment = payments.get(id);
        if (payment == null) {
            throw ApiError.notFound("Payment");
        }
        JsonObject in = req.part("payment");
        if (str(in, "order_id") != null && !str(in, "order_id").equals(str(payment, "order_id"))) {
            throw ApiError.validation("order_id", "does not match the payment");
        }
        if ("success".equals(str(payment, "status"))) {
            throw ApiError.code(409, "payment_already_confirmed", "This payment was already made");
        }
        if (!payment.get("verified").getAsBoolean()) {
            throw ApiError.code(402, "verification_required", "The card issuer did not approve the payment");
        }
        String number = str(in, "number");
        if (number != null) {
            StubState.checkCard(number, integer(in, "expiration_month"), integer(in, "expiration_year"), str(in, "cvv_code"));
            payment.addProperty("card_type", StubServer.cardType(number));
        } else if (str(in, "cvv_code") != null) {
            StubState.checkCvv(str(payment, "card_type") == null ? "cb" : str(payment, "card_type"), str(in, "cvv_code"));
        }
        int amount = payment.get("cents").getAsInt();
        // A card number ending in 0002 is declined by its issuer; a carrier's system refuses the card
        // types it does not take (db takes no amex), which leaves the payment partial.
        String cardNumber = number != null ? number : str(payment, "card_number");
        boolean declined = cardNumber != null && cardNumber.endsWith("0002");
        java.util.Set<String> refused = new java.util.HashSet<>();
        List<String> pnrIds = new ArrayList<>(strings(payment, "pnr_ids"));
        JsonArray transactions = new JsonArray();
        Map<String, Integer> bySystem = new LinkedHashMap<>();
        for (String pnrId : pnrIds) {
            JsonObject pnr = st.pnrs.get(pnrId);
            bySystem.merge(str(pnr, "system"), pnr.get("cents").getAsInt(), Integer::sum);
        }
        for (String exId : strings(payment, "exchange_ids")) {
            JsonObject ex = exchanges.get(exId);
            bySystem.merge(str(st.pnrs.get(strings(ex, "pnr_ids").get(0)), "system"), ex.get("cents").getAsInt(), Integer::sum);
        }
        for (Map.Entry<String, Integer> e : bySystem.entrySet()) {
            boolean notTaken = "db".equals(e.getKey()) && "amex".equals(str(payment, "card_type"));
            if (declined || notTaken) {
                refused.add(e.getKey());
            }
            JsonObject t = new JsonObject();
            t.addProperty("system", e.getKey());
            t.addProperty("cents", e.getValue());
            t.addProperty("currency", "EUR");
            t.addProperty("status", refused.contains(e.getKey()) ? "error" : "success");
            t.addProperty("message", declined ? "Declined by the card issuer" : notTaken ? "This card is not accepted by the carrier" : "Paid");
            transactions.add(t);
        }
        pnrIds.removeIf(pnrId -> refused.contains(str(st.pnrs.get(pnrId), "system")));
        declined = refused.size() == bySystem.size();
        payment.addProperty("status", declined ? "error" : refused.isEmpty() ? "success" : "partial");
        if (!declined) {
            for (String pnrId : pnrIds) {
                JsonObject pnr = st.pnrs.get(pnrId);
                // The supervisor who pays a trip waiting for their approval approves it.
                if (str(payment, "user_id") != null && st.awaitsApprovalOf(str(payment, "user_id"), pnr)) {
                    JsonObject inquiry = st.inquiries.get(str(pnr, "inquiry_id"));
                    inquiry.addProperty("status", "accepted");
                    st.touch(inquiry);
                }
                issueTickets(pnr);
            }
            JsonObject order = st.orders.get(str(payment, "order_id"));
            if (order != null) {
                boolean allPaid = true;
                for (String pnrId : strings(order, "pnr_ids")) {
                    JsonObject pnr = st.pnrs.get(pnrId);
                    allPaid &= pnr == null || pnr.get("is_paid").getAsBoolean();
                }
                if (allPaid) {
                    order.addProperty("status", "paid");
                    order.addProperty("payment_date", ZonedDateTime.now(ZoneId.of("Europe/Paris")).withNano(0).format(ZONED));
                    st.touch(order);
                }
            }
            // A paid exchange is reissued after the payment: it stays pending until it is next read.
            for (String exId : strings(payment, "exchange_ids")) {
                if (!refused.contains(str(st.pnrs.get(strings(exchanges.get(exId), "pnr_ids").get(0)), "system"))) {
                    exchanges.get(exId).addProperty("status", "pending");
                }
            }
            String cardId = str(payment, "payment_card_id");
            if (cardId != null && st.paymentCards.containsKey(cardId)) {
                JsonObject card = st.paymentCards.get(cardId);
                card.addProperty("used_count", card.get("used_count").getAsInt() + 1);
                st.touch(card);
            }
        }
        JsonObject details = new JsonObject();
        details.addProperty("id", id);
        details.addProperty("status", str(payment, "status"));
        details.addProperty("cents", amount);
        details.addProperty("currency", "EUR");
        details.addProperty("can_save_payment_card", payment.has("can_save_payment_card") && payment.get("can_save_payment_card").getAsBoolean());
        details.add("transactions", transactions);
        details.add("after_sales_charge_ids", new JsonArray());
        details.add("coupon_ids", new JsonArray());
        // What the payment settled: every transaction, or some of them (partial_count: the cents of
        // the refused ones, which the app shows as refunded), the PNRs it paid and their orders.
        int refunded = 0;
        for (JsonElement t : transactions) {
            refunded += refused.contains(str(t.getAsJsonObject(), "system")) ? t.getAsJsonObject().get("cents").getAsInt() : 0;
        }
        details.addProperty("succeeded", !declined);
        details.addProperty("partial_count", declined ? 0 : refunded);
        details.add("pnr_ids", declined ? new JsonArray() : array(pnrIds));
        JsonArray orderIds = new JsonArray();
        if (!declined && str(payment, "order_id") != null) {
            orderIds.add(str(payment, "order_id"));
        }
        details.add("order_ids", orderIds);
        // The answer is a booking response: the graph of the PNRs the payment covered.
        List<JsonObject> paid = new ArrayList<>();
        for (String pnrId : pnrIds) {
            paid.add(st.pnrs.get(pnrId));
        }
        JsonObject body = graph(paid);
        body.add("payment", details);
        JsonObject meta = new JsonObject();
        JsonObject deleted = new JsonObject();
        deleted.add("coupon_ids", new JsonArray());
        meta.add("deleted", deleted);
        body.add("meta", meta);
        JsonArray exList = new JsonArray();
        for (String exId : strings(payment, "exchange_ids")) {
            exList.add(exchanges.get(exId));
        }
        body.add("exchanges", exList);
        return Res.json(body);
    }

    /** Marks a PNR paid and issues its tickets: a PDF and a QR code per passenger and direction. */
    private void issueTickets(JsonObject pnr) {
        pnr.addProperty("is_paid", true);
        pnr.addProperty("is_emitted", true);
        pnr.addProperty("revision", String.valueOf(Integer.parseInt(str(pnr, "revision")) + 1));
        JsonArray exchangeable = new JsonArray();
        JsonArray refundable = new JsonArray();
        for (String folderId : strings(pnr, "folder_ids")) {
            JsonObject f = folders.get(folderId);
            String direction = str(f, "direction");
            Instant limit = ZonedDateTime.parse(str(f, "departure_date"), ZONED).toInstant();
            List<String> passengerIds = new ArrayList<>();
            for (String tripId : strings(f, "trip_ids")) {
                JsonObject trip = trips.get(tripId);
                passengerIds.add(str(trip, "passenger_id"));
                JsonObject traveller = travellers.get(str(trip, "passenger_id"));
                // Regional (TER) trains issue a mobile ticket (JSON) in place of the QR code; German ones an Aztec
                // code and a handy ticket (an image).
                String carrier = str(segments.get(strings(trip, "segment_ids").get(0)), "carrier");
                String[] types = "ter".equals(carrier) ? new String[]{"application/pdf", "application/vnd.tl.ter-mobile+json"}
                        : "db".equals(carrier) ? new String[]{"application/pdf", "text/vnd.ct.aztec", "image/png"}
                        : new String[]{"application/pdf", "text/vnd.ct.qr"};
                for (String type : types) {
                    JsonObject doc = new JsonObject();
                    String uuid = java.util.UUID.randomUUID().toString();
                    doc.addProperty("id", uuid);
                    doc.addProperty("uuid", uuid);
                    doc.addProperty("pnr_id", str(pnr, "id"));
                    doc.addProperty("direction", direction);
                    doc.addProperty("type", type);
                    doc.addProperty("label", str(traveller, "first_name") + " " + str(traveller, "last_name"));
                    doc.addProperty("filename", str(pnr, "code") + "-" + direction + ("application/pdf".equals(type) ? ".pdf"
                            : type.endsWith("json") ? ".json" : type.equals("image/png") ? ".png" : ".txt"));
                    // A barcode travels as its own data URI (the app encodes it from there); files by URL.
                    doc.addProperty("url", type.startsWith("text/vnd.ct.") ? "data:" + type + ";base64,"
                            + java.util.Base64.getEncoder().encodeToString(("TICKET " + str(pnr, "code") + " " + uuid)
                            .getBytes(java.nio.charset.StandardCharsets.ISO_8859_1))
                            : st.baseUrl + "api/v5_1/travel_documents/" + uuid + "/file");
                    doc.addProperty("is_on_demand", false);
                    doc.add("segment_ids", trip.get("segment_ids"));
                    st.travelDocuments.put(uuid, st.touch(doc));
                }
            }
            if (exchangeable(str(f, "flexibility"))) {
                JsonObject part = new JsonObject();
                part.addProperty("part", direction);
                part.addProperty("time_limit", isoInstant(limit));
                exchangeable.add(part);
            }
            if (refundPercent(str(f, "flexibility")) > 0) {
                JsonObject part = new JsonObject();
                part.addProperty("part", direction);
                part.addProperty("time_limit", isoInstant(limit));
                part.add("passenger_ids", array(passengerIds));
                refundable.add(part);
            }
        }
        pnr.add("exchangeable_parts", exchangeable);
        pnr.add("refundable_parts", refundable);
        JsonObject proof = new JsonObject();
        String proofId = st.nextId("proof");
        proof.addProperty("id", proofId);
        proof.addProperty("pnr_id", str(pnr, "id"));
        proof.addProperty("type", "purchase");
        proof.addProperty("is_exchange", false);
        proof.addProperty("created_at", isoInstant(Instant.now()));
        proof.addProperty("url", st.baseUrl + "api/v5_1/proofs/" + proofId);
        st.proofs.put(proofId, st.touch(proof));
        pnr.getAsJsonArray("proof_ids").add(proofId);
        st.touch(pnr);
    }

    // ---------------------------------------------------------------------------------------
    // Cancellations

    private JsonObject paidPnr(Req req, String pnrId, String revision, String orderId) {
        JsonObject pnr = st.pnrs.get(pnrId);
        JsonObject user = st.user(req);
        if (pnr == null || (str(pnr, "user_id") != null && (user == null || !str(user, "id").equals(str(pnr, "user_id"))))) {
            throw ApiError.notFound("PNR");
        }
        if (orderId != null && !orderId.equals(str(pnr, "order_id"))) {
            throw ApiError.notFound("PNR");
        }
        if (!pnr.get("is_paid").getAsBoolean()) {
            throw ApiError.code(409, "pnr_not_paid", "This booking is not paid");
        }
        if (revision != null && !revision.equals(str(pnr, "revision"))) {
            throw ApiError.code(409, "pnr_revision_mismatch", "This booking changed in the meantime, please refresh it");
        }
        return pnr;
    }

    /** The folders of a PNR that a part ("outward", "inward", "round_trip") names. */
    private List<JsonObject> partFolders(JsonObject pnr, String part) {
        List<JsonObject> out = new ArrayList<>();
        for (String folderId : strings(pnr, "folder_ids")) {
            JsonObject f = folders.get(folderId);
            if (part == null || "round_trip".equals(part) || part.equals(str(f, "direction"))) {
                out.add(f);
            }
        }
        if (out.isEmpty()) {
            throw ApiError.validation("part", "the booking has no such part");
        }
        return out;
    }

    private Res createCancellation(Req req, String orderId) {
        JsonObject in = req.part("cancellation");
        JsonObject pnr = paidPnr(req, str(in, "pnr_id"), str(in, "pnr_revision"), orderId);
        List<String> passengerIds = strings(in, "passenger_ids");
        int paid = 0;
        int refund = 0;
        for (JsonObject f : partFolders(pnr, str(in, "part"))) {
            if (ZonedDateTime.parse(str(f, "departure_date"), ZONED).toInstant().isBefore(Instant.now())) {
                throw ApiError.code(409, "departed", "This journey has already left");
            }
            for (String tripId : strings(f, "trip_ids")) {
                JsonObject trip = trips.get(tripId);
                if (passengerIds.isEmpty() || passengerIds.contains(str(trip, "passenger_id"))) {
                    int cents = trip.get("cents").getAsInt();
                    paid += cents;
                    refund += cents * refundPercent(str(f, "flexibility")) / 100;
                }
            }
        }
        if (paid == 0) {
            throw ApiError.validation("passenger_ids", "no trip of these passengers in this part");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", st.nextId("cancellation"));
        c.addProperty("cents", refund);
        c.addProperty("penalty_cents", paid - refund);
        c.addProperty("currency", "EUR");
        JsonArray messages = new JsonArray();
        if (refund == 0) {
            JsonObject msg = new JsonObject();
            msg.addProperty("type", "info");
            msg.addProperty("message", "This fare is not refundable.");
            messages.add(msg);
        }
        c.add("messages", messages);
        c.addProperty("pnr_id", str(pnr, "id"));
        c.addProperty("part", str(in, "part"));
        c.add("passenger_ids", array(passengerIds));
        c.addProperty("order_id", orderId);
        cancellations.put(str(c, "id"), c);
        JsonObject body = new JsonObject();
        body.add("cancellation", c);
        return Res.json(201, body);
    }

    private Res applyCancellation(Req req, String id, String orderId) {
        JsonObject c = cancellations.get(id);
        if (c == null || (orderId != null && !orderId.equals(str(c, "order_id")))) {
            throw ApiError.notFound("Cancellation");
        }
        if (c.has("done")) {
            throw ApiError.code(409, "cancellation_done", "This cancellation was already made");
        }
        JsonObject in = req.part("cancellation");
        JsonObject pnr = paidPnr(req, str(c, "pnr_id"), str(in, "pnr_revision"), null);
        List<String> passengerIds = strings(c, "passenger_ids");
        int removed = 0;
        for (JsonObject f : partFolders(pnr, str(c, "part"))) {
            JsonArray left = new JsonArray();
            for (String tripId : strings(f, "trip_ids")) {
                JsonObject trip = trips.get(tripId);
                if (passengerIds.isEmpty() || passengerIds.contains(str(trip, "passenger_id"))) {
                    removed += trip.get("cents").getAsInt();
                    trips.remove(tripId);
                } else {
                    left.add(tripId);
                }
            }
            f.add("trip_ids", left);
            st.touch(f);
            if (left.size() == 0) {
                JsonArray folderIds = new JsonArray();
                for (String fid : strings(pnr, "folder_ids")) {
                    if (!fid.equals(str(f, "id"))) {
                        folderIds.add(fid);
                    }
                }
                pnr.add("folder_ids", folderIds);
            }
        }
        c.addProperty("done", true);
        pnr.addProperty("cents", pnr.get("cents").getAsInt() - removed);
        pnr.addProperty("revision", String.valueOf(Integer.parseInt(str(pnr, "revision")) + 1));
        JsonObject proof = new JsonObject();
        String proofId = st.nextId("proof");
        proof.addProperty("id", proofId);
        proof.addProperty("pnr_id", str(pnr, "id"));
        proof.addProperty("type", "refund");
        proof.addProperty("is_exchange", false);
        proof.addProperty("created_at", isoInstant(Instant.now()));
        proof.addProperty("url", st.baseUrl + "api/v5_1/proofs/" + proofId);
        st.proofs.put(proofId, st.touch(proof));
        pnr.getAsJsonArray("proof_ids").add(proofId);
        if (pnr.getAsJsonArray("folder_ids").size() == 0) {
            st.removePnr(pnr);
        } else {
            st.touch(pnr);
        }
        JsonObject price = c.deepCopy();
        price.remove("done");
        JsonObject body = new JsonObject();
        body.add("cancellation", price);
        return Res.json(body);
    }

    // ---------------------------------------------------------------------------------------
    // Exchanges

    private JsonObject exchange(Req req, String id) {
        JsonObject ex = exchanges.get(id);
        if (ex == null) {
            throw ApiError.notFound("Exchange");
        }
        return ex;
    }

    private JsonObject exchangeBody(JsonObject ex) {
        JsonObject out = ex.deepCopy();
        for (String key : new String[]{"new_folder_ids", "old_part", "search_id"}) {
            out.remove(key);
        }
        // Once done, the exchanged booking comes with it, as after a booking.
        JsonObject body = "success".equals(str(ex, "status"))
                ? graph(Collections.singletonList(st.pnrs.get(strings(ex, "pnr_ids").get(0)))) : new JsonObject();
        body.add("exchange", out);
        return body;
    }

    private Res createExchange(Req req) {
        JsonObject in = req.part("exchange");
        JsonObject pnr = paidPnr(req, str(in, "pnr_id"), str(in, "pnr_revision"), null);
        String part = str(in, "part");
        List<JsonObject> old = partFolders(pnr, part);
        int oldCents = 0;
        int fee = 0;
        for (JsonObject f : old) {
            if (!exchangeable(str(f, "flexibility"))) {
                throw ApiError.validation("pnr_id", "this fare can't be exchanged");
            }
            oldCents += f.get("cents").getAsInt();
            fee += exchangeFee(str(f, "flexibility"));
        }
        Search s = search(str(in, "search_id"));
        List<String> newIds = new ArrayList<>();
        int newCents = 0;
        for (String key : new String[]{"outward_folder_id", "inward_folder_id"}) {
            String fid = str(in, key);
            if (fid != null) {
                JsonObject f = folder(fid);
                if (!s.id.equals(str(f, "search_id"))) {
                    throw ApiError.validation(key, "is not an offer of this search");
                }
                newIds.add(fid);
                newCents += f.get("cents").getAsInt();
            }
        }
        if (newIds.isEmpty()) {
            throw ApiError.validation("outward_folder_id", "can't be blank");
        }
        JsonObject ex = new JsonObject();
        ex.addProperty("id", st.nextId("exchange"));
        // What remains to pay: the new fare less the old one, never below the fee.
        ex.addProperty("cents", Math.max(newCents - oldCents, 0) + fee);
        ex.addProperty("penalty_cents", fee);
        ex.addProperty("currency", "EUR");
        ex.addProperty("status", "waiting_for_confirmation");
        JsonArray pnrIds = new JsonArray();
        pnrIds.add(str(pnr, "id"));
        ex.add("pnr_ids", pnrIds);
        ex.add("messages", new JsonArray());
        ex.add("new_folder_ids", array(newIds));
        ex.addProperty("old_part", part);
        exchanges.put(str(ex, "id"), ex);
        return Res.json(201, exchangeBody(ex));
    }

    private Res confirmExchange(Req req, String id) {
        JsonObject ex = exchange(req, id);
        if (!"waiting_for_confirmation".equals(str(ex, "status"))) {
            throw ApiError.code(409, "exchange_not_pending", "This exchange can't be confirmed now");
        }
        JsonObject in = req.part("exchange");
        paidPnr(req, strings(ex, "pnr_ids").get(0), str(in, "pnr_revision"), null);
        if (ex.get("cents").getAsInt() > 0) {
            ex.addProperty("status", "waiting_for_payment");
        } else {
            applyExchange(ex);
        }
        return Res.json(exchangeBody(ex));
    }

    /** Swaps the old part's folders for the new ones and reissues the tickets. */
    private void applyExchange(JsonObject ex) {
        JsonObject pnr = st.pnrs.get(strings(ex, "pnr_ids").get(0));
        List<JsonObject> old = partFolders(pnr, str(ex, "old_part"));
        JsonArray folderIds = new JsonArray();
        int cents = pnr.get("cents").getAsInt();
        for (String fid : strings(pnr, "folder_ids")) {
            if (old.stream().noneMatch(f -> fid.equals(str(f, "id")))) {
                folderIds.add(fid);
            }
        }
        for (JsonObject f : old) {
            cents -= f.get("cents").getAsInt();
        }
        st.travelDocuments.values().removeIf(d -> str(pnr, "id").equals(str(d, "pnr_id"))
                && old.stream().anyMatch(f -> str(f, "direction").equals(str(d, "direction"))));
        for (String fid : strings(ex, "new_folder_ids")) {
            JsonObject f = folders.get(fid);
            f.addProperty("pnr_id", str(pnr, "id"));
            st.touch(f);
            folderIds.add(fid);
            cents += f.get("cents").getAsInt();
        }
        pnr.add("folder_ids", folderIds);
        pnr.addProperty("cents", cents);
        ex.addProperty("status", "success");
        issueTickets(pnr);
        st.proofs.values().stream().filter(p -> str(pnr, "id").equals(str(p, "pnr_id"))).reduce((a, b) -> b)
                .ifPresent(p -> p.addProperty("is_exchange", true));
    }

    // ---------------------------------------------------------------------------------------
    // The booking graph a PNR list is sent with (BookingBaseResponse)

    /** Whether any record under a PNR changed after the given clock value. */
    boolean graphChangedSince(JsonObject pnr, long after) {
        for (String folderId : strings(pnr, "folder_ids")) {
            if (st.version(folders.get(folderId)) > after) {
                return true;
            }
        }
        for (JsonObject d : st.travelDocuments.values()) {
            if (str(pnr, "id").equals(str(d, "pnr_id")) && st.version(d) > after) {
                return true;
            }
        }
        return false;
    }

    JsonObject graph(List<JsonObject> pnrList) {
        JsonArray pnrArray = new JsonArray();
        JsonArray folderArray = new JsonArray();
        JsonArray tripArray = new JsonArray();
        JsonArray segmentArray = new JsonArray();
        JsonArray travellerArray = new JsonArray();
        JsonArray documentArray = new JsonArray();
        JsonArray proofArray = new JsonArray();
        JsonArray orderArray = new JsonArray();
        JsonArray inquiryArray = new JsonArray();
        JsonArray stationArray = new JsonArray();
        JsonArray participantArray = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        Set<String> conditionIds = new LinkedHashSet<>();
        for (JsonObject pnr : pnrList) {
            pnrArray.add(pnr);
            String orderId = str(pnr, "order_id");
            if (orderId != null && seen.add(orderId) && st.orders.containsKey(orderId)) {
                orderArray.add(st.orders.get(orderId));
            }
            String inquiryId = str(pnr, "inquiry_id");
            if (inquiryId != null && seen.add(inquiryId) && st.inquiries.containsKey(inquiryId)) {
                inquiryArray.add(st.inquiries.get(inquiryId));
                // Its requester and supervisor, whom the inquiry names.
                for (String key : new String[]{"requester_id", "supervisor_id"}) {
                    JsonObject user = st.users.get(str(st.inquiries.get(inquiryId), key));
                    if (user != null && seen.add("participant " + str(user, "id"))) {
                        JsonObject participant = new JsonObject();
                        participant.addProperty("id", str(user, "id"));
                        participant.addProperty("first_name", str(user, "first_name"));
                        participant.addProperty("last_name", str(user, "last_name"));
                        participantArray.add(participant);
                    }
                }
            }
            for (String folderId : strings(pnr, "folder_ids")) {
                JsonObject f = folders.get(folderId);
                folderArray.add(f);
                for (String tripId : strings(f, "trip_ids")) {
                    JsonObject trip = trips.get(tripId);
                    tripArray.add(trip);
                    String travellerId = str(trip, "passenger_id");
                    if (seen.add(travellerId)) {
                        travellerArray.add(travellers.get(travellerId));
                    }
                    for (String segmentId : strings(trip, "segment_ids")) {
                        JsonObject seg = segments.get(segmentId);
                        segmentArray.add(seg);
                        conditionIds.add(str(seg, "condition_id"));
                        for (String key : new String[]{"departure_station_id", "arrival_station_id"}) {
                            String stationId = str(seg, key);
                            if (seen.add("station " + stationId)) {
                                stationArray.add(StubStations.find(stationId).toJson());
                            }
                        }
                    }
                }
            }
            for (JsonObject d : st.travelDocuments.values()) {
                if (str(pnr, "id").equals(str(d, "pnr_id"))) {
                    documentArray.add(d);
                }
            }
            for (String proofId : strings(pnr, "proof_ids")) {
                proofArray.add(st.proofs.get(proofId));
            }
        }
        JsonObject body = new JsonObject();
        body.add("pnrs", pnrArray);
        body.add("folders", folderArray);
        body.add("trips", tripArray);
        body.add("segments", segmentArray);
        body.add("passengers", travellerArray);
        body.add("travel_documents", documentArray);
        body.add("proofs", proofArray);
        body.add("orders", orderArray);
        body.add("inquiries", inquiryArray);
        body.add("stations", stationArray);
        JsonArray conds = new JsonArray();
        conditionIds.forEach(c -> conds.add(conditions.get(c)));
        body.add("conditions", conds);
        body.add("participants", participantArray);
        body.add("cuis", new JsonArray());
        return body;
    }
}
