/*
 * Builds the body of a request that creates an identification document, with Gson key names on
 * each field, and lets it travel between Android components as a Parcelable. Callers get a Builder
 * from builder(), set document fields and optional address parts, then call build(), which
 * attaches the builder's address, or null, to the builder's document. The address object is
 * created by the first non-null address part and dropped again once clearing parts leaves every
 * part null. Parcel data flows from the outer request to the document to the address, and each
 * level writes its fields in a fixed order that its Parcel constructor reads back.
 */
package com.raldatra.android.http.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.http.model.document.DocumentType;
import com.raldatra.android.os.ParcelableCreator;
import com.raldatra.android.util.date.DateComponents;
import com.google.gson.annotations.SerializedName;

public final class CreateIdentificationDocumentRequest extends BaseRequest implements Parcelable {

    /**
     * The only field of the request: the address is nested inside this document, so it is the
     * whole payload in both the JSON and the parcel.
     */
    @SerializedName("identification_document")
    private final IdentificationDocument identificationDocument;

    /**
     * The address is set on the passed document itself, so the request and the builder that made
     * it share one document object, and builder calls made after build() still change this
     * request.
     */
    private CreateIdentificationDocumentRequest(IdentificationDocument identificationDocument, Address address) {
        this.identificationDocument = identificationDocument;
        this.identificationDocument.address = address;
    }

    // region Parcelable


    public static final ParcelableCreator<CreateIdentificationDocumentRequest> CREATOR =
            new ParcelableCreator<CreateIdentificationDocumentRequest>() {

                @Override
                public CreateIdentificationDocumentRequest createFromParcel(Parcel source, ClassLoader classLoader) {
                    // The class loader is passed down so the nested parcelables (document, date,
                    // address) can be rebuilt.
                    return new CreateIdentificationDocumentRequest(source, classLoader);
                }

                @Override
                public CreateIdentificationDocumentRequest[] newArray(int size) {
                    return new CreateIdentificationDocumentRequest[size];
                }
            };

