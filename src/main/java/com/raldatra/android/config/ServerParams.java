/*
 * Holds an immutable server address and renders it as a URL prefix.
 */
package com.raldatra.android.config;

/**
 * Where a server is reached: scheme, host and port (null for the scheme's default port).
 */
public class ServerParams {

    public final String scheme;
    public final String host;
    public final Integer port;

    public ServerParams(String scheme, String host, Integer port) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return scheme + "://" + host + (port != null ? ":" + port : "");
    }
}
