/*
 * Builds the body of a request that attaches an identification document to a passenger, and lets
 * that request be parcelled between Android components. Document fields, including the passenger
 * id, go straight into a PassengerDocument. The address is built separately by the builder,
 * created on the first non-null address value and discarded once all five of its fields are null
 * again. build() attaches the address to the document, and Gson writes the result under
 * "identification_document". The parcel form nests the document, which writes its own date and
 * address.
 */
package com.raldatra.android.http.model.request;

import android.os.Parcel;
import android.os.Parcelable;
import com.raldatra.android.http.model.IdentificationDocument.IdentificationDocumentType;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.util.date.DateComponents;
import com.google.gson.annotations.SerializedName;

public final class PassengerDocumentRequest extends BaseRequest implements Parcelable {

    /**
     * Serialized document fields. The parcel layout is country, issuing country, nationality,
     * expiration date, number, type, passenger id, address.
     */
    private static class PassengerDocument implements Parcelable {

        @SerializedName("country")
        String country;

        @SerializedName("issuing_country")
        public String issuingCountry;

        @SerializedName("nationality")
        String nationality;

        @SerializedName("expiration_date")
        DateComponents expirationDate;

        @SerializedName("number")
        String number;

        @SerializedName("type")
        IdentificationDocumentType type;

        @SerializedName("passenger_id")
        String passengerId;

        @SerializedName("address")
        PassengerDocumentAddress address;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The reading constructor consumes values in this exact order, so any change here must
            // be made there too, or later fields shift into the wrong slots.
            parcel.writeString(country);
            parcel.writeString(issuingCountry);
            parcel.writeString(nationality);
            // Nested Parcelables are written with the caller's flags and later need the class
            // loader passed to the reading constructor.
            parcel.writeParcelable(expirationDate, i);
            parcel.writeString(number);
            // The type is written as the string from IdentificationDocumentType.toValue and
            // restored with fromValue.
            parcel.writeString(IdentificationDocumentType.toValue(type));
            parcel.writeString(passengerId);
            parcel.writeParcelable(address, i);
        }

        /**
         * Reads fields back in the order writeToParcel wrote them; the loader is used for the date
         * and the address.
         */
        private PassengerDocument(Parcel parcel, ClassLoader loader) {
            country = parcel.readString();
            issuingCountry = parcel.readString();
            nationality = parcel.readString();
            expirationDate = parcel.readParcelable(loader);
            number = parcel.readString();
            type = IdentificationDocumentType.fromValue(parcel.readString());
            passengerId = parcel.readString();
            address = parcel.readParcelable(loader);
        }

        /**
         * Used only by the builder, which fills the fields afterwards.
         */
        private PassengerDocument() {
        }

