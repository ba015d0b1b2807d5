// Stand-in for the consent SDK's text UI property (not served): text, colours, font size, visibility.
package com.lansano.otpublishers.headless.UI.UIProperty;

import android.view.View;

import org.json.JSONObject;

public class TextProperty {
    private String text;
    private String textColor;
    private String fontSize;
    private String highlightColor;
    private int visibility = View.VISIBLE;

    public TextProperty(JSONObject json) {
        JSONObject source = json == null ? new JSONObject() : json;
        text = source.optString("text", null);
        textColor = source.optString("textColor", null);
        fontSize = source.optString("fontSize", null);
        highlightColor = source.optString("highlightColor", null);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