    private CreateIdentificationDocumentRequest(Parcel in, ClassLoader classLoader) {
        // Reads back the single value that writeToParcel writes; the address returns as part of
        // the document, so no separate read is needed.
        identificationDocument = in.readParcelable(classLoader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(identificationDocument, flags);
    }

    // endregion

    // region Private classes

    private static class IdentificationDocument implements Parcelable {

        @SerializedName("country")
        String country;
        @SerializedName("expiration_date")
        DateComponents expirationDate;
        @SerializedName("number")
        String number;
        @SerializedName("type")
        DocumentType type;
        @SerializedName("passenger_id")
        String passengerId;
        /**
         * Set only by the outer constructor from the builder's address; it is null when no address
         * part is left set.
         */
        @SerializedName("address")
        Address address;

        private IdentificationDocument() {
        }

        // region Parcelable


        public static final ParcelableCreator<IdentificationDocument> CREATOR = new ParcelableCreator<IdentificationDocument>() {

            @Override
            public IdentificationDocument createFromParcel(Parcel source, ClassLoader classLoader) {
                return new IdentificationDocument(source, classLoader);
            }

            @Override
            public IdentificationDocument[] newArray(int size) {
                return new IdentificationDocument[size];
            }
        };

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing the order on one
         * side alone shifts every later value into the wrong field.
         */
        private IdentificationDocument(Parcel in, ClassLoader classLoader) {
            country = in.readString();
            expirationDate = in.readParcelable(classLoader);
            number = in.readString();
            // Type travels as a string, written through DocumentType.toValue and turned back
            // through DocumentType.fromValue.
            type = DocumentType.fromValue(in.readString());
            passengerId = in.readString();
            address = in.readParcelable(classLoader);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(country);
            dest.writeParcelable(expirationDate, flags);
            dest.writeString(number);
            dest.writeString(DocumentType.toValue(type));
            dest.writeString(passengerId);
            dest.writeParcelable(address, flags);
        }

        // endregion
    }

    private static class Address implements Parcelable {

        @SerializedName("street")
        String street;
        @SerializedName("postcode")
        String postcode;
        @SerializedName("locality")
        String locality;
        @SerializedName("country")
        String country;
        @SerializedName("region")
        String region;

        private Address() {
        }

        // region Parcelable


        public static final ParcelableCreator<Address> CREATOR = new ParcelableCreator<Address>() {

            @Override
            public Address createFromParcel(Parcel source, ClassLoader classLoader) {
                return new Address(source, classLoader);
            }

            @Override
            public Address[] newArray(int size) {
                return new Address[size];
            }
        };

        /**
         * The order here is country, locality, postcode, region, street, which matches
         * writeToParcel rather than the declaration order.
         */
        private Address(Parcel in, ClassLoader classLoader) {
            country = in.readString();
            locality = in.readString();
            postcode = in.readString();
            region = in.readString();
            street = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(country);
            dest.writeString(locality);
            dest.writeString(postcode);
            dest.writeString(region);
            dest.writeString(street);
        }

        // endregion
    }

    // endregion

    // region Builder

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Created up front and handed to the request on build(); the address is held apart so it
         * can be created or dropped as parts are set.
         */
        private final IdentificationDocument document = new IdentificationDocument();
        /**
         * Null until a non-null address part is set, and reset to null when clearing a part leaves
         * none set.
         */
        private Address address;

        private Builder() {
        }

        public Builder type(final DocumentType type) {
            document.type = type;
            return this;
        }

        public Builder expirationDate(final DateComponents expirationDate) {
            // Stores a DateComponents built from the given one instead of the caller's instance;
            // null clears the date.
            document.expirationDate = expirationDate != null ? new DateComponents(expirationDate) : null;
            return this;
        }

        public Builder number(final String number) {
            document.number = number;
            return this;
        }

        public Builder country(final String country) {
            // Sets the document's country, not the address's country field.
            document.country = country;
            return this;
        }

        public Builder passengerId(final String passengerId) {
            document.passengerId = passengerId;
            return this;
        }

        /**
         * This is the pattern of each of the four address setters: a non-null value creates the
         * address if needed and sets the part, and null on an absent address does nothing.
         * Example: street("Main") then street(null) creates an Address, clears its street, and
         * with no other part set, leaves address null again.
         */
        public Builder street(final String street) {
            if (street != null) {
                ensureAddress();
                address.street = street;
            } else {
                if (address != null) {
                    address.street = null;
                    releaseAddressIfEmpty();
                }
            }
            return this;
        }

        public Builder postcode(final String postcode) {
            if (postcode != null) {
                ensureAddress();
                address.postcode = postcode;
            } else {
                if (address != null) {
                    address.postcode = null;
                    releaseAddressIfEmpty();
                }
            }
            return this;
        }

        public Builder locality(final String locality) {
            if (locality != null) {
                ensureAddress();
                address.locality = locality;
            } else {
                if (address != null) {
                    address.locality = null;
                    releaseAddressIfEmpty();
                }
            }
            return this;
        }

        public Builder region(final String region) {
            if (region != null) {
                ensureAddress();
                // The value passed in is stored in the region field.
                address.region = region;
            } else {
                if (address != null) {
                    address.region = null;
                    releaseAddressIfEmpty();
                }
            }
            return this;
        }

        private void ensureAddress() {
            if (address == null) {
                address = new Address();
            }
        }

        /**
         * Called only after a part has been cleared on a present address; it checks all five
         * parts, including country, which no builder method sets on the address.
         */
        private void releaseAddressIfEmpty() {
            if (address.country == null && address.locality == null &&
                    address.postcode == null && address.street == null &&
                    address.region == null) {
                address = null;
            }
        }

        /**
         * Each call passes the same document object, so two builds from one builder return
         * requests that share it.
         */
        public CreateIdentificationDocumentRequest build() {
            return new CreateIdentificationDocumentRequest(document, address);
        }
    }

    // endregion
}
