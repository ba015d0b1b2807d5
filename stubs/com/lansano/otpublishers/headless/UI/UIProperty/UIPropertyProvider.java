// Stand-in for the consent SDK's UIPropertyProvider (not served): the banner's UI property tree for a
// language, and the app logo property.
package com.lansano.otpublishers.headless.UI.UIProperty;

import android.content.Context;

import org.json.JSONObject;

public class UIPropertyProvider {
    private final Context context;
    private final int languageId;
    private LogoProperty logoProperty = new LogoProperty(null);

    public UIPropertyProvider(Context context, int languageId) {
        this.context = context;
        this.languageId = languageId;
    }

    public BannerUIProperty getOTBannerProperty(OTBannerData bannerData) {
        JSONObject properties = bannerData.getProperties();
        logoProperty = new LogoProperty(properties.optJSONObject("logo"));
        return new BannerUIProperty(properties);
    }

    public LogoProperty getLogoProperty() {
        return logoProperty;
    }
}
