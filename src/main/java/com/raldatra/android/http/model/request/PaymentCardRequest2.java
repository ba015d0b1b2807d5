/*
 * Builds a card payment request under the "payment" key. It refers to a card by paymentCardId plus
 * a CVV and also carries the amount in cents, the currency, the order, and lists of PNR, coupon,
 * exchange and after-sales charge ids. The Builder presets mean to "payment_card" and writes each
 * setter into one Payment object, which build passes on without copying. It differs from
 * PaymentRequest2 only in sending paymentCardId where that class sends the card number, holder and
 * expiry.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.util.ListUtils;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class PaymentCardRequest2 extends BaseRequest {

    public static class Builder {

        private Payment payment;

        private Builder() {
            payment = new Payment();
            // Set once here, and no setter changes it, so every request from this Builder sends
            // the same mean.
            payment.mean = "payment_card";
        }

        /**
         * Each id list goes through ListUtils.toArrayList rather than being stored as the caller's
         * list; calling the setter again replaces the earlier list.
         */
        public Builder setAfterSalesChargeIds(List<String> afterSalesChargeIds) {
            payment.afterSalesChargeIds = ListUtils.toArrayList(afterSalesChargeIds);
            return this;
        }

        public PaymentCardRequest2 build() {
            return new PaymentCardRequest2(payment);
        }

        /**
         * Takes a primitive int that is boxed into the Integer field, so cents can't be cleared to
         * null through this setter, but it stays null if the setter is never called.
         */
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

        public Builder setOrderId(String orderId) {
            payment.orderId = orderId;
            return this;
        }

        public Builder setPaymentCardId(String paymentCardId) {
            payment.paymentCardId = paymentCardId;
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

        @SerializedName("mean")
        String mean;

        @SerializedName("order_id")
        String orderId;

        @SerializedName("payment_card_id")
        String paymentCardId;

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

    private PaymentCardRequest2(Payment payment) {
        this.payment = payment;
    }
}
