/*
 * Shows one Notice as a horizontal row: a message TextView and a more-details icon, inflated from
 * a merge layout into this view. The notice's level sets the text color, the optional background,
 * the optional left icon and the image of the details icon. updateAppearance recomputes all of
 * these whenever the notice or either display flag changes. The details icon is visible only when
 * the notice has a URI, and tapping it opens that URI through a chooser. The constructor builds a
 * starting notice from the styled text and level attributes.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.content.SharingUtils;
import com.raldatra.android.model.Notice;
import com.raldatra.android.view.ViewGroupUtils;

/**
 * A view that displays the real time information for a particular train.
 */
public class NoticeView extends LinearLayout {

    private TextView textView;
    private ImageView moreDetailsIcon;

    private boolean coloredBackground;
    private boolean displayIcon;

    private Notice notice;

    public NoticeView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctNoticeViewStyle);
    }

    public NoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A merge layout attaches its views directly to this LinearLayout. This inflation must
        // happen before the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.list_item_notice_merge, this);

        textView = (TextView) findViewById(R.id.real_time_info_text);
        moreDetailsIcon = (ImageView) findViewById(R.id.real_time_info_more_details);
        // The listener is a field initializer, which runs before the constructor body, so it is
        // already non-null here.
        moreDetailsIcon.setOnClickListener(moreDetailsClickListener);

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.NOTICE_VIEW, defStyleAttr, 0);

            // Index 2 is maxLines. The value -1 means the attribute is absent, so the TextView
            // keeps its own default.
            final int maxLines = a.getInt(2, -1);
            if (maxLines != -1) {
                setMaxLines(maxLines);
            }

            // Index 0 is ellipsize. Any value other than 1 to 4, including the -1 default, leaves
            // the TextView unchanged.
            final int ellipsize = a.getInt(0, -1);
            switch (ellipsize) {
                case 1: // start
                    setEllipsize(TextUtils.TruncateAt.START);
                    break;
                case 2: // middle
                    setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    break;
                case 3: // end
                    setEllipsize(TextUtils.TruncateAt.END);
                    break;
                case 4: // marquee
                    setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    break;
                default:
                    // nothing to do
                    break;
            }

            // Indices 4 and 5 are the background and icon flags. At this point notice is still
            // null, so updateAppearance takes its null branch.
            setShouldDisplayColoredBackground(a.getBoolean(4, false));
            setShouldDisplayIcon(a.getBoolean(5, false));

            // Index 3 is a priority value that defaults to WARNING's priority. Index 1 is the
            // text, which is null if the attribute is not set.
            final Notice.Level level = Notice.Level.fromPriority(a.getInt(3, Notice.Level.WARNING.priority));
            final CharSequence text = a.getText(1);

            // A notice is set even when no text attribute is given; it then uses the default
            // level.
            setNotice(Notice.builder().setLevel(level).setText(text).build());
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        // Force the orientation to horizontal.
        setOrientation(HORIZONTAL);

        // Both sides use spacing_medium, and this replaces any padding set in XML.
        final int verticalPadding = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        final int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.spacing_medium);

        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    private final OnClickListener moreDetailsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only when the details icon itself is tapped and the current notice has a URI.
            if (v == moreDetailsIcon && notice != null && notice.uri != null) {
                // Wraps the URI in an ACTION_VIEW intent and hands it to
                // SharingUtils.startChooser.
                final Intent intent = new Intent(Intent.ACTION_VIEW).setData(notice.uri);

                SharingUtils.startChooser(getContext(), intent);
            }
        }
    };

    private void updateAppearance() {
        final Context context = getContext();
        if (notice != null) {
            textView.setTextColor(ContextCompat.getColor(context, notice.level.colorRes));

            // With the flag off, 0 removes the background resource.
            setBackgroundResource(coloredBackground ? notice.level.backgroundRes : 0);

            // With the flag off, null removes the left drawable.
            TextViewHelper.setLeftDrawable(textView, displayIcon ? notice.level.loadIcon(getContext()) : null);

            // Only the notice branch changes this image. When the notice is null, setNotice has
            // already hidden the icon.
            moreDetailsIcon.setImageResource(notice.level.infoIconRes);
        } else {
            // With no notice, the text goes back to the primary text color and both the background
            // and the icon are cleared.
            textView.setTextColor(ContextCompat.getColor(context, R.color.ct_text_primary));

            setBackgroundResource(0);

            TextViewHelper.setLeftDrawable(textView, null);
        }
    }

    /**
     * Sets whether the links in the notice message react to clicks, through the
     * {@link android.text.method.MovementMethod} set on the text view.
     */
    public void setLinksClickable(boolean clickable) {
        // LinkMovementMethod makes link spans in the text respond to taps; null removes that
        // handling.
        textView.setMovementMethod(clickable ? LinkMovementMethod.getInstance() : null);
    }

    public Notice getNotice() {
        return notice;
    }

    /**
     * Gets the text view used to display the notice message.
     */
    public TextView getTextView() {
        return textView;
    }

    /**
     * Sets the ellipsize for this notice.
     */
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        textView.setEllipsize(ellipsize);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        ViewGroupUtils.setChildrenEnabled(this, enabled);
    }

    /**
     * Sets the maximum number of lines to be displayed for this notice.
     */
    public void setMaxLines(int maxLines) {
        textView.setMaxLines(maxLines);
    }

    /**
     * Sets the notice to display in this view.
     */
    public void setNotice(Notice notice) {
        this.notice = notice;
        textView.setText((notice != null) ? notice.text : null);
        // Hidden with GONE, so the icon takes up no space when there is no URI.
        moreDetailsIcon.setVisibility((notice != null && notice.uri != null) ? View.VISIBLE : View.GONE);
        updateAppearance();
    }

    /**
     * Sets whether the background must be colored according to the notice level.
     */
    public void setShouldDisplayColoredBackground(boolean coloredBackground) {
        // Only a change in value triggers updateAppearance.
        if (this.coloredBackground != coloredBackground) {
            this.coloredBackground = coloredBackground;
            updateAppearance();
        }
    }

    /**
     * Sets whether the icon of the notice level must be displayed on the left of the notice message.
     */
    public void setShouldDisplayIcon(boolean displayIcon) {
        if (this.displayIcon != displayIcon) {
            this.displayIcon = displayIcon;
            updateAppearance();
        }
    }
}
