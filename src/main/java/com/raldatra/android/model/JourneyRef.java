/*
 * Pairs a journey with a label string, both set once and public.
 */
package com.raldatra.android.model;

public final class JourneyRef {

    public final Journey journey;
    public final String label;

    public JourneyRef(Journey journey, String label) {
        this.journey = journey;
        this.label = label;
    }
}
