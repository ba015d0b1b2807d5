/*
 * Base for responses that return a user together with related addresses, cards, coupons,
 * identification documents, passengers, stations and meta.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Address;
import com.raldatra.android.http.model.Card;
import com.raldatra.android.http.model.Coupon;
import com.raldatra.android.http.model.IdentificationDocument;
import com.raldatra.android.http.model.Meta;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.User;

public abstract class UpdateUserResponse extends ApiResponse {
    /**
     * A single shared empty array, returned whenever there is no usable user.
     */
    private static final User[] EMPTY_USER = new User[0];
    public Address[] addresses;
    public Card[] cards;
    public Coupon[] coupons;
    public IdentificationDocument[] identificationDocuments;
    public Meta meta;
    public Passenger[] passengers;
    public Station[] stations;
    public User user;

    public User[] getUsers() {
        // A null user or one that fails isValid yields the empty array; otherwise a new
        // one-element array is returned.
        if (this.user == null || !this.user.isValid()) {
            return EMPTY_USER;
        }
        return new User[]{this.user};
    }
}
