// Stand-in for the consent SDK's banner UI property tree (not served), read from the banner's UI
// customisation.
package com.lansano.otpublishers.headless.UI.UIProperty;

import org.json.JSONObject;

public class BannerUIProperty {
    private final TextProperty titleTextProperty;
    private final TextProperty messageTextProperty;
    private final TextProperty additionalTextProperty;
    private final CloseLinkProperty closeLinkProperty;
    private final ButtonProperty closeButtonProperty;
    private final LinkProperty vendorListProperty;
    private final LinkProperty policyLinkProperty;
    private final LogoProperty logoProperty;
    private final ButtonProperty vendorsListButtonProperty;
    private final ButtonProperty cookieSettingsButtonProperty;
    private final ButtonProperty preferenceCenterButtonProperty;
    private final ButtonProperty allowAllButtonProperty;
    private final String backgroundColor;
    private final String bannerHeightRatio;

    public BannerUIProperty(JSONObject json) {
        titleTextProperty = new TextProperty(json.optJSONObject("title"));
        messageTextProperty = new TextProperty(json.optJSONObject("message"));
        additionalTextProperty = new TextProperty(json.optJSONObject("additionalText"));
        closeLinkProperty = new CloseLinkProperty(json.optJSONObject("closeLink"));
        closeButtonProperty = new ButtonProperty(json.optJSONObject("closeButton"));
        vendorListProperty = new LinkProperty(json.optJSONObject("vendorList"));
        policyLinkProperty = new LinkProperty(json.optJSONObject("policyLink"));
        logoProperty = new LogoProperty(json.optJSONObject("logo"));
        vendorsListButtonProperty = new ButtonProperty(json.optJSONObject("vendorsListButton"));
        cookieSettingsButtonProperty = new ButtonProperty(json.optJSONObject("cookieSettingsButton"));
        preferenceCenterButtonProperty = new ButtonProperty(json.optJSONObject("preferenceCenterButton"));
        allowAllButtonProperty = new ButtonProperty(json.optJSONObject("allowAllButton"));
        backgroundColor = json.optString("backgroundColor", null);
        bannerHeightRatio = json.optString("bannerHeightRatio", null);
    }

    public TextProperty getTitleTextProperty() {
        return titleTextProperty;
    }

    public TextProperty getMessageTextProperty() {
        return messageTextProperty;
    }

    public TextProperty getAdditionalTextProperty() {
        return additionalTextProperty;
    }

    public CloseLinkProperty getCloseLinkProperty() {
        return closeLinkProperty;
    }

    public ButtonProperty getCloseButtonProperty() {
        return closeButtonProperty;
    }

    public LinkProperty getVendorListProperty() {
        return vendorListProperty;
    }

    public LinkProperty getPolicyLinkProperty() {
        return policyLinkProperty;
    }

    public LogoProperty getLogoProperty() {
        return logoProperty;
    }

    public ButtonProperty getVendorsListButtonProperty() {
        return vendorsListButtonProperty;
    }

    public ButtonProperty getCookieSettingsButtonProperty() {
        return cookieSettingsButtonProperty;
    }

    public ButtonProperty getPreferenceCenterButtonProperty() {
        return preferenceCenterButtonProperty;
    }

    public ButtonProperty getAllowAllButtonProperty() {
        return allowAllButtonProperty;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBannerHeightRatio() {
        return bannerHeightRatio;
    }
}
