// Stand-in for the consent SDK's OTConfigStore (not served): the SDK configuration's vendor settings, read
// from the stored banner data ("ShowVendorList").
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import org.json.JSONObject;

public class OTConfigStore {
    private final VendorSettings vendorSettings;

    public OTConfigStore(Context context) {
        JSONObject data = new OTPublishersHeadlessSDK(context).getBannerData();
        vendorSettings = new VendorSettings(data != null && data.optBoolean("ShowVendorList"));
    }

    public VendorSettings getVendorSettings() {
        return vendorSettings;
    }

    public static final class VendorSettings {
        private final boolean showVendorList;

        VendorSettings(boolean showVendorList) {
            this.showVendorList = showVendorList;
        }

        public boolean shouldShowVendorList() {
            return showVendorList;
        }
    }
}
