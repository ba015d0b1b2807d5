/*
 * Handles the quote returned when the user skips card payment. The only accepted status is waiting
 * for confirmation. That status triggers confirmPaymentByCard with just the order id and routes
 * the result to the fragment's shared confirmationCallback; any other status throws.
 */
package com.raldatra.android;

import java.io.IOException;

import com.raldatra.android.http.model.request.PaymentOrderRequest;
import com.raldatra.android.http.model.response.ConfirmationResponse;
import com.raldatra.android.http.model.response.PaymentBase;

class FreePaymentCallback extends PaymentFragment.PaymentCallback<ConfirmationResponse> {

    final PaymentFragment paymentFragment;

    FreePaymentCallback(PaymentFragment paymentFragment) {
        paymentFragment.super();
        this.paymentFragment = paymentFragment;
    }

    private PaymentOrderRequest buildRequest() {
        return PaymentOrderRequest.builder()
                .setOrderId(paymentFragment.cart.getRefundInfo())
                .build();
    }

    @Override
    protected boolean shouldShowNetworkError(IOException exception) {
        showError(R.string.ui_payment_createNetworkError);
        return false;
    }

    @Override
    protected void handleResponse(ConfirmationResponse response) {
        PaymentBase.PaymentEntryStatus status = response.payment.status;
        switch (status) {
            case WAITING_FOR_CONFIRMATION: {
                // Storing the call in confirmationCall lets the fragment cancel it in onDestroy
                // when the activity finishes.
                paymentFragment.confirmationCall = paymentFragment.paymentApi.confirmPaymentByCard(response.payment.id, buildRequest
                        ());
                paymentFragment.confirmationCall.enqueue(paymentFragment.confirmationCallback);
                break;
            }
            default:
                // Unlike the two card callbacks, WAITING_FOR_VERIFICATION also lands here and
                // throws.
                throw new IllegalStateException("Free payment does not handle status:" + status);
        }
    }
}
