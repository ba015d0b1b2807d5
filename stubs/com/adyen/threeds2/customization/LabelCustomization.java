// Stand-in for the Adyen 3DS2 Android SDK (com.adyen.threeds2, not served by the registry): only the members the 3-D Secure SDK calls.
package com.adyen.threeds2.customization;

public final class LabelCustomization extends Customization {
    private String headingTextColor;
    private int headingTextFontSize;

    public void setHeadingTextColor(String hexColor) {
        headingTextColor = hexColor;
    }

    public String getHeadingTextColor() {
        return headingTextColor;
    }

    public void setHeadingTextFontSize(int fontSize) {
        headingTextFontSize = fontSize;
    }

    public int getHeadingTextFontSize() {
        return headingTextFontSize;
    }
}
