/*
 * Builds the Android views for a management-information form from FormField descriptions: text or
 * numeric inputs, option buttons, section containers, labels and titles. Each factory method
 * creates a fresh view on the given context and applies the shared full-width, wrap-content layout
 * params. Inputs and buttons take the field's position as their view id.
 */
package com.raldatra.android.feature.management_information;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.FormField;
import com.raldatra.android.http.model.LabelValue;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.widget.FloatingHintButton;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.SectionLinearLayout;

public class ControlViewFactory {

  private static LinearLayout.LayoutParams createLayoutParams() {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    // Margins are raw pixels here, giving each control a 10 px gap above it.
    params.setMargins(0, 10, 0, 0);
    return params;
  }

  public static FloatingHintEditText createEditText(String type, Context context, FormField field) {
    FloatingHintEditText frag = new FloatingHintEditText(context);
    frag.setHint(field.placeholder);
    frag.setId(field.position);
    frag.setFloatingHint(field.placeholder);

    // Only "text" and "numeric" change the input type; any other string, such as "list", keeps the
    // EditText default, and type must be non-null.
    if (type.equals(ControlType.TEXT.value)) {
      frag.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    } else if (type.equals(ControlType.NUMERIC.value)) {
      frag.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    frag.setLayoutParams(createLayoutParams());
    frag.setText(field.defaultValue);
    return frag;
  }

  public static FloatingHintButton createButton(Context context, FormField field) {
    FloatingHintButton frag = new FloatingHintButton(context);
    frag.setHint(field.placeholder);
    frag.setId(field.position);
    frag.setFloatingHint(field.placeholder);
    frag.setLayoutParams(createLayoutParams());
    frag.setFocusableInTouchMode(true);
    frag.setText(resolveDisplayValue(field));
    // the tag keeps the raw default value while the text shows its label
    frag.setTag(field.defaultValue);
    return frag;
  }

  public static SectionLinearLayout createSection(Context context, int position, int count) {
    ContextThemeWrapper frag = new ContextThemeWrapper(context, R.style.Section_Padded);
    SectionLinearLayout section = new SectionLinearLayout(frag);
    ViewGroup.MarginLayoutParams params = createLayoutParams();
    // Every section but the last gets a 24 dp bottom gap, and this call also zeroes the top
    // margin: with count 3, sections 0 and 1 get top 0 and bottom 24 dp, while section 2 keeps the
    // 10 px top.
    if (position != count - 1) {
      params.setMargins(0, 0, 0, LocaleUtils.dpToPx(context, 24));
    }
    section.setLayoutParams(params);
    section.setOrientation(LinearLayout.VERTICAL);
    section.setBackgroundColor(context.getResources().getColor(R.color.ct_white));
    return section;
  }

  public static TextView createLabel(Context context, String title) {
    TextView text = new TextView(context);
    text.setText(title);
    text.setLayoutParams(createLayoutParams());
    text.setTextSize(12);
    text.setTextColor(context.getResources().getColor(R.color.tl_slate));
    return text;
  }

  public static TextView createTitle(Context context, String label, boolean required) {
    TextView text = new TextView(context);
    text.setText(label);
    if (required) {
      // A required field's title ends in an asterisk, e.g. "Cost centre*".
      text.append("*");
    }
    text.setTextSize(18);
    text.setTextColor(Color.BLACK);
    text.setLayoutParams(createLayoutParams());
    return text;
  }

  /**
   * A null default gives an empty string. Otherwise the first option whose value equals the
   * default, ignoring case, supplies the label: default "cc1" with option value "CC1" and label
   * "Cost centre 1" shows "Cost centre 1". With no match the raw default is shown. selectOptions
   * must be non-null whenever a default is set.
   */
  private static String resolveDisplayValue(FormField field) {
    if (field.defaultValue == null) {
      return "";
    }

    for (LabelValue option : field.selectOptions) {
      if (field.defaultValue.equalsIgnoreCase(option.value)) {
        return option.label;
      }
    }

    return field.defaultValue;
  }
}
