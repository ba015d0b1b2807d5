// Stand-in for the proximity SDK's own CampaignEvent (missing from the tree): a campaign attached to one
// trigger type of a proximity object, with its action and an optional delay in seconds.
package com.rennetec.library;

import java.io.Serializable;

import org.json.JSONObject;

public class CampaignEvent implements Serializable {
    private final int id;
    private final int eventType;
    private final int delay;
    private final ProximityAction action;

    public CampaignEvent(int id, int eventType, int delay, ProximityAction action) {
        this.id = id;
        this.eventType = eventType;
        this.delay = delay;
        this.action = action;
    }

    public static CampaignEvent fromJson(JSONObject json) {
        JSONObject action = json.optJSONObject("action");
        return new CampaignEvent(json.optInt("id"), json.optInt("type"), json.optInt("delay"),
                action == null ? null : ProximityAction.fromJson(action));
    }

    public int getId() {
        return id;
    }

    public int getEventType() {
        return eventType;
    }

    public int getDelay() {
        return delay;
    }

    public ProximityAction getAction() {
        return action;
    }
}
