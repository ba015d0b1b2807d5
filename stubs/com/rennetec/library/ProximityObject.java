// Stand-in for the proximity SDK's own ProximityObject (missing from the tree): what a campaign is attached
// to (beacon, Wi-Fi network, geofence, NFC tag): server id and name, custom data, the campaign event per
// trigger type, and the visit state (0 new, 1 inside, 2 dwelling, 3 exited).
package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ProximityObject implements Serializable {
    protected int id;
    protected String name;
    protected int state;
    protected long stateStartTime;
    protected long lastSeenTime;
    protected long checkedTime;
    protected int dwellDelay;
    protected boolean validating;
    protected String visitId;
    protected final ArrayList<CustomDataItem> customData = new ArrayList<>();
    protected final EnumMap<EventType, CampaignEvent> campaigns = new EnumMap<>(EventType.class);
    protected final EnumMap<EventType, Long> lastTriggered = new EnumMap<>(EventType.class);

    /** The ProximityActivity action that shows this kind of object's campaign. */
    public abstract String getIntentAction();

    /** The intent extra this object travels under. */
    public String getExtraName() {
        return "com.smartwhere.proximity." + getClass().getSimpleName();
    }

    /** Reads id, name, dwell delay, campaign events and custom data from a server answer. */
    public void applyServerData(JSONObject json) {
        id = json.optInt("id", id);
        name = json.optString("name", name);
        dwellDelay = json.optInt("dwell", dwellDelay);
        campaigns.clear();
        JSONArray events = json.optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++) {
            CampaignEvent event = CampaignEvent.fromJson(events.optJSONObject(i));
            EventType type = EventType.fromCode(event.getEventType());
            if (type != null) {
                campaigns.put(type, event);
            }
        }
        customData.clear();
        JSONObject custom = json.optJSONObject("custom");
        if (custom != null) {
            for (Iterator<String> keys = custom.keys(); keys.hasNext(); ) {
                String key = keys.next();
                customData.add(new CustomDataItem(key, custom.optString(key)));
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getStateStartTime() {
        return stateStartTime;
    }

    public void setStateStartTime(long stateStartTime) {
        this.stateStartTime = stateStartTime;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public void setCheckedTime(long checkedTime) {
        this.checkedTime = checkedTime;
    }

    public int getDwellDelay() {
        return dwellDelay;
    }

    public boolean isValidating() {
        return validating;
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
        if (!validating) {
            checkedTime = System.currentTimeMillis();
        }
    }

    /** Not yet looked up on the server, or the last look-up is older than an hour. */
    public boolean needsDiscovery() {
        return checkedTime == 0 || System.currentTimeMillis() - checkedTime > 60 * 60 * 1000L;
    }

    public void startNewVisit() {
        visitId = UUID.randomUUID().toString();
    }

    public String getVisitId() {
        return visitId;
    }

    public ArrayList<CustomDataItem> getCustomData() {
        return customData;
    }

    /** The campaign event for this trigger, or null when the object has none. */
    public VisitEvent getEvent(Context context, EventType type) {
        CampaignEvent campaign = campaigns.get(type);
        return campaign == null ? null : new VisitEvent(campaign, this, type);
    }

    public void recordEvent(EventType type, VisitEvent event) {
        lastTriggered.put(type, event.getTriggeredTime());
    }

    public Long getLastTriggered(EventType type) {
        return lastTriggered.get(type);
    }

    public int getValidCount() {
        return campaigns.size();
    }
}
