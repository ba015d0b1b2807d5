package com.raldatra.android.widget;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.animation.IntegerProperty;
import com.raldatra.android.content.SharingUtils;
import com.raldatra.android.graphics.ColorUtils;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.view.ViewUtils;

/**
 * The decor view is a wrapper for all decor layouts you want to create.
 */
public class DecorView extends RelativeLayout {

    /**
     * Fallback notice background, used when either given color fails to parse.
     */
    public static final int NOTICE_BACKGROUND_COLOR = Color.parseColor("#f48a4f");

    /**
     * Lets ObjectAnimator animate the scrim color through getScrimColor and setScrimColor.
     */
    private final static IntegerProperty<DecorView> SCRIM_COLOR = new IntegerProperty<DecorView>("scrimColor") {
        @Override
        public Integer get(DecorView object) {
            return object.getScrimColor();
        }

        @Override
        public void set(DecorView object, Integer value) {
            object.setScrimColor(value);
        }
    };

    public interface OnFitSystemWindowsListener {
    }

    private View scrimView;

    private TextView globalNoticeView;

    private ViewGroup rootView;

    private boolean adjustResize;

    private int topInset;

    private int bottomInset;

    public DecorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Bottom padding reserves room for the system inset only in adjust-resize mode. Otherwise it
     * is 0.
     */
    private void applyBottomInset() {
        ViewUtils.setPaddingBottom(this, adjustResize ? bottomInset : 0);
    }

    private void setBottomInset(int bottomInset) {
        if (this.bottomInset != bottomInset) {
            this.bottomInset = bottomInset;
            applyBottomInset();
        }
    }

    /**
     * The scrim covers the top inset, and the notice is pushed below it by the same amount.
     */
    private void setTopInset(int topInset) {
        if (this.topInset != topInset) {
            this.topInset = topInset;

            // scrimView and globalNoticeView are bound in onFinishInflate, so this needs inflation
            // to have finished.
            ViewUtils.setHeight(scrimView, topInset);

            final LayoutParams params = (LayoutParams) globalNoticeView.getLayoutParams();
            params.topMargin = topInset;

            requestLayout();
        }
    }

    /**
     * Set the global notice. If notice is empty, the notice is hidden.
     *
     * @param notice The notice text.
     * @param link Optional URL to which the user will be sent if this notice is clicked.
     * @param textColor The text color, encoded either in <code>#RRGGBB</code> or <code>#AARRGGBB</code>.
     * @param backgroundColor The background color, encoded either in <code>#RRGGBB</code> or <code>#AARRGGBB</code>. If either color is missing or invalid, the text will appear in white on an orange background.
     */
    public void setGlobalNotice(String notice, String link, String textColor, String backgroundColor) {
        if (TextUtils.isEmpty(notice)) {
            globalNoticeView.setVisibility(GONE);
        } else {
            globalNoticeView.setVisibility(VISIBLE);
            globalNoticeView.setText(notice);

            // Both colors must parse; otherwise both fall back together, so a valid text color is
            // never paired with the default background or the other way round.
            if (ColorUtils.parseColorOrNull(textColor) == null || ColorUtils.parseColorOrNull(backgroundColor) == null) {
                globalNoticeView.setTextColor(Color.WHITE);
                globalNoticeView.setBackgroundColor(NOTICE_BACKGROUND_COLOR);
            } else {
                globalNoticeView.setTextColor(Color.parseColor(textColor));
                globalNoticeView.setBackgroundColor(Color.parseColor(backgroundColor));
            }
        }

        // The link is handled even when the notice is hidden, so the click state stays consistent
        // for the next time it is shown.
        if (!TextUtils.isEmpty(link)) {
            globalNoticeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharingUtils.startChooser(getContext(), new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link)));
                }
            });
            globalNoticeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            TextViewHelper.setLeftDrawableRes(globalNoticeView, R.drawable.ic_info_light);
        } else {
            // Turns clicking off, while the listener from an earlier link stays attached.
            globalNoticeView.setClickable(false);
            globalNoticeView.setGravity(Gravity.CENTER);
            TextViewHelper.setLeftDrawable(globalNoticeView, null);
        }
    }

    /**
     * Sets the dim behind decor view.
     *
     * @param color     The dim layer's color. This should be a semi-transparent color, so the dimmed content is visible behind the dim layer.
     * @param animated  True to animate this change.
     */
    public void setScrimColorAnimated(int color, boolean animated) {
        if (animated) {
            // Starts from the current scrim color, so getScrimColor needs the scrim background to
            // be a ColorDrawable.
            final ObjectAnimator animator = ObjectAnimator.ofInt(this, SCRIM_COLOR, color);
            animator.setEvaluator(new ArgbEvaluator());
            if (BuildVersion.isJellyBeanMr2OrLater()) {
                // Auto-cancel, available from API 18, stops an earlier scrim animation from
                // fighting this one.
                animator.setAutoCancel(true);
            }
            animator.start();
        } else {
            scrimView.setBackgroundColor(color);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect rect) {
        // The insets are consumed only on Lollipop and later, where the content draws behind the
        // system bars.
        if (BuildVersion.isLollipopOrLater()) {
            setTopInset(rect.top);
            setBottomInset(rect.bottom);
        }
        return super.fitSystemWindows(rect);
    }

    public CharSequence getGlobalNotice() {
        return globalNoticeView.getText();
    }

    /**
     * Returns the inner ct_root container, not the view hierarchy's top root as View.getRootView
     * normally does.
     */
    @Override
    public ViewGroup getRootView() {
        return rootView;
    }

    public int getScrimColor() {
        // Throws a ClassCastException if the scrim background is not a ColorDrawable.
        return ((ColorDrawable) scrimView.getBackground()).getColor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrimView = findViewById(R.id.ct_scrim_view);
        globalNoticeView = (TextView) findViewById(R.id.ct_global_notice);
        rootView = (ViewGroup) findViewById(R.id.ct_root);
    }

    public void setOnFitSystemWindowsListener(OnFitSystemWindowsListener listener) {
    }

    /** Sets the color of the scrim layer. */
    public void setScrimColor(int color) {
        scrimView.setBackgroundColor(color);
    }

    /**
     * Updates internal attributes using given window attributes.
     *
     * @param params The window attributes.
     */
    public void setWindowAttributes(WindowManager.LayoutParams params) {
        // Only the adjust bits of softInputMode are compared, so other soft-input flags don't
        // affect the result.
        final boolean adjustResize = (params.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        if (this.adjustResize != adjustResize) {
            this.adjustResize = adjustResize;
            applyBottomInset();
        }
    }
}
