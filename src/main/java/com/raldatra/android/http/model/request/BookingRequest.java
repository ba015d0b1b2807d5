package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Serialized as a JSON object with the booking data nested under the "book" key.
 */
public abstract class BookingRequest extends BaseRequest {
    @SerializedName("book")
    private final BookingData book;

    /**
     * The data object is kept as given, so later builder calls that change it also change this
     * request.
     */
    protected BookingRequest(final BookingData data) {
        book = data;
    }

    /**
     * Data representing a booking.
     */
    protected static abstract class BookingData {
        /**
         * The ID of the search.
         */
        @SerializedName("search_id")
        String searchId;
        /**
         * The ID of the outward folder to book.
         */
        @SerializedName("outward_folder_id")
        String outwardFolderId;
        /**
         * The ID of the inward folder to book.
         */
        @SerializedName("inward_folder_id")
        String inwardFolderId;
        /**
         * The ID of the main passenger.
         */
        @SerializedName("main_passenger_id")
        String mainPassengerId;
        /**
         * Seat preferences, by key.
         */
        @SerializedName("options")
        Map<String, SeatPreferences> options;
    }

    /**
     * Builder for creating a class inheriting of {@link com.raldatra.android.http.model.request.BookingRequest}.
     * <p/>
     * It is important to note that we use two type parameters: one is the builder's class inheriting from
     * this one. The other one is the data used by this booking, and it should also inherit from
     * {@link com.raldatra.android.http.model.request.BookingRequest.BookingData}.
     *
     * @param <T> the builder class type that inherits from this class.
     * @param <U> the data class type representing the booking data request required by the
     *            builder.
     */
    public static abstract class BookingRequestBuilder<T extends BookingRequestBuilder, U extends BookingData> {

        /**
         * Subclass builders write their own extra fields into this same shared data object.
         */
        protected final U data;
        protected final T self;

        @SuppressWarnings("unchecked")
        protected BookingRequestBuilder(final U data) {
            this.data = data;
            // This unchecked cast is sound only when T is the concrete subclass itself, so setters
            // return the subclass type for chaining.
            this.self = (T) this;
        }

        public T setInwardFolderId(final String value) {
            data.inwardFolderId = value;
            return self;
        }

        public T setMainPassengerId(final String value) {
            data.mainPassengerId = value;
            return self;
        }

        public T setOptions(final Map<String, SeatPreferences> options) {
            data.options = options;
            return self;
        }

        public T setOutwardFolderId(final String value) {
            data.outwardFolderId = value;
            return self;
        }

        public T setSearchId(final String value) {
            data.searchId = value;
            return self;
        }

        /**
         * Builds the {@link com.raldatra.android.http.model.request.BookingRequest}.
         */
        abstract public BookingRequest build();
    }

}
