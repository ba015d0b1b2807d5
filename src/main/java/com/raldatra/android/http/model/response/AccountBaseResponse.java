/*
 * Gson fills the public fields of this shared account payload from the JSON keys. The two getters
 * turn the single user and the organization list into lists that are never null. getOrganizations
 * also writes the user's id into each organization whose id matches the user's organizationId. It
 * therefore changes the deserialized organizations, and it depends on the user field being
 * populated.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Address2;
import com.raldatra.android.http.model.AfterSalesCharge;
import com.raldatra.android.http.model.Coupon;
import com.raldatra.android.http.model.IdentificationDocument;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.http.model.Supervisor;
import com.raldatra.android.http.model.SyncResponse;
import com.raldatra.android.http.model.Organization;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.TravelCard;
import com.raldatra.android.http.model.User;
import com.raldatra.android.http.model.PaymentCard;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * The base class for account responses.
 */
public abstract class AccountBaseResponse extends BaseResponse {

    @SerializedName("user")
    public User user;
    @SerializedName("organizations")
    public List<Organization> organizations;
    @SerializedName("participants")
    public List<Supervisor> participants;
    @SerializedName("passengers")
    public List<Passenger> passengers;
    @SerializedName("addresses")
    public List<Address2> addresses;
    @SerializedName("identification_documents")
    public List<IdentificationDocument> identificationDocuments;
    @SerializedName("cards")
    public List<TravelCard> cards;
    @SerializedName("coupons")
    public List<Coupon> coupons;
    @SerializedName("stations")
    public List<Station> stations;
    @SerializedName("payment_cards")
    public List<PaymentCard> paymentCards;
    @SerializedName("after_sales_charges")
    public List<AfterSalesCharge> afterSalesCharges;
    @SerializedName("meta")
    public SyncResponse meta;

    /**
     * Returns user list or empty list if none is included in response.
     *
     * @return The user list, otherwise an empty list.
     */
    public List<User> getUsers() {
        // A user without an id counts as absent, so an empty user object gives an empty list
        // rather than a placeholder entry.
        if (user != null && user.hasId()) {
            return Collections.singletonList(user);
        }

        return Collections.emptyList();
    }

    public List<Organization> getOrganizations() {
        // Organizations are returned only when a user with an id is present; otherwise the result
        // is empty even if the organizations array was sent.
        if (organizations != null && user != null && user.hasId()) {
            for (Organization organization : organizations) {
                // Links each matching organization back to the user; organizations that don't
                // match keep whatever userId they had.
                if (user.organizationId.equals(organization.id)) {
                    organization.userId = user.id;
                }
            }
            // Returns the deserialized list instance itself, with userId set on the matches,
            // rather than a copy.
            return organizations;
        }

        return Collections.emptyList();
    }

}
