/*
 * Loads one user's saved payment cards on a background thread and maps each row to a
 * `PaymentCard`. The constructor flags choose whether cards that have an organization id are
 * included and whether one card id is left out. The query is built from `selection`,
 * `selectionArgs` and `sortOrder`, which must agree on the single `?` placeholder.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.raldatra.android.content.ContentObserverLoader;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.http.model.PaymentCard;
import com.raldatra.android.provider.ProviderContract;

import java.util.Collections;
import java.util.List;

public class PaymentCardsLoader extends ContentObserverLoader<List<PaymentCard>> {
    private final Uri uri;

    /**
     * When false, only cards whose organization id is null are returned.
     */
    private final boolean includeAllCards;

    /**
     * An empty or null id excludes nothing.
     */
    private final String excludedCardId;

    private static final CursorMapper<PaymentCard> cardMapper =
            new CursorMapper<PaymentCard>() {
                @Override
                public PaymentCard map(Cursor cursor) {
                    return PaymentCard.fromCursor(cursor);
                }
            };

    private static final String[] projection =
            new String[]{
                    "payment_card_id",
                    "payment_card_expiration_month",
                    "payment_card_expiration_year",
                    "payment_card_holder",
                    "payment_card_label",
                    "payment_card_last_digits",
                    "payment_card_organization_id",
                    "payment_card_type"
            };

    public PaymentCardsLoader(Context context, String userId) {
        // Defaults: every card, none excluded.
        this(context, userId, true);
    }

    public PaymentCardsLoader(Context context, String userId, boolean includeAllCards) {
        this(context, userId, includeAllCards, null);
    }

    public PaymentCardsLoader(
            Context context, String userId, boolean includeAllCards, String excludedCardId) {
        super(context);
        this.uri = ProviderContract.Users.paymentCardsUri(userId);
        this.excludedCardId = excludedCardId;
        this.includeAllCards = includeAllCards;
    }

    @Override
    public List<PaymentCard> loadInBackground() {
        Cursor cursor = null;

        try {
            cursor =
                    getContext()
                            .getContentResolver()
                            .query(uri, projection, selection(), selectionArgs(), sortOrder());
            // A provider that returns no cursor yields an empty list rather than null.
            if (cursor == null) {
                return Collections.emptyList();
            }
            return CursorQuery.from(cursor).map(cardMapper);
        } finally {
            // The cursor is closed after mapping has consumed it, on both the success and
            // exception paths.
            CursorUtils2.closeQuietly(cursor);
        }
    }

    public String selection() {
        // Cards without a type are always left out.
        final String typeSelection = "payment_card_type IS NOT NULL";
        final String ccSelection = typeSelection;
        final String orgSelection =
                includeAllCards
                        ? ccSelection
                        : SqlHelper.and(ccSelection, "payment_card_organization_id IS NULL");
        // For example, with `includeAllCards` false and an excluded id, three conditions are ANDed
        // and the `?` binds to that id.
        return TextUtils.isEmpty(excludedCardId)
                ? orgSelection
                : SqlHelper.and(
                orgSelection, "payment_card_id != ?");
    }

    private String[] selectionArgs() {
        // An argument is returned exactly when `selection` adds the `payment_card_id != ?`
        // placeholder.
        if (!TextUtils.isEmpty(excludedCardId)) {
            return new String[]{excludedCardId};
        } else {
            return null;
        }
    }

    private String sortOrder() {
        // Most used cards first, then cards with a non-empty label before the others,
        // then by label.
        return "payment_card_used_count DESC, "
                + "CASE WHEN ("
                + "payment_card_label"
                + " NOT NULL"
                + " AND "
                + "payment_card_label"
                + " != '')"
                + "THEN 1 ELSE 2 END, "
                + "payment_card_label"
                + " COLLATE LOCALIZED ASC";
    }
}
