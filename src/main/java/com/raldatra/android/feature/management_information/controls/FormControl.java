/*
 * Contract for the logic behind one form field: binding its FormField model, validating and
 * reporting the entered value, clearing errors and, for list fields, opening an options picker
 * through a supplied callback.
 */
package com.raldatra.android.feature.management_information.controls;

import com.raldatra.android.http.model.FormField;
import com.raldatra.android.http.model.LabelValue;

import java.util.List;

import rx.functions.Action4;

public interface FormControl {

  public void clearError();

  public void openOptions();

  public void setValue(int resId, String text, String value);

  public void bindModel(FormField model);

  public SelectedMiData getResult();

  public ValidationResult validate();

  public void setOptionsProvider(Action4<String, List<LabelValue>, Integer, String> optionsProvider);
}
