/*
 * Holds a cart's exchange, option and coupon ID lists with their prices and derives the amounts to
 * pay. The total is options, exchange and after-sales prices added together; the coupons price is
 * subtracted from it for the balance due, and for the payable amount only once coupons are
 * applied. The ID lists, exchange ID and currency all change through update, which replaces all
 * five together and zeroes the price tied to each list or currency left empty. Parceling writes
 * and reads the fields in one fixed order.
 */
package com.raldatra.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.util.CollectionUtils;

import java.util.List;

/**
 * A representation of a cart.
 */
public final class Cart implements Parcelable {

    public static final Creator<Cart> CREATOR = new DefaultLoaderCreator<Cart>() {
        @Override
        public Cart createFromParcel(Parcel source, ClassLoader loader) {
            return new Cart(source, loader);
        }

        @Override
        public Cart[] newArray(int size) {
            return new Cart[size];
        }
    };

    private List<String> optionIds;
    private int optionsPrice;

    private String exchangeCurrency;
    private List<String> exchangeIds;

    private int exchangePrice;
    private int afterSalesPrice;
    private int couponsPrice;

    private List<String> couponIds;
    private boolean couponsApplied;
    private String exchangeId;

    public Cart() {
        // This constructor intentionally empty
    }

    /**
     * Reads in exactly the order writeToParcel writes: option IDs, after-sales price, coupons
     * flag, coupon IDs, coupons price, exchange IDs, options price, currency, exchange price,
     * exchange ID.
     */
    private Cart(Parcel in, ClassLoader loader) {
        this.optionIds = in.createStringArrayList();
        this.afterSalesPrice = in.readInt();
        // The flag is stored as an int, 1 or 0, and any nonzero value reads as true.
        this.couponsApplied = in.readInt() != 0;
        this.couponIds = in.createStringArrayList();
        this.couponsPrice = in.readInt();
        this.exchangeIds = in.createStringArrayList();
        this.optionsPrice = in.readInt();
        this.exchangeCurrency = in.readString();
        this.exchangePrice = in.readInt();
        this.exchangeId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(optionIds);
        dest.writeInt(afterSalesPrice);
        dest.writeInt(couponsApplied ? 1 : 0);
        dest.writeStringList(couponIds);
        dest.writeInt(couponsPrice);
        dest.writeStringList(exchangeIds);
        dest.writeInt(optionsPrice);
        dest.writeString(exchangeCurrency);
        dest.writeInt(exchangePrice);
        dest.writeString(exchangeId);
    }

    /**
     * Each price setter rejects negatives, so all four prices stay at zero or above.
     */
    public void setOptionsPrice(int optionsPrice) {
        if (optionsPrice < 0) {
            throw new IllegalArgumentException("Options price cannot be negative");
        }
        this.optionsPrice = optionsPrice;
    }

    public void setExchangePrice(int exchangePrice) {
        if (exchangePrice < 0) {
            throw new IllegalArgumentException("Exchange price cannot be negative");
        }
        this.exchangePrice = exchangePrice;
    }

    public void setAfterSalesPrice(int afterSalesPrice) {
        if (afterSalesPrice < 0) {
            throw new IllegalArgumentException("After Sales Charges price cannot be negative");
        }
        this.afterSalesPrice = afterSalesPrice;
    }

    public int getCouponsPrice() {
        return couponsPrice;
    }

    /** @see #getCouponsPrice() */
    public void setCouponsPrice(int couponsPrice) {
        if (couponsPrice < 0) {
            throw new IllegalArgumentException("Coupons price cannot be negative");
        }
        this.couponsPrice = couponsPrice;
    }

    /** Whether coupons are applied. */
    public boolean isCouponsApplied() {
        return couponsApplied;
    }

    /** @see #isCouponsApplied() */
    public void setCouponsApplied(boolean couponsApplied) {
        this.couponsApplied = couponsApplied;
    }

    public List<String> getExchangeIds() {
        return exchangeIds;
    }

