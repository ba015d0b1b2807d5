/*
 * Logic for a list-picker field, whose selected value is read from the view's tag. openOptions
 * passes the field's label, options, position and current text to the provider callback. bindModel
 * and setOptionsProvider must both be called first, because these methods dereference model and
 * the provider. The mandatory check runs before the regex check, so a missing required value
 * reports MANDATORY even when a regex is set.
 */
package com.raldatra.android.feature.management_information.controls;

import com.raldatra.android.feature.management_information.RegexValidator;
import com.raldatra.android.http.model.FormField;
import com.raldatra.android.http.model.LabelValue;

import java.util.List;

import rx.functions.Action4;

public class ListFormControl implements FormControl {

  private final FormFieldView view;
  private final RegexValidator validator;

  FormField model;
  Action4<String, List<LabelValue>, Integer, String> optionsProvider;

  public ListFormControl(FormFieldView view, RegexValidator validator) {
    this.view = view;
    this.validator = validator;
  }

  private boolean isMandatoryMissing(String value) {
    return model.mandatory && isEmpty(value);
  }

  private boolean isUnknownValue(String value) {
    return validator.matches(model.regex, value);
  }

  /**
   * True only for a non-empty value with a non-empty regex that does not match; a field without a
   * regex never fails here.
   */
  private boolean isInvalid(String value) {
    return !isEmpty(value) && !isEmpty(model.regex) && !isUnknownValue(value);
  }

  public boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }

  @Override
  public void clearError() {
    // Nothing to clear.
  }

  @Override
  public void setValue(int resId, String text, String value) {
    view.setValue(resId, text, value);
  }

  @Override
  public void openOptions() {
    optionsProvider.call(model.label, model.selectOptions, model.position, view.getText());
  }

  @Override
  public void bindModel(FormField model) {
    this.model = model;
  }

  @Override
  public SelectedMiData getResult() {
    String value = (String) view.getValueTag();
    return new SelectedMiData(model.key, value);

  }

  /**
   * Both failing outcomes shake the view and show the mandatory hint; only the returned value
   * tells MANDATORY from FAILURE. Example: with mandatory false and no tag set, the result is
   * SUCCESS, because isInvalid requires a non-empty value.
   */
  @Override
  public ValidationResult validate() {
    String value = (String) view.getValueTag();
    if (isMandatoryMissing(value)) {
      view.shake();
      view.showMandatoryHint();
      return ValidationResult.MANDATORY;
    }
    if (isInvalid(value)) {
      view.shake();
      view.showMandatoryHint();
      return ValidationResult.FAILURE;
    }
    return ValidationResult.SUCCESS;
  }

  @Override
  public void setOptionsProvider(Action4<String, List<LabelValue>, Integer, String> optionsProvider) {
    this.optionsProvider = optionsProvider;
  }
}
