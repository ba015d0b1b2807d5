/*
 * Direction of a travel document as sent by the API: outward, inward or round trip. Each constant
 * carries a sort position and a display label.
 */
package com.raldatra.android.http.model;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.util.EnumSerializedNames;
import com.google.gson.annotations.SerializedName;

public enum TravelDocumentDirection {
  @SerializedName("inward")
  INWARD(2, R.string.ui_travelDocuments_inward),

  @SerializedName("outward")
  OUTWARD(0, R.string.ui_travelDocuments_outward),

  @SerializedName("round_trip")
  ROUND_TRIP(1, R.string.ui_travelDocuments_roundTrip);

  private static final EnumSerializedNames<TravelDocumentDirection> apiValues =
      EnumSerializedNames.of(TravelDocumentDirection.class);

  /**
   * Differs from declaration order: outward is 0, round trip 1, inward 2, so sorting by this field
   * puts outward first while ordinal() puts inward first.
   */
  public final int order;
  private final int labelRes;

  TravelDocumentDirection(int order, int labelRes) {
    this.order = order;
    this.labelRes = labelRes;
  }

  public static TravelDocumentDirection fromApiValue(String pValue) {
    return apiValues.fromSerializedName(pValue);
  }

  public static String toApiValue(TravelDocumentDirection pDirection) {
    return apiValues.toSerializedName(pDirection);
  }

  /**
   * Resolves the label each call, so it follows the Context's current locale.
   */
  public String getLabel(Context pContext) {
    return pContext.getString(labelRes);
  }
}
