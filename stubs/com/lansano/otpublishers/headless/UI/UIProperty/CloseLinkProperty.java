// Stand-in for the consent SDK's close-link UI property (not served).
package com.lansano.otpublishers.headless.UI.UIProperty;

import android.view.View;

import org.json.JSONObject;

public class CloseLinkProperty {
    private final boolean show;
    private final String text;
    private final String color;
    private int visibility = View.GONE;

    public CloseLinkProperty(JSONObject json) {
        JSONObject source = json == null ? new JSONObject() : json;
        show = source.optBoolean("show");
        text = source.optString("text", null);
        color = source.optString("color", null);
    }

    public boolean shouldShow() {
        return show;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
