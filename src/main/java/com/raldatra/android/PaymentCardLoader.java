/*
 * Loads one payment card by id on a background thread through the content resolver. Rows with no
 * card type are skipped. It returns null when no row remains, and otherwise builds a PaymentCard
 * from the first row only.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.raldatra.android.content.ContentObserverLoader;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.http.model.PaymentCard;
import com.raldatra.android.provider.ProviderContract;

public class PaymentCardLoader extends ContentObserverLoader<PaymentCard> {
	
	private static final String[] PROJECTION = { "payment_card_id", "payment_card_expiration_month",
        "payment_card_expiration_year", "payment_card_holder", "payment_card_label",
        "payment_card_last_digits", "payment_card_organization_id", "payment_card_type" };

    private final Uri cardUri;
	
	public PaymentCardLoader(Context context, String cardId) {
		super(context);
		
		this.cardUri = ProviderContract.PaymentCards.forId(cardId);
	}
	
	@Override
	public PaymentCard loadInBackground() {
		// When several rows match, the sort picks the first one: highest used count, then rows
		// with a non-empty label before unlabeled ones, then labels in locale order.
		final Cursor cursor = getContext().getContentResolver().query(cardUri, PROJECTION, "payment_card_type IS NOT NULL",
            null, "payment_card_used_count DESC, CASE WHEN (payment_card_label NOT NULL AND payment_card_label != '')THEN 1 ELSE 2 END, payment_card_label COLLATE LOCALIZED ASC");
		
		try {
			// An empty result gives null rather than an exception.
			if (!CursorUtils2.moveToFirst(cursor)) {
				return null;
			}
			
			return PaymentCard.fromCursor(cursor);
		} finally {
			// The cursor is closed in finally, so it is released both on return and when
			// PaymentCard.fromCursor throws.
			CursorUtils2.close(cursor);
		}
	}
}
