package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Condition;
import com.raldatra.android.http.model.CouponInfo;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.text.style.IconTypefaceSpan;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.view.TouchDelegateGroup;
import com.raldatra.android.view.ViewGroupUtils;
import com.raldatra.android.widget.ExpandableIndicator;
import com.raldatra.android.widget.TextViewHelper;

import java.util.List;

/**
 * View displaying the name of a group of travellers, the conditions attached and potentially the total price.
 */
public final class TravellersView extends ViewGroup {
    /**
     * Scratch rects reused on every layout pass to build the touch delegate for the more details
     * icon, avoiding allocation in onLayout.
     */
    private final Rect mTouchBounds = new Rect();
    private final Rect mHotspotBounds = new Rect();
    private final ConditionsFormatter mConditionsFormatter;
    /**
     * Shared by this view and the more details icon; the clicked view decides whether to toggle
     * expansion or forward the traveller list to the listener.
     */
    private final OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == TravellersView.this) {
                setExpanded(!mExpanded);
            } else if (v == mMoreDetailsView && mMoreDetailsListener != null) {
                mMoreDetailsListener.onMoreDetailsClick(mTravellers);
            }
        }
    };
    private List<String> mTravellers;
    private TextView mNameView;
    private TextView mTotalPriceView;
    private TextView mConditionsView;
    private ExpandableIndicator mArrowView;
    private ImageView mMoreDetailsView;
    private boolean mHasOverflow;
    private boolean mAlwaysExpanded;
    private boolean mExpanded;
    private boolean mMoreDetailsDisplayed;
    private MoreDetailsListener mMoreDetailsListener;
    /**
     * Set during the conditions measure passes so that setMaxLines and visibility changes made
     * inside onMeasure do not request another layout from within measurement.
     */
    private boolean mSuppressLayout;

    public TravellersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TravellersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mConditionsFormatter = new ConditionsFormatter(context);
    }

    /**
     * Syncs the arrow, the more details icon and clickability with the overflow state found in
     * onMeasure. With no overflow or when always expanded, there is nothing to toggle, so the
     * arrow is gone and the view stops being clickable.
     */
    private void updateExpandedState() {
        if (mAlwaysExpanded || !mHasOverflow) {
            mArrowView.setVisibility(GONE);

            setMoreDetailsVisibility(true);
            setClickable(false);
        } else {
            mArrowView.setExpanded(mExpanded);
            mArrowView.setVisibility(VISIBLE);

            // Set the visibility of the more details view
            setMoreDetailsVisibility(mExpanded);
            setClickable(true);
        }
    }

    /**
     * INVISIBLE rather than GONE while displayed keeps the icon measured and holding its space, so
     * collapsing does not shift the layout; GONE only when the icon is not displayed at all.
     */
    private void setMoreDetailsVisibility(boolean visible) {
        if (mMoreDetailsDisplayed) {
            // Set the visibility of the more details view
            mMoreDetailsView.setVisibility(visible? VISIBLE : INVISIBLE);
        } else {
            mMoreDetailsView.setVisibility(GONE);
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // onMeasure and onLayout cast every child's params to MarginLayoutParams, so any other
        // type is rejected here.
        return (p instanceof MarginLayoutParams) && super.checkLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        } else {
            return new MarginLayoutParams(p);
        }
    }


    /**
     * Sets whether this view always shows all the conditions.
     *
     * @param alwaysExpanded when {@code true} the conditions are always fully shown, when {@code false} they are
     *         limited to three lines on overflow unless the view is expanded.
     */
    public void setAlwaysExpanded(boolean alwaysExpanded) {
        // Turning always-expanded on detaches the click listener; turning it off attaches it again.
        if (mAlwaysExpanded != alwaysExpanded) {
            mAlwaysExpanded = alwaysExpanded;

            // Set the max line count to NONE when mAlwaysExpanded.
            mConditionsView.setMaxLines(mAlwaysExpanded || mExpanded ? Integer.MAX_VALUE : 3);

            // Remove the on click listener when always expanded, otherwise set it back
            setOnClickListener(mAlwaysExpanded ? null : mClickListener);
            setClickable(false);

            requestLayout();
            invalidate();
        }
    }

    /**
     * Sets whether the more details view is displayed.
     *
     * @param visible whether to display the more details view.
     */
    public void setIsMoreDetailsDisplayed(boolean visible) {
        mMoreDetailsDisplayed = visible;

        requestLayout();
        invalidate();
    }

    /**
     * Sets whether this view is expanded.
     *
     * @param expanded when {@code true} this view is expanded, otherwise is collapsed.
     */
    public void setExpanded(boolean expanded) {
        // Ignored while always expanded, so mExpanded cannot change in that mode.
        if (mExpanded != expanded && !mAlwaysExpanded) {
            mExpanded = expanded;

            // Set back the on click listener
            setOnClickListener(mClickListener);
            setClickable(true);

            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mNameView.setEnabled(enabled);
        mTotalPriceView.setEnabled(enabled);
        mConditionsView.setEnabled(enabled);
        mMoreDetailsView.setEnabled(enabled);
        mArrowView.setEnabled(enabled);
    }

    public void setOnMoreDetailsClickListener(MoreDetailsListener moreDetailsListener) {
        mMoreDetailsListener = moreDetailsListener;
    }

    /**
     * Sets the data for this view.
     *
     * @param travellerNames travellers names to display.
     * @param name name to display.
     * @param conditions conditions to display.
     * @param coupons coupons to display.
     * @param showAvailability whether the conditions views display availability of coupons.
     * @param totalCents total price to display.
     * @param currency total price's currency to display.
     */
    public void setData(List<String> travellerNames, String name, Integer totalCents,
            String currency, List<Condition> conditions, List<CouponInfo> coupons, boolean showAvailability) {
        mTravellers = travellerNames;
        mNameView.setText(name);
        // A null total hides the price view; the name view then measures against the margins of
        // the hidden price view only.
        TextViewHelper.setTextOrHide(mTotalPriceView,
                totalCents != null? CurrencyFormatter.formatCurrencySpanned(getContext(), totalCents, currency) : null);
        TextViewHelper.setTextOrHide(mConditionsView, mConditionsFormatter.format(conditions, coupons, showAvailability));
    }

    @Override
    public void invalidate() {
        if (!mSuppressLayout) {
            super.invalidate();
        }
    }

    @Override
    public void requestLayout() {
        if (!mSuppressLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These children must exist in the inflated layout; the casts and later calls assume each
        // id is present and of the cast type.
        mNameView = (TextView) findViewById(R.id.traveller_name);
        mTotalPriceView = (TextView) findViewById(R.id.traveller_total_price);
        mConditionsView = (TextView) findViewById(R.id.traveller_conditions);
        mMoreDetailsView = (ImageView) findViewById(R.id.more_details);
        mArrowView = (ExpandableIndicator) findViewById(R.id.arrow);

        setOnClickListener(mClickListener);
        mMoreDetailsView.setOnClickListener(mClickListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout parameters
        final int width = right - left;
        final int height = bottom - top;
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        final int contentWidth = width - paddingRight;

        int topPosition = paddingTop;

        MarginLayoutParams nameViewLayoutParams = (MarginLayoutParams) mNameView.getLayoutParams();
        MarginLayoutParams totalPriceViewLayoutParams = (MarginLayoutParams) mTotalPriceView.getLayoutParams();

        // Compute the height of the header row
        final int nameViewOuterHeight = nameViewLayoutParams.topMargin + mNameView.getMeasuredHeight() +
                nameViewLayoutParams.bottomMargin;
        final int totalPriceViewOuterHeight = totalPriceViewLayoutParams.topMargin +
                mTotalPriceView.getMeasuredHeight() + totalPriceViewLayoutParams.bottomMargin;
        // Both header children are centred vertically in a row as tall as the taller one,
        // including margins. E.g. name outer 40, price outer 30 gives a header of 40 and shifts
        // the price up by (40 - 30) / 2 = 5 from the row bottom.
        final int headerHeight = Math.max(nameViewOuterHeight, totalPriceViewOuterHeight);

        final int baseline = topPosition + headerHeight;
        final int leftName = paddingLeft + nameViewLayoutParams.leftMargin;

        mNameView.layout(leftName, baseline - nameViewLayoutParams.bottomMargin -
                (headerHeight - nameViewOuterHeight) / 2 - mNameView.getMeasuredHeight(),
                leftName + mNameView.getMeasuredWidth(), baseline - nameViewLayoutParams.bottomMargin -
                        (headerHeight - nameViewOuterHeight) / 2 );

        final int rightTotalPrice = contentWidth - totalPriceViewLayoutParams.rightMargin;

        mTotalPriceView.layout(rightTotalPrice - mTotalPriceView.getMeasuredWidth(),
                baseline - totalPriceViewLayoutParams.bottomMargin -
                        (headerHeight - totalPriceViewOuterHeight) / 2 - mTotalPriceView.getMeasuredHeight(),
                rightTotalPrice,
                baseline - totalPriceViewLayoutParams.bottomMargin - (headerHeight - totalPriceViewOuterHeight) / 2);

        topPosition = baseline;

        // Layout the conditions view
        final MarginLayoutParams conditionsViewLayoutParams = (MarginLayoutParams) mConditionsView.getLayoutParams();

        mConditionsView
                .layout(paddingLeft + conditionsViewLayoutParams.leftMargin,
                        topPosition + conditionsViewLayoutParams.topMargin,
                        paddingLeft + conditionsViewLayoutParams.leftMargin + mConditionsView.getMeasuredWidth(),
                        topPosition + conditionsViewLayoutParams.topMargin + mConditionsView.getMeasuredHeight()
                );

        // Layout bounds of the containing view for the arrow and the more details view
        final int bottomLine = height - paddingBottom;
        int bottomArrowView = bottomLine;

        // Layout the arrow's view if not always shown.
        if (!mAlwaysExpanded && mHasOverflow) {
            MarginLayoutParams arrowViewLayoutParams = (MarginLayoutParams) mArrowView.getLayoutParams();
            final int arrowBottom = bottomLine - arrowViewLayoutParams.bottomMargin;

            // The more details view has to stay above the arrow
            bottomArrowView = arrowBottom - mArrowView.getMeasuredHeight() - arrowViewLayoutParams.topMargin;

            mArrowView.layout(contentWidth - arrowViewLayoutParams.rightMargin - mArrowView.getMeasuredWidth(),
                    bottomArrowView + arrowViewLayoutParams.topMargin,
                    contentWidth - arrowViewLayoutParams.rightMargin,
                    arrowBottom);
        }

        // Layout the 'more details' view if displayed.
        if (mMoreDetailsDisplayed && (mAlwaysExpanded || !mHasOverflow || mExpanded)) {
            MarginLayoutParams viewLayoutParams = (MarginLayoutParams) mMoreDetailsView.getLayoutParams();

            final int height2 = mMoreDetailsView.getMeasuredHeight();
            // Space below the header left after the icon's outer height. Subtracting half of it
            // centres the icon in the area below the header, before the cap from the arrow. E.g.
            // bottomLine 200, topPosition 60, height2 40, no margins gives 100 free, so the bottom
            // is at 150.
            final int availableTopSpace = bottomLine - topPosition - viewLayoutParams.bottomMargin -
                    height2 - viewLayoutParams.topMargin;


            int detailsViewBottom = bottomLine - availableTopSpace / 2;

            if (detailsViewBottom > bottomArrowView) {
                detailsViewBottom = bottomArrowView;
            }

            final int detailsViewTop = detailsViewBottom - viewLayoutParams.bottomMargin - height2;
            mMoreDetailsView.layout(contentWidth - viewLayoutParams.rightMargin - mMoreDetailsView.getMeasuredWidth(),
                    detailsViewTop, contentWidth - viewLayoutParams.rightMargin,
                    detailsViewTop + height2);
        }

        // Extend the touchable area of the more details icon by half its size on each side
        if (mMoreDetailsView.getVisibility() == VISIBLE) {
            final int verticalTouchExtent = mMoreDetailsView.getHeight() / 2;
            final int horizontalTouchExtent = mMoreDetailsView.getWidth() / 2;
            ViewGroupUtils.getDescendantRect(this, mMoreDetailsView, mHotspotBounds);
            mTouchBounds.left = mHotspotBounds.left - horizontalTouchExtent;
            mTouchBounds.top = mHotspotBounds.top - verticalTouchExtent;
            mTouchBounds.right = mHotspotBounds.right + horizontalTouchExtent;
            mTouchBounds.bottom = mHotspotBounds.bottom + verticalTouchExtent;

            final TouchDelegateGroup touchDelegateGroup = new TouchDelegateGroup(mMoreDetailsView);
            touchDelegateGroup.addDelegate(new TouchDelegate(mTouchBounds, mMoreDetailsView));

            setTouchDelegate(touchDelegateGroup);
        } else {
            // Remove the previous touch delegate
            setTouchDelegate(null);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        int height = paddingTop;

        // Measure the total price view
        final MarginLayoutParams totalPriceViewLayoutParams = (MarginLayoutParams) mTotalPriceView.getLayoutParams();
        // The price is measured first so the name can be given the width left beside it.
        measureChildWithMargins(mTotalPriceView, widthSpec, 0, heightSpec, 0);

        // Measure the name view
        final MarginLayoutParams nameViewLayoutParams = (MarginLayoutParams) mNameView.getLayoutParams();
        measureChildWithMargins(mNameView, widthSpec, totalPriceViewLayoutParams.leftMargin +
                mTotalPriceView.getMeasuredWidth() + totalPriceViewLayoutParams.rightMargin, heightSpec, 0);

        height += Math.max(totalPriceViewLayoutParams.topMargin + mTotalPriceView.getMeasuredHeight() +
                        totalPriceViewLayoutParams.bottomMargin,
                nameViewLayoutParams.topMargin + mNameView.getMeasuredHeight() + nameViewLayoutParams.bottomMargin);

        // Measure the more details view and the arrow view if they have to be displayed
        final int availableWidth;
        final int availableHeight;
        if (mMoreDetailsDisplayed) {
            // The icon and the arrow are measured before the conditions because their outer widths
            // are reserved beside the conditions text.
            measureChildWithMargins(mMoreDetailsView, widthSpec, 0, heightSpec, height);

            final MarginLayoutParams viewLayoutParams = (MarginLayoutParams) mMoreDetailsView.getLayoutParams();

            availableWidth = viewLayoutParams.leftMargin + mMoreDetailsView.getMeasuredWidth() +
                    viewLayoutParams.rightMargin;
            availableHeight = viewLayoutParams.topMargin + mMoreDetailsView.getMeasuredHeight() +
                    viewLayoutParams.bottomMargin;
        } else {
            availableWidth = 0;
            availableHeight = 0;
        }

        final int arrowAvailableWidth;
        int arrowAvailableHeight = 0;
        if (!mAlwaysExpanded) {
            measureChildWithMargins(mArrowView, widthSpec, 0, heightSpec, height);
            final MarginLayoutParams arrowLayoutParams = (MarginLayoutParams) mArrowView.getLayoutParams();

            arrowAvailableWidth = arrowLayoutParams.leftMargin + mArrowView.getMeasuredWidth() +
                    arrowLayoutParams.rightMargin;

            arrowAvailableHeight = arrowLayoutParams.topMargin + mArrowView.getMeasuredHeight() +
                    arrowLayoutParams.bottomMargin;
        } else {
            arrowAvailableWidth = 0;
        }

        // Measure the conditions view.
        mSuppressLayout = true;
        final MarginLayoutParams viewLayoutParams = (MarginLayoutParams) mConditionsView.getLayoutParams();

        // First pass to measure the view without constraints and test if there is an overflow.
        mConditionsView.setMaxLines(Integer.MAX_VALUE);
        measureChildWithMargins(mConditionsView, widthSpec, availableWidth, heightSpec, height);

        mHasOverflow = mConditionsView.getLineCount() > 3;

        // Second pass
        if (!mAlwaysExpanded && mHasOverflow) {
            if (!mExpanded) {
                mConditionsView.setMaxLines(3);
            }
            // On overflow, the width beside the text is the wider of the icon and the arrow, since
            // either may occupy the right column.
            measureChildWithMargins(mConditionsView, widthSpec, Math.max(availableWidth, arrowAvailableWidth),
                    heightSpec, height);
        }

        // Runs while layout is still suppressed because it changes child visibility and
        // clickability based on the freshly computed overflow.
        updateExpandedState();
        mSuppressLayout = false;

        // The content height below the header is the taller of the conditions text and the right
        // column. When expanded with overflow, the icon and the arrow are stacked in that column,
        // so their heights add.
        int availableBottom = viewLayoutParams.topMargin + mConditionsView.getMeasuredHeight() +
                viewLayoutParams.bottomMargin;

        // Reserve space next to the conditions for the views shown at the right.
        if (mAlwaysExpanded || !mHasOverflow) {
            // Measure the available bottom space
            availableBottom = Math.max(availableHeight, availableBottom);
        } else {
            // Expanded, we stack the `more details` view with the arrow.
            if (mExpanded) {
                availableBottom = Math.max(availableBottom, availableHeight + arrowAvailableHeight);
            } else {
                // Collapsed, only the arrow is shown next to the conditions.
                availableBottom = Math.max(availableBottom, arrowAvailableHeight);
            }
        }

        // Set the measured dimension
        setMeasuredDimension(widthSpec,
                MeasureSpec
                        .makeMeasureSpec(height + availableBottom + paddingBottom,
                                MeasureSpec.EXACTLY));
    }

    /**
     * Interface to be notified whenever the "more details" icon is selected.
     */
    public interface MoreDetailsListener {
        void onMoreDetailsClick(List<String> travellers);
    }

    /**
     * Formatter for booking conditions.
     */
    private static final class ConditionsFormatter {
        /**
         * One builder reused and cleared on each call; the returned Spanned comes from build, so
         * format is not reentrant.
         */
        private final SpannedBuilder mBuilder;
        private final Context mContext;

        public ConditionsFormatter(Context context) {
            mContext = context;
            mBuilder = new SpannedBuilder();
        }

        public Spanned format(List<Condition> conditions, List<CouponInfo> coupons, boolean showAvailability) {
            // Null or empty conditions give null, which setTextOrHide turns into a hidden
            // conditions view.
            if (StringListUtils.isEmpty(conditions)) {
                return null;
            }

            mBuilder.clear();
            final boolean hasCoupons;

            // Coupons are shown per condition when there is at least one (available, when showing availability)
            if (coupons != null) {
                Stream<CouponInfo> stream = Stream.of(coupons).filter(Predicate.nonNull());
                if (showAvailability) {
                    hasCoupons = stream.anyMatch(CouponInfo.AVAILABLE_FILTER);
                } else {
                    hasCoupons = stream.count() > 0;
                }
            } else {
                hasCoupons = false;
            }

            final int size = conditions.size();
            for (int i = 0; i < size; i++) {
                final Condition condition = conditions.get(i);

                if (i != 0) {
                    // Append a new line before the next condition. Adding an empty line between conditions.
                    mBuilder.appendChar('\n');
                }

                // Holds from the second condition on, and also for the first when it adds nothing
                // before; the short span adds a reduced-height blank line as a separator.
                if (mBuilder.length() > 0) {
                    // Append an empty line before the next title. Adding a space to have the right line height.
                    mBuilder.openSpan(new RelativeSizeSpan(0.3f)).append(" \n").closeSpan();
                }

                if (!TextUtils.isEmpty(condition.name)) {
                    // Display condition names slightly larger
                    mBuilder.openSpan(new RelativeSizeSpan(1.17f)).append(condition.name).closeSpan();
                }

                if (!TextUtils.isEmpty(condition.shortDescription)) {
                    if (mBuilder.length() > 0) {
                        mBuilder.appendChar('\n');
                    }

                    mBuilder.append(condition.shortDescription);
                }

                if (hasCoupons) {
                    final CouponInfo coupon = coupons.get(i);

                    if (coupon != null && (!showAvailability || coupon.isAvailable())) {
                        appendCoupon(coupon, showAvailability);
                    }
                }
            }

            // Otherwise, display the first coupon once after all the conditions.
            if (!hasCoupons) {
                final CouponInfo coupon = Stream.of(coupons).filter(Predicate.nonNull()).findFirst();
                if (coupon != null) {
                    // Append the coupon availability if any.
                    appendCoupon(coupon, showAvailability);
                }
            }

            return mBuilder.build();
        }

        /**
         * Appends the coupon label to the spanned builder.
         * <p/>
         * If displaying availability, an available coupon is prefixed with a green check mark and its label is
         * colored in dark grey, while an unavailable coupon shows its error in red.
         * <p/>
         * If not displaying availability, the label is appended without color.
         *
         * @param coupon coupon to append.
         * @param showAvailability whether to show the availability of the coupons and change the appearance
         *        accordingly.
         */
        private void appendCoupon(CouponInfo coupon, boolean showAvailability) {
            String label = coupon.label;

            boolean notAvailable = false;

            // Show error if not available
            if (showAvailability && !coupon.isAvailable()) {
                label = coupon.error;
                notAvailable = true;
            }

            if (!TextUtils.isEmpty(label)) {
                boolean useSpan = false;

                if (mBuilder.length() > 0) {
                    mBuilder.appendChar('\n');
                }

                // The colour span opened here stays open around the label below and is closed by
                // the useSpan check.
                if (notAvailable) {
                    // Append in red the error if any.
                    mBuilder.openSpan(color(R.color.ct_warning));
                    useSpan = true;
                } else if (showAvailability) {
                    // Available: prefix with a check mark and show the label in dark grey
                    mBuilder.openSpan(color(R.color.ct_success))
                            .openSpan(new IconTypefaceSpan(mContext))
                            .appendChar(IconTypefaceSpan.IconCode.CIRCLE_CHECK.codePoint)
                            .closeSpan()
                            .closeSpan()
                            .openSpan(color(R.color.ct_dark_gray));
                    useSpan = true;
                }

                mBuilder.openSpan(new RelativeSizeSpan(1.17f)).append(label).closeSpan();

                if (useSpan) {
                    mBuilder.closeSpan();
                }
            }
        }

        private ForegroundColorSpan color(int colorResId) {
            return new ForegroundColorSpan(ContextCompat.getColor(mContext, colorResId));
        }
    }
}
