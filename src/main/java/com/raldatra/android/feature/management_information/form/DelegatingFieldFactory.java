/*
 * Exposes a ControlFactory as a FieldFactory by passing each createControl call, with its
 * arguments unchanged, to the wrapped factory and returning its result.
 */
package com.raldatra.android.feature.management_information.form;

import com.raldatra.android.feature.management_information.controls.FormControl;
import com.raldatra.android.http.model.FormField;

public class DelegatingFieldFactory implements FieldFactory {

  private final ControlFactory factory;

  public DelegatingFieldFactory(ControlFactory factory) {
    this.factory = factory;
  }

  @Override
  public FormControl createControl(FormField f, int position, int count) {
    return factory.createControl(f, position, count);
  }
}
