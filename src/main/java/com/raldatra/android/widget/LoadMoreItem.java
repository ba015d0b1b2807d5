/*
 * A "load more" list item, based on NullItemAdapter, whose label swaps to a progress indicator
 * while loading and which stops accepting taps while loading or disabled. It is configured through
 * a Builder whose fluent setters store the value and return a copy that rejects conflicting calls:
 * the builder returned by sectionId or mergeWith throws on either, and the one returned by text
 * throws on textResource. getItemIdAt can borrow a neighbouring row's id through the wrapping
 * SectionMapper, so neighbour-id comparisons can group this row with that item's section.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.util.ObjectUtils;

public class LoadMoreItem extends NullItemAdapter {

    /*
     * Static.
     */

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    private static class LoadMoreHolder {
        TextView label;
        ProgressLabel progress;
    }

    /*
     * Builder.
     */

    public static class Builder {
        private final Context context;
        private int mergeType;
        private CharSequence text;
        /**
         * Item id used when sectionId is never called.
         */
        private long sectionId = Long.MIN_VALUE;

        private Builder(Context context) {
            this.context = ObjectUtils.checkNotNullObject(context);
        }

        /**
         * Copies all four fields so each restricted copy carries the state forward.
         */
        private Builder(Builder copy) {
            this.context = copy.context;
            this.text = copy.text;
            this.mergeType = copy.mergeType;
            this.sectionId = copy.sectionId;
        }

        public LoadMoreItem build() {
            return new LoadMoreItem(context, text, sectionId, mergeType);
        }

        /**
         * Writes the merge type on this builder and then returns a restricted copy; the receiver
         * itself stays unrestricted, and the copy's other setters still work.
         */
        public Builder mergeWith(int mergeType) {
            this.mergeType = mergeType;

            return new Builder(this) {
                @Override
                public Builder sectionId(long sectionId) {
                    throw new UnsupportedOperationException("already specified mergeWith");
                }

                @Override
                public Builder mergeWith(int mergeType) {
                    throw new UnsupportedOperationException("already specified mergeWith");
                }
            };
        }

        public Builder mergeWithPrevious() {
            // Type 1 makes getItemIdAt take the previous row's id.
            return mergeWith(1);
        }

        public Builder sectionId(long sectionId) {
            this.sectionId = sectionId;

            return new Builder(this) {
                @Override
                public Builder sectionId(long sectionId) {
                    throw new UnsupportedOperationException("already specified sectionId");
                }

                @Override
                public Builder mergeWith(int mergeType) {
                    throw new UnsupportedOperationException("already specified sectionId");
                }
            };
        }

        public Builder textResource(int textResId) {
            // The string is resolved right away through the builder's context.
            return text(context.getString(textResId));
        }

        public Builder text(CharSequence text) {
            this.text = text;

            return new Builder(this) {
                @Override
                public Builder textResource(int textResId) {
                    throw new UnsupportedOperationException("already specified text");
                }
            };
        }

    }

    /*
     * Fields.
     */

    private final long itemId;
    private final int mergeType;
    private final CharSequence text;

    private boolean loading;
    private boolean disabled;

    private LoadMoreItem(Context context, CharSequence text, long itemId, int mergeType) {
        super(context);
        this.text = text;
        this.itemId = itemId;
        this.mergeType = mergeType;
    }

    @Override
    public void bindView(View view, Context context, int position) {
        // Assumes the view came from createContentView, which stores a LoadMoreHolder as its tag.
        final LoadMoreHolder holder = (LoadMoreHolder) view.getTag();
        holder.label.setText(text);

        // While loading, only the progress indicator shows; the label's enabled state is updated
        // only when not loading.
        if (loading) {
            holder.label.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
        } else {
            holder.label.setEnabled(!disabled);
            holder.label.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindHeaderView(View view, Context context, int position) {
        // Leaves an empty header: null text hides the text view, and any indicator is hidden too.
        if (view instanceof SectionHeaderView) {
            final SectionHeaderView header = (SectionHeaderView) view;
            header.setHeaderText(null);
            if (header.getHeaderIndicatorView() != null) {
                header.getHeaderIndicatorView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public long getItemIdAt(int position) {
        // Without a wrapper, or with a merge type other than 1 or 2, the own itemId is returned.
        // With a wrapper, type 1 at position p maps p-1 through the wrapper and returns that row's
        // id, so this row reports the same id as the item before it.
        final SectionMapper wrapper = getWrapper();

        if (wrapper != null) {
            // 1 takes the id of the previous item, 2 the id of the next one
            switch (mergeType) {
                case 1:
                    return wrapper.getItemIdAt(wrapper.mapPosition(this, position - 1));
                case 2:
                    return wrapper.getItemIdAt(wrapper.mapPosition(this, position + 1));
            }
        }

        return itemId;
    }

    @Override
    public boolean isEnabled(int position) {
        // The row takes taps only when it is neither loading nor disabled.
        return !loading && !disabled;
    }

    @Override
    protected boolean hasContentMargins() {
        // Tells the base class not to add side margins when it attaches the content view.
        return false;
    }

    @Override
    public View createContentView(Context context, int position, ViewGroup parent) {
        // Inflated against the parent for layout params but not attached; the caller attaches it.
        final View item = LayoutInflater.from(context).inflate(R.layout.list_item_load_more, parent, false);
        final LoadMoreHolder holder = new LoadMoreHolder();

        holder.label = (TextView) item.findViewById(R.id.load_more_label);
        holder.progress = (ProgressLabel) item.findViewById(R.id.load_more_progress);

        // The holder tag spares bindView repeated findViewById lookups.
        item.setTag(holder);

        return item;
    }

    @Override
    public View createHeaderView(Context context, int position, ViewGroup parent) {
        return new SectionHeaderView(context);
    }

    /*
     * Public API.
     */

    public void setLoading(boolean loading) {
        // An unchanged value returns early, which avoids a needless list refresh.
        if (this.loading == loading) {
            return;
        }

        this.loading = loading;
        notifyDataSetChanged();
    }

    public void setDisabled(boolean disabled) {
        if (this.disabled == disabled) {
            return;
        }

        this.disabled = disabled;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the list that not every row is enabled, so it asks isEnabled for each row.
        return false;
    }

}
