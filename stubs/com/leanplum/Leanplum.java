// Stand-in for the Leanplum SDK (com.leanplum:leanplum-core), which the registry does not serve.
// Only the members the app calls are here. No Leanplum server is reached: a tracked event is
// written to the log instead of being sent.
package com.leanplum;

import android.util.Log;

public class Leanplum {

    private Leanplum() {
    }

    /** Tracks an event under its name. */
    public static void track(String event) {
        Log.i("Leanplum", "track " + event);
    }
}
