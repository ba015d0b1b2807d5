// Stand-in for the Adyen 3DS2 Android SDK (com.adyen.threeds2, not served by the registry): only the members the 3-D Secure SDK calls.
package com.adyen.threeds2.customization;

public final class TextBoxCustomization extends Customization {
    private String borderColor;
    private int cornerRadius;
    private int borderWidth;

    public void setBorderColor(String hexColor) {
        borderColor = hexColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
    }

    public int getBorderWidth() {
        return borderWidth;
    }
}
