/*
 * Logic for text and numeric fields, whose value is the view's current text. getResult pairs that
 * text with the model's key, and validate checks it. A missing mandatory value shakes the view and
 * shows the mandatory hint. A regex mismatch shakes it and shows the error color, which clearError
 * resets through the view. bindModel must run before validate or getResult.
 */
package com.raldatra.android.feature.management_information.controls;

import com.raldatra.android.feature.management_information.RegexValidator;
import com.raldatra.android.http.model.FormField;
import com.raldatra.android.http.model.LabelValue;

import java.util.List;

import rx.functions.Action4;

public class TextFormControl implements FormControl {

  private final FormFieldView view;
  private final RegexValidator validator;

  FormField model;

  public TextFormControl(FormFieldView view, RegexValidator validator) {
    this.view = view;
    this.validator = validator;
  }

  private boolean isMandatoryMissing(String value) {
    return model.mandatory && isEmpty(value);
  }

  private boolean isUnknownValue(String value) {
    return validator.matches(model.regex, value);
  }

  private boolean isInvalid(String value) {
    return !isEmpty(value) && !isEmpty(model.regex) && !isUnknownValue(value);
  }

  public boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }

  @Override
  public void clearError() {
    view.resetState();
  }

  @Override
  public void setValue(int resId, String text, String value) {
    // Nothing to set.
  }

  @Override
  public void openOptions() {
    // Nothing to open.
  }

  @Override
  public void bindModel(FormField model) {
    this.model = model;
  }

  @Override
  public SelectedMiData getResult() {
    String value = view.getText();
    return new SelectedMiData(model.key, value);
  }

  /**
   * Example: with mandatory true, empty text returns MANDATORY before the regex is looked at. With
   * mandatory false, empty text returns SUCCESS, because isInvalid needs a non-empty value.
   */
  @Override
  public ValidationResult validate() {
    String value = view.getText();

    if (isMandatoryMissing(value)) {
      view.shake();
      view.showMandatoryHint();
      return ValidationResult.MANDATORY;
    }
    if (isInvalid(value)) {
      view.shake();
      view.showErrorColor();
      return ValidationResult.FAILURE;
    }
    return ValidationResult.SUCCESS;
  }

  @Override
  public void setOptionsProvider(Action4<String, List<LabelValue>, Integer, String> optionsProvider) {
    // Nothing to set.
  }
}
