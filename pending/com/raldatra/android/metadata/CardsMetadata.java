/*
 * Loads card metadata once from a JSON raw resource into a descriptor holding two maps:
 * per-reference CardMetadata and, per language code, an ordered array of references. A single
 * shared instance is built lazily by from() and is only read afterwards. getSortedReferences picks
 * the order for a locale's language, falls back to the default locale's language, and drops
 * references that lack metadata. getSortedAvailableReferences narrows that list further by carrier
 * and loyalty kinds, and getCarrierName derives a display name from a reference's prefix.
 */
package com.raldatra.android.metadata;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.locale.DefaultLocaleHolder;
import com.raldatra.android.provider.ReferenceMatcher;
import com.raldatra.android.util.IoUtils;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class CardsMetadata extends CaptainMetadata {

    private static CardsMetadata sInstance = null;

    private final CardsMetadataDescriptor mDescriptor;

    private CardsMetadata(Context context) {
        this(context, R.raw.cards_metadata);
    }

    CardsMetadata(Context context, int resId) {
        InputStream inputStream = null;

        try {
            inputStream = context.getResources().openRawResource(resId);

            // Gson fills the descriptor using the shared policy from CaptainMetadata; the finally
            // block closes the stream even when parsing throws.
            mDescriptor = METADATA_GSON.fromJson(new InputStreamReader(inputStream),
                    CardsMetadataDescriptor.class);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    public static CardsMetadata from(Context context) {
        synchronized (CardsMetadata.class) {
            // Only the first call loads the resource, through the application context; later calls
            // ignore their argument and return the same instance.
            if (sInstance == null) {
                sInstance = new CardsMetadata(context.getApplicationContext());
            }

            return sInstance;
        }
    }

    public CardMetadata getMetadata(String reference) {
        // Returns null for a reference absent from the metadata map.
        return mDescriptor.metadata.get(reference);
    }

    public List<String> getSortedReferences() {
        return getSortedReferences(Locale.getDefault());
    }

    public List<String> getSortedReferences(Locale locale) {
        /*
         * Get the ordered list of cards for the given locale (falling back to the default
         * locale), keeping only the entries that have metadata.
         */
        String[] srcReferences = mDescriptor.order.get(locale.getLanguage());
        // Only the language is matched, so fr_CA and fr_FR share one order. The descriptor must
        // hold an order for the default locale's language, because the loop below reads the array
        // without a null check.
        if (srcReferences == null) {
            srcReferences = mDescriptor.order.get(DefaultLocaleHolder.LOCALE.getLanguage());
        }

        List<String> references = new ArrayList<>();
        for (String reference : srcReferences) {
            // References listed in an order but without metadata are dropped, so every returned
            // entry resolves through getMetadata.
            if (mDescriptor.metadata.containsKey(reference)) {
                references.add(reference);
            }
        }

        return Collections.unmodifiableList(references);
    }

    public List<String> getSortedAvailableReferences(List<String> availableReferences,
                                                     String selectedReference) {
        boolean containsCarrier = false;
        boolean containsLoyalty = false;
        if (availableReferences != null) {
            /*
             * Get a boolean for the presence of a non null carrier code in the available list.
             */
            for (String availableReference : availableReferences) {
                if (availableReference != null && ReferenceMatcher.isCarrierCode(availableReference)) {
                    containsCarrier = true;
                    break;
                }
            }

            // Same scan for loyalty codes; both flags stay false when the list is null or empty,
            // so nothing is filtered out.
            for (String availableReference : availableReferences) {
                if (availableReference != null && ReferenceMatcher.isLoyaltyCode(availableReference)) {
                    containsLoyalty = true;
                    break;
                }
            }
        }

        // A selected reference of a kind turns off filtering for that kind, so that kind stays
        // offered. Example: the available list holds a carrier code and the selection is null, so
        // every carrier reference is removed; with a carrier code selected, carrier references are
        // kept while loyalty ones may still be dropped.
        boolean ignoreCarrier = selectedReference != null &&
                ReferenceMatcher.isCarrierCode(selectedReference);
        boolean ignoreLoyalty = selectedReference != null &&
                ReferenceMatcher.isLoyaltyCode(selectedReference);

        List<String> references = getSortedReferences();
        List<String> filteredRefs = new ArrayList<>();
        for (String reference : references) {
            // Skip a kind of reference already present in the available list, unless the
            // selected reference is of that kind
            if (!ignoreCarrier && containsCarrier && ReferenceMatcher.isCarrierCode(reference)) {
                continue;
            }
            if (!ignoreLoyalty && containsLoyalty && ReferenceMatcher.isLoyaltyCode(reference)) {
                continue;
            }
            filteredRefs.add(reference);
        }

        return Collections.unmodifiableList(filteredRefs);
    }

    public String getCarrierName(String reference) {
        // Takes the text before the first dot, e.g. "OBB.pass" gives "OBB", rewritten as "ÖBB",
        // and "ABC.card" gives "ABC". A reference with no dot, or one starting with a dot, comes
        // back whole.
        int dotIndex = reference.indexOf(".");
        if (dotIndex > 0) {
            String carrier = reference.substring(0, dotIndex);
            if ("OBB".equals(carrier)) {
                carrier = "ÖBB";
            }
            return carrier;
        }
        return reference;
    }

    /**
     * Card properties read from JSON; field names map to underscore keys, e.g. numberLength from
     * "number_length", while the annotations replace the default keys, so isLuhnValid reads
     * "luhn_valid" rather than "is_luhn_valid". Absent keys leave false, 0 or null.
     */
    public static final class CardMetadata {

        private boolean canBeDisabled;
        private String color;
        private boolean hasCountry;
        private boolean hasExpirationDate;
        private boolean hasNumber;

        @SerializedName("expiration_date_is_optional")
        private boolean isExpirationDateOptional;
        private boolean isLoyalty;
        @SerializedName("luhn_valid")
        private boolean isLuhnValid;
        @SerializedName("number_is_optional")
        private boolean isNumberOptional;

        private int numberLength;
        private String prefix;

        public boolean canBeDisabled() {
            return canBeDisabled;
        }

        public String getColor() {
            return color;
        }

        public boolean hasCountry() {
            return hasCountry;
        }

        public boolean hasExpirationDate() {
            return hasExpirationDate;
        }

        public boolean hasNumber() {
            return hasNumber;
        }

        public boolean isExpirationDateOptional() {
            return isExpirationDateOptional;
        }

        public boolean isLoyalty() {
            return isLoyalty;
        }

        public boolean isLuhnValid() {
            return isLuhnValid;
        }

        public boolean isNumberOptional() {
            return isNumberOptional;
        }

        public int getNumberLength() {
            return numberLength;
        }

        public String getPrefix() {
            return prefix;
        }
    }

    /**
     * Gson target for the whole resource; both maps stay null if their key is missing from the
     * JSON.
     */
    static final class CardsMetadataDescriptor {

        public HashMap<String, CardMetadata> metadata = null;
        public HashMap<String, String[]> order = null;
    }
}
