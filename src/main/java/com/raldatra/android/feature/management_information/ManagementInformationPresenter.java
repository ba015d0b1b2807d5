/*
 * Form actions the fragment forwards: load, clear, submit and picked options.
 */
package com.raldatra.android.feature.management_information;

public interface ManagementInformationPresenter {

  void submit();

  void loadControls();

  void clearControls();

  void onOptionSelected(int requestCode, String label, String value);
}
