/*
 * Bundles the layouts, colours, flags and subtitle formatters used to render search results into a
 * single enum constant that callers read through public final fields. ItemConfig pairs a row
 * layout with its title string.
 */
package com.raldatra.android;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

public enum SearchResultsStyle {

    /**
     * Arguments follow constructor order: both item configs share one title, the header uses a
     * section-header layout and secondary text colour, true sets viewProgressEnabled and false
     * sets dividerEnabled.
     */
    NEW_LAYOUT_WITH_VIEW_PROGRESS(new ItemConfig(R.layout.list_item_grouped_folder, R.string.ui_search_results_platform),
            new ItemConfig(R.layout.list_item_grouped_folder_without_real_time, R.string.ui_search_results_platform),
            R.layout.section_header_view_merge_variant_b, R.color.text_secondary,
            true, false,
            new ItemSubtitleFormatter.DefaultSubtitleFormatter(), new ClassSubtitleFormatter()
    );

    public final ItemConfig primaryItem;
    public final ItemConfig secondaryItem;
    public final int headerLayout;
    public final int headerTextColor;
    public final boolean viewProgressEnabled;
    public final boolean dividerEnabled;
    public final ItemSubtitleFormatter headerStyle;
    public final ClassSubtitleFormatter itemStyle;

    /**
     * The resource annotations let lint check that callers pass layout and colour ids of the right
     * kind.
     */
    SearchResultsStyle(ItemConfig primaryItem,
            ItemConfig secondaryItem,
            @LayoutRes int headerLayout,
            @ColorRes int headerTextColor,
            boolean viewProgressEnabled,
            boolean dividerEnabled,
            ItemSubtitleFormatter headerStyle,
            ClassSubtitleFormatter itemStyle
    ) {
        this.primaryItem = primaryItem;
        this.secondaryItem = secondaryItem;
        this.headerLayout = headerLayout;
        this.headerTextColor = headerTextColor;
        this.viewProgressEnabled = viewProgressEnabled;
        this.dividerEnabled = dividerEnabled;
        this.headerStyle = headerStyle;
        this.itemStyle = itemStyle;
    }

    public static final class ItemConfig {
        public final int layoutRes;
        public final int titleRes;

        /**
         * Private, so ItemConfig instances are only created inside this enum.
         */
        private ItemConfig(@LayoutRes int layoutRes, @StringRes int titleRes) {
            this.layoutRes = layoutRes;
            this.titleRes = titleRes;
        }
    }
}
