package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;

/**
 * A widget that contains:
 * <ul>
 * <li>A step indicator.</li>
 * <li>A "next" button to validate current step.</li>
 * <li>A "skip"/"previous" button to bypass current step or to cancel and go back to previous step.</li>
 * </ul>
 */
public final class StepperView extends LinearLayout {

    /**
     * The listener that will be notified when a click occurs.
     */
    public interface OnStepChangedListener {

        /**
         * Called when the "previous" button is clicked.
         */
        public void onPreviousClick();

        /**
         * Called when the "next" button is clicked.
         */
        public void onNextClick();
    }

    /**
     * Click listener for "next" and "previous" clicks. Dispatch as needed to {@link #onStepChangedListener}.
     */
    private final View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (onStepChangedListener != null) {
                // Clicks are told apart by identity; any other view using this listener is
                // ignored.
                if (v == previousView) {
                    onStepChangedListener.onPreviousClick();
                } else if (v == nextView) {
                    onStepChangedListener.onNextClick();
                }
            }
        }
    };
    /**
     * "Next"/"validate" button.
     */
    private TextView nextView;
    /**
     * "Skip"/"previous" button.
     */
    private TextView previousView;
    /**
     * The listener that will be notified upon click dispatch.
     */
    private OnStepChangedListener onStepChangedListener;
    /**
     * The page indicator.
     */
    private PageIndicator pageIndicator;

    public StepperView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Return the current "next" label.
     * @see #setNextText(CharSequence)
     */
    public CharSequence getNextText() {
        return nextView.getText();
    }

    /**
     * Return the current "previous" label.
     * @see #setPreviousText(CharSequence)
     */
    public CharSequence getPreviousText() {
        return previousView.getText();
    }

    /**
     * Set the index of the step that is currently represented by the indicator.
     */
    public void setCurrentStep(int currentStep) {
        pageIndicator.setActivePosition(currentStep);
        previousView.setVisibility(currentStep > 0 ? VISIBLE : INVISIBLE);
        // Next is hidden on the last step; with a count of 5, steps 0 to 3 show it and step 4
        // hides it. Previous is hidden on step 0. INVISIBLE keeps their space, so the indicator
        // does not shift.
        nextView.setVisibility((currentStep < pageIndicator.getCount() - 1) ? VISIBLE : INVISIBLE);
    }

    /**
     * Enabled or disabled the "next" button.
     * @param isEnabled The new enabled state.
     */
    public void setNextEnabled(boolean isEnabled) {
        nextView.setEnabled(isEnabled);
    }

    /**
     * Set the "next" button label.
     */
    public void setNextText(CharSequence label) {
        nextView.setText(label);
    }

    /**
     * Set the indicator position offset.
     */
    public void setOffset(float position) {
        pageIndicator.setOffset(position);
    }

    /**
     * Set the listener to notify when interactions with the widget change.
     */
    public void setOnStepChangedListener(OnStepChangedListener onStepChangedListener) {
        this.onStepChangedListener = onStepChangedListener;
    }

    /**
     * Enabled or disabled the "previous" button.
     * @param isEnabled The new enabled state.
     */
    public void setPreviousEnabled(boolean isEnabled) {
        previousView.setEnabled(isEnabled);
    }

    /**
     * Set the "previous" button label.
     */
    public void setPreviousText(CharSequence label) {
        previousView.setText(label);
    }

    /**
     * Set the number of steps.
     */
    public void setStepCount(int stepCount) {
        pageIndicator.setCount(stepCount);
    }

    /**
     * Default constructor.
     */
    public StepperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The children must be inflated before the attributes are read, since the setters write
        // into nextView and previousView.
        LayoutInflater.from(context).inflate(R.layout.stepper_view_merge, this);

        // Since the override always forces HORIZONTAL, the argument here only documents the
        // layout.
        setOrientation(LinearLayout.HORIZONTAL);

        previousView = (TextView) findViewById(R.id.stepper_previous);
        previousView.setOnClickListener(clickListener);
        nextView = (TextView) findViewById(R.id.stepper_next);
        nextView.setOnClickListener(clickListener);

        pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.StepperView, defStyleAttr, 0);

            // Indexes 0 and 1 address StyleableAttrIds.StepperView and must follow the order of
            // that array.
            if (a != null) {
                setNextText(a.getString(0));
                setPreviousText(a.getString(1));
            }
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * Force orientation to HORIZONTAL.
     */
    @Override
    public void setOrientation(int orientation) {
        // Any requested orientation is ignored, so a layout attribute or caller cannot stack the
        // buttons and indicator vertically.
        super.setOrientation(HORIZONTAL);
    }

}
