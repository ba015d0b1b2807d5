package com.raldatra.android.analytics.leanplum;

import android.content.Context;

import com.raldatra.android.CaptainApplication;

/**
 * The application's Leanplum set-up: one per application, giving the client the Leanplum screens
 * work with (the application context, under which Leanplum keeps its downloaded files).
 */
public final class LeanplumComponent {

    private static LeanplumComponent instance;

    private final Context client;

    private LeanplumComponent(CaptainApplication application) {
        client = application.getApplicationContext();
    }

    public static synchronized LeanplumComponent from(CaptainApplication application) {
        if (instance == null) {
            instance = new LeanplumComponent(application);
        }
        return instance;
    }

    public Context getLeanplumClient() {
        return client;
    }
}
