/*
 * Stand-in server (see StubServer): the in-memory state of the booking server and the SSO server,
 * and the /api/v5_1/ endpoints computed from it: account (sign-in, sign-up, password, tokens,
 * session), user and its settings, passengers, cards, payment cards, identification documents,
 * inquiries, devices, incidents, exchange rates, PNRs and orders (with since / ids[] / date),
 * travel document files, and the SSO migration token. Search, booking, payment and after-sales are
 * in StubBooking.
 */
package com.raldatra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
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

final class StubState {

    /** Tokens older than this answer 401, as on the real server. */
    static final long TOKEN_LIFETIME_DAYS = 60;

    final String baseUrl;

    /** Change counter: every stored record carries the value it had when last written. */
    private long clock = 1;
    private final Map<String, Long> versions = new HashMap<>();
    private long ids = 1000;

    // Accounts
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Instant> tokenIssued = new HashMap<>();
    final Map<String, String> resetTokens = new HashMap<>();
    final Map<String, List<String>> devices = new HashMap<>();

    // Records by kind, each a JSON object in the app's own shape with "id" and, where it belongs to
    // a user, "user_id".
    final Map<String, JsonObject> passengers = new LinkedHashMap<>();
    final Map<String, JsonObject> cards = new LinkedHashMap<>();
    final Map<String, JsonObject> paymentCards = new LinkedHashMap<>();
    final Map<String, JsonObject> documents = new LinkedHashMap<>();
    final Map<String, JsonObject> addresses = new LinkedHashMap<>();
    final Map<String, JsonObject> inquiries = new LinkedHashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, JsonObject> pnrs = new LinkedHashMap<>();
    final Map<String, JsonObject> travelDocuments = new LinkedHashMap<>();
    final Map<String, JsonObject> proofs = new LinkedHashMap<>();
    final Map<String, JsonObject> coupons = new LinkedHashMap<>();
    /** Deleted PNR ids by the clock value of their deletion, with their owner. */
    final List<String[]> deletedPnrs = new ArrayList<>();

    final List<JsonObject> incidents = new ArrayList<>();

    final StubBooking booking;
    final StubProximity proximity = new StubProximity();

    StubState(String baseUrl) {
        this.baseUrl = baseUrl;
        this.booking = new StubBooking(this);
    }

    String nextId(String prefix) {
        return prefix + "_" + (++ids);
    }

    /** Marks a record changed now. */
    JsonObject touch(JsonObject record) {
        versions.put(str(record, "id"), ++clock);
        return record;
    }

    long version(JsonObject record) {
        Long v = versions.get(str(record, "id"));
        return v == null ? 0 : v;
    }

    long now() {
        return clock;
    }

    // ---------------------------------------------------------------------------------------
    // Incidents (X-CT-Status)

    void addIncident(String message, String link) {
        JsonObject incident = new JsonObject();
        incident.addProperty("id", nextId("incident"));
        incident.addProperty("message", message);
        incident.addProperty("link", link);
        incident.addProperty("foreground_color", "#FFFFFF");
        incident.addProperty("background_color", "#C62828");
        incidents.add(incident);
    }

    void clearIncidents() {
        incidents.clear();
    }

    String serviceStatus() {
        synchronized (this) {
            return incidents.isEmpty() ? "OK" : "KO";
        }
    }

    // ---------------------------------------------------------------------------------------
    // Authentication

    /** The signed-in user of this request, or null for a visitor; an unknown or stale token is 401. */
    JsonObject user(Req req) {
        String token = req.token();
        if (token == null) {
            return null;
        }
        String userId = tokens.get(token);
        if (userId == null || !users.containsKey(userId)) {
            throw ApiError.unauthorized();
        }
        Instant issued = tokenIssued.get(token);
        if (issued != null && issued.plusSeconds(TOKEN_LIFETIME_DAYS * 86400).isBefore(Instant.now())) {
            throw ApiError.unauthorized();
        }
        return users.get(userId);
    }

    JsonObject requireUser(Req req) {
        JsonObject user = user(req);
        if (user == null) {
            throw ApiError.unauthorized();
        }
        return user;
    }

    String issueToken(String userId) {
        String token = StubServer.newToken();
        tokens.put(token, userId);
        tokenIssued.put(token, Instant.now());
        return token;
    }

    // ---------------------------------------------------------------------------------------
    // Routing of /api/v5_1/

    Res booking(Req req, List<String> p) {
        String m = req.method;
        String a = p.isEmpty() ? "" : p.get(0);
        int n = p.size();
        switch (a) {
            case "search":
            case "book":
            case "payments":
            case "cancellations":
            case "exchanges":
            case "seatmap":
                return booking.handle(req, p);
            case "orders":
                if (n >= 3 && "cancellations".equals(p.get(2))) {
                    return booking.handle(req, p);
                }
                if (n == 1 && "GET".equals(m)) {
                    return ordersByIds(req);
                }
                if (n == 2 && "GET".equals(m)) {
                    return order(req, p.get(1));
                }
                break;
            case "display_exchange_rates":
                return rates(req);
            case "devices":
                if ("POST".equals(m)) {
                    return registerDevice(req);
                }
                break;
            case "incidents":
                if ("GET".equals(m)) {
                    JsonObject body = new JsonObject();
                    JsonArray list = new JsonArray();
                    incidents.forEach(list::add);
                    body.add("incidents", list);
                    return Res.json(body);
                }
                break;
            case "user":
                if (n == 1 && "GET".equals(m)) {
                    return account(requireUser(req), req.q("since"));
                }
                if (n == 1 && "PUT".equals(m)) {
                    return updateUser(req);
                }
                break;
            case "account":
                return accountRoute(req, p);
            case "passengers":
                return passengersRoute(req, p);
            case "cards":
                return cardsRoute(req, p);
            case "payment_cards":
                return paymentCardsRoute(req, p);
            case "identification_documents":
                return documentsRoute(req, p);
            case "inquiries":
                return inquiriesRoute(req, p);
            case "pnrs":
                if (n == 1 && "GET".equals(m)) {
                    return pnrsList(req);
                }
                if (n == 2 && "DELETE".equals(m)) {
                    return deletePnr(req, p.get(1));
                }
                break;
            case "proofs":
                if (n == 2 && "GET".equals(m)) {
                    return proofFile(p.get(1));
                }
                break;
            case "travel_documents":
                if (n == 3 && "fetch".equals(p.get(2)) && "POST".equals(m)) {
                    JsonObject doc = travelDocuments.get(p.get(1));
                    if (doc == null) {
                        throw ApiError.notFound("Travel document");
                    }
                    doc.addProperty("is_on_demand", false);
                    touch(doc);
                    return Res.empty();
                }
                if (n == 3 && "file".equals(p.get(2)) && "GET".equals(m)) {
                    return travelDocumentFile(p.get(1));
                }
                break;
            default:
                break;
        }
        throw ApiError.notFound("Route " + m + " " + req.path);
    }

