// Stand-in for the consent SDK's button UI property (not served): label, colours and label style.
package com.lansano.otpublishers.headless.UI.UIProperty;

import org.json.JSONObject;

public class ButtonProperty {
    private String text;
    private final String color;
    private final String textColor;
    private final TextProperty textProperty;

    public ButtonProperty(JSONObject json) {
        JSONObject source = json == null ? new JSONObject() : json;
        text = source.optString("text", null);
        color = source.optString("color", null);
        textColor = source.optString("textColor", null);
        textProperty = new TextProperty(source.optJSONObject("textProperty"));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public String getTextColor() {
        return textColor;
    }

    public TextProperty getTextProperty() {
        return textProperty;
    }
}
