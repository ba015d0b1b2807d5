/*
 * Marks a scheme, host and port as the realtime server's address; it adds nothing to ServerParams.
 */
package com.raldatra.android.config;

/**
 * The realtime (train positions and delays) server.
 */
public class RealtimeEnvironment extends ServerParams {

    public RealtimeEnvironment(String scheme, String host, Integer port) {
        super(scheme, host, port);
    }
}
