// Stand-in for the consent SDK's logo UI property (not served).
package com.lansano.otpublishers.headless.UI.UIProperty;

import org.json.JSONObject;

public class LogoProperty {
    private final String color;
    private final String url;
    private String ariaLabel;

    public LogoProperty(JSONObject json) {
        JSONObject source = json == null ? new JSONObject() : json;
        color = source.optString("color", null);
        url = source.optString("url", null);
    }

    public String getColor() {
        return color;
    }

    public String getUrl() {
        return url;
    }

    public String getAriaLabel() {
        return ariaLabel;
    }

    public void setAriaLabel(String ariaLabel) {
        this.ariaLabel = ariaLabel;
    }
}
