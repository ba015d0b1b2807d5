// Stand-in for the proximity SDK's own WifiScanResult (missing from the tree): one Wi-Fi scan line with the
// location it was seen at, kept for the fences' scan caches.
package com.rennetec.library;

public class WifiScanResult {
    private final String ssid;
    private final String bssid;
    private final String recordId;
    private int level;
    private int frequency;
    private String description;
    private double latitude;
    private double longitude;
    private double altitude;
    private float speed;
    private float bearing;
    private float accuracy;
    private long locationTime;
    private long scanTime;
    private int signalLevel;

    public WifiScanResult(String ssid, String bssid, String recordId) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.recordId = recordId;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public int getSignalLevel() {
        return signalLevel;
    }
}
