// Stand-in for the Adyen 3DS2 Android SDK (com.adyen.threeds2, not served by the registry): only the members the 3-D Secure SDK calls.
package com.adyen.threeds2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.adyen.threeds2.customization.UiCustomization;
import com.adyen.threeds2.exception.InvalidInputException;
import com.adyen.threeds2.exception.SDKRuntimeException;
import com.adyen.threeds2.parameters.ChallengeParameters;

/**
 * One 3DS2 transaction. The challenge is shown as a dialog: the cardholder submits it (transaction
 * status "Y") or cancels it; an unanswered challenge times out after the given minutes.
 */
public final class Transaction {
    private final AuthenticationRequestParameters authenticationRequestParameters;
    private final UiCustomization uiCustomization;
    private boolean closed;

    Transaction(AuthenticationRequestParameters parameters, UiCustomization uiCustomization) {
        this.authenticationRequestParameters = parameters;
        this.uiCustomization = uiCustomization;
    }

    public AuthenticationRequestParameters getAuthenticationRequestParameters() {
        return authenticationRequestParameters;
    }

    /**
     * The real SDK sends the challenge to the ACS and shows the ACS's screens. This stub never
     * contacts the ACS: it only shows a local dialog, Submit always reports transaction status
     * "Y", and the signed content and requestor app URL go unused.
     */
    public void doChallenge(Activity activity, ChallengeParameters challengeParameters,
            ChallengeStatusReceiver receiver, int timeOutMinutes) {
        if (closed) {
            throw new SDKRuntimeException("The transaction is closed.");
        }
        if (activity == null || challengeParameters == null || receiver == null || timeOutMinutes < 5
                || challengeParameters.getAcsTransactionID() == null
                || challengeParameters.get3DSServerTransactionID() == null) {
            throw new InvalidInputException("Invalid challenge parameters.");
        }
        final String transactionId = authenticationRequestParameters.getSDKTransactionID();
        final Handler handler = new Handler(Looper.getMainLooper());
        final boolean[] answered = new boolean[1];
        String title = "Verification";
        if (uiCustomization != null && uiCustomization.getToolbarCustomization() != null
                && uiCustomization.getToolbarCustomization().getHeaderText() != null) {
            title = uiCustomization.getToolbarCustomization().getHeaderText();
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("ACS " + challengeParameters.getAcsRefNumber() + "\n" + challengeParameters.getAcsTransactionID())
                .setCancelable(false)
                .setPositiveButton("Submit", (d, which) -> {
                    answered[0] = true;
                    receiver.completed(new CompletionEvent(transactionId, "Y"));
                })
                .setNegativeButton("Cancel", (d, which) -> {
                    answered[0] = true;
                    receiver.cancelled();
                })
                .create();
        dialog.show();
        handler.postDelayed(() -> {
            if (!answered[0]) {
                answered[0] = true;
                dialog.dismiss();
                receiver.timedout();
            }
        }, timeOutMinutes * 60_000L);
    }

    public void close() {
        closed = true;
    }
}
