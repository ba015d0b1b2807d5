// Stand-in for the proximity SDK's own ServerTag (missing from the tree): an NFC tag or scan code resolved by
// the SDK's server, with the campaign its scan triggers.
package com.rennetec.library;

import org.json.JSONObject;

public class ServerTag extends ProximityObject {
    private final String code;

    public ServerTag(String code, JSONObject json) {
        this.code = code;
        applyServerData(json);
    }

    @Override
    public String getIntentAction() {
        return "tag";
    }

    public String getCode() {
        return code;
    }

    /** The campaign run when the tag is scanned (its enter event). */
    public CampaignEvent getScanEvent() {
        return campaigns.get(EventType.ENTER_EVENT);
    }
}
