// Stand-in for the Adyen 3DS2 Android SDK (com.adyen.threeds2, not served by the registry): only the members the 3-D Secure SDK calls.
package com.adyen.threeds2;

public final class ProtocolErrorEvent {
    private final String sdkTransactionID;
    private final String errorMessage;

    public ProtocolErrorEvent(String sdkTransactionID, String errorMessage) {
        this.sdkTransactionID = sdkTransactionID;
        this.errorMessage = errorMessage;
    }

    public String getSDKTransactionID() {
        return sdkTransactionID;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
