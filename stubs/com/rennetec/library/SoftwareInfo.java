// Stand-in for the proximity SDK's own SoftwareInfo (missing from the tree): a script that hands the page of a
// web action the app and SDK details.
package com.rennetec.library;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftwareInfo {
    private final Context context;

    public SoftwareInfo(Context context) {
        this.context = context;
    }

    public String getScript() {
        JSONObject info = new JSONObject();
        try {
            info.put("package", context.getPackageName())
                    .put("appVersion", ProximitySettings.getInstance().getAppVersion(context))
                    .put("sdkVersion", ProximitySettings.getInstance().getSdkVersion())
                    .put("appId", DebugFlags.appId)
                    .put("advertiserId", DebugFlags.advertiserId);
        } catch (JSONException e) {
            Logger.error(context, "ProximitySDK", "SoftwareInfo: " + e.getMessage());
        }
        return "window.swInfo = " + info + ";";
    }
}
