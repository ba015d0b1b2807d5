/*
 * Describes a purchase or refund proof linked to a booking by pnrId, with its creation time,
 * exchange flag and URL. toContentValues flattens it into a database row whose keys all start with
 * proof_. The type is stored as the string produced by ProofType's converter and the creation time
 * as epoch millis. The boolean argument of toContentValues is not used.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;

import com.raldatra.android.R;
import com.raldatra.android.util.EnumSerializedNames;
import com.raldatra.android.util.date.Instant;

import com.google.gson.annotations.SerializedName;

/**
 * JSON model for a proof of purchase or refund.
 */
public final class Proof extends BaseModel implements ContentValuesSource {

    public enum ProofType {
        @SerializedName("purchase")
        PURCHASE(R.string.ui_pnr_proof_titlePurchase),

        @SerializedName("refund")
        REFUND(R.string.ui_pnr_proof_titleRefund);

        /**
         * Built once from the enum class; fromString and toStoredValue both go through it.
         */
        private static final EnumSerializedNames<ProofType> converter
                = EnumSerializedNames.of(ProofType.class);

        public static ProofType fromString(String string) {
            return converter.fromSerializedName(string);
        }

        public static String toStoredValue(ProofType type) {
            return converter.toSerializedName(type);
        }

        /**
         * String resource id for the proof's title, fixed per type.
         */
        public final int titleRes;

        ProofType(int titleRes) {
            this.titleRes = titleRes;
        }

    }

    @Override
    public ContentValues toContentValues(boolean value) {
        final ContentValues v = new ContentValues();

        v.put("proof_id", id);
        // A missing creation time becomes a null column rather than a millis value.
        v.put("proof_created_at", createdAt != null ? Long.valueOf(createdAt.millis) : null);
        v.put("proof_is_exchange", isExchange);
        v.put("proof_pnr_id", pnrId);
        v.put("proof_type", ProofType.toStoredValue(type));
        v.put("proof_url", url);

        return v;
    }

    @SerializedName("created_at")
    public Instant createdAt;

    @SerializedName("is_exchange")
    public Boolean isExchange;

    @SerializedName("pnr_id")
    public String pnrId;

    @SerializedName("type")
    public ProofType type;

    @SerializedName("url")
    public String url;
}
