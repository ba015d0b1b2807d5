package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.lang.ComparisonUtils;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.util.EnumSerializedNames;
import com.raldatra.android.util.stream.Predicate;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Represents a travel document, some ticket or proof of purchase.
 */
public final class TravelDocument extends BaseModel implements ContentValuesSource {
    /**
     * Compares travel documents by type.
     */
    public static final Comparator<TravelDocument> TYPE_COMPARATOR = (lhs, rhs) -> compareByType(lhs, rhs);

    /**
     * Filters out non-downloadable travel documents.
     */
    public static final Predicate<TravelDocument> DOWNLOADABLE = new Predicate<TravelDocument>() {
        @Override
        public boolean test(TravelDocument document) {
            // Equivalent to checking membership in DOWNLOADABLE_TYPES, so types outside that list
            // are dropped.
            return document.isDownloadable();
        }
    };

    public static final CursorMapper<TravelDocument> FROM_CURSOR = cursor -> fromCursor(cursor);

    /**
     * Keeps the travel documents that are available on demand and have a UUID.
     */
    public static final Predicate<TravelDocument> ON_DEMAND_WITH_UUID = new Predicate<TravelDocument>() {
        @Override
        public boolean test(TravelDocument document) {
            // onDemand is a Boolean, so a document whose onDemand is null is treated as not on
            // demand.
            return Boolean.TRUE.equals(document.onDemand) && !TextUtils.isEmpty(document.uuid);
        }
    };

    /**
     * Types of documents we can scan using basic barcode reader.
     */
    private static final List<TravelDocumentType> SCANNABLE_TYPES = Arrays.asList(
            TravelDocumentType.TEXT_VND_CT_AZTEC,
            TravelDocumentType.TEXT_VND_CT_QR_CODE,
            TravelDocumentType.APPLICATION_VND_TL_TER_JSON,
            TravelDocumentType.PDF_417
    );

    /**
     * Types of documents we can download and open.
     */
    private static final List<TravelDocumentType> DOWNLOADABLE_TYPES = Arrays.asList(
            TravelDocumentType.APPLICATION_PDF,
            TravelDocumentType.APPLICATION_VND_TL_TER_JSON,
            TravelDocumentType.IMAGE_PNG
    );

    /**
     * Types of documents we display as images.
     */
    private static final List<TravelDocumentType> IMAGE_TYPES = Arrays.asList(
            TravelDocumentType.IMAGE_PNG
    );

    @SerializedName("is_on_demand")
    public Boolean onDemand;

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("segment_ids")
    public List<String> segmentIds;

    @SerializedName("label")
    public String label;

    @SerializedName("direction")
    public TravelDocumentDirection journeyType;

    @SerializedName("type")
    public TravelDocumentType type;

    /**
     * The name of the underlying file.
     */
    @SerializedName("filename")
    public String fileName;

    /**
     * The download URL of the document.
     */
    @SerializedName("url")
    public String url;

    /**
     * Segment IDs have no column, so segmentIds stays null for documents read back from the
     * database.
     */
    public static TravelDocument fromCursor(Cursor cursor) {
        TravelDocument returnValue = new TravelDocument();
        returnValue.id = CursorUtils.getString(cursor, "travel_document_id");
        returnValue.fileName = CursorUtils.getString(cursor, "travel_document_filename");
        returnValue.label = CursorUtils.getString(cursor, "travel_document_label");
        returnValue.journeyType = TravelDocumentDirection.fromApiValue(CursorUtils.getString(cursor, "travel_document_journey_type"));
        returnValue.type = TravelDocumentType.fromWireValue(CursorUtils.getString(cursor, "travel_document_type"));
        returnValue.url = CursorUtils.getString(cursor, "travel_document_url");
        // These two column names have no "travel_document_" prefix, unlike the others, and must
        // match that exact spelling.
        returnValue.onDemand = CursorUtils.getBoolean(cursor, "is_on_demand");
        returnValue.uuid = CursorUtils.getString(cursor, "uuid");
        // Document segment IDs are not stored in the database.
        return returnValue;
    }

