/*
 * Payment outcome layered on the booking collections. payment holds the overall status and the
 * per-transaction results, meta lists coupon ids removed by the payment, and exchanges carries any
 * exchanges. isSuccessful reads the overall status. getErrorMessages streams the transactions,
 * keeps those with error status, takes their messages, drops duplicates and joins the rest with
 * newlines. Both methods read payment directly, so they expect a payment object to be present.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Exchange;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class PaymentResponse extends BookingBaseResponse {

    @SerializedName("payment")
    public PaymentDetails payment;
    @SerializedName("meta")
    public PaymentDeletions meta;
    @SerializedName("exchanges")
    public List<Exchange> exchanges;

    public enum PaymentStatus {
        @SerializedName("error") ERROR,
        @SerializedName("success") SUCCESS,
        @SerializedName("partial") PARTIAL,
    }

    public boolean isSuccessful() {
        // Partial counts as success: a status of partial or success returns true, while error, or
        // a null status left by a value Gson could not map, returns false.
        return payment.status == PaymentStatus.PARTIAL || payment.status == PaymentStatus.SUCCESS;
    }

    public String getErrorMessages() {
        // Example: transactions error/"Declined", success/"OK" and error/"Declined" give the
        // single line "Declined"; two different error messages come back separated by one newline.
        return Stream.of(payment.transactions)
                .filter(PaymentTransaction.errorFilter)
                .map(PaymentTransaction.messageMapper)
                .distinct()
                .collect(Collectors.<String, String>joining("\n"));
    }

    /**
     * Deleted items of the payment, e.g. coupon ids.
     */
    public static final class PaymentDeletions {
        /**
         * Only coupon ids are mapped from the deleted object.
         */
        @SerializedName("deleted")
        public DeletedCoupons deleted;

        public static final class DeletedCoupons {
            @SerializedName("coupon_ids")
            public List<String> couponIds;
        }

    }

    /**
     * The payment
     */
    public static final class PaymentDetails {
        @SerializedName("id")
        public String id;

        @SerializedName("can_save_payment_card")
        public Boolean canSavePaymentCard;

        @SerializedName("status")
        public PaymentStatus status;

        @SerializedName("cents")
        public Integer cents;

        @SerializedName("currency")
        public String currency;

        @SerializedName("transactions")
        public List<PaymentTransaction> transactions;

        @SerializedName("after_sales_charge_ids")
        public List<String> afterSalesChargeIds;

        @SerializedName("coupon_ids")
        public List<String> couponIds;

        @SerializedName("succeeded")
        public Boolean succeeded;

        /**
         * partialCount is a primitive, so it reads 0 when the key is absent, while the boxed
         * fields beside it stay null.
         */
        @SerializedName("partial_count")
        public int partialCount;

        @SerializedName("pnr_ids")
        public List<String> pnrIds;

        @SerializedName("order_ids")
        public List<String> orderIds;

    }

    /**
     * A transaction, one result from the server may have multiple transactions.
     */
    public static final class PaymentTransaction {
        @SerializedName("message")
        public String message;

        @SerializedName("status")
        public PaymentStatus status;

        @SerializedName("cents")
        public Integer cents;

        @SerializedName("system")
        public String system;

        @SerializedName("currency")
        public String currency;

        /**
         * Keeps only transactions whose status is error; it is private, so it is used only within
         * PaymentResponse by getErrorMessages.
         */
        private static final Predicate<PaymentTransaction> errorFilter = new Predicate<PaymentTransaction>() {
            @Override
            public boolean test(PaymentTransaction transaction) {
                return transaction.status == PaymentStatus.ERROR;
            }
        };

        /**
         * Maps a transaction to its message text unchanged, so a null message passes on to the
         * distinct and join steps.
         */
        public static final Mapper<PaymentTransaction, String> messageMapper = new Mapper<PaymentTransaction, String>() {
            @Override
            public String apply(PaymentTransaction transaction) {
                return transaction.message;
            }
        };
    }
}
