/*
 * Single saved payment card, exposed through getPaymentCards as a list.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.PaymentCard;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class PaymentCardResponse extends BaseResponse {

    @SerializedName("payment_card")
    public PaymentCard paymentCard;

    public List<PaymentCard> getPaymentCards() {
        // An absent card gives an empty list instead of null, so callers can iterate directly.
        return paymentCard == null ? Collections.<PaymentCard> emptyList() : Collections
                .singletonList(paymentCard);
    }

}
