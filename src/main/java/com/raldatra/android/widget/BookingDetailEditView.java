/*
 * Edits one passenger's booking details: gender, first and last name, birth date, and one
 * identity-document form for each carrier document rule. When the store is attached, the view
 * reads the passenger at the set position and that passenger's travel cards from it. onDataChanged
 * then fills the fields from the Journey stored for that passenger, rebuilds the cards and
 * recreates the document children. refresh works the other way: it builds a Journey from the
 * widgets and from each child's Segment, then saves it. Every field or child edit calls
 * notifyDataChanged, and date picking is handed to the Listener.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.GenderAdapter;
import com.raldatra.android.R;
import com.raldatra.android.http.model.CarrierDocumentRule;
import com.raldatra.android.http.model.Gender;
import com.raldatra.android.http.model.TravelCard;
import com.raldatra.android.model.Journey;
import com.raldatra.android.model.Passenger;
import com.raldatra.android.model.Segment;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.view.ViewGroupUtils;

import java.util.ArrayList;
import java.util.List;

public final class BookingDetailEditView extends VisitorStoreView {

	/**
	 * Index of the passenger in the store's session list. It must be set before the store is
	 * attached, because onStoreAttached reads it; the header shows it one-based.
	 */
	private int position;
	private Passenger passenger;
	/**
	 * Travel cards for the passenger, read on attach and dropped on detach; onDataChanged shows
	 * each one as a card.
	 */
	private List<TravelCard> documents;
	/**
	 * Rules to render, one child form each, in list order. onDataChanged iterates this list, so it
	 * must be set before data changes reach this view.
	 */
	private List<CarrierDocumentRule> identificationDocumentSystems;
	private Listener listener;

	private GenderAdapter genderAdapter;
	private TextView header;
	private CardsLayout cards;
	private FloatingHintListPopupWindow genderSpinner;
	private FloatingHintEditText firstNameField;
	private FloatingHintEditText lastNameField;
	private FloatingHintDateButton birthDateButton;
	private TextView documentHeader;
	private LinearLayout documentContainer;

	private FloatingHintListPopupWindow.OnItemSelectedListener genderSelectedListener = new FloatingHintListPopupWindow.OnItemSelectedListener() {
		@Override
		public void onNothingSelected(FloatingHintListPopupWindow sender) {
			notifyDataChanged();
		}

		@Override
		public void onItemSelected(FloatingHintListPopupWindow sender, int itemPosition) {
			notifyDataChanged();
		}
	};

	private final TextWatcher nameWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
			notifyDataChanged();
		}
	};


	private final View.OnClickListener birthDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (listener != null) {
				DateComponents date = birthDateButton.getDateComponents();
				if (date == null) {
					// With no birth date yet, the picker opens on January 1 of the current year
					// minus the passenger's age; for an age of 30 that is January 1, thirty years
					// back.
					date = DateComponents.ofDate(DateComponents.now().getYear() - passenger.age, 1, 1);
				}
				listener.onBirthDateClick(BookingDetailEditView.this, date);
			}
		}
	};

	private final FloatingHintDateButton.DateFormatter birthDateFormatter = new FloatingHintDateButton.DateFormatter() {
		@Override
		public CharSequence format(DateComponents date) {
			return date == null ? "" : DateFormatter.formatLongMonthDate(getContext(), date);
		}
	};

	/**
	 * Expiration clicks are passed up with the child that asked, so the caller can hand the chosen
	 * date back to that child. Child edits count as changes of this view.
	 */
	private final BookingDocumentEditView.DocumentListener documentCallback = new BookingDocumentEditView.DocumentListener() {
		@Override
		public void onExpirationClick(BookingDocumentEditView view, DateComponents arrivalDate) {
			if (listener != null) {
				listener.onDocumentExpirationClick(view, arrivalDate);
			}
		}

		@Override
		public void onDocumentChanged(BookingDocumentEditView view) {
			notifyDataChanged();
		}
	};

	public BookingDetailEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Segments are collected in child order, which matches identificationDocumentSystems because
	 * onDataChanged builds the children from that list.
	 */
	private Journey getBookingDetail() {
		List<Segment> documents = new ArrayList<Segment>();
		for (int i = 0; i < documentContainer.getChildCount(); i++) {
			BookingDocumentEditView document = (BookingDocumentEditView) documentContainer.getChildAt(i);
			documents.add(document.getBookingDocument());
		}

		// Gender is stored as null both when nothing is selected (position -1) and when
		// PREFER_NOT_TO_SAY is chosen. onDataChanged maps null back to PREFER_NOT_TO_SAY, so both
		// cases read back the same way.
		return new Journey(passenger.id, birthDateButton.getDateComponents(), firstNameField.getTextAsString(),
						   genderSpinner.getPosition() == -1 || genderAdapter.getItem(genderSpinner.getPosition()) ==
							   Gender.PREFER_NOT_TO_SAY ? null : genderAdapter.getItem(genderSpinner.getPosition()),
						   lastNameField.getTextAsString(), documents);
	}

	private void initViews() {
		// Must run before the findViewById calls below, because the merge layout supplies all of
		// those child views.
		LayoutInflater.from(getContext()).inflate(R.layout.booking_detail_edit_view_merge, this);

		genderAdapter = new GenderAdapter(getContext());

		header = (TextView) findViewById(R.id.booking_detail_header);
		cards = (CardsLayout) findViewById(R.id.cards);

		genderSpinner = (FloatingHintListPopupWindow) findViewById(R.id.field_gender);
		genderSpinner.setAdapter(genderAdapter);
		genderSpinner.setOnItemSelectedListener(genderSelectedListener);

		firstNameField = (FloatingHintEditText) findViewById(R.id.field_first_name);
		firstNameField.addTextWatcher(nameWatcher);

		lastNameField = (FloatingHintEditText) findViewById(R.id.field_last_name);
		lastNameField.addTextWatcher(nameWatcher);

		birthDateButton = (FloatingHintDateButton) findViewById(R.id.field_birth_date);
		birthDateButton.setOnClickListener(birthDateClickListener);
		birthDateButton.setFormatter(birthDateFormatter);

		documentHeader = (TextView) findViewById(R.id.booking_document_header);
		documentContainer = (LinearLayout) findViewById(R.id.booking_document_container);
		// Every document child is inflated from the same layout, so their inner views share ids.
		// Turning off automatic state saving for the container avoids those ids clashing;
		// onSaveInstanceState stores each child under its own key instead.
		documentContainer.setSaveEnabled(false);
		documentContainer.setSaveFromParentEnabled(false);
	}

	/**
	 * Returns true only when every field is filled and every document child is valid.
	 */
	@Override
	public boolean isComplete() {
		// A selected PREFER_NOT_TO_SAY counts as filled here, even though getBookingDetail stores
		// it as null.
		if (genderSpinner.getPosition() != -1 && firstNameField.hasText() && lastNameField.hasText() &&
			birthDateButton.getDateComponents() != null) {
			for (int i = 0; i < documentContainer.getChildCount(); i++) {
				BookingDocumentEditView document = (BookingDocumentEditView) documentContainer.getChildAt(i);
				if (!document.isValid()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * position must index into getSessions(); the passenger found there is used by every later
	 * read and write of this view.
	 */
	@Override
	protected void onStoreAttached() {
		// Collect data.
		passenger = getVisitorStore().getSessions().get(position);
		documents = getVisitorStore().getBookings(passenger);
	}

	@Override
	protected void onStoreDetached() {
		// onDataChanged and refresh both dereference passenger, so they depend on the store being
		// attached.
		passenger = null;
		documents = null;
	}

	/**
	 * Saves the current widget values as the passenger's Journey, replacing whatever onDataChanged
	 * last loaded.
	 */
	@Override
	public void refresh() {
		// Update data.
		getVisitorStore().saveReminder(getBookingDetail());
	}

	/**
	 * The fields are overwritten only when a Journey is stored for this passenger; with none,
	 * typed values stay. The header, cards and document children are rebuilt on every call, so
	 * child edits not yet saved through refresh are replaced by stored values.
	 */
	@Override
	protected void onDataChanged() {
		// Get data.
		Journey bookingDetail = getVisitorStore().getReminder(passenger.id);

		// Print data.
		Context context = getContext();
		if (bookingDetail != null) {
			// A null gender shows as PREFER_NOT_TO_SAY, the reverse of the mapping in
			// getBookingDetail.
			Gender gender = bookingDetail.carrier != null ? bookingDetail.carrier : Gender.PREFER_NOT_TO_SAY;
			genderSpinner.setPosition(genderAdapter.getPosition(gender));
			genderSpinner.setText(gender.getLabel(context));

			firstNameField.setText(bookingDetail.origin);
			lastNameField.setText(bookingDetail.title);
			birthDateButton.setDateComponents(bookingDetail.getDepartureDate());
		}

		// Youth passengers show their own description and others show the age category label. The
		// order is one-based, so position 0 prints as 1.
		String description = passenger.ageCategory == Passenger.PassengerAgeCategory.YOUTH ?
							 passenger.getDescription(context).toString() : passenger.ageCategory.getLabel(context);
		header.setText(PlaceholderText.fromResource(context, R.string.ui_bookingDetails_passengerXTitle)
									  .put("order", position + 1)
									  .put("description", description)
									  .build());

		// Cards are cleared first so that repeated calls don't duplicate them.
		cards.clearCards();

		for (TravelCard card : documents) {
			cards.addCard(card);
		}

		// Document fields.
		documentHeader.setVisibility(StringListUtils.isEmpty(identificationDocumentSystems) ? View.GONE : View
				.VISIBLE);

		// Children are recreated from scratch each time. Stored segment i is bound to rule i, so
		// the stored list is expected in the same order as the rules and at least as long.
		documentContainer.removeAllViews();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		for (int currentIndex = 0; currentIndex < identificationDocumentSystems.size(); currentIndex++) {
			BookingDocumentEditView documentView = (BookingDocumentEditView) layoutInflater
					.inflate(R.layout.booking_document_edit_view, documentContainer, false);
			Segment bookingDocument = null;
			if (bookingDetail != null && bookingDetail.segments != null) {
				bookingDocument = bookingDetail.segments.get(currentIndex);
			}
			documentView.bind(identificationDocumentSystems.get(currentIndex), bookingDocument);
			documentView.setBookingDocumentCallback(documentCallback);

			documentContainer.addView(documentView);
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Only the children present when this runs get state back, each looked up under its rule's
		// key.
		SavedState brs = (SavedState) state;
		super.onRestoreInstanceState(brs.getSuperState());

		for (int i = 0; i < documentContainer.getChildCount(); i++) {
			BookingDocumentEditView bookingDocumentView = (BookingDocumentEditView) documentContainer.getChildAt(i);
			SparseArray<Parcelable> savedState = brs.documentStates
					.getSparseParcelableArray(bookingDocumentView.getSavedStateKey());
			documentContainer.getChildAt(i).restoreHierarchyState(savedState);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// Each child's hierarchy is saved into its own SparseArray, stored in the Bundle under
		// getSavedStateKey, so children built from the same layout keep separate state.
		SavedState ss = new SavedState(superState);

		ss.documentStates = new Bundle();
		for (int i = 0; i < documentContainer.getChildCount(); i++) {
			BookingDocumentEditView bookingDocumentView = (BookingDocumentEditView) documentContainer.getChildAt(i);
			SparseArray<Parcelable> savedState = new SparseArray<Parcelable>();
			bookingDocumentView.saveHierarchyState(savedState);
			ss.documentStates.putSparseParcelableArray(bookingDocumentView.getSavedStateKey(), savedState);

			documentContainer.getChildAt(i).saveHierarchyState(savedState);
		}

		return ss;
	}

	/**
	 * Receives the birth date chosen after onBirthDateClick and reports it as an edit, like a
	 * field change.
	 */
	public void setBirthDate(DateComponents birthDate) {
		birthDateButton.setDateComponents(birthDate);

		notifyDataChanged();
	}

	@Override
	public void setEnabled(boolean enabled) {
		genderSpinner.setEnabled(enabled);
		firstNameField.setEnabled(enabled);
		lastNameField.setEnabled(enabled);
		birthDateButton.setEnabled(enabled);
		ViewGroupUtils.setChildrenEnabled(documentContainer, enabled);
		super.setEnabled(enabled);
	}

	public void setIdentificationDocumentSystems(List<CarrierDocumentRule> identificationDocumentSystems) {
		this.identificationDocumentSystems = identificationDocumentSystems;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public BookingDetailEditView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setOrientation(LinearLayout.VERTICAL);

		initViews();
	}


	/**
	 * Adds a Bundle of per-document view states to the base state. The Bundle is written after the
	 * superclass data and read back in the same order.
	 */
	public static final class SavedState extends BaseSavedState {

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

		private Bundle documentStates;

		/**
		 * Reads the Bundle with the given class loader so the nested Parcelables can be rebuilt.
		 */
		private SavedState(Parcel source, ClassLoader loader) {
			super(source);
			documentStates = source.readBundle(loader);
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeBundle(documentStates);
		}
	}

	/**
	 * Both callbacks get a starting date for a picker; the chosen date is expected back through
	 * setBirthDate or the document view's setExpirationDate.
	 */
	public interface Listener {
		void onDocumentExpirationClick(BookingDocumentEditView view, DateComponents currentDate);

		void onBirthDateClick(BookingDetailEditView view, DateComponents currentDate);
	}
}
