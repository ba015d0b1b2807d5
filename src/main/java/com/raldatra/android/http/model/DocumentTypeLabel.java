/*
 * Parses a JSON payload holding a label and an identification document type, and turns that
 * parsing into a cursor mapper so a type can be read straight from a database row. typeReader
 * builds the mapper, which reads the primary column, falls back to the second column when the
 * first is empty, and keeps only the type from the parsed object. IS_CREDIT_CARD is a predicate
 * for filtering the resulting types.
 */
package com.raldatra.android.http.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.http.JsonParser;
import com.raldatra.android.util.stream.Predicate;
import com.google.gson.annotations.SerializedName;

public class DocumentTypeLabel {

    /**
     * Matches credit card document types
     */
    public static final Predicate<IdentificationDocument.IdentificationDocumentType> IS_CREDIT_CARD =
            new Predicate<IdentificationDocument.IdentificationDocumentType>() {
                @Override
                public boolean test(IdentificationDocument.IdentificationDocumentType type) {
                    // The constant is the receiver of equals, so a null type gives false instead
                    // of throwing.
                    return IdentificationDocument.IdentificationDocumentType.CREDIT_CARD.equals(type);
                }
            };

    @SerializedName("label")
    public String label;

    @SerializedName("type")
    public IdentificationDocument.IdentificationDocumentType type;

    /**
     * Create a mapper reading the document type from a JSON column, using the fallback column
     * when the primary one is empty.
     */
    public static CursorMapper<IdentificationDocument.IdentificationDocumentType> typeReader(
            final int fallbackColumn, final int primaryColumn) {
        // The fallback column index comes first in the parameters and the primary one second, so
        // callers must pass them in that order.
        return new CursorMapper<IdentificationDocument.IdentificationDocumentType>() {
            @Override
            public IdentificationDocument.IdentificationDocumentType map(Cursor cursor) {
                String typeStr = cursor.getString(primaryColumn);
                // A null value and an empty string both count as empty here, so either one sends
                // the read to the fallback column.
                if (TextUtils.isEmpty(typeStr)) {
                    typeStr = cursor.getString(fallbackColumn);
                }
                IdentificationDocument.IdentificationDocumentType type = null;
                // When both columns are null, no parsing is attempted and the mapper returns null.
                if (typeStr != null) {
                    DocumentTypeLabel documentTypeLabel = JsonParser.fromJson(typeStr,
                            DocumentTypeLabel.class);
                    // If the parser yields no object, type stays null, so callers must accept a
                    // null result for any row.
                    if (documentTypeLabel != null) {
                        type = documentTypeLabel.type;
                    }
                }
                return type;
            }
        };
    }
}
