// Stand-in for the proximity SDK's own DebugFlags (missing from the tree): the SDK's global settings. The
// credentials and the server address are settings with no built-in value; the host app (or a
// "proximity-service-configuration" intent) sets them; on this machine StubServer.start() sets baseUrl to the
// stand-in server. Nothing is uploaded while baseUrl is unset.
package com.rennetec.library;

import android.content.Context;
import android.content.pm.PackageInfo;

public class DebugFlags {
    public static boolean debug;
    public static boolean logging;
    public static boolean logEnabled;
    public static boolean waitForDebugger;
    public static boolean decryptPayload;
    public static String apiKey;
    public static String apiSecret;
    public static String appId;
    /** Base URL of the SDK server (campaign data, tags, event upload); ends with '/'. */
    public static String baseUrl;
    public static String nfcHost = "";
    public static String urlScheme = "proximity";
    public static String payloadKey = "";
    public static String customActionActivity = "";
    public static String advertiserId;
    public static String packageName;

    private static String permissionActivityClassName = "";
    private static long permissionRequestInterval = 24L * 60 * 60 * 1000;
    private static boolean permissionRequestEnabled;
    private static boolean webDebuggingEnabled;

    private long regionLoggingInterval;
    private long eventFlushDelay = 5000;
    private long beaconExpiry = 30000;
    private boolean periodicVisitsEnabled;
    private int networkPolicy = NetworkChecker.ANY_NETWORK;
    private long wifiMinRssi = -85;
    private long wifiMaxRssi = 0;
    private long wifiExitMinRssi = -95;
    private long debugLevel;

    public static String getPermissionActivityClassName() {
        return permissionActivityClassName;
    }

    public static long getPermissionRequestInterval() {
        return permissionRequestInterval;
    }

    public static boolean isPermissionRequestEnabled() {
        return permissionRequestEnabled;
    }

    public static boolean isWebDebuggingEnabled() {
        return webDebuggingEnabled;
    }

    public long getRegionLoggingInterval() {
        return regionLoggingInterval;
    }

    public long getEventFlushDelay() {
        return eventFlushDelay;
    }

    public long getBeaconExpiry() {
        return beaconExpiry;
    }

    public boolean isPeriodicVisitsEnabled() {
        return periodicVisitsEnabled;
    }

    public int getNetworkPolicy() {
        return networkPolicy;
    }

    public long getWifiMinRssi() {
        return wifiMinRssi;
    }

    public long getWifiMaxRssi() {
        return wifiMaxRssi;
    }

    public long getWifiExitMinRssi() {
        return wifiExitMinRssi;
    }

    /** Fence timers are the dwell timers of the fences inside which the device is. */
    public void cancelAllFenceTimers() {
        VisitManager.cancelDwellTimers();
    }

    public String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? String.valueOf(info.versionCode) : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public void setValue(Context context, String key, String value) {
        context.getSharedPreferences("proximity_settings", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getValue(Context context, String key) {
        return context.getSharedPreferences("proximity_settings", Context.MODE_PRIVATE).getString(key, null);
    }

    public void setApplicationId(String value) {
        appId = value;
    }

    public void setApiSecret(String value) {
        apiSecret = value;
    }

    public void setApiKey(String value) {
        apiKey = value;
    }

    public void setDebugLog(boolean value) {
        debug = value;
        logging = value;
        logEnabled = value;
    }

    public void setDebugLevel(long value) {
        debugLevel = value;
    }

    public long getDebugLevel() {
        return debugLevel;
    }
}
