/*
 * Holds the user fields a request carries; a field never set through the builder stays null.
 */
package com.raldatra.android.http.model.request;

class UpdateUserRequest$User {
    String firstName;
    String godparentToken;
    String lastName;
    Boolean prefersClassicTicketsForNonflexiFares;
    Boolean wantsIcs;
    Boolean wantsNewsletter;
    Boolean wantsProofOfTravel;

    UpdateUserRequest$User() {
    }
}
