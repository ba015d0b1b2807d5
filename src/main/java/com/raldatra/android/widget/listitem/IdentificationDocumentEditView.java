/*
 * Renders an editable form for one identification document and the address attached to it, for a
 * passenger picked from one or more passengers. The factory methods inflate the layout, set the
 * callback and the passenger list. setStore then supplies the EntityIndex of existing documents,
 * which picks a document type, builds working copies of the document and address in ensureModels,
 * and fills the fields in refreshDocuments. Spinner listeners and text watchers write each edit
 * straight into those working copies and call Callback.onDocumentChanged.
 * IdentificationDocumentMetadata decides which fields are shown and what isValid requires, while
 * savedDocument and savedAddress are the stored baseline that the change builders diff against.
 * Instance state goes through SavedState and is restored through the same ensure-and-refresh path,
 * which needs the store to be set already.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Address2;
import com.raldatra.android.http.model.Country;
import com.raldatra.android.http.model.IdentificationDocument;
import com.raldatra.android.http.model.IdentificationDocument.IdentificationDocumentType;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.User;
import com.raldatra.android.http.model.CarrierDocumentRule;
import com.raldatra.android.http.model.request.Identification;
import com.raldatra.android.http.model.request.IdentityDocumentRequest;
import com.raldatra.android.http.model.request.PassengerDocumentRequest;
import com.raldatra.android.lang.ComparisonUtils;
import com.raldatra.android.metadata.IdentificationDocumentMetadata;
import com.raldatra.android.metadata.IdentificationDocumentMetadata.TypeMetadata;
import com.raldatra.android.model.EntityIndex;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.widget.FloatingHintDateButton;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.FloatingHintSpinner;
import com.raldatra.android.widget.ListBackedAdapter;
import com.raldatra.android.widget.PassengersIdentificationDocumentsPageView;
import com.raldatra.android.widget.TextViewHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Renders the form fields to enter and edit the info about a {@link IdentificationDocument} and
 * the {@link Address2} attached to it.
 */
public class IdentificationDocumentEditView extends LinearLayout {

    /**
     * Parcelable snapshot of the selected passenger id plus every field of the working document
     * and address, flattened into strings and one DateComponents so the form can be rebuilt after
     * recreation.
     */
    public static final class SavedState extends BaseSavedState {

        /**
         * Uses the loader-aware creator so that the nested DateComponents parcelable can be read
         * with the class loader handed in by the framework.
         */
        public static final DefaultLoaderCreator<SavedState> CREATOR = new DefaultLoaderCreator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /**
         * A null field here means the matching model field was null or the model did not exist
         * when state was saved; restoreModels treats an all-null group as "no model".
         */
        public String passengerId;
        public String documentId;
        public String countryCode;
        public String issuingCountryCode;
        public String nationalityCode;
        public DateComponents expirationDate;
        public String documentNumber;
        public IdentificationDocumentType documentType;

        public String addressId;
        public String addressCountryCode;
        public String localityName;
        public String postcode;
        public String street;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; adding or reordering a
         * field on one side without the other shifts every later value.
         */
        private SavedState(Parcel source, ClassLoader loader) {
            super(source);
            passengerId = source.readString();
            documentId = source.readString();
            countryCode = source.readString();
            issuingCountryCode = source.readString();
            nationalityCode = source.readString();
            expirationDate = source.readParcelable(loader);
            documentNumber = source.readString();
            // The enum travels as its string value, converted back with fromValue, so the parcel
            // holds no enum ordinal.
            documentType = IdentificationDocumentType.fromValue(source.readString());

            addressId = source.readString();
            addressCountryCode = source.readString();
            localityName = source.readString();
            postcode = source.readString();
            street = source.readString();
        }

        /**
         * Write order must mirror the private parcel constructor field for field, document group
         * first, then address group.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(passengerId);
            dest.writeString(documentId);
            dest.writeString(countryCode);
            dest.writeString(issuingCountryCode);
            dest.writeString(nationalityCode);
            dest.writeParcelable(expirationDate, flags);
            dest.writeString(documentNumber);
            dest.writeString(IdentificationDocumentType.toValue(documentType));

            dest.writeString(addressId);
            dest.writeString(addressCountryCode);
            dest.writeString(localityName);
            dest.writeString(postcode);
            dest.writeString(street);
        }
    }

    /**
     * Inner (non-static) adapter that lists passengers in the passenger spinner, showing each one
     * by full name.
     */
    private final class PassengerAdapter extends ListBackedAdapter<Passenger> {

        public PassengerAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindItemView(View view, Context context, int position) {
            final TextView textView = (TextView) view;
            final Passenger passenger = getItem(position);
            textView.setText(passenger.getFullName());
        }
    }

    /**
     * Adapter for the document type spinner; its item list is replaced by refreshDocuments each
     * time the passenger or type changes.
     */
    private static class DocumentTypeAdapter extends ListBackedAdapter<IdentificationDocumentType> {

        public DocumentTypeAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindItemView(View view, Context context, int position) {
            final TextView textView = (TextView) view;
            final IdentificationDocumentType item = getItem(position);
            String label = item.getLabel(context);
            // The credit card type gets a dedicated label string instead of its generic label, so
            // the spinner reads as the card used to pay.
            if (item == IdentificationDocumentType.CREDIT_CARD) {
                label = context.getString(R.string.ui_search_results_passengersIdentificationDocument_creditCardUsedToPay);
            }
            textView.setText(label);
        }
    }

    /**
     * One class serves four spinners; each spinner gets its own instance so their item lists and
     * selections stay independent.
     */
    private static class CountryAdapter extends ListBackedAdapter<Country> {

        public CountryAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindItemView(View view, Context context, int position) {
            final TextView textView = (TextView) view;
            final Country country = getItem(position);
            textView.setText(country.getDisplayName(context));
        }
    }

    /**
     * Listener the host supplies to hear about edits and to handle expiration date picking, which
     * this view does not do itself.
     */
    public interface Callback {

