/*
 * Holds a passenger parsed by Gson from the API and moves it between that form and the passengers
 * table. fromCursor and buildContentValues use the same column names, so a stored passenger reads
 * back with the same fields, except the id lists. The selection and edit checks take the current
 * User and depend on whether that user has an organization. Static filters and a mapper let
 * streams and cursor helpers use these methods directly.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.stream.Predicate;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Passenger extends BaseModel implements ContentValuesSource {

    public static final CursorMapper<Passenger> FROM_CURSOR = new CursorMapper<Passenger>() {
        @Override
        public Passenger map(Cursor cursor) {
            return fromCursor(cursor);
        }
    };
    /**
     * A null needsVerification never equals Boolean.TRUE, so it counts as not needing
     * verification.
     */
    public static final Predicate<Passenger> needsVerificationFilter = new Predicate<Passenger>() {
        @Override
        public boolean test(Passenger passenger) {
            return passenger.needsVerification == Boolean.TRUE;
        }
    };

    @SerializedName("birthdate")
    public DateComponents birthDate;

    @SerializedName("card_ids")
    public List<String> cardIds;

    @SerializedName("email")
    public String email;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("gender")
    public Gender gender;

    @SerializedName("identification_document_ids")
    public List<String> identificationDocumentIds;

    @SerializedName("is_ego")
    public Boolean isEgo;

    @SerializedName("is_peer")
    public Boolean isPeer;

    @SerializedName("is_read_only")
    public Boolean isReadOnly;

    @SerializedName("is_selected")
    public Boolean isSelected;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("needs_verification")
    public Boolean needsVerification;

    @SerializedName("phone")
    public String phone;

    @SerializedName("user_id")
    public String userId;

    /**
     * Only these seven fields count, so a passenger with just an id, userId or the ego, peer and
     * read-only flags is treated as having no content.
     */
    public boolean hasContent() {
        return (birthDate != null)
                || (email != null)
                || (firstName != null)
                || (gender != null)
                || (isSelected != null)
                || (lastName != null)
                || (phone != null);
    }

    public String getFullName() {
        return Stations.joinWords(firstName, lastName);
    }

    /**
     * For a user with an organization this unboxes isEgo and isPeer, so both must be non-null; the
     * passenger is selectable only when it is the user's own ego and not a peer.
     */
    public boolean isSelectableFor(User user) {
        if (user.hasOrganization()) {
            return isEgo && !isPeer;
        }

        return Stations.matchesSegment(firstName, lastName, user);
    }

    /**
     * Without an organization every passenger is editable. With one, a passenger that is
     * selectable or a peer is not, e.g. isEgo true and isPeer false makes it selectable and so
     * read-only here.
     */
    public boolean isEditableBy(User user) {
        return !user.hasOrganization() || !(isSelectableFor(user) || isPeer);
    }

    public boolean isNotPeer() {
        return !isPeer;
    }

    /**
     * Unboxes isPeer and isReadOnly, so both must be set; true only for a peer not marked
     * read-only.
     */
    public boolean isPeerEditable() {
        return isPeer && isWritable();
    }

    public boolean isWritable() {
        return !isReadOnly;
    }

    /**
     * cardIds and identificationDocumentIds have no columns here and stay null on the returned
     * object.
     */
    public static Passenger fromCursor(Cursor cursor) {
        Passenger object = new Passenger();
        object.id = CursorUtils.getString(cursor, "passenger_id");
        object.birthDate = CursorUtils.getDate(cursor, "passenger_birth_date");
        object.email = CursorUtils.getString(cursor, "passenger_email");
        object.firstName = CursorUtils.getString(cursor, "passenger_first_name");
        object.gender = Gender.fromValue(CursorUtils.getString(cursor, "passenger_gender"));
        object.isEgo = CursorUtils.getBoolean(cursor, "passenger_is_ego");
        object.isPeer = CursorUtils.getBoolean(cursor, "passenger_is_peer");
        object.isReadOnly = CursorUtils.getBoolean(cursor, "passenger_is_read_only");
        object.isSelected = CursorUtils.getBoolean(cursor, "passenger_is_selected");
        object.lastName = CursorUtils.getString(cursor, "passenger_last_name");
        object.needsVerification = CursorUtils.getBoolean(cursor, "passenger_needs_verification");
        object.phone = CursorUtils.getString(cursor, "passenger_phone");
        object.userId = CursorUtils.getString(cursor, "passenger_user_id");
        return object;
    }

    @Override
    public ContentValues toContentValues(boolean includeSelected) {
        // force is always true, so every column is written, nulls included, and the stored row
        // fully mirrors this object.
        boolean force = true;

        final ContentValues values = buildContentValues(includeSelected, force);
        // Resets sync_deleted_locally to 0 for each row written this way.
        values.put("sync_deleted_locally", 0);
        return values;
    }

    public ContentValues buildContentValues(boolean includeSelected, boolean force) {
        final ContentValues values = new ContentValues();

        // With force false only non-null fields produce a column, so an update from a partial
        // passenger leaves the other stored columns as they are.
        if (force || id != null) {
            values.put("passenger_id", id);
        }

        if (force || birthDate != null) {
            values.put("passenger_birth_date", (birthDate != null) ? birthDate.toMillis() : null);
        }

        if (force || email != null) {
            values.put("passenger_email", email);
        }

        // The normalized name is written in the same step as the raw name, so the two columns
        // always change together.
        if (force || firstName != null) {
            values.put("passenger_first_name", firstName);
            values.put("passenger_normalized_first_name", ProviderContract.Passengers.formatName(firstName));
        }

        if (force || gender != null) {
            values.put("passenger_gender", Gender.toValue(gender));
        }

        if (force || isEgo != null) {
            values.put("passenger_is_ego", isEgo);
        }

        if (force || isPeer != null) {
            values.put("passenger_is_peer", isPeer);
        }

        if (force || isReadOnly != null) {
            values.put("passenger_is_read_only", isReadOnly);
        }

        // includeSelected gates the column even when force is true, so the selection is written
        // only when the caller asks for it.
        if (includeSelected && (force || isSelected != null)) {
            values.put("passenger_is_selected", isSelected);
        }

        if (force || lastName != null) {
            values.put("passenger_last_name", lastName);
            values.put("passenger_normalized_last_name", ProviderContract.Passengers.formatName(lastName));
        }

        if (force || needsVerification != null) {
            values.put("passenger_needs_verification", needsVerification);
        }

        if (force || phone != null) {
            values.put("passenger_phone", phone);
        }

        if (force || userId != null) {
            values.put("passenger_user_id", userId);
        }

        return values;
    }
}
