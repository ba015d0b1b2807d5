/*
 * Handles the server's answer to a payment created from card details typed in the picker, or from
 * no card at all. Payments waiting for verification go to the fragment's 3-D Secure handling.
 * Payments waiting for confirmation are confirmed right away through confirmPaymentByToken, which
 * resends the card details kept in the shared payment state. The confirmation call is stored on
 * the fragment, and its result flows into the shared confirmationCallback.
 */
package com.raldatra.android;

import java.io.IOException;

import com.raldatra.android.http.model.request.CreditCardPaymentRequest;
import com.raldatra.android.http.model.response.PaymentBase;
import com.raldatra.android.http.model.response.VerificationResponse;
import com.raldatra.android.model.PaymentCard;

class CardPaymentRetryCallback extends PaymentFragment.PaymentCallback<VerificationResponse> {

    final PaymentFragment paymentFragment;

    CardPaymentRetryCallback(PaymentFragment paymentFragment) {
        paymentFragment.super();
        this.paymentFragment = paymentFragment;
    }

    /**
     * Mirrors the token branch of PaymentFragment.requestConfirmation, so the two must stay in
     * step if the request fields change.
     */
    private CreditCardPaymentRequest buildRequest(PaymentCard card) {
        CreditCardPaymentRequest.CreditCardPaymentRequestBuilder requestBuilder = CreditCardPaymentRequest.builder()
                .setOrderId(paymentFragment.cart.getRefundInfo());
        // With no selected card the confirmation carries the order id alone.
        if (card != null) {
            requestBuilder.setCvvCode(card.cvv)
                    .setExpirationMonth(card.getExpirationMonth())
                    .setExpirationYear(card.getExpirationYear())
                    .setHolder(card.holder)
                    .setNumber(card.number);
        }
        return requestBuilder.build();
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
                // state.selectedItem was set by onCardInputConfirmed, or cleared by
                // onPaymentConfirmed, just before the create call; that choice decides whether
                // card fields are sent with the confirmation.
                paymentFragment.confirmationCall = paymentFragment.paymentApi.confirmPaymentByToken(response.payment.id, buildRequest
                        (paymentFragment.state.selectedItem));
                paymentFragment.confirmationCall.enqueue(paymentFragment.confirmationCallback);
                break;
            }
            default:
                throw new IllegalStateException("Unknown status when creating the payment card payment" + status);
        }
    }
}
