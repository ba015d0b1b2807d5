/*
 * Turns field descriptions from the view into form controls, one per field in order, and validates
 * and maps them on submit. Controls that need an option list call back through onValueChanged,
 * which asks the view to open it. The picked option returns through onOptionSelected. Only a fully
 * successful validation sends the mapped request fields to the view.
 */
package com.raldatra.android.feature.management_information;

import com.raldatra.android.feature.management_information.controls.FormControl;
import com.raldatra.android.feature.management_information.controls.ValidationResult;
import com.raldatra.android.feature.management_information.form.FieldFactory;
import com.raldatra.android.http.model.FormField;
import com.raldatra.android.http.model.LabelValue;
import com.raldatra.android.http.model.request.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action4;

public class ManagementInformationPresenterImpl implements ManagementInformationPresenter {

  final FieldFactory controlFactory;
  /**
   * Controls in field order; the mapper emits request fields in this same order.
   */
  final List<FormControl> controls = new ArrayList<>();
  final Action4<String, List<LabelValue>, Integer, String> onValueChanged = new Action4<String, List<LabelValue>, Integer, String>() {
    @Override
    public void call(String label, List<LabelValue> options, Integer requestCode, String value) {
      view.openOptionList(label, options, requestCode, value);
    }
  };
  private final ManagementInformationView view;
  private final RequestFieldMapper mapper;

  public ManagementInformationPresenterImpl(ManagementInformationView view, RequestFieldMapper mapper, FieldFactory controlFactory) {
    this.view = view;
    this.mapper = mapper;
    this.controlFactory = controlFactory;
  }

  private void addControl(FormField field, int i, int displaySize) {
    FormControl control = controlFactory.createControl(field, i, displaySize);
    controls.add(control);
    // Each control gets its index and the field count, then its model and the option-list
    // callback.
    control.bindModel(field);
    control.setOptionsProvider(onValueChanged);
  }

  @Override
  public void submit() {
    ValidationResult state = validateControls();
    if (state == ValidationResult.SUCCESS) {
      List<KeyValuePair> requestFields = mapper.toRequestFields(controls);
      view.onFieldsSubmitted(requestFields);
    }
  }

  @Override
  public void loadControls() {
    FormField[] fields = view.getFieldDescriptions();
    int i = 0;
    for (FormField field : fields) {
      addControl(field, i++, fields.length);
    }
  }

  @Override
  public void clearControls() {
    // Only the list is cleared; the fragment removes the views.
    controls.clear();
  }

  @Override
  public void onOptionSelected(int requestCode, String label, String value) {
    // A pick with a null label or value is ignored; otherwise every control receives it with the
    // request code.
    if (label != null && value != null) {
      for (FormControl control : controls) {
        control.setValue(requestCode, label, value);
      }
    }
  }

  // stops at the first failing control and shows its error; returns the last checked result
  ValidationResult validateControls() {
    // With no controls the loop never runs and null is returned, so submit sends nothing.
    ValidationResult state = null;

    for (FormControl control : controls) {
      state = control.validate();

      if (state == ValidationResult.FAILURE) {
        view.showValidationError();
        break;
      } else if (state == ValidationResult.MANDATORY) {
        view.showRequiredError();
        break;
      }
    }

    return state;
  }

}
