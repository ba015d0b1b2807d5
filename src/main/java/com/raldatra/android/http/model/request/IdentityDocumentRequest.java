/*
 * Builds the body of a request that carries one identification document, and lets that request
 * travel between Android components as a Parcelable. The builder writes document fields straight
 * into an IdentityDocument but keeps the address apart. It creates the address only when an
 * address field gets a non-null value, drops it again when all its fields are cleared, and build()
 * attaches whatever address remains. Gson writes the document under "identification_document". In
 * parcel form the request nests the document, and the document nests its date and address, each
 * writing and reading its own fields in one fixed order.
 */
package com.raldatra.android.http.model.request;

import android.os.Parcel;
import android.os.Parcelable;
import com.raldatra.android.http.model.IdentificationDocument.IdentificationDocumentType;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.util.date.DateComponents;
import com.google.gson.annotations.SerializedName;

public final class IdentityDocumentRequest extends BaseRequest implements Parcelable {

    /**
     * Holds the serialized document fields. Its parcel layout is id, country, issuing country,
     * nationality, expiration date, number, type, address.
     */
    private static class IdentityDocument implements Parcelable {

        @SerializedName("id")
        String id;

        @SerializedName("country")
        String country;

        @SerializedName("issuing_country")
        String issuingCountry;

        @SerializedName("nationality")
        String nationality;

        @SerializedName("expiration_date")
        DateComponents expirationDate;

        @SerializedName("number")
        String number;

        @SerializedName("type")
        IdentificationDocumentType type;

        @SerializedName("address")
        IdentityDocumentAddress address;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The reading constructor below consumes values in exactly this order. Adding,
            // removing or reordering a field here must be mirrored there, or every later field
            // would be read from the wrong slot.
            parcel.writeString(id);
            parcel.writeString(country);
            parcel.writeString(issuingCountry);
            parcel.writeString(nationality);
            // Nested Parcelables are written with the flags passed to this method, and the reading
            // side rebuilds them with the class loader handed to its constructor.
            parcel.writeParcelable(expirationDate, i);
            parcel.writeString(number);
            // The enum travels as the string produced by IdentificationDocumentType.toValue and is
            // turned back by fromValue when read.
            parcel.writeString(IdentificationDocumentType.toValue(type));
            parcel.writeParcelable(address, i);
        }

        /**
         * Mirrors writeToParcel field for field. The loader comes from the CREATOR and is used for
         * the two nested Parcelable fields.
         */
        private IdentityDocument(Parcel parcel, ClassLoader loader) {
            id = parcel.readString();
            country = parcel.readString();
            issuingCountry = parcel.readString();
            nationality = parcel.readString();
            expirationDate = parcel.readParcelable(loader);
            number = parcel.readString();
            type = IdentificationDocumentType.fromValue(parcel.readString());
            address = parcel.readParcelable(loader);
        }

        /**
         * Used only by the builder, which then fills the fields one by one.
         */
        private IdentityDocument() {
        }

