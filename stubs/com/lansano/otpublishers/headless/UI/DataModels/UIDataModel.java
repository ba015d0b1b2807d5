// Stand-in for the consent SDK's UIDataModel (not served): what the banner shows. A link written as
// "[key]" is resolved from the banner's URLs by key.
package com.lansano.otpublishers.headless.UI.DataModels;

import com.lansano.otpublishers.headless.UI.UIProperty.BannerUIProperty;
import com.lansano.otpublishers.headless.UI.UIProperty.LogoProperty;

import org.json.JSONObject;

public class UIDataModel {
    private final BannerUIProperty bannerUIProperty;
    private final LogoProperty logoProperty;
    private final String titleTextColor;
    private final String titleFontSize;
    private final String fontSize;
    private final String textColor;
    private final String buttonColor;
    private final String backgroundColor;
    private final String rawLinkUrl;
    private final JSONObject urls;

    public UIDataModel(BannerUIProperty bannerUIProperty, LogoProperty logoProperty, String titleTextColor,
            String titleFontSize, String fontSize, String textColor, String buttonColor, String backgroundColor,
            String rawLinkUrl, JSONObject urls) {
        this.bannerUIProperty = bannerUIProperty;
        this.logoProperty = logoProperty;
        this.titleTextColor = titleTextColor;
        this.titleFontSize = titleFontSize;
        this.fontSize = fontSize;
        this.textColor = textColor;
        this.buttonColor = buttonColor;
        this.backgroundColor = backgroundColor;
        this.rawLinkUrl = rawLinkUrl;
        this.urls = urls;
    }

    public BannerUIProperty getBannerUIProperty() {
        return bannerUIProperty;
    }

    public LogoProperty getLogoProperty() {
        return logoProperty;
    }

    public String getTitleTextColor() {
        return titleTextColor;
    }

    public String getTitleFontSize() {
        return titleFontSize;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getRawLinkUrl() {
        return rawLinkUrl;
    }

    public String resolveUrl(String link) {
        String key = link.startsWith("[") && link.endsWith("]") ? link.substring(1, link.length() - 1) : link;
        return urls == null ? key : urls.optString(key, key);
    }
}
