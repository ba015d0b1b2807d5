/*
 * Contract the presenter uses to read field descriptions, show required or validation errors, hand
 * over submitted fields and open an option picker.
 */
package com.raldatra.android.feature.management_information;

import com.raldatra.android.http.model.FormField;
import com.raldatra.android.http.model.LabelValue;
import com.raldatra.android.http.model.request.KeyValuePair;

import java.util.List;

public interface ManagementInformationView {

  FormField[] getFieldDescriptions();

  void showValidationError();

  void showRequiredError();

  void onFieldsSubmitted(List<KeyValuePair> requestFields);

  void openOptionList(String label, List<LabelValue> options, int requestCode, String value);
}
