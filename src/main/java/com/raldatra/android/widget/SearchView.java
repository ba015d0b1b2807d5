/*
 * Provides a search field that switches between an editable EditText and a non-editable EditText
 * mirroring the same text, plus a clear button. Text changes flow through textWatcher, which
 * updates the cached query, reports real changes to OnQueryListener, toggles the clear button and
 * copies the text to the mirror; the keyboard action reports a submit. Focus changes drive
 * keyboard visibility and a background drawable state update that is posted to a handler. Style
 * attributes are applied once in the constructor through the public setters. State saving covers
 * only this view, with query and editable mode carried in SavedState.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.util.KeyboardUtils;

public class SearchView extends LinearLayout {

    /**
     * Holds the query and the editable mode. The read order in the parcel constructor must match
     * writeToParcel: text first, then editable as an int.
     */
    static class SavedState extends BaseSavedState {

        public static final DefaultLoaderCreator<SavedState> CREATOR = new DefaultLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        CharSequence query;
        boolean editable;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel source) {
            super(source);

            this.query = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
            // Any non-zero int reads as true; writeToParcel only writes 1 or 0.
            this.editable = source.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            TextUtils.writeToParcel(query, out, flags);
            out.writeInt(editable ? 1 : 0);
        }
    }

    /**
     * An interface to receive query events.
     */
    public interface OnQueryListener {

        /**
         * Called when the view's text changed.
         * @param view the view.
         * @param query the new text.
         */
        void onQueryChanged(SearchView view, String query);

        /**
         * Called when the user presses Enter (or equivalent).
         * @param view the view.
         * @param query the current text.
         * @return true if the query has been handled and the keyboard should be hidden.
         */
        boolean onQuerySubmit(SearchView view, String query);
    }

    /** Edittext used to edit text */
    private EditText editText;
    /** Non editable edittext used to display text */
    private EditText nonEditableEditText;
    /** Clear button. */
    private ImageButton clearButton;

    /** Callback invoked when query changes. */
    private OnQueryListener queryListener;
    /** Length filter, if maxLength is set. */
    private InputFilter lengthFilter;
    /** AllCaps filter, if allCaps is set. */
    private InputFilter allCapsFilter;

    /** The current search query. */
    private String query;
    /** Whether to display the clear button. */
    private boolean clearButtonEnabled = true;
    /** Whether the IME should show when this view takes focus. */
    private boolean softInputOnFocusEnabled = true;

    /**
     * Bound to the looper of the thread that constructs the view; used to post background updates.
     */
    private final Handler handler = new Handler();

    /**
     * Runs after focus, window focus or visibility changes, so the background is updated once the
     * new focus state is in place.
     */
    private Runnable updateBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            updateBackgroundState();
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final String newQuery = s.toString();
            if (queryListener != null) {
                // Compares with the previous cached query before overwriting it, so the listener
                // hears only real changes. For example, replacing "ab" with "ab" produces no
                // callback. With no listener, the query is still cached.
                if (!TextUtils.equals(query, newQuery)) {
                    queryListener.onQueryChanged(SearchView.this, newQuery);
                }
            }

            query = newQuery;

            updateClearButtonVisibility();

            // Keeps the non-editable view showing the same text, so switching modes with
            // setEditable never shows stale text.
            nonEditableEditText.setText(query);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on the edit text is forwarded as a click on this whole view, so click
            // listeners set on SearchView also fire in editable mode.
            if (v == clearButton) {
                onClearClicked();
            } else if (v == editText) {
                performClick();
            }
        }
    };

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        // Every action id and key event is treated as a submit and reported as consumed.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            onQuerySubmitted();
            return true;
        }
    };

    /**
     * Shows the keyboard for editText. It is posted by setImeVisible(true) and removed by
     * setImeVisible(false).
     */
    private final Runnable hideImeRunnable = new Runnable() {
        @Override
        public void run() {
            KeyboardUtils.showKeyboard(getContext(), editText);
        }
    };

    private final OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus runs this view's clearFocus, which also hides the keyboard. Gaining
            // focus shows the keyboard only when soft input on focus is enabled.
            if (!hasFocus) {
                clearFocus();
            } else if (softInputOnFocusEnabled) {
                setImeVisible(true);
            }

            scheduleBackgroundUpdate();
        }
    };

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctSearchViewStyle);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // The merge layout must supply views with the ids edit_text, non_editable_edit_text and
        // clear_button; the casts and listener setup below depend on them.
        inflater.inflate(R.layout.search_view_merge, this, true);

        this.editText = (EditText) findViewById(R.id.edit_text);

        this.nonEditableEditText = (EditText) findViewById(R.id.non_editable_edit_text);
        // Removing the movement method stops the mirror from moving a cursor or selection on key
        // and touch events.
        nonEditableEditText.setMovementMethod(null);

        this.clearButton = (ImageButton) findViewById(R.id.clear_button);

        editText.setOnFocusChangeListener(focusChangeListener);
        editText.addTextChangedListener(textWatcher);
        editText.setOnEditorActionListener(editorActionListener);
        editText.setOnClickListener(clickListener);
        // Shows a search action on the keyboard and keeps the keyboard from going fullscreen.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        clearButton.setOnClickListener(clickListener);

        TypedArray a = null;
        try {
            // Indices are positions in StyleableAttrIds.SearchView, and each value feeds the
            // setter it is passed to. The text watcher is already attached, so setQuery caches the
            // query and fills the mirror, but no listener exists yet to be told. A maxLength
            // default of -1 adds no length filter, and editable defaults to false, so the mirror
            // shows unless the style says otherwise.
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.SearchView, defStyleAttr, 0);

            setDrawableLeft(a.getResourceId(2, 0));
            setDrawableLeftPadding(a.getDimensionPixelOffset(3, 0));
            setClearButtonEnabled(a.getBoolean(5, true));
            setShowSoftInputOnFocusEnabled(a.getBoolean(10, true));

            setQuery(a.getString(7));
            setQueryHint(a.getString(8));
            setQueryHintColor(a.getColor(9, Color.BLACK));

            setFocusable(a.getBoolean(0, true));
            setEditable(a.getBoolean(1, false));
            setInputType(a.getInteger(4, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS));
            setMaxLength(a.getInteger(6, -1));
            setTextAllCaps(a.getBoolean(11, false));

        } finally {
            if (a != null) {
                // Recycled in finally so the array is returned even if a setter throws.
                a.recycle();
            }
        }
    }

    /**
     * Puts the edit text's focus, not this layout's own, into the background drawable's state.
     * With no background, nothing happens.
     */
    private void updateBackgroundState() {
        final boolean hasFocus = editText.hasFocus();
        final Drawable background = getBackground();
        if (background != null) {
            background.setState(hasFocus ? FOCUSED_STATE_SET : EMPTY_STATE_SET);
            invalidate();
        }
    }

    private void onClearClicked() {
        // Setting empty text goes through textWatcher, which reports the change if the query was
        // not empty and hides the clear button; the explicit mirror and visibility calls repeat
        // that work.
        editText.setText("");
        nonEditableEditText.setText("");
        editText.requestFocus();
        setImeVisible(true);
        updateClearButtonVisibility();
    }

    /**
     * Submits the edit text's text even in non-editable mode. The keyboard is hidden only when a
     * listener returns true, so without a listener it stays open.
     */
    private void onQuerySubmitted() {
        final CharSequence currentQuery = editText.getText();
        boolean handled = false;
        if (queryListener != null) {
            handled = queryListener.onQuerySubmit(this, currentQuery != null ? currentQuery.toString() : null);
        }

        if (handled) {
            setImeVisible(false);
        }
    }

    /**
     * Removing any pending run before posting collapses several calls in one pass into a single
     * update.
     */
    private void scheduleBackgroundUpdate() {
        handler.removeCallbacks(updateBackgroundRunnable);
        handler.post(updateBackgroundRunnable);
    }

    /**
     * Showing is posted so it runs after the current event finishes, for example once focus has
     * settled. Hiding first cancels a pending show, so a queued one cannot reopen the keyboard.
     */
    private void setImeVisible(final boolean visible) {
        if (visible) {
            post(hideImeRunnable);
        } else {
            removeCallbacks(hideImeRunnable);
            KeyboardUtils.hideKeyboard(getContext(), this);
        }
    }

    /**
     * The button is shown only when it is enabled and the edit text is non-empty.
     */
    private void updateClearButtonVisibility() {
        final boolean hasQuery = hasQuery();
        final boolean clearButtonShouldBeVisible = clearButtonEnabled && hasQuery;

        clearButton.setVisibility(clearButtonShouldBeVisible ? VISIBLE : GONE);
    }

    /**
     * Rebuilds the whole filter array, length filter first and then all-caps, replacing any
     * filters set before. For example, with both set the array is [LengthFilter, AllCaps], and
     * with neither it is the shared empty array.
     */
    private void applyInputFilters() {
        InputFilter maxLength = lengthFilter;
        InputFilter allCaps = allCapsFilter;

        final int filterCount = (maxLength != null ? 1 : 0) + (allCaps != null ? 1 : 0);
        if (filterCount != 0) {
            int index = 0;
            final InputFilter[] filters = new InputFilter[filterCount];

            if (maxLength != null) {
                filters[index] = maxLength;
                index++;
            }

            if (allCaps != null) {
                filters[index] = allCaps;
            }

            editText.setFilters(filters);
        } else {
            editText.setFilters(EMPTY_FILTERS);
        }
    }

    @Override
    public void clearFocus() {
        // While the flag is set, requestFocus refuses, so focus cannot be handed back to this view
        // while it is being cleared. The flag is reset at the end.
        clearingFocus = true;
        scheduleBackgroundUpdate();

        setImeVisible(false);
        super.clearFocus();
        editText.clearFocus();

        clearingFocus = false;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (clearingFocus) {
            return false;
        }

        // Places the cursor at the end of any existing text before the edit text takes focus;
        // requests for this layout always go to the edit text.
        final CharSequence currentQuery = editText.getText();
        if (!TextUtils.isEmpty(currentQuery)) {
            editText.setSelection(currentQuery.length());
        }

        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * True only while clearFocus is running.
     */
    private boolean clearingFocus;

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is thawed and frozen, not its children's. Query and editable
        // mode travel in SavedState instead, so the child edit texts do not restore their text on
        // their own.
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    public CharSequence getQuery() {
        return editText.getText();
    }

    public boolean hasQuery() {
        return !TextUtils.isEmpty(editText.getText());
    }

    public boolean isEditable() {
        // Editable mode is derived from editText visibility, which setEditable controls.
        return editText.getVisibility() == VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updateBackgroundRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects a SavedState produced by onSaveInstanceState. setQuery runs the text watcher, so
        // a listener is told if the restored text differs from the cached query.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        setQuery(savedState.query);
        setEditable(savedState.editable);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);

        savedState.query = getQuery();
        savedState.editable = isEditable();

        return savedState;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Refreshes the background state after window focus changes.
        scheduleBackgroundUpdate();
    }

    /**
     * Focuses the edittext and shows the keyboard.
     */
    public void focusAndShowKeyboard() {
        // Unlike setImeVisible(true), the keyboard is requested at once rather than posted.
        editText.requestFocus();
        KeyboardUtils.showKeyboard(getContext(), editText);
    }

    /**
     * @param enable whether to display the clear button when the query text is not empty.
     */
    public void setClearButtonEnabled(boolean enable) {
        // Visibility is recomputed only when the setting actually changes.
        if (clearButtonEnabled != enable) {
            clearButtonEnabled = enable;

            updateClearButtonVisibility();
        }
    }

    /**
     * Both views get the same drawable so the two modes look alike.
     */
    public void setDrawableLeft(int resId) {
        TextViewHelper.setLeftDrawableRes(editText, resId);
        TextViewHelper.setLeftDrawableRes(nonEditableEditText, resId);
    }

    public void setDrawableLeft(Drawable drawable) {
        TextViewHelper.setLeftDrawable(editText, drawable);
        TextViewHelper.setLeftDrawable(nonEditableEditText, drawable);
    }

    public void setDrawableLeftPadding(int pad) {
        editText.setCompoundDrawablePadding(pad);
        nonEditableEditText.setCompoundDrawablePadding(pad);
    }

    /**
     * Sets whether the search view should be editable. If {@code false}, the edittext is hidden and
     * a non editable edittext displays the query instead.
     *
     * @param editable if {@code true}, the user can enter a search query.
     */
    public void setEditable(boolean editable) {
        // Only visibility changes here; the text is already kept in both views.
        if (editable) {
            editText.setVisibility(VISIBLE);
            nonEditableEditText.setVisibility(GONE);
        } else {
            nonEditableEditText.setVisibility(VISIBLE);
            editText.setVisibility(GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        editText.setEnabled(enabled);
        nonEditableEditText.setEnabled(enabled);
        clearButton.setEnabled(enabled);
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Only the edit text's focusability changes; this layout's own focusable flag is
        // untouched.
        editText.setFocusable(focusable);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusable) {
        editText.setFocusableInTouchMode(focusable);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setMaxLength(int maxLength) {
        InputFilter lengthFilter = this.lengthFilter;
        // With no filter set and a negative length, nothing changes.
        final boolean filterSet = lengthFilter != null;
        final boolean shouldFilterBeSet = maxLength >= 0;

        // A new filter is created for every non-negative length, replacing any existing one; a
        // negative length removes the filter.
        if (filterSet || shouldFilterBeSet) {
            this.lengthFilter = shouldFilterBeSet ? new InputFilter.LengthFilter(maxLength) : null;
            applyInputFilters();
        }
    }

    /**
     * Sets the listener to be called when the query text is changed or submitted.
     *
     * @param listener a new {@link OnQueryListener}.
     */
    public void setOnQueryListener(OnQueryListener listener) {
        this.queryListener = listener;
    }

    public void setQuery(CharSequence query) {
        editText.setText(query);
        nonEditableEditText.setText(query);
    }

    /**
     * Sets a hint shown in the query EditText when the user hasn't input a query.
     * @param hint the hint.
     */
    public void setQueryHint(int hint) {
        setQueryHint(getContext().getString(hint));
    }

    /**
     * Sets a hint shown in the query EditText when the user hasn't input a query.
     * @param hint the hint.
     */
    public void setQueryHint(CharSequence hint) {
        // A null hint is replaced with an empty string before it reaches either view.
        if (hint == null) {
            hint = "";
        }

        editText.setHint(hint);
        nonEditableEditText.setHint(hint);
    }

    public void setQueryHintColor(int color) {
        editText.setHintTextColor(color);
        nonEditableEditText.setHintTextColor(color);
    }

    public void setShowSoftInputOnFocusEnabled(boolean enable) {
        // Read only on later focus gains; it does not show or hide the keyboard by itself.
        this.softInputOnFocusEnabled = enable;
    }

    public void setTextAllCaps(boolean textAllCaps) {
        final boolean filterSet = allCapsFilter != null;
        // The filter is rebuilt only when the requested state differs from whether one exists.
        if (textAllCaps != filterSet) {
            allCapsFilter = textAllCaps ? new InputFilter.AllCaps() : null;
            applyInputFilters();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Refreshes the background state after the visibility change.
        scheduleBackgroundUpdate();
    }

    /**
     * Shared empty array used when no input filter is active.
     */
    private static final InputFilter[] EMPTY_FILTERS = new InputFilter[0];
}
