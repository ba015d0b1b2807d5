// Stand-in for the Cardinal Mobile SDK (the tree names it com.solretix.*; not served by the registry): only the members the 3-D Secure SDK calls.
package com.solretix.shared.userinterfaces;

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
