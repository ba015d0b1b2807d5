/*
 * Maps booking conditions between inquiry or booking responses and the conditions table. It
 * declares no foreign keys and adds no links of its own.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;

import com.raldatra.android.http.model.Condition;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.provider.ProviderContract.Conditions;

import java.util.List;

public class ConditionConverter extends TypeConverter<Condition> {

  public static final String[] keyColumns = new String[] {
      "condition_id"
  };

  ConditionConverter() {
    super("Condition");
  }

  @Override
  public Uri getUri() {
    return Conditions.conditionsUri;
  }

  @Override
  public List<Condition> extractItems(BaseResponse response) {
    // InquiryResponse is tested first, so a response that passes both checks yields the inquiry
    // list. Any other response ends in an exception from TypeConverter.
    if (response instanceof InquiryResponse) return ((InquiryResponse) response).conditions;
    if (response instanceof BookingBaseResponse) return ((BookingBaseResponse) response).conditions;
    return super.extractItems(response);
  }
}
