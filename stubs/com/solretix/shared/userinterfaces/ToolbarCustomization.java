// Stand-in for the Cardinal Mobile SDK (the tree names it com.solretix.*; not served by the registry): only the members the 3-D Secure SDK calls.
package com.solretix.shared.userinterfaces;

public final class ToolbarCustomization extends Customization {
    private String backgroundColor;
    private String headerText;
    private String buttonText;

    public void setBackgroundColor(String hexColor) {
        backgroundColor = hexColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setHeaderText(String text) {
        headerText = text;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setButtonText(String text) {
        buttonText = text;
    }

    public String getButtonText() {
        return buttonText;
    }
}
