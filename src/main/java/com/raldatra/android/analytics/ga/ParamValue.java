/*
 * A label value that can be attached to an analytics event and returns the string to send.
 */
package com.raldatra.android.analytics.ga;

public interface ParamValue {
    String getValue();
}
