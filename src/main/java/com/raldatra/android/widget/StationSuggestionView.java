package com.raldatra.android.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.raldatra.android.SuggestionLoader;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.util.ObjectUtils;

/**
 * An auto-complete field that tracks the station picked from its suggestions and drops it once the
 * text no longer matches that station's name.
 */
public class StationSuggestionView extends FloatingHintAutoCompleteTextView {

    /**
     * A listener that will be notified when the station suggestion is set.
     */
    public interface OnStationSuggestionListener {

        /**
         * Called when the suggestion changes, whether it's because of texting or selection. This will *not* be called
         * when the listener is attached.
         * @param view This view.
         * @param station The new station suggestion. Can be null.
         */
        public void onSuggestionChanged(StationSuggestionView view, SuggestionLoader.Suggestion station);

        /**
         * Called when the text changes.
         * @param view This view.
         * @param text The new TextView text.
         */
        public void onSuggestionTextChanged(StationSuggestionView view, String text);
    }

    /**
     * Saved instance for this view.
     */
    private static class SuggestionSavedState extends BaseSavedState {

        public static final DefaultLoaderCreator<SuggestionSavedState> CREATOR =
                new DefaultLoaderCreator<SuggestionSavedState>() {
                    @Override
                    public SuggestionSavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new SuggestionSavedState(in, loader);
                    }

                    @Override
                    public SuggestionSavedState[] newArray(int size) {
                        return new SuggestionSavedState[size];
                    }
                };

        /**
         * The suggestion.
         */
        SuggestionLoader.Suggestion suggestion;

        /**
         * Used only when saving; the suggestion field is filled in afterwards by the caller.
         */
        SuggestionSavedState(Parcelable superState) {
            super(superState);
        }

        private SuggestionSavedState(Parcel in, ClassLoader loader) {
            super(in);
            // The class loader is passed because the suggestion is a Parcelable whose class the
            // default loader may not find.
            suggestion = in.readParcelable(loader);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The write order must match the read order in the constructor: super state first,
            // then the suggestion.
            out.writeParcelable(suggestion, flags);
        }
    }


    /**
     * The adapter.
     */
    private FilterableListAdapter<SuggestionLoader.Suggestion> adapter;
    /**
     * Listener for list item clicks. Use it to update the suggestion.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (adapter != null) {
                // Passing true replaces the typed text with the chosen station's name.
                updateSuggestion(adapter.getItem(position), true);
            }
        }
    };
    /**
     * Listener for focus changes. Use it to set the suggestion to null, except if the user stays on the
     * same station. If he's just been editing the view and the selected station name still matches the text
     * then we keep the station.
     */
    private final OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // On leaving the field, the station is kept only if its name still equals the text;
            // otherwise the suggestion is cleared, which also clears the text.
            if (!hasFocus && (suggestion == null || !TextUtils.equals(suggestion.name, getTextAsString()))) {
                setSuggestion(null);
            }
        }
    };
    /**
     * The last suggestion.
     */
    private SuggestionLoader.Suggestion suggestion;
    /**
     * The listener that will be notified between text changes.
     */
    private OnStationSuggestionListener suggestionListener;

    /**
     * Text watcher, set the suggestion to null whenever the text no longer matches it.
     */
    private final TextWatcher textWatcher2 = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            String text = getTextAsString();

            // Passing false leaves the text as the user typed it; resetting it from inside
            // afterTextChanged would start the watcher again.
            if (suggestion != null && !TextUtils.equals(suggestion.name, text)) {
                updateSuggestion(null, false);
            }

            if (suggestionListener != null) {
                suggestionListener.onSuggestionTextChanged(StationSuggestionView.this, text);
            }
        }

    };


    public StationSuggestionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Listeners go on the inner control, since that is the view that shows the dropdown and
        // takes focus.
        attachListeners();

    }

    /**
     * Internal. Attach needed listeners.
     */
    private void attachListeners() {
        AutoCompleteTextView autoCompleteTextView = getControl();
        autoCompleteTextView.setOnItemClickListener(itemClickListener);
        autoCompleteTextView.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * Update the {@link #suggestion}.
     * @param suggestion The new suggestion. Can be null.
     * @param filterAdapter If true, the text is set to the name of the current suggestion, or null if there is none.
     */
    private void updateSuggestion(SuggestionLoader.Suggestion suggestion, boolean filterAdapter) {
        // The listener fires only on a real change, compared with null allowed on both sides.
        if (!ObjectUtils.equalsNullable(this.suggestion, suggestion)) {
            this.suggestion = suggestion;

            if (suggestionListener != null) {
                suggestionListener.onSuggestionChanged(this, suggestion);
            }
        }

        if (filterAdapter) {
            // This calls setText, which starts the text watcher; the name then matches the
            // suggestion, so the watcher does not clear it.
            setText((this.suggestion == null) ? null : this.suggestion.name);
        }
    }

    /**
     * Get the suggestion.
     */
    public SuggestionLoader.Suggestion getSuggestion() {
        return suggestion;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The watcher is attached only while the view is in a window and removed on detach, so
        // text restored earlier does not reach it.
        addTextWatcher(textWatcher2);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeTextWatcher(textWatcher2);
        super.onDetachedFromWindow();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast works only because onSaveInstanceState always wraps the super state in this
        // type.
        SuggestionSavedState suggestionState = (SuggestionSavedState) state;
        super.onRestoreInstanceState(suggestionState.getSuperState());

        setSuggestion(suggestionState.suggestion);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SuggestionSavedState suggestionState = new SuggestionSavedState(superState);
        suggestionState.suggestion = suggestion;

        return suggestionState;
    }

    /**
     * Unsupported, use {@link #setAdapter(com.raldatra.android.widget.FilterableListAdapter)}.
     */
    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        // This route is blocked so the adapter always goes through the typed setter below and the
        // click listener can read items from it.
        throw new UnsupportedOperationException("Use setAdapter(AutoCompleteAdapter)");
    }

    /**
     * Set the listener that is called while a suggestion is selected. See {@link
     * com.raldatra.android.widget.StationSuggestionView.OnStationSuggestionListener}
     * for details.
     */
    public void setOnStationSuggestionListener(OnStationSuggestionListener suggestionListener) {
        this.suggestionListener = suggestionListener;
    }

    /**
     * Set the suggestion, whether it's user generated or not, and update the text accordingly.
     */
    public void setSuggestion(SuggestionLoader.Suggestion suggestion) {
        updateSuggestion(suggestion, true);
    }

    /**
     * This is the working adapter.
     */
    public void setAdapter(FilterableListAdapter<SuggestionLoader.Suggestion> control) {
        super.setAdapter(control);
        adapter = control;
    }

}
