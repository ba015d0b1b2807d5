/*
 * Maps CouponInfo items, stored under the Cui type, between inquiry or booking responses and their
 * table. No foreign keys or extra links are declared.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;

import com.raldatra.android.http.model.CouponInfo;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.provider.ProviderContract.Cuis;

import java.util.List;

public class CuiConverter extends TypeConverter<CouponInfo> {

  public static final String[] keyColumns = new String[] {
      "cui_id"
  };

  CuiConverter() {
    super("Cui");
  }

  @Override
  public Uri getUri() {
    return Cuis.cuisUri;
  }

  @Override
  public List<CouponInfo> extractItems(BaseResponse response) {
    // The inquiry check comes first. A response of neither type ends in TypeConverter's exception,
    // for example IllegalArgumentException for an account response.
    if (response instanceof InquiryResponse) return ((InquiryResponse) response).cuis;
    if (response instanceof BookingBaseResponse) return ((BookingBaseResponse) response).cuis;
    return super.extractItems(response);
  }
}
