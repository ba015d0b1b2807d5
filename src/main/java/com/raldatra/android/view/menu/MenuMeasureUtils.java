package com.raldatra.android.view.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public final class MenuMeasureUtils {
    /**
     * Measures the maximum width of the menu items inside a list adapter.
     * @param adapter The adapter to measure the width of.
     * @param root The root view group of the views inflated in the list adapter.
     * @param context The context to use to create views to measure.
     * @param maxItemWidth The maximum width an item can have.
     */
    public static int measureMaxItemWidth(ListAdapter adapter, ViewGroup root, Context context, int maxItemWidth) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            int positionType = adapter.getItemViewType(i);
            // A view of one type cannot be recycled for another, so the cached view is dropped
            // when the type changes.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            if (root == null) {
                // Created lazily once so getView always has a parent for layout params, without
                // allocating for empty adapters.
                root = new FrameLayout(context);
            }

            itemView = adapter.getView(i, itemView, root);
            // Unspecified specs give each item its natural width, unbounded by any container.
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            int itemWidth = itemView.getMeasuredWidth();
            // Stops early once the cap is reached, since no wider item could change the result; an
            // empty adapter returns 0.
            if (itemWidth >= maxItemWidth) {
                maxWidth = maxItemWidth;
                break;
            } else if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth;
    }
}