        /**
         * Fired after any field edit has been written into the working models, and after passenger
         * or type switches.
         */
        void onDocumentChanged(IdentificationDocumentEditView view);

        /**
         * Fired when the expiration button is tapped, with the currently selected passenger and a
         * starting date (today when none is set).
         */
        void onExpirationDateChanged(IdentificationDocumentEditView view, Passenger passenger, DateComponents date);
    }

    private PassengerAdapter passengerAdapter;
    private DocumentTypeAdapter documentTypeAdapter;
    private CountryAdapter countryAdapter;
    private CountryAdapter issuingCountryAdapter;
    private CountryAdapter nationalityAdapter;
    private CountryAdapter addressCountryAdapter;

    /**
     * Shared metadata source, fetched once in initAdapters, used for type lists, per-type metadata
     * and selection modes.
     */
    private IdentificationDocumentMetadata metadataStore;
    /**
     * Selection mode for the current rule, set in setPassengers; refreshDocumentFields asks it for
     * the per-type metadata in documentMetadata.
     */
    private IdentificationDocumentMetadata.SelectionMode documentTypeMetadata;

    private List<Passenger> passengers;
    /**
     * Holds the carrier document rule passed to the factories; it is the key for selection mode
     * and the supported type list.
     */
    private CarrierDocumentRule passenger;
    private User booking;
    /**
     * The passenger whose document is being edited; selectedPassengerIndex is its spinner
     * position, with -1 meaning not yet computed.
     */
    private Passenger selectedPassenger;
    private int selectedPassengerIndex = -1;

    /**
     * Metadata for the current document type within the selection mode; it drives which optional
     * fields show and whether the address block is required.
     */
    private IdentificationDocumentMetadata.ModeMetadata documentMetadata;
    /**
     * Working copies edited in place by the listeners; created or filled from the saved copies in
     * ensureModels and reset to null on passenger or type switches.
     */
    private IdentificationDocument document;
    private Address2 address;
    /**
     * Each index mirrors the position last set programmatically on its spinner, with -1 before any
     * set; listeners compare against it to ignore selections they did not cause.
     */
    private int selectedDocumentTypeIndex = -1;
    private int selectedCountryIndex = -1;
    private int selectedIssuingCountryIndex = -1;
    private int selectedNationalityIndex = -1;
    private int selectedAddressCountryIndex = -1;

    /**
     * The stored document and address matching the current passenger and type, or null when none
     * exist; they prefill the form and are the baseline for change detection.
     */
    private IdentificationDocument savedDocument;
    private Address2 savedAddress;
    /**
     * Index of existing documents and addresses; selectDocument, setPassenger, setDocumentType and
     * refreshDocuments dereference it without a null check, so setStore must run before them.
     */
    private EntityIndex documentStore;

    private TextView passengerHeader;
    private View passengersSection;
    private FloatingHintSpinner passengerSpinner;
    private TextView documentHeader;
    private FloatingHintSpinner documentTypeSpinner;
    private FloatingHintDateButton expirationDateButton;
    private FloatingHintEditText documentNumberField;
    private FloatingHintSpinner countrySpinner;
    private FloatingHintSpinner issuingCountrySpinner;
    private FloatingHintSpinner nationalitySpinner;
    private TextView addressHeader;
    private FloatingHintEditText streetField;
    private FloatingHintEditText postcodeField;
    private FloatingHintEditText localityField;
    private FloatingHintSpinner addressCountrySpinner;

    private Callback callback;

    private final AdapterView.OnItemSelectedListener passengerSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // refreshPassengerSection stores the index before calling setSelection, so the event
            // raised by that programmatic selection matches here and is dropped instead of
            // re-entering setPassenger.
            if (selectedPassengerIndex == position) {
                return;
            }

            // setPassenger rebuilds the models and refreshes the form, which also updates
            // selectedPassengerIndex to this position.
            setPassenger(passengerAdapter.getItem(position));
            notifyCallback();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private final AdapterView.OnItemSelectedListener documentTypeSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Same guard as the passenger listener: refreshDocumentFields sets
            // selectedDocumentTypeIndex before setSelection, so only a user pick of a different
            // type reaches setDocumentType.
            if (selectedDocumentTypeIndex == position) {
                return;
            }

