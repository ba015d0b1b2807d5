/*
 * Connectivity check the selector presenter uses to choose its error message.
 */
package com.raldatra.android.feature.multi_currency;

public interface NetworkStatus {

    boolean isOnline();

}
