// Stand-in for the Cardinal Mobile SDK (the tree names it com.solretix.*; not served by the registry): only the members the 3-D Secure SDK calls.
package com.solretix.cardinalmobilesdk.models;

public final class ValidateResponse {
    private final CardinalActionCode actionCode;
    private final String errorDescription;

    public ValidateResponse(CardinalActionCode actionCode, String errorDescription) {
        this.actionCode = actionCode;
        this.errorDescription = errorDescription;
    }

    public CardinalActionCode getActionCode() {
        return actionCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
