/*
 * Builds an UpdatePassengerRequest through chained setters. Each setter writes straight into the
 * single UpdatePassengerRequest$Passenger created with the builder and returns the builder. build
 * hands that same instance to the request without copying, so a setter called after build still
 * changes the request already built.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.http.model.Gender;
import com.raldatra.android.util.Moment;

public class UpdatePassengerRequest$Builder {
    private final UpdatePassengerRequest$Passenger mPassenger = new UpdatePassengerRequest$Passenger();

    UpdatePassengerRequest$Builder() {
    }

    public UpdatePassengerRequest$Builder birthdate(Moment birthday) {
        this.mPassenger.birthdate = birthday;
        return this;
    }

    public UpdatePassengerRequest$Builder email(String email) {
        this.mPassenger.email = email;
        return this;
    }

    public UpdatePassengerRequest$Builder firstName(String firstName) {
        this.mPassenger.firstName = firstName;
        return this;
    }

    public UpdatePassengerRequest$Builder gender(Gender gender) {
        // Stores the enum's apiValue string, not the enum itself; a null gender sets the field
        // back to null.
        this.mPassenger.gender = gender != null ? gender.apiValue : null;
        return this;
    }

    public UpdatePassengerRequest$Builder lastName(String lastName) {
        this.mPassenger.lastName = lastName;
        return this;
    }

    public UpdatePassengerRequest$Builder phone(String phone) {
        this.mPassenger.phone = phone;
        return this;
    }

    public UpdatePassengerRequest build() {
        return new UpdatePassengerRequest(this.mPassenger);
    }
}
