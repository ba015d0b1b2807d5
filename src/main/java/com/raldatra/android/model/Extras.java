/*
 * Parcelable holder for the names and prices of extras, options, coupons and an exchange, plus
 * refund text, used to work out what remains to pay. Each setter replaces all five name and info
 * fields at once through update, which zeroes any price whose matching list or info is now empty
 * or null. Prices therefore have to be set after the names. Totals, balance and the threshold
 * check recombine the stored prices on each call. writeToParcel and the parcel constructor must
 * keep the same field order.
 */
package com.raldatra.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.util.StringListUtils;

import java.util.List;

public final class Extras implements Parcelable {
    /**
     * Uses DefaultLoaderCreator so the parcel constructor receives a ClassLoader.
     */
    public static final Parcelable.Creator<Extras> CREATOR = new DefaultLoaderCreator<Extras>() {
        @Override
        public Extras createFromParcel(Parcel source, ClassLoader loader) {
            return new Extras(source, loader);
        }

        @Override
        public Extras[] newArray(int size) {
            return new Extras[size];
        }
    };

    private List<String> extraNames;
    private List<String> optionNames;
    private List<String> couponNames;
    private String refundInfo;
    private String exchangeInfo;
    private int optionsPrice;
    private int afterSalesPrice;
    private int couponsPrice;
    private int exchangePrice;

    public Extras() {
    }

    public List<String> getCouponNames() {
        return couponNames;
    }

    public int getCouponsPrice() {
        return couponsPrice;
    }

    public String getExchangeInfo() {
        return exchangeInfo;
    }

    public int getExchangePrice() {
        return exchangePrice;
    }

    public List<String> getExtraNames() {
        return extraNames;
    }

    /**
     * Returns 0 for a null list instead of throwing; getOptionNamesCount below works the same way.
     */
    public int getExtraNamesCount() {
        return this.extraNames != null ? this.extraNames.size() : 0;
    }

    public String getRefundInfo() {
        return refundInfo;
    }

    public List<String> getOptionNames() {
        return optionNames;
    }

    public int getOptionNamesCount() {
        return this.optionNames != null ? this.optionNames.size() : 0;
    }

    /**
     * Coupons are not part of the total. getDifference, getBalance and isUnderpaid compare them
     * against it.
     */
    public int getTotalPrice() {
        return optionsPrice + exchangePrice + afterSalesPrice;
    }

    /**
     * @return The difference between what has to be paid and vouchers that could be used to pay.
     */
    public int getDifference() {
        // Positive when coupons exceed the total: coupons of 2000 against a total of 1500 give
        // 500, and against 2500 give -500.
        return (couponsPrice - getTotalPrice());
    }

    /**
     * @return The part of the total price not covered by coupons, never negative.
     */
    public int getBalance() {
        return Math.max(getTotalPrice() - couponsPrice, 0);
    }

    /**
     * Gives the same value as getBalance: a total of 2500 with coupons of 2000 gives 500, and with
     * coupons of 3000 gives 0.
     */
    public int getRemainingBalance() {
        return Math.max(0, getTotalPrice() - couponsPrice);
    }

    public boolean hasCoupons() {
        return !StringListUtils.isEmpty(couponNames);
    }

    public boolean hasExchange() {
        return exchangeInfo != null;
    }

    public boolean hasExtras() {
        return !StringListUtils.isEmpty(extraNames);
    }

    /**
     * A refund counts only when refund info is present and the extras list is non-empty.
     */
    public boolean hasRefund() {
        return refundInfo != null && hasExtras();
    }

    public boolean hasOptions() {
        return !StringListUtils.isEmpty(optionNames);
    }

    public boolean isBelowThreshold() {
        // The comparison is strict, so a total of exactly 2000 is not below the threshold.
        return getTotalPrice() < 2000;
    }

    public boolean isUnderpaid() {
        // Equal amounts are not underpaid, which matches getBalance returning zero.
        return couponsPrice < getTotalPrice();
    }

    /**
     * Overwrites every name and info field, so a setter that passes null clears the others. Each
     * price reset follows its own assignment. An empty extras list zeroes the options price, empty
     * options zero the after-sales price, empty coupons zero the coupons price and a null exchange
     * zeroes the exchange price. Refund info resets no price.
     */
    private void update(List<String> extraNames, String refundInfo, String exchangeInfo,
            List<String> optionNames, List<String> couponNames) {
        this.extraNames = extraNames;
        if (!hasExtras()) {
            setOptionsPrice(0);
        }

        this.optionNames = optionNames;
        if (!hasOptions()) {
            setAfterSalesPrice(0);
        }

        this.couponNames = couponNames;
        if (!hasCoupons()) {
            setCouponsPrice(0);
        }

        this.exchangeInfo = exchangeInfo;
        if (!hasExchange()) {
            setExchangePrice(0);
        }

        this.refundInfo = refundInfo;
    }

    public void setExchangeInfo(String exchangeInfo) {
        // Keeps only the exchange info. It clears extras, options, coupons and refund info, along
        // with the prices update ties to them.
        update(null, null, exchangeInfo, null, null);
    }

    public void setExtras(List<String> extraCharges, String refundInfo) {
        update(extraCharges, refundInfo, null, null, null);
    }

    /**
     * The list named refundInfo is stored as the extra names, and exchange and refund info are
     * cleared.
     */
    public void setOptionsAndCoupons(List<String> refundInfo, List<String> options, List<String> vouchers) {
        update(refundInfo, null, null, options, vouchers);
    }

    public void setAfterSalesPrice(int price) {
        // Zero is accepted, and update uses it to reset a price.
        if (price < 0) {
            throw new IllegalArgumentException("After Sales Charges price cannot be negative");
        }
        this.afterSalesPrice = price;
    }

    public void setExchangePrice(int price) {
        if (price < 0) {
            throw new IllegalArgumentException("Exchange price cannot be negative");
        }
        this.exchangePrice = price;
    }

    public void setOptionsPrice(int price) {
        if (price < 0) {
            throw new IllegalArgumentException("Options price cannot be negative");
        }
        this.optionsPrice = price;
    }

    public void setCouponsPrice(int price) {
        if (price < 0) {
            throw new IllegalArgumentException("Coupons price cannot be negative");
        }
        this.couponsPrice = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reading order in the private parcel constructor.
        dest.writeStringList(optionNames);
        dest.writeInt(afterSalesPrice);
        dest.writeStringList(couponNames);
        dest.writeInt(couponsPrice);
        dest.writeStringList(extraNames);
        dest.writeInt(optionsPrice);
        dest.writeString(exchangeInfo);
        dest.writeInt(exchangePrice);
        dest.writeString(refundInfo);
    }

    private Extras(Parcel in, ClassLoader loader) {
        optionNames = in.createStringArrayList();
        afterSalesPrice = in.readInt();
        couponNames = in.createStringArrayList();
        couponsPrice = in.readInt();
        extraNames = in.createStringArrayList();
        optionsPrice = in.readInt();
        exchangeInfo = in.readString();
        exchangePrice = in.readInt();
        refundInfo = in.readString();
    }
}
