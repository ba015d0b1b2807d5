/*
 * Builds a fresh pair of outside-service ids on each call. The push sender id is taken from the
 * server environment that EnvironmentProvider holds. The server client id is derived from the
 * package name.
 */
package com.raldatra.android.config;

import android.content.Context;

/**
 * Ids the app registers with outside services: the push sender id of its server environment and
 * the Google sign-in server client id.
 */
public final class AppConfig {

    public final String gcmSenderId;
    public final String googleServerClientId;

    private AppConfig(String gcmSenderId, String googleServerClientId) {
        this.gcmSenderId = gcmSenderId;
        this.googleServerClientId = googleServerClientId;
    }

    public static AppConfig get(Context context) {
        // Asking for the environment loads it on first use. For example, package "app.pkg" gives
        // client id "app.pkg.google-server-client".
        return new AppConfig(EnvironmentProvider.getServerEnvironment(context).senderId,
                context.getPackageName() + ".google-server-client");
    }
}
