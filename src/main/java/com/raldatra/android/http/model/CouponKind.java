/*
 * Maps coupon kind strings from the API or a database cursor to enum constants, each carrying a
 * string resource for its display label. The constructor stores the API string after passing it
 * through ApiValues.normalize, and lookups compare incoming strings against that stored form with
 * exact equals.
 */
package com.raldatra.android.http.model;

import android.content.Context;
import android.database.Cursor;

import com.raldatra.android.R;
import com.raldatra.android.util.ApiValues;

public enum CouponKind {

    AMBASSADOR_WELCOME("ambassador_welcome", R.string.data_coupon_kind_ambassadorWelcome),
    AMBASSADOR_LEVEL_1("ambassador_level_1", R.string.data_coupon_kind_ambassadorLevel1),
    AMBASSADOR_LEVEL_2("ambassador_level_2", R.string.data_coupon_kind_ambassadorLevel2),
    AMBASSADOR_LEVEL_3("ambassador_level_3", R.string.data_coupon_kind_ambassadorLevel3),
    AMBASSADOR_LEVEL_4("ambassador_level_4", R.string.data_coupon_kind_ambassadorLevel4),
    AMBASSADOR_REWARD("ambassador_reward", R.string.data_coupon_kind_ambassadorReward),
    GOODWILL_GESTURE("goodwill_gesture", R.string.data_coupon_kind_goodwillGesture),
    HOLIDAY_CHECK("holiday_check", R.string.data_coupon_kind_holidayCheck),
    REFERRAL_WELCOME("referral_welcome", R.string.data_coupon_kind_referralWelcome),
    REFUND_AUTO("refund_auto", R.string.data_coupon_kind_refundAuto),
    REFUND_MANUAL("refund_manual", R.string.data_coupon_kind_refundManual),
    SNCF_CASH_COUPON("sncf_cash_coupon", R.string.data_coupon_kind_sncfCashCoupon),
    SNCF_GENERIC_COUPON("sncf_generic_coupon", R.string.data_coupon_kind_sncfGenericCoupon),
    SNCF_TRAVEL_COUPON("sncf_travel_coupon", R.string.data_coupon_kind_sncfTravelCoupon),
    SNCF_TRAVELLER_DISCOUNT("sncf_traveller_discount", R.string.data_coupon_kind_sncfTravellerDiscount),
    THALYS_TRAVEL_COUPON("thalys_travel_coupon", R.string.data_coupon_kind_thalysTravelCoupon);

    public final String apiValue;

    private final int mLabelResId;

    CouponKind(String apiValue, int labelResId) {
        this.apiValue = ApiValues.normalize(apiValue);
        mLabelResId = labelResId;
    }

    public CharSequence getLabel(Context context) {
        return context.getString(mLabelResId);
    }

    /**
     * Null-tolerant label lookup: a missing or unrecognised kind, which get returns as null, falls
     * back to the generic coupon label instead of failing.
     */
    public static CharSequence getLabel(Context context, CouponKind kind) {
        return kind == null ? context.getString(R.string.data_coupon_kind_coupon)
                : kind.getLabel(context);
    }

    /**
     * Checks every constant in declaration order; a string matching none, such as a kind added to
     * the API later, yields null, which callers can pass to the static getLabel.
     */
    public static CouponKind get(String apiValue) {
        for (CouponKind kind : values()) {
            if (kind.apiValue.equals(apiValue)) {
                return kind;
            }
        }
        return null;
    }

    /**
     * Reads the column as a string and resolves it through get, so an unknown stored value becomes
     * null.
     */
    public static CouponKind fromCursor(Cursor cursor, int columnIndex) {
        return get(cursor.getString(columnIndex));
    }
}
