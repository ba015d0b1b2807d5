/*
 * Renders form fields into a LinearLayout and returns the FormControl behind each one. For every
 * field, createControl builds a section holding a title, an info label and an input view.
 * buildField picks the view and control pair from the field's kind and links the view back to its
 * control. The section is then appended to the container, so fields appear in the order
 * createControl is called. The control's bindModel is not called here, so its model stays unset
 * until the caller binds it.
 */
package com.raldatra.android.feature.management_information.form;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.feature.management_information.ControlType;
import com.raldatra.android.feature.management_information.ControlViewFactory;
import com.raldatra.android.feature.management_information.RegexValidator;
import com.raldatra.android.feature.management_information.controls.ButtonFieldView;
import com.raldatra.android.feature.management_information.controls.EditTextFieldView;
import com.raldatra.android.feature.management_information.controls.FormControl;
import com.raldatra.android.feature.management_information.controls.FormFieldView;
import com.raldatra.android.feature.management_information.controls.ListFormControl;
import com.raldatra.android.feature.management_information.controls.TextFormControl;
import com.raldatra.android.http.model.FormField;
import com.raldatra.android.util.InstanceLogger;
import com.raldatra.android.widget.FloatingHintBase;
import com.raldatra.android.widget.FloatingHintButton;
import com.raldatra.android.widget.FloatingHintEditText;

public class FormRenderer implements ControlFactory {

  /**
   * Pairs the input widget placed in the layout with the control handed back to the caller.
   */
  public static final class FieldBinding {
    public final FormControl control;
    public final FloatingHintBase view;

    private FieldBinding(FloatingHintBase view, FormControl control) {
      this.view = view;
      this.control = control;
    }
  }

  private final LinearLayout container;
  private final Context context;

  public FormRenderer(LinearLayout container) {
    this.container = container;
    this.context = container.getContext();
  }

  private FieldBinding buildField(FormField field) {
    FloatingHintBase view;
    FormFieldView fieldView;
    FormControl control;
    RegexValidator validator = new RegexValidator(new InstanceLogger());
    // The kind is lowercased before the lookup, so it must be non-null. NUMERIC and TEXT get an
    // edit text with a TextFormControl, and LIST gets a button with a ListFormControl. Any other
    // constant falls into the TEXT branch.
    switch (ControlType.safeValueOf(ControlType.class, field.kind.toLowerCase())) {
      case NUMERIC:
        FloatingHintEditText editText =
            ControlViewFactory.createEditText(ControlType.NUMERIC.value, context, field);
        view = editText;
        fieldView = new EditTextFieldView(editText);

        fieldView.bindModel(field);
        control = new TextFormControl(fieldView, validator);
        break;
      case LIST:
        FloatingHintButton listField = ControlViewFactory.createButton(context, field);
        view = listField;
        fieldView = new ButtonFieldView(listField);

        fieldView.bindModel(field);
        control = new ListFormControl(fieldView, validator);
        break;
      case TEXT:
      default:
        FloatingHintEditText hintEditText =
            ControlViewFactory.createEditText(ControlType.TEXT.value, context, field);
        view = hintEditText;
        fieldView = new EditTextFieldView(hintEditText);

        fieldView.bindModel(field);
        control = new TextFormControl(fieldView, validator);
        break;
    }
    // Placed after the switch so that every branch links its view to the control; the view's
    // listeners call into that control.
    fieldView.setControl(control);
    return new FieldBinding(view, control);
  }

  @Override
  public FormControl createControl(FormField field, int position, int count) {
    ViewGroup section = ControlViewFactory.createSection(context, position, count);
    TextView title = ControlViewFactory.createTitle(context, field.label, field.mandatory);
    TextView info = ControlViewFactory.createLabel(context, field.info);

    FieldBinding binding = buildField(field);
    FloatingHintBase view = binding.view;

    // Title, info and input are stacked in this order inside the section.
    section.addView(title);
    section.addView(info);
    section.addView(view);

    container.addView(section);
    return binding.control;
  }
}
