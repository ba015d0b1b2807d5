// Stand-in for the proximity SDK's own VisitEvent (missing from the tree): a campaign event due for one
// object and trigger; delayed when the campaign has a delay.
package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;

public class VisitEvent implements Serializable {
    private final CampaignEvent campaign;
    private final ProximityObject target;
    private final EventType type;
    private long triggeredTime;

    public VisitEvent(CampaignEvent campaign, ProximityObject target, EventType type) {
        this.campaign = campaign;
        this.target = target;
        this.type = type;
    }

    public boolean isDelayed() {
        return campaign.getDelay() > 0;
    }

    public long getDelayMillis() {
        return campaign.getDelay() * 1000L;
    }

    /** Remembers when the campaign last fired for this object, in the SDK's store. */
    public void markTriggered(Context context, long time) {
        triggeredTime = time;
        new KeyValueStore(context).write("sw_trig_" + target.getIntentAction() + "_" + target.getId() + "_" + type.getCode(),
                String.valueOf(time));
    }

    public long getTriggeredTime() {
        return triggeredTime;
    }

    public CampaignEvent getCampaign() {
        return campaign;
    }

    public EventType getType() {
        return type;
    }
}