        /**
         * Android looks up this public static CREATOR field by name when unparcelling. It passes
         * the loader through to the private reading constructor.
         */
        public static final DefaultLoaderCreator<IdentityDocument> CREATOR = new DefaultLoaderCreator<IdentityDocument>() {

            @Override
            public IdentityDocument createFromParcel(Parcel parcel, ClassLoader loader) {
                return new IdentityDocument(parcel, loader);
            }

            @Override
            public IdentityDocument[] newArray(int i) {
                return new IdentityDocument[i];
            }
        };
    }

    /**
     * Address part of the document: five strings parcelled as country, locality, postcode, region,
     * street.
     */
    private static class IdentityDocumentAddress implements Parcelable {

        @SerializedName("country")
        String country;

        @SerializedName("locality")
        String locality;

        @SerializedName("postcode")
        String postcode;

        @SerializedName("region")
        String region;

        @SerializedName("street")
        String street;

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(country);
            parcel.writeString(locality);
            parcel.writeString(postcode);
            parcel.writeString(region);
            parcel.writeString(street);
        }

        /**
         * Reads the five strings back in the order writeToParcel wrote them.
         */
        private IdentityDocumentAddress(Parcel parcel, ClassLoader loader) {
            country = parcel.readString();
            locality = parcel.readString();
            postcode = parcel.readString();
            region = parcel.readString();
            street = parcel.readString();
        }

        private IdentityDocumentAddress() {
        }

        public static final DefaultLoaderCreator<IdentityDocumentAddress> CREATOR = new DefaultLoaderCreator<IdentityDocumentAddress>() {

            @Override
            public IdentityDocumentAddress createFromParcel(Parcel parcel, ClassLoader loader) {
                return new IdentityDocumentAddress(parcel, loader);
            }

            @Override
            public IdentityDocumentAddress[] newArray(int i) {
                return new IdentityDocumentAddress[i];
            }
        };
    }

    public static class IdentityDocumentBuilder {

        /**
         * Filled in place by the setters and handed unchanged to build(), so the built request
         * shares it with the builder.
         */
        private final IdentityDocument document = new IdentityDocument();

        /**
         * Stays null until an address setter receives a non-null value. It is kept here rather
         * than on the document so that build() attaches it only at the end.
         */
        private IdentityDocumentAddress address;

        /**
         * Creates the address lazily, so a builder whose address setters never get a value yields
         * a document with a null address.
         */
        private void ensureAddress() {
            if (address == null) {
                address = new IdentityDocumentAddress();
            }
        }

        // Drops the address once none of its fields is set any more.
        private void clearEmptyAddress() {
            if (address.country == null && address.locality == null && address.postcode == null &&
                    address.street == null && address.region == null) {
                address = null;
            }
        }

        /**
         * A non-null value creates the address if needed and stores the country. Null clears only
         * this field, then drops the address if it is now empty; null with no address does
         * nothing. Example: setAddressCountry("x") followed by setAddressCountry(null) leaves the
         * address null again, so build() attaches no address object.
         */
        public IdentityDocumentBuilder setAddressCountry(String value) {
            if (value != null) {
                ensureAddress();
                address.country = value;
            } else if (address != null) {
                address.country = null;
                clearEmptyAddress();
            }
            return this;
        }

        /**
         * Attaches the current address to the document, overwriting any earlier one. Calling
         * build() twice returns two requests over the same document.
         */
        public IdentityDocumentRequest build() {
            return new IdentityDocumentRequest(document, address);
        }

        /**
         * Stores the caller's DateComponents instance itself, unlike the setters in this package
         * that build a new one from the value.
         */
        public IdentityDocumentBuilder setExpirationDate(DateComponents value) {
            this.document.expirationDate = value;
            return this;
        }

        public IdentityDocumentBuilder setId(String value) {
            this.document.id = value;
            return this;
        }

        public IdentityDocumentBuilder setCountry(String value) {
            this.document.country = value;
            return this;
        }

        public IdentityDocumentBuilder setIssuingCountry(String value) {
            this.document.issuingCountry = value;
            return this;
        }

        public IdentityDocumentBuilder setNationality(String value) {
            this.document.nationality = value;
            return this;
        }

        /**
         * Same create, set or clear pattern as setAddressCountry, applied to locality; clearing it
         * can drop the whole address.
         */
        public IdentityDocumentBuilder setAddressLocality(String value) {
            if (value != null) {
                ensureAddress();
                address.locality = value;
            } else if (address != null) {
                address.locality = null;
                clearEmptyAddress();
            }
            return this;
        }

        public IdentityDocumentBuilder setNumber(String value) {
            this.document.number = value;
            return this;
        }

        /**
         * Same pattern for postcode; a null value only matters when an address already exists.
         */
        public IdentityDocumentBuilder setAddressPostcode(String value) {
            if (value != null) {
                ensureAddress();
                address.postcode = value;
            } else if (address != null) {
                address.postcode = null;
                clearEmptyAddress();
            }
            return this;
        }

        /**
         * Same pattern for street.
         */
        public IdentityDocumentBuilder setAddressStreet(String value) {
            if (value != null) {
                ensureAddress();
                address.street = value;
            } else if (address != null) {
                address.street = null;
                clearEmptyAddress();
            }
            return this;
        }

        /**
         * Same pattern for region.
         */
        public IdentityDocumentBuilder setAddressRegion(String value) {
            if (value != null) {
                ensureAddress();
                address.region = value;
            } else if (address != null) {
                address.region = null;
                clearEmptyAddress();
            }
            return this;
        }

        public IdentityDocumentBuilder setType(IdentificationDocumentType value) {
            document.type = value;
            return this;
        }

        private IdentityDocumentBuilder() {
        }

    }

    /**
     * The builder's constructor is private, so this is the only entry point.
     */
    public static IdentityDocumentBuilder builder() {
        return new IdentityDocumentBuilder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes only the document; its own writeToParcel already includes the address.
        parcel.writeParcelable(identificationDocument, i);
    }

    /**
     * The address is set on the document here, not by the builder's setters, so the document holds
     * the address as it stood when build() ran.
     */
    private IdentityDocumentRequest(IdentityDocument identificationDocument, IdentityDocumentAddress address) {
        this.identificationDocument = identificationDocument;
        this.identificationDocument.address = address;
    }

    /**
     * Only the document is read at this level; its address comes back nested inside it.
     */
    private IdentityDocumentRequest(Parcel parcel, ClassLoader loader) {
        identificationDocument = parcel.readParcelable(loader);
    }

    /**
     * Public CREATOR required by Parcelable; it delegates to the reading constructor with the
     * supplied loader.
     */
    public static final DefaultLoaderCreator<IdentityDocumentRequest> CREATOR = new DefaultLoaderCreator<IdentityDocumentRequest>() {

        @Override
        public IdentityDocumentRequest createFromParcel(Parcel parcel, ClassLoader loader) {
            return new IdentityDocumentRequest(parcel, loader);
        }

        @Override
        public IdentityDocumentRequest[] newArray(int i) {
            return new IdentityDocumentRequest[i];
        }
    };

    @SerializedName("identification_document")
    private final IdentityDocument identificationDocument;
}
