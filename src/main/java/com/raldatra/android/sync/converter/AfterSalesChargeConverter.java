/*
 * Maps after-sales charges between account responses and their table. The owning user's id is
 * registered as the only foreign key, so TypeConverter's link helpers turn a charge's userId into
 * a User reference.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.AfterSalesCharge;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.provider.ProviderContract.AfterSalesCharges;

import java.util.List;

public class AfterSalesChargeConverter extends TypeConverter<AfterSalesCharge> {

  /**
   * Position 1 here lines up with reference key 1 in initReferenceTypes and with key 1 in
   * getColumnValue, so the three must change together.
   */
  public static final String[] keyColumns = new String[] {
      "after_sales_charge_id",
      "after_sales_charge_user_id"
  };

  AfterSalesChargeConverter() {
    super("AfterSalesCharge");
  }

  @Override
  protected void initReferenceTypes(SparseArray<String> references) {
    references.put(1, "User");
  }

  @Override
  public Uri getUri() {
    return AfterSalesCharges.afterSalesChargesUri;
  }

  @Override
  public List<AfterSalesCharge> extractItems(BaseResponse response) {
    if (response instanceof AccountBaseResponse) return ((AccountBaseResponse) response).afterSalesCharges;
    return super.extractItems(response);
  }

  @Override
  protected String getColumnValue(AfterSalesCharge charge, int key) {
    if (key == 1) {
      return charge.userId;
    }
    // Key 0 falls through to the charge id, and any key above 1 throws IllegalArgumentException.
    return super.getColumnValue(charge, key);
  }
}
