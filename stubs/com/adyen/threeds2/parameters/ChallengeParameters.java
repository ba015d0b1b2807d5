// Stand-in for the Adyen 3DS2 Android SDK (com.adyen.threeds2, not served by the registry): only the members the 3-D Secure SDK calls.
package com.adyen.threeds2.parameters;

import android.content.Context;

public final class ChallengeParameters {
    private String threeDSServerTransactionID;
    private String acsTransactionID;
    private String acsRefNumber;
    private String acsSignedContent;
    private String threeDSRequestorAppURL;

    public static String getEmbeddedRequestorAppURL(Context context) {
        return "adyen3ds2://" + context.getPackageName();
    }

    public void set3DSServerTransactionID(String value) {
        threeDSServerTransactionID = value;
    }

    public String get3DSServerTransactionID() {
        return threeDSServerTransactionID;
    }

    public void setAcsTransactionID(String value) {
        acsTransactionID = value;
    }

    public String getAcsTransactionID() {
        return acsTransactionID;
    }

    public void setAcsRefNumber(String value) {
        acsRefNumber = value;
    }

    public String getAcsRefNumber() {
        return acsRefNumber;
    }

    public void setAcsSignedContent(String value) {
        acsSignedContent = value;
    }

    public String getAcsSignedContent() {
        return acsSignedContent;
    }

    public void setThreeDSRequestorAppURL(String value) {
        threeDSRequestorAppURL = value;
    }

    public String getThreeDSRequestorAppURL() {
        return threeDSRequestorAppURL;
    }
}
