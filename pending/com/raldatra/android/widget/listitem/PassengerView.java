/*
 * Shows one passenger as a list row with name, optional total price and a block of ticket
 * conditions built into one styled text. onFinishInflate looks up the child views and attaches the
 * click and layout listeners, so it must run before bind. bindWithCuis rebuilds the shared
 * conditionsText builder on each call and then calls updateArrow. updateArrow shows the expand or
 * collapse arrow and makes the row clickable only when the visible conditions run past three lines
 * and the row is not pinned open. setConditionExpanded and setConditionAlwaysExpanded switch the
 * text between three lines and unlimited lines.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Condition;
import com.raldatra.android.http.model.Cui;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.provider.PassengerNames;
import com.raldatra.android.util.LabelComparator;

import java.util.List;

/**
 * Custom view that shows a passenger.
 */
public class PassengerView extends LinearLayout {

    private TextView passengerName;
    private TextView totalPrice;
    private TextView conditionsView;
    private ImageView arrowView;

    /**
     * Reused by every bind, so it must be emptied at the start of each bind.
     */
    private final SpannableStringBuilder conditionsText = new SpannableStringBuilder();
    private final OnLayoutChangeListener layoutChangeListener = new PassengerLayoutListener(this);
    final Runnable pendingUpdate = new ExpandRunnable(this);

    /**
     * Package-visible; updateArrow reads it to choose between the collapse and expand icons.
     */
    boolean conditionExpanded;
    private boolean conditionAlwaysExpanded;

    private final OnClickListener clickListener = new PassengerClickListener(this);

    public PassengerView(Context context) {
        super(context);
    }

    public PassengerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassengerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        passengerName = (TextView) findViewById(R.id.passenger_name);
        totalPrice = (TextView) findViewById(R.id.passenger_total_price);
        conditionsView = (TextView) findViewById(R.id.passenger_conditions);
        conditionsView.addOnLayoutChangeListener(layoutChangeListener);
        arrowView = (ImageView) findViewById(R.id.arrow);