    // ---------------------------------------------------------------------------------------
    // Account

    private Res accountRoute(Req req, List<String> p) {
        String route = String.join("/", p.subList(1, p.size()));
        String m = req.method;
        if (route.isEmpty() && "GET".equals(m)) {
            // Token refresh: a new token for the same user; the old one stops working.
            JsonObject user = requireUser(req);
            String old = req.token();
            tokens.remove(old);
            tokenIssued.remove(old);
            JsonObject meta = new JsonObject();
            meta.addProperty("token", issueToken(str(user, "id")));
            meta.addProperty("since", String.valueOf(now()));
            JsonObject body = new JsonObject();
            body.add("meta", meta);
            return Res.json(body);
        }
        switch (m + " " + route) {
            case "POST signin": {
                JsonObject b = req.json();
                String email = normalizeEmail(str(b, "email"));
                JsonObject user = userByEmail(email);
                if (user == null || !String.valueOf(str(b, "password")).equals(passwords.get(str(user, "id")))) {
                    throw ApiError.validation("password", "Invalid email or password");
                }
                return signedIn(user, false);
            }
            case "POST signup":
                return signUp(req.json());
            case "POST google/signin":
            case "POST google/identify": {
                JsonObject b = req.json();
                String code = str(b, "google_code") != null ? str(b, "google_code") : str(b, "google_token");
                if (code == null || code.isEmpty()) {
                    throw ApiError.validation("google_code", "can't be blank");
                }
                return social("google", code, str(b, "godparent_token"));
            }
            case "POST facebook/signin": {
                JsonObject b = req.json();
                String id = str(b, "facebook_id");
                if (id == null || id.isEmpty() || str(b, "facebook_token") == null) {
                    throw ApiError.validation("facebook_token", "can't be blank");
                }
                return social("facebook", id, str(b, "godparent_token"));
            }
            case "PUT email/change": {
                JsonObject user = requireUser(req);
                JsonObject b = req.json();
                checkPassword(user, str(b, "current_password"));
                String email = normalizeEmail(str(b, "email"));
                checkEmailFree(email, str(user, "id"));
                user.addProperty("email", email);
                touch(user);
                JsonObject body = metaOnly(String.valueOf(now()));
                body.getAsJsonObject("meta").addProperty("email", email);
                return Res.json(body);
            }
            case "PUT password/change": {
                JsonObject user = requireUser(req);
                JsonObject b = req.json();
                checkPassword(user, str(b, "current_password"));
                checkPasswordRule(str(b, "password"));
                passwords.put(str(user, "id"), str(b, "password"));
                return Res.json(metaOnly(null));
            }
            case "POST password/request": {
                JsonObject user = userByEmail(normalizeEmail(str(req.json(), "email")));
                if (user != null) {
                    resetTokens.put(StubServer.newToken(), str(user, "id"));
                }
                // Same answer whether the address is known or not, so it can't be probed.
                return Res.empty();
            }
            case "PUT password/reset": {
                JsonObject b = req.json();
                String userId = resetTokens.get(String.valueOf(str(b, "reset_password_token")));
                if (userId == null) {
                    throw ApiError.validation("reset_password_token", "is invalid");
                }
                checkPasswordRule(str(b, "password"));
                resetTokens.remove(String.valueOf(str(b, "reset_password_token")));
                passwords.put(userId, str(b, "password"));
                return signedIn(users.get(userId), false);
            }
            case "GET email/check_sso": {
                String email = normalizeEmail(req.q("email"));
                boolean sso = email.endsWith("@sso.example");
                JsonObject body = new JsonObject();
                body.addProperty("only_sso_signin", sso);
                if (sso) {
                    body.addProperty("saml_init_url", baseUrl + "saml/init?email=" + email);
                }
                return Res.json(body);
            }
            case "DELETE sessions/current": {
                requireUser(req);
                tokens.remove(req.token());
                tokenIssued.remove(req.token());
                return Res.empty();
            }
            case "DELETE delete": {
                JsonObject user = requireUser(req);
                String id = str(user, "id");
                users.remove(id);
                passwords.remove(id);
                tokens.values().removeIf(id::equals);
                return Res.empty();
            }
            case "POST import/orders": {
                JsonObject user = requireUser(req);
                for (String orderId : strings(req.json(), "ids")) {
                    JsonObject order = orders.get(orderId);
                    if (order == null) {
                        continue;
                    }
                    order.addProperty("user_id", str(user, "id"));
                    touch(order);
                    for (String pnrId : strings(order, "pnr_ids")) {
                        JsonObject pnr = pnrs.get(pnrId);
                        pnr.addProperty("user_id", str(user, "id"));
                        pnr.addProperty("booker_id", str(user, "id"));
                        touch(pnr);
                        // A traveller named as one of the user's passengers (the account holder among them) is that
                        // passenger: the user's own, as in the user's own bookings.
                        for (String folderId : strings(pnr, "folder_ids")) {
                            for (String tripId : strings(booking.folders.get(folderId), "trip_ids")) {
                                JsonObject traveller = booking.travellers.get(str(booking.trips.get(tripId), "passenger_id"));
                                for (JsonObject passenger : passengers.values()) {
                                    if (str(user, "id").equals(str(passenger, "user_id"))
                                            && str(traveller, "first_name").equalsIgnoreCase(String.valueOf(str(passenger, "first_name")))
                                            && str(traveller, "last_name").equalsIgnoreCase(String.valueOf(str(passenger, "last_name")))) {
                                        traveller.addProperty("original_id", str(passenger, "id"));
                                        traveller.addProperty("is_owned", true);
                                        touch(traveller);
                                    }
                                }
                            }
                        }
                    }
                }
                return account(user, null);
            }
            default:
                throw ApiError.notFound("Route " + m + " " + req.path);
        }
    }

