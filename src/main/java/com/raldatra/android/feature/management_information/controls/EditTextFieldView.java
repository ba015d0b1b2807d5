/*
 * Adapts a FloatingHintEditText to FormFieldView for free-text and numeric fields. bindModel
 * attaches three listeners: typing clears the linked control's error, the Enter key hides the
 * keyboard, and the IME Done action hides it and runs validation. The entered value is read only
 * through getText. Nothing is kept in the view's tag, and setValue does nothing.
 */
package com.raldatra.android.feature.management_information.controls;

import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.animation.AnimationHelper;
import com.raldatra.android.http.model.FormField;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.util.KeyboardUtils;
import com.raldatra.android.widget.FloatingHintEditText;

public class EditTextFieldView implements FormFieldView {

  private final FloatingHintEditText editText;

  private FormControl formControl;

  public EditTextFieldView(FloatingHintEditText editText) {
    this.editText = editText;
  }

  /**
   * TextFormControl reads getText instead of the tag, so a view of this kind is never asked for a
   * tag by it.
   */
  @Override
  public Object getValueTag() {
    throw new UnsupportedOperationException("Nothing is saved in the Tag for edit text");
  }

  /**
   * Restores the text color that showErrorColor replaces; the hint color set by showMandatoryHint
   * is left unchanged.
   */
  @Override
  public void resetState() {
    editText.getControl()
        .setTextColor(editText.getContext().getResources().getColor(R.color.tl_moria));
  }

  @Override
  public void setValue(int resId, String text, String value) {

    // Nothing to set.
  }

  @Override
  public String getText() {
    return editText.getText().toString();
  }

  /**
   * The field model is not read. Every listener calls back into formControl, so setControl must
   * run before the user types or presses Done.
   */
  @Override
  public void bindModel(FormField field) {

    editText.addTextWatcher(textWatcher);
    editText.setOnKeyListener(onKeyListener);
    editText.setOnEditorActionListener(editorActionListener);
  }

  @Override
  public void showMandatoryHint() {
    editText.getControl()
        .setHintTextColor(editText.getContext().getResources().getColor(R.color.ct_red));
  }

  @Override
  public void shake() {
    AnimationHelper.createShakeAnimator(editText, 4.0F).start();
  }

  @Override
  public void showErrorColor() {
    editText.getControl()
        .setTextColor(editText.getContext().getResources().getColor(R.color.ct_error));
  }

  @Override
  public void setControl(FormControl formControl) {
    this.formControl = formControl;
  }

  /**
   * Consumes only the Enter key-down by returning true; other keys and the key-up return false and
   * fall through to normal handling.
   */
  private final View.OnKeyListener onKeyListener = new View.OnKeyListener() {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
          && keyCode == KeyEvent.KEYCODE_ENTER) {
        KeyboardUtils.hideKeyboard(editText.getContext(), v);
        return true;
      }
      return false;
    }
  };

  private final TextWatcher textWatcher = new SimpleTextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      super.onTextChanged(s, start, before, count);
      formControl.clearError();
    }
  };

  /**
   * On Done, hides the keyboard before validating. The returned ValidationResult is not used here;
   * the visible feedback comes from validate shaking and recoloring the view.
   */
  private TextView.OnEditorActionListener editorActionListener =
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(editText.getContext(), v);
            formControl.validate();
            return true;
          }
          return false;
        }
      };
}
