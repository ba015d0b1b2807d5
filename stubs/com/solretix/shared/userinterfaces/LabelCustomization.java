// Stand-in for the Cardinal Mobile SDK (the tree names it com.solretix.*; not served by the registry): only the members the 3-D Secure SDK calls.
package com.solretix.shared.userinterfaces;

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
