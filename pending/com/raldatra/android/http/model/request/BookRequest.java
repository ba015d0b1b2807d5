package com.raldatra.android.http.model.request;

import com.raldatra.android.http.model.IdentificationDocumentSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A representation of the request to pay a trip in order to obtain a {@link com.raldatra.android.http.model.Pnr}.
 * Please use {@link #builder()} in order to create a new instance.
 */
public final class BookRequest extends ApiRequest {

    /**
     * Marker type so that the per-passenger and per-PNR selections can share one list in
     * identificationDocuments.
     */
    public interface BookIdentificationDocument {
    }

    /**
     * Identifies all {@link com.raldatra.android.http.model.IdentificationDocument}
     * that were selected for a specific {@link com.raldatra.android.http.model.Passenger}.
     */
    public static final class PassengerIdentificationDocument implements BookIdentificationDocument {
        private final String passengerId;
        private final String identificationDocumentId;

        public PassengerIdentificationDocument(final String passengerId, final String identificationDocumentId) {
            this.passengerId = passengerId;
            this.identificationDocumentId = identificationDocumentId;
        }
    }

    /**
     * Identifies all {@link com.raldatra.android.http.model.IdentificationDocument}
     * that were selected for a specific {@link com.raldatra.android.http.model.Pnr}
     */
    public static final class PnrIdentificationDocument implements BookIdentificationDocument {
        private final String identificationDocumentId;

        public PnrIdentificationDocument(final String identificationDocumentId) {
            this.identificationDocumentId = identificationDocumentId;
        }
    }

    /**
     * Representation of the remote request body. Variables of this class are used
     * to create the Request object by Gson.
     */
    @SuppressWarnings("WeakerAccess")
    static final class Book {
        String outwardFolderId;
        String inwardFolderId;
        String searchId;
        Map<String, OptionGroupParam> options;
        List<PassengerIdentificationDocument> passengerIdentification;
        List<PnrIdentificationDocument> paymentIdentification;
    }

    private final Book book;

    BookRequest(final Book build) {
        book = build;
    }

    /**
     * @return a new Builder to construct the BookRequest
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Helper class to help clients correctly create a request
     */
    public static class Builder {

        private final Book mBook;

        Builder() {
            mBook = new Book();
        }

        /**
         * @param searchId the current search's id
         * @return the Builder for chaining
         */
        public Builder searchId(final String searchId) {
            mBook.searchId = searchId;
            return this;
        }

        /**
         * @param outwardFolderId the outward folder's id
         * @return the builder for chaining
         */
        public Builder outwardFolderId(final String outwardFolderId) {
            mBook.outwardFolderId = outwardFolderId;
            return this;
        }

        /**
         * @param inwardFolderId the inward folder's id
         * @return the Builder for chaining
         */
        public Builder inwardFolderId(final String inwardFolderId) {
            mBook.inwardFolderId = inwardFolderId;
            return this;
        }

        /**
         * Overide the per passenger or per pnr {@link IdentificationDocument} identifiers.
         *
         */
        public Builder identificationDocuments(final Map<IdentificationDocumentSystem, List<BookIdentificationDocument>> ids) {
            // Each system fills its own request field, and a later entry for the same kind of
            // system replaces an earlier one.
            final Set<Map.Entry<IdentificationDocumentSystem, List<BookIdentificationDocument>>> entries = ids.entrySet();
            for (Map.Entry<IdentificationDocumentSystem, List<BookIdentificationDocument>> entry : entries) {
                final IdentificationDocumentSystem system = entry.getKey();
                final List<BookIdentificationDocument> id = entry.getValue();

                switch (system) {
                    case TRENITALIA:
                        // TRENITALIA takes one document per passenger; each list element must be a
                        // PassengerIdentificationDocument or the cast throws ClassCastException.
                        mBook.passengerIdentification = new ArrayList<>(id.size());
                        for (BookIdentificationDocument doc : id)
                            mBook.passengerIdentification.add((PassengerIdentificationDocument) doc);
                        break;
                    case DB:
                        // DB takes a single document for the whole PNR: only the first element is
                        // used, it must be a PnrIdentificationDocument, and an empty list throws
                        // IndexOutOfBoundsException.
                        mBook.paymentIdentification = new ArrayList<>(1);
                        mBook.paymentIdentification.add((PnrIdentificationDocument) id.get(0));
                        break;
                    default:
                        // Any other system fails the build instead of being silently dropped from
                        // the request.
                        throw new UnsupportedOperationException("We only manage per Passenger & per PNR document selection");
                }
            }
            return this;
        }

        /**
         * Overide the {@link OptionGroup} selected
         *
         * @param param the selected options, by key
         * @return the Builder for chaining
         */
        public Builder options(final Map<String, OptionGroupParam> param) {
            // The map is kept by reference, so later changes to it by the caller also change the
            // request.
            mBook.options = param;
            return this;
        }

        /**
         * @return a BookRequest
         */
        public BookRequest build() {
            // The builder's Book instance is shared with the request, so calling setters after
            // build also changes requests already built.
            return new BookRequest(mBook);
        }
    }
}
