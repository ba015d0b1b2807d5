// Stand-in for the Adyen 3DS2 Android SDK (com.adyen.threeds2, not served by the registry): only the members the 3-D Secure SDK calls.
package com.adyen.threeds2.customization;

import java.util.EnumMap;
import java.util.Map;

public final class UiCustomization {
    public enum ButtonType { VERIFY, CONTINUE, NEXT, CANCEL, RESEND }

    private ToolbarCustomization toolbarCustomization;
    private LabelCustomization labelCustomization;
    private TextBoxCustomization textBoxCustomization;
    private final Map<ButtonType, ButtonCustomization> buttonCustomizations = new EnumMap<>(ButtonType.class);

    public void setToolbarCustomization(ToolbarCustomization customization) {
        toolbarCustomization = customization;
    }

    public ToolbarCustomization getToolbarCustomization() {
        return toolbarCustomization;
    }

    public void setButtonCustomization(ButtonCustomization customization, ButtonType type) {
        buttonCustomizations.put(type, customization);
    }

    public ButtonCustomization getButtonCustomization(ButtonType type) {
        return buttonCustomizations.get(type);
    }

    public void setLabelCustomization(LabelCustomization customization) {
        labelCustomization = customization;
    }

    public LabelCustomization getLabelCustomization() {
        return labelCustomization;
    }

    public void setTextBoxCustomization(TextBoxCustomization customization) {
        textBoxCustomization = customization;
    }

    public TextBoxCustomization getTextBoxCustomization() {
        return textBoxCustomization;
    }
}
