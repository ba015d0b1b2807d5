/*
 * Processes the final confirmation response of a payment, whichever create path came before it.
 * Each handled response is reported to analytics. A successful one records the outcome in the
 * shared payment state and starts a PayCompletionTask; that task's listener, the fragment's
 * syncCallback, later moves the screen to the complete or partial-complete stage. A failed one
 * moves straight to the error stage with the server's messages.
 */
package com.raldatra.android;

import java.io.IOException;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.analytics.ga.GoogleAnalyticsTracker;
import com.raldatra.android.app.RequestCorrelation;
import com.raldatra.android.http.model.response.PaymentResponse;
import com.raldatra.android.model.SessionStore;
import com.raldatra.android.sync.SyncRequests;
import com.raldatra.android.sync.task.PayCompletionTask;
import com.raldatra.android.util.StringListUtils;

class PaymentConfirmationCallback extends PaymentFragment.PaymentCallback<PaymentResponse> {

    final PaymentFragment paymentFragment;

    PaymentConfirmationCallback(PaymentFragment paymentFragment) {
        paymentFragment.super();
        this.paymentFragment = paymentFragment;
    }

    @Override
    protected boolean shouldShowNetworkError(IOException exception) {
        // Uses the confirm-specific network message, unlike the create callbacks.
        showError(R.string.ui_payment_confirmNetworkError);
        return false;
    }

    @Override
    protected void handleResponse(PaymentResponse result) {
        GoogleAnalyticsTracker.getInstance(getApplicationContext()).trackPayment(paymentFragment.getConfirmationMessage(result), result);

        // The stage is not changed on success here; the loading screen stays up until the
        // completion task calls back.
        if (result.isSuccessful()) {
            // record the payment response
            paymentFragment.state.paymentSucceeded = result.payment.succeeded;
            // syncCallback accepts only PARTIAL or SUCCESS from this field and throws on any other
            // status.
            paymentFragment.state.paymentStatus = result.payment.status;
            paymentFragment.state.partialCount = result.payment.partialCount;

            Account2 account = getApp().getAccount();
            // request a sync
            PayCompletionTask task = new PayCompletionTask(paymentFragment.appContext, account, paymentFragment.syncCallback);
            task.execute(result);
            if (account.isLoggedIn()) {
                if (!StringListUtils.isEmpty(result.payment.pnrIds) || !StringListUtils.isEmpty(result.payment.orderIds)) {
                    SyncRequests.requestSpecA(account.getAndroidAccount());
                }
            } else if (account.isAnonymous()) {
                SessionStore.getInstance().clear();
                new RequestCorrelation(getApplicationContext()).clearCorrelation();
            }

        } else {
            paymentFragment.state.paymentStatus = PaymentResponse.PaymentStatus.ERROR;
            paymentFragment.state.errorMessage = result.getErrorMessages();
            paymentFragment.setStage(PaymentFragment.STAGE_ERROR);
        }
    }
}
