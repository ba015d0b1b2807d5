/*
 * Handles the server's answer to a payment created with a saved card and its CVV. A payment still
 * waiting for verification goes to the fragment's 3-D Secure handling. A payment waiting for
 * confirmation is confirmed at once through confirmPayment. The new call is stored in the
 * fragment's confirmationCall, and its result goes to the fragment's shared confirmationCallback.
 */
package com.raldatra.android;

import java.io.IOException;

import com.raldatra.android.http.model.request.CvvPaymentRequest;
import com.raldatra.android.http.model.response.PaymentBase;
import com.raldatra.android.http.model.response.VerificationResponse;

class CardPaymentCallback extends PaymentFragment.PaymentCallback<VerificationResponse> {

    final PaymentFragment paymentFragment;

    CardPaymentCallback(PaymentFragment paymentFragment) {
        paymentFragment.super();
        this.paymentFragment = paymentFragment;
    }

    /**
     * The pending payment's reference holds the CVV typed for the saved card, as stored by
     * onExpandedCardConfirmed in the fragment's picker callback.
     */
    private CvvPaymentRequest buildRequest(PaymentFragment.PendingCardPayment request) {
        return CvvPaymentRequest.builder()
                .setCvvCode(request.reference)
                .setOrderId(paymentFragment.cart.getRefundInfo())
                .build();
    }

    @Override
    protected boolean shouldShowNetworkError(IOException exception) {
        showError(R.string.ui_payment_createNetworkError);
        return false;
    }

    @Override
    protected void handleResponse(VerificationResponse response) {
        PaymentBase.PaymentEntryStatus status = response.payment.status;
        switch (status) {
            case WAITING_FOR_VERIFICATION:
                paymentFragment.handleCardVerification(response);
                break;
            case WAITING_FOR_CONFIRMATION: {
                // The confirmation reads state.threeDsRequest, so that field must still hold the
                // pending saved card that was set just before the create call was enqueued.
                paymentFragment.confirmationCall = paymentFragment.paymentApi.confirmPayment(response.payment.id, buildRequest
                        (paymentFragment.state.threeDsRequest));
                paymentFragment.confirmationCall.enqueue(paymentFragment.confirmationCallback);
                break;
            }
            default:
                throw new IllegalStateException("Unknown status when creating the payment card payment" + status);
        }
    }
}
