/*
 * Shows one identity-document form for a single carrier document rule: a document type spinner
 * and, depending on the chosen type, expiration date, number and country fields. bind stores the
 * rule and any previously saved Segment, loads document metadata and the rule's selection mode,
 * then calls refresh. refresh fills the type list and decides which fields are shown. Every edit
 * is reported through the DocumentListener, and the parent reads the form back through isValid and
 * getBookingDocument. bind must run before the type list or any show check is used, since they
 * read the metadata it sets.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.CarrierDocumentRule;
import com.raldatra.android.http.model.Country;
import com.raldatra.android.http.model.IdentificationDocument;
import com.raldatra.android.metadata.IdentificationDocumentMetadata;
import com.raldatra.android.model.Segment;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;

import java.util.List;

public final class BookingDocumentEditView extends SectionLinearLayout {

	private CarrierDocumentRule identificationSystem;
	/**
	 * Previously saved values; refresh copies the expiration and number from it into the visible
	 * fields.
	 */
	private Segment bookingDocument;
	private IdentificationDocumentMetadata metadata;
	/**
	 * Per-type rules for the bound document rule; a type with no rule never shows a country or
	 * expiration field.
	 */
	private IdentificationDocumentMetadata.SelectionMode metadataRule;
	private DocumentListener callback;
	private final DocumentTypeAdapter typeAdapter;
	private final CountryAdapter countryAdapter;

	private final ImageView logo;
	private final TextView warning;
	private final FloatingHintSpinner typeSpinner;
	private final FloatingHintDateButton expirationDateButton;
	private final FloatingHintEditText numberField;
	private final FloatingHintSpinner countrySpinner;

	// Filters out unsupported document types.
	private final Predicate<IdentificationDocument.IdentificationDocumentType> documentTypeFilter = new Predicate<IdentificationDocument.IdentificationDocumentType>() {
		@Override
		public boolean test(IdentificationDocument.IdentificationDocumentType value) {
			return !metadata.getField(value).isUnsupported();
		}
	};

	private final AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			notifyChanged();
			// refresh rewrites the expiration and number from the bound Segment whenever those
			// fields are shown, so the current entries are captured first and put back afterwards.
			DateComponents enteredExpiration = expirationDateButton.getDateComponents();
			String enteredNumber = numberField.getTextAsString();
			// Changing type can change which fields apply, so visibility is recomputed after
			// notifying the listener, keeping what the user has entered.
			refresh();
			expirationDateButton.setDateComponents(enteredExpiration);
			numberField.setText(enteredNumber);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	private final TextWatcher numberWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
			notifyChanged();
		}
	};

	private final View.OnClickListener expirationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// With no date entered, the picker starts at today.
			DateComponents currentDate = expirationDateButton.getDateComponents();
			if (currentDate == null) {
				currentDate = DateComponents.now();
			}
			if (callback != null) {
				callback.onExpirationClick(BookingDocumentEditView.this, currentDate);
			}
		}
	};

	private final FloatingHintDateButton.DateFormatter expirationFormatter = new FloatingHintDateButton.DateFormatter() {
		@Override
		public CharSequence format(DateComponents date) {
			return date == null ? "" : DateFormatter.formatLongMonthDate(getContext(), date);
		}
	};

	private final AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			notifyChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	public BookingDocumentEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Resolves the spinner's selected position to a type; every show check and isValid goes
	 * through this.
	 */
	private IdentificationDocument.IdentificationDocumentType getCurrentSelectedType(){
		return typeAdapter.getItem(typeSpinner.getSelectedItemPosition());
	}

	private void notifyChanged() {
		if (callback != null) {
			callback.onDocumentChanged(this);
		}
	}

	/**
	 * Country shows only for a supported type that also has a rule asking for a country field.
	 */
	private boolean shouldShowCountry() {
		IdentificationDocument.IdentificationDocumentType type = getCurrentSelectedType();
		IdentificationDocumentMetadata.FieldMetadata field = metadata.getField(type);
		IdentificationDocumentMetadata.DocumentRule rule = metadataRule.getRule(type);
		return !field.isUnsupported() && rule != null && rule.hasCountryField();
	}

	/**
	 * Expiration shows only if the type is supported, its metadata carries an expiration and the
	 * rule asks for it. If any check fails, the field is hidden and not required.
	 */
	private boolean shouldShowExpiration() {
		IdentificationDocument.IdentificationDocumentType type = getCurrentSelectedType();
		IdentificationDocumentMetadata.FieldMetadata field = metadata.getField(type);
		IdentificationDocumentMetadata.DocumentRule rule = metadataRule.getRule(type);

		return !field.isUnsupported() && field.hasExpiration() && rule != null && rule.hasExpirationField();
	}

	/**
	 * Number depends only on support, so any supported type shows the field and requires it.
	 */
	private boolean shouldShowNumber() {
		return !metadata.getField(getCurrentSelectedType()).isUnsupported();
	}

	/**
	 * Resets the type items, then sets visibility from the currently selected type; saved values
	 * are written only into fields that end up visible.
	 */
	private void refresh() {
		logo.setImageResource(identificationSystem.iconRes);
		warning.setText(identificationSystem.getDescription(getContext(), 1));

		// The types offered are those the metadata lists for the rule, minus unsupported ones.
		List<?> items = Stream.of(metadata.getTypes(identificationSystem, null))
							  .filter(documentTypeFilter)
							  .collect(Collectors.toList());
		//noinspection unchecked
		typeAdapter.setItems((List<IdentificationDocument.IdentificationDocumentType>)items);

		if (shouldShowExpiration()) {
			expirationDateButton.setVisibility(View.VISIBLE);
			if (bookingDocument != null) {
				expirationDateButton.setDateComponents(bookingDocument.getArrivalDate());
			}
		} else {
			expirationDateButton.setVisibility(View.GONE);
		}

		if (shouldShowNumber()) {
			numberField.setVisibility(View.VISIBLE);
			if (bookingDocument != null) {
				numberField.setText(bookingDocument.trainNumber);
			}
		} else {
			numberField.setVisibility(View.GONE);
		}

		// The country list is replaced only when the field is shown; when hidden, the adapter
		// keeps its previous items.
		if (shouldShowCountry()) {
			List<Country> countries = metadataRule.getRule(getCurrentSelectedType()).getCountries(getContext());
			countryAdapter.setItems(countries);
			countrySpinner.setVisibility(View.VISIBLE);
		} else {
			countrySpinner.setVisibility(View.GONE);
		}
	}

	/**
	 * For example, a type whose expiration field is shown but empty fails even with a number
	 * entered, while a type showing neither field passes once its metadata exists.
	 */
	public boolean isValid() {
		IdentificationDocument.IdentificationDocumentType type = getCurrentSelectedType();
		if (metadata.getField(type) == null) {
			return false;
		}

		if (shouldShowExpiration() && expirationDateButton.getDateComponents() == null) {
			return false;
		}

		return !shouldShowNumber() || numberField.hasText();
	}

	/**
	 * All four widgets are read whatever their visibility, so a hidden country or expiration still
	 * contributes its current value.
	 */
	public Segment getBookingDocument() {
		return new Segment((Country) countrySpinner.getSelectedItem(),
				expirationDateButton.getDateComponents(), numberField.getTextAsString(),
				(IdentificationDocument.IdentificationDocumentType) typeSpinner.getSelectedItem(),
				identificationSystem);
	}

	/**
	 * The parent uses this as the Bundle key for this form's saved state, so rules shown side by
	 * side need distinct API values.
	 */
	public String getSavedStateKey() {
		return CarrierDocumentRule.toApiValue(identificationSystem);
	}

	/**
	 * Metadata is fetched from the context and the selection mode looked up for this rule before
	 * refresh reads both.
	 */
	public void bind(CarrierDocumentRule identificationSystem, Segment bookingDocument) {
		this.identificationSystem = identificationSystem;
		this.bookingDocument = bookingDocument;
		metadata = IdentificationDocumentMetadata.get(getContext());
		metadataRule = metadata.getSelectionMode(identificationSystem);

		refresh();
	}

	public void setBookingDocumentCallback(DocumentListener callback) {
		this.callback = callback;
	}

	/**
	 * Receives the date picked after onExpirationClick and reports it as an edit.
	 */
	public void setExpirationDate(DateComponents expirationDate) {
		expirationDateButton.setDateComponents(expirationDate);
		notifyChanged();
	}
	
	public BookingDocumentEditView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		LayoutInflater.from(getContext()).inflate(R.layout.booking_document_edit_view_merge, this);
		
		typeAdapter = new DocumentTypeAdapter(context);
		countryAdapter = new CountryAdapter(context);

		logo = (ImageView) findViewById(R.id.carrier_rule_logo);
		warning = (TextView) findViewById(R.id.warning);

		typeSpinner = (FloatingHintSpinner) findViewById(R.id.field_booking_document_type);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(typeSelectedListener);

		expirationDateButton = (FloatingHintDateButton) findViewById(R.id.field_booking_document_expiration_date);
		expirationDateButton.setOnClickListener(expirationClickListener);
		expirationDateButton.setFormatter(expirationFormatter);
		
		numberField = (FloatingHintEditText) findViewById(R.id.field_booking_document_number);
		numberField.addTextWatcher(numberWatcher);

		countrySpinner = (FloatingHintSpinner) findViewById(R.id.field_booking_document_country);
		countrySpinner.setAdapter(countryAdapter);
		countrySpinner.setOnItemSelectedListener(countrySelectedListener);
	
		// Both spinners start at their first item.
		typeSpinner.setSelection(0);
		countrySpinner.setSelection(0);
	}


	/**
	 * onDocumentChanged fires on type, number, country and expiration changes.
	 */
	public interface DocumentListener {
		void onExpirationClick(BookingDocumentEditView view, DateComponents currentDate);

		void onDocumentChanged(BookingDocumentEditView bookingDocumentEditView);
	}

	private static final class CountryAdapter extends ListBackedAdapter<Country> {

		public CountryAdapter(Context context) {
			super(context);
		}

		@Override
		public void bindItemView(View view, Context context, int position) {
			Country country = getItem(position);
			TextView textView = (TextView) view;

			textView.setText(country.getDisplayName(context));
		}
	}

	private static final class DocumentTypeAdapter extends ListBackedAdapter<IdentificationDocument
			.IdentificationDocumentType> {

		public DocumentTypeAdapter(Context context) {
			super(context);
		}

		@Override
		public void bindItemView(View view, Context context, int position) {
			IdentificationDocument.IdentificationDocumentType document = getItem(position);
			TextView textView = (TextView) view;

			String text = document.getLabel(context);
			// Credit cards get a different label in place of the type's own.
			if (IdentificationDocument.IdentificationDocumentType.CREDIT_CARD.equals(document)) {
				text = context.getString(R.string.ui_search_results_passengersIdentificationDocument_creditCardUsedToPay);
			}

			textView.setText(text);
		}
	}
}
