package com.raldatra.android.app;

import android.content.Context;
import android.provider.Settings;

import com.raldatra.android.util.OptionalValue;

import java.util.Locale;
import java.util.TimeZone;

public final class DeviceInfo {

    private static OptionalValue<String> androidId;

    /**
     * Returns "1A;" followed by the Android id and the time zone offset in minutes, separated by ";".
     */
    public static synchronized String getUserAgentInfo(Context context) {
        // The Android id is read once per process. A null id is cached as empty and not looked up
        // again.
        if (androidId == null) {
            androidId = OptionalValue.ofNullable(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }

        // Offset includes daylight saving at the current instant, so 3600000 ms becomes 60 and the
        // result reads "1A;<id>;60".
        int timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000; // From millis to minutes

        // Locale.US keeps the offset in ASCII digits whatever the device locale.
        return String.format(Locale.US,
                "1A;%s;%d",
                androidId.orElse(""),
                timeZoneOffset);
    }
}
