package com.raldatra.android.widget.listitem;

import android.view.View;

import com.raldatra.android.SegmentOptionsFragment;
import com.raldatra.android.http.model.SelectableOption;

/**
 * Contract for a row in an option list. T is the option type bound to the row, and the same group
 * is passed to bind and updateSelection so the row can reflect which option is currently chosen.
 */
public interface OptionItem<T extends SelectableOption> {

    /**
     * Implemented by callers that want to be notified of callback.
     */
    interface OptionItemListener<T> {
        /**
         * Callback when an option is selected.
         *
         * @param optionValue the {@link com.raldatra.android.http.model.SelectableOption}
         * associated to the current view.
         */
        void onItemClick(T optionValue);
    }

    /**
     * Updates the current view with the new state.
     *
     * @param optionGroup the corresponding option group
     */
    void updateSelection(SegmentOptionsFragment.OptionGroup optionGroup);

    /**
     * Populate the current view with the corresponding optionValue.
     *
     * @param optionValue the {@link com.raldatra.android.http.model.SelectableOption} associated to the
     * view.
     *
     * @param optionGroup the corresponding option group
     */
    void bind(T optionValue, SegmentOptionsFragment.OptionGroup optionGroup);

    /**
     * @return the option bound to the current view.
     */
    T getOptionValue();

    /**
     * @return the current view.
     */
    View getView();
}
