/*
 * Answers which identification documents and passenger details a booking needs, using the outward
 * and optional return folders and the train segments read from SearchResultsFragment at
 * construction. Each folder's required document rules are merged, deduplicated and filtered
 * through IdentificationDocumentMetadata, which decides whether a rule is selectable and whether
 * its scope is per passenger or per PNR. The predicate fields are shared by the query methods, and
 * the ones that read metadata only run when a query is called, after the constructor has set it.
 * hasUnselectedPassengers checks a caller's map of selections against those rules and the
 * passenger list.
 */
package com.raldatra.android.model;

import android.text.TextUtils;

import com.raldatra.android.SearchResultsFragment;
import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.http.model.CarrierDocumentRule;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.request.Identification;
import com.raldatra.android.metadata.IdentificationDocumentMetadata;
import com.raldatra.android.metadata.Scope;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DocumentSelection {
    private final IdentificationDocumentMetadata metadata;
    private final List<Folder> folders;
    private final List<TrainSegment> segments;

    /**
     * Passes when the passenger's phone is neither null nor empty, per TextUtils.isEmpty.
     */
    private final Predicate<Passenger> hasPhone = new Predicate<Passenger>() {
        @Override
        public boolean test(Passenger passenger) {
            return !TextUtils.isEmpty(passenger.phone);
        }
    };

    /**
     * Boolean.TRUE.equals treats a null phoneNumberMandatory as false.
     */
    private final Predicate<Folder> isPhoneMandatory = new Predicate<Folder>() {
        @Override
        public boolean test(Folder folder) {
            return Boolean.TRUE.equals(folder.phoneNumberMandatory);
        }
    };

    private final Predicate<Passenger> hasNoBirthDate = new Predicate<Passenger>() {
        @Override
        public boolean test(Passenger passenger) {
            return passenger.birthDate == null;
        }
    };

    /**
     * As with the phone flag, a null birthdateRequired counts as not required.
     */
    private final Predicate<Folder> isBirthDateRequired = new Predicate<Folder>() {
        @Override
        public boolean test(Folder folder) {
            return Boolean.TRUE.equals(folder.birthdateRequired);
        }
    };

    /**
     * Reads the metadata field at test time. Field initializers run before the constructor assigns
     * metadata, so this predicate must not be evaluated during construction.
     */
    private final Predicate<CarrierDocumentRule> isSelectable = new Predicate<CarrierDocumentRule>() {
        @Override
        public boolean test(CarrierDocumentRule document) {
            return metadata.isSelectable(document);
        }
    };

    private final Predicate<CarrierDocumentRule> isPassengerDocument = new Predicate<CarrierDocumentRule>() {
        @Override
        public boolean test(CarrierDocumentRule document) {
            IdentificationDocumentMetadata.SelectionMode selectionMode = metadata.getSelectionMode(document);
            return Scope.PASSENGER.equals(selectionMode.getScope());
        }
    };

    /**
     * Folders and segments are built before metadata is assigned, and neither builder reads it.
     */
    public DocumentSelection(SearchResultsFragment searchResults, IdentificationDocumentMetadata metadata) {
        this.folders = buildFolders(searchResults);
        this.segments = buildSegments(searchResults);
        this.metadata = metadata;
    }

    /**
     * Concatenates the required-document lists of the outward folder, then the return folder,
     * skipping folders whose list is null. Duplicates are kept here and removed by distinct in the
     * callers. With no folders the result is empty.
     */
    private List<CarrierDocumentRule> collectDocumentRules() {
        ArrayList<CarrierDocumentRule> identificationDocumentReferences = new ArrayList<CarrierDocumentRule>();
        for (Folder folder : folders) {
            List<CarrierDocumentRule> requirements = folder.requiredIdentificationDocuments;
            if (requirements != null) {
                identificationDocumentReferences.addAll(requirements);
            }
        }
        return identificationDocumentReferences;
    }

    private static List<Folder> buildFolders(SearchResultsFragment searchResults) {
        // Outward folder first, then return, so the list holds zero to two entries and is returned
        // read-only.
        List<Folder> outputs = new ArrayList<Folder>(2);
        Folder outwardJourney = searchResults.getOutwardJourney();
        if (outwardJourney != null) {
            outputs.add(outwardJourney);
        }
        Folder returnJourney = searchResults.getReturnJourney();
        if (returnJourney != null) {
            outputs.add(returnJourney);
        }
        return Collections.unmodifiableList(outputs);
    }

    private List<TrainSegment> buildSegments(SearchResultsFragment searchResults) {
        String outwardId = searchResults.getOutwardId();
        String returnId = searchResults.getReturnId();

        // Return segments are appended to the list that getJourneysFor returned for the outward
        // id, not to a new list.
        List<TrainSegment> outwardSegments = searchResults.getOutwardResults().getJourneysFor(outwardId);

        // A null return id means a one-way trip, so only outward segments are kept.
        if (returnId != null) {
            List<TrainSegment> returnSegments = searchResults.getReturnResults().getJourneysFor(returnId);
            outwardSegments.addAll(returnSegments);
        }

        return outwardSegments;
    }

    /**
     * Deduplicates the merged rules, then keeps those the metadata marks selectable.
     */
    public List<CarrierDocumentRule> getSelectablePassengers() {
        return Stream.of(collectDocumentRules())
                .distinct()
                .filter(isSelectable)
                .collect(Collectors.<CarrierDocumentRule>toList());
    }

    /**
     * Same pipeline as getSelectablePassengers, narrowed to rules whose selection mode scope is
     * PASSENGER.
     */
    public List<CarrierDocumentRule> getPassengerDocuments() {
        return Stream.of(collectDocumentRules())
                .distinct()
                .filter(isSelectable)
                .filter(isPassengerDocument)
                .collect(Collectors.<CarrierDocumentRule>toList());
    }

    /**
     * True when at least one folder marks a phone number as mandatory; false when there are no
     * folders.
     */
    public boolean hasOutwardTrain() {
        return Stream.of(folders)
                .anyMatch(isPhoneMandatory);
    }

    /**
     * True when any passenger has a null birth date; an empty list gives false.
     */
    public boolean hasMissingDocuments(List<Passenger> passengers) {
        return Stream.of(passengers)
                .anyMatch(hasNoBirthDate);
    }

    /**
     * @return {@code true} if the segments map to more than one distinct non-null carrier.
     */
    public boolean hasMultipleDocuments() {
        // Example: carriers A, A, null, B map to distinct {A, B}, count 2, so the result is true;
        // a single carrier repeated on every segment gives false.
        Stream<Carrier> flatMap = Stream.of(segments)
                .map(TrainSegment.CARRIER)
                .filter(Predicate.nonNull());
        return flatMap.distinct().count() > 1;
    }

    public boolean hasUnselectedPassengers(final List<Passenger> passengers,
            final Map<CarrierDocumentRule, List<Identification>> selections) {

        // True when at least one selectable rule is not satisfied by selections. A PASSENGER-scope
        // rule needs as many identifications as there are passengers, and a PNR-scope rule needs
        // exactly one. If passengers or selections is null, no rule counts as selected, so any
        // selectable rule makes the result true. Example: three passengers and a PASSENGER rule
        // mapped to two identifications gives true.
        return Stream.of(getSelectablePassengers())
                .anyMatch(new Predicate<CarrierDocumentRule>() {
                    @Override
                    public boolean test(CarrierDocumentRule document) {
                        if (!metadata.isSelectable(document)) {
                            return false;
                        }

                        boolean selected = false;
                        IdentificationDocumentMetadata.SelectionMode selectionMode = metadata.getSelectionMode(document);
                        switch (selectionMode.getScope()) {
                        case PASSENGER:
                            // Selection counts as done when there is exactly one entry per
                            // passenger; a document with no entry in
                            // the map makes get return null and throws.
                            if (passengers != null && selections != null && selections.get(document).size() == passengers.size()) {
                                selected = true;
                            }
                            break;
                        case PNR:
                            // PNR-scope rules need exactly one identification whatever the
                            // passenger count, so two entries also count as unselected.
                            if (passengers != null && selections != null && selections.get(document).size() == 1) {
                                selected = true;
                            }
                            break;
                        default:
                            throw new UnsupportedOperationException("We only manage per Passenger & per PNR document selection");
                        }
                        return !selected;
                    }
                });
    }

    /**
     * Both conditions must hold: some folder requires a birth date and some passenger lacks one.
     */
    public boolean canSelectAll(List<Passenger> passengers) {
        return Stream.of(folders).anyMatch(isBirthDateRequired) && hasMissingDocuments(passengers);
    }

    /**
     * True only when no passenger has a phone and some folder makes the phone mandatory. With an
     * empty passenger list, noneMatch is true and the folders alone decide.
     */
    public boolean hasDocumentsWithName(List<Passenger> passengers) {
        return Stream.of(passengers)
                .noneMatch(hasPhone) && hasOutwardTrain();
    }

    /**
     * True when at least one passenger passes Passenger.needsVerificationFilter; false for an
     * empty list.
     */
    public boolean hasAnyDocument(List<Passenger> passengers) {
        return Stream.of(passengers).anyMatch(Passenger.needsVerificationFilter);
    }
}
