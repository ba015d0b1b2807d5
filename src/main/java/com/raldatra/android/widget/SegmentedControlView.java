/*
 * Lays out text items side by side in one row, with at most the selected position shown activated
 * in its own text appearance. onMeasure measures each item in both appearances so its width fits
 * either state, then hands spare width to the narrowest items or takes a shortfall from the widest
 * until the row matches the available width. All items get the height of the tallest measurement,
 * and onLayout places them left to right at their measured sizes. The measuring flag stops the
 * text appearance swaps made during measurement from requesting another layout. setItems must run
 * before measuring, since it allocates the per-item arrays, and every child must be a TextView.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.util.StringListUtils;

import java.util.List;

/**
 * <p>A segmented control view implementation.</p>
 */
public final class SegmentedControlView extends ViewGroup {
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is the child's index, so positions follow the order of the list given
            // to setItems.
            int position = indexOfChild(v);
            setSelectedItemPosition(position);
        }
    };
    private final int minItemWidth;
    private int textAppearance;
    private int activatedTextAppearance;
    /**
     * -1 means nothing is selected; indexOfChild never returns -1 for a child, so no item is
     * activated.
     */
    private int selectedPosition = -1;
    /**
     * Width per item, sized in setItems to the item count and rewritten on each measure pass.
     */
    private int[] itemWidths;
    private boolean measuring;
    /**
     * Scratch index arrays for the items sharing the current smallest or largest width, filled in
     * ascending index order.
     */
    private int[] minIndices;
    private int[] maxIndices;

    public SegmentedControlView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctSegmentedControlViewStyle);
    }

    public SegmentedControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Lower bound for an item's width before spare width is shared out.
        minItemWidth = context.getResources().getDimensionPixelSize(R.dimen.grid_size_medium);

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.SEGMENTED_CONTROL_VIEW, defStyle, 0);
            if (a == null) {
                return;
            }
            // Attribute index 0 is the normal text appearance and index 1 the activated one; 0
            // means unset and leaves the field at its default of 0.
            int textAppearance = a.getResourceId(0, 0);
            if (textAppearance != 0) {
                setTextAppearance(textAppearance);
            }
            int activatedTextAppearance = a.getResourceId(1, 0);
            if (activatedTextAppearance != 0) {
                setActivatedTextAppearance(activatedTextAppearance);
            }
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * Applies the appearance that matches the item's activated state, which is also how onMeasure
     * restores each item after measuring it.
     */
    private void updateItem(TextView item) {
        boolean activated = indexOfChild(item) == selectedPosition;
        item.setActivated(activated);
        TextAppearanceHelper.setTextAppearanceCompat(item, activated ? activatedTextAppearance : textAppearance);
    }

    private void updateItems() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            updateItem((TextView) getChildAt(i));
        }
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /**
     * Items are placed edge to edge from the left and top padding; the r and b parameters are
     * reused as scratch values.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView item = (TextView) getChildAt(i);
            r = left + item.getMeasuredWidth();
            b = top + item.getMeasuredHeight();
            item.layout(left, top, r, b);
            left = r;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childCount = getChildCount();

        // The height is the largest of all items in both appearances, so switching the selection
        // never changes the row height.
        int maxHeight = Integer.MIN_VALUE;
        int minWidth = minItemWidth;
        for (int i = 0; i < childCount; i++) {
            TextView item = (TextView) getChildAt(i);
            // While this flag is set, requestLayout calls caused by the appearance swaps are
            // dropped.
            measuring = true;
            TextAppearanceHelper.setTextAppearanceCompat(item, textAppearance);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            int normalWidth = item.getMeasuredWidth();
            maxHeight = Math.max(item.getMeasuredHeight(), maxHeight);
            TextAppearanceHelper.setTextAppearanceCompat(item, activatedTextAppearance);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            maxHeight = Math.max(item.getMeasuredHeight(), maxHeight);
            int activatedWidth = item.getMeasuredWidth();
            updateItem(item);
            measuring = false;

            int maxWidth = Math.max(normalWidth, activatedWidth);
            // E.g. normal width 80, activated width 90 and minimum 48 give 90, so the width never
            // changes when the selection moves.
            itemWidths[i] = Math.max(minWidth, maxWidth);
            availableWidth -= itemWidths[i];
        }

        // Spare width is only shared out when the width mode is not AT_MOST; in AT_MOST mode items
        // keep their natural widths.
        if (availableWidth > 0) {
            // Grow the narrowest items until the remaining width is used up
            if (widthMode != MeasureSpec.AT_MOST) {
                // Each pass raises all the narrowest items toward the next width. E.g. widths
                // [60,60,100] with 51 spare: two items match, the next width is 100, adjustment is
                // min(40*2,51)=51, 25 per item with remainder 1, giving [86,85,100] and 0 spare.
                while (availableWidth > 0) {
                    int selectedWidth = Integer.MAX_VALUE;
                    for (int i = 0; i < childCount; i++) {
                        selectedWidth = Math.min(selectedWidth, itemWidths[i]);
                    }
                    int nextWidth = Integer.MAX_VALUE;
                    int widthMatchCount = 0;
                    for (int i = 0; i < childCount; i++) {
                        int width = itemWidths[i];
                        if (width == selectedWidth) {
                            minIndices[widthMatchCount] = i;
                            widthMatchCount++;
                        } else {
                            nextWidth = Math.min(nextWidth, width);
                        }
                    }
                    int adjustment;
                    // When all widths are equal there is no next width, so the whole remainder is
                    // split among all items.
                    if (nextWidth == Integer.MAX_VALUE) {
                        adjustment = availableWidth;
                    } else {
                        int adjustmentPerUnit = nextWidth - selectedWidth;
                        adjustment = Math.min(adjustmentPerUnit * widthMatchCount, availableWidth);
                    }
                    // Truncating division; the leftover pixels go one each to the lowest-index
                    // matching items.
                    int adjustmentPerItem = (int) ((float) adjustment / widthMatchCount);
                    int remainder = adjustment - adjustmentPerItem * widthMatchCount;
                    int handleCount = 0;
                    // Because the indices were stored in ascending order, walking i upward meets
                    // them one by one.
                    for (int i = 0; i < childCount && handleCount < widthMatchCount; i++) {
                        if (i == minIndices[handleCount]) {
                            int size = (itemWidths[i] += adjustmentPerItem);
                            availableWidth -= adjustmentPerItem;
                            if (remainder > 0) {
                                itemWidths[i] = size + 1;
                                availableWidth--;
                                remainder--;
                            }
                            handleCount++;
                        }
                    }
                }
            }
        } else {
            // Shrink the widest items until all items fit
            while (availableWidth < 0) {
                // Each pass lowers all the widest items toward the next width. E.g. widths
                // [120,120,80] with a shortfall of 30: adjustment is min(40*2,30)=30, 15 each,
                // giving [105,105,80]. Items may end up narrower than minItemWidth or their text.
                int selectedWidth = 0;
                for (int i = 0; i < childCount; i++) {
                    selectedWidth = Math.max(selectedWidth, itemWidths[i]);
                }
                int nextWidth = 0;
                int widthMatchCount = 0;
                for (int i = 0; i < childCount; i++) {
                    int width = itemWidths[i];
                    if (width == selectedWidth) {
                        maxIndices[widthMatchCount] = i;
                        widthMatchCount++;
                    } else {
                        nextWidth = Math.max(nextWidth, width);
                    }
                }
                int adjustment;
                // A next width of 0 means every width equals the widest, so the whole shortfall is
                // shared by all items.
                if (nextWidth == 0) {
                    adjustment = -availableWidth;
                } else {
                    int adjustmentPerUnit = selectedWidth - nextWidth;
                    adjustment = Math.min(adjustmentPerUnit * widthMatchCount, -availableWidth);
                }
                int adjustmentPerItem = (int) ((float) adjustment / widthMatchCount);
                int remainder = adjustment - adjustmentPerItem * widthMatchCount;
                int handleCount = 0;
                for (int i = 0; i < childCount && handleCount < widthMatchCount; i++) {
                    if (i == maxIndices[handleCount]) {
                        int size = (itemWidths[i] -= adjustmentPerItem);
                        availableWidth += adjustmentPerItem;
                        if (remainder > 0) {
                            itemWidths[i] = size - 1;
                            availableWidth++;
                            remainder--;
                        }
                        handleCount++;
                    }
                }
            }
        }

        // Each item is remeasured at its final width and the shared height; the row reports the
        // sum of those widths and that height.
        int totalWidth = 0;
        for (int i = 0; i < childCount; i++) {
            TextView view = (TextView) getChildAt(i);
            view.measure(MeasureSpec.makeMeasureSpec(itemWidths[i], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
            totalWidth += itemWidths[i];
        }
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Dropped while measuring, so the appearance changes in onMeasure do not schedule another
     * layout pass.
     */
    @Override
    public void requestLayout() {
        if (!measuring) {
            super.requestLayout();
        }
    }

    /**
     * Item widths depend on both appearances, so a change triggers a new measure pass; an equal
     * value does nothing.
     */
    public void setActivatedTextAppearance(int activatedTextAppearance) {
        if (activatedTextAppearance != this.activatedTextAppearance) {
            this.activatedTextAppearance = activatedTextAppearance;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Clears all existing items before the empty check, so null or an empty list leaves the row
     * with no items; the selected position is kept.
     */
    public void setItems(List<String> items) {
        removeAllViews();
        if (StringListUtils.isEmpty(items)) {
            return;
        }
        int childCount = items.size();
        itemWidths = new int[childCount];
        maxIndices = new int[childCount];
        minIndices = new int[childCount];
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String item : items) {
            TextView itemView = (TextView) inflater.inflate(R.layout.segmented_control_item_view, this, false);
            itemView.setText(item);
            itemView.setOnClickListener(itemClickListener);
            addView(itemView);
        }
    }

    public void setListener(SelectionListener listener) {
    }

    /**
     * Only the activation state and appearance are reapplied; no layout is requested because
     * widths already fit both appearances. A position with no matching child activates nothing.
     */
    public void setSelectedItemPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            updateItems();
        }
    }

    /**
     * Same rule as setActivatedTextAppearance: only a changed value triggers a new measure pass.
     */
    public void setTextAppearance(int textAppearance) {
        if (textAppearance != this.textAppearance) {
            this.textAppearance = textAppearance;
            requestLayout();
            invalidate();
        }
    }

    public interface SelectionListener {
    }
}
