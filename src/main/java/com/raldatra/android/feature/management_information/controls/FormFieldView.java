/*
 * View side of one form field, driven by its FormControl: exposes the entered text or the tagged
 * value, and shows shake, hint and error-color feedback.
 */
package com.raldatra.android.feature.management_information.controls;

import com.raldatra.android.http.model.FormField;

public interface FormFieldView {

  public void setControl(FormControl formControl);

  public void resetState();

  public void showMandatoryHint();

  public void setValue(int resId, String text, String value);

  public String getText();

  public Object getValueTag();

  public void shake();

  public void showErrorColor();

  public void bindModel(FormField field);
}
