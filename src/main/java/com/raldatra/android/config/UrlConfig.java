/*
 * Lists the schemes and hosts of deep-link addresses as constant, read-only lists.
 */
package com.raldatra.android.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The web addresses the app opens as deep links.
 */
public final class UrlConfig {

    /**
     * Wrapped unmodifiable, so add or remove throws UnsupportedOperationException instead of
     * changing the one list every caller shares.
     */
    public static final List<String> allowedSchemes = Collections.unmodifiableList(Arrays.asList("http", "https"));

    public static final List<String> allowedHosts = Collections.unmodifiableList(Arrays.asList(
            "eu.railbooking.example",
            "fr.railbooking.example",
            "de.railbooking.example",
            "it.railbooking.example",
            "es.railbooking.example"));

    private UrlConfig() {
    }
}
