/*
 * Wires one row: binds the row's views, creates its controller and registers that controller as
 * the view's click listener.
 */
package com.raldatra.android.feature.management_information.list_options;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class OptionViewHolder extends RecyclerView.ViewHolder {

  public final OptionItemController row;

  public OptionViewHolder(View itemView) {
    super(itemView);

    final OptionItemView view = new OptionItemView(itemView);
    view.bindViews();

    this.row = new OptionItemController(view);
    view.setCallback(row);
  }
}
