// Stand-in for the Adyen 3DS2 Android SDK (com.adyen.threeds2, not served by the registry): only the members the 3-D Secure SDK calls.
package com.adyen.threeds2.customization;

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
