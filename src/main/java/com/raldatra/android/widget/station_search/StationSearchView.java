/*
 * A station search field that shows a static label and station text and can swap them for an
 * editable query field. Typing flows through the text watcher, which tells the QueryListener about
 * changes, copies the text into the static station text and refreshes the clear button. An editor
 * action submits the query and hides the keyboard only when the listener handles it. Focus
 * requests go straight to the edit text, except while clearFocus is running.
 */
package com.raldatra.android.widget.station_search;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.lang.StringUtils;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.util.KeyboardUtils;

/**
 * A station search view showing a static station text that can be switched to an editable query field.
 */
public class StationSearchView extends RelativeLayout implements Searchable {

    /**
     * True only while clearFocus runs, so that requestFocus refuses to focus the edit text again
     * while focus is being cleared.
     */
    private boolean clearingFocus;

    private LinearLayout staticContainer;

    private EditText editText;

    private TextView fromToLabel;

    private TextView stationText;

    private ImageView clearButton;

    private String hint;

    private QueryListener queryListener;

    /**
     * The clear button is visible only when this is true and the edit text holds at least one
     * character.
     */
    private boolean clearButtonEnabled = true;


    public StationSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The style attribute is passed as the default style when the custom attributes are read.
        initView(context, attrs, R.attr.stationSearchViewStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.station_search_view, this, true);

        staticContainer = (LinearLayout) findViewById(R.id.static_content_container);

        stationText = (TextView) findViewById(R.id.station_text_view);

        editText = (EditText) findViewById(R.id.station_edit_text);
        editText.addTextChangedListener(textWatcher);
        editText.setOnEditorActionListener(editorActionListener);

        fromToLabel = (TextView) findViewById(R.id.from_to_label);

        clearButton = (ImageView) findViewById(R.id.clear_button);
        // Emptying the edit text fires the text watcher, which notifies the listener and copies
        // the empty text into the station text. The later updateClearButton call then hides the
        // button because no text is left.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // We erase the edit text content, then refresh the UI
                editText.setText("");

                // Also erase the static text content
                stationText.setText("");

                // Put back the focus in to the edit text
                editText.requestFocus();

                // show the keyboard
                setImeVisible(true);

                // Clear button need to be refreshed
                updateClearButton();
            }
        });


        if (attrs != null) {
            TypedArray a = null;
            try {
                // Index 0 of the styleable array is read as the label, and only a non-empty label
                // replaces the text from the layout.
                a = context.obtainStyledAttributes(attrs, StyleableAttrIds.StationSearchView, defStyle, 0);

                String label = a.getString(0);
                if (!StringUtils.isEmpty(label)) {
                    fromToLabel.setText(label);
                }
            } finally {
                if (a != null) {
                    // The TypedArray is recycled in the finally block, so it is returned even if
                    // reading an attribute throws.
                    a.recycle();
                }
            }
        }
    }

    // query

    private String query;
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* unused */ }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String actual = s.toString();
            // query starts as null, so the first change notifies the listener even with empty
            // text, because TextUtils.equals(null, "") is false. query is updated even when no
            // listener is set, so a listener added later compares against the latest text.
            if (queryListener != null && !TextUtils.equals(query, actual)) {
                queryListener.onQueryChanged(StationSearchView.this, actual);
            }
            query = actual;
            updateClearButton();
            // The raw text, including empty text, is copied into the static station text on every
            // change.
            stationText.setText(query);
        }

        @Override
        public void afterTextChanged(Editable s) { /* unused */ }
    };

    // action

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            submitQuery();
            // Returns true for every editor action, so the action counts as consumed whatever the
            // listener answers.
            return true;
        }
    };

    private void submitQuery() {
        final CharSequence query = editText.getText();

        // The keyboard is hidden only when the listener returns true; otherwise it stays open so
        // the user can keep typing.
        if (queryListener != null && queryListener.onQuerySubmitted(this, query != null ? query.toString() : null)) {
            setImeVisible(false);
        }
    }

    // visibility

    private boolean hasText() {
        return !TextUtils.isEmpty(editText.getText());
    }

    private void updateClearButton() {
        final boolean hasText = hasText();
        clearButton.setVisibility(clearButtonEnabled && hasText ? VISIBLE : GONE);
    }

    // display logic

    private final Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            KeyboardUtils.showKeyboard(getContext(), editText);
        }
    };

    private void setImeVisible(boolean visible) {
        if (visible) {
            // Showing the keyboard is posted to the view's message queue instead of running at
            // once. Hiding removes any pending show first, so a queued show cannot reopen the
            // keyboard after it was hidden.
            post(showKeyboardTask);
        } else {
            removeCallbacks(showKeyboardTask);
            KeyboardUtils.hideKeyboard(getContext(), this);
        }
    }

    @Override
    public void clearFocus() {
        // The flag is set before super.clearFocus so that any requestFocus reaching this view
        // while focus is being cleared returns false, and it is reset at the end.
        clearingFocus = true;
        setImeVisible(false);
        super.clearFocus();
        editText.clearFocus();
        clearingFocus = false;
    }

    public CharSequence getQuery() {
        return editText.getText();
    }

    public void setEditing(boolean enabled) {
        // The static container and the edit text are always shown one at a time, and the keyboard
        // follows the editing state.
        staticContainer.setVisibility(enabled ? GONE : VISIBLE);
        editText.setVisibility(enabled ? VISIBLE : GONE);
        setImeVisible(enabled);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (clearingFocus) return false;

        // Set the cursor to the end of the text
        final CharSequence text = editText.getText();
        if (!TextUtils.isEmpty(text)) {
            // Puts the cursor after the last character; for example, "Bern" gets selection 4.
            editText.setSelection(text.length());
        }

        // Focus is handed to the edit text, so focusing this layout focuses the input field.
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    // callback

    public void setClearButtonEnabled(boolean enable) {
        // Only a real change of the flag triggers a refresh of the button.
        if (clearButtonEnabled != enable) {
            clearButtonEnabled = enable;
            updateClearButton();
        }
    }

    public void setEmptyStationHint(String emptyHint) {
        hint = emptyHint;
        stationText.setHint(hint);
    }

    public void setOnQueryListener(QueryListener listener) {
        queryListener = listener;
    }

    public void setQuery(CharSequence text) {
        stationText.setText(text);
        // Setting the edit text fires the watcher, which writes the same text into the station
        // text again and notifies the listener if it differs from the last query.
        editText.setText(text);
    }

    public void setQueryHint(CharSequence hint) {
        // no-op
    }

    public void setQueryHint(int resourceId) {
        editText.setHint(getContext().getString(resourceId));
    }
}
