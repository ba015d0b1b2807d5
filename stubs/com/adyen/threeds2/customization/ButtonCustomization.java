// Stand-in for the Adyen 3DS2 Android SDK (com.adyen.threeds2, not served by the registry): only the members the 3-D Secure SDK calls.
package com.adyen.threeds2.customization;

public final class ButtonCustomization extends Customization {
    private String backgroundColor;
    private int cornerRadius;

    public void setBackgroundColor(String hexColor) {
        backgroundColor = hexColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }
}
