/*
 * Defines two JSON shapes for choosing identification documents: one ties a passenger id to a
 * document id, the other names a document alone. Both are immutable value holders with Gson key
 * names, and the passengers booking builder casts list entries to these types according to scope.
 */
package com.raldatra.android.http.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Encapsulates identification information for a given passenger and/or travel document.
 */
public interface Identification {

    final class PassengerIdentification implements Identification {
        @SerializedName("passenger_id")
        private final String passengerId;
        @SerializedName("identification_document_id")
        private final String identificationDocumentId;

        public PassengerIdentification(final String passengerId, final String identificationDocumentId) {
            this.passengerId = passengerId;
            this.identificationDocumentId = identificationDocumentId;
        }
    }


    /**
     * Carries no passenger, so it serializes only an identification_document_id.
     */
    final class DocumentIdentification implements Identification {
        @SerializedName("identification_document_id")
        private final String identificationDocumentId;

        public DocumentIdentification(final String identificationDocumentId) {
            this.identificationDocumentId = identificationDocumentId;
        }
    }

}
