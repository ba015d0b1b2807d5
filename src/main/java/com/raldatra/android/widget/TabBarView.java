/*
 * A horizontal tab strip that keeps a list of Tab objects in step with its child views, tracks one
 * selected tab, and draws an indicator under one child that can slide towards the next by a
 * fractional offset. Callers get a Tab from newTab, which binds it to this bar and inflates its
 * TabView, then insert it with addTab or appendTab, which put the view and the tab at the same
 * index and renumber the tabs after it. Clicking a TabView calls Tab.select, which reaches
 * selectTab; that sets the activated state of the children and reports unselect, then select, or
 * reselect, to the listener. The indicator index and offset come from setScrollPosition, which
 * selectTab calls only when no placed tab was selected before. TabView's static fields carry the
 * layout variant and compact flag from createTabView into its constructor during inflation.
 */
package com.raldatra.android.widget;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.view.ViewGroupUtils;

import java.util.ArrayList;
import java.util.List;

public final class TabBarView extends LinearLayoutCompat {

    /**
     * Default indicator shape, used when the style gives no shape attribute.
     */
    static final int INDICATOR_UNDERLINE = 2;
    /**
     * Largest float below 1, so the stored offset stays under 1 and a fully slid indicator is
     * always stored as the next index with offset 0, never as this index with offset 1.
     */
    private static final float MAX_OFFSET = Math.nextAfter(1f, -1f);
    /**
     * Index i of this list matches child view i, because addTab inserts the view and the tab at
     * the same clamped index.
     */
    private final List<Tab> tabs = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    /**
     * Read from attribute slot 2; dispatchDraw draws a plain rectangle when indicatorHeight equals
     * this value and a rounded rectangle otherwise.
     */
    int indicatorShape = INDICATOR_UNDERLINE;
    /**
     * Child index under the indicator; -1 until setScrollPosition runs, and getChildAt(-1) returns
     * null, so nothing is drawn until then.
     */
    private int selectedIndex;
    /**
     * Fraction of the way the indicator has slid towards the next child, kept in the range 0 to
     * MAX_OFFSET.
     */
    private float positionOffset;
    /**
     * Zero means no colour was styled and the paint stays white; isCompact also reads it.
     */
    private int indicatorColorRes;
    /**
     * Passed to createTabView as the layout variant: 0 picks tab_view_merge, any other value the
     * custom tab layout.
     */
    private int tabStyleRes;
    private final int indicatorHeight;
    private OnTabSelectionChangedListener listener;
    /**
     * The selected tab, kept apart from selectedIndex, which only says where the indicator is
     * drawn.
     */
    private Tab selectedTab;