            setDocumentType(documentTypeAdapter.getItem(position));
            notifyCallback();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Copies the field text into the working document on every change; an empty field becomes
     * whatever getTextAsString returns for empty text.
     */
    private final TextWatcher documentNumberWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            document.number = documentNumberField.getTextAsString();
            notifyCallback();
        }
    };

    /**
     * Does not change the date itself; it passes the current date, or today when the button holds
     * none, to the callback, and the date only comes back through setExpirationDate or
     * clearExpirationDate.
     */
    private final OnClickListener expirationClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            DateComponents dateComponents = expirationDateButton.getDateComponents();
            if (dateComponents == null) {
                dateComponents = DateComponents.now();
            }

            if (callback != null) {
                callback.onExpirationDateChanged(IdentificationDocumentEditView.this, selectedPassenger, dateComponents);
            }
        }
    };

    /**
     * Formatter installed on the expiration button: a null date renders as an empty string, any
     * other date in the long month format.
     */
    private final FloatingHintDateButton.DateFormatter dateFormatter = new FloatingHintDateButton.DateFormatter() {

        @Override
        public CharSequence format(DateComponents date) {
            if (date == null) {
                return "";
            } else {
                return DateFormatter.formatLongMonthDate(getContext(), date);
            }
        }
    };

    /**
     * Records the new position before reading the selected Country, so the next programmatic
     * setSelection to the same position is ignored; the document keeps the ISO3 code, or null when
     * nothing is selected.
     */
    private final AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (selectedCountryIndex == position) {
                return;
            }
            selectedCountryIndex = position;

            final Country country = (Country) countrySpinner.getSelectedItem();
            document.country = country != null ? country.getIso3Code() : null;
            notifyCallback();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Same pattern as the country listener, writing the ISO3 code into issuingCountry.
     */
    private final AdapterView.OnItemSelectedListener issuingCountrySelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (selectedIssuingCountryIndex == position) {
                return;
            }
            selectedIssuingCountryIndex = position;

            final Country country = (Country) issuingCountrySpinner.getSelectedItem();
            document.issuingCountry = country != null ? country.getIso3Code() : null;
            notifyCallback();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Same pattern as the country listener, writing the ISO3 code into nationality.
     */
    private final AdapterView.OnItemSelectedListener nationalitySelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (selectedNationalityIndex == position) {
                return;
            }
            selectedNationalityIndex = position;

            final Country country = (Country) nationalitySpinner.getSelectedItem();
            document.nationality = country != null ? country.getIso3Code() : null;
            notifyCallback();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Writes the street text into the working address; address must already exist, which
     * ensureModels guarantees once the store is set.
     */
    private final TextWatcher streetWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            address.street = streetField.getTextAsString();
            notifyCallback();
        }
    };

    private final TextWatcher postcodeWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            address.postcode = postcodeField.getTextAsString();
            notifyCallback();
        }
    };

    private final TextWatcher localityWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            address.locality = localityField.getTextAsString();
            notifyCallback();
        }
    };

    /**
     * Same guard-then-write pattern as the document country spinners, storing the ISO3 code, or
     * null when nothing is selected, on the working address.
     */
    private final AdapterView.OnItemSelectedListener addressCountrySelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (selectedAddressCountryIndex == position) {
                return;
            }
            selectedAddressCountryIndex = position;

            final Country country = (Country) addressCountrySpinner.getSelectedItem();
            if (country != null) {
                address.country = country.getIso3Code();
            } else {
                address.country = null;
            }
            notifyCallback();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Inflates the layout, wires the callback and wraps the single passenger in a one-item list;
     * the form stays hidden until setStore fills it.
     */
    public static IdentificationDocumentEditView createForPassenger(Context context, ViewGroup parent, Callback callback,
                                                                    CarrierDocumentRule rule, Passenger passenger, User booking) {
        final IdentificationDocumentEditView view = (IdentificationDocumentEditView) LayoutInflater
                .from(context)
                .inflate(R.layout.list_item_identification_document_edit, parent, false);
        view.setCallback(callback);
        view.setSinglePassenger(rule, passenger, booking);
        return view;
    }

    /**
     * Same as createForPassenger but with the full list; with more than one passenger the
     * passenger spinner section is shown.
     */
    public static IdentificationDocumentEditView createForPassengers(Context context, ViewGroup parent, Callback callback,
                                                                     CarrierDocumentRule rule, List<Passenger> passengers, User booking) {
        final IdentificationDocumentEditView view = (IdentificationDocumentEditView) LayoutInflater
                .from(context)
                .inflate(R.layout.list_item_identification_document_edit, parent, false);
        view.setCallback(callback);
        view.setPassengers(rule, passengers, booking);
        return view;
    }

    public IdentificationDocumentEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Adapters are created here, before onFinishInflate, because onFinishInflate attaches them
        // to the spinners.
        initAdapters(context);
    }

    private void initAdapters(Context context) {
        metadataStore = IdentificationDocumentMetadata.getInstance(context);

        passengerAdapter = new PassengerAdapter(context);
        documentTypeAdapter = new DocumentTypeAdapter(context);

        countryAdapter = new CountryAdapter(context);
        issuingCountryAdapter = new CountryAdapter(context);
        nationalityAdapter = new CountryAdapter(context);
        addressCountryAdapter = new CountryAdapter(context);
    }

    /**
     * No-op while no callback is set, so listener calls triggered before setCallback are silently
     * dropped.
     */
    private void notifyCallback() {
        if (callback != null) {
            callback.onDocumentChanged(this);
        }
    }

    /**
     * Picks the passenger whose id matches the saved id; if state, the passenger list or any match
     * is missing, the current selection (first passenger from setPassengers) is kept, and with
     * several matches the first wins.
     */
    private void restorePassenger(SavedState state) {
        if (state == null) {
            return;
        }

        if (passengers == null) {
            return;
        }

        final List<Passenger> passengers = Stream.of(this.passengers)
                .filter(new Predicate<Passenger>() {

                    @Override
                    public boolean test(Passenger passenger) {
                        // Assumes every passenger has a non-null id; a null id here would throw.
                        return passenger.id.equals(state.passengerId);
                    }
                }).collect(Collectors.<Passenger>toList());
        if (passengers.isEmpty()) {
            return;
        }

        this.selectedPassenger = passengers.get(0);
    }

    /**
     * Rebuilds the working models from saved state, then looks up the stored baseline for the
     * restored type and passenger so later diffs compare against the right record.
     */
    private void restoreModels(SavedState state) {
        if (state == null) {
            return;
        }

        // The document is recreated only if at least one of id, country, expiration, number or
        // type was saved; otherwise the current document reference stays as it was.
        if (state.documentId != null || state.countryCode != null || state.expirationDate != null
                || state.documentNumber != null || state.documentType != null) {
            document = new IdentificationDocument();
            document.passengerId = state.passengerId;
            document.id = state.documentId;
            document.country = state.countryCode;
            document.issuingCountry = state.issuingCountryCode;
            document.nationality = state.nationalityCode;
            document.expirationDate = state.expirationDate;
            document.number = state.documentNumber;
            document.type = state.documentType;
        }

        // Same rule for the address: any one saved address field is enough to rebuild it, and an
        // all-null group leaves address untouched.
        if (state.addressId != null || state.addressCountryCode != null || state.localityName != null
                || state.postcode != null || state.street != null) {
            address = new Address2();
            address.id = state.addressId;
            address.country = state.addressCountryCode;
            address.locality = state.localityName;
            address.postcode = state.postcode;
            address.street = state.street;
        }

        // Without a store, a document or a type there is nothing to look up, and the previous
        // baseline is left in place.
        if (documentStore == null || document == null || document.type == null) {
            return;
        }

        // Finds the stored document of this type for the passenger, then its address through the
        // document's addressId; no stored document means no stored address.
        savedDocument = documentStore.findOfferByKind(document.type, selectedPassenger);
        savedAddress = null;
        if (savedDocument != null) {
            savedAddress = documentStore.getCard(savedDocument.addressId);
        }
    }

    /**
     * Chooses which document type to load: the working document's type if it has one, otherwise
     * the passenger's existing document whose type comes first in the supported type order.
     */
    private void selectDocument() {
        IdentificationDocumentType type;
        if (document != null && document.type != null) {
            type = document.type;
        } else {
            // Only existing documents whose type is in the rule's supported list are candidates;
            // the comparator ranks them by position in that same list, so with supported types [A,
            // B] and offers of B and A, A is chosen.
            List<IdentificationDocument> offers = documentStore.getOffers(selectedPassenger);
            final List<IdentificationDocumentType> supportedTypes = metadataStore.getDocumentTypes(passenger, booking);
            type = Stream.of(offers)
                    .filter(new Predicate<IdentificationDocument>() {

                        @Override
                        public boolean test(IdentificationDocument document) {
                            return supportedTypes.contains(document.type);
                        }
                    })
                    .map(IdentificationDocument.TYPE_GETTER)
                    .sorted(documentTypeComparator)
                    .findFirst();
        }
        // The chosen type selects the baseline document and its address, which ensureModels then
        // copies into the working models.
        savedDocument = documentStore.findOfferByKind(type, selectedPassenger);
        savedAddress = null;
        if (savedDocument != null) {
            savedAddress = documentStore.getCard(savedDocument.addressId);
        }
    }

    /**
     * Switching passenger discards the working models so the new passenger's stored document is
     * loaded rather than the previous passenger's edits.
     */
    private void setPassenger(Passenger passenger) {
        selectedPassenger = passenger;
        document = null;
        address = null;

        selectDocument();
        ensureModels();
        refreshDocuments();
    }

    /**
     * Loads the stored document of the chosen type as the new baseline and discards the working
     * models so the form shows that document.
     */
    private void setDocumentType(IdentificationDocumentType documentType) {
        savedDocument = documentStore.findOfferByKind(documentType, selectedPassenger);
        savedAddress = null;
        if (savedDocument != null) {
            savedAddress = documentStore.getCard(savedDocument.addressId);
        }

        document = null;
        address = null;
        ensureModels();
        // When the passenger has no stored document of this type, ensureModels produces a blank
        // document with no type, so the chosen type is set here; a stored document already carries
        // it.
        if (document.type == null) {
            document.type = documentType;
        }
        refreshDocuments();
    }

    /**
     * Reuses the multi-passenger path with a one-element list; refreshPassengerSection then shows
     * a header instead of the spinner.
     */
    private void setSinglePassenger(CarrierDocumentRule passenger, Passenger selectedPassenger, User booking) {
        final List<Passenger> passengers = new ArrayList<>();
        passengers.add(selectedPassenger);
        setPassengers(passenger, passengers, booking);
    }

    /**
     * Stores the rule and booking used by later metadata lookups and selects the first passenger,
     * unless the list is empty, in which case selectedPassenger is left as it was.
     */
    private void setPassengers(CarrierDocumentRule passenger, List<Passenger> passengers, User booking) {
        this.passenger = passenger;
        this.documentTypeMetadata = metadataStore.getSelectionMode(passenger);
        this.booking = booking;
        this.passengers = passengers;
        if (!StringListUtils.isEmpty(passengers)) {
            this.selectedPassenger = this.passengers.get(0);
        }
        this.passengerAdapter.setItems(passengers);
    }

    /**
     * Makes sure working models exist: with no document it copies the baseline (or creates a blank
     * document tied to the selected passenger) and always replaces the address too; with a
     * document already present it only fills its null fields from the baseline.
     */
    private void ensureModels() {
        if (document == null) {
            if (savedDocument == null) {
                document = new IdentificationDocument();
                // A blank document needs the passenger id so buildDocumentChanges can send it;
                // selectedPassenger must be set at this point.
                document.passengerId = selectedPassenger.id;
            } else {
                document = new IdentificationDocument(savedDocument);
            }

            if (savedAddress == null) {
                address = new Address2();
            } else {
                address = new Address2(savedAddress);
            }
        } else if (savedDocument != null) {
            // Merging keeps user or restored values and only fills gaps, so a restored number "X2"
            // survives even if the stored number is "X1".
            if (document.id == null) {
                document.id = savedDocument.id;
            }
            if (document.addressId == null) {
                document.addressId = savedDocument.addressId;
            }
            if (document.country == null) {
                document.country = savedDocument.country;
            }
            if (document.issuingCountry == null) {
                document.issuingCountry = savedDocument.issuingCountry;
            }
            if (document.nationality == null) {
                document.nationality = savedDocument.nationality;
            }
            if (document.expirationDate == null) {
                document.expirationDate = savedDocument.expirationDate;
            }
            if (document.number == null) {
                document.number = savedDocument.number;
            }
            if (document.passengerId == null) {
                document.passengerId = savedDocument.passengerId;
            }
            if (document.type == null) {
                document.type = savedDocument.type;
            }

            // The address follows the same rule: create it from the baseline when missing, or fill
            // only its null fields when present.
            if (address == null) {
                if (savedAddress == null) {
                    address = new Address2();
                } else {
                    address = new Address2(savedAddress);
                }
            } else if (savedAddress != null) {
                if (address.id == null) {
                    address.id = savedAddress.id;
                }
                if (address.country == null) {
                    address.country = savedAddress.country;
                }
                if (address.locality == null) {
                    address.locality = savedAddress.locality;
                }
                if (address.postcode == null) {
                    address.postcode = savedAddress.postcode;
                }
                if (address.street == null) {
                    address.street = savedAddress.street;
                }
            }
        }
    }

    /**
     * Rebuilds the document type list for the selected passenger, then refreshes the passenger
     * section and all document and address fields.
     */
    private void refreshDocuments() {
        // Types of documents the passenger already has, used by the filter below.
        final List<IdentificationDocumentType> offerTypes = Stream.of(documentStore.getOffers(selectedPassenger))
                .map(IdentificationDocument.TYPE_GETTER)
                .collect(Collectors.<IdentificationDocumentType>toList());

        // For example, with supported types [A, B] where B has no number and the passenger has no
        // B document, only A is offered.
        List<IdentificationDocumentType> documentTypes = Stream.of(metadataStore.getDocumentTypes(passenger, booking))
                .filter(new Predicate<IdentificationDocumentType>() {

                    @Override
                    public boolean test(IdentificationDocumentType documentType) {
                        // Types without a number are only listed when the passenger already has such a document
                        final TypeMetadata metadata = metadataStore.getTypeMetadata(documentType);
                        return !metadata.isWithoutNumber() || offerTypes.contains(documentType);
                    }
                }).collect(Collectors.<IdentificationDocumentType>toList());
        // Replacing the items must happen before refreshDocumentFields, which looks up the
        // document type inside this list.
        documentTypeAdapter.setItems(documentTypes);

        refreshPassengerSection();
        refreshDocumentFields();
    }

    private void refreshPassengerSection() {
        // One passenger: show the name as a plain header and hide the spinner section; several:
        // show the spinner and hide the header.
        if (passengers.size() == 1) {
            TextViewHelper.setTextOrHide(passengerHeader, selectedPassenger.getFullName());
            passengersSection.setVisibility(View.GONE);
        } else {
            // Falls back to position 0 when the passenger is not found, and stores the index
            // before setSelection so the listener ignores the resulting event.
            selectedPassengerIndex = -1;
            if (selectedPassenger != null) {
                selectedPassengerIndex = passengers.indexOf(selectedPassenger);
            }
            if (selectedPassengerIndex < 0) {
                selectedPassengerIndex = 0;
            }
            passengerSpinner.setSelection(selectedPassengerIndex);
            passengersSection.setVisibility(View.VISIBLE);
            passengerHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Pushes the working document into every field, chooses the visible fields from metadata, and
     * finally shows the whole view; with no document it returns early and the view stays hidden.
     */
    private void refreshDocumentFields() {
        if (document == null) {
            return;
        }

        if (passengers.size() == 1) {
            documentHeader.setVisibility(View.GONE);
        } else {
            documentHeader.setVisibility(View.VISIBLE);
        }

        // If the document's type is not in the current list (index -1), the first listed type is
        // selected and written into the document, e.g. list [A, B] with type C becomes A at index
        // 0; this needs the list to be non-empty.
        final List<IdentificationDocumentType> documentTypes = documentTypeAdapter.getItems();
        selectedDocumentTypeIndex = -1;
        if (document.type != null) {
            selectedDocumentTypeIndex = documentTypes.indexOf(document.type);
        }
        if (selectedDocumentTypeIndex < 0 || selectedDocumentTypeIndex >= documentTypes.size()) {
            selectedDocumentTypeIndex = 0;
            document.type = documentTypes.get(0);
        }
        documentTypeSpinner.setSelection(selectedDocumentTypeIndex);

        // documentMetadata must be refreshed before the needs* checks, which read it to decide
        // field visibility.
        documentMetadata = documentTypeMetadata.getModeMetadata(document.type);

        if (needsExpirationField()) {
            expirationDateButton.setVisibility(View.VISIBLE);
            expirationDateButton.setDateComponents(document.expirationDate);
        } else {
            expirationDateButton.setVisibility(View.GONE);
        }

        if (needsNumberField()) {
            documentNumberField.setVisibility(View.VISIBLE);
            // Setting text here fires the number watcher, which writes the same value back into
            // the document.
            documentNumberField.setText(document.number);
        } else {
            documentNumberField.setVisibility(View.GONE);
        }

        // The country list comes from the type metadata; a missing or unknown code falls back to
        // the first country and writes its ISO3 code into the document, so the form never holds an
        // empty required country.
        if (needsCountryField()) {
            final List<Country> countries = documentMetadata.getCountries(getContext());
            countryAdapter.setItems(countries);
            final Country country;
            if (!TextUtils.isEmpty(document.country)) {
                country = Country.findByCode(document.country);
            } else {
                country = null;
            }
            // The index is stored before setSelection so the country listener treats the
            // programmatic selection as no change.
            if (country != null) {
                selectedCountryIndex = countries.indexOf(country);
            } else {
                selectedCountryIndex = 0;
                document.country = countries.get(0).getIso3Code();
            }
            countrySpinner.setSelection(selectedCountryIndex);
            countrySpinner.setVisibility(View.VISIBLE);
        } else {
            countrySpinner.setVisibility(View.GONE);
        }

        // Same fallback as the country field: without a matching issuing country, index 0 is
        // chosen and its code stored.
        if (needsIssuingCountryField()) {
            final List<Country> countries = documentMetadata.getCountries(getContext());
            issuingCountryAdapter.setItems(countries);
            final Country country;
            if (!TextUtils.isEmpty(document.issuingCountry)) {
                country = Country.findByCode(document.issuingCountry);
            } else {
                country = null;
            }
            if (country != null) {
                selectedIssuingCountryIndex = countries.indexOf(country);
            } else {
                selectedIssuingCountryIndex = 0;
                document.issuingCountry = countries.get(0).getIso3Code();
            }
            issuingCountrySpinner.setSelection(selectedIssuingCountryIndex);
            issuingCountrySpinner.setVisibility(View.VISIBLE);
        } else {
            issuingCountrySpinner.setVisibility(View.GONE);
        }

        // Same fallback again for nationality.
        if (needsNationalityField()) {
            final List<Country> countries = documentMetadata.getCountries(getContext());
            nationalityAdapter.setItems(countries);
            final Country country;
            if (!TextUtils.isEmpty(document.nationality)) {
                country = Country.findByCode(document.nationality);
            } else {
                country = null;
            }
            if (country != null) {
                selectedNationalityIndex = countries.indexOf(country);
            } else {
                selectedNationalityIndex = 0;
                document.nationality = countries.get(0).getIso3Code();
            }
            nationalitySpinner.setSelection(selectedNationalityIndex);
            nationalitySpinner.setVisibility(View.VISIBLE);
        } else {
            nationalitySpinner.setVisibility(View.GONE);
        }

        // Address fields are refreshed last because they depend on documentMetadata set above;
        // making the view visible here undoes the GONE set in onFinishInflate.
        updateAddressFields();
        setVisibility(VISIBLE);
    }

    /**
     * When the document type supports an address, fills the address fields from the working
     * address and selects its country from the full sorted country list, defaulting to the first
     * entry; otherwise hides the whole address block.
     */
    private void updateAddressFields() {
        if (isDocumentSupported()) {
            final List<Country> countries = Country.sort(getContext(), Country.getAll());
            addressCountryAdapter.setItems(countries);
            streetField.setText(address.street);
            postcodeField.setText(address.postcode);
            localityField.setText(address.locality);
            Country addressCountry = null;
            if (!TextUtils.isEmpty(address.country)) {
                addressCountry = Country.findByCode(address.country);
            }
            // As with the document countries, a missing code falls back to index 0 and that
            // country's code is written into the address.
            if (addressCountry != null) {
                selectedAddressCountryIndex = countries.indexOf(addressCountry);
            } else {
                selectedAddressCountryIndex = 0;
                address.country = countries.get(0).getIso3Code();
            }
            addressCountrySpinner.setSelection(selectedAddressCountryIndex);
            addressHeader.setVisibility(View.VISIBLE);
            streetField.setVisibility(View.VISIBLE);
            postcodeField.setVisibility(View.VISIBLE);
            localityField.setVisibility(View.VISIBLE);
            addressCountrySpinner.setVisibility(View.VISIBLE);
        } else {
            addressHeader.setVisibility(View.GONE);
            streetField.setVisibility(View.GONE);
            postcodeField.setVisibility(View.GONE);
            localityField.setVisibility(View.GONE);
            addressCountrySpinner.setVisibility(View.GONE);
        }
    }

    /**
     * False when no mode metadata exists for the current type; address fields are then hidden and
     * not validated.
     */
    private boolean isDocumentSupported() {
        return documentMetadata != null && documentMetadata.isSupported();
    }

    /**
     * Each needs* check reads the type metadata and dereferences it, so document.type must map to
     * metadata before they are called; isValid checks this first.
     */
    private boolean needsCountryField() {
        final TypeMetadata metadata = metadataStore.getTypeMetadata(document.type);
        return !metadata.isWithoutNumber() && documentMetadata != null && documentMetadata.requiresCountry();
    }

    /**
     * Expiration is shown only if the type has a number, the type itself expires, and the
     * selection mode requires it; all three must hold.
     */
    private boolean needsExpirationField() {
        final TypeMetadata metadata = metadataStore.getTypeMetadata(document.type);
        return !metadata.isWithoutNumber() && metadata.hasExpiration()
                && documentMetadata != null && documentMetadata.requiresExpiration();
    }

    private boolean needsIssuingCountryField() {
        final TypeMetadata metadata = metadataStore.getTypeMetadata(document.type);
        return !metadata.isWithoutNumber() && documentMetadata != null && documentMetadata.requiresIssuingCountry();
    }

    private boolean needsNationalityField() {
        final TypeMetadata metadata = metadataStore.getTypeMetadata(document.type);
        return !metadata.isWithoutNumber() && documentMetadata != null && documentMetadata.requiresNationality();
    }

    /**
     * Number visibility depends solely on the type metadata, not on the selection mode.
     */
    private boolean needsNumberField() {
        final TypeMetadata metadata = metadataStore.getTypeMetadata(document.type);
        return !metadata.isWithoutNumber();
    }

    /**
     * Orders types by their index in the rule's supported list, re-fetched on every comparison.
     */
    private final Comparator<IdentificationDocumentType> documentTypeComparator = new Comparator<IdentificationDocumentType>() {

        @Override
        public int compare(IdentificationDocumentType o1, IdentificationDocumentType o2) {
            final List<IdentificationDocumentType> types = metadataStore.getDocumentTypes(passenger, booking);
            // Types absent from the list get index -1 and would sort before every listed type;
            // selectDocument filters them out before sorting.
            return ComparisonUtils.compareNullable(types.indexOf(o1), types.indexOf(o2));
        }
    };

    /**
     * Builds a sparse address holding the id plus only fields that differ from the stored address;
     * with no stored address every field is copied. For example, a changed postcode alone yields
     * id and postcode.
     */
    private Address2 buildAddressChanges() {
        final Address2 update = new Address2();
        update.id = address.id;
        // TextUtils.equals treats two nulls as equal, so a field null on both sides is not
        // reported as changed.
        if (savedAddress == null || !TextUtils.equals(address.street, savedAddress.street)) {
            update.street = address.street;
        }
        if (savedAddress == null || !TextUtils.equals(address.postcode, savedAddress.postcode)) {
            update.postcode = address.postcode;
        }
        if (savedAddress == null || !TextUtils.equals(address.locality, savedAddress.locality)) {
            update.locality = address.locality;
        }
        if (savedAddress == null || !TextUtils.equals(address.country, savedAddress.country)) {
            update.country = address.country;
        }
        return update;
    }

    /**
     * Builds a sparse document holding id and passengerId plus only fields that differ from the
     * baseline; with no baseline every field counts as changed.
     */
    private IdentificationDocument buildDocumentChanges() {
        final IdentificationDocument update = new IdentificationDocument();
        update.id = document.id;
        update.passengerId = document.passengerId;
        // Types are enum constants, so reference comparison is enough here.
        if (savedDocument == null || document.type != savedDocument.type) {
            update.type = document.type;
        }
        if (savedDocument == null || !ObjectUtils.equalsNullable(document.expirationDate, savedDocument.expirationDate)) {
            update.expirationDate = document.expirationDate;
        }
        if (savedDocument == null || !TextUtils.equals(document.number, savedDocument.number)) {
            update.number = document.number;
        }
        if (savedDocument == null || !TextUtils.equals(document.country, savedDocument.country)) {
            update.country = document.country;
        }
        if (savedDocument == null || !TextUtils.equals(document.issuingCountry, savedDocument.issuingCountry)) {
            update.issuingCountry = document.issuingCountry;
        }
        if (savedDocument == null || !TextUtils.equals(document.nationality, savedDocument.nationality)) {
            update.nationality = document.nationality;
        }
        return update;
    }

    /**
     * Returns whether the data currently displayed by this view is valid.
     */
    public boolean isValid() {
        // Missing models mean the store has not been set or nothing was loaded, which counts as
        // invalid.
        if (document == null || address == null) {
            return false;
        }
        // This check must come before the needs* calls below, which dereference the type metadata
        // and would throw on null.
        if (metadataStore.getTypeMetadata(document.type) == null) {
            return false;
        }

        if (needsExpirationField() && document.expirationDate == null) {
            return false;
        }
        if (needsNumberField() && TextUtils.isEmpty(document.number)) {
            return false;
        }
        if (needsCountryField() && TextUtils.isEmpty(document.country)) {
            return false;
        }
        if (needsIssuingCountryField() && TextUtils.isEmpty(document.issuingCountry)) {
            return false;
        }
        if (needsNationalityField() && TextUtils.isEmpty(document.nationality)) {
            return false;
        }

        // When the type needs no address, a complete document is enough; otherwise all four
        // address fields must be non-empty.
        if (!isDocumentSupported()) {
            return true;
        }

        return !(TextUtils.isEmpty(address.street) || TextUtils.isEmpty(address.postcode)
                || TextUtils.isEmpty(address.locality) || TextUtils.isEmpty(address.country));
    }

    /**
     * Returns whether the data entered by the user in this view has changed.
     */
    public boolean hasChanges() {
        // Relies on the two diff builders; a field counts as changed only if it differs from the
        // stored copy, or if there is no stored copy at all.
        final IdentificationDocument documentUpdate = buildDocumentChanges();
        final Address2 addressUpdate = buildAddressChanges();
        return documentUpdate.hasAnyField() || addressUpdate.hasAnyField();
    }

    /**
     * The button is cleared only when the passenger is the one shown, while the document's
     * expiration is cleared and the callback fired for any passenger passed in.
     */
    public void clearExpirationDate(Passenger passenger) {
        if (passenger.equals(selectedPassenger)) {
            expirationDateButton.setDateComponents(null);
        }
        document.expirationDate = null;
        notifyCallback();
    }

    /**
     * Ignores dates meant for another passenger, so a picker result arriving after a passenger
     * switch does not land on the wrong document.
     */
    public void setExpirationDate(Passenger passenger, DateComponents date) {
        if (passenger.equals(selectedPassenger)) {
            expirationDateButton.setDateComponents(date);
            if (date != null) {
                document.expirationDate = date;
            } else {
                document.expirationDate = null;
            }
            notifyCallback();
        }
    }

    /**
     * Only this view's own state is restored; child fields do not restore themselves and are
     * instead refilled from SavedState in onRestoreInstanceState.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    /**
     * Matching save side: children are not frozen, so their values live only in SavedState.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    /**
     * Derives a key from the passenger list's hash, so equal lists give equal keys; null when no
     * list is set.
     */
    public String getSavedStateKey() {
        String key = null;
        if (passengers != null) {
            key = String.valueOf(passengers.hashCode());
        }
        return key;
    }

    /**
     * Turns the edits into a request for the selected passenger: null without models, an id-only
     * request when nothing changed, a creation request for a document without an id, and an update
     * request for an existing one.
     */
    public PassengersIdentificationDocumentsPageView.PassengerDocumentRequest getPassengerIdentificationDocumentRequest() {
        if (document == null || address == null) {
            return null;
        }

        final IdentificationDocument docEdit = buildDocumentChanges();
        Address2 addrEdit = buildAddressChanges();

        final PassengersIdentificationDocumentsPageView.PassengerDocumentRequest request =
                new PassengersIdentificationDocumentsPageView.PassengerDocumentRequest();
        request.number = selectedPassenger.id;
        if (docEdit.hasAnyField() || addrEdit.hasAnyField()) {
            // An unchanged address is sent as null so the builders below leave every address field
            // unset.
            if (!addrEdit.hasAnyField()) {
                addrEdit = null;
            }
            // An empty id means the document is not stored yet, so the creation builder is used
            // and carries passengerId instead of an id.
            if (TextUtils.isEmpty(docEdit.id)) {
                request.details = PassengerDocumentRequest.builder()
                        .setType(docEdit.type)
                        .setNumber(docEdit.number)
                        .setExpirationDate(docEdit.expirationDate)
                        .setCountry(docEdit.country)
                        .setIssuingCountry(docEdit.issuingCountry)
                        .setNationality(docEdit.nationality)
                        .setPassengerId(docEdit.passengerId)
                        .setAddressStreet(addrEdit != null ? addrEdit.street : null)
                        .setAddressPostcode(addrEdit != null ? addrEdit.postcode : null)
                        .setAddressLocality(addrEdit != null ? addrEdit.locality : null)
                        .setAddressCountry(addrEdit != null ? addrEdit.country : null)
                        .build();
            } else {
                request.firstName = docEdit.id;
                request.lastName = addrEdit != null ? addrEdit.id : null;
                request.country = IdentityDocumentRequest.builder()
                        .setId(docEdit.id)
                        .setType(docEdit.type)
                        .setNumber(docEdit.number)
                        .setExpirationDate(docEdit.expirationDate)
                        .setCountry(docEdit.country)
                        .setIssuingCountry(docEdit.issuingCountry)
                        .setNationality(docEdit.nationality)
                        .setAddressStreet(addrEdit != null ? addrEdit.street : null)
                        .setAddressPostcode(addrEdit != null ? addrEdit.postcode : null)
                        .setAddressLocality(addrEdit != null ? addrEdit.locality : null)
                        .setAddressCountry(addrEdit != null ? addrEdit.country : null)
                        .build();
            }
        } else {
            // With no changes the request carries only the document id in expiryDate.
            request.expiryDate = docEdit.id;
        }

        return request;
    }

    /**
     * Builds the identifier for the chosen document according to the rule's selection mode: per
     * passenger it pairs passenger and document ids, per PNR it uses the document id alone.
     */
    public Identification getSelectedIdentificationDocument() {
        final IdentificationDocumentMetadata identificationDocumentMetadata = IdentificationDocumentMetadata.getInstance(getContext());
        final IdentificationDocumentMetadata.SelectionMode selectionMode = identificationDocumentMetadata.getSelectionMode(passenger);
        switch (selectionMode.getType()) {
            case PASSENGER:
                return new Identification.PassengerIdentification(selectedPassenger.id, document.id);
            case PNR:
                return new Identification.DocumentIdentification(document.id);
        }
        // Any other selection mode type falls out of the switch and ends here.
        throw new UnsupportedOperationException("We only manage per Passenger & per PNR document selection");
    }

    /**
     * Looks up every child field, attaches the adapters created in the constructor and registers
     * the listeners and watchers.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        passengerHeader = (TextView) findViewById(R.id.identification_document_passenger_header);
        passengersSection = findViewById(R.id.identification_document_passengers_section);
        passengerSpinner = (FloatingHintSpinner) findViewById(R.id.field_passenger);
        passengerSpinner.setAdapter(passengerAdapter);
        passengerSpinner.setOnItemSelectedListener(passengerSelectedListener);

        documentHeader = (TextView) findViewById(R.id.identification_document_header);
        documentTypeSpinner = (FloatingHintSpinner) findViewById(R.id.field_identification_document_type);
        documentTypeSpinner.setAdapter(documentTypeAdapter);
        documentTypeSpinner.setOnItemSelectedListener(documentTypeSelectedListener);

        expirationDateButton = (FloatingHintDateButton) findViewById(R.id.field_identification_document_expiration_date);
        expirationDateButton.setOnClickListener(expirationClickListener);
        expirationDateButton.setFormatter(dateFormatter);

        documentNumberField = (FloatingHintEditText) findViewById(R.id.field_identification_document_number);
        documentNumberField.addTextWatcher(documentNumberWatcher);

        countrySpinner = (FloatingHintSpinner) findViewById(R.id.field_identification_document_country);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(countrySelectedListener);

        issuingCountrySpinner = (FloatingHintSpinner) findViewById(R.id.field_identification_document_issuing_country);
        issuingCountrySpinner.setAdapter(issuingCountryAdapter);
        issuingCountrySpinner.setOnItemSelectedListener(issuingCountrySelectedListener);

        nationalitySpinner = (FloatingHintSpinner) findViewById(R.id.field_identification_document_nationality);
        nationalitySpinner.setAdapter(nationalityAdapter);
        nationalitySpinner.setOnItemSelectedListener(nationalitySelectedListener);

        addressHeader = (TextView) findViewById(R.id.address_header);

        streetField = (FloatingHintEditText) findViewById(R.id.field_address_street);
        streetField.addTextWatcher(streetWatcher);

        postcodeField = (FloatingHintEditText) findViewById(R.id.field_address_postcode);
        postcodeField.addTextWatcher(postcodeWatcher);

        localityField = (FloatingHintEditText) findViewById(R.id.field_address_locality);
        localityField.addTextWatcher(localityWatcher);

        addressCountrySpinner = (FloatingHintSpinner) findViewById(R.id.field_address_country);
        addressCountrySpinner.setAdapter(addressCountryAdapter);
        addressCountrySpinner.setOnItemSelectedListener(addressCountrySelectedListener);

        // Starts hidden; refreshDocumentFields makes the view visible once a document has been
        // loaded.
        setVisibility(GONE);
    }

    /**
     * Replays the setup path in order: passenger first, so restoreModels looks up the baseline for
     * the right passenger, then models, gap filling and field refresh.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        restorePassenger(savedState);
        restoreModels(savedState);
        ensureModels();
        refreshDocuments();
    }

    /**
     * Saves values only when a passenger is selected; without one the state carries just the
     * superclass state and restore rebuilds nothing from it.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState state = new SavedState(superState);

        if (selectedPassenger != null) {
            state.passengerId = selectedPassenger.id;

            if (document != null) {
                state.documentId = document.id;
                state.countryCode = document.country;
                state.issuingCountryCode = document.issuingCountry;
                state.nationalityCode = document.nationality;
                state.expirationDate = document.expirationDate;
                state.documentNumber = document.number;
                state.documentType = document.type;
            }

            if (address != null) {
                state.addressId = address.id;
                state.addressCountryCode = address.country;
                state.localityName = address.locality;
                state.postcode = address.postcode;
                state.street = address.street;
            }
        }

        return state;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Supplying the store triggers the first full load: pick a document type, build working models
     * and fill the form; setPassengers must have run first so a passenger and rule are known.
     */
    public void setStore(EntityIndex documentStore) {
        this.documentStore = documentStore;

        selectDocument();
        ensureModels();
        refreshDocuments();
    }

    /**
     * Propagates enabled state to the listed child fields so the form cannot be edited while
     * disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        passengerSpinner.setEnabled(enabled);
        documentTypeSpinner.setEnabled(enabled);
        expirationDateButton.setEnabled(enabled);
        documentNumberField.setEnabled(enabled);
        countrySpinner.setEnabled(enabled);
        streetField.setEnabled(enabled);
        postcodeField.setEnabled(enabled);
        localityField.setEnabled(enabled);
        addressCountrySpinner.setEnabled(enabled);
    }
}
