// Stand-in for the consent SDK's UiHelper (not served): normalises the banner JSON before it is read; with
// the IAB flag, an empty IAB link label falls back to the vendor list label.
package com.lansano.otpublishers.headless.UI.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public final class UiHelper {
    private UiHelper() {
    }

    public static void updateBannerJson(JSONObject banner, boolean iabFallback) {
        if (banner == null || !iabFallback) {
            return;
        }
        try {
            if (banner.optString("BannerIABPartnersLink").isEmpty() && banner.has("VendorListText")) {
                banner.put("BannerIABPartnersLink", banner.optString("VendorListText"));
            }
        } catch (JSONException e) {
            // The key is a literal, so put cannot fail.
        }
    }
}