    public List<String> getOptionIds() {
        return optionIds;
    }

    public List<String> getCouponIds() {
        return couponIds;
    }

    public String getExchangeCurrency() {
        return exchangeCurrency;
    }

    public String getExchangeId() {
        return exchangeId;
    }

    public void setIds(
            List<String> newExchangeIds,
            List<String> newOptionIds,
            List<String> newCouponIds) {
        update(newExchangeIds, null, null, newOptionIds, newCouponIds);
    }

    public void setExchangeCurrency(String exchangeCurrency) {
        update(null, null, exchangeCurrency, null, null);
    }

    public void setExchange(List<String> exchangeIds, String exchangeId) {
        update(exchangeIds, exchangeId, null, null, null);
    }

    /**
     * Every value not passed is set to null: a currency set through setExchangeCurrency clears all
     * three ID lists and the exchange ID and zeroes options, after-sales and coupons prices,
     * keeping only the exchange price.
     */
    private void update(
            List<String> newExchangeIds,
            String newExchangeId,
            String newExchangeCurrency,
            List<String> newOptionIds,
            List<String> newCouponIds
    ) {
        this.exchangeIds = newExchangeIds;
        // An empty or null exchange-ID list zeroes the options price; the zero goes through the
        // setter, which accepts it.
        if (!hasExchangeIds()) {
            setOptionsPrice(0);
        }

        this.optionIds = newOptionIds;
        // An empty option list zeroes the after-sales price.
        if (!hasOptions()) {
            setAfterSalesPrice(0);
        }

        this.couponIds = newCouponIds;
        if (!hasCouponIds()) {
            setCouponsPrice(0);
        }

        this.exchangeCurrency = newExchangeCurrency;
        if (!hasExchangeCurrency()) {
            setExchangePrice(0);
        }

        this.exchangeId = newExchangeId;
    }

    public boolean hasRemainingBalance() {
        // Ignores couponsApplied: with a total of 1500 and coupons of 1000 this is true either
        // way.
        return couponsPrice < getTotalPrice();
    }

    public int getBalanceDue() {
        // Clamped at zero: a total of 1500 with coupons of 2000 gives 0, not -500. Unlike
        // getPayableAmount, coupons always count here.
        return Math.max(0, getTotalPrice() - couponsPrice);
    }

    public int getOptionCount() {
        // A null list counts as zero.
        return optionIds != null ? optionIds.size() : 0;
    }

    public int getExchangeCount() {
        return exchangeIds != null ? exchangeIds.size() : 0;
    }

    public boolean hasOptions() {
        return !CollectionUtils.isEmpty(optionIds);
    }

    public boolean hasCouponIds() {
        return !CollectionUtils.isEmpty(couponIds);
    }

    public boolean hasExchangeCurrency() {
        return exchangeCurrency != null;
    }

    public boolean hasExchangeIds() {
        return !CollectionUtils.isEmpty(exchangeIds);
    }

    public boolean hasExchange() {
        // Needs both an exchange ID and a non-empty exchange-ID list.
        return exchangeId != null && hasExchangeIds();
    }

    public boolean hasTotal() {
        return getTotalPrice() > 0;
    }

    public int getPayableAmount() {
        // A total of 1500 with coupons of 400 gives 1100 once coupons are applied and 1500 before.
        int total = getTotalPrice();
        if (couponsApplied) {
            total -= couponsPrice;
        }

        return Math.max(total, 0);
    }

    public int getTotalPrice() {
        return optionsPrice + exchangePrice + afterSalesPrice;
    }

    /**
     * @return Whether the total price is lower than 2000.
     */
    public boolean isBelowLimit() {
        // The 2000 limit is in the same unit as the prices.
        return getTotalPrice() < 2000;
    }

    /**
     * @return The coupons price minus the total price.
     */
    public int getSurplus() {
        // Not clamped: coupons of 2000 against a total of 1500 give 500, coupons of 400 give
        // -1100.
        return couponsPrice - getTotalPrice();
    }
}
