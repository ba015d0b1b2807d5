/*
 * Wraps one inflated option row. bindViews looks up the label, the selected icon and the clickable
 * frame, and must run before setSelected or bindOption. Clicks on that frame are forwarded to the
 * OptionSelectionListener given by setCallback.
 */
package com.raldatra.android.feature.management_information.list_options;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.LabelValue;
import com.raldatra.android.text.format.SubstringHighlighter;

class OptionItemView implements View.OnClickListener {

  private OptionSelectionListener callback;
  private TextView labelView;
  private ImageView selectedIcon;

  private final View itemView;
  private final SubstringHighlighter formatter;

  public OptionItemView(View itemView) {
    this.itemView = itemView;
    this.formatter = new SubstringHighlighter();
  }

  public void bindViews() {

    labelView = (TextView) itemView.findViewById(R.id.options_label);
    selectedIcon = (ImageView) itemView.findViewById(R.id.icon_selected);

    final FrameLayout layout = ((FrameLayout) itemView.findViewById(R.id.list_options));
    layout.setOnClickListener(this);
  }

  /**
   * GONE rather than INVISIBLE, so an unselected row reserves no space for the icon.
   */
  public void setSelected(boolean selected) {
    selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
  }

  public void bindOption(LabelValue option, CharSequence filterText) {

    // SubstringHighlighter highlights the part of the label matching filterText, which is null
    // while no filter is active.
    formatter.setHighlightedText(labelView, option.label, filterText);
  }

  public void setCallback(OptionSelectionListener callback) {
    this.callback = callback;
  }

  @Override
  public void onClick(View v) {

    callback.onSelected();
  }
}
