/*
 * A search field for a via station that shows the query as formatted text in a static row and can
 * swap that row for an editable field. Typing goes through the text watcher, which notifies the
 * QueryListener and formats non-empty text into the station text. setQuery also shows a second
 * clear button on the static row. Tapping that button empties both texts, calls
 * SearchFragmentCallback.onCleared and hides the button. Focus handling and query submission work
 * as in StationSearchView.
 */
package com.raldatra.android.widget.station_search;

import android.content.Context;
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
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.util.KeyboardUtils;

public class ViaStationSearchView extends RelativeLayout implements Searchable {

    /**
     * True only while clearFocus runs, so requestFocus refuses to focus the edit text during that
     * time.
     */
    private boolean clearingFocus;

    /**
     * Shown by setQuery only for non-empty text and hidden again after it is tapped.
     */
    private ImageView clearStaticButton;

    private LinearLayout staticContainer;

    private EditText editText;

    private TextView stationText;

    private ImageView clearButton;

    private String hint;

    private QueryListener queryListener;

    private boolean clearButtonEnabled = true;

    /**
     * Called without a null check from the static clear button's handler, so it must be set before
     * that button can be tapped.
     */
    private SearchFragmentCallback searchFragmentCallback;


    public ViaStationSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.via_station_search_view, this, true);

        staticContainer = (LinearLayout) findViewById(R.id.static_content_container);

        stationText = (TextView) findViewById(R.id.station_text_view);

        editText = (EditText) findViewById(R.id.station_edit_text);
        editText.addTextChangedListener(textWatcher);
        editText.setOnEditorActionListener(editorActionListener);

        clearButton = (ImageView) findViewById(R.id.clear_button);
        // clearTexts empties the station text itself, because the watcher leaves the station text
        // alone when the query becomes empty.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // We erase the edit text content, then refresh the UI
                clearTexts();

                // Put back the focus in to the edit text
                editText.requestFocus();

                // show the keyboard
                setImeVisible(true);

                // Clear button need to be refreshed
                updateClearButton();
            }
        });


        clearStaticButton = (ImageView) findViewById(R.id.clear_static_view);
        clearStaticButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts are emptied before the callback runs, so onCleared sees empty fields,
                // and only then is the button hidden.
                clearTexts();
                searchFragmentCallback.onCleared();
                clearStaticButton.setVisibility(GONE);
            }
        });


    }

    // query

    private String query;
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* unused */ }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String actual = s.toString();
            if (queryListener != null && !TextUtils.equals(query, actual)) {
                queryListener.onQueryChanged(ViaStationSearchView.this, actual);
            }
            query = actual;
            updateClearButton();
            // Only non-empty text is formatted into the station text. Deleting every character
            // keeps the last formatted station shown; for example, typing "Bern" and then erasing
            // it still shows the text built from "Bern".
            if (query.length() > 0) {
                stationText.setText(formatStationName(query));
            }
        }

        @Override
        public void afterTextChanged(Editable s) { /* unused */ }
    };

    // action

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            submitQuery();
            return true;
        }
    };

    private void submitQuery() {
        final CharSequence query = editText.getText();

        // The keyboard is hidden only when the listener reports that it handled the query.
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
            // The show is posted, and a later hide removes any show still pending before it hides
            // the keyboard.
            post(showKeyboardTask);
        } else {
            removeCallbacks(showKeyboardTask);
            KeyboardUtils.hideKeyboard(getContext(), this);
        }
    }

    @Override
    public void clearFocus() {
        clearingFocus = true;
        // The flag guards super.clearFocus and editText.clearFocus, so focus cannot bounce back
        // into the edit text.
        setImeVisible(false);
        super.clearFocus();
        editText.clearFocus();
        clearingFocus = false;
    }

    public CharSequence getQuery() {
        return editText.getText();
    }

    public void setEditing(boolean enabled) {
        staticContainer.setVisibility(enabled ? GONE : VISIBLE);
        // This only swaps visibility between the static row and the edit text; the keyboard is
        // neither shown nor hidden here.
        editText.setVisibility(enabled ? VISIBLE : GONE);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Returns false while clearFocus is running.
        if (clearingFocus) return false;

        // Set the cursor to the end of the text
        final CharSequence text = editText.getText();
        if (!TextUtils.isEmpty(text)) {
            // Puts the cursor at the end of the existing text before the edit text takes focus.
            editText.setSelection(text.length());
        }

        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    // callback

    public void setClearButtonEnabled(boolean enable) {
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
        // Null or empty text sets the station text to null so its hint shows. Otherwise the text
        // is formatted. The static clear button is visible exactly when the text is non-empty.
        stationText.setText(text != null && text.length() > 0 ? formatStationName(text) : null);
        clearStaticButton.setVisibility(text != null && text.length() > 0 ? VISIBLE : GONE);
        // The edit text is set last, and its watcher formats the same non-empty text into the
        // station text again and may notify the listener.
        editText.setText(text);
    }

    public void setQueryHint(CharSequence hint) {
        if (hint == null) {
            // A null hint is replaced by an empty string before it reaches the edit text.
            hint = "";
        }
        editText.setHint(hint);
    }

    public void setQueryHint(int resourceId) {
        editText.setHint(getContext().getString(resourceId));
    }

    /** Formats a station name as its final UI representation. */
    private CharSequence formatStationName(CharSequence stationName) {
        // The name is put into the "stationName" placeholder of the string resource, and a new
        // text is built on every call.
        return PlaceholderText.fromResource(getContext(), R.string.ui_search_viaStation)
                              .put("stationName", stationName)
                              .build();
    }

    /**
     * Callback notified when the static station text is cleared.
     */
    public interface SearchFragmentCallback {

        /**
         * Notifies that the static station text has been cleared.
         */
        void onCleared();
    }

    public void setSearchFragmentCallback(SearchFragmentCallback callback) {
        searchFragmentCallback = callback;
    }

    /**
     * The edit text is emptied first, and its watcher notifies the listener and hides the clear
     * button. The station text must then be emptied here, because the watcher skips empty queries.
     */
    private void clearTexts() {
        editText.setText("");
        stationText.setText("");
    }
}
