/*
 * Lets the user choose which passenger gives a phone number and enter that number. Attaching the
 * store loads its stored Journeys into the passenger adapter. onDataChanged shows the stored
 * JourneyRef and fits the explanation and hints to the passenger count, and refresh writes the
 * current choice back as the store's highlight. Passenger selection and phone edits both call
 * notifyDataChanged.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Stations;
import com.raldatra.android.model.Journey;
import com.raldatra.android.model.JourneyRef;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SimpleTextWatcher;

import java.util.Collections;
import java.util.List;

public final class BookingPhoneEditView extends VisitorStoreView {
	/**
	 * Selects the mixed-carrier wording for the explanation; it must be set before onDataChanged
	 * runs to take effect.
	 */
	private boolean hasMixedCarriers;

	private FloatingHintListPopupWindow passengerSpinner;
	private FloatingHintEditText phoneField;
	private TextView explanation;
	private PassengerAdapter passengerAdapter;

	private FloatingHintListPopupWindow.OnItemSelectedListener passengerSelectedListener = new FloatingHintListPopupWindow.OnItemSelectedListener() {
		@Override
		public void onNothingSelected(FloatingHintListPopupWindow sender) {
			notifyDataChanged();
		}

		@Override
		public void onItemSelected(FloatingHintListPopupWindow sender, int itemPosition) {
			notifyDataChanged();
		}
	};

	private final TextWatcher phoneWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
			notifyDataChanged();
		}
	};


	public BookingPhoneEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Pairs the selected Journey with the typed phone; the spinner position indexes the adapter's
	 * list.
	 */
	private JourneyRef getBookingPhone() {
		final Journey passenger = passengerAdapter.getItem(passengerSpinner.getPosition());
		final String phone = phoneField.getTextAsString();

		return new JourneyRef(passenger, phone);
	}

	@Override
	public boolean isComplete() {
		return passengerSpinner.getPosition() != -1 && phoneField.hasText();
	}

	@Override
	protected void onStoreAttached() {
		// The adapter keeps this list as given and notifies the spinner.
		passengerAdapter.setPassengers(getVisitorStore().getReminders());
	}

	@Override
	protected void onStoreDetached() {
		// An empty list rather than null keeps getCount usable after detach.
		passengerAdapter.setPassengers(Collections.<Journey>emptyList());
	}

	@Override
	public void refresh() {
		getVisitorStore().setHighlight(getBookingPhone());
	}

	@Override
	protected void onDataChanged() {
		// Only a stored highlight sets the selection and text. The passenger is matched with
		// List.indexOf, so equals decides which entry gets selected.
		final JourneyRef phone = getVisitorStore().getHighlight();
		if (phone != null) {
			final Journey passenger = phone.journey;
			if (passenger != null) {
				passengerSpinner.setPosition(passengerAdapter.indexOfPassenger(passenger));
			}

			phoneField.setText(phone.label);
		}

		// The plural form is chosen from the passenger count; one passenger picks the singular
		// wording, for example.
		explanation.setText(PlaceholderText
				.fromPlurals(getContext(), hasMixedCarriers ? R.plurals
						.ui_bookingDetails_passengerPhone_explanationMixedCarriers : R.plurals
						.ui_bookingDetails_passengerPhone_explanation, passengerAdapter.getCount())
				.build());

		// With a single passenger the spinner is hidden and preselected, so isComplete then needs
		// only the phone, and the hint names that passenger.
		if (passengerAdapter.getCount() == 1) {
			passengerSpinner.setPosition(0);
			passengerSpinner.setVisibility(GONE);

			final Journey traveler = passengerAdapter.getItem(0);
			if (traveler != null) {
				final CharSequence hint = PlaceholderText
						.fromResource(getContext(), R.string.ui_bookingDetails_phoneSinglePassenger)
						.put("passenger", Stations.joinWords(traveler.origin, traveler.title))
						.build();
				phoneField.setHint(hint);
				phoneField.setFloatingHint(hint);
			}
		} else {
			// Several passengers bring back the spinner and the generic phone hint, undoing the
			// single-passenger case.
			passengerSpinner.setVisibility(VISIBLE);
			phoneField.setHint(R.string.ui_bookingDetails_phone);
			phoneField.setFloatingHint(R.string.ui_bookingDetails_phone);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		passengerSpinner.setEnabled(enabled);
		phoneField.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	public void setHasMixedCarriers(boolean hasMixedCarriers) {
		this.hasMixedCarriers = hasMixedCarriers;
	}

	public BookingPhoneEditView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(LinearLayout.VERTICAL);

		LayoutInflater.from(context).inflate(R.layout.booking_phone_edit_view_merge, this);

		passengerAdapter = new PassengerAdapter();

		explanation = (TextView) findViewById(R.id.explanation);
		passengerSpinner = (FloatingHintListPopupWindow) findViewById(R.id.field_passenger_phone);
		passengerSpinner.setAdapter(passengerAdapter);
		passengerSpinner.setOnItemSelectedListener(passengerSelectedListener);

		phoneField = (FloatingHintEditText) findViewById(R.id.field_phone);
		phoneField.addTextWatcher(phoneWatcher);
	}


	/**
	 * Inner class so it can use the view's context for inflation. passengers stays null until
	 * setPassengers is called, so that must happen before the adapter is queried.
	 */
	public final class PassengerAdapter extends FloatingHintListPopupWindow.ItemAdapter {

		private List<Journey> passengers;

		@Override
		public CharSequence getItemText(int position) {
			final Journey passenger = passengerAdapter.getItem(position);
			return Stations.joinWords(passenger.origin, passenger.title);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Journey getItem(int position) {
			return passengers.get(position);
		}

		@Override
		public int getCount() {
			return passengers.size();
		}

		@Override
		public View getView(int position, View reuse, ViewGroup parent) {
			// Recycled views are reused as they are, with only their text replaced.
			final TextView view =
					(TextView) (reuse == null ? LayoutInflater.from(getContext())
											.inflate(R.layout.list_item_text_spinner_drop_down, parent, false) : reuse);
			view.setText(getItemText(position));
			return view;
		}

		public int indexOfPassenger(Journey passenger) {
			return passengers.indexOf(passenger);
		}

		/**
		 * Notifying after the swap lets the spinner redraw with the new list.
		 */
		public void setPassengers(List<Journey> passengers) {
			this.passengers = passengers;

			notifyDataSetChanged();
		}
	}
}
