/*
 * Renders cursor rows as section-aware list items. Each row is a DividedHeaderView container whose
 * header shows only on a section's first row and whose bottom divider marks section ends. newView
 * builds the empty container, and bindView fills it through the abstract new and bind hooks.
 * SectionDelegate supplies section boundaries, list-view attachment and selection. Data-change
 * notifications pass through only while notificationsEnabled is set; otherwise they are recorded
 * in dataChangePending.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.core.content.res.ResourcesCompat;

import com.raldatra.android.R;

public abstract class SectionCursorAdapter extends CursorAdapterWidget implements SectionedListAdapter {

    /**
     * Created with this adapter so that section lookups, list-view attachment and selection can be
     * delegated to it; the SectionedListAdapter methods below forward here.
     */
    private final SectionDelegate sectionHelper = new SectionDelegate(this);
    private final Drawable mediumSpacingDivider;
    private final Drawable sectionBottomDivider;
    private final Context context;
    private boolean notificationsEnabled;
    private boolean dataChangePending;

    public SectionCursorAdapter(Context context, String query) {
        super(context, query);

        this.notificationsEnabled = true;

        this.context = context;
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();

        // Both dividers are resolved once against the context theme and shared by all rows. The
        // section-bottom one closes a section, and the medium-spacing one separates rows inside
        // it.
        sectionBottomDivider = ResourcesCompat.getDrawable(resources, R.drawable.divider_section_bottom, theme);
        mediumSpacingDivider = ResourcesCompat.getDrawable(resources, R.drawable.divider_medium_spacing_large, theme);
    }

    @Override
    public Cursor getItem(int position) {
        return (Cursor) super.getItem(position);
    }

    public abstract void bindContentView(View view, Context context, Cursor cursor);

    public abstract void bindHeaderView(View view, Context context, Cursor cursor);

    public abstract long getCursorItemId(Cursor cursor);

    public abstract View newContentView(Context context, Cursor cursor, ViewGroup parent);

    public abstract View newHeaderView(Context context, Cursor cursor, ViewGroup parent);

    @Override
    public void setWrapper(final SectionMapper wrapper) {
        sectionHelper.setWrapper(wrapper);
    }

    @Override
    public long getItemIdAt(int position) {
        Cursor cursor = getCursor();
        // A missing cursor, or a position the cursor cannot reach (for example past the last row),
        // yields Long.MIN_VALUE instead of an id.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return Long.MIN_VALUE;
        }

        return getCursorItemId(cursor);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Reads whatever row the cursor currently points at and ignores position; bindView moves
        // the cursor back to the row before calling this.
        Cursor cursor = getCursor();
        if (convertView == null) {
            convertView = newHeaderView(context, cursor, parent);
        }

        bindHeaderView(convertView, context, cursor);
        return convertView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Only the empty container is built here. Header and content children are created lazily
        // in bindView and then kept on the container for reuse.
        DividedHeaderView result = new DividedHeaderView(context);
        result.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        return result;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        DividedHeaderView dividedHeaderView = (DividedHeaderView) view;

        if (hasSections()) {
            // A row also counts as first (or last) when its section number differs from that of
            // the previous (or next) row. The neighbour lookup runs only if the delegate's own
            // check says false.
            boolean isFirstInSection = isFirstInSection(position)
                    || sectionHelper.getSectionForPosition(position) != sectionHelper.getSectionForPosition(position - 1);
            boolean isLastInSection = isLastInSection(position)
                    || sectionHelper.getSectionForPosition(position) != sectionHelper.getSectionForPosition(position + 1);
            // Returns the cursor to this row after the neighbour lookups, so the header and
            // content binders read this row's data.
            cursor.moveToPosition(position);

            View headerView = dividedHeaderView.getHeaderView();
            if (isFirstInSection) {
                headerView = getHeaderView(position, headerView, dividedHeaderView);
                if (headerView != null) {
                    dividedHeaderView.setHeaderView(headerView);
                    headerView.setClickable(true);
                    headerView.setVisibility(View.VISIBLE);
                }
            } else if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }

            if (isLastInSection) {
                dividedHeaderView.setBottomDivider(sectionBottomDivider);
            } else {
                dividedHeaderView.setBottomDivider(mediumSpacingDivider);
            }

        } else {
            Drawable divider = null;
            if (!isLastInSection(position)) {
                divider = mediumSpacingDivider;
            }
            dividedHeaderView.setBottomDivider(divider);
        }

        View contentView = dividedHeaderView.getContentView();
        // The content view is created on first bind only; recycled containers keep theirs and are
        // just rebound.
        if (contentView == null) {
            contentView = newContentView(context, cursor, dividedHeaderView);
            dividedHeaderView.setContentView(contentView);
        }

        bindContentView(contentView, context, cursor);

        sectionHelper.selectFromView(contentView, position);
    }

    public Context getAdapterContext() {
        return context;
    }

    @Override
    public void setListView(ListView listView) {
        sectionHelper.setListView(listView);
    }

    @Override
    public void detachListView() {
        sectionHelper.detachListView();
    }

    @Override
    public View getContentView(int position, View convertView) {
        return sectionHelper.getContentView(position, convertView);
    }

    @Override
    public boolean hasSections() {
        return true;
    }

    @Override
    public boolean isFirstInSection(int position) {
        return sectionHelper.isFirstInSection(position);
    }

    @Override
    public boolean isLastInSection(int position) {
        return sectionHelper.isLastInSection(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // While notifications are suspended, the change is only recorded in dataChangePending.
        // Once they are enabled, the flag is cleared and observers are notified.
        if (notificationsEnabled) {
            dataChangePending = false;
            super.notifyDataSetChanged();
        } else {
            dataChangePending = true;
        }
    }
}
