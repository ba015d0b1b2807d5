// Stand-in for the consent SDK's OTBannerData (not served): the UI customisation of the banner for the chosen
// position ("bannerUIProperties" by position, else "default").
package com.lansano.otpublishers.headless.UI.UIProperty;

import org.json.JSONObject;

public class OTBannerData {
    private final JSONObject properties;
    private final String position;

    private OTBannerData(JSONObject properties, String position) {
        this.properties = properties;
        this.position = position;
    }

    public static OTBannerData getOTBannerData(JSONObject banner, String position) {
        JSONObject all = banner == null ? null : banner.optJSONObject("bannerUIProperties");
        JSONObject chosen = null;
        if (all != null) {
            chosen = all.optJSONObject(position.isEmpty() ? "default" : position);
            if (chosen == null) {
                chosen = all.optJSONObject("default");
            }
        }
        return new OTBannerData(chosen == null ? new JSONObject() : chosen, position);
    }

    public JSONObject getProperties() {
        return properties;
    }

    public String getPosition() {
        return position;
    }
}
