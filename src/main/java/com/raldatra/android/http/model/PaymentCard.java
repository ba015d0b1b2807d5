package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.raldatra.android.R;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.model.CardFormatter;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.stream.Predicate;
import com.google.gson.annotations.SerializedName;

/**
 * Holds a payment card parsed by Gson and maps it to and from the payment card table. Cards with a
 * non-empty organizationId are business cards: their text hides the digits and expiry and shows
 * only the card type. The masked number, expiry label and accessibility text all read type, so it
 * must be set. fromCursor and toContentValues use the same column names, and the card type is
 * stored through its CardType key.
 */
public final class PaymentCard extends BaseModel implements ContentValuesSource {

    public static final Predicate<PaymentCard> businessFilter = new Predicate<PaymentCard>() {
        @Override
        public boolean test(PaymentCard card) {
            return card.isBusiness();
        }
    };

    @SerializedName("expiration_month")
    public Integer expirationMonth;

    @SerializedName("expiration_year")
    public Integer expirationYear;

    @SerializedName("organization_id")
    public String organizationId;

    @SerializedName("holder")
    public String holder;

    @SerializedName("label")
    public String label;

    @SerializedName("last_digits")
    public String lastDigits;

    @SerializedName("type")
    public CardType type;

    @SerializedName("used_count")
    public Integer usedCount;

    @SerializedName("user_id")
    public String userId;

    /**
     * Non-business cards read lastDigits, expirationYear and expirationMonth, so those must be
     * set; business cards only need type.
     */
    public CharSequence getAccessibilityDescription(Context context) {
        if (!isBusiness()) {
            // Day 1 is a placeholder: only the month and year are formatted.
            final DateComponents date = DateComponents.ofDate(expirationYear, expirationMonth, 1);

            final StringBuilder lastDigitsBuilder = new StringBuilder();
            // Separates each digit so it is read out one by one, e.g. "4242" becomes "4; 2; 4; 2".
            for (int i = 0; i < lastDigits.length(); ++i) {
                if (i > 0) {
                    lastDigitsBuilder.append("; ");
                }
                lastDigitsBuilder.append(lastDigits.charAt(i));
            }

            return PlaceholderText.fromResource(context, R.string.ui_payment_paymentCard_accessibility_paymentCard)
                    .put("type", type.getLabel(context))
                    .put("lastDigit", lastDigitsBuilder.toString())
                    .put("date", DateFormatter.formatMonthYear(context, date))
                    .build();
        } else {
            return PlaceholderText.fromResource(context, R.string.ui_payment_paymentCard_accessibility_paymentCardBusiness)
                    .put("type", type.getLabel(context))
                    .build();
        }
    }

    /**
     * Business cards have no expiry label and give null.
     */
    public CharSequence getExpirationLabel() {
        return (!isBusiness()) ? CardFormatter.formatExpiry(expirationMonth, expirationYear) : null;
    }

    public String getLabel() {
        return label;
    }

    public CharSequence getMaskedNumber() {
        final StringBuilder builder = new StringBuilder();
        if (!isBusiness()) {
            // Pads with bullets up to the type's digit count, e.g. 16 digits and lastDigits "4242"
            // give 12 bullets then "4242"; lastDigits longer than digitCount gives no bullets.
            for (int i = 0, n = type.digitCount - lastDigits.length(); i < n; ++i) {
                builder.append((char) 0x2022); // BULLET
            }
            builder.append(lastDigits);
        } else {
            // Business cards show only bullets, one per digit of the card type.
            for (int i = 0, n = type.digitCount; i < n; ++i) {
                builder.append((char) 0x2022); // BULLET
            }
        }
        // The padded string is then split into the type's group sizes for display.
        return CardFormatter.groupDigits(builder.toString(), type.getGroupSizes(), type.digitCount);
    }

    public boolean isExpired() {
        // Returns the opposite of what CardFormatter.isExpiryAfterNow reports for this month and year.
        return !CardFormatter.isExpiryAfterNow(expirationMonth, expirationYear);
    }

    /**
     * A null or empty organizationId means a personal card.
     */
    public boolean isBusiness() {
        return !TextUtils.isEmpty(organizationId);
    }

    public static PaymentCard fromCursor(Cursor cursor) {
        final PaymentCard object = new PaymentCard();
        object.id = CursorUtils.getString(cursor, "payment_card_id");
        object.expirationMonth = CursorUtils.getInteger(cursor, "payment_card_expiration_month");
        object.expirationYear = CursorUtils.getInteger(cursor, "payment_card_expiration_year");
        object.holder = CursorUtils.getString(cursor, "payment_card_holder");
        object.label = CursorUtils.getString(cursor, "payment_card_label");
        object.lastDigits = CursorUtils.getString(cursor, "payment_card_last_digits");
        object.organizationId = CursorUtils.getString(cursor, "payment_card_organization_id");
        object.type = CardType.fromValue(CursorUtils.getString(cursor, "payment_card_type"));
        object.usedCount = CursorUtils.getInteger(cursor, "payment_card_used_count");
        object.userId = CursorUtils.getString(cursor, "payment_card_user_id");
        return object;
    }

    /**
     * Every column is written, nulls included, and sync_deleted_locally is reset to 0.
     */
    @Override
    public ContentValues toContentValues(boolean forSync) {
        final ContentValues values = new ContentValues();
        values.put("sync_deleted_locally", 0);
        values.put("payment_card_id", id);
        values.put("payment_card_expiration_month", expirationMonth);
        values.put("payment_card_expiration_year", expirationYear);
        values.put("payment_card_holder", holder);
        values.put("payment_card_label", label);
        values.put("payment_card_last_digits", lastDigits);
        values.put("payment_card_organization_id", organizationId);
        values.put("payment_card_type", CardType.getKey(type));
        values.put("payment_card_used_count", usedCount);
        values.put("payment_card_user_id", userId);
        return values;
    }
}
