/*
 * Binds one option row. It draws the option's label through the view and marks the row selected
 * when the label equals the selected value. When the row is clicked, it passes the bound option to
 * the callback.
 */
package com.raldatra.android.feature.management_information.list_options;

import com.raldatra.android.http.model.LabelValue;

import rx.functions.Action1;

class OptionItemController implements OptionSelectionListener {

  private final OptionItemView view;

  Action1<LabelValue> callback;
  LabelValue option;
  String selectedValue;

  public OptionItemController(OptionItemView view) {
    this.view = view;
  }

  @Override
  public void onSelected() {

    callback.call(option);
  }

  public void bind(LabelValue option, CharSequence filterText) {
    this.option = option;
    view.bindOption(option, filterText);
    // Compares the label, not the option's value; a null selectedValue never matches.
    if (option.label.equals(selectedValue)) {
      view.setSelected(true);
    } else {
      view.setSelected(false);
    }
  }

  public void setCallback(Action1<LabelValue> selectionListener) {
    this.callback = selectionListener;
  }

  public void setSelectedValue(String value) {
    this.selectedValue = value;
  }
}
