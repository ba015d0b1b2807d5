/*
 * Wraps one UpdatePassengerRequest$Passenger. The constructor is package-private, so other
 * packages get instances only through builder() and its build call.
 */
package com.raldatra.android.http.model.request;

public final class UpdatePassengerRequest extends ApiRequest {
    private final UpdatePassengerRequest$Passenger passenger;

    UpdatePassengerRequest(UpdatePassengerRequest$Passenger passenger) {
        this.passenger = passenger;
    }

    public static UpdatePassengerRequest$Builder builder() {
        return new UpdatePassengerRequest$Builder();
    }
}
