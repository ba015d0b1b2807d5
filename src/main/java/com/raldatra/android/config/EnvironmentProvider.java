/*
 * Holds one process-wide set of server settings in static fields. They are filled lazily from
 * system properties on the first getter call, or set outright by useLocalServer. The setter and
 * every getter synchronize on the class, so the three fields are always written together under one
 * lock and a getter never sees them unloaded.
 */
package com.raldatra.android.config;

import android.content.Context;

/**
 * The app's setting for its servers: booking API, realtime and sign-in (SSO), and the 3-D Secure
 * environment (staging for any server but production).
 *
 * <p>All three point at one server on this machine: host {@code 127.0.0.1} (system property
 * {@code raldatra.server.host}) on the port given by the system property
 * {@code raldatra.server.port}, read when first asked. Whoever starts that server at run time
 * calls {@link #useLocalServer(String, int)} instead; the next request goes there.
 */
public final class EnvironmentProvider {

    public static final String HOST_PROPERTY = "raldatra.server.host";
    public static final String PORT_PROPERTY = "raldatra.server.port";
    /**
     * The push sender id given to every environment that useLocalServer builds.
     */
    static final String LOCAL_SENDER_ID = "local-sender";

    private static ServerEnvironment serverEnvironment;
    private static RealtimeEnvironment realtimeEnvironment;
    private static ServerParams ssoServerParams;

    private EnvironmentProvider() {
    }

    /** Points the booking, realtime and SSO settings at {@code http://host:port}. */
    public static synchronized void useLocalServer(String host, int port) {
        // All three objects are replaced rather than changed, so instances handed out earlier keep
        // the old address, since their fields are final.
        serverEnvironment = new ServerEnvironment("local", "http", host, port, LOCAL_SENDER_ID,
                com.norladex.three_d_secure.Environment.STAGING);
        realtimeEnvironment = new RealtimeEnvironment("http", host, port);
        ssoServerParams = new ServerParams("http", host, port);
    }

    private static synchronized void ensureLoaded() {
        // A null booking setting marks the unloaded state. Checking this one field is enough
        // because useLocalServer always sets all three together.
        if (serverEnvironment == null) {
            String host = System.getProperty(HOST_PROPERTY, "127.0.0.1");
            String port = System.getProperty(PORT_PROPERTY);
            useLocalServer(host, port != null ? Integer.parseInt(port.trim()) : 80);
        }
    }

    public static synchronized ServerEnvironment getServerEnvironment(Context context) {
        ensureLoaded();
        return serverEnvironment;
    }

    public static synchronized ServerParams getServerParams(Context context) {
        ensureLoaded();
        // Returns the booking server environment, seen only as its address.
        return serverEnvironment;
    }

    public static synchronized RealtimeEnvironment getRealtimeEnvironment(Context context) {
        ensureLoaded();
        return realtimeEnvironment;
    }

    public static synchronized ServerParams getSsoServerParams(Context context) {
        ensureLoaded();
        return ssoServerParams;
    }
}
