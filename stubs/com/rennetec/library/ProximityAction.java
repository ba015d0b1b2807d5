// Stand-in for the proximity SDK's own ProximityAction (missing from the tree): a campaign action, its type
// (0/12 web page, 1 view URI, 2 dial, 3 SMS, 5 e-mail, 6 vCard, 8 Wi-Fi, 9 app, 10 Facebook, 11 Foursquare,
// 13 Twitter, 14 YouTube, 16 scripted page, 126 remote action, 127 custom activity) and its parameters.
package com.rennetec.library;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ProximityAction implements Serializable {
    private final int type;
    private final HashMap<String, String> params = new HashMap<>();

    public ProximityAction(int type) {
        this.type = type;
    }

    public static ProximityAction fromJson(JSONObject json) {
        ProximityAction action = new ProximityAction(json.optInt("type", -1));
        JSONObject params = json.optJSONObject("params");
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                action.params.put(key, params.optString(key));
            }
        }
        return action;
    }

    public int getType() {
        return type;
    }

    public String getParam(String name) {
        return params.get(name);
    }
}
