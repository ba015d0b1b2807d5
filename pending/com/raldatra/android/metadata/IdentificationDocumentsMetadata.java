/*
 * Loads identification document metadata once from a JSON raw resource into two maps: per-type
 * IdentificationDocumentMetadata and, per IdentificationDocumentSystem, a SystemMetadata of rules.
 * A shared instance from from() answers every query. Type lists start from the keys of the type
 * map and are narrowed by the read-only flag or by a system's accepted types. Country lists start
 * from every Country value, are narrowed by a system's restricted countries, and put the locale's
 * country first through CountryComparator.
 */
package com.raldatra.android.metadata;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.locale.DefaultLocaleHolder;
import com.raldatra.android.http.model.Country;
import com.raldatra.android.http.model.IdentificationDocumentSystem;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.IoUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

public final class IdentificationDocumentsMetadata extends CaptainMetadata {

    private static IdentificationDocumentsMetadata sInstance = null;

    final IdentificationDocumentsMetadataDescriptor mDescriptor;

    /**
     * Keeps types that are not read-only; it is only applied to keys taken from the same map, so
     * each lookup hits a present key.
     */
    private final Predicate<String> mWithoutReadOnly = new Predicate<String>() {
        @Override
        public boolean test(String type) {
            return !mDescriptor.metadata.get(type).isReadOnly();
        }
    };

    private IdentificationDocumentsMetadata(Context context) {
        this(context, R.raw.identification_documents_metadata);
    }

    IdentificationDocumentsMetadata(Context context, int resId) {
        InputStream inputStream = null;

        try {
            inputStream = context.getResources().openRawResource(resId);

            mDescriptor = METADATA_GSON.fromJson(new InputStreamReader(inputStream),
                    IdentificationDocumentsMetadataDescriptor.class);
        } finally {
            // The stream is closed even when parsing throws.
            IoUtils.closeQuietly(inputStream);
        }
    }

    public static IdentificationDocumentsMetadata from(Context context) {
        synchronized (IdentificationDocumentsMetadata.class) {
            // Only the first caller's context is used to load the resource; later calls return the
            // same instance.
            if (sInstance == null) {
                sInstance = new IdentificationDocumentsMetadata(context.getApplicationContext());
            }

            return sInstance;
        }
    }

    public boolean isIdentificationDocumentSystemAvailable(IdentificationDocumentSystem system) {
        // A system counts as available as soon as it has a rules entry, whatever that entry holds.
        return mDescriptor.rules.containsKey(system);
    }

    public IdentificationDocumentMetadata getMetadata(String type) {
        return mDescriptor.metadata.get(type);
    }

    public SystemMetadata getIdentificationDocumentSystemMetadata(IdentificationDocumentSystem system) {
        return mDescriptor.rules.get(system);
    }

    public List<String> getTypes() {
        return getTypes(true);
    }

    public List<String> getTypes(boolean includeReadOnly) {
        // Copies the key set, so the order is the HashMap's iteration order, not sorted;
        // getTypes() keeps read-only types.
        Stream<String> filter = Stream.of(new ArrayList<>(mDescriptor.metadata.keySet()));
        if (!includeReadOnly) {
            filter = filter.filter(mWithoutReadOnly);
        }
        return Collections.unmodifiableList(filter.collect(Collectors.<String>toList()));
    }

    public List<String> getTypes(IdentificationDocumentSystem system) {
        final SystemMetadata identificationDocumentSystemMetadata =
                getIdentificationDocumentSystemMetadata(system);
        final List<String> out;

        // Returns the types present both in the type map and in the system's accepted list, in
        // getTypes() order; with no rules entry or no accepted list the result is empty. Types
        // that are accepted but absent from the type map are left out.
        if (identificationDocumentSystemMetadata != null &&
                identificationDocumentSystemMetadata.acceptedTypes != null) {
            out = Collections.unmodifiableList(
                    Stream.of(getTypes())
                            .filter(new Predicate<String>() {
                                @Override
                                public boolean test(String s) {
                                    return identificationDocumentSystemMetadata.acceptedTypes.contains(s);
                                }
                            })
                            .collect(Collectors.<String>toList())
            );
        } else {
            out = Collections.emptyList();
        }

        return out;
    }

    public List<Country> getSortedCountryTypes(Context context,
                                               IdentificationDocumentSystem system) {
        /*
         * Default language is Locale Default
         */
        return getSortedCountryTypes(context, system, Locale.getDefault());
    }

    public List<Country> getSortedCountryTypes(Context context,
                                               IdentificationDocumentSystem system,
                                               Locale locale) {
        final SystemMetadata metadata = getIdentificationDocumentSystemMetadata(system);
        final List<Country> out;
        List<Country> countries = Arrays.asList(Country.values());
        if (metadata == null) {
            out = Collections.emptyList();
        } else {
            Stream<Country> filter = Stream.of(countries);
            // A null restricted list means no restriction, unlike a null accepted-types list,
            // which gives no types; country codes are matched against the list as strings.
            if (metadata.restrictedCountries != null) {
                filter = filter.filter(new Predicate<Country>() {
                    @Override
                    public boolean test(Country country) {
                        return metadata.restrictedCountries.contains(country.code);
                    }
                });
            }

            String countryCode;
            // CountryComparator compares this code with each Country.code; e.g. locale fr_FR gives
            // "FRA".
            try {
                // Get the ISO3 Country of the given locale
                countryCode = locale.getISO3Country();
            } catch (MissingResourceException e) {
                // Fall back to the ISO3 Country of the default locale
                countryCode = DefaultLocaleHolder.LOCALE.getISO3Country();
            }
            Stream<Country> sorted = filter;
            if (countryCode != null) {
                /*
                 * Put the country of the locale first, then sort the others by label
                 */
                sorted = filter.sorted(new CountryComparator(countryCode, context));
            }
            // Without a code the stream keeps the filtered order of Country.values().
            out = Collections.unmodifiableList(sorted.collect(Collectors.<Country>toList()));
        }

        return out;
    }

    /**
     * Per-type flags read from the "read_only" and "expiration_date" keys; missing keys read as
     * false.
     */
    public static final class IdentificationDocumentMetadata {

        private boolean readOnly;
        private boolean expirationDate;

        public boolean isReadOnly() {
            return readOnly;
        }

        public boolean hasExpirationDate() {
            return expirationDate;
        }
    }

    static final class IdentificationDocumentsMetadataDescriptor {

        public HashMap<String, IdentificationDocumentMetadata> metadata = null;
        /**
         * Keys are parsed by the IdentificationDocumentSystem adapter registered in
         * CaptainMetadata.
         */
        public HashMap<IdentificationDocumentSystem, SystemMetadata> rules = null;
    }

    /**
     * Rules for one document system. The two lists are package-visible so the outer class's
     * filters can read them, and they stay null when the JSON omits them; scope is parsed by
     * ScopeTypeAdapter.
     */
    public static final class SystemMetadata {

        List<String> acceptedTypes;
        private boolean addressMandatory;
        private boolean countryMandatory;
        private boolean expirationDateMandatory;
        List<String> restrictedCountries;
        private Scope scope;

        public boolean isAddressMandatory() {
            return addressMandatory;
        }

        public boolean isCountryMandatory() {
            return countryMandatory;
        }

        public boolean isExpirationDateMandatory() {
            return expirationDateMandatory;
        }

        public Scope getScope() {
            return scope;
        }
    }
}
