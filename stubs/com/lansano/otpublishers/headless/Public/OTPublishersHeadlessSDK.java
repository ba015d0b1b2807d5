// Stand-in for the consent SDK's OTPublishersHeadlessSDK (not served). The banner data is what the host
// stored with setBannerData (the real SDK downloads it; nothing is downloaded here); consents are kept
// in the SDK's preferences, and the preference centre is a dialog that records the choice. Each saved choice
// is broadcast to the app under the performance category's id ("C0002") with OTT_EVENT_STATUS 1 (given) or 0.
package com.lansano.otpublishers.headless.Public;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPublishersHeadlessSDK {
    public static final String CONSENT_ACCEPT_ALL = "BannerAllowAll";
    public static final String CONSENT_REJECT_ALL = "BannerRejectAll";

    private static final String PERFORMANCE_CATEGORY = "C0002";

    private final Context context;
    private final SharedPreferences preferences;

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext();
        preferences = context.getApplicationContext().getSharedPreferences("OTT_DEFAULT_USER", Context.MODE_PRIVATE);
    }

    public void setBannerData(JSONObject bannerData) {
        preferences.edit().putString("OTT_BANNER_DATA", bannerData.toString()).apply();
    }

    /** The stored banner data, or null when the SDK has none. */
    public JSONObject getBannerData() {
        String stored = preferences.getString("OTT_BANNER_DATA", null);
        try {
            return stored == null ? null : new JSONObject(stored);
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveConsent(String consentType) {
        preferences.edit().putString("OTT_CONSENT_TYPE", consentType)
                .putLong("OTT_CONSENT_TIME", System.currentTimeMillis()).apply();
        context.sendBroadcast(new Intent(PERFORMANCE_CATEGORY).setPackage(context.getPackageName())
                .putExtra("OTT_EVENT_STATUS", CONSENT_ACCEPT_ALL.equals(consentType) ? 1 : 0));
    }

    public String getConsentType() {
        return preferences.getString("OTT_CONSENT_TYPE", null);
    }

    public void showPreferenceCenterUI(Activity activity) {
        JSONObject data = getBannerData();
        new AlertDialog.Builder(activity)
                .setTitle(data == null ? "Privacy preferences" : data.optString("BannerTitle", "Privacy preferences"))
                .setPositiveButton("Allow all", (dialog, which) -> saveConsent(CONSENT_ACCEPT_ALL))
                .setNegativeButton("Reject all", (dialog, which) -> saveConsent(CONSENT_REJECT_ALL))
                .show();
    }
}