    static String normalizeEmail(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) {
            if (email.equals(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    private void checkPassword(JsonObject user, String password) {
        if (password == null || !password.equals(passwords.get(str(user, "id")))) {
            throw ApiError.validation("current_password", "is invalid");
        }
    }

    private static void checkPasswordRule(String password) {
        if (password == null || password.length() < 8) {
            throw ApiError.validation("password", "is too short (minimum is 8 characters)");
        }
    }

    static void checkEmail(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw ApiError.validation("email", "is invalid");
        }
    }

    private void checkEmailFree(String email, String exceptUserId) {
        checkEmail(email);
        JsonObject other = userByEmail(email);
        if (other != null && !str(other, "id").equals(exceptUserId)) {
            throw ApiError.validation("email", "has already been taken");
        }
    }

    private Res signUp(JsonObject b) {
        String email = normalizeEmail(str(b, "email"));
        checkEmailFree(email, null);
        checkPasswordRule(str(b, "password"));
        if (str(b, "first_name") == null || str(b, "first_name").trim().isEmpty()) {
            throw ApiError.validation("first_name", "can't be blank");
        }
        if (str(b, "last_name") == null || str(b, "last_name").trim().isEmpty()) {
            throw ApiError.validation("last_name", "can't be blank");
        }
        JsonObject user = createUser(email, str(b, "first_name"), str(b, "last_name"), "password");
        passwords.put(str(user, "id"), str(b, "password"));
        Boolean newsletter = bool(b, "wants_newsletter");
        user.addProperty("wants_newsletter", newsletter != null && newsletter);
        user.addProperty("godparent_token", str(b, "godparent_token"));
        grantWelcomeCoupon(user, null);
        return signedIn(user, true);
    }

    private Res social(String scheme, String externalId, String godparent) {
        String email = scheme + "-" + externalId.replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT) + "@social.example";
        JsonObject user = userByEmail(email);
        boolean created = false;
        if (user == null) {
            user = createUser(email, scheme.substring(0, 1).toUpperCase(Locale.ROOT) + scheme.substring(1), "User", scheme);
            user.addProperty("godparent_token", godparent);
            grantWelcomeCoupon(user, null);
            created = true;
        }
        return signedIn(user, created);
    }

    /** The stand-in's one organization: users signed up at its domain; its first member approves the others' trips. */
    static final String ORGANIZATION_DOMAIN = "@corp.example";
    static final String ORGANIZATION_ID = "organization_corp";

    /** The organization's management information: a cost centre for each trip, two capitals and three digits. */
    static JsonArray managementInformation() {
        JsonObject field = new JsonObject();
        field.addProperty("key", "cost_centre");
        field.addProperty("label", "Cost centre");
        field.addProperty("kind", "text");
        field.addProperty("is_mandatory", true);
        field.addProperty("regex", "[A-Z]{2}\\d{3}");
        field.addProperty("position", 0);
        JsonArray fields = new JsonArray();
        fields.add(field);
        return fields;
    }

    static boolean inOrganization(JsonObject user) {
        return String.valueOf(str(user, "email")).endsWith(ORGANIZATION_DOMAIN);
    }

    private List<JsonObject> supervisorsOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        if (inOrganization(user)) {
            users.values().stream().filter(StubState::inOrganization).findFirst().filter(first -> first != user).ifPresent(out::add);
        }
        return out;
    }

    JsonObject createUser(String email, String firstName, String lastName, String scheme) {
        String id = nextId("user");
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("email", email);
        user.addProperty("first_name", firstName);
        user.addProperty("last_name", lastName);
        user.addProperty("is_confirmed", true);
        user.addProperty("wants_ics", false);
        user.addProperty("wants_newsletter", false);
        user.addProperty("wants_proof_of_travel", false);
        user.addProperty("migrated", false);
        JsonArray schemes = new JsonArray();
        schemes.add(scheme);
        user.add("authentication_schemes", schemes);
        user.add("permissions", new JsonArray());
        if (inOrganization(user)) {
            user.addProperty("organization_id", ORGANIZATION_ID);
        }
        users.put(id, touch(user));
        // The ego passenger: the account holder as a traveller.
        JsonObject ego = new JsonObject();
        ego.addProperty("id", nextId("passenger"));
        ego.addProperty("user_id", id);
        ego.addProperty("first_name", firstName);
        ego.addProperty("last_name", lastName);
        ego.addProperty("email", email);
        ego.addProperty("is_ego", true);
        ego.addProperty("is_peer", false);
        ego.addProperty("is_read_only", false);
        ego.addProperty("is_selected", true);
        ego.addProperty("needs_verification", false);
        ego.add("card_ids", new JsonArray());
        ego.add("identification_document_ids", new JsonArray());
        passengers.put(str(ego, "id"), touch(ego));
        return user;
    }

    /** A sign-in answer: the account with a new token in meta. */
    private Res signedIn(JsonObject user, boolean created) {
        String token = issueToken(str(user, "id"));
        JsonObject body = accountBody(user);
        JsonObject meta = body.getAsJsonObject("meta");
        meta.addProperty("token", token);
        meta.addProperty("user_created", created);
        return Res.json(body);
    }

    private static JsonObject metaOnly(String since) {
        JsonObject meta = new JsonObject();
        if (since != null) {
            meta.addProperty("since", since);
        }
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        return body;
    }

    // ---------------------------------------------------------------------------------------
    // User and profile (AccountBaseResponse)

    Res account(JsonObject user, String since) {
        long after = parseSince(since);
        if (after > 0 && after >= now()) {
            // Nothing changed since the given point.
            return Res.empty();
        }
        // Something changed: the whole account, as the app's diff needs every record the user lists (passenger_ids…).
        return Res.json(accountBody(user));
    }

    private long parseSince(String since) {
        if (since == null || since.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(since);
        } catch (NumberFormatException e) {
            throw ApiError.validation("since", "is invalid");
        }
    }

