// Stand-in for the proximity SDK's own Logger (missing from the tree): logcat lines under the SDK's tag.
package com.rennetec.library;

import android.content.Context;
import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void info(Context context, String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(Context context, String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(Context context, String tag, String message) {
        Log.e(tag, message);
    }
}
