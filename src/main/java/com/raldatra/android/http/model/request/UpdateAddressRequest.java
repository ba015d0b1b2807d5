/*
 * Builds an address-update request: the Builder's setters fill one Address with country, locality,
 * postcode, region and street, and build wraps it in the request. Setters can come in any order or
 * be skipped, leaving those fields null.
 */
package com.raldatra.android.http.model.request;

public final class UpdateAddressRequest extends ApiRequest {

    static class Address {

        String country;

        String locality;

        String postcode;

        String region;

        String street;

    }

    private final Address address;

    UpdateAddressRequest(Address address) {
        this.address = address;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Created once per Builder and shared by every request that this builder builds.
         */
        private final Address mAddress;

        Builder() {
            mAddress = new Address();
        }

        public Builder country(String country) {
            mAddress.country = country;
            return this;
        }

        public Builder locality(String locality) {
            mAddress.locality = locality;
            return this;
        }

        public Builder postcode(String postcode) {
            mAddress.postcode = postcode;
            return this;
        }

        public Builder region(String region) {
            mAddress.region = region;
            return this;
        }

        public Builder street(String street) {
            mAddress.street = street;
            return this;
        }

        /**
         * No field is checked here, so an empty Address is accepted.
         */
        public UpdateAddressRequest build() {
            return new UpdateAddressRequest(mAddress);
        }

    }

}
