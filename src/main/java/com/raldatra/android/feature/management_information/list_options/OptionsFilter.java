/*
 * Filters option labels by a normalized substring match. performFiltering builds the matching list
 * from a full copy of the options taken at construction. publishResults copies that result into
 * the adapter's own list and refreshes the adapter.
 */
package com.raldatra.android.feature.management_information.list_options;

import android.text.TextUtils;
import android.widget.Filter;

import com.raldatra.android.http.model.LabelValue;
import com.raldatra.android.text.TextNormalizer;

import java.util.ArrayList;
import java.util.List;

final class OptionsFilter extends Filter {

  private final OptionsAdapter adapter;

  private final List<LabelValue> allOptions;

  private final ArrayList<LabelValue> visibleOptions;

  public OptionsFilter(OptionsAdapter adapter, List<LabelValue> options) {

    this.adapter = adapter;
    allOptions = new ArrayList<>(options);
    visibleOptions = new ArrayList<>();
  }

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {

    // visibleOptions is reused on every run, so results.values gets a copy of it.
    visibleOptions.clear();

    // An empty or null constraint keeps every option. Otherwise both the constraint and each label
    // are normalized with TextNormalizer before the contains check.
    if (TextUtils.isEmpty(constraint)) {

      visibleOptions.addAll(allOptions);
    } else {
      final String normalizedText = TextNormalizer.normalize(constraint);

      for (LabelValue station : allOptions) {
        if (TextNormalizer.normalize(station.label).contains(normalizedText)) {
          visibleOptions.add(station);
        }
      }
    }

    FilterResults results = new FilterResults();
    results.values = new ArrayList<>(visibleOptions);
    results.count = visibleOptions.size();

    return results;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {

    // Runs on the UI thread after performFiltering and replaces the contents of the adapter's
    // list, not the list reference.
    adapter.options.clear();
    adapter.options.addAll((List<LabelValue>) results.values);
    adapter.notifyDataSetChanged();
  }
}
