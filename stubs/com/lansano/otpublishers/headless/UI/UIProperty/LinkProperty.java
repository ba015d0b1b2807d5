// Stand-in for the consent SDK's link UI property (not served): a label, its URL and accessibility label.
package com.lansano.otpublishers.headless.UI.UIProperty;

import org.json.JSONObject;

public class LinkProperty {
    private TextProperty linkTextProperty;
    private String url;
    private String ariaLabel;

    public LinkProperty(JSONObject json) {
        JSONObject source = json == null ? new JSONObject() : json;
        linkTextProperty = new TextProperty(source.optJSONObject("linkTextProperty"));
        url = source.optString("url", null);
    }

    public TextProperty getLinkTextProperty() {
        return linkTextProperty;
    }

    public void setLinkTextProperty(TextProperty linkTextProperty) {
        this.linkTextProperty = linkTextProperty;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAriaLabel() {
        return ariaLabel;
    }

    public void setAriaLabel(String ariaLabel) {
        this.ariaLabel = ariaLabel;
    }
}
