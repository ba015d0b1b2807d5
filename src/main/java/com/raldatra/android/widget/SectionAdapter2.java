/*
 * An abstract BaseAdapter whose rows are DividedHeaderView wrappers made by createItemView, each
 * holding an optional section header and a content view that a subclass creates and binds. getView
 * reuses or creates the wrapper, and bindItemView decides from section boundaries and neighbouring
 * item ids whether to show the header and which bottom divider to use: the section divider on a
 * section's last row and the item divider otherwise. Boundary and id queries go through a
 * SectionDelegate, which consults the SectionMapper wrapper when one is set. Subclasses supply the
 * four abstract create and bind methods.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.core.content.res.ResourcesCompat;

import com.raldatra.android.R;

import java.util.List;

/**
 * A SectionAdapter2 is an abstract adapter for adapters that are {@link SectionedListAdapter}.
 */
public abstract class SectionAdapter2<T> extends BaseAdapter implements SectionedListAdapter {

    /**
     * Drawn under rows that are not the last of their section.
     */
    private final Drawable itemDivider;
    /**
     * Drawn under the last row of each section; always loaded from the same resource.
     */
    private final Drawable sectionDivider;
    private final Context context;
    /**
     * Holds the list view and wrapper for this adapter and answers its position queries.
     */
    private final SectionDelegate sectionDelegate = new SectionDelegate(this);
    private List<T> items;
    private boolean notificationsEnabled = true;
    private boolean notifyPending;

    /*
     * Constructors.
     */

    public SectionAdapter2(Context context) {
        // Starts with no items, so getCount returns 0 until setItems is called.
        this(context, null);
    }

    public SectionAdapter2(Context context, int dividerResId) {
        this(context, null, dividerResId);
    }

    public SectionAdapter2(Context context, List<T> items) {
        this(context, items, R.drawable.divider_medium_spacing_large);
    }

    public SectionAdapter2(Context context, List<T> items, int dividerResId) {
        this.context = context;
        this.items = items;
        final Resources res = context.getResources();
        final Resources.Theme theme = context.getTheme();
        // Drawables are loaded with the context theme so themed attributes inside them resolve.
        this.sectionDivider = ResourcesCompat.getDrawable(res, R.drawable.divider_section_bottom, theme);
        this.itemDivider = ResourcesCompat.getDrawable(res, dividerResId, theme);
    }

    /*
     * Framework.
     */

    private void bindItemView(View view, Context context, int position) {
        // The cast requires createItemView, or a subclass override of it, to return a
        // DividedHeaderView.
        final DividedHeaderView divided = (DividedHeaderView) view;
        if (hasSections()) {
            // A row starts a section when the delegate says so or when its id differs from the
            // previous row's. With ids 7, 7, 9, row 1 is not first and row 2 is. Short-circuiting
            // means position-1 is looked up only when the delegate has not already marked the row
            // as first.
            final boolean firstInSection = !(!isFirstInSection(position) && sectionDelegate.getItemIdAt(position) == sectionDelegate.getItemIdAt(position - 1));
            // Same test toward the end: the row is last when the delegate says so or when the next
            // row's id differs; position+1 is looked up only when the row is not already last.
            final boolean lastInSection = !(!isLastInSection(position) && sectionDelegate.getItemIdAt(position) == sectionDelegate.getItemIdAt(position + 1));
            // The existing header is passed to getHeaderView as convertView, so it is rebound
            // rather than recreated.
            final View existingHeader = divided.getHeaderView();
            if (firstInSection) {
                final View header = getHeaderView(position, existingHeader, divided);
                if (header != null) {
                    // setHeaderView returns early for the same view, so a recycled header isn't
                    // added twice.
                    divided.setHeaderView(header);
                    header.setClickable(true);
                    header.setVisibility(View.VISIBLE);
                }
            } else if (existingHeader != null) {
                // Non-first rows hide the header instead of removing it, so it can be reused when
                // this wrapper is later bound to a first row.
                existingHeader.setVisibility(View.GONE);
            }
            if (lastInSection) {
                divided.setBottomDivider(sectionDivider);
            } else {
                divided.setBottomDivider(itemDivider);
            }
        } else {
            // Reached only when a subclass returns false from hasSections: no header logic, an
            // item divider between rows and none after the last.
            divided.setBottomDivider(!isLastInSection(position) ? itemDivider : null);
        }
        View child = divided.getContentView();
        // Content is created once per wrapper and only rebound after that. Recycled wrappers keep
        // their content view, so bindView has to handle views created for any position.
        if (child == null) {
            child = createContentView(context, position, divided);
            divided.attachContentView(child, hasContentMargins());
        }
        bindView(child, context, position);
        // Reports the bound content view and its position to the list view through the delegate.
        sectionDelegate.selectFromView(child, position);
    }

    @Override
    public void setWrapper(SectionMapper wrapper) {
        sectionDelegate.setWrapper(wrapper);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The header view is created once and rebound on reuse.
        if (convertView == null) {
            convertView = createHeaderView(context, position, parent);
        }
        bindHeaderView(convertView, context, position);
        return convertView;
    }

    @Override
    public void setListView(ListView listView) {
        sectionDelegate.setListView(listView);
    }

    @Override
    public boolean isFirstInSection(int position) {
        return sectionDelegate.isFirstInSection(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the list id; section grouping uses getItemIdAt through the
        // delegate instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView(context, position, parent);
        }
        bindItemView(convertView, context, position);
        return convertView;
    }

    @Override
    public void detachListView() {
        sectionDelegate.detachListView();
    }

    @Override
    public boolean hasSections() {
        return true;
    }

    @Override
    public View getContentView(int position, View convertView) {
        return sectionDelegate.getContentView(position, convertView);
    }

    @Override
    public boolean isLastInSection(int position) {
        return sectionDelegate.isLastInSection(position);
    }

    /*
     * Abstract methods.
     */

    public abstract void bindView(View view, Context context, int position);

    public abstract void bindHeaderView(View view, Context context, int position);

    public abstract View createContentView(Context context, int position, ViewGroup parent);

    public abstract View createHeaderView(Context context, int position, ViewGroup parent);


    /*
     * Public API.
     */

    public Context getContext() {
        return context;
    }

    @Override
    public void notifyDataSetChanged() {
        // When notifications are enabled the pending flag is cleared and observers are told;
        // otherwise only notifyPending records the change.
        if (notificationsEnabled) {
            notifyPending = false;
            super.notifyDataSetChanged();
        } else {
            notifyPending = true;
        }
    }

    public List<T> getItems() {
        return items;
    }

    public SectionMapper getWrapper() {
        return sectionDelegate.getWrapper();
    }

    protected boolean hasContentMargins() {
        return true;
    }

    /**
     * Creates and returns the container view of an item. The view is re-used.
     *
     * @param context The context
     * @param position The position in the adapter
     * @param parent The parent the view is contained in
     * @return A view holding the item's header and content
     */
    public View createItemView(Context context, int position, ViewGroup parent) {
        final DividedHeaderView view = new DividedHeaderView(context);
        // AbsListView.LayoutParams, because ListView expects its children to carry them; full
        // width, with height fitting the content.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /*
     * Public API.
     */

    public void setItems(List<T> items) {
        // The list is stored by reference, then a change notification goes out.
        this.items = items;
        notifyDataSetChanged();
    }

}
