// Stand-in for the Adyen 3DS2 Android SDK (com.adyen.threeds2, not served by the registry): only the members the 3-D Secure SDK calls.
package com.adyen.threeds2.customization;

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
