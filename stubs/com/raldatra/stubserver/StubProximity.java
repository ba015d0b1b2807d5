/*
 * Stand-in for the proximity SDK's server (com.rennetec.library RestClient talks to it), part of the
 * stand-in server under /proximity/. Its campaign objects are the stations of StubStations: a geofence,
 * a Wi-Fi network ("wifi-<slug>"), an NFC tag (code = station id or slug) and beacons (major = station id,
 * under the application's beacon uuid) per station, each with a campaign that opens the app's search
 * link from that station. Requests must carry the application's id and API key; uploaded events and
 * installs are kept in memory.
 */
package com.raldatra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldatra.android.config.UrlConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class StubProximity {

    static final String PREFIX = "proximity";

    /** Uploaded events, each with the "app_id" of its batch. */
    final List<JsonObject> events = new ArrayList<>();
    final List<JsonObject> installs = new ArrayList<>();

    /** The beacon uuid of an application's campaigns: fixed by its id. */
    static String beaconUuid(String appId) {
        return UUID.nameUUIDFromBytes(appId.getBytes(StandardCharsets.UTF_8)).toString();
    }

    StubServer.Res handle(StubServer.Req req) {
        String appId = req.header("X-App-Id");
        if (appId == null || appId.isEmpty() || req.header("X-Api-Key") == null) {
            throw StubServer.ApiError.unauthorized();
        }
        String what = req.seg(1);
        if ("POST".equals(req.method) && "events".equals(what)) {
            JsonElement list = req.json().get("events");
            int count = 0;
            for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
                JsonObject event = e.getAsJsonObject().deepCopy();
                event.addProperty("app_id", appId);
                events.add(event);
                count++;
            }
            JsonObject out = new JsonObject();
            out.addProperty("received", count);
            return StubServer.Res.json(out);
        }
        if ("POST".equals(req.method) && "installs".equals(what)) {
            JsonObject install = req.json().deepCopy();
            installs.add(install);
            JsonObject out = new JsonObject();
            out.addProperty("install_id", installs.size());
            return StubServer.Res.json(201, out);
        }
        if (!"GET".equals(req.method)) {
            throw StubServer.ApiError.notFound("Route " + req.method + " " + req.path);
        }
        if ("application".equals(what)) {
            JsonObject out = new JsonObject();
            JsonArray uuids = new JsonArray();
            uuids.add(beaconUuid(appId));
            out.add("beacon_uuids", uuids);
            out.addProperty("dormant", false);
            out.addProperty("reload_minutes", 60);
            return StubServer.Res.json(out);
        }
        if ("fences".equals(what)) {
            JsonArray fences = new JsonArray();
            for (StubStations.Station s : StubStations.ALL) {
                JsonObject fence = object(s, s.name);
                fence.addProperty("lat", s.latitude);
                fence.addProperty("lng", s.longitude);
                fence.addProperty("radius", 200);
                fences.add(fence);
            }
            return StubServer.Res.json(tracked("fences", fences));
        }
        if ("wifi".equals(what) && req.seg(2) == null) {
            JsonArray networks = new JsonArray();
            for (StubStations.Station s : StubStations.ALL) {
                JsonObject network = new JsonObject();
                network.addProperty("id", Integer.parseInt(s.id));
                network.addProperty("ssid", "wifi-" + s.slug);
                networks.add(network);
            }
            return StubServer.Res.json(tracked("networks", networks));
        }
        if ("wifi".equals(what)) {
            String ssid = req.seg(2);
            StubStations.Station s = ssid.startsWith("wifi-") ? StubStations.find(ssid.substring(5)) : null;
            if (s == null) {
                throw StubServer.ApiError.notFound("Network");
            }
            JsonObject network = object(s, s.name + " Wi-Fi");
            network.addProperty("offer_state", 1);
            // Leaving the station's network: the same offer, a minute later.
            network.getAsJsonArray("events").add(event(Integer.parseInt(s.id) * 10 + 3, 3, 60, s));
            return StubServer.Res.json(network);
        }
        if ("tags".equals(what) && req.seg(2) != null) {
            StubStations.Station s = StubStations.find(req.seg(2));
            if (s == null) {
                throw StubServer.ApiError.notFound("Tag");
            }
            return StubServer.Res.json(object(s, s.name));
        }
        if ("beacons".equals(what) && req.seg(4) != null) {
            StubStations.Station s = StubStations.find(req.seg(3));
            if (s == null || !beaconUuid(appId).replace("-", "").equalsIgnoreCase(req.seg(2).replace("-", ""))) {
                throw StubServer.ApiError.notFound("Beacon");
            }
            return StubServer.Res.json(object(s, s.name + " " + req.seg(4)));
        }
        throw StubServer.ApiError.notFound("Route " + req.method + " " + req.path);
    }

    private static JsonObject tracked(String key, JsonArray list) {
        JsonObject out = new JsonObject();
        out.addProperty("tracking", 2);
        out.add(key, list);
        return out;
    }

    /** A station's campaign object: its id and name, and an enter campaign. */
    private static JsonObject object(StubStations.Station s, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(s.id));
        o.addProperty("name", name);
        o.addProperty("dwell", 0);
        JsonArray events = new JsonArray();
        events.add(event(Integer.parseInt(s.id) * 10 + 1, 1, 0, s));
        o.add("events", events);
        return o;
    }

    /** A campaign opening the app's search from the station (action type 1: open a URI). */
    private static JsonObject event(int id, int type, int delay, StubStations.Station s) {
        JsonObject params = new JsonObject();
        params.addProperty("uri", "https://" + UrlConfig.allowedHosts.get(0) + "/search/" + s.slug);
        JsonObject action = new JsonObject();
        action.addProperty("type", 1);
        action.add("params", params);
        JsonObject event = new JsonObject();
        event.addProperty("id", id);
        event.addProperty("type", type);
        event.addProperty("delay", delay);
        event.add("action", action);
        return event;
    }
}
