// Stand-in for the proximity SDK's own SdkLogger (missing from the tree): SDK messages that are always logged.
package com.rennetec.library;

import android.content.Context;
import android.util.Log;

public final class SdkLogger {
    private SdkLogger() {
    }

    public static void log(Context context, String tag, String message) {
        Log.i(tag, message);
    }
}
