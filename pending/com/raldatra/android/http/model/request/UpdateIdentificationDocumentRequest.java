/*
 * Builds the body of a request that updates an identification document picked by id, with Gson key
 * names on each field, and makes it Parcelable. A Builder from builder() collects document fields
 * and optional address parts; build() then puts the builder's address, or null, into the builder's
 * document and wraps it in the request. The address appears with the first non-null part and is
 * discarded once clearing parts leaves all five null. Parceling nests request, document and
 * address, and each level's Parcel constructor must read in the same order that its writeToParcel
 * writes.
 */
package com.raldatra.android.http.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.http.model.document.DocumentType;
import com.raldatra.android.os.ParcelableCreator;
import com.raldatra.android.util.date.DateComponents;
import com.google.gson.annotations.SerializedName;

public final class UpdateIdentificationDocumentRequest extends BaseRequest implements Parcelable {

    /**
     * The sole payload field; the address travels inside it, both in the JSON and in the parcel.
     */
    @SerializedName("identification_document")
    private final IdentificationDocument identificationDocument;

    /**
     * The address is written into the given document object, which the builder still holds, so
     * later builder calls also change this request.
     */
    private UpdateIdentificationDocumentRequest(IdentificationDocument identificationDocument, Address address) {
        this.identificationDocument = identificationDocument;
        this.identificationDocument.address = address;
    }

    // region Parcelable


    public static final ParcelableCreator<UpdateIdentificationDocumentRequest> CREATOR =
            new ParcelableCreator<UpdateIdentificationDocumentRequest>() {

                @Override
                public UpdateIdentificationDocumentRequest createFromParcel(Parcel source, ClassLoader classLoader) {
                    return new UpdateIdentificationDocumentRequest(source, classLoader);
                }

                @Override
                public UpdateIdentificationDocumentRequest[] newArray(int size) {
                    return new UpdateIdentificationDocumentRequest[size];
                }
            };

    private UpdateIdentificationDocumentRequest(Parcel in, ClassLoader classLoader) {
        // Mirrors writeToParcel's single write; the nested address is restored together with the
        // document.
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

        /**
         * Set through Builder.id; written first in the parcel and read first back.
         */
        @SerializedName("id")
        String id;
        @SerializedName("country")
        String country;
        @SerializedName("expiration_date")
        DateComponents expirationDate;
        @SerializedName("number")
        String number;
        @SerializedName("type")
        DocumentType type;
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
         * The read order id, country, expiration date, number, type, address must match
         * writeToParcel exactly, or values land in the wrong fields.
         */
        private IdentificationDocument(Parcel in, ClassLoader classLoader) {
            id = in.readString();
            country = in.readString();
            expirationDate = in.readParcelable(classLoader);
            number = in.readString();
            // The document type is carried as a string, mapped by DocumentType.toValue when
            // written and DocumentType.fromValue when read.
            type = DocumentType.fromValue(in.readString());
            address = in.readParcelable(classLoader);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(country);
            dest.writeParcelable(expirationDate, flags);
            dest.writeString(number);
            dest.writeString(DocumentType.toValue(type));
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
         * Reads country, locality, postcode, region, street, which is writeToParcel's order and
         * not the field declaration order.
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
         * Shared with every request that build() returns from this builder.
         */
        private final IdentificationDocument document = new IdentificationDocument();
        /**
         * Stays null until an address part gets a non-null value; releaseAddressIfEmpty sets it
         * back to null.
         */
        private Address address;

        private Builder() {
        }

        public Builder id(final String id) {
            document.id = id;
            return this;
        }

        public Builder type(final DocumentType type) {
            document.type = type;
            return this;
        }

        public Builder expirationDate(final DateComponents expirationDate) {
            // Keeps the caller's DateComponents reference as given, so changes the caller makes to
            // that object afterwards show up in the request.
            document.expirationDate = expirationDate;
            return this;
        }

        public Builder number(final String number) {
            document.number = number;
            return this;
        }

        public Builder country(final String country) {
            // Writes the document-level country; the builder has no setter for the address's
            // country field.
            document.country = country;
            return this;
        }

        /**
         * A non-null value makes sure an Address exists and sets the part; null on an existing
         * Address clears the part and may drop the whole Address; null with no Address is a no-op.
         * Example: postcode("1000") then postcode(null) with no other parts leaves address null.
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
         * Reached only from a null branch with an address present; address becomes null only when
         * country, locality, postcode, street and region are all null.
         */
        private void releaseAddressIfEmpty() {
            if (address.country == null && address.locality == null &&
                    address.postcode == null && address.street == null &&
                    address.region == null) {
                address = null;
            }
        }

        public UpdateIdentificationDocumentRequest build() {
            // build() can be called more than once, but each result wraps the same document
            // object.
            return new UpdateIdentificationDocumentRequest(document, address);
        }
    }

    // endregion
}
