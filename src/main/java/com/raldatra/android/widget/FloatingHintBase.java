/*
 * Stacks a subclass-made control under a text label that slides, fades and recolors with the
 * control's state. The constructor inflates the layout, asks createControl for the control inside
 * its container, then applies the styled id, hint, padding and text appearance. Hint changes and
 * setFloatingHintActive go through updateHintVisibility, and drawable-state rebuilds go through
 * updateHintColor. Both animate only once the view has been laid out.
 */
package com.raldatra.android.widget;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.animation.IntegerProperty;

public abstract class FloatingHintBase<T extends View> extends LinearLayout {

    private static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator(2f);

    private static final ArgbEvaluator ARGB_EVALUATOR = new ArgbEvaluator();

    /**
     * Lets ObjectAnimator tween the label's color through setTextColor. The ARGB evaluator set in
     * the constructor blends the values channel by channel.
     */
    private static final IntegerProperty<TextView> TEXT_COLOR_PROPERTY =
            new IntegerProperty<TextView>("textColor") {

                @Override
                public Integer get(TextView object) {
                    return object.getCurrentTextColor();
                }

                @Override
                public void set(TextView object, Integer newValue) {
                    object.setTextColor(newValue);
                }
            };

    private final Rect drawingRect = new Rect();
    private final ViewPropertyAnimator hintAnimator;
    private final ObjectAnimator colorAnimator;

    private final T control;
    private final ViewGroup controlContainer;

    private final TextView floatingHintView;
    private ColorStateList hintColors;

    private boolean floatingHintActive;
    /**
     * Becomes true after the first layout pass and false again on detach. While it is false,
     * slides and color changes use duration 0 instead of 333 ms.
     */
    private boolean laidOut;

