/*
 * Overlay that darkens everything except a round hole around one view of the hosting Activity,
 * with a title, a subtitle and a dismiss button placed below the hole. setHighlightedViewId and
 * every global layout pass run updateHighlightRect, which finds the target's rect in the parent's
 * coordinates. updateScrim turns that rect into a radial gradient shader and a top margin, and the
 * layout listener applies the margin to the text container. show and dismiss fade the alpha, call
 * the listener's start callback at once, and call the shown or hidden callback when the animation
 * ends without being cancelled.
 */
package com.raldatra.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.view.ViewGroupUtils;

public class CheckThisOutView extends RelativeLayout {

    /**
     * Nearly opaque black, used for the plain scrim and for the outer edge of the gradient.
     */
    private static final int SCRIM_COLOR = Color.argb(240, 0, 0, 0);

    private static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    private final Paint scrimPaint = new Paint();
    /**
     * Highlighted view's rect in the parent's coordinates; it is empty when there is no target,
     * which gives a solid scrim.
     */
    private final Rect highlightBounds = new Rect();
    /**
     * Scratch rect for the new target bounds, compared with highlightBounds before anything is
     * rebuilt.
     */
    private final Rect targetRect = new Rect();

    private Button dismissButton;
    private View textContainer;
    private TextView subtitleView;
    private TextView titleView;

    // 1: touches never dismiss, 2: touch outside dismisses, 3: only clicks dismiss
    private int dismissMode = 2;
    /**
     * Distance from the top to just below the scrim hole; the layout listener applies it to the
     * text container.
     */
    private int topMargin;
    /**
     * Set by a down outside the highlight and consumed by the following up or cancel.
     */
    private boolean dismissOnTouchOutside;
    /**
     * True from the start of an animation to its end, so a new fade cancels the running one first.
     */
    private boolean animating;
    /**
     * Target state of the last fade, not the current alpha; it stops show and dismiss from running
     * twice.
     */
    private boolean visible;
    private int highlightedViewId;

    private CheckThisOutListener listener;

    public CheckThisOutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckThisOutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scrimPaint.setAntiAlias(true);
        scrimPaint.setDither(true);
        scrimPaint.setColor(SCRIM_COLOR);

        // A ViewGroup skips onDraw unless this is cleared, and the scrim is drawn in onDraw.
        setWillNotDraw(false);

