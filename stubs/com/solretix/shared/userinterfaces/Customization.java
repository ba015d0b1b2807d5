// Stand-in for the Cardinal Mobile SDK (the tree names it com.solretix.*; not served by the registry): only the members the 3-D Secure SDK calls.
package com.solretix.shared.userinterfaces;

public class Customization {
    private String textColor;
    private int textFontSize;

    public void setTextColor(String hexColor) {
        textColor = hexColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextFontSize(int fontSize) {
        textFontSize = fontSize;
    }

    public int getTextFontSize() {
        return textFontSize;
    }
}