    public TabBarView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctToolbarTabBarStyle);
    }

    public TabBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts with no indicator position, so dispatchDraw draws nothing until a position is
        // set.
        selectedIndex = -1;
        indicatorPaint.setColor(Color.WHITE);

        TypedArray ta = null;
        try {
            // Slots read below: 0 the tab style, 1 the indicator colour resource, 2 the indicator
            // shape.
            ta = context.obtainStyledAttributes(attrs, StyleableAttrIds.TabBarView, defStyleAttr, 0);
            tabStyleRes = ta.getResourceId(0, 0);

            indicatorShape = ta.getInteger(2, INDICATOR_UNDERLINE);
            indicatorColorRes = ta.getResourceId(1, 0);
            if (indicatorColorRes != 0)
                indicatorPaint.setColor(getContext().getResources().getColor(indicatorColorRes));
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            if (ta != null) ta.recycle();
        }

        // Needs indicatorShape, so it must stay after the attribute block; the result is final and
        // never changes after construction.
        indicatorHeight = LocaleUtils.resolveIndicatorHeight(context, indicatorShape);
    }

    public void setOnTabSelectionChangedListener(final OnTabSelectionChangedListener listener) {
        this.listener = listener;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void addTab(final Tab tab, final int position, final boolean setSelected) {
        // Only tabs made by this bar's newTab can be added, since their views were inflated for
        // it.
        if (tab.tabBar != this) {
            throw new IllegalArgumentException("Tab belongs to a different TabBarView");
        }

        // Clamp the position to the current tab range
        int targetPosition = position;
        // Example: with 3 tabs, position 7 becomes 3 (an append) and position -2 becomes 0.
        if (position < 0) {
            targetPosition = 0;
        } else if (position > tabs.size()) {
            targetPosition = tabs.size();
        }

        // The view goes in at the same index as the tab below, which keeps child i and tabs.get(i)
        // the same tab.
        addView(tab.view, targetPosition);

        tabs.add(targetPosition, tab);

        // Every tab after the insertion point moves up by one; inserting X at 1 into A0 B1 C2
        // gives A0 X1 B2 C3.
        tab.setPosition(targetPosition);
        final int count = tabs.size();
        for (int i = targetPosition + 1; i < count; i++) {
            tabs.get(i).setPosition(i);
        }

        // Selection runs after the positions are set, because selectTab uses the tab's position to
        // pick the child to activate.
        if (setSelected) {
            tab.select();
        }
    }

    public void appendTab(final Tab tab, final boolean setSelected) {
        addTab(tab, tabs.size(), setSelected);
    }

    /**
     * A bad index throws IndexOutOfBoundsException from the list.
     */
    public Tab getTabAt(final int index) {
        final Tab tab = tabs.get(index);
        return tab;
    }

    public boolean isCompact() {
        // True only when the indicator is drawn as a rounded rectangle and a colour resource was
        // styled; newTab passes it to each tab view it creates.
        return indicatorHeight != indicatorShape && indicatorColorRes != 0;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        ViewGroupUtils.setChildrenEnabled(this, enabled);
    }

    public Tab newTab() {
        // The tab is bound to this bar but not added; its setters already work, but it shows only
        // after addTab.
        final Tab tab = new Tab();
        tab.tabBar = this;
        // The view is bound to the tab here, so refreshView works at once; tabStyleRes decides
        // which inner layout is inflated.
        tab.view = TabView.createTabView(getContext(), this, tab, tabStyleRes, isCompact());
        return tab;
    }


    public void setScrollPosition(int position, final float positionOffset) {
        final int childCount = getChildCount();
        // With no children there is nothing to place, and the stored position stays as it was.
        if (childCount == 0) {
            return;
        }

        // Both values are clamped; with 4 children, position 5 and offset 1.2 become position 3
        // and offset MAX_OFFSET.
        position = Math.max(Math.min(position, childCount - 1), 0);
        final float offset = Math.max(Math.min(positionOffset, MAX_OFFSET), 0f);
        // Redraws only when something changed, so repeated calls with the same values cost
        // nothing.
        if (position != selectedIndex || offset != this.positionOffset) {
            selectedIndex = position;
            this.positionOffset = offset;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the indicator is painted over them.
        super.dispatchDraw(canvas);

        final View selectedTitle = getChildAt(selectedIndex);
        // Null when selectedIndex is -1 or past the last child, which leaves the strip without an
        // indicator.
        if (selectedTitle == null) {
            return;
        }

        int left = selectedTitle.getLeft();
        int right = selectedTitle.getRight();
        // Each edge is interpolated towards the next child; selected edges 0 and 100, next edges
        // 100 and 250 with offset 0.5 give left 50 and right 175. On the last child there is no
        // next one, so the edges stay put.
        if (positionOffset > 0f) {
            View nextTitle = getChildAt(selectedIndex + 1);
            if (nextTitle != null) {
                left = (int) (selectedTitle.getLeft() +
                        positionOffset * (nextTitle.getLeft() - selectedTitle.getLeft()));
                right = (int) (selectedTitle.getRight() +
                        positionOffset * (nextTitle.getRight() - selectedTitle.getRight()));
            }
        }
        // The rounded form starts 3 pixels further left and uses a 10 pixel corner radius; both
        // forms sit on the bottom edge, indicatorHeight tall.
        if (indicatorHeight == indicatorShape) {
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        } else {
            RectF rect = new RectF(left - 3, getHeight() - indicatorHeight, right, getHeight());
            float radius = 10;
            canvas.drawRoundRect(rect, radius, radius, indicatorPaint);
        }
    }

    public Tab getSelectedTab() {
        return selectedTab;
    }

    private void selectTab(final Tab tab) {
        // Picking the selected tab again only sends onTabReselected, and only when a tab is
        // selected.
        if (selectedTab == tab) {
            if (selectedTab != null) {
                if (listener != null) {
                    listener.onTabReselected(tab);
                }
            }
        } else {
            // A tab that was never added still has position -1, so no child's activated state
            // changes for it.
            final int tabIndex = tab != null ? tab.getPosition() : -1;
            if (tabIndex != -1) {
                final int count = getChildCount();
                // Exactly one child, the one at the tab's index, ends up activated; this depends
                // on children and tabs sharing indices.
                for (int i = 0; i < count; i++) {
                    getChildAt(i).setActivated(i == tabIndex);
                }
            }

            // The indicator jumps to the new tab only when no tab, or a tab with no position, was
            // selected before; later moves are left to setScrollPosition callers.
            if ((selectedTab == null || selectedTab.getPosition() == -1) && tabIndex != -1) {
                setScrollPosition(tabIndex, 0f);
            }

            // On the first selection this reports null as the unselected tab.
            if (listener != null) {
                listener.onTabUnselected(selectedTab);
            }

            // Set between the two callbacks, so getSelectedTab returns the old tab inside
            // onTabUnselected and the new one inside onTabSelected.
            selectedTab = tab;
            if (listener != null) {
                listener.onTabSelected(selectedTab);
            }
        }
    }

    /**
     * Listener for handling events on tabs.
     */
    public interface OnTabSelectionChangedListener {
        /**
         * Called when a tab enters the selected state.
         *
         * @param tab       The tab that was selected.
         */
        void onTabSelected(Tab tab);

        /**
         * Called when a tab exits the selected state.
         *
         * @param tab       The tab that was unselected
         */
        void onTabUnselected(Tab tab);

        /**
         * Called when a tab that is already selected is chosen again by the user.
         *
         * @param tab       The tab that was reselected.
         */
        void onTabReselected(Tab tab);
    }

    /**
     * A tab of a {@link TabBarView}, holding its text, icon and related data.
     */
    public static final class Tab {

        /**
         * Set by newTab; setters that refresh the view throw IllegalStateException while it is
         * null.
         */
        private TabView view;
        /**
         * -1 until addTab places the tab; addTab renumbers it when tabs are inserted before it.
         */
        private int position = -1;
        /**
         * Applied as the view id by updateViews only when above 0.
         */
        private int tabId;
        private Drawable icon;
        private CharSequence text;
        private CharSequence contentDescription;
        private Object tag;
        private TabBarView tabBar;
        private CharSequence subtext;

        /**
         * Private, so tabs come only from newTab, which binds them to a bar and a view.
         */
        private Tab() {
        }

        private void setPosition(final int position) {
            this.position = position;
        }

        public CharSequence getContentDescription() {
            return contentDescription;
        }

        public Drawable getIcon() {
            return icon;
        }

        public int getTabId() {
            return tabId;
        }

        public int getPosition() {
            return position;
        }

        public Object getTag() {
            return tag;
        }

        public CharSequence getText() {
            return text;
        }

        public CharSequence getSubtext() {
            return subtext;
        }

        public boolean isSelected() {
            // Compares by identity with the bar's selected tab.
            return tabBar.getSelectedTab() == this;
        }

        public void select() {
            tabBar.selectTab(this);
        }

        public Tab setContentDescriptionResId(int resId) {
            // Resolved with the bar's resources, then shown through setContentDescription.
            return setContentDescription(tabBar.getResources().getText(resId));
        }

        public Tab setContentDescription(CharSequence contentDescription) {
            this.contentDescription = contentDescription;
            // updateViews rebuilds all of the view from the tab, not just the changed field.
            refreshView();
            return this;
        }

        public Tab setIconResId(int resId) {
            if (tabBar == null) {
                throw new IllegalStateException("Tab not attached to a TabBarView");
            }
            // Loads the drawable through ContextCompat from the bar's context, then shows it
            // through setIcon.
            return setIcon(ContextCompat.getDrawable(tabBar.getContext(), resId));
        }

        public Tab setIcon(Drawable icon) {
            this.icon = icon;
            refreshView();
            return this;
        }

        public Tab setTabId(int tabId) {
            // Does not refresh the view, so a new id shows up only at the next updateViews, when
            // another setter runs.
            this.tabId = tabId;
            return this;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Tab setTextResId(int resId) {
            if (tabBar == null) {
                throw new IllegalStateException("Tab not attached to a TabBarView");
            }
            return setText(tabBar.getResources().getText(resId));
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            refreshView();
            return this;
        }

        public Tab setSubtext(CharSequence subtext) {
            this.subtext = subtext;
            refreshView();
            return this;
        }

        public void setTextSize(int sizeSp) {
            // The size is set straight on the inflated text view and is not stored in the tab.
            if (view == null) {
                throw new IllegalStateException("Tab not attached to a TabBarView");
            }
            final TextView text = (TextView) view.findViewById(R.id.text);
            // When the inflated layout has no view with id text, nothing changes.
            if(text != null) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            }
        }

        private void refreshView() {
            if (view == null) {
                throw new IllegalStateException("Tab not attached to a TabBarView");
            }

            // Pushes all current tab data into the view.
            view.updateViews();
        }
    }

    /**
     * The view displaying a single tab of a TabBarView.
     */
    public static class TabView extends LinearLayout {

        /**
         * Shared by all tab views and read by setActivated on each call, so it holds the value
         * from the most recent createTabView.
         */
        private static boolean sCompact;
        /**
         * Read by the constructor while createTabView inflates, so it must be set before each
         * inflation.
         */
        private static int sLayoutVariant;
        private final TextView textView;
        private final ImageView iconView;
        private final TextView subtextView;
        private Tab tab;

        public TabView(Context context, AttributeSet attrs) {
            this(context, attrs, R.attr.ctToolbarTabStyle);
        }

        public TabView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            // Variant 0 inflates tab_view_merge into this view; any other value inflates the
            // custom tab layout.
            if (sLayoutVariant == 0) {
                LayoutInflater.from(context).inflate(R.layout.tab_view_merge, this);
            } else {
                LayoutInflater.from(context).inflate(R.layout.search_results_custom_tab_view, this);
            }

            // Text and subtext may be missing from the inflated layout, so later code checks them
            // for null; the icon view is used without a check.
            iconView = (ImageView) findViewById(R.id.image);
            textView = (TextView) findViewById(R.id.text);
            subtextView = (TextView) findViewById(R.id.text2);
        }

        private static TabView createTabView(final Context context, final ViewGroup parent, final Tab tab, final int layoutVariant, boolean compact) {
            // The statics are set before inflate because the constructor reads them while
            // inflation is running.
            sLayoutVariant = layoutVariant;
            sCompact = compact;

            // Inflated against the parent for layout params but not attached; addTab attaches it.
            // The layout's root must be a TabView for the cast to hold.
            final TabView view = (TabView) LayoutInflater.from(context).inflate(R.layout.tab_view, parent, false);
            view.setTab(tab);

            return view;
        }

        private void updateViews() {
            // With no tab, every value falls back to empty and all inner views are hidden.
            final int tabId = tab != null ? tab.getTabId() : -1;
            final Drawable icon = tab != null ? tab.getIcon() : null;
            final CharSequence text = tab != null ? tab.getText() : null;
            final CharSequence subtext = tab != null ? tab.getSubtext() : null;
            final CharSequence contentDescription = tab != null ? tab.getContentDescription() : null;

            // Ids of 0 or below leave the view's current id in place.
            if (tabId > 0) {
                setId(tabId);
            }

            if (icon != null) {
                iconView.setVisibility(VISIBLE);
                iconView.setImageDrawable(icon);
            } else {
                iconView.setVisibility(GONE);
                iconView.setImageDrawable(null);
            }

            // Null and empty text both hide the text view rather than leaving it blank.
            final boolean emptyText = TextUtils.isEmpty(text);
            if (textView != null) {
                if (!emptyText) {
                    textView.setVisibility(VISIBLE);
                    textView.setText(text);
                } else {
                    textView.setVisibility(GONE);
                    textView.setText(null);
                }
            }

            final boolean emptySubText = TextUtils.isEmpty(subtext);
            if (subtextView != null) {
                if (!emptySubText) {
                    subtextView.setVisibility(VISIBLE);
                    subtextView.setText(subtext);
                } else {
                    subtextView.setVisibility(GONE);
                    subtextView.setText(null);
                }
            }

            setContentDescription(contentDescription);

            // The long-click toast is installed only when no text view is shown; with a visible
            // label, long-click is turned off.
            if (textView == null || textView.getVisibility() == GONE) {
                setOnLongClickListener(longClickListener);
            } else {
                setOnLongClickListener(null);
                setLongClickable(false);
            }
        }

        private void setTab(final Tab tab) {
            // Skips the rebuild when the same tab is set again.
            if (this.tab != tab) {
                this.tab = tab;
                updateViews();
            }
        }

        @Override
        public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(event);

            // Reports the view as an ActionBar.Tab, here and in the node info below, so
            // accessibility services treat it as a tab.
            event.setClassName(ActionBar.Tab.class.getName());
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(info);
            info.setClassName(ActionBar.Tab.class.getName());
        }

        @Override
        public boolean performClick() {
            // super.performClick runs any click listener; selecting the tab then counts as
            // handling the click even when no listener is set.
            boolean result = super.performClick();
            if (tab != null) {
                result = true;
                tab.select();
            }
            return result;
        }

        @Override
        public void setActivated(final boolean activated) {
            final boolean changed = isActivated() != activated;
            // Inactive tabs are dimmed to 70% opacity.
            final float alpha = activated ? 1f : 0.7f;

            super.setActivated(activated);

            iconView.setActivated(activated);
            iconView.setAlpha(alpha);

            if (textView != null) {
                textView.setActivated(activated);
                // In compact mode only the activated state reaches the text, not the dimming; the
                // subtext gets neither.
                if (!sCompact) {
                    textView.setAlpha(alpha);
                }
            }

            // Announces selection only on the change to activated, not on repeats or deactivation.
            if (changed && activated) {
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
            }
        }

        @Override
        public void setEnabled(final boolean enabled) {
            super.setEnabled(enabled);

            iconView.setEnabled(enabled);
            if (textView != null) {
                textView.setEnabled(enabled);
            }

            if (subtextView != null) {
                subtextView.setEnabled(enabled);
            }
        }

        private final OnLongClickListener longClickListener = new OnLongClickListener() {
            // Reused on every long press so no arrays or rects are allocated per call.
            private final int[] location = new int[2];
            private final Rect bounds = new Rect();

            @Override
            public boolean onLongClick(View view) {
                if (tab == null) {
                    return false;
                }

                final CharSequence contentDesc = tab.getText();
                // Returns false, leaving the long press unhandled, when the tab has no text to
                // show.
                if (TextUtils.isEmpty(contentDesc)) {
                    return false;
                }

                getLocationOnScreen(location);
                getWindowVisibleDisplayFrame(bounds);

                final Context context = TabView.this.getContext();
                final int width = TabView.this.getWidth();
                final int height = TabView.this.getHeight();
                final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

                final Toast cheatSheet = Toast.makeText(context, contentDesc, Toast.LENGTH_SHORT);
                // Show just below the tab, horizontally centered on it.
                cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, location[0] + width / 2 - screenWidth / 2,
                        location[1] + height - bounds.top);
                cheatSheet.show();
                return true;
            }
        };
    }
}
