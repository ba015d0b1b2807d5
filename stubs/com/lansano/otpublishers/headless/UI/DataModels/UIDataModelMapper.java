// Stand-in for the consent SDK's UIDataModelMapper (not served): the banner-wide values of the banner JSON
// with the UI property tree.
package com.lansano.otpublishers.headless.UI.DataModels;

import com.lansano.otpublishers.headless.UI.UIProperty.BannerUIProperty;
import com.lansano.otpublishers.headless.UI.UIProperty.LogoProperty;

import org.json.JSONObject;

public final class UIDataModelMapper {
    private UIDataModelMapper() {
    }

    public static UIDataModel createUIDataModel(JSONObject banner, BannerUIProperty uiProperty, LogoProperty logoProperty) {
        return new UIDataModel(uiProperty, logoProperty, banner.optString("TitleTextColor", null),
                banner.optString("TitleFontSize", null), banner.optString("FontSize", null),
                banner.optString("TextColor", null), banner.optString("ButtonColor", null),
                banner.optString("BackgroundColor", null), banner.optString("BannerLink", null),
                banner.optJSONObject("UrlsByLanguage"));
    }
}