    JsonObject accountBody(JsonObject user) {
        String userId = str(user, "id");
        JsonObject body = new JsonObject();
        body.add("user", withIds(user));
        JsonArray organizations = new JsonArray();
        JsonArray participants = new JsonArray();
        if (inOrganization(user)) {
            JsonObject organization = new JsonObject();
            organization.addProperty("id", ORGANIZATION_ID);
            organization.addProperty("uuid", ORGANIZATION_ID);
            organization.addProperty("name", "Corp");
            organization.add("management_information", managementInformation());
            organization.add("messages", new JsonArray());
            organizations.add(organization);
            for (JsonObject supervisor : supervisorsOf(user)) {
                JsonObject participant = new JsonObject();
                participant.addProperty("id", str(supervisor, "id"));
                participant.addProperty("first_name", str(supervisor, "first_name"));
                participant.addProperty("last_name", str(supervisor, "last_name"));
                participant.addProperty("user_id", userId);
                participants.add(participant);
            }
        }
        body.add("organizations", organizations);
        body.add("participants", participants);
        body.add("passengers", owned(passengers.values(), userId));
        body.add("addresses", owned(addresses.values(), userId));
        body.add("identification_documents", owned(documents.values(), userId));
        body.add("cards", owned(cards.values(), userId));
        body.add("coupons", owned(coupons.values(), userId));
        body.add("payment_cards", owned(paymentCards.values(), userId));
        body.add("after_sales_charges", new JsonArray());
        JsonArray stations = new JsonArray();
        Set<String> stationIds = suggestedStationIds(userId);
        for (JsonElement card : body.getAsJsonArray("cards")) {
            for (StubStations.Station s : cardStations(card.getAsJsonObject())) {
                stationIds.add(s.id);
            }
        }
        for (String id : stationIds) {
            stations.add(StubStations.find(id).toJson());
        }
        body.add("stations", stations);
        JsonObject meta = new JsonObject();
        meta.addProperty("since", String.valueOf(now()));
        body.add("meta", meta);
        return body;
    }

    /** The user record with its relation id lists filled in from the store. */
    private JsonObject withIds(JsonObject user) {
        String userId = str(user, "id");
        JsonObject out = user.deepCopy();
        out.add("passenger_ids", ids(passengers.values(), userId));
        out.add("payment_card_ids", ids(paymentCards.values(), userId));
        out.add("identification_document_ids", ids(documents.values(), userId));
        out.add("coupon_ids", ids(coupons.values(), userId));
        out.add("after_sales_charge_ids", new JsonArray());
        List<String> supervisorIds = supervisorsOf(user).stream().map(u -> str(u, "id")).collect(java.util.stream.Collectors.toList());
        out.add("supervisor_ids", array(supervisorIds));
        out.addProperty("preferred_supervisor_id", supervisorIds.isEmpty() ? null : supervisorIds.get(0));
        out.add("suggested_station_ids", array(suggestedStationIds(userId)));
        JsonArray travels = new JsonArray();
        for (String[] pair : suggestedTravels(userId)) {
            JsonArray t = new JsonArray();
            t.add(pair[0]);
            t.add(pair[1]);
            travels.add(t);
        }
        out.add("suggested_travels", travels);
        return out;
    }

    /** Stations of the user's booked journeys, most recent first. */
    private Set<String> suggestedStationIds(String userId) {
        Set<String> out = new LinkedHashSet<>();
        for (String[] t : suggestedTravels(userId)) {
            out.add(t[0]);
            out.add(t[1]);
        }
        return out;
    }

