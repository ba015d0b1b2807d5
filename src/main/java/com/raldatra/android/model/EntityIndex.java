/*
 * Indexes a user's passengers, identification documents and addresses by id in insertion-ordered
 * maps, so lookups are direct and listings keep load order. Null objects and null ids are ignored.
 * A passenger's documents are resolved through its identificationDocumentIds against the document
 * map. A separate ordered list keeps the user's own documents without duplicates.
 */
package com.raldatra.android.model;

import com.raldatra.android.http.model.Address2;
import com.raldatra.android.http.model.IdentificationDocument;
import com.raldatra.android.http.model.IdentificationDocument.IdentificationDocumentType;
import com.raldatra.android.http.model.Passenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The passengers of a user with their identification documents and the documents' addresses,
 * each kept by id. A passenger's documents are the ones its identificationDocumentIds name; the
 * user's documents in the order they were loaded are kept too.
 */
public final class EntityIndex {

    /**
     * Adding an object with an id already present replaces the earlier object but keeps its
     * original position.
     */
    private final Map<String, Passenger> legs = new LinkedHashMap<>();
    private final Map<String, IdentificationDocument> offers = new LinkedHashMap<>();
    /**
     * Each id appears here at most once; addOrderedOffer also registers the document in offers.
     */
    private final List<IdentificationDocument> orderedOffers = new ArrayList<>();
    private final Map<String, Address2> cards = new LinkedHashMap<>();

    public void addLeg(Passenger passenger) {
        if (passenger != null && passenger.id != null) {
            legs.put(passenger.id, passenger);
        }
    }

    public void addOffer(IdentificationDocument document) {
        if (document != null && document.id != null) {
            offers.put(document.id, document);
        }
    }

    /** Adds the document to the user's documents, in order, once. */
    public void addOrderedOffer(IdentificationDocument document) {
        if (document == null || document.id == null) {
            return;
        }
        // Registered in the id map first, so a repeated id still replaces the map's entry even
        // though the ordered list keeps the first object.
        addOffer(document);
        // A linear duplicate check by id, so adding n documents costs on the order of n²
        // comparisons.
        for (IdentificationDocument offer : orderedOffers) {
            if (offer.id.equals(document.id)) {
                return;
            }
        }
        orderedOffers.add(document);
    }

    /** Keeps the address; a document row without an address gives one without id, which is skipped. */
    public void addCard(Address2 address) {
        if (address != null && address.id != null) {
            cards.put(address.id, address);
        }
    }

    public List<Passenger> getLegs() {
        // A snapshot copy: later addLeg calls do not change a list already returned.
        return Collections.unmodifiableList(new ArrayList<>(legs.values()));
    }

    public Passenger findLeg(String passengerId) {
        return legs.get(passengerId);
    }

    /** The passenger's documents in its own order; with no passenger, all the user's documents. */
    public List<IdentificationDocument> getOffers(Passenger passenger) {
        if (passenger == null) {
            // A read-only view of the live list, so documents added later show up in it.
            return Collections.unmodifiableList(orderedOffers);
        }
        List<IdentificationDocument> documents = new ArrayList<>();
        if (passenger.identificationDocumentIds != null) {
            // Ids with no loaded document are skipped, so the result can be shorter than the id
            // list; the returned list is a new, mutable one.
            for (String id : passenger.identificationDocumentIds) {
                IdentificationDocument document = offers.get(id);
                if (document != null) {
                    documents.add(document);
                }
            }
        }
        return documents;
    }

    /** The passenger's first document of the type, or null. */
    public IdentificationDocument findOfferByKind(IdentificationDocumentType type, Passenger passenger) {
        for (IdentificationDocument document : getOffers(passenger)) {
            // With a null passenger this searches all of the user's ordered documents, returning
            // the first match.
            if (document.type == type) {
                return document;
            }
        }
        return null;
    }

    public Address2 getCard(String addressId) {
        // A null id returns null without a map lookup.
        return addressId == null ? null : cards.get(addressId);
    }
}
