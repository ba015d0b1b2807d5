// Stand-in for the proximity SDK's own Beacon (missing from the tree): a BLE beacon seen in a scan, with its
// signal, location and hover state (0 out of range, 1 in range, 2 hovering).
package com.rennetec.library;

import org.json.JSONObject;

public class Beacon extends ProximityObject {
    private final String uuid;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private String serverName;
    private String address;
    private byte[] scanRecord;
    private int rssi;
    private long expiry;
    private int hoverState;
    private long hoverStartTime;
    private long hoverTime = 3000;
    private long updateTime;
    private double latitude;
    private double longitude;
    private double altitude;
    private float speed;
    private float bearing;
    private float accuracy;
    private long locationTime;

    public Beacon(String uuid, int major, int minor, String name, int measuredPower) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.name = name;
        this.measuredPower = measuredPower;
    }

    @Override
    public String getIntentAction() {
        return "beacon";
    }

    @Override
    public void applyServerData(JSONObject json) {
        super.applyServerData(json);
        serverName = json.optString("server_name", serverName);
        hoverTime = json.optLong("hover_time", hoverTime);
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public String getServerName() {
        return serverName;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /** The time the beacon was last seen, from which it is judged gone. */
    public long getStateTime() {
        return lastSeenTime;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    /** Not seen for longer than its expiry. */
    public boolean isGone() {
        return System.currentTimeMillis() - lastSeenTime > expiry;
    }

    public int getHoverState() {
        return hoverState;
    }

    public void setHoverState(int hoverState) {
        this.hoverState = hoverState;
    }

    public long getHoverStartTime() {
        return hoverStartTime;
    }

    public void setHoverStartTime(long hoverStartTime) {
        this.hoverStartTime = hoverStartTime;
    }

    public long getHoverTime() {
        return hoverTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
