/*
 * Loads a user's coupons that have not yet expired, soonest expiry first and ties broken by
 * creation time, from the provider's per-user coupons URI.
 */
package com.raldatra.android;

import android.content.Context;

import androidx.loader.content.CursorLoader;

import com.raldatra.android.provider.ProviderContract;

public final class CouponLoader extends CursorLoader {
    private static final String[] couponColumns = new String[]{
            "coupon_id",
            "coupon_cents",
            "coupon_currency",
            "coupon_expires_at",
            "coupon_is_selected",
            "coupon_kind"
    };

    public CouponLoader(Context context, String userId) {
        super(context);
        setUri(ProviderContract.Users.couponsUri(userId));
        setProjection(couponColumns);
        // strftime('%s', 'now') gives the current epoch second in SQLite, so multiplying by 1000
        // compares coupon_expires_at as milliseconds.
        setSelection("coupon_expires_at > (1000 * strftime('%s', 'now'))");
        setSortOrder("coupon_expires_at ASC, coupon_created_at ASC");
    }
}