        /**
         * Found by name by Android when unparcelling; it forwards the loader to the private
         * reading constructor.
         */
        public static final DefaultLoaderCreator<PassengerDocument> CREATOR = new DefaultLoaderCreator<PassengerDocument>() {

            @Override
            public PassengerDocument createFromParcel(Parcel parcel, ClassLoader loader) {
                return new PassengerDocument(parcel, loader);
            }

            @Override
            public PassengerDocument[] newArray(int i) {
                return new PassengerDocument[i];
            }
        };
    }

    /**
     * Five address strings, parcelled as country, locality, postcode, region, street.
     */
    private static class PassengerDocumentAddress implements Parcelable {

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
         * Reads the five strings back in the order they were written.
         */
        private PassengerDocumentAddress(Parcel parcel, ClassLoader loader) {
            country = parcel.readString();
            locality = parcel.readString();
            postcode = parcel.readString();
            region = parcel.readString();
            street = parcel.readString();
        }

        private PassengerDocumentAddress() {
        }

        public static final DefaultLoaderCreator<PassengerDocumentAddress> CREATOR = new DefaultLoaderCreator<PassengerDocumentAddress>() {

            @Override
            public PassengerDocumentAddress createFromParcel(Parcel parcel, ClassLoader loader) {
                return new PassengerDocumentAddress(parcel, loader);
            }

            @Override
            public PassengerDocumentAddress[] newArray(int i) {
                return new PassengerDocumentAddress[i];
            }
        };
    }

    public static class PassengerDocumentBuilder {

        /**
         * Filled in place and passed to build() as is, so setters called later still change
         * requests already built.
         */
        private final PassengerDocument document = new PassengerDocument();

        /**
         * Null until an address setter receives a value. It is kept apart from the document and
         * attached only by build().
         */
        private PassengerDocumentAddress address;

        /**
         * Lazily creates the address, so address setters that only ever receive null leave the
         * document without one.
         */
        private void ensureAddress() {
            if (address == null) {
                address = new PassengerDocumentAddress();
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
         * A value creates the address if needed and sets the country. Null clears the country and
         * drops the whole address if nothing else is set; with no address, null does nothing.
         * Example: set country and street, then null the country: the address stays, holding only
         * the street.
         */
        public PassengerDocumentBuilder setAddressCountry(String value) {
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
         * Attaches the current address, replacing whatever the document held before. Two build()
         * calls give two requests over one document.
         */
        public PassengerDocumentRequest build() {
            return new PassengerDocumentRequest(document, address);
        }

        /**
         * Keeps a new DateComponents built from value rather than the caller's instance; null
         * leaves no date.
         */
        public PassengerDocumentBuilder setExpirationDate(DateComponents value) {
            this.document.expirationDate = value != null ? new DateComponents(value) : null;
            return this;
        }

        public PassengerDocumentBuilder setCountry(String value) {
            this.document.country = value;
            return this;
        }

        public PassengerDocumentBuilder setIssuingCountry(String value) {
            this.document.issuingCountry = value;
            return this;
        }

        public PassengerDocumentBuilder setNationality(String value) {
            this.document.nationality = value;
            return this;
        }

        /**
         * Same create, set or clear pattern as setAddressCountry, for locality.
         */
        public PassengerDocumentBuilder setAddressLocality(String value) {
            if (value != null) {
                ensureAddress();
                address.locality = value;
            } else if (address != null) {
                address.locality = null;
                clearEmptyAddress();
            }
            return this;
        }

        public PassengerDocumentBuilder setNumber(String value) {
            this.document.number = value;
            return this;
        }

        public PassengerDocumentBuilder setPassengerId(String value) {
            this.document.passengerId = value;
            return this;
        }

        /**
         * Same pattern for postcode; clearing the last set address field drops the address.
         */
        public PassengerDocumentBuilder setAddressPostcode(String value) {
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
        public PassengerDocumentBuilder setAddressStreet(String value) {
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
        public PassengerDocumentBuilder setAddressRegion(String value) {
            if (value != null) {
                ensureAddress();
                address.region = value;
            } else if (address != null) {
                address.region = null;
                clearEmptyAddress();
            }
            return this;
        }

        public PassengerDocumentBuilder setType(IdentificationDocumentType value) {
            document.type = value;
            return this;
        }

        private PassengerDocumentBuilder() {
        }
    }

    /**
     * The only way to obtain a builder, as its constructor is private.
     */
    public static PassengerDocumentBuilder builder() {
        return new PassengerDocumentBuilder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes only the document, which carries its address inside its own parcel data.
        parcel.writeParcelable(identificationDocument, i);
    }

    /**
     * Setting the address here means the document reflects the builder's address exactly as it
     * stood at build() time.
     */
    private PassengerDocumentRequest(PassengerDocument identificationDocument, PassengerDocumentAddress address) {
        this.identificationDocument = identificationDocument;
        this.identificationDocument.address = address;
    }

    /**
     * Restores the document, and with it the nested address, using the given loader.
     */
    private PassengerDocumentRequest(Parcel parcel, ClassLoader loader) {
        identificationDocument = parcel.readParcelable(loader);
    }

    /**
     * Public CREATOR required by Parcelable; it delegates to the reading constructor.
     */
    public static final DefaultLoaderCreator<PassengerDocumentRequest> CREATOR = new DefaultLoaderCreator<PassengerDocumentRequest>() {

        @Override
        public PassengerDocumentRequest createFromParcel(Parcel parcel, ClassLoader loader) {
            return new PassengerDocumentRequest(parcel, loader);
        }

        @Override
        public PassengerDocumentRequest[] newArray(int i) {
            return new PassengerDocumentRequest[i];
        }
    };

    @SerializedName("identification_document")
    private final PassengerDocument identificationDocument;
}
