// Stand-in for the proximity SDK's own WifiNetwork (missing from the tree): a Wi-Fi network the SDK's server
// knows, with its offer (-1 not yet asked, 0 none, 1 offered) and connection details.
package com.rennetec.library;

import org.json.JSONObject;

public class WifiNetwork extends ProximityObject {
    private final String ssid;
    private int offerState = -1;
    private int autoConnect;
    private String password;
    private int securityType;
    private long discoveredTime;

    public WifiNetwork(int id, String ssid) {
        this.id = id;
        this.ssid = ssid;
        this.name = ssid;
    }

    @Override
    public String getIntentAction() {
        return "wifinetwork";
    }

    @Override
    public void applyServerData(JSONObject json) {
        super.applyServerData(json);
        offerState = json.optInt("offer_state", offerState);
        autoConnect = json.optInt("auto_connect", autoConnect);
        password = json.optString("password", password);
        securityType = json.optInt("security", securityType);
    }

    public String getSsid() {
        return ssid;
    }

    public int getOfferState() {
        return offerState;
    }

    public int getAutoConnect() {
        return autoConnect;
    }

    public String getPassword() {
        return password;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setDiscoveredTime(long discoveredTime) {
        this.discoveredTime = discoveredTime;
    }

    public long getDiscoveredTime() {
        return discoveredTime;
    }
}
