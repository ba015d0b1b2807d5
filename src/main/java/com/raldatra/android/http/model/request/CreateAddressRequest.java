package com.raldatra.android.http.model.request;

/**
 * A request to create an address on the remote server.
 */
public final class CreateAddressRequest extends ApiRequest {

    /**
     * Map String representations to keys on the remote server.
     */
    static class Address {
        /**
         * The field names are what Gson sends as the remote keys; renaming one changes the request
         * body.
         */
        String country;
        String locality;
        String postcode;
        String region;
        String street;
    }

    private final Address address;

    CreateAddressRequest(final Address a) {
        address = a;
    }

    /**
     * @return a new Builder for CreateAddressRequest
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Helper class to wrap an instance of the create {@link Address} request body.
     */
    public static class Builder {
        /**
         * A single Address instance backs the builder, so every request it builds shares the same
         * address.
         */
        private final Address mAddress;

        Builder() {
            mAddress = new Address();
        }

        /**
         * @param country a valid available country code.
         * @return the Builder to Chain requests
         */
        public Builder country(final String country) {
            mAddress.country = country;
            return this;
        }

        /**
         * @param location a valid available locality.
         * @return the Builder to chain request
         */
        public Builder locality(final String location) {
            mAddress.locality = location;
            return this;
        }

        /**
         * @param postcode the postcode
         * @return the Builder to chain requests
         */
        public Builder postcode(final String postcode) {
            mAddress.postcode = postcode;
            return this;
        }

        /**
         * @param region the region
         * @return the Builder to chain requests
         */
        public Builder region(final String region) {
            mAddress.region = region;
            return this;
        }

        /**
         * @param street the street
         * @return the Builder to chain requests
         */
        public Builder street(final String street) {
            mAddress.street = street;
            return this;
        }

        /**
         * @return a valid {@link CreateAddressRequest}.
         */
        public CreateAddressRequest build() {
            // Wraps the same Address each time; setters used afterwards also change requests
            // already built.
            return new CreateAddressRequest(mAddress);
        }
    }
}
