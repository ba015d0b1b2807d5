/*
 * Maps coupons between account responses and the coupon table. The owning user's id is registered
 * as reference key 1, so TypeConverter's link helpers produce a User reference for each coupon
 * that has one.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.Coupon;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.provider.ProviderContract.Coupons;

import java.util.List;

public class CouponConverter extends TypeConverter<Coupon> {

  public static final String[] keyColumns = new String[] {
      "coupon_id",
      "coupon_user_id",
  };

  CouponConverter() {
    super("Coupon");
  }

  @Override
  protected void initReferenceTypes(SparseArray<String> references) {
    references.put(1, "User");
  }

  @Override
  public Uri getUri() {return Coupons.couponsUri;}

  @Override
  public List<Coupon> extractItems(BaseResponse response) {
    if (response instanceof AccountBaseResponse) return ((AccountBaseResponse) response).coupons;
    return super.extractItems(response);
  }

  @Override
  protected String getColumnValue(Coupon coupon, int key) {
    // Key 0 is left to TypeConverter, which returns the coupon id, and keys above 1 throw
    // IllegalArgumentException.
    if (key == 1) {
      return coupon.userId;
    }
    return super.getColumnValue(coupon, key);
  }
}
