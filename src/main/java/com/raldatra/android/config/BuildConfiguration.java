/*
 * Hands out the booking server's address by delegating to EnvironmentProvider, which loads its
 * setting on the first such call.
 */
package com.raldatra.android.config;

import android.content.Context;

/**
 * The server settings of the build, as kept by {@link EnvironmentProvider}.
 */
public final class BuildConfiguration {

    private BuildConfiguration() {
    }

    public static ServerParams getServerParams(Context context) {
        return EnvironmentProvider.getServerParams(context);
    }
}
