/*
 * Decides whether on-board Wi-Fi for a train segment can be used. checkConnectivity compares the
 * SSID of the current Wi-Fi connection with the SSID the segment advertises. canCheckInternet
 * allows an internet check only inside a time window around the trip and only when the segment has
 * a status URL. After disable is called, the window check returns false for the rest of the
 * instance's life, so canCheckInternet does too.
 */
package com.raldatra.android.feature.onboard_services;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.util.date.SystemClock2;
import com.raldatra.android.util.date.ZonedClock;
import com.raldatra.android.util.date.ZonedInstant;

public final class WifiConnectivityChecker {

    private final WifiManager wifiManager;
    private final ZonedClock clock;

    public enum ConnectivityStatus {
        WIFI_NOT_AVAILABLE,
        MUST_CONNECT_TO_WIFI,
        MUST_CHECK_INTERNET_CONNECTIVITY
    }

    private boolean disabled = false;

    private WifiConnectivityChecker(WifiManager wifiManager, ZonedClock clock) {
        this.wifiManager = wifiManager;
        this.clock = clock;
    }

    private boolean matchesSsid(TrainSegment segment, WifiInfo wifiInfo) {
        // The SSID may be reported wrapped in double quotes.
        return wifiInfo.getSSID()
                       .replaceAll("^\"(.*)\"$", "$1")
                       .equals(segment.onboardServices.wifiSsid);
    }

    public static WifiConnectivityChecker create(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                                                       .getSystemService(Context.WIFI_SERVICE);
        // Uses the application context's Wi-Fi service; if that service is null, checkConnectivity
        // reports Wi-Fi as not available.
        return new WifiConnectivityChecker(wifiManager, new SystemClock2());
    }

    public ConnectivityStatus checkConnectivity(TrainSegment segment) {
        // With no Wi-Fi service, or with no SSID advertised for the segment, Wi-Fi counts as
        // unavailable; otherwise the current connection decides between connecting and checking
        // the internet.
        if (wifiManager != null && !(segment.onboardServices.wifiSsid == null || segment.onboardServices.wifiSsid.isEmpty())) {

            WifiInfo info = wifiManager.getConnectionInfo();
            if (matchesSsid(segment, info)) {
                return ConnectivityStatus.MUST_CHECK_INTERNET_CONNECTIVITY;
            } else {
                return ConnectivityStatus.MUST_CONNECT_TO_WIFI;
            }
        } else {
            return ConnectivityStatus.WIFI_NOT_AVAILABLE;
        }
    }

    public boolean canCheckInternet(TrainSegment segment) {
        // Checks the time window before the status URL, so a disabled checker or a trip outside
        // the window returns false even when a URL is set.
        return isWithinCheckWindow(segment) &&
                segment.onboardServices.wifiStatusUrl != null &&
                !segment.onboardServices.wifiStatusUrl.isEmpty();
    }

    public boolean isWithinCheckWindow(TrainSegment segment) {
        if (disabled) return false;

        ZonedInstant departureDate = segment.departureDate;
        ZonedInstant arrivalDateWithDelay = segment.getArrivalDateWithDelay();

        // A window starting 20 minutes before departure.
        ZonedInstant windowDate = ZonedInstant.of(departureDate.millis - 20 * 60 * 1000, departureDate.offset);

        // Both bounds are strict, and each clock read uses the offset of the instant it is
        // compared with. Example: departure 10:00 and delayed arrival 12:15 give true from just
        // after 09:40 until just before 12:15.
        return segment.onboardServices != null &&
                clock.now(departureDate.offset).isAfter(windowDate) &&
                clock.now(arrivalDateWithDelay.offset).isBefore(arrivalDateWithDelay);
    }

    public void disable() {
        disabled = true;
    }
}
