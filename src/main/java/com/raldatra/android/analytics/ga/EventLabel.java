/*
 * Lists fixed event labels. Through `ParamValue` they can be passed wherever the tracker takes a
 * label, and `getValue` returns the constant's string.
 */
package com.raldatra.android.analytics.ga;

public enum EventLabel implements ParamValue {
    EMAIL_EXISTS("emailExists"),
    FAIL("fail"),
    SUCCESS("success"),
    LOCALE("locale"),
    LOGGED_IN("loggedIn"),
    SOFT_PUSH_SGP_INSTALLED("soft push | sgp app installed"),
    SOFT_PUSH_NO_SGP("soft push | no sgp app"),
    NULL_SEARCH("null"),
    TRAIN_ONLY("train only"),
    COACH_ONLY("coach only"),
    OPEN_APP("open app"),
    GO_TO_STORE("go to store"),

    SEATMAP_OPTION_VIEWED("Seatmap option viewed");


    public final String label;

    EventLabel(String label) {
        this.label = label;
    }

    @Override
    public String getValue() {
        return label;
    }
}
