/*
 * RecyclerView adapter for the option list, filtered by text. filterBy hands changed queries to
 * OptionsFilter, which later rewrites the options list in place and notifies the adapter. Each new
 * holder receives the selection listener and selected value once, so setSelectionListener must be
 * called before rows are created.
 */
package com.raldatra.android.feature.management_information.list_options;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.LabelValue;
import com.raldatra.android.util.ObjectUtils;

import java.util.List;

import rx.functions.Action1;

public class OptionsAdapter extends RecyclerView.Adapter<OptionViewHolder> implements Filterable {

  private final OptionsFilter filter;

  private CharSequence filterText;

  /**
   * The filter clears and refills this same list object, so the list given to the constructor is
   * modified. The filter keeps its own full copy to restore from.
   */
  public List<LabelValue> options;

  private final String selectedValue;

  private Action1<LabelValue> selectionListener;

  public OptionsAdapter(List<LabelValue> options, String value) {
    this.options = options;
    this.filter = new OptionsFilter(this, options);
    this.selectedValue = value;
  }

  public void setSelectionListener(Action1<LabelValue> selectionListener) {
    this.selectionListener = selectionListener;
  }

  @Override
  public int getItemCount() {
    return options.size();
  }

  @Override
  public Filter getFilter() {
    return filter;
  }

  /**
   * An empty query becomes null, so it equals the unfiltered state. Returns true only when the
   * text changed and filtering was started; for example, with no filter active, filterBy("")
   * returns false. The query must be non-null.
   */
  public boolean filterBy(String query) {
    if (query.isEmpty()) {
      query = null;
    }
    if (!ObjectUtils.equalsNullable(query, filterText)) {
      filterText = query;
      getFilter().filter(query);
      return true;
    }
    return false;
  }

  @Override
  public void onBindViewHolder(OptionViewHolder holder, int position) {

    holder.row.bind(options.get(position), filterText);
  }

  @Override
  public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    OptionViewHolder holder = new OptionViewHolder(inflater.inflate(R.layout.fragment_mi_list_item,
        parent, false));
    holder.row.setCallback(selectionListener);
    holder.row.setSelectedValue(selectedValue);
    return holder;
  }
}
