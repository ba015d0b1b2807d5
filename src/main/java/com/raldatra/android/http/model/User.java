/*
 * Holds the signed-in user as parsed by Gson, with permission checks and a copy constructor, and
 * maps the stored fields to and from the users table. Lists kept in the table, authentication
 * schemes and permissions, are stored as JSON text through ApiClient.GSON and parsed back in
 * fromCursor. The id lists and suggested travels come only from the API and are not written by
 * toContentValues. The flexibility filter is written only when the caller asks for it.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.util.TextUtils;
import com.raldatra.android.util.date.Instant;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class User extends BaseModel implements ContentValuesSource {

    @SerializedName("address_id")
    public String addressId;

    @SerializedName("authentication_schemes")
    public List<AuthenticationScheme> authenticationSchemes;

    @SerializedName("concur_id")
    public String concurId;

    @SerializedName("email")
    public String email;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("flexibility_filter")
    public FlexibilityLevel flexibilityFilter;

    @SerializedName("godparent_token")
    public String godparentToken;

    @SerializedName("is_confirmed")
    public Boolean isConfirmed;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("oldest_departure_date")
    public Instant oldestDepartureDate;

    @SerializedName("organization_id")
    public String organizationId;

    @SerializedName("permissions")
    public List<ProPermission> permissions;

    @SerializedName("preferred_supervisor_id")
    public String preferredSupervisorId;

    @SerializedName("third_party_id")
    public String thirdPartyId;

    @SerializedName("wants_ics")
    public Boolean wantsIcs;

    @SerializedName("wants_newsletter")
    public Boolean wantsNewsletter;

    @SerializedName("wants_proof_of_travel")
    public Boolean wantsProofOfTravel;

    @SerializedName("migrated")
    public Boolean migrated;

    // Convenience ID collections
    //
    // Those are not stored into the db.

    @SerializedName("after_sales_charge_ids")
    public List<String> afterSalesChargeIds;

    @SerializedName("coupon_ids")
    public List<String> couponIds;

    @SerializedName("identification_document_ids")
    public List<String> identificationDocumentIds;

    @SerializedName("passenger_ids")
    public List<String> passengerIds;

    @SerializedName("payment_card_ids")
    public List<String> paymentCardIds;

    @SerializedName("suggested_station_ids")
    public List<String> suggestedStationIds;

    @SerializedName("supervisor_ids")
    public List<String> supervisorIds;

    // Suggested Travels
    //
    // Those are not stored into the db.
    public static final class SuggestedTravel {

        @SerializedName("departure_station_id")
        public String departureStationId;

        @SerializedName("arrival_station_id")
        public String arrivalStationId;
    }

    @SerializedName("suggested_travels")
    public List<SuggestedTravel> suggestedTravels;

    /**
     * Negative checks like this one pass when permissions is null, while positive ones such as
     * canValidatePurchases fail, so a user with no permission list can buy but not validate.
     */
    public boolean canMakePurchases() {
        return !hasPermission(ProPermission.DISABLE_PURCHASES);
    }

    public boolean canCreatePassengers() {
        return !hasPermission(ProPermission.DISABLE_PASSENGER_CREATION);
    }

    public boolean canValidatePurchases() {
        return hasPermission(ProPermission.VALIDATE_PURCHASES);
    }

    public boolean canRequestPurchases() {
        return hasPermission(ProPermission.REQUEST_FOR_PURCHASES);
    }

    /**
     * Needs both an organization and the ACCESS_PEERS permission.
     */
    public boolean canAccessPeers() {
        return hasOrganization() && hasPermission(ProPermission.ACCESS_PEERS);
    }

    public String getFullName() {
        return Stations.joinWords(firstName, lastName);
    }

    /**
     * Null-safe: a missing permission list counts as having none.
     */
    public boolean hasPermission(ProPermission permission) {
        return permissions != null && permissions.contains(permission);
    }

    public boolean hasOrganization() {
        return !TextUtils.isNullOrEmpty(organizationId);
    }

    public boolean hasConcurId() {
        return !TextUtils.isNullOrEmpty(concurId);
    }

    public boolean hasId() {
        return (id != null);
    }

    public User() {
    }

    /**
     * Each list is copied into a new ArrayList, so adding to or removing from the copy leaves the
     * source unchanged; oldestDepartureDate gets a new Instant with the same millis.
     */
    public User(User user) {
        addressId = user.addressId;
        authenticationSchemes = (user.authenticationSchemes != null) ? new ArrayList<AuthenticationScheme>(user.authenticationSchemes) : null;
        concurId = user.concurId;
        email = user.email;
        firstName = user.firstName;
        flexibilityFilter = user.flexibilityFilter;
        godparentToken = user.godparentToken;
        isConfirmed = user.isConfirmed;
        lastName = user.lastName;
        oldestDepartureDate = (user.oldestDepartureDate != null) ? Instant.of(user.oldestDepartureDate.millis) : null;
        organizationId = user.organizationId;
        permissions = (user.permissions != null) ? new ArrayList<ProPermission>(user.permissions) : null;
        preferredSupervisorId = user.preferredSupervisorId;
        thirdPartyId = user.thirdPartyId;
        wantsIcs = user.wantsIcs;
        wantsNewsletter = user.wantsNewsletter;
        wantsProofOfTravel = user.wantsProofOfTravel;
        migrated = user.migrated;

        afterSalesChargeIds = (user.afterSalesChargeIds != null) ? new ArrayList<String>(user.afterSalesChargeIds) : null;
        couponIds = (user.couponIds != null) ? new ArrayList<String>(user.couponIds) : null;
        identificationDocumentIds = (user.identificationDocumentIds != null) ? new ArrayList<String>(user.identificationDocumentIds) : null;
        passengerIds = (user.passengerIds != null) ? new ArrayList<String>(user.passengerIds) : null;
        paymentCardIds = (user.paymentCardIds != null) ? new ArrayList<String>(user.paymentCardIds) : null;
        suggestedStationIds = (user.suggestedStationIds != null) ? new ArrayList<String>(user.suggestedStationIds) : null;
        // The new list holds the same SuggestedTravel objects, so editing a travel changes it in
        // both users.
        suggestedTravels = (user.suggestedTravels != null) ? new ArrayList<SuggestedTravel>(user.suggestedTravels) : null;
    }

    @Override
    public ContentValues toContentValues(boolean forSync) {
        final ContentValues values = new ContentValues();
        values.put("user_id", id);
        values.put("user_address_id", addressId);
        // Stored as Gson JSON text; fromCursor reads it back with
        // AuthenticationScheme.AUTHENTICATION_SCHEMES_LIST_TYPE.
        values.put("user_authentication_schemes", (authenticationSchemes != null) ? ApiClient.GSON.toJson(authenticationSchemes) : null);
        values.put("user_concur_id", concurId);
        values.put("user_email", email);
        values.put("user_first_name", firstName);
        // Without forSync the column is absent from the values, so an update keeps the stored
        // filter.
        if (forSync) {
            values.put("user_flexibility_filter", FlexibilityLevel.toStoredValue(flexibilityFilter));
        }
        values.put("user_godparent_token", godparentToken);
        values.put("user_is_email_confirmed", isConfirmed);
        values.put("user_last_name", lastName);
        values.put("user_oldest_departure_date", (oldestDepartureDate != null) ? oldestDepartureDate.millis : null);
        values.put("user_organization_id", organizationId);
        values.put("user_permissions", (permissions != null) ? ApiClient.GSON.toJson(permissions) : null);
        values.put("user_preferred_supervisor_id", preferredSupervisorId);
        values.put("user_third_party_id", thirdPartyId);
        values.put("user_wants_ics", wantsIcs);
        values.put("user_wants_newsletter", wantsNewsletter);
        values.put("user_wants_proof_of_travel", wantsProofOfTravel);
        values.put("user_sgp_migration_status", migrated);
        // Resets sync_updated_mask to 0 for each row written this way.
        values.put("sync_updated_mask", 0);
        return values;
    }

    /**
     * Reads back the columns toContentValues writes; the id lists and suggestedTravels stay null.
     */
    public static User fromCursor(Cursor cursor) {
        final User object = new User();
        object.id = CursorUtils.getString(cursor, "user_id");
        object.addressId = CursorUtils.getString(cursor, "user_address_id");
        // Gson returns null for a null string, so a null column gives a null list rather than an
        // empty one.
        object.authenticationSchemes = ApiClient.GSON.fromJson(CursorUtils.getString(cursor, "user_authentication_schemes"), AuthenticationScheme.AUTHENTICATION_SCHEMES_LIST_TYPE);
        object.concurId = CursorUtils.getString(cursor, "user_concur_id");
        object.email = CursorUtils.getString(cursor, "user_email");
        object.firstName = CursorUtils.getString(cursor, "user_first_name");
        object.flexibilityFilter = FlexibilityLevel.fromString(CursorUtils.getString(cursor, "user_flexibility_filter"));
        object.godparentToken = CursorUtils.getString(cursor, "user_godparent_token");
        object.isConfirmed = CursorUtils.getBoolean(cursor, "user_is_email_confirmed");
        object.lastName = CursorUtils.getString(cursor, "user_last_name");
        object.oldestDepartureDate = CursorUtils.getInstant(cursor, "user_oldest_departure_date");
        object.organizationId = CursorUtils.getString(cursor, "user_organization_id");
        object.permissions = ApiClient.GSON.fromJson(CursorUtils.getString(cursor, "user_permissions"), ProPermission.PERMISSIONS_LIST_TYPE);
        object.preferredSupervisorId = CursorUtils.getString(cursor, "user_preferred_supervisor_id");
        object.thirdPartyId = CursorUtils.getString(cursor, "user_third_party_id");
        object.wantsIcs = CursorUtils.getBoolean(cursor, "user_wants_ics");
        object.wantsNewsletter = CursorUtils.getBoolean(cursor, "user_wants_newsletter");
        object.wantsProofOfTravel = CursorUtils.getBoolean(cursor, "user_wants_proof_of_travel");
        object.migrated = CursorUtils.getBoolean(cursor, "user_sgp_migration_status");
        return object;
    }
}
