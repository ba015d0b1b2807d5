package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.util.ThemeUtils;

/**
 * A View to display when results are empty.
 */
public class EmptyView extends LinearLayout {

    private final ImageView imageView;

    private final TextView titleView;

    private final TextView subtitleView;

    private final TextView actionView;

    private boolean linkEnabled;

    private ActionViewStyle actionViewStyle;

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctEmptyViewStyle);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflated before the attributes are read, because the setters below need the child views.
        LayoutInflater.from(getContext()).inflate(R.layout.empty_view_merge, this);
        imageView = (ImageView) findViewById(R.id.empty_image);
        titleView = (TextView) findViewById(R.id.empty_title);
        subtitleView = (TextView) findViewById(R.id.empty_subtitle);
        actionView = (TextView) findViewById(R.id.empty_action);

        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.EmptyView, defStyle, 0);
        try {
            // Styleable indices: 0 is the action text, 1 the subtitle, 2 the title. A missing
            // attribute gives null, which the setters hide.
            setActionText(a.getString(0));
            setSubtitle(a.getString(1));
            setTitle(a.getString(2));
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * Set the action text.
     *
     * @param resId The action text resource.
     *
     * @see #setActionText(CharSequence)
     * @see #setActionTextAppearance(int)
     */
    public void setActionText(int resId) {
        setActionText(getContext().getString(resId));
    }

    /**
     * Sets an TextAppearance resource to apply to the action text.
     *
     * @param resId The text appearance resource.
     */
    public void setActionTextAppearance(int resId) {
        TextAppearanceHelper.setTextAppearanceCompat(actionView, resId);
    }

    /**
     * Sets which style should the action view have. A null style removes the background.
     *
     * @param style The style wanted.
     */
    public void setActionViewStyle(ActionViewStyle style) {
        // Unchanged styles are skipped, so re-applying the same style does not reset a background
        // set elsewhere.
        if (actionViewStyle != style) {
            actionViewStyle = style;

            if (style == null) {
                actionView.setBackground(null);
            } else {
                // A constant added to ActionViewStyle without a case here leaves the old
                // background in place.
                switch (style) {
                    case ACCENTED:
                        actionView.setBackground(ThemeUtils.resolveDrawable(getContext(), R.attr.ctEmptyViewAccentedButton));
                        break;
                    case NEUTRAL:
                        actionView.setBackgroundResource(R.drawable.btn_gray);
                        break;
                }
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled state is passed to the children so their state-dependent colors and the action's
        // clickability follow the view.
        super.setEnabled(enabled);
        actionView.setEnabled(enabled);
        imageView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }

    /**
     * Sets a drawable as the content of this EmptyView. A resource id of 0 hides the image.
     *
     * @param resId the resource identifier of the drawable
     */
    public void setImageResource(int resId) {
        if (resId != 0) {
            imageView.setImageResource(resId);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
    }

    /**
     * If true, links in the title or the subtitle are clickable.
     *
     * @param enabled Whether to enable links.
     */
    public void setLinkEnabled(boolean enabled) {
        // Each enable installs new LinkMovementMethod instances, and disabling removes them.
        if (linkEnabled != enabled) {
            linkEnabled = enabled;

            if (enabled) {
                titleView.setMovementMethod(new LinkMovementMethod());
                subtitleView.setMovementMethod(new LinkMovementMethod());
            } else {
                titleView.setMovementMethod(null);
                subtitleView.setMovementMethod(null);
            }
        }
    }

    /**
     * Register a callback to be invoked when the main action of this EmptyView is clicked.
     *
     * @param listener The callback that will run.
     *
     * @see View#setOnClickListener(OnClickListener)
     */
    public void setOnActionClickListener(OnClickListener listener) {
        actionView.setOnClickListener(listener);
    }

    /**
     * Sets the subtitle.
     *
     * @param resId The subtitle res.
     *
     * @see #setSubtitle(CharSequence)
     * @see #setSubtitleAppearance(int)
     */
    public void setSubtitle(int resId) {
        setSubtitle(getContext().getString(resId));
    }

    /**
     * Sets an TextAppearance resource to apply to the subtitle.
     *
     * @param resId The text appearance resource.
     */
    public void setSubtitleAppearance(int resId) {
        TextAppearanceHelper.setTextAppearanceCompat(subtitleView, resId);
    }

    /**
     * Sets the title.
     *
     * @param resId The title res.
     *
     * @see #setTitle(CharSequence)
     * @see #setTitleAppearance(int)
     */
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    /**
     * Sets an TextAppearance resource to apply to the title.
     *
     * @param resId The text appearance resource.
     */
    public void setTitleAppearance(int resId) {
        TextAppearanceHelper.setTextAppearanceCompat(titleView, resId);
    }

    /**
     * Set the action text.
     *
     * @param text The action text.
     */
    public void setActionText(CharSequence text) {
        // Null or empty text hides the action view entirely.
        TextViewHelper.setTextOrHide(actionView, text);
    }

    /**
     * Set the subtitle.
     *
     * @param text The subtitle.
     */
    public void setSubtitle(CharSequence text) {
        TextViewHelper.setTextOrHide(subtitleView, text);
    }

    /**
     * Set the title.
     *
     * @param text The main title.
     */
    public void setTitle(CharSequence text) {
        TextViewHelper.setTextOrHide(titleView, text);
    }

    /** Style of the action view of this EmptyView. */
    public enum ActionViewStyle {
        ACCENTED,
        NEUTRAL
    }
}