    private List<String[]> suggestedTravels(String userId) {
        List<String[]> out = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject pnr : pnrs.values()) {
            if (!userId.equals(str(pnr, "user_id"))) {
                continue;
            }
            for (String folderId : strings(pnr, "folder_ids")) {
                JsonObject folder = booking.folders.get(folderId);
                if (folder != null && seen.add(str(folder, "departure_station_id") + ">" + str(folder, "arrival_station_id"))) {
                    out.add(0, new String[]{str(folder, "departure_station_id"), str(folder, "arrival_station_id")});
                }
            }
        }
        return out;
    }

    private JsonArray owned(Collection<JsonObject> records, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject r : records) {
            if (userId.equals(str(r, "user_id"))) {
                out.add(r);
            }
        }
        return out;
    }

    private static JsonArray ids(Collection<JsonObject> records, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject r : records) {
            if (userId.equals(str(r, "user_id"))) {
                out.add(str(r, "id"));
            }
        }
        return out;
    }

    private Res updateUser(Req req) {
        JsonObject user = requireUser(req);
        JsonObject u = req.part("user");
        String godparent = str(user, "godparent_token");
        for (String key : new String[]{"first_name", "last_name", "godparent_token", "preferred_currency"}) {
            if (u.has(key)) {
                String v = str(u, key);
                if (("first_name".equals(key) || "last_name".equals(key)) && (v == null || v.trim().isEmpty())) {
                    throw ApiError.validation(key, "can't be blank");
                }
                user.addProperty(key, v);
            }
        }
        for (String key : new String[]{"wants_ics", "wants_newsletter", "wants_proof_of_travel"}) {
            if (u.has(key) && !u.get(key).isJsonNull()) {
                user.addProperty(key, u.get(key).getAsBoolean());
            }
        }
        grantWelcomeCoupon(user, godparent);
        touch(user);
        return Res.json(accountBody(user));
    }

    /**
     * A promo (godparent) code given for the first time earns the user a welcome coupon: 10.00 in the user's currency,
     * valid 90 days, under the code's name. A code given when one was already set earns nothing.
     */
    private void grantWelcomeCoupon(JsonObject user, String previousCode) {
        String code = str(user, "godparent_token");
        if (code == null || code.trim().isEmpty() || (previousCode != null && !previousCode.trim().isEmpty())) {
            return;
        }
        Instant now = Instant.now();
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", nextId("coupon"));
        coupon.addProperty("user_id", str(user, "id"));
        coupon.addProperty("kind", "referral_welcome");
        coupon.addProperty("reference", code.trim());
        coupon.addProperty("cents", 1000);
        String currency = str(user, "preferred_currency");
        coupon.addProperty("currency", currency != null ? currency : "EUR");
        coupon.addProperty("created_at", isoInstant(now));
        coupon.addProperty("expires_at", isoInstant(now.plus(java.time.Duration.ofDays(90))));
        coupon.addProperty("is_selected", false);
        coupons.put(str(coupon, "id"), touch(coupon));
    }

    // ---------------------------------------------------------------------------------------
    // Passengers, cards, payment cards, identification documents

    private JsonObject ownedRecord(Map<String, JsonObject> store, String id, JsonObject user, String what) {
        JsonObject r = store.get(id);
        if (r == null || !str(user, "id").equals(str(r, "user_id"))) {
            throw ApiError.notFound(what);
        }
        return r;
    }

    private Res passengersRoute(Req req, List<String> p) {
        JsonObject user = requireUser(req);
        if (p.size() == 1 && "POST".equals(req.method)) {
            JsonObject in = req.part("passenger");
            JsonObject passenger = new JsonObject();
            passenger.addProperty("id", nextId("passenger"));
            passenger.addProperty("user_id", str(user, "id"));
            passenger.addProperty("is_ego", false);
            passenger.addProperty("is_peer", false);
            passenger.addProperty("is_read_only", false);
            passenger.addProperty("is_selected", false);
            passenger.addProperty("needs_verification", false);
            passenger.add("card_ids", new JsonArray());
            passenger.add("identification_document_ids", new JsonArray());
            applyPassenger(passenger, in);
            passengers.put(str(passenger, "id"), touch(passenger));
            JsonObject body = new JsonObject();
            body.add("passenger", passenger);
            return Res.json(201, body);
        }
        if (p.size() == 2) {
            JsonObject passenger = ownedRecord(passengers, p.get(1), user, "Passenger");
            if ("PUT".equals(req.method)) {
                // A refused change leaves the stored passenger as it was.
                JsonObject changed = passenger.deepCopy();
                applyPassenger(changed, req.part("passenger"));
                passengers.put(p.get(1), touch(changed));
                return Res.empty();
            }
            if ("DELETE".equals(req.method)) {
                if (Boolean.TRUE.equals(bool(passenger, "is_ego"))) {
                    throw ApiError.code(403, "forbidden", "The account holder can't be deleted");
                }
                passengers.remove(p.get(1));
                cards.values().removeIf(c -> p.get(1).equals(str(c, "passenger_id")));
                return Res.empty();
            }
        }
        throw ApiError.notFound("Route " + req.method + " " + req.path);
    }

    private static void applyPassenger(JsonObject passenger, JsonObject in) {
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            passenger.add(e.getKey(), e.getValue());
        }
        for (String key : new String[]{"first_name", "last_name"}) {
            String v = str(passenger, key);
            if (v == null || v.trim().isEmpty()) {
                throw ApiError.validation(key, "can't be blank");
            }
        }
        String birthdate = str(passenger, "birthdate");
        if (birthdate != null) {
            try {
                LocalDate date = LocalDate.parse(birthdate.substring(0, Math.min(10, birthdate.length())));
                if (date.isAfter(LocalDate.now())) {
                    throw ApiError.validation("birthdate", "can't be in the future");
                }
            } catch (java.time.format.DateTimeParseException e) {
                throw ApiError.validation("birthdate", "is invalid");
            }
        }
        checkPhone(passenger);
    }

    /** A passenger's phone, when given, is digits with spaces, dots, dashes or brackets, after an optional "+". */
    static void checkPhone(JsonObject passenger) {
        String phone = str(passenger, "phone");
        if (phone != null && !phone.isEmpty() && !phone.matches("\\+?[0-9 .()-]{6,20}")) {
            throw ApiError.validation("phone", "is invalid");
        }
    }

    private Res cardsRoute(Req req, List<String> p) {
        JsonObject user = requireUser(req);
        if (p.size() == 1 && "POST".equals(req.method)) {
            JsonObject in = req.part("card");
            JsonObject passenger = ownedRecord(passengers, String.valueOf(str(in, "passenger_id")), user, "Passenger");
            JsonObject card = new JsonObject();
            card.addProperty("id", nextId("card"));
            card.addProperty("user_id", str(user, "id"));
            card.addProperty("created_at", isoInstant(Instant.now()));
            card.addProperty("is_selected", true);
            applyCard(card, in);
            cards.put(str(card, "id"), touch(card));
            passenger.getAsJsonArray("card_ids").add(str(card, "id"));
            touch(passenger);
            return Res.json(201, cardBody(card));
        }
        if (p.size() == 2) {
            JsonObject card = ownedRecord(cards, p.get(1), user, "Card");
            if ("PUT".equals(req.method)) {
                applyCard(card, req.part("card"));
                touch(card);
                return Res.json(cardBody(card));
            }
            if ("DELETE".equals(req.method)) {
                cards.remove(p.get(1));
                JsonObject passenger = passengers.get(str(card, "passenger_id"));
                if (passenger != null) {
                    JsonArray left = new JsonArray();
                    for (String id : strings(passenger, "card_ids")) {
                        if (!id.equals(p.get(1))) {
                            left.add(id);
                        }
                    }
                    passenger.add("card_ids", left);
                    touch(passenger);
                }
                return Res.empty();
            }
        }
        throw ApiError.notFound("Route " + req.method + " " + req.path);
    }

    private static void applyCard(JsonObject card, JsonObject in) {
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            card.add(e.getKey(), e.getValue());
        }
        String reference = str(card, "reference");
        if (reference == null || reference.trim().isEmpty()) {
            throw ApiError.validation("reference", "can't be blank");
        }
        String expiration = str(card, "expiration_date");
        if (expiration != null && LocalDate.parse(expiration.substring(0, 10)).isBefore(LocalDate.now())) {
            throw ApiError.validation("expiration_date", "is in the past");
        }
        for (String key : new String[]{"origin_id", "destination_id", "via_id"}) {
            String station = str(card, key);
            if (station != null && StubStations.find(station) == null) {
                throw ApiError.validation(key, "is not a known station");
            }
        }
    }

    private JsonObject cardBody(JsonObject card) {
        JsonObject body = new JsonObject();
        body.add("card", card);
        body.add("addresses", new JsonArray());
        body.add("identification_documents", new JsonArray());
        JsonArray stations = new JsonArray();
        for (StubStations.Station s : cardStations(card)) {
            stations.add(s.toJson());
        }
        body.add("stations", stations);
        return body;
    }

    /** The stations a card names: its origin, destination and via, those it has. */
    private static List<StubStations.Station> cardStations(JsonObject card) {
        List<StubStations.Station> out = new ArrayList<>();
        for (String key : new String[]{"origin_id", "destination_id", "via_id"}) {
            StubStations.Station s = StubStations.find(str(card, key));
            if (s != null) {
                out.add(s);
            }
        }
        return out;
    }

    JsonObject storePaymentCard(JsonObject user, String number, String holder, Integer month, Integer year) {
        checkCard(number, month, year, null);
        JsonObject card = new JsonObject();
        card.addProperty("id", nextId("payment_card"));
        card.addProperty("user_id", str(user, "id"));
        card.addProperty("holder", holder);
        card.addProperty("expiration_month", month);
        card.addProperty("expiration_year", year);
        card.addProperty("last_digits", number.substring(number.length() - 4));
        card.addProperty("type", StubServer.cardType(number));
        card.addProperty("label", StubServer.cardType(number).toUpperCase(Locale.ROOT) + " " + number.substring(number.length() - 4));
        card.addProperty("used_count", 0);
        paymentCards.put(str(card, "id"), touch(card));
        return card;
    }

    /** The checks a card goes through before the server takes it. */
    static void checkCard(String number, Integer month, Integer year, String cvv) {
        if (!StubServer.luhn(number)) {
            throw ApiError.validation("number", "is not a valid card number");
        }
        if (month == null || year == null || month < 1 || month > 12) {
            throw ApiError.validation("expiration_month", "is invalid");
        }
        int y = year < 100 ? 2000 + year : year;
        LocalDate lastDay = LocalDate.of(y, month, 1).plusMonths(1).minusDays(1);
        if (lastDay.isBefore(LocalDate.now())) {
            throw ApiError.validation("expiration_year", "card has expired");
        }
        if (cvv != null) {
            checkCvv(StubServer.cardType(number), cvv);
        }
    }

    static void checkCvv(String type, String cvv) {
        int length = "amex".equals(type) ? 4 : 3;
        if (cvv == null || !cvv.matches("\\d{" + length + "}")) {
            throw ApiError.validation("cvv_code", "is invalid");
        }
    }

    private Res paymentCardsRoute(Req req, List<String> p) {
        JsonObject user = requireUser(req);
        if (p.size() == 1 && "POST".equals(req.method)) {
            JsonObject in = req.part("payment_card");
            JsonObject card = storePaymentCard(user, str(in, "number"), str(in, "holder"),
                    integer(in, "expiration_month"), integer(in, "expiration_year"));
            JsonObject body = new JsonObject();
            body.add("payment_card", card);
            return Res.json(201, body);
        }
        if (p.size() == 2) {
            JsonObject card = ownedRecord(paymentCards, p.get(1), user, "Payment card");
            if ("PUT".equals(req.method)) {
                String label = str(req.part("payment_card"), "label");
                if (label == null || label.trim().isEmpty()) {
                    throw ApiError.validation("label", "can't be blank");
                }
                card.addProperty("label", label);
                touch(card);
                return Res.empty();
            }
            if ("DELETE".equals(req.method)) {
                paymentCards.remove(p.get(1));
                return Res.empty();
            }
        }
        throw ApiError.notFound("Route " + req.method + " " + req.path);
    }

    private Res documentsRoute(Req req, List<String> p) {
        JsonObject user = requireUser(req);
        JsonObject doc;
        if (p.size() == 1 && "POST".equals(req.method)) {
            JsonObject in = req.part("identification_document");
            JsonObject passenger = ownedRecord(passengers, String.valueOf(str(in, "passenger_id")), user, "Passenger");
            doc = new JsonObject();
            doc.addProperty("id", nextId("identification_document"));
            doc.addProperty("user_id", str(user, "id"));
            applyDocument(doc, in, user);
            documents.put(str(doc, "id"), touch(doc));
            passenger.getAsJsonArray("identification_document_ids").add(str(doc, "id"));
            touch(passenger);
        } else if (p.size() == 2 && "PUT".equals(req.method)) {
            doc = ownedRecord(documents, p.get(1), user, "Identification document");
            applyDocument(doc, req.part("identification_document"), user);
            touch(doc);
        } else {
            throw ApiError.notFound("Route " + req.method + " " + req.path);
        }
        JsonObject body = new JsonObject();
        body.add("identification_document", doc);
        JsonArray addressList = new JsonArray();
        JsonObject address = addresses.get(str(doc, "address_id"));
        if (address != null) {
            addressList.add(address);
        }
        body.add("addresses", addressList);
        return Res.json("POST".equals(req.method) ? 201 : 200, body);
    }

    private void applyDocument(JsonObject doc, JsonObject in, JsonObject user) {
        for (String key : new String[]{"country", "issuing_country", "nationality", "expiration_date", "number", "type", "passenger_id"}) {
            if (in.has(key)) {
                doc.add(key, in.get(key));
            }
        }
        String number = str(doc, "number");
        if (number == null || !number.matches("[A-Za-z0-9]{5,20}")) {
            throw ApiError.validation("number", "is invalid");
        }
        String expiration = str(doc, "expiration_date");
        if (expiration == null || LocalDate.parse(expiration.substring(0, 10)).isBefore(LocalDate.now())) {
            throw ApiError.validation("expiration_date", "must be in the future");
        }
        if (str(doc, "type") == null) {
            throw ApiError.validation("type", "can't be blank");
        }
        JsonElement addressIn = in.get("address");
        if (addressIn != null && addressIn.isJsonObject()) {
            JsonObject address = addressIn.getAsJsonObject().deepCopy();
            String addressId = str(doc, "address_id") != null ? str(doc, "address_id") : nextId("address");
            address.addProperty("id", addressId);
            address.addProperty("user_id", str(user, "id"));
            address.addProperty("identification_document_id", str(doc, "id"));
            addresses.put(addressId, touch(address));
            doc.addProperty("address_id", addressId);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Inquiries (requests for purchase approval)

    private Res inquiriesRoute(Req req, List<String> p) {
        JsonObject user = requireUser(req);
        JsonObject inquiry;
        if (p.size() == 1 && "POST".equals(req.method)) {
            JsonObject in = req.part("inquiry");
            List<String> pnrIds = strings(in, "pnr_ids");
            if (pnrIds.isEmpty()) {
                throw ApiError.validation("pnr_ids", "can't be empty");
            }
            for (String id : pnrIds) {
                ownedRecord(pnrs, id, user, "PNR");
            }
            inquiry = new JsonObject();
            inquiry.addProperty("id", nextId("inquiry"));
            inquiry.addProperty("created_at", isoInstant(Instant.now()));
            inquiry.addProperty("reason", str(in, "reason"));
            inquiry.addProperty("requester_id", str(user, "id"));
            inquiry.addProperty("supervisor_id", str(in, "supervisor_id"));
            inquiry.addProperty("user_id", str(user, "id"));
            // Waiting for the supervisor's answer.
            inquiry.addProperty("status", "waiting");
            inquiries.put(str(inquiry, "id"), touch(inquiry));
            for (String id : pnrIds) {
                pnrs.get(id).addProperty("inquiry_id", str(inquiry, "id"));
                touch(pnrs.get(id));
            }
            return Res.json(201, inquiryBody(inquiry, null));
        }
        if (p.size() == 3 && "refuse".equals(p.get(2)) && "POST".equals(req.method)) {
            inquiry = inquiries.get(p.get(1));
            // The supervisor answers it.
            if (inquiry == null || !str(user, "id").equals(str(inquiry, "supervisor_id"))) {
                throw ApiError.notFound("Inquiry");
            }
            if (!"waiting".equals(str(inquiry, "status"))) {
                throw ApiError.code(409, "inquiry_not_pending", "This request was already answered");
            }
            String reason = str(req.part("inquiry"), "refusal_reason");
            inquiry.addProperty("status", "refused");
            inquiry.addProperty("refusal_reason", reason);
            touch(inquiry);
            return Res.json(inquiryBody(inquiry, null));
        }
        if (p.size() == 2 && "DELETE".equals(req.method)) {
            inquiry = ownedRecord(inquiries, p.get(1), user, "Inquiry");
            inquiries.remove(p.get(1));
            List<String> released = new ArrayList<>();
            for (JsonObject pnr : pnrs.values()) {
                if (p.get(1).equals(str(pnr, "inquiry_id"))) {
                    pnr.remove("inquiry_id");
                    touch(pnr);
                    released.add(str(pnr, "id"));
                }
            }
            JsonObject body = booking.graph(released.stream().map(pnrs::get).collect(java.util.stream.Collectors.toList()));
            body.add("meta", syncMeta(new ArrayList<>()));
            return Res.json(body);
        }
        throw ApiError.notFound("Route " + req.method + " " + req.path);
    }

    private JsonObject inquiryBody(JsonObject inquiry, List<String> deleted) {
        List<JsonObject> linked = new ArrayList<>();
        for (JsonObject pnr : pnrs.values()) {
            if (str(inquiry, "id").equals(str(pnr, "inquiry_id"))) {
                linked.add(pnr);
            }
        }
        JsonObject body = booking.graph(linked);
        body.remove("inquiries");
        body.remove("orders");
        body.remove("proofs");
        body.add("inquiry", inquiry);
        JsonObject meta = new JsonObject();
        JsonObject del = new JsonObject();
        del.add("pnr_ids", array(deleted == null ? new ArrayList<>() : deleted));
        meta.add("deleted", del);
        body.add("meta", meta);
        return body;
    }

    // ---------------------------------------------------------------------------------------
    // PNRs and orders

    private JsonObject syncMeta(List<String> deleted) {
        JsonObject meta = new JsonObject();
        meta.addProperty("since", String.valueOf(now()));
        JsonObject del = new JsonObject();
        del.add("pnr_ids", array(deleted));
        meta.add("deleted", del);
        return meta;
    }

    private Res pnrsList(Req req) {
        JsonObject user = requireUser(req);
        String userId = str(user, "id");
        String since = req.q("since");
        String date = req.q("date");
        List<String> wanted = req.qs("ids[]");
        long after = parseSince(since);
        LocalDate before = null;
        if (date != null) {
            try {
                before = LocalDate.parse(date);
            } catch (java.time.format.DateTimeParseException e) {
                throw ApiError.validation("date", "is invalid");
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject pnr : pnrs.values()) {
            if (!userId.equals(str(pnr, "user_id")) && !awaitsApprovalOf(userId, pnr)) {
                continue;
            }
            if (!wanted.isEmpty() && !wanted.contains(str(pnr, "id"))) {
                continue;
            }
            if (after > 0 && version(pnr) <= after && !booking.graphChangedSince(pnr, after)) {
                continue;
            }
            if (before != null && !LocalDate.parse(str(pnr, "sort_date").substring(0, 10)).isBefore(before)) {
                continue;
            }
            list.add(pnr);
        }
        List<String> deleted = new ArrayList<>();
        for (String[] d : deletedPnrs) {
            if (d[2].equals(userId) && (after == 0 || Long.parseLong(d[0]) > after)
                    && (wanted.isEmpty() || wanted.contains(d[1]))) {
                deleted.add(d[1]);
            }
        }
        for (String id : wanted) {
            if (!pnrs.containsKey(id) && !deleted.contains(id)) {
                deleted.add(id);
            }
        }
        JsonObject body = booking.graph(list);
        // A trip waiting for this user's approval sits in the approver's cart, as the approver's.
        JsonArray listed = body.getAsJsonArray("pnrs");
        for (int i = 0; i < listed.size(); i++) {
            if (awaitsApprovalOf(userId, listed.get(i).getAsJsonObject())) {
                JsonObject copy = listed.get(i).getAsJsonObject().deepCopy();
                copy.addProperty("user_id", userId);
                listed.set(i, copy);
            }
        }
        body.add("meta", syncMeta(deleted));
        return Res.json(body);
    }

    /** Whether the PNR is another user's, under an inquiry waiting for this user's answer. */
    boolean awaitsApprovalOf(String userId, JsonObject pnr) {
        JsonObject inquiry = str(pnr, "inquiry_id") == null ? null : inquiries.get(str(pnr, "inquiry_id"));
        return inquiry != null && "waiting".equals(str(inquiry, "status")) && userId.equals(str(inquiry, "supervisor_id"))
                && !userId.equals(str(pnr, "user_id"));
    }

    void removePnr(JsonObject pnr) {
        pnrs.remove(str(pnr, "id"));
        deletedPnrs.add(new String[]{String.valueOf(++clock), str(pnr, "id"), String.valueOf(str(pnr, "user_id"))});
    }

    private Res deletePnr(Req req, String id) {
        JsonObject user = requireUser(req);
        JsonObject pnr = ownedRecord(pnrs, id, user, "PNR");
        LocalDate travel = LocalDate.parse(str(pnr, "sort_date").substring(0, 10));
        if (Boolean.TRUE.equals(bool(pnr, "is_paid")) && !travel.isBefore(LocalDate.now())) {
            throw ApiError.code(403, "pnr_not_deletable", "Upcoming paid trips can't be removed");
        }
        removePnr(pnr);
        return Res.empty();
    }

    private Res order(Req req, String id) {
        JsonObject user = user(req);
        JsonObject order = orders.get(id);
        if (order == null || (str(order, "user_id") != null && (user == null || !str(user, "id").equals(str(order, "user_id"))))) {
            throw ApiError.notFound("Order");
        }
        List<JsonObject> list = new ArrayList<>();
        for (String pnrId : strings(order, "pnr_ids")) {
            if (pnrs.containsKey(pnrId)) {
                list.add(pnrs.get(pnrId));
            }
        }
        JsonObject body = booking.graph(list);
        body.add("order", order);
        body.add("meta", syncMeta(new ArrayList<>()));
        return Res.json(body);
    }

    /** Visitor order lookup: orders?ids[]=…, answered for the orders that exist. */
    private Res ordersByIds(Req req) {
        List<JsonObject> list = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String id : req.qs("ids[]")) {
            JsonObject order = orders.get(id);
            if (order == null) {
                continue;
            }
            for (String pnrId : strings(order, "pnr_ids")) {
                if (pnrs.containsKey(pnrId)) {
                    list.add(pnrs.get(pnrId));
                } else {
                    missing.add(pnrId);
                }
            }
        }
        JsonObject body = booking.graph(list);
        body.add("meta", syncMeta(missing));
        return Res.json(body);
    }

    /** A PNG of one grey pixel: the pictures of the tickets. */
    private static final String GREY_PIXEL_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==";

    private Res travelDocumentFile(String uuid) {
        JsonObject doc = travelDocuments.get(uuid);
        if (doc == null) {
            throw ApiError.notFound("Travel document");
        }
        JsonObject pnr = pnrs.get(str(doc, "pnr_id"));
        String code = pnr == null ? "" : str(pnr, "code");
        String content = "TICKET " + code + " " + str(doc, "label") + " " + str(doc, "direction") + " " + uuid;
        String type = str(doc, "type");
        if ("application/pdf".equals(type)) {
            String text = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                    + "2 0 obj<</Type/Pages/Kids[]/Count 0>>endobj\n% " + content + "\ntrailer<</Root 1 0 R>>\n%%EOF\n";
            return new Res(200, type, text.getBytes(StandardCharsets.US_ASCII));
        }
        if ("image/png".equals(type)) {
            return new Res(200, type, java.util.Base64.getDecoder().decode(GREY_PIXEL_PNG));
        }
        if ("application/vnd.tl.ter-mobile+json".equals(type)) {
            // A regional mobile ticket: its barcode, the holder's picture (one grey pixel) and the printed lines.
            JsonObject segment = booking.segments.get(strings(doc, "segment_ids").get(0));
            JsonObject label = new JsonObject();
            label.addProperty("journey", StubStations.find(str(segment, "departure_station_id")).name + " - "
                    + StubStations.find(str(segment, "arrival_station_id")).name);
            label.addProperty("direction", str(doc, "direction"));
            label.addProperty("travelClass", "2");
            label.add("passengerTypes", array(java.util.Collections.singletonList("Adulte")));
            label.add("periodOfUse", array(java.util.Collections.singletonList(str(segment, "departure_date").substring(0, 10))));
            label.addProperty("customerName", str(doc, "label"));
            label.addProperty("customerBirthdate", "");
            label.addProperty("price", pnr == null ? "" : pnr.get("cents").getAsInt() / 100 + "." + String.format("%02d", pnr.get("cents").getAsInt() % 100) + " " + str(pnr, "currency"));
            label.addProperty("fareName", "Tarif TER");
            label.addProperty("fare", "Plein tarif");
            label.addProperty("distance", "");
            label.addProperty("purchaseDate", java.time.LocalDate.now().toString());
            label.addProperty("vias", "");
            JsonObject ticket = new JsonObject();
            ticket.addProperty("barcode", content);
            ticket.addProperty("picture", GREY_PIXEL_PNG);
            ticket.add("label", label);
            return Res.json(ticket);
        }
        if ("text/html".equals(type)) {
            return Res.text("text/html; charset=utf-8", "<html><body><h1>" + code + "</h1><p>" + content + "</p></body></html>");
        }
        return Res.text(type, content);
    }

    /** A purchase or refund receipt, as a PDF naming the booking and its amount. */
    private Res proofFile(String id) {
        JsonObject proof = proofs.get(id);
        if (proof == null) {
            throw ApiError.notFound("Proof");
        }
        JsonObject pnr = pnrs.get(str(proof, "pnr_id"));
        String line = str(proof, "type") + " " + (pnr == null ? "" : str(pnr, "code") + " "
                + pnr.get("cents").getAsInt() / 100 + "." + String.format("%02d", pnr.get("cents").getAsInt() % 100)
                + " " + str(pnr, "currency")) + " " + str(proof, "created_at");
        String text = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[]/Count 0>>endobj\n% " + line + "\ntrailer<</Root 1 0 R>>\n%%EOF\n";
        return new Res(200, "application/pdf", text.getBytes(StandardCharsets.US_ASCII));
    }

    // ---------------------------------------------------------------------------------------
    // Devices, rates

    private Res registerDevice(Req req) {
        JsonObject user = user(req);
        JsonObject device = req.part("device");
        String token = str(device, "device_token");
        if (token == null || token.isEmpty()) {
            throw ApiError.validation("device_token", "can't be blank");
        }
        String owner = user == null ? "visitor" : str(user, "id");
        List<String> list = devices.computeIfAbsent(owner, k -> new ArrayList<>());
        String old = str(device, "old_device_token");
        if (old != null) {
            list.remove(old);
        }
        if (!list.contains(token)) {
            list.add(token);
        }
        return Res.json(201, new JsonObject());
    }

    /** Display rates against EUR, one per currency the app offers. */
    static final Map<String, Double> PER_EURO = new LinkedHashMap<>();

    static {
        PER_EURO.put("EUR", 1.0);
        PER_EURO.put("GBP", 0.86);
        PER_EURO.put("CHF", 0.95);
        PER_EURO.put("USD", 1.08);
        PER_EURO.put("SEK", 11.5);
        PER_EURO.put("DKK", 7.46);
        PER_EURO.put("NOK", 11.7);
        PER_EURO.put("PLN", 4.35);
        PER_EURO.put("CZK", 24.9);
    }

    private Res rates(Req req) {
        Map<String, Double> perEuro = PER_EURO;
        JsonObject body = new JsonObject();
        body.addProperty("base", "EUR");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Double> e : perEuro.entrySet()) {
            JsonObject r = new JsonObject();
            r.addProperty("currency", e.getKey());
            r.addProperty("rate", e.getValue());
            list.add(r);
        }
        body.add("rates", list);
        return Res.json(body);
    }

    // ---------------------------------------------------------------------------------------
    // SSO and 3-D Secure pages

    /** SSO: POST migration_token {auth_token} → a plain-string token bound to that session. */
    Res migrationToken(Req req) {
        String authToken = str(req.json(), "auth_token");
        String userId = authToken == null ? null : tokens.get(authToken);
        if (userId == null) {
            throw ApiError.unauthorized();
        }
        String token = "mig_" + StubServer.newToken();
        users.get(userId).addProperty("migrated", true);
        touch(users.get(userId));
        return Res.text("text/plain; charset=utf-8", token);
    }

    Res threeDSecure(Req req) {
        return booking.threeDSecure(req);
    }
}
