/*
 * Loads the carriers' identification document rules from a raw JSON resource into one process-wide
 * instance and answers queries on them. The parsed Descriptor holds two ordered maps: document
 * types to their TypeMetadata, and carrier rules to a SelectionMode, which in turn maps each
 * accepted type to its ModeMetadata. Callers get the instance through getInstance, then look up a
 * rule's mode and the types it accepts. Type lists always follow the order of the types map,
 * whatever order a rule lists them in.
 */
package com.raldatra.android.metadata;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.http.model.CarrierDocumentRule;
import com.raldatra.android.http.model.Country;
import com.raldatra.android.http.model.IdentificationDocument.IdentificationDocumentType;
import com.raldatra.android.http.model.User;
import com.raldatra.android.util.IoUtils;
import com.raldatra.android.util.LocaleUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Identification document rules of the carriers, read once from a raw resource: what each document
 * type holds, and per carrier rule how documents are selected (per passenger or once per PNR), which
 * types it accepts and which fields and countries each accepted type needs.
 */
public final class IdentificationDocumentMetadata extends CaptainMetadata {

    /**
     * Created lazily by getInstance under the class lock and never reset, so it lives for the
     * whole process.
     */
    private static IdentificationDocumentMetadata sInstance = null;

    private final Descriptor descriptor;