    public FloatingHintBase(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctFloatingHintControlStyle);
    }

    public FloatingHintBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.floating_hint_control_merge, this);

        controlContainer = (ViewGroup) findViewById(R.id.control_container);
        // Runs before any subclass field initializer or constructor body, so createControl cannot
        // rely on subclass fields.
        control = createControl(context, controlContainer, attrs, defStyleAttr);

        // The label is taken as the first child, so the inflated layout must place it before the
        // container.
        floatingHintView = (TextView) getChildAt(0);
        hintColors = floatingHintView.getTextColors();

        hintAnimator = floatingHintView.animate();
        hintAnimator.setInterpolator(DECELERATE_INTERPOLATOR);

        // The 0 is replaced through setIntValues before each run. With a single value, the
        // animator starts from the label's current color, read through the property.
        colorAnimator = ObjectAnimator.ofInt(floatingHintView, TEXT_COLOR_PROPERTY, 0);
        colorAnimator.setEvaluator(ARGB_EVALUATOR);
        colorAnimator.setInterpolator(DECELERATE_INTERPOLATOR);

        TypedArray ta = null;
        try {
            ta = context.obtainStyledAttributes(attrs, StyleableAttrIds.FloatingHintBase, defStyleAttr, 0);

            if (ta == null) {
                return;
            }

            // Attribute 0 is the control's id; if it is absent, the control gets View.NO_ID.
            control.setId(ta.getResourceId(0, View.NO_ID));

            // The -1 default and the > 0 test mean a text appearance is applied only when a
            // resource is given.
            int hintTextAppearance = ta.getResourceId(3, -1);
            if (hintTextAppearance > 0) {
                setFloatingHintTextAppearance(hintTextAppearance);
            }

            // A missing hint gives null, which updateHintVisibility treats as empty and hides the
            // label.
            setFloatingHint(ta.getString(2));
            setFloatingHintPadding(ta.getDimensionPixelSize(1, 0));
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }

        // Folds the children's states into this layout's state, so focusing or pressing the
        // control rebuilds it through onCreateDrawableState and recolors the hint.
        setAddStatesFromChildren(true);
    }

    protected abstract T createControl(
            Context context,
            ViewGroup controlContainer,
            AttributeSet attrs,
            int defStyleAttr);

    /**
     * Drops the label by half its height while fading it out; a 40 px label ends at translationY
     * 20. A duration of 0 snaps it at once.
     */
    private void animateHintOut(boolean animate) {
        hintAnimator.translationY(floatingHintView.getHeight() / 2).alpha(0)
                .setDuration(animate ? 333 : 0)
                .start();
    }

    private void animateHintIn(boolean animate) {
        hintAnimator.translationY(0).alpha(1f)
                .setDuration(animate ? 333 : 0)
                .start();
    }

    /**
     * Uses the focused color only when the control is enabled and also focused or pressed.
     * Otherwise it uses the empty-state color, falling back to the default color, and animates
     * from the current color.
     */
    private void updateHintColor() {
        final int[] stateValues =
                control.isEnabled() && (control.isFocused() || control.isPressed())
                        ? FOCUSED_STATE_SET : EMPTY_STATE_SET;
        final int hintColor = hintColors.getColorForState(stateValues, hintColors.getDefaultColor());

        colorAnimator.setDuration(laidOut ? 333 : 0);
        colorAnimator.setIntValues(hintColor);
        colorAnimator.start();
    }

    private void updateHintVisibility() {
        // An empty hint hides the label with GONE and skips any slide. Otherwise the label is
        // shown and slid in or out according to floatingHintActive.
        if (TextUtils.isEmpty(floatingHintView.getText())) {
            floatingHintView.setVisibility(GONE);
        } else {
            floatingHintView.setVisibility(VISIBLE);
            if (floatingHintActive) {
                animateHintIn(laidOut);
            } else {
                animateHintOut(laidOut);
            }
        }
    }

    /**
     * Only a real change triggers an update; repeating the current value does nothing.
     */
    public void setFloatingHintActive(boolean value) {
        if (floatingHintActive != value) {
            floatingHintActive = value;

            updateHintVisibility();
        }
    }

    public T getControl() {
        return control;
    }

    public ViewGroup getControlContainer() {
        return controlContainer;
    }

    public CharSequence getFloatingHint() {
        return floatingHintView.getText();
    }

    public TextView getFloatingHintView() {
        return floatingHintView;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Until the constructor assigns the control, this falls back to the default state.
        if (control == null) {
            return super.onCreateDrawableState(extraSpace);
        }

        updateHintColor();

        // Hands back the control's drawable state as this layout's own, so the layout's drawables
        // follow the control's focus and press.
        return control.getDrawableState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        laidOut = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs before laidOut becomes true, so the first layout places the hint without animating.
        updateHintVisibility();
        laidOut = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Makes the whole layout the touch area forwarded to the control, recomputed on every size
        // change.
        getDrawingRect(drawingRect);
        setTouchDelegate(new TouchDelegate(drawingRect, control));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        control.setEnabled(enabled);
        controlContainer.setEnabled(enabled);
        floatingHintView.setEnabled(enabled);
    }

    public void setFloatingHint(int resId) {
        floatingHintView.setText(resId);

        updateHintVisibility();
    }

    public void setFloatingHint(CharSequence hint) {
        floatingHintView.setText(hint);

        updateHintVisibility();
    }

    public void setFloatingHintPadding(final int padding) {
        // Sets only the top padding, leaving room for the label; the control's left, right and
        // bottom padding become 0.
        control.setPadding(0, padding, 0, 0);
    }

    public void setFloatingHintTextAppearance(int resId) {
        TextAppearanceHelper.setTextAppearanceCompat(floatingHintView, resId);

        // Re-reads the colors because hintColors caches the list that updateHintColor picks from.
        hintColors = floatingHintView.getTextColors();

        updateHintColor();
    }

    @Override
    public void setOrientation(int orientation) {
        // Ignores the argument and stays vertical, so the label always sits above the control.
        super.setOrientation(VERTICAL);
    }

}
