package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.widget.FloatingHintEditText;

/**
 * Editable row for a passenger's first and last names; each edit is written straight into the
 * bound Passenger.
 */
public final class PassengerNameView extends LinearLayout {

    /**
     * Used to notify another object when the main {@link Passenger} object of a {@link "PassengerNameView"}
     * is updated.
     */
    public interface PassengerUpdatedListener {
        /**
         * Called when the {@link "PassengerNameView"}'s {@link Passenger} is updated.
         * @param passenger the updated passenger instance.
         */
        void onPassengerUpdated(Passenger passenger);
    }

    private Passenger passenger;

    private FloatingHintEditText firstNameField;
    private FloatingHintEditText lastNameField;
    private PassengerUpdatedListener listener;

    /**
     * Typing edits the bound object in place and notifies the listener on every change; nothing is
     * written when no passenger is set.
     */
    private final TextWatcher firstNameWatcher = new SimpleTextWatcher() {
    	@Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
    		if (passenger != null) {
    			passenger.firstName = s.toString();
    			notifyListener();
    		}
        }
    };

    private final TextWatcher lastNameWatcher = new SimpleTextWatcher() {
    	@Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
    		if (passenger != null) {
    			passenger.lastName = s.toString();
    			notifyListener();
    		}
        }
    };

    public PassengerNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public static PassengerNameView inflate(Context context, ViewGroup parent) {
        return (PassengerNameView) LayoutInflater.from(context).inflate(R.layout.list_item_passenger_name, parent, false);
    }

    /**
     * Fields are found right after inflating the merge layout, so this view works whether or not
     * it was created from XML.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.list_item_passenger_name_merge, this, true);
        setOrientation(LinearLayout.VERTICAL);

        firstNameField = findViewById(R.id.field_first_name);
        firstNameField.addTextWatcher(firstNameWatcher);

        lastNameField = findViewById(R.id.field_last_name);
        lastNameField.addTextWatcher(lastNameWatcher);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onPassengerUpdated(passenger);
        }
    }

    /**
     * Setting the text fires the watchers, so the passenger is rewritten with its own values and
     * the listener is notified during setPassenger.
     */
    private void updateFields() {
        // A null passenger clears both fields.
        firstNameField.setText(passenger != null ? passenger.firstName : null);
        lastNameField.setText(passenger != null ? passenger.lastName : null);
    }

    /**
     * Returns the Passenger being edited.
     * @return the Passenger being edited.
     */
    public Passenger getPassenger() {
        return passenger;
    }

    @Override
    public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
   
    	firstNameField.setEnabled(enabled);  
        lastNameField.setEnabled(enabled);  
    }

    /**
     * Sets a callback notified when the passenger data are changed.
     * @param listener a Passenger updated listener.
     */
    public void setOnPassengerUpdatedListener(PassengerUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the passenger to edit.
     * @param passenger the Passenger to edit.
     */
    public void setPassenger(Passenger passenger) {
        this.passenger = passenger;
        updateFields();
    }
}
