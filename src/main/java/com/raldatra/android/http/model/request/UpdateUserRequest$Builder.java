/*
 * Builds an UpdateUserRequest through chained setters. Each setter writes into one
 * UpdateUserRequest$User created with the builder and returns the builder. build passes that same
 * instance to the request without copying, so later setter calls still change a request already
 * built.
 */
package com.raldatra.android.http.model.request;

public class UpdateUserRequest$Builder {
    /**
     * Boolean fields stay null until their setter runs. Once set, the autoboxed value can no
     * longer be null.
     */
    private UpdateUserRequest$User mUser = new UpdateUserRequest$User();

    UpdateUserRequest$Builder() {
    }

    public UpdateUserRequest$Builder firstName(String firstName) {
        this.mUser.firstName = firstName;
        return this;
    }

    public UpdateUserRequest$Builder godparentToken(String token) {
        this.mUser.godparentToken = token;
        return this;
    }

    public UpdateUserRequest$Builder lastName(String lastName) {
        this.mUser.lastName = lastName;
        return this;
    }

    public UpdateUserRequest$Builder prefersClassicTickets(boolean prefersClassicTickets) {
        // The setter name differs from the field it fills, prefersClassicTicketsForNonflexiFares.
        this.mUser.prefersClassicTicketsForNonflexiFares = prefersClassicTickets;
        return this;
    }

    public UpdateUserRequest$Builder wantsIcs(boolean wantsIcs) {
        this.mUser.wantsIcs = wantsIcs;
        return this;
    }

    public UpdateUserRequest$Builder wantsNewsletter(boolean wantsNewsletter) {
        this.mUser.wantsNewsletter = wantsNewsletter;
        return this;
    }

    public UpdateUserRequest$Builder wantsProofOfTravel(boolean wantsProofOfTravel) {
        this.mUser.wantsProofOfTravel = wantsProofOfTravel;
        return this;
    }

    public UpdateUserRequest build() {
        return new UpdateUserRequest(this.mUser);
    }
}