        // The view starts fully transparent and not visible, so show must be called to fade it in.
        setAlpha(0f);
    }

    public void dismiss() {
        fadeOut(true);
    }

    public void fadeOut(boolean animated) {
        if (!visible) {
            return;
        }

        if (animating) {
            // Cancelling sets the listener's cancelled flag, so the interrupted fade reports
            // neither shown nor hidden.
            animate().cancel();
        }

        visible = false;
        // Fades over 333 ms, or in 0 ms when not animated; onHidden follows from the animation
        // end.
        animate()
                .alpha(0f)
                .setDuration(animated ? 333 : 0)
                .setInterpolator(LINEAR_INTERPOLATOR)
                .setListener(animatorListener);

        // onDismissStart fires now, before the fade finishes.
        if (listener != null) {
            listener.onDismissStart(this);
        }
    }

    public void show() {
        fadeIn(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        final ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            // While the view is attached, the highlight and the text position are recomputed after
            // every layout pass; the listener is removed on detach.
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        final ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One rect covers the whole view. With a gradient set, the hole stays transparent and
        // CLAMP extends the scrim color past the radius.
        canvas.drawRect(0, 0, getWidth(), getHeight(), scrimPaint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dismissButton = (Button) findViewById(R.id.btn_dismiss);
        dismissButton.setOnClickListener(dismissClickListener);

        textContainer = findViewById(R.id.text_container);

        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed except a down that handleTouchDown rejects, which lets that
        // gesture go on to the views below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return handleTouchDown(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel after an outside down dismisses once; clearing the flag makes
                // later ups do nothing.
                if (dismissOnTouchOutside) {
                    dismiss();
                    dismissOnTouchOutside = false;
                }
        }
        return true;
    }

    public void setDismissMode(int mode) {
        this.dismissMode = mode;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        dismissButton.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        textContainer.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }

    public void setHighlightedViewId(int viewId) {
        // Only a new id triggers a recalculation here; the layout listener handles moves of the
        // same view.
        if (highlightedViewId != viewId) {
            highlightedViewId = viewId;
            updateHighlightRect();
        }
    }

    public void setOnCheckThisOutViewListener(CheckThisOutListener listener) {
        this.listener = listener;
    }

    public void setSubtitle(int resId) {
        setSubtitle(getContext().getString(resId));
    }

    public void setSubtitle(CharSequence text) {
        subtitleView.setText(text);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    private boolean handleTouchDown(MotionEvent event) {
        // In mode 1 every touch is swallowed and nothing dismisses.
        if (dismissMode != 1) {
            boolean touchingHighlight = highlightBounds.contains((int) event.getX(), (int) event.getY());
            if (!touchingHighlight) {
                // A touch outside the highlighted area is consumed; unless only clicks dismiss,
                // the view is dismissed when the touch ends.
                dismissOnTouchOutside = dismissMode != 3;
                return true;
            } else {
                // Touches on the highlighted area are passed on to the views below.
                return false;
            }
        } else {
            return true;
        }
    }

    private void updateScrim() {
        final Rect highlightBounds = this.highlightBounds;

        if (highlightBounds.isEmpty()) {
            topMargin = 0;
            scrimPaint.setShader(null);
        } else {
            // textSpacing is the width of the soft edge between the clear hole and the full scrim.
            final int textSpacing = LocaleUtils.dpToPx(getContext(), 24);
            // The radius is half the highlight's diagonal plus half the spacing, rounded down
            // after adding 0.5. Example: a 100 x 60 highlight with 48 px spacing gives hypot(50,
            // 30) ≈ 58.3, plus 24 and 0.5, which is 82.
            final float radius = (int) (Math.hypot(
                    highlightBounds.width() >> 1,
                    highlightBounds.height() >> 1
            ) + textSpacing / 2 + 0.5);

            // The text container starts just below the circle: centerY + 82 in the example.
            topMargin = (int) (highlightBounds.centerY() + radius + 0.5f);

            // The gradient stays transparent up to radius - textSpacing and then ramps to the
            // scrim over the last textSpacing pixels. In the example the middle stop is 1 - 48/82
            // ≈ 0.41, so about 34 px stay clear.
            scrimPaint.setShader(new RadialGradient(
                    highlightBounds.centerX(),
                    highlightBounds.centerY(),
                    radius,
                    new int[]{Color.TRANSPARENT, Color.TRANSPARENT, SCRIM_COLOR},
                    new float[]{0f, 1f - textSpacing / radius, 1f},
                    Shader.TileMode.CLAMP
            ));
        }
    }

    private void updateHighlightRect() {
        final Rect targetRect = this.targetRect;
        targetRect.setEmpty();

        // The context must be an Activity; the target is looked up by id across its whole window.
        final Activity activity = (Activity) getContext();
        final View target = activity.findViewById(highlightedViewId);

        if (target != null) {
            // The target rect is converted into the parent's coordinates; a missing target or
            // parent leaves it empty.
            final ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                ViewGroupUtils.getDescendantRect(parent, target, targetRect);
            }
        }

        // The shader is rebuilt and the view redrawn only when the bounds change, since this runs
        // on every layout pass.
        if (!targetRect.equals(highlightBounds)) {
            highlightBounds.set(targetRect);
            updateScrim();
            invalidate();
        }
    }

    private void fadeIn(boolean animated) {
        if (visible) {
            return;
        }

        if (animating) {
            animate().cancel();
        }

        visible = true;
        animate()
                .alpha(1f)
                .setDuration(animated ? 333 : 0)
                .setInterpolator(LINEAR_INTERPOLATOR)
                .setListener(animatorListener);

        if (listener != null) {
            listener.onShowStart(this);
        }
    }

    private final View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateHighlightRect();

            // Applies the margin from updateScrim; layout is requested only when the margin
            // changes, so a layout pass does not schedule another.
            final ViewGroup.LayoutParams params = textContainer.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                if (topMargin != ((ViewGroup.MarginLayoutParams) params).topMargin) {
                    ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
                    textContainer.requestLayout();
                }
            }
        }
    };

    private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {

        // Set when a fade is cancelled by the next one, and reset when an animation starts.
        private boolean cancelled;

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            animating = false;

            if (cancelled) {
                return;
            }

            // The end alpha is 0 or 1, so a value below 0.5 means a fade-out has just finished.
            if (getAlpha() < 0.5f) {
                if (null != listener) {
                    listener.onHidden(CheckThisOutView.this);
                }
            } else {
                if (null != listener) {
                    listener.onShown(CheckThisOutView.this);
                }
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);

            cancelled = false;
            animating = true;
        }
    };

    /**
     * For each fade the calls are onShowStart then onShown, or onDismissStart then onHidden; the
     * second call is skipped when the fade is cancelled.
     */
    public interface CheckThisOutListener {

        void onDismissStart(CheckThisOutView view);

        void onShown(CheckThisOutView view);

        void onHidden(CheckThisOutView view);

        void onShowStart(CheckThisOutView view);
    }

    /**
     * Gives empty defaults for three callbacks; onHidden is left for subclasses to implement.
     */
    public static abstract class CheckThisOutListenerAdapter implements CheckThisOutListener {

        @Override
        public void onDismissStart(CheckThisOutView view) {

        }

        @Override
        public void onShown(CheckThisOutView view) {

        }

        @Override
        public void onShowStart(CheckThisOutView view) {

        }
    }
}
