/*
 * A booking form where the user picks a saved booker or a trailing "other booker" entry, then
 * gives an email and a newsletter choice; picking the other entry reveals gender and name fields.
 * Every edit or selection runs notifyDataChanged, which enables the book button only when
 * isComplete passes. refresh packs the form into a BookingSummary and stores it as the visitor
 * store's focus, and onDataChanged writes that focus back into the widgets. The saved bookers come
 * from the store's reminders while a store is attached.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.GenderAdapter;
import com.raldatra.android.http.model.Gender;
import com.raldatra.android.http.model.Stations;
import com.raldatra.android.model.BookingSummary;
import com.raldatra.android.model.Journey;
import com.raldatra.android.text.HtmlUtils;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.util.BuildVersion;

import java.util.Collections;
import java.util.List;

public final class BookerInfoEditView extends VisitorStoreView {
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A book click calls refresh first, so the store holds the current form before the
            // listener runs; tapping the newsletter label toggles the checkbox.
            if (v == bookButton) {
                refresh();
                if (bookClickListener != null) {
                    bookClickListener.onBookClick();
                }
            } else if (v == newsletterText) {
                newsletterCheckBox.toggle();
            }
        }
    };

    private FloatingHintListPopupWindow passengerSpinner;
    private FloatingHintListPopupWindow genderSpinner;

    private FloatingHintAutoCompleteTextView emailField;
    private FloatingHintEditText firstNameField;
    private FloatingHintEditText lastNameField;

    private TextView newsletterText;
    private CheckBox newsletterCheckBox;

    private ViewGroup otherFieldsContainer;
    private ProgressButton bookButton;

    /**
     * Created lazily on the first passenger selection change and reused after that.
     */
    private AutoTransition bookTransition;
    private OnBookClickListener bookClickListener;

    /**
     * Holds the saved bookers followed by Journey.EMPTY, the other-booker entry, so its count is
     * one more than the list size.
     */
    private BookerAdapter passengerAdapter;
    private GenderAdapter genderAdapter;

    public BookerInfoEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookerInfoEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Orientation is set before inflating, so the merged children stack vertically.
        setOrientation(VERTICAL);
        // The listener fields declared lower down are instance initialisers, so they are already
        // set when initViews runs here.
        initViews();
    }

    /**
     * Builds the summary from the current widgets. With no passenger chosen (position -1), only
     * email and newsletter are kept; the other-booker entry takes names and gender from the
     * fields; a saved booker supplies its own origin, carrier and title.
     */
    private BookingSummary getBookerInfo() {
        final Journey booker =
                passengerSpinner.getPosition() == -1 ? null : passengerAdapter.getItem(passengerSpinner.getPosition());
        final boolean newsletter = newsletterCheckBox.isChecked();
        final String email = emailField.getTextAsString();

        if (booker == Journey.EMPTY) {
            // No gender selection, or PREFER_NOT_TO_SAY, is stored as null.
            final Gender gender = genderSpinner.getPosition() != -1
                    && genderAdapter.getItem(genderSpinner.getPosition())
                    != Gender.PREFER_NOT_TO_SAY ?
                    genderAdapter.getItem(genderSpinner.getPosition()) : null;
            final String lastName = lastNameField.getTextAsString();
            final String firstName = firstNameField.getTextAsString();

            return new BookingSummary(booker, email, firstName, gender, lastName, newsletter);
        } else if (booker != null) {
            return new BookingSummary(booker, email, booker.origin, booker.carrier, booker.title, newsletter);
        } else {
            return new BookingSummary(null, email, null, null, null, newsletter);
        }
    }

    /**
     * Inflates the merge layout into this view, then wires each widget; all three text fields
     * share textWatcher, so typing re-evaluates completeness.
     */
    private void initViews() {
        // get the layout inflater and the context.
        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);

        // parse the resource.
        inflater.inflate(R.layout.booker_info_edit_view_merge, this);

        // Other booker spinner.
        passengerAdapter = new BookerAdapter();

        passengerSpinner = (FloatingHintListPopupWindow) findViewById(R.id.field_passenger);
        passengerSpinner.setAdapter(passengerAdapter);
        passengerSpinner.setOnItemSelectedListener(passengerListener);

        // Email field.
        emailField = (FloatingHintAutoCompleteTextView) findViewById(R.id.field_email);
        emailField.addTextWatcher(textWatcher);
        emailField.setAdapter(new AutoCompleteAdapter(getContext()));

        this.otherFieldsContainer = (ViewGroup) findViewById(R.id.other_fields);

        // Gender spinner.
        genderAdapter = new GenderAdapter(context);

        genderSpinner = (FloatingHintListPopupWindow) findViewById(R.id.field_gender);
        genderSpinner.setAdapter(genderAdapter);
        genderSpinner.setOnItemSelectedListener(genderListener);

        // first name and last name field.
        firstNameField = (FloatingHintEditText) findViewById(R.id.field_first_name);
        firstNameField.addTextWatcher(textWatcher);

        lastNameField = (FloatingHintEditText) findViewById(R.id.field_last_name);
        lastNameField.addTextWatcher(textWatcher);

        // Newsletter text.
        newsletterText = (TextView) findViewById(R.id.field_newsletter_text);
        newsletterText.setOnClickListener(clickListener);

        // Newsletter check box.
        newsletterCheckBox = (CheckBox) findViewById(R.id.field_newsletter);
        newsletterCheckBox.setContentDescription(newsletterText.getText());

        // book button
        bookButton = (ProgressButton) findViewById(R.id.btn_book);
        // Starts out not loading; setBookLoading later switches the state and the label.
        bookButton.setIsLoading(false);
        bookButton.setOnClickListener(clickListener);

        // Legal notice text.
        TextView legalNoticeView = (TextView) findViewById(R.id.legal_notice);
        // The legal notice is HTML, and LinkMovementMethod makes its links tappable.
        legalNoticeView.setText(HtmlUtils.fromHtml(context.getString(R.string.ui_bookingDetails_legalNotice)));
        legalNoticeView.setMovementMethod(new LinkMovementMethod());
    }

    /**
     * Returns true when the form is complete enough to book.
     */
    @Override
    public boolean isComplete() {
        // Nothing picked means incomplete; the other-booker entry needs a gender selection, both
        // names and an email, while a saved booker needs only an email.
        if (passengerSpinner.getPosition() == -1) {
            return false;
        } else if (passengerAdapter.getItem(passengerSpinner.getPosition()) == Journey.EMPTY) {
            return (genderSpinner.getPosition() > -1)
                    && firstNameField.hasText()
                    && lastNameField.hasText()
                    && emailField.hasText();
        } else {
            return emailField.hasText();
        }
    }

    @Override
    protected void notifyDataChanged() {
        super.notifyDataChanged();
        // Runs after every field change, so the button tracks completeness as the user types or
        // selects.
        bookButton.setEnabled(isComplete());
    }

    @Override
    protected void onStoreAttached() {
        // Fills the passenger list from the store's reminders; the adapter appends the
        // other-booker entry itself.
        passengerAdapter.setBookers(getVisitorStore().getReminders());
    }

    @Override
    protected void onStoreDetached() {
        // An empty list leaves only the other-booker entry while no store is attached.
        passengerAdapter.setBookers(Collections.<Journey>emptyList());
    }

    @Override
    public void refresh() {
        // Pushes the current form into the store as its focus; onDataChanged reads the same fields
        // back.
        getVisitorStore().setFocus(getBookerInfo());
    }

    @Override
    protected void onDataChanged() {
        BookingSummary bookingSummary = getVisitorStore().getFocus();
        if (bookingSummary != null) {
            Journey booker = bookingSummary.journey;
            if (booker == Journey.EMPTY) {
                // The other-booker entry is the adapter's last position; e.g. two saved bookers
                // give a count of 3, so the position is 2.
                passengerSpinner.setPosition(passengerAdapter.getCount() - 1);
                genderSpinner.setPosition(genderAdapter.getPosition(bookingSummary.carrier));
                firstNameField.setText(bookingSummary.pnrCode);
                lastNameField.setText(bookingSummary.title);
            } else if (booker != null) {
                // indexOfBooker searches only the saved list, whose indices match spinner
                // positions because the other entry comes last; a booker not in the list yields
                // -1, which means no selection.
                passengerSpinner.setPosition(passengerAdapter.indexOfBooker(bookingSummary.journey));
            } else {
                passengerSpinner.setPosition(-1);
            }

            emailField.setText(bookingSummary.pnrReference);
            newsletterCheckBox.setChecked(bookingSummary.refundable);
        }

        // Index of the trailing other-booker entry; fields are shown only when that entry is
        // picked.
        int otherBookerIndex = passengerAdapter.getCount() - 1;
        otherFieldsContainer.setVisibility(otherBookerIndex >= 0 && passengerSpinner.getPosition() == otherBookerIndex
                ? View.VISIBLE : View.GONE);
    }

    public void setBookLoading(boolean isLoading) {
        // The button stays disabled while loading; otherwise it follows isComplete.
        bookButton.setEnabled(!isLoading && isComplete());
        bookButton.setIsLoading(isLoading);
        bookButton.setText(isLoading ? R.string.ui_bookingDetails_booking : R.string.ui_bookingDetails_book);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Each input is enabled individually, because enabling or disabling a container does not
        // change its children's state.
        passengerSpinner.setEnabled(enabled);
        genderSpinner.setEnabled(enabled);
        firstNameField.setEnabled(enabled);
        lastNameField.setEnabled(enabled);
        emailField.setEnabled(enabled);
        newsletterText.setEnabled(enabled);
        newsletterCheckBox.setEnabled(enabled);

        super.setEnabled(enabled);
    }

    public void setOnBookClickListener(OnBookClickListener bookClickListener) {
        this.bookClickListener = bookClickListener;
    }

    /**
     * Any gender change re-checks completeness.
     */
    private FloatingHintListPopupWindow.OnItemSelectedListener genderListener = new FloatingHintListPopupWindow.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(FloatingHintListPopupWindow parent) {
            notifyDataChanged();
        }

        @Override
        public void onItemSelected(FloatingHintListPopupWindow parent, int position) {
            notifyDataChanged();
        }
    };

    private FloatingHintListPopupWindow.OnItemSelectedListener passengerListener = new FloatingHintListPopupWindow.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(FloatingHintListPopupWindow parent) {
            otherFieldsContainer.setVisibility(View.GONE);

            animateChange();
            notifyDataChanged();
        }

        @Override
        public void onItemSelected(FloatingHintListPopupWindow parent, int position) {
            // Reveals the name and gender fields only for the other-booker entry.
            otherFieldsContainer.setVisibility(passengerAdapter.getItem(position) == Journey.EMPTY
                    ? View.VISIBLE : View.GONE);

            animateChange();
            notifyDataChanged();
        }

        // Transitions need KitKat; the AutoTransition is built once and reused for this view.
        private void animateChange() {
            if (BuildVersion.hasKitKat()) {
                if (bookTransition == null) {
                    bookTransition = new AutoTransition();
                }
                TransitionManager.beginDelayedTransition(BookerInfoEditView.this, bookTransition);
            }
        }
    };

    /**
     * Every keystroke in the email or name fields re-evaluates completeness and the book button.
     */
    private final TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
            notifyDataChanged();
        }
    };

    public interface OnBookClickListener {
        public void onBookClick();
    }

    /**
     * Backs the passenger spinner: positions 0 to size-1 are saved bookers, and position size is
     * Journey.EMPTY, shown with the other-booker string.
     */
    public final class BookerAdapter extends FloatingHintListPopupWindow.ItemAdapter {
        private List<Journey> bookers;

        @Override
        public int getCount() {
            return bookers.size() + 1;
        }

        @Override
        public Journey getItem(int position) {
            // With bookers [A, B] the count is 3: positions 0 and 1 map to A and B, and position 2
            // maps to Journey.EMPTY.
            return position == getCount() - 1 ? Journey.EMPTY : bookers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a drop-down row only when there is no recycled view to reuse; the row is
            // then used as a TextView.
            if (convertView == null) {
                // noinspection ConstantConditions
                convertView =
                        LayoutInflater.from(getContext()).inflate(R.layout.list_item_text_spinner_drop_down, parent,
                                false);
            }

            // The row text is either the other-booker string or the booker's origin and title
            // joined by Stations.joinWords.
            Journey item = getItem(position);
            Context context = getContext();
            // noinspection ConstantConditions
            String text = item == Journey.EMPTY ? context.getString(R.string.ui_bookingDetails_otherBooker)
                    : Stations.joinWords(item.origin, item.title);
            ((TextView) convertView).setText(text);
            return convertView;
        }

        @Override
        public CharSequence getItemText(int position) {
            // Uses the same labelling as getView, for the spinner's selected-item text.
            Journey item = getItem(position);
            if (item == Journey.EMPTY) {
                // noinspection ConstantConditions
                return getContext().getString(R.string.ui_bookingDetails_otherBooker);
            } else {
                return Stations.joinWords(item.origin, item.title);
            }
        }

        public void setBookers(List<Journey> bookers) {
            this.bookers = bookers;
            // Notifies observers so the spinner re-reads the count and the items.
            notifyDataSetChanged();
        }

        public int indexOfBooker(Journey booker) {
            // Looks the booker up with equals in the saved list and returns -1 if it is absent.
            return bookers.indexOf(booker);
        }
    }
}
