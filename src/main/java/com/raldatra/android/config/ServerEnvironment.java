/*
 * Extends a booking server's address with a name, a push sender id and a 3-D Secure SDK
 * environment, all fixed at construction.
 */
package com.raldatra.android.config;

import com.norladex.three_d_secure.Environment;

/**
 * The booking API server the app talks to, with the push sender id and the 3-D Secure SDK
 * environment that go with it.
 */
public class ServerEnvironment extends ServerParams {

    /** The public booking server; the app's own settings point elsewhere (see EnvironmentProvider). */
    public static final ServerEnvironment PRODUCTION =
            new ServerEnvironment("production", "https", "www.travel.example", null, "production-sender",
                    Environment.PRODUCTION);

    /**
     * The environment's label: "production" for the constant above, "local" for those
     * EnvironmentProvider builds.
     */
    public final String name;
    public final String senderId;
    public final Environment threeDSecure;

    public ServerEnvironment(String name, String scheme, String host, Integer port, String senderId,
            Environment threeDSecure) {
        super(scheme, host, port);
        this.name = name;
        this.senderId = senderId;
        this.threeDSecure = threeDSecure;
    }
}
