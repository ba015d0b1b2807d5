/*
 * Adapts a FloatingHintButton to FormFieldView for list fields. The button's text shows the chosen
 * label, and its tag holds the chosen value. A click asks the linked FormControl to open its
 * options. Validation feedback is a shake, or a recolor of the hint or text on the button's inner
 * control.
 */
package com.raldatra.android.feature.management_information.controls;

import android.view.View;

import com.raldatra.android.R;
import com.raldatra.android.animation.AnimationHelper;
import com.raldatra.android.http.model.FormField;
import com.raldatra.android.widget.FloatingHintButton;

public class ButtonFieldView implements FormFieldView {

  private final FloatingHintButton button;

  private FormControl formControl;

  public ButtonFieldView(FloatingHintButton button) {
    this.button = button;
  }

  @Override
  public Object getValueTag() {
    return button.getTag();
  }

  @Override
  public void resetState() {

    // No state to reset
  }

  /**
   * Applies only when resId equals this button's id. Until a matching call arrives, the tag, and
   * so getValueTag, keeps whatever the button already held.
   */
  @Override
  public void setValue(int resId, String text, String value) {

    if (button.getId() == resId) {
      button.setText(text);
      button.setTag(value);
    }
  }

  @Override
  public String getText() {
    return button.getText().toString();
  }

  @Override
  public void bindModel(FormField field) {

    button.setOnClickListener(onClickListener);
  }

  @Override
  public void showMandatoryHint() {
    button.getControl().setHintTextColor(button.getContext().getResources().getColor(R.color.ct_red));
  }

  @Override
  public void shake() {
    AnimationHelper.createShakeAnimator(button, 4.0F).start();
  }

  @Override
  public void showErrorColor() {
    button.getControl().setTextColor(button.getContext().getResources().getColor(R.color.ct_error));
  }

  @Override
  public void setControl(FormControl formControl) {
    this.formControl = formControl;
  }

  /**
   * Created when the object is constructed, but formControl is only assigned by setControl. A
   * click before setControl would throw a NullPointerException.
   */
  View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      formControl.openOptions();
    }
  };

}
