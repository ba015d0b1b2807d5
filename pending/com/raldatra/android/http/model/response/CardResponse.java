/*
 * Response model carrying a single Card.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Card;

public final class CardResponse extends ApiResponse {
    public Card card;
}
