/*
 * Hosts a header with a filter summary and a filter panel that slides down from behind the header
 * over a dimmed background. The panel's position is one float offset in 0..1, mapped onto a y
 * range computed in onLayout. User drags and animated expand or collapse move the panel through
 * ViewDragHelper, whose callbacks write offset back; drawChild reads it to clip the panel and dim
 * the background. A hint mode shows the panel fully, waits one second, then scrolls it closed over
 * two seconds with a Scroller driven frame by frame. The state constants track hidden, shown,
 * dragging and the two transitions, and they are saved and restored with the instance state.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.raldatra.android.R;
import com.raldatra.android.http.model.FlexibilityLevel;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ExpandableSearchResultFilterView extends ViewGroup {

    /**
     * Wait between showing the panel fully and starting the closing scroll in hint mode.
     */
    private static final long hintDelay = TimeUnit.SECONDS.toMillis(1L);
    /**
     * Length of the hint's closing scroll.
     */
    private static final long scrollDuration = TimeUnit.SECONDS.toMillis(2L);

    public interface FiltersListener {
    }

    public interface OnFiltersChangedListener {
        void onFiltersChanged(FlexibilityLevel fl);
    }

    /**
     * Only DRAGGING triggers work in setState; the other values are read by toggle, touch
     * handling, drawing and state saving.
     */
    private static final int STATE_HIDDEN = 1;
    private static final int STATE_HIDING = 2;
    private static final int STATE_DRAGGING = 3;
    private static final int STATE_SHOWN = 4;
    private static final int STATE_SHOWING = 5;

    private final ViewDragHelper dragHelper;
    private Scroller scroller;

    private final View background;
    private final ViewGroup filtersHeader;
    private final TextView summaryView;
    private final ExpandableIndicator indicator;
    private final SearchResultFilterView searchResultFilters;

    /**
     * Receives the chosen flexibility level after each filter change; while null, changes only
     * update the summary.
     */
    private OnFiltersChangedListener filtersListener;

    private final TextAppearanceSpan subtitleSpan;
    private final Paint textPaint;

    /**
     * Set on attach and cleared at the end of each onLayout. While set, expand and collapse only
     * store state and offset, and the next layout positions the panel from offset.
     */
    private boolean attached;
    /**
     * True from startHinting until cancelHinting; while set, touches on the panel are intercepted
     * and toggle always expands.
     */
    private boolean hinting;
    private boolean hintingEnabled;
    /**
     * Guards requestLayout while onLayout runs.
     */
    private boolean layingOut;

    /**
     * Panel position as a fraction: 0 when its top is at minY (hidden behind the header) and 1 at
     * maxY (fully shown).
     */
    private float offset;
    /**
     * Pixel bounds of the panel's top, set in onLayout; range is maxY - minY and converts between
     * offset and y.
     */
    private int maxY;
    private int minY;
    private int range;

    private int state = STATE_HIDDEN;

    private final OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Tapping the dimmed area collapses; tapping the header switches between expanded and
            // collapsed.
            if (view == background) {
                collapse();
            } else if (view == filtersHeader) {
                toggle();
            }
        }
    };

    private final SearchResultFilterView.OnFilterChangedListener filterChangedListener =
            new SearchResultFilterView.OnFilterChangedListener() {

        @Override
        public void onFlexibilityChanged(FlexibilityLevel fl) {
            updateSummary();
            // The panel collapses only when a listener is registered.
            if (filtersListener != null) {
                filtersListener.onFiltersChanged(fl);
                collapse();
            }
        }
    };

    public ExpandableSearchResultFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableSearchResultFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.expandable_search_result_filter_merge, this, true);

        background = findViewById(R.id.background);
        background.setOnClickListener(clickListener);

        filtersHeader = (ViewGroup) findViewById(R.id.filters_header);
        filtersHeader.setOnClickListener(clickListener);

        summaryView = (TextView) findViewById(R.id.filters_summary);
        indicator = (ExpandableIndicator) findViewById(R.id.arrow);

        searchResultFilters = (SearchResultFilterView) findViewById(R.id.search_result_filters);
        searchResultFilters.setOnFilterChangedListener(filterChangedListener);

        // The callback needs the helper to settle the released panel, but the helper is created
        // from the callback, hence the setter after create.
        final DragCallback dragCallback = new DragCallback();
        dragHelper = ViewDragHelper.create(this, dragCallback);
        dragCallback.setDragHelper(dragHelper);

        subtitleSpan = new TextAppearanceSpan(context, R.style.TextAppearance_Subtitle_Inverse);
        // A copy of the summary's paint adjusted to the subtitle text appearance, so updateSummary
        // can measure the subtitle in the style it is drawn in.
        textPaint = new Paint(summaryView.getPaint());
        int textSize = subtitleSpan.getTextSize();
        // TextAppearanceSpan reports -1 when the appearance sets no size, and the copied size is
        // then kept.
        if (textSize != -1) {
            textPaint.setTextSize(textSize);
        }

        final String fontFamily = subtitleSpan.getFamily();
        final int style = subtitleSpan.getTextStyle();
        // With a family and a non-zero style the typeface is built from both; with only a style,
        // the default typeface in that style is used; otherwise the copied typeface stays.
        if (fontFamily != null && style != 0) {
            textPaint.setTypeface(Typeface.create(fontFamily, style));
        } else {
            if (style != 0) {
                textPaint.setTypeface(Typeface.defaultFromStyle(style));
            }
        }

        // The initial state is HIDDEN, so the arrow starts collapsed.
        indicator.setExpanded(state == STATE_SHOWN);
        updateSummary();
    }

    private boolean isInMotion() {
        // scrollTask keeps running only while this holds.
        return state == STATE_SHOWING || state == STATE_HIDING || hinting;
    }

    private static boolean isTouchInside(View v, MotionEvent ev) {
        // Uses the view's visible rectangle and the event's raw coordinates rather than local
        // ones.
        final Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    private void applyOffset(final float offset) {
        // Moves the panel by the difference between the pixel positions of the new and old
        // offsets, each truncated separately; e.g. range 400 and offset 0 to 1 give a delta of 400
        // - 0 = 400.
        final int delta = ((int) (this.range * offset) - (int) (this.range * this.offset));
        searchResultFilters.offsetTopAndBottom(delta);
        setOffset(offset);
    }

    private void setOffset(final float offset) {
        // Redraws only on change, since drawChild derives the dim and the clip from offset.
        if (offset != this.offset) {
            this.offset = offset;
            invalidate();
        }
    }

    private void startHinting() {
        // The panel is placed fully open at once; showHintTask later starts the closing scroll.
        hinting = true;

        indicator.setExpanded(true, false);
        setState(STATE_SHOWN);

        applyOffset(1f);
        // cancelHinting removes this delayed task if a drag, expand or collapse comes first.
        postDelayed(showHintTask, hintDelay);
    }

    private void cancelHinting() {
        // Removes both pending tasks, so neither the delayed start nor the next animation frame
        // runs after cancelling.
        removeCallbacks(scrollTask);
        removeCallbacks(showHintTask);
        hinting = false;
    }

    private void setState(int state) {
        if (state != this.state) {
            this.state = state;

            switch (state) {
            // DragCallback enters this state when the helper starts a user drag.
            case STATE_DRAGGING:
                // User engaged the gesture, disable hinting.
                cancelHinting();
                break;
            }
        }
    }

    private int offsetToY(float offset) {
        // E.g. minY -300, range 400 and offset 0.5 give -300 + 200 = -100.
        return minY + (int) (offset * range);
    }

    private float yToOffset(int y) {
        // Inverse of offsetToY; with range 0 the float division yields NaN or infinity rather than
        // throwing.
        return (float) (y - minY) / range;
    }

    private CharSequence buildSummary(boolean shortForm) {
        final Context context = getContext();

        final SpannedBuilder builder = new SpannedBuilder();

        String subtitle = null;
        if (!shortForm) {
            final List<String> highlights = new ArrayList<>();

            if (!highlights.isEmpty()) {
                subtitle = StringUtils.joinList(context, highlights);
            }
        }

        // With a subtitle, it is formatted from a string resource and wrapped in the subtitle
        // appearance span; without one the result is empty.
        if (subtitle != null) {
            final PlaceholderText pt = PlaceholderText.fromResource(
                    context, R.string.ui_search_results_filters_header_subtitle);
            pt.put("subtitle", subtitle);

            builder.openSpan(subtitleSpan)
                    .append(pt.build())
                    .closeSpan();
        }

        return builder.build();
    }

    private void updateSummary() {
        final SpannedBuilder sb = new SpannedBuilder();

        float beforeWidth = 0f;
        // The flexibility label, if any, leads the summary, and its width is measured with the
        // summary's own paint.
        final FlexibilityLevel fl = searchResultFilters.getFlexibility();
        if (fl != null) {
            sb.append(fl.getFilterLabel(getContext())).appendChar(' ');

            final CharSequence beforeText = sb.build();
            beforeWidth = summaryView.getPaint().measureText(beforeText.toString());
        }

        CharSequence fullSummary = buildSummary(false);
        // The available width is the summary's width minus its horizontal padding; before the
        // first layout that is at most 0, so any text falls back to the short form.
        final float remainingWidth =
                summaryView.getWidth() - summaryView.getPaddingLeft() - summaryView.getPaddingRight();
        final float checkWidth = beforeWidth + textPaint.measureText(fullSummary.toString());
        // E.g. a 120 px label plus a 300 px subtitle against 380 px available switches to the
        // short form.
        if (checkWidth > remainingWidth) {
            fullSummary = buildSummary(true);
        }

        summaryView.setText(sb.append(fullSummary).build());
    }

    public void expand(boolean animate) {
        // Already fully shown: nothing changes, and the indicator is left as is.
        if (state == STATE_SHOWN) {
            return;
        }

        // Before the next layout only state and offset are stored; onLayout then places the panel
        // at offsetToY(1).
        if (attached) {
            setState(STATE_SHOWN);
            setOffset(1f);
        } else if (animate) {
            cancelHinting();
            setState(STATE_SHOWING);
            // Slides toward maxY. computeScroll keeps the helper settling each frame, and
            // DragCallback updates offset and visibility, then sets SHOWN when the panel comes to
            // rest.
            dragHelper.smoothSlideViewTo(searchResultFilters, searchResultFilters.getLeft(), maxY);
            invalidate();
        } else {
            cancelHinting();
            setState(STATE_SHOWN);
            // Immediate jump: the panel is moved by hand and made visible, since no drag callback
            // runs on this path.
            applyOffset(1f);

            searchResultFilters.setVisibility(VISIBLE);
            background.setVisibility(VISIBLE);
        }

        indicator.setExpanded(true);
    }

    public void scrollFilters(int minBudget, int maxBudget, int duration) {
        searchResultFilters.updateAmounts(minBudget, maxBudget, duration);
    }

    public void setHintingEnabled(boolean hintingEnabled) {
        // Only a change starts or stops hinting, so enabling twice does not restart it.
        if (this.hintingEnabled != hintingEnabled) {
            this.hintingEnabled = hintingEnabled;
            if (hintingEnabled) {
                startHinting();
            } else {
                cancelHinting();
            }
        }
    }

    public void setOnFiltersChangedListener(OnFiltersChangedListener listener) {
        filtersListener = listener;
    }

    public void setFiltersListener(FiltersListener listener) {
    }

    public void setFlexibility(FlexibilityLevel flexibility) {
        searchResultFilters.setFlexibility(flexibility);
        updateSummary();
    }

    public void collapse() {
        collapse(true);
    }

    public void collapse(boolean animate) {
        // Mirror of expand, ending at minY with offset 0 and the panel and background invisible.
        if (state == STATE_HIDDEN) {
            return;
        }

        if (attached) {
            setState(STATE_HIDDEN);
            setOffset(0f);
        } else if (animate) {
            cancelHinting();
            setState(STATE_HIDING);
            dragHelper.smoothSlideViewTo(searchResultFilters, searchResultFilters.getLeft(), minY);
            invalidate();
        } else {
            cancelHinting();
            setState(STATE_HIDDEN);
            applyOffset(0f);

            searchResultFilters.setVisibility(INVISIBLE);
            background.setVisibility(INVISIBLE);
        }

        indicator.setExpanded(false);
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        // While hinting, a toggle always expands.
        if (hinting) {
            expand(animate);
            return;
        }

        // Hidden or hiding expands, and showing or shown collapses; while dragging nothing
        // happens.
        switch (state) {
        case STATE_HIDDEN:
            expand(animate);
            break;
        case STATE_HIDING:
            expand(animate);
            break;
        case STATE_SHOWING:
            collapse(animate);
            break;
        case STATE_SHOWN:
            collapse(animate);
            break;
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Children must carry margins because measuring and layout cast to MarginLayoutParams.
        return p instanceof MarginLayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public void computeScroll() {
        // Continues an animated expand, collapse or release settle; while the helper is still
        // moving, another frame is requested.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final int saveCount = canvas.save();

        if (child == searchResultFilters) {
            // Clip the filters to the area below the header.
            canvas.clipRect(
                    searchResultFilters.getLeft(),
                    filtersHeader.getBottom(),
                    searchResultFilters.getRight(),
                    maxY + searchResultFilters.getHeight());
        } else if (child == background) {
            // Dim the background according to the current offset.
            int backgroundColor = -1;

            // Alpha grows linearly with offset up to 170 of 255; e.g. offset 0.5 gives alpha 85.
            // When hidden or at offset 0 the background drawable is removed instead.
            if (state != STATE_HIDDEN && offset != 0f) {
                backgroundColor = (int) (offset * 170f);
            }

            if (backgroundColor == -1) {
                background.setBackground(null);
            } else {
                background.setBackgroundColor(Color.argb(backgroundColor, 0, 0, 0));
            }
        }

        // The canvas is restored afterwards, so the clip applies only to this child.
        final boolean ret = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saveCount);
        return ret;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = true;
        cancelHinting();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        // Ending a gesture cancels any drag in progress and never intercepts.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            dragHelper.cancel();
            return false;
        case MotionEvent.ACTION_DOWN:
            // While hidden, only a touch on the header may go on to start a drag.
            if (state == STATE_HIDDEN && !isTouchInside(filtersHeader, ev)) {
                return false;
            } else if (hinting) {
                if (isTouchInside(filtersHeader, ev)) {
                    return false;
                }

                if (isTouchInside(searchResultFilters, ev)) {
                    return true;
                }

                return false;
            } else if (state == STATE_SHOWN
                    && isTouchInside(background, ev)
                    && !isTouchInside(filtersHeader, ev)
                    && !isTouchInside(searchResultFilters, ev)) {
                return false;
            }
            break;
        default:
        }
        // In all other cases the drag helper decides whether to intercept.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        // Right and bottom edges in local coordinates, inside the padding.
        final int parentRight = right - left - paddingRight;
        final int parentBottom = bottom - top - paddingBottom;

        layingOut = true;

        final MarginLayoutParams fhlp = (MarginLayoutParams) filtersHeader.getLayoutParams();
        final int fhOuterTop = fhlp.topMargin;
        final int fhInnerTop = paddingTop;
        // The header sits at the top, inside the padding and its own margins.
        final int fhTop = fhInnerTop + fhOuterTop;
        final int fhBottom = fhTop + filtersHeader.getMeasuredHeight();
        final int fhOuterBottom = fhlp.bottomMargin;

        final int fhLeft = paddingLeft + fhlp.leftMargin;
        final int fhRight = parentRight - fhlp.rightMargin;
        filtersHeader.layout(fhLeft, fhTop, fhRight, fhBottom);

        final MarginLayoutParams sfLp = (MarginLayoutParams) searchResultFilters.getLayoutParams();
        final int sfOuterTop = sfLp.topMargin;
        final int sfHeight = searchResultFilters.getMeasuredHeight();
        final int sfWidth = searchResultFilters.getMeasuredWidth();

        // Leftover horizontal space beside the panel; half of it is added to the left edge to
        // center the panel. E.g. parentRight 1080 with no padding or margins and width 600 leaves
        // 480, so the left edge is 240.
        final int sfInnerLeft = (parentRight - paddingLeft - sfLp.leftMargin - sfLp.rightMargin - sfWidth);

        // minY puts the panel's bottom at the header's bottom, hiding it behind the header, and
        // maxY puts its top just below the header and the margins between them. E.g. header bottom
        // 100, panel height 400 and no margins give minY -300, maxY 100 and range 400.
        minY = fhBottom - sfHeight;
        maxY = fhBottom + fhOuterBottom + sfOuterTop;
        range = maxY - minY;

        // The panel is placed from the current offset, so it keeps its relative position when
        // sizes change.
        final int sfTop = offsetToY(offset);
        final int sfLeft = paddingLeft + sfLp.leftMargin + (sfInnerLeft > 0 ? sfInnerLeft / 2 : 0);
        searchResultFilters.layout(sfLeft, sfTop, sfLeft + sfWidth, sfTop + sfHeight);
        
        // The summary is rebuilt now that the summary view has a width to measure against.
        updateSummary();

        // Offset is recomputed from the placed top, which drops any fraction lost to integer
        // truncation.
        final float offset = yToOffset(sfTop);
        setOffset(offset);

        // The panel and background are invisible exactly when the panel is fully hidden.
        final int visibility = offset > 0f ? VISIBLE : INVISIBLE;
        searchResultFilters.setVisibility(visibility);
        background.layout(paddingLeft, paddingTop, parentRight, parentBottom);
        background.setVisibility(visibility);

        layingOut = false;
        attached = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Measure the filters header first.
        measureChildWithMargins(filtersHeader, widthMeasureSpec, 0, heightMeasureSpec, 0);
        final int filtersHeaderHeight = filtersHeader.getMeasuredHeight();

        // Measure the filters to their max size.
        final MarginLayoutParams sfLp = (MarginLayoutParams) searchResultFilters.getLayoutParams();
        final int filtersWidth = widthSize - sfLp.leftMargin - sfLp.rightMargin;
        final int filtersMaxWidth =
                getContext().getResources().getDimensionPixelSize(R.dimen.search_result_filter_max_width);
        // The remaining height is only a hint: with UNSPECIFIED the panel takes its natural
        // height, which onLayout uses for the slide range.
        final int filtersHeight = heightSize - filtersHeaderHeight - sfLp.topMargin - sfLp.bottomMargin;

        final int childWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(Math.min(filtersWidth, filtersMaxWidth), MeasureSpec.EXACTLY);
        final int childHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(filtersHeight, MeasureSpec.UNSPECIFIED);

        measureChild(searchResultFilters, childWidthMeasureSpec, childHeightMeasureSpec);
        measureChildWithMargins(background, widthMeasureSpec, 0, heightMeasureSpec, 0);
        // Takes the full size offered by both specs.
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Hinting takes precedence. Otherwise a shown or showing panel is reopened without
        // animation, and any other state stays hidden.
        if (ss.hinting) {
            setHintingEnabled(true);
        } else if (ss.state == STATE_SHOWN || ss.state == STATE_SHOWING) {
            expand(false);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);

        ss.hinting = this.hinting;
        ss.state = this.state;

        return ss;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The same rules as onInterceptTouchEvent decide whether a down event is claimed at all.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (state == STATE_HIDDEN && !isTouchInside(filtersHeader, ev)) {
                return false;
            } else if (hinting) {
                if (isTouchInside(filtersHeader, ev)) {
                    return false;
                }

                if (!isTouchInside(searchResultFilters, ev)) {
                    return false;
                }
            } else if (state == STATE_SHOWN
                    && isTouchInside(background, ev)
                    && !isTouchInside(filtersHeader, ev)
                    && !isTouchInside(searchResultFilters, ev)) {
                return false;
            }
        }
        // Once claimed, every event goes to the helper, and returning true keeps the rest of the
        // gesture coming here.
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void requestLayout() {
        // Ignore layout requests whilst we are laying out.
        if (!layingOut) {
            // onLayout calls updateSummary and changes child visibility, which can request layout
            // again; skipping those requests avoids a second layout pass.
            super.requestLayout();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        background.setEnabled(enabled);
        filtersHeader.setEnabled(enabled);
        summaryView.setEnabled(enabled);
        indicator.setEnabled(enabled);
        searchResultFilters.setEnabled(enabled);
    }

    private final Runnable showHintTask = new Runnable() {

        @Override
        public void run() {
            final int startX, startY, dx, dy;

            // Created on the first hint and reused afterwards.
            if (scroller == null) {
                scroller = new Scroller(getContext(), new DecelerateInterpolator());
            }

            searchResultFilters.setVisibility(VISIBLE);

            startX = searchResultFilters.getLeft();
            // Starts at maxY and moves up by the full range, ending at minY.
            startY = minY + range;
            dx = 0;
            dy = -range;

            indicator.setExpanded(false);

            // The first frame is posted right away, and scrollTask reposts itself each frame.
            scroller.startScroll(startX, startY, dx, dy, (int) scrollDuration);
            ViewCompat.postOnAnimation(ExpandableSearchResultFilterView.this, scrollTask);
        }
    };

    private final Runnable scrollTask = new Runnable() {

        @Override
        public void run() {
            // Stops once a drag or an expand or collapse has ended hinting and left the panel at
            // rest.
            if (isInMotion()) {
                scroller.computeScrollOffset();

                if (!scroller.isFinished()) {
                    final float offset = yToOffset(scroller.getCurrY());
                    // Direction comes from comparing with the previous offset; the hint scroll
                    // moves upward, so the state is HIDING.
                    setState(offset > ExpandableSearchResultFilterView.this.offset ? STATE_SHOWING : STATE_HIDING);
                    applyOffset(offset);
                    ViewCompat.postOnAnimation(ExpandableSearchResultFilterView.this, scrollTask);
                } else {
                    // At the end the panel is left fully hidden and hint mode ends.
                    cancelHinting();
                    setState(STATE_HIDDEN);
                    applyOffset(0f);
                }
            }
        }
    };

    private final class DragCallback extends ViewDragHelper.Callback {

        private ViewDragHelper dragHelper;

        private boolean released;

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Horizontal drags are ignored by keeping the current left.
            return child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (child != searchResultFilters) {
                return 0;
            }
            // Keeps the panel's top between minY and maxY.
            return Math.max(minY, Math.min(top, maxY));
        }

        @Override
        public int getOrderedChildIndex(final int pointerId) {
            // Never report an index above the one of the filters view.
            final int backgroundIndex = indexOfChild(searchResultFilters);
            if (pointerId > backgroundIndex) {
                return backgroundIndex;
            }
            return pointerId;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            if (child != searchResultFilters) {
                return 0;
            }
            // A non-zero range tells the helper that the panel can move vertically.
            return range;
        }

        @Override
        public void onViewDragStateChanged(int newState) {
            // Drag helper states: 0 settled, 1 dragging, 2 settling.
            released = newState == 2 && released;

            switch (newState) {
            case 1:
                ExpandableSearchResultFilterView.this.setState(STATE_DRAGGING);
                break;
            case 0:
                // When movement stops, any non-zero offset counts as shown.
                ExpandableSearchResultFilterView.this.setState(offset != 0f
                        ? STATE_SHOWN
                        : STATE_HIDDEN);
                break;
            default:
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView != searchResultFilters) {
                return;
            }

            final float offset = ExpandableSearchResultFilterView.this.yToOffset(top);
            // The panel and the dim are invisible exactly at offset 0.
            changedView.setVisibility(offset == 0f ? INVISIBLE : VISIBLE);
            background.setVisibility(offset != 0f ? VISIBLE : INVISIBLE);
            ExpandableSearchResultFilterView.this.setOffset(offset);

            // The arrow flips at the halfway point, but only during a user drag or the settle that
            // follows it; expand and collapse set it themselves.
            if (state == STATE_DRAGGING || released) {
                indicator.setExpanded(offset > 0.5f);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xVelocity, float yVelocity) {
            // If we don't get this view we have to bail.
            if (releasedChild != searchResultFilters) {
                return;
            }

            // Calculate if the gesture was a downward motion or mostly complete expansion, we account for flinging.
            final boolean downward = yVelocity > 0f || (yVelocity == 0f && offset > 0.5f);
            // E.g. a release at offset 0.6 with no velocity settles open, while any upward
            // velocity settles closed, even at 0.9.
            final int finalTop = downward ? maxY : minY;

            setState(downward ? STATE_SHOWING : STATE_HIDING);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), finalTop);
            invalidate();

            // Set last, after settleCapturedViewAt, so the indicator follows this settle.
            released = true;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be dragged.
            return child == searchResultFilters;
        }

        void setDragHelper(ViewDragHelper dragHelper) {
            this.dragHelper = dragHelper;
        }
    }

    private static final class SavedState extends View.BaseSavedState {

        /**
         * Rebuilds the state through the private Parcel constructor.
         */
        public static final DefaultLoaderCreator<SavedState> CREATOR = new DefaultLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        boolean hinting;
        int state;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Read in the same order that writeToParcel writes: the hinting flag as 1 or 0, then
            // the state.
            hinting = in.readInt() != 0;
            state = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(hinting ? 1 : 0);
            parcel.writeInt(state);
        }
    }
}
