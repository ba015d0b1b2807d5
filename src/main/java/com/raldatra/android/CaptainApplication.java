package com.raldatra.android;

import androidx.multidex.MultiDexApplication;

/**
 * The application: sets going what nothing else starts.
 */
public class CaptainApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
