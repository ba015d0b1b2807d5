package com.raldatra.android.config;

/**
 * The booking API server the app talks to, with the push sender id that goes with it.
 */
public class ServerEnvironment extends ServerParams {

    /** The public booking server; the app's own settings point elsewhere (see EnvironmentProvider). */
    public static final ServerEnvironment PRODUCTION =
            new ServerEnvironment("production", "https", "www.travel.example", null, "production-sender");

    public final String name;
    public final String senderId;

    public ServerEnvironment(String name, String scheme, String host, Integer port, String senderId) {
        super(scheme, host, port);
        this.name = name;
        this.senderId = senderId;
    }
}
