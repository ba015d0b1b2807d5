// Stand-in for the proximity SDK's own ProximityNotification (missing from the tree): a campaign shown as a
// notification, reopened in ProximityActivity when tapped.
package com.rennetec.library;

import java.io.Serializable;
import java.util.UUID;

public class ProximityNotification implements Serializable {
    private final ProximityObject target;
    private final CampaignEvent event;
    private final UUID uuid;
    private final int state;

    public ProximityNotification(ProximityObject target, CampaignEvent event, UUID uuid, int state) {
        this.target = target;
        this.event = event;
        this.uuid = uuid;
        this.state = state;
    }

    public Object getTarget() {
        return target;
    }

    public Object getEvent() {
        return event;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getState() {
        return state;
    }
}
