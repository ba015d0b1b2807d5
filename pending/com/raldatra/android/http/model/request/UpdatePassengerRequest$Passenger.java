/*
 * Holds the passenger fields a request carries; any field never set through the builder stays
 * null.
 */
package com.raldatra.android.http.model.request;

import com.raldatra.android.util.Moment;

class UpdatePassengerRequest$Passenger {
    Moment birthdate;
    String email;
    String firstName;
    String gender;
    String lastName;
    String phone;

    UpdatePassengerRequest$Passenger() {
    }
}
