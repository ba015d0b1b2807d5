/*
 * Callback interface with two hooks, one for carrying out an action and one for cancelling it.
 */
package com.raldatra.android;

public interface ActionListener {
    void onAction();

    void onCancel();
}
