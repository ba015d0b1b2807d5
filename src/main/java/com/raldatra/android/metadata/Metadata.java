/*
 * Loads travel card metadata from a raw JSON resource into one process-wide instance and answers
 * three questions: which cards a user may hold, which the picker offers, and which are sold in a
 * country. Every list walks the card map in resource order, so results keep that order. getCards
 * builds on getCardReferences and adds the hidden, deprecated and already-held filters. The lists
 * returned are read-only copies.
 */
package com.raldatra.android.metadata;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.http.model.User;
import com.raldatra.android.util.IoUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Metadata of the travel cards (discount, loyalty and carrier cards), read once from a raw resource,
 * keyed by card reference; the resource order is the order cards are offered in.
 */
public final class Metadata extends CaptainMetadata {

    /**
     * Built lazily by getInstance under the class lock and kept for the rest of the process.
     */
    private static Metadata sInstance = null;

    private final LinkedHashMap<String, CardMetadata> cards;

    Metadata(Context context, int resId) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resId);
            // Only the cards map of the parsed Descriptor is kept; a parse failure propagates and
            // leaves sInstance unset.
            cards = METADATA_GSON.fromJson(new InputStreamReader(inputStream), Descriptor.class).cards;
        } finally {
            // Closes the stream after both success and failure.
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * One instance per process, built from the application context so no activity is held.
     */
    public static Metadata getInstance(Context context) {
        synchronized (Metadata.class) {
            if (sInstance == null) {
                // Later calls reuse this instance and ignore their context.
                sInstance = new Metadata(context.getApplicationContext(), R.raw.cards_metadata);
            }
            return sInstance;
        }
    }

    /**
     * Alias of getInstance, as is from.
     */
    public static Metadata get(Context context) {
        return getInstance(context);
    }

    public static Metadata from(Context context) {
        return getInstance(context);
    }

    /**
     * Returns null for a reference the metadata does not know.
     */
    public CardMetadata getCardMetadata(String reference) {
        // A null reference returns null without a map lookup.
        return reference != null ? cards.get(reference) : null;
    }

    public CardMetadata getCard(String reference) {
        return getCardMetadata(reference);
    }

    /**
     * The category heading the card in the card picker; null for an unknown reference.
     */
    public String getCategory(String reference) {
        final CardMetadata card = getCardMetadata(reference);
        // Also null for a known card whose resource entry has no category.
        return card != null ? card.category : null;
    }

    /**
     * Every reference the user may hold: cards for business travellers only count for users of an
     * organization.
     */
    public List<String> getCardReferences(User user) {
        // A null user counts as not business, so business-only cards are dropped for signed-out
        // users.
        final boolean business = user != null && user.hasOrganization();
        final List<String> out = new ArrayList<>();
        for (String reference : cards.keySet()) {
            // Every key comes from the map itself, so get never returns null here.
            if (business || !cards.get(reference).businessOnly) {
                out.add(reference);
            }
        }
        return Collections.unmodifiableList(out);
    }

    /**
     * The cards the picker offers the user: those the user may hold that are neither hidden nor
     * deprecated, except the ones the passenger already has.
     */
    public List<String> getCards(User user, List<String> passengerCards) {
        final List<String> out = new ArrayList<>();
        // Starting from getCardReferences keeps its business filter and its resource order.
        for (String reference : getCardReferences(user)) {
            final CardMetadata card = cards.get(reference);
            // A null passengerCards excludes nothing, and exclusion needs an exact match through
            // contains. Example: references A, B (hidden) and C with passenger cards [C] give [A].
            if (!card.hidden && !card.deprecated
                    && (passengerCards == null || !passengerCards.contains(reference))) {
                out.add(reference);
            }
        }
        return Collections.unmodifiableList(out);
    }

    /**
     * Keeps, in the given order, the references sold in the given country; a card without country
     * list is sold everywhere, and a null country keeps every reference.
     */
    public List<String> filterReferences(String country, List<String> references) {
        final List<String> out = new ArrayList<>();
        for (String reference : references) {
            final CardMetadata card = getCardMetadata(reference);
            // A null country, an unknown reference or a card without a countries list all keep the
            // reference. Otherwise the country must match a listed one ignoring case: with
            // countries [FR, BE], fr keeps it and DE drops it.
            if (country == null || card == null || card.countries == null
                    || containsIgnoreCase(card.countries, country)) {
                out.add(reference);
            }
        }
        return Collections.unmodifiableList(out);
    }

    private static boolean containsIgnoreCase(List<String> values, String value) {
        for (String candidate : values) {
            if (candidate.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filled by Gson from the resource; absent keys leave a field at its default.
     */
    public static final class CardMetadata {

        /**
         * Returned by getCategory; null when the resource entry has none.
         */
        String category;
        /**
         * Compared ignoring case in filterReferences; null means the card is sold in every
         * country.
         */
        List<String> countries;
        /**
         * Such a card is listed for a user only when user.hasOrganization() is true.
         */
        boolean businessOnly;
        /**
         * Both hidden and deprecated keep a card out of getCards, though getCardReferences still
         * lists it.
         */
        boolean hidden;
        boolean deprecated;
        boolean selectable;
        boolean clientSide;

        boolean hasNumber;
        String numberPrefix;
        int numberLength;
        boolean numberOptional;
        boolean numberRecommended;
        boolean luhnCheck;

        boolean hasExpirationDate;
        boolean expirationDateOptional;

        boolean hasValidity;
        boolean originDestinationOnly;
        /** The card's chip colour as "#RRGGBB"; most cards have none. */
        String color;

        public boolean isHidden() {
            return hidden;
        }

        public boolean isDeprecated() {
            return deprecated;
        }

        /**
         * Whether a passenger can pick the card for a search.
         */
        public boolean isSelectable() {
            return selectable;
        }

        /**
         * A client-side card is only kept on the device, never sent to the server.
         */
        public boolean isClientSide() {
            return clientSide;
        }

        public boolean hasNumber() {
            return hasNumber;
        }

        public String getNumberPrefix() {
            return numberPrefix;
        }

        /**
         * The exact length of the number; 0 for any length.
         */
        public int getNumberLength() {
            return numberLength;
        }

        public boolean isNumberOptional() {
            return numberOptional;
        }

        public boolean isNumberRecommended() {
            return numberRecommended;
        }

        public boolean usesLuhnCheck() {
            return luhnCheck;
        }

        public boolean hasExpirationDate() {
            return hasExpirationDate;
        }

        public boolean isExpirationDateOptional() {
            return expirationDateOptional;
        }

        /**
         * Whether the card is valid on a route (origin, destination and via) only.
         */
        public boolean hasValidity() {
            return hasValidity;
        }

        public boolean isOriginDestinationOnly() {
            return originDestinationOnly;
        }

        /**
         * The chip colour, or the given colour when the card has none or it does not parse.
         */
        public int getColor(int defaultColor) {
            if (color == null) {
                return defaultColor;
            }
            try {
                // parseColor gives a packed ARGB int, fully opaque for the six-digit form.
                return android.graphics.Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                return defaultColor;
            }
        }
    }

    static final class Descriptor {

        /**
         * Keyed by card reference in resource order; the constructor keeps only this map.
         */
        LinkedHashMap<String, CardMetadata> cards = new LinkedHashMap<>();
    }
}
