/*
 * Notified when the user clicks an option row.
 */
package com.raldatra.android.feature.management_information.list_options;

public interface OptionSelectionListener {

  void onSelected();
}