        setOnClickListener(clickListener);
    }

    /**
     * Updates the arrow visibility and the clickability of this view.
     */
    final void updateArrow() {
        // The arrow and clickability are offered only when there is hidden or hideable text and
        // the row is not pinned open; otherwise the arrow is gone and clicks are off.
        if (isConditionsTruncated() && !conditionAlwaysExpanded) {
            if (conditionExpanded) {
                arrowView.setImageResource(R.drawable.ic_arrow_collapse);
            } else {
                arrowView.setImageResource(R.drawable.ic_arrow_expand);
            }
            arrowView.setVisibility(View.VISIBLE);
            setClickable(true);
        } else {
            arrowView.setVisibility(View.GONE);
            setClickable(false);
        }
    }

    private boolean isConditionsTruncated() {
        // getLineCount reflects the last layout, so before the text is laid out it reports 0 and
        // the row counts as not truncated. The threshold of 3 matches the collapsed maxLines used
        // below.
        return conditionsView.getVisibility() == View.VISIBLE && conditionsView.getLineCount() > 3;
    }

    /**
     * Prepares this view for the specified {@link com.raldatra.android.http.model.Passenger}.
     *
     * @param passenger The passenger to show
     * @param priceCents Optional argument which, if not null, is used to attach a total price for this passenger.
     * @param currencyCode Currency of prices.
     * @param conditions The passenger ticket conditions
     */
    public void bind(Passenger passenger, Integer priceCents, String currencyCode, List<Condition> conditions) {
        // Same as bindWithCuis with no cui labels.
        bindWithCuis(passenger, priceCents, currencyCode, conditions, null);
    }

    public void bindWithCuis(Passenger passenger, Integer priceCents, String currencyCode, List<Condition> conditions,
            List<Cui> cuis) {

        passengerName.setText(PassengerNames.getFullName(passenger.firstName, passenger.lastName));
        // A null price clears the field instead of keeping the previous passenger's price.
        totalPrice.setText(priceCents != null ? LabelComparator.formatPrice(priceCents, currencyCode) : null);

        conditionsText.clear();
        // Clearing both the text and the spans keeps size spans from the previous bind out of the
        // new text.
        conditionsText.clearSpans();
        if (conditions == null || conditions.isEmpty()) {
            conditionsView.setVisibility(View.GONE);
        } else {
            conditionsView.setVisibility(View.VISIBLE);
            boolean firstCondition = true;
            int cuiIndex = 0;
            for (Condition condition : conditions) {
                // space between conditions
                if (firstCondition) {
                    firstCondition = false;
                } else {
                    conditionsText.append('\n');
                }

                // Spacing between each condition to have a visual space...
                if (conditionsText.length() > 0) {
                    final int pos = conditionsText.length();
                    conditionsText.append(" \n");
                    conditionsText.setSpan(new RelativeSizeSpan(0.300f), pos, pos + " \n".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                // Write the cui labels specific to current condition
                if (cuis != null) {
                    // cuis is read by position, one entry per condition, so it must hold at least
                    // as many entries as conditions, or get throws. Null entries are allowed and
                    // skipped.
                    Cui cui = cuis.get(cuiIndex);
                    if (cui != null && !TextUtils.isEmpty(cui.label)) {
                        final int pos = conditionsText.length();
                        conditionsText.append(cui.label);
                        conditionsText.setSpan(new RelativeSizeSpan(1.17f), pos, pos + cui.label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        conditionsText.append('\n');
                    }
                }

                if (!TextUtils.isEmpty(condition.name)) {
                    final int pos = conditionsText.length();
                    conditionsText.append(condition.name);
                    conditionsText.append(' ');
                    // The span covers only the name, not the trailing space, so names show at 117%
                    // and descriptions at normal size.
                    conditionsText.setSpan(new RelativeSizeSpan(1.17f), pos, pos + condition.name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                if (!TextUtils.isEmpty(condition.shortDescription)) {
                    if (conditionsText.length() > 0) {
                        conditionsText.append('\n');
                    }

                    conditionsText.append(condition.shortDescription);
                }
                cuiIndex += 1;
            }

            conditionsView.setText(conditionsText);
        }

        // Runs after the text is set; if the view has not been laid out yet, line count is 0 and
        // the arrow stays hidden.
        updateArrow();
    }

    public void setConditionExpanded(boolean expanded) {
        // No-op when the state is unchanged or the row is pinned open. canExpand is true when
        // already expanded (so collapsing is allowed) or when the text is truncated.
        if (conditionExpanded != expanded && !conditionAlwaysExpanded && canExpand()) {
            conditionExpanded = expanded;
            // The collapsed limit of 3 lines is the same threshold isConditionsTruncated checks.
            conditionsView.setMaxLines(expanded ? Integer.MAX_VALUE : 3);
            setOnClickListener(clickListener);
            setClickable(true);
        }
    }

    /**
     * When called with true, the full conditions text is displayed and cannot be collapsed.
     *
     * @param conditionAlwaysExpanded <code>true</code> if the condition of this view should be always expanded.
     */
    public void setConditionAlwaysExpanded(boolean conditionAlwaysExpanded) {
        this.conditionAlwaysExpanded = conditionAlwaysExpanded;
        // Shows all lines if either flag is set; turning the pin off while collapsed goes back to
        // 3 lines.
        conditionsView.setMaxLines(conditionExpanded || conditionAlwaysExpanded ? Integer.MAX_VALUE : 3);
        // Drops the click listener only when called with true; clickability is cleared here and a
        // later bind or setConditionExpanded brings it back.
        setOnClickListener(conditionAlwaysExpanded ? null : clickListener);
        setClickable(false);
    }

    private boolean canExpand() {
        // Equivalent to conditionExpanded || isConditionsTruncated().
        return (!conditionExpanded && isConditionsTruncated()) || conditionExpanded;
    }

}
