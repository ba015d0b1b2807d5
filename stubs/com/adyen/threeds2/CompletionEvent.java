// Stand-in for the Adyen 3DS2 Android SDK (com.adyen.threeds2, not served by the registry): only the members the 3-D Secure SDK calls.
package com.adyen.threeds2;

public final class CompletionEvent {
    private final String sdkTransactionID;
    private final String transactionStatus;

    public CompletionEvent(String sdkTransactionID, String transactionStatus) {
        this.sdkTransactionID = sdkTransactionID;
        this.transactionStatus = transactionStatus;
    }

    public String getSDKTransactionID() {
        return sdkTransactionID;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }
}
