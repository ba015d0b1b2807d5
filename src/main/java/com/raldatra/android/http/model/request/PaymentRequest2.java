/*
 * Builds a payment request under the "payment" key that carries raw card details (number, holder,
 * expiry month and year, CVV). With them it sends the amount in cents, the currency, the order id,
 * 3-D Secure information and lists of PNR, coupon, exchange and after-sales charge ids. The
 * Builder presets mean to "payment_card", each setter writes into one Payment object, and build
 * wraps that object without copying. Its keys match PaymentCardRequest2, except that it sends the
 * card fields where that class sends payment_card_id.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.util.ListUtils;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class PaymentRequest2 extends BaseRequest {

    public static class Builder {

        private Payment payment;

        private Builder() {
            payment = new Payment();
            // Fixed at construction with no setter, so every request from this Builder carries
            // this mean.
            payment.mean = "payment_card";
        }

        /**
         * Passes each id list through ListUtils.toArrayList instead of keeping the caller's
         * reference; calling a list setter twice replaces the first list.
         */
        public Builder setAfterSalesChargeIds(List<String> afterSalesChargeIds) {
            payment.afterSalesChargeIds = ListUtils.toArrayList(afterSalesChargeIds);
            return this;
        }

        public PaymentRequest2 build() {
            return new PaymentRequest2(payment);
        }

        public Builder setCents(int cents) {
            payment.cents = cents;
            return this;
        }

        public Builder setCouponIds(List<String> couponIds) {
            payment.couponIds = ListUtils.toArrayList(couponIds);
            return this;
        }

        public Builder setCurrency(String currency) {
            payment.currency = currency;
            return this;
        }

        public Builder setCvvCode(String cvvCode) {
            payment.cvvCode = cvvCode;
            return this;
        }

        public Builder setExchangeIds(List<String> exchangeIds) {
            payment.exchangeIds = ListUtils.toArrayList(exchangeIds);
            return this;
        }

        /**
         * setExpirationMonth and setExpirationYear take primitive ints that are boxed into Integer
         * fields; if a setter is never called its field stays null, while 0 is sent as 0.
         */
        public Builder setExpirationMonth(int expirationMonth) {
            payment.expirationMonth = expirationMonth;
            return this;
        }

        public Builder setExpirationYear(int expirationYear) {
            payment.expirationYear = expirationYear;
            return this;
        }

        public Builder setHolder(String holder) {
            payment.holder = holder;
            return this;
        }

        public Builder setNumber(String number) {
            payment.number = number;
            return this;
        }

        public Builder setOrderId(String orderId) {
            payment.orderId = orderId;
            return this;
        }

        public Builder setPnrIds(List<String> pnrIds) {
            payment.pnrIds = ListUtils.toArrayList(pnrIds);
            return this;
        }

        public Builder setThreeDSecureInformation(String threeDSecureInformation) {
            payment.threeDSecureInformation = threeDSecureInformation;
            return this;
        }
    }

    private static class Payment {

        @SerializedName("after_sales_charge_ids")
        List<String> afterSalesChargeIds;

        @SerializedName("cents")
        Integer cents;

        @SerializedName("coupon_ids")
        List<String> couponIds;

        @SerializedName("currency")
        String currency;

        @SerializedName("cvv_code")
        String cvvCode;

        @SerializedName("exchange_ids")
        List<String> exchangeIds;

        @SerializedName("expiration_month")
        Integer expirationMonth;

        @SerializedName("expiration_year")
        Integer expirationYear;

        @SerializedName("holder")
        String holder;

        @SerializedName("mean")
        String mean;

        @SerializedName("number")
        String number;

        @SerializedName("order_id")
        String orderId;

        @SerializedName("pnr_ids")
        List<String> pnrIds;

        @SerializedName("three_d_secure_information")
        String threeDSecureInformation;
    }

    @SerializedName("payment")
    private final Payment payment;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only the Builder calls this, with the Payment it filled.
     */
    private PaymentRequest2(Payment payment) {
        this.payment = payment;
    }
}
