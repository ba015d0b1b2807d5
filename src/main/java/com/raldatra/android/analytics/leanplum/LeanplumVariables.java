package com.raldatra.android.analytics.leanplum;

/**
 * The app's remote variables. Flags read once as plain values are static fields holding their
 * defaults; the ones read on each use are {@link LeanplumVariable}s, defined when this class loads.
 */
public final class LeanplumVariables {

    /** Live departures board ("From only") offered from the suggestions. */
    public static boolean fromOnlyEnabled = true;

    /** Carriers with real-time data, comma separated (serialized carrier names). */
    public static String journeyTrackerCarriersCommaSeparated = "sncf, db, trenitalia, renfe, sncb, cff, obb, eurostar";

    /** How many hours ahead of now a departure gets its disruptions polled. */
    public static int disruptionsHourWindow = 3;

    /** Real-time delays polled in the search results. */
    public static boolean realTimeInBookingFlowEnabled = true;

    /** Search filters show their description. */
    public static boolean searchFilterDescriptionEnabled = true;

    /** Search results show the coach tab beside the trains. */
    public static boolean coachTabEnabled = true;

    public static final LeanplumValue<Boolean> stopMigratedCustomersFromSearching =
            new LeanplumVariable<>("stopMigratedCustomersFromSearching", false);

    /** Days between two soft push prompts. */
    public static final LeanplumValue<Integer> activeSoftPushDialogDelay =
            new LeanplumVariable<>("activeSoftPushDialogDelay", 30);

    public static final LeanplumValue<Boolean> activeSoftPushDialogEnabled =
            new LeanplumVariable<>("activeSoftPushDialogEnabled", true);

    private LeanplumVariables() {
    }
}
