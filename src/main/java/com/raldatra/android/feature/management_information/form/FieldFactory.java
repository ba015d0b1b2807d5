/*
 * Creates the FormControl for one FormField at a given position among count fields.
 */
package com.raldatra.android.feature.management_information.form;

import com.raldatra.android.feature.management_information.controls.FormControl;
import com.raldatra.android.http.model.FormField;

public interface FieldFactory {

  public FormControl createControl(FormField field, int position, int count);
}
