/*
 * Extends the platform list view with several additions: a scroll listener wrapper that records
 * the latest scroll state so it can be replayed, and a bind hook that marks rows activated in
 * choice mode. It also keeps a sticky-header flag and offers helpers that move to a saved or top
 * position. ScrollPosition carries the first visible row and its offset in a Parcel.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * The app's list view: section adapters report each bound row through
 * {@link #onContentViewBound(int, View)}, screens save and restore a {@link ScrollPosition}, and
 * footer dividers and sticky section headers can be switched off.
 */
public class ListView extends android.widget.ListView {

    /**
     * Only stored and reported here; setting it redraws the list so drawing code can read the new
     * value.
     */
    private boolean stickyHeadersEnabled = true;
    /**
     * Starts idle and is updated only through the wrapper installed by setOnScrollListener, so
     * without a listener it stays idle.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private OnScrollListener scrollListener;

    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        scrollListener = listener;
        // The platform list gets the wrapper, not the caller's listener, so every state change is
        // recorded first. Passing null still installs the wrapper, which then only records the
        // state.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /** A row bound at this (list) position shows the list's checked state. */
    public void onContentViewBound(int position, View view) {
        if (view != null && getChoiceMode() != CHOICE_MODE_NONE) {
            // Set on every bind because a recycled row keeps the activated value of its old
            // position.
            view.setActivated(isItemChecked(position));
        }
    }

    public void setStickyHeadersEnabled(boolean enabled) {
        stickyHeadersEnabled = enabled;
        // Invalidating redraws the list so the new setting shows at once.
        invalidate();
    }

    public boolean isStickyHeadersEnabled() {
        return stickyHeadersEnabled;
    }

    public void setFooterEnabled(boolean enabled) {
        setFooterDividersEnabled(enabled);
    }

    /** Redraws every row from the adapter. */
    public void refresh() {
        // invalidateViews makes every visible row be rebuilt from the adapter on the next layout.
        invalidateViews();
    }

    /** Shows the scroll bars for a moment, as after a change of content. */
    @Override
    public boolean awakenScrollBars() {
        // Widens View's protected method to public; the behaviour is the platform's.
        return super.awakenScrollBars();
    }

    public void scrollToTop() {
        setSelection(0);
    }

    public void resetScroll() {
        // Puts the first row flush with the top edge, at offset 0.
        setSelectionFromTop(0, 0);
    }

    /** Tells the scroll listener the current scroll state again. */
    public void refreshScrollState() {
        if (scrollListener != null) {
            // Replays the last recorded state, which is SCROLL_STATE_IDLE until a scroll happens.
            scrollListener.onScrollStateChanged(this, scrollState);
        }
    }

    public void setScrollPosition(ScrollPosition position) {
        if (position != null) {
            // A null position is ignored. Position 5 with top -20 shows row 5 with 20 pixels
            // hidden above the top edge.
            setSelectionFromTop(position.position, position.top);
        }
    }

    /** A scroll listener for callers that only follow the scroll state. */
    public abstract static class ScrollStateListener implements OnScrollListener {
        /**
         * Empty, so subclasses only implement onScrollStateChanged.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /** The first visible position and its top offset, passed between screens. */
    public static final class ScrollPosition implements Parcelable {
        public final int position;
        public final int top;

        public ScrollPosition(int position, int top) {
            this.position = position;
            this.top = top;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as position, then top; createFromParcel must read them in this order.
            dest.writeInt(position);
            dest.writeInt(top);
        }

        public static final Creator<ScrollPosition> CREATOR = new Creator<ScrollPosition>() {
            @Override
            public ScrollPosition createFromParcel(Parcel in) {
                // Java evaluates the two readInt calls left to right, so the first value read
                // becomes position.
                return new ScrollPosition(in.readInt(), in.readInt());
            }

            @Override
            public ScrollPosition[] newArray(int size) {
                return new ScrollPosition[size];
            }
        };
    }
}
