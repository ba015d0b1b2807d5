/*
 * Reduces form controls to request key/value pairs in control order.
 */
package com.raldatra.android.feature.management_information;

import com.raldatra.android.feature.management_information.controls.SelectedMiData;
import com.raldatra.android.feature.management_information.controls.FormControl;
import com.raldatra.android.http.model.request.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

final class RequestFieldMapper {

  /**
   * Collects each control's result by index, keeping the list order.
   */
  private List<SelectedMiData> extractValues(List<FormControl> controls) {
    final int size = controls.size();
    List<SelectedMiData> controlValues = new ArrayList<>();
    for (int i = 0; i < size; ++i) {
      SelectedMiData value = controls.get(i).getResult();
      controlValues.add(value);
    }
    return controlValues;
  }

  public List<KeyValuePair> toRequestFields(List<FormControl> controls) {
    List<SelectedMiData> values = extractValues(controls);
    List<KeyValuePair> fields = new ArrayList<>();
    for (SelectedMiData value : values) {
      // A null control value is sent as an empty string, so each control yields exactly one pair:
      // a key with a null value becomes (key, "").
      String text = value.getValue() == null ? "" : value.getValue();
      fields.add(new KeyValuePair(value.getKey(), text));
    }
    return fields;
  }
}