    @Override
    public ContentValues toContentValues(boolean withPrimaryKey) {
        ContentValues row = new ContentValues();
        row.put("travel_document_id", id);
        row.put("travel_document_filename", fileName);
        row.put("travel_document_label", label);
        // The direction is stored through its API value and read back with
        // getTravelDocumentDirection, so both sides must agree.
        row.put("travel_document_journey_type", TravelDocumentDirection.toApiValue(journeyType));
        row.put("travel_document_type", TravelDocumentType.toWireValue(type));
        row.put("travel_document_url", url);
        row.put("is_on_demand", onDemand);
        row.put("uuid", uuid);
        return row;
    }

    /**
     * Returns {@code true} if the document can be scanned using a basic scanner.
     */
    public boolean isScannable() {
        return SCANNABLE_TYPES.contains(type);
    }

    /**
     * Returns {@code true} if the document can be downloaded and opened.
     */
    public boolean isDownloadable() {
        return DOWNLOADABLE_TYPES.contains(type);
    }

    /**
     * Returns {@code true} if the document is downloaded to disk and can be opened, otherwise {@code false}
     * if it needs to be downloaded.
     * @param fileCache The cache to look into.
     */
    public boolean isDownloaded(HttpFileCache fileCache) {
        // isDownloadable is checked first so that type.extension is only read for types that have
        // one. A null type fails this check and never reaches the file lookup.
        return isDownloadable() && fileCache
                .fileFor("travel_documents", type.extension, id)
                .exists();
    }

    /**
     * Returns {@code true} if the document is an image, otherwise {@code false}.
     */
    public boolean isImage() {
        return IMAGE_TYPES.contains(type);
    }

    /**
     * Compares two documents by their type.
     */
    private static int compareByType(TravelDocument lhs, TravelDocument rhs) {
        // Orders documents by the code field, not by ordinal or wire name. With the codes 0 to 7,
        // PDF_417 comes first and APPLICATION_PKPASS last. A null type throws.
        return ComparisonUtils.compare(lhs.type.code, rhs.type.code);
    }

    /**
     * Travel document types.
     */
    public enum TravelDocumentType {
        /**
         * Codes give the sort order used by TYPE_COMPARATOR. A null extension means the type has
         * no file to cache.
         */
        @SerializedName("text/vnd.tl.pdf417")                   PDF_417(0, null),
        @SerializedName("text/vnd.ct.aztec")                    TEXT_VND_CT_AZTEC(1, null),
        @SerializedName("text/vnd.ct.qr")                       TEXT_VND_CT_QR_CODE(2, null),
        @SerializedName("image/png")                            IMAGE_PNG(3, "png"),
        @SerializedName("application/vnd.tl.ter-mobile+json")   APPLICATION_VND_TL_TER_JSON(4, "json"),
        @SerializedName("application/pdf")                      APPLICATION_PDF(5, "pdf"),
        @SerializedName("text/html")                            TEXT_HTML(6, null),
        @SerializedName("application/vnd.apple.pkpass")         APPLICATION_PKPASS(7, null);

        private static final EnumSerializedNames<TravelDocumentType> converter =
                EnumSerializedNames.of(TravelDocumentType.class);

        /**
         * Position used when sorting documents by type.
         */
        public final int code;
        /**
         * File extension used for the cached file, or null when the type is not downloaded as a
         * file.
         */
        public final String extension;

        TravelDocumentType(int code, String extension) {
            this.code = code;
            this.extension = extension;
        }

        public static TravelDocumentType fromWireValue(String value) {
            return converter.fromSerializedName(value);
        }

        public static String toWireValue(TravelDocumentType type) {
            return converter.toSerializedName(type);
        }
    }
}