    IdentificationDocumentMetadata(Context context, int resId) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resId);
            // The whole resource is parsed at once; a parse failure propagates out of the
            // constructor, so getInstance leaves sInstance unset.
            descriptor = METADATA_GSON.fromJson(new InputStreamReader(inputStream), Descriptor.class);
        } finally {
            // Runs in finally so the stream is closed whether parsing succeeds or throws.
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * One instance per process, built from the application context so no activity is held.
     */
    public static IdentificationDocumentMetadata getInstance(Context context) {
        synchronized (IdentificationDocumentMetadata.class) {
            if (sInstance == null) {
                // Only the first call builds the instance; later calls return it and do not use
                // their own context.
                sInstance = new IdentificationDocumentMetadata(context.getApplicationContext(),
                        R.raw.identification_documents_metadata);
            }
            return sInstance;
        }
    }

    public static IdentificationDocumentMetadata get(Context context) {
        return getInstance(context);
    }

    /**
     * Returns null for a rule the metadata does not know.
     */
    public SelectionMode getSelectionMode(CarrierDocumentRule rule) {
        // A rule missing from the resource gives null, which isSelectable treats as not selectable
        // and getDocumentTypes as accepting nothing.
        return descriptor.rules.get(rule);
    }

    /**
     * A rule is selectable when the metadata knows it and lets the traveller pick a document for it.
     */
    public boolean isSelectable(CarrierDocumentRule rule) {
        final SelectionMode mode = getSelectionMode(rule);
        return mode != null && mode.selectable;
    }

    /**
     * Returns null for a type the metadata does not know.
     */
    public TypeMetadata getTypeMetadata(IdentificationDocumentType type) {
        return descriptor.types.get(type);
    }

    public FieldMetadata getField(IdentificationDocumentType type) {
        // Returns the TypeMetadata itself, seen only through its FieldMetadata methods; null for
        // an unknown type.
        return getTypeMetadata(type);
    }

    /**
     * The document types kept in the account, in the metadata's order. Read-only types (documents
     * the server holds and the app cannot create) are left out unless {@code includeReadOnly}.
     */
    public List<IdentificationDocumentType> getIdentificationDocumentTypes(boolean includeReadOnly) {
        final List<IdentificationDocumentType> out = new ArrayList<>();
        for (Map.Entry<IdentificationDocumentType, TypeMetadata> entry : descriptor.types.entrySet()) {
            // Iterating the LinkedHashMap keeps resource order; with includeReadOnly false, types
            // A, B (read-only), C give [A, C].
            if (includeReadOnly || !entry.getValue().isReadOnly()) {
                out.add(entry.getKey());
            }
        }
        // A fresh list wrapped read-only, so callers cannot change the metadata through it.
        return Collections.unmodifiableList(out);
    }

    /**
     * The types the rule accepts, in the metadata's type order. Read-only types come only from a
     * signed-in user's account, so without a user they are left out. An unknown rule accepts none.
     */
    public List<IdentificationDocumentType> getDocumentTypes(CarrierDocumentRule rule, User user) {
        final SelectionMode mode = getSelectionMode(rule);
        // A rule with no types map in the resource is treated like an unknown rule.
        if (mode == null || mode.types == null) {
            return Collections.emptyList();
        }

        final List<IdentificationDocumentType> out = new ArrayList<>();
        // Walking the account's types rather than the rule's map gives the types-map order and
        // drops any type the rule lists but the types map lacks. Example: types A, B, C and rule
        // types {C, A} give [A, C]; a read-only B the rule lists appears only when a user is
        // passed.
        for (IdentificationDocumentType type : getIdentificationDocumentTypes(user != null)) {
            if (mode.types.containsKey(type)) {
                out.add(type);
            }
        }
        return Collections.unmodifiableList(out);
    }

    public List<IdentificationDocumentType> getTypes(CarrierDocumentRule rule, User user) {
        return getDocumentTypes(rule, user);
    }

    /**
     * What a document type holds, whatever the carrier.
     */
    public static class FieldMetadata {

        /**
         * Read both by isUnsupported and, in TypeMetadata, by isWithoutNumber, so the two always
         * report the same flag.
         */
        boolean withoutNumber;
        boolean expirationDate;

        /**
         * A type without a number cannot be entered in a booking form.
         */
        public boolean isUnsupported() {
            return withoutNumber;
        }

        public boolean hasExpiration() {
            return expirationDate;
        }
    }

    public static final class TypeMetadata extends FieldMetadata {

        /**
         * Decides whether getIdentificationDocumentTypes, and through it getDocumentTypes, drops
         * the type.
         */
        private boolean readOnly;

        public boolean isWithoutNumber() {
            return withoutNumber;
        }

        public boolean isReadOnly() {
            return readOnly;
        }
    }

    /**
     * The fields one accepted type needs under a carrier rule.
     */
    public static class DocumentRule {

        /**
         * Backs both hasCountryField and, in ModeMetadata, requiresCountry; expiration likewise
         * backs hasExpirationField and requiresExpiration.
         */
        boolean country;
        boolean expiration;
        /**
         * ISO3 codes of the countries the rule accepts; null accepts every country.
         */
        List<String> countries;

        public boolean hasCountryField() {
            return country;
        }

        public boolean hasExpirationField() {
            return expiration;
        }

        /**
         * The accepted countries, the locale's own country first and the others by name.
         */
        public List<Country> getCountries(Context context) {
            final List<Country> accepted;
            // A null list takes every country Country knows, while an empty list accepts none; a
            // code findByCode does not resolve is dropped rather than failing.
            if (countries == null) {
                accepted = Country.getAll();
            } else {
                accepted = new ArrayList<>();
                for (String code : countries) {
                    final Country country = Country.findByCode(code);
                    if (country != null) {
                        accepted.add(country);
                    }
                }
            }
            // The order comes from the context's locale, not from the order of the codes in the
            // resource.
            return Country.sortForLocale(context, LocaleUtils.getLocale(context), accepted);
        }
    }

    public static final class ModeMetadata extends DocumentRule {

        private boolean issuingCountry;
        private boolean nationality;

        /**
         * Every type listed under a rule is supported by it; unlisted types have no metadata.
         */
        public boolean isSupported() {
            // Constant true: getModeMetadata returns null for types a rule does not list, so any
            // instance a caller holds belongs to a listed type.
            return true;
        }

        public boolean requiresCountry() {
            return country;
        }

        public boolean requiresExpiration() {
            return expiration;
        }

        public boolean requiresIssuingCountry() {
            return issuingCountry;
        }

        public boolean requiresNationality() {
            return nationality;
        }
    }

    /**
     * How documents are selected under one carrier rule.
     */
    public static final class SelectionMode {

        /**
         * getScope, getMode and getType all return this same value.
         */
        private Scope scope;
        boolean selectable;
        /**
         * May be null, which getModeMetadata and getDocumentTypes both check; getDocumentTypes
         * uses only its keys, for membership.
         */
        LinkedHashMap<IdentificationDocumentType, ModeMetadata> types;

        /**
         * PASSENGER: one document per passenger; PNR: one document for the whole booking.
         */
        public Scope getScope() {
            return scope;
        }

        public Scope getMode() {
            return scope;
        }

        public Scope getType() {
            return scope;
        }

        /**
         * Returns null for a type the rule does not accept.
         */
        public ModeMetadata getModeMetadata(IdentificationDocumentType type) {
            return types != null ? types.get(type) : null;
        }

        public DocumentRule getRule(IdentificationDocumentType type) {
            return getModeMetadata(type);
        }
    }

    static final class Descriptor {

        /**
         * Ordered as in the resource; this order is the order types are offered in.
         */
        LinkedHashMap<IdentificationDocumentType, TypeMetadata> types = new LinkedHashMap<>();
        /**
         * Keyed by carrier rule; getSelectionMode returns null for a key that is not here.
         */
        Map<CarrierDocumentRule, SelectionMode> rules = new LinkedHashMap<>();
    }
}
