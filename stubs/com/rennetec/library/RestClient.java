// Stand-in for the proximity SDK's own RestClient (missing from the tree): JSON over HTTP to the SDK's server
// at DebugFlags.baseUrl (a setting; nothing is sent while it is unset), with the app id and API key as
// headers. Paths: POST events, POST installs, GET application, GET fences, GET wifi, GET tags/<code>,
// GET beacons/<uuid>/<major>/<minor>, GET wifi/<ssid>.
package com.rennetec.library;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {
    private final Context context;

    public RestClient(Context context) {
        this.context = context;
    }

    private static String url(String path) {
        if (DebugFlags.baseUrl == null || DebugFlags.baseUrl.isEmpty()) {
            return null;
        }
        return DebugFlags.baseUrl.endsWith("/") ? DebugFlags.baseUrl + path : DebugFlags.baseUrl + "/" + path;
    }

    /** Returns the response body of a 2xx answer, or null. */
    private String exchange(String url, String method, String body) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            if (DebugFlags.appId != null) {
                connection.setRequestProperty("X-App-Id", DebugFlags.appId);
            }
            if (DebugFlags.apiKey != null) {
                connection.setRequestProperty("X-Api-Key", DebugFlags.apiKey);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Logger.error(context, "ProximitySDK", method + " " + url + " answered " + code);
                return null;
            }
            new KeyValueStore(context).write("sw_contacted", "1");
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            Logger.error(context, "ProximitySDK", method + " " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public boolean post(String path, JSONObject body) {
        return exchange(url(path), "POST", body.toString()) != null;
    }

    public JSONObject getObject(String path) {
        return parseObject(exchange(url(path), "GET", null));
    }

    public JSONArray getArray(String path) {
        String body = exchange(url(path), "GET", null);
        try {
            return body == null ? null : new JSONArray(body);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject parseObject(String body) {
        try {
            return body == null ? null : new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Uploads a batch of tracking events. */
    public boolean sendEvents(JSONArray events) {
        try {
            JSONObject body = new JSONObject().put("app_id", DebugFlags.appId).put("events", events);
            return post("events", body);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Reports one campaign event shown to the user: the campaign's event type, the event index (10-13 beacon
     * enter/hover/dwell/exit, 20-22 fence, 30-35 Wi-Fi, 0 tag), the object id and the visit session.
     */
    public Boolean sendEvent(int eventType, int eventIndex, int objectId, String session) {
        try {
            JSONObject event = new JSONObject().put("kind", "campaign").put("object_id", objectId)
                    .put("event_type", eventType).put("event_index", eventIndex).put("session", session)
                    .put("time", System.currentTimeMillis());
            return sendEvents(new JSONArray().put(event));
        } catch (JSONException e) {
            return false;
        }
    }

    /** Follows a remote action link; the answer is the action to run. */
    public ProximityAction fetchAction(String actionUrl) {
        JSONObject json = parseObject(exchange(actionUrl, "GET", null));
        return json == null ? null : ProximityAction.fromJson(json);
    }

    public ServerTag fetchTag(String code) {
        JSONObject json = getObject("tags/" + Uri.encode(code));
        return json == null ? null : new ServerTag(code, json);
    }
}
