/*
 * Shows a vertical column of NoticeView children. setData rebuilds it with one child per valid
 * notice, each inflated from list_item_notice with clickable links. This layout holds two display
 * flags, colored background and level icon. It applies them to each new child and pushes them to
 * the existing children whenever they change. Enabling or disabling the layout is passed on to its
 * children through ViewGroupUtils.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.model.Notice;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.view.ViewGroupUtils;

import java.util.List;

/**
 * A helper class that arranges multiple {@link NoticeView}, used to display a list of {@code Notice}.
 */
public class NoticeLayout extends LinearLayout {

    /**
     * Shared by every child. They come from styled attributes 0 and 1, both defaulting to false.
     */
    private boolean coloredBackground;
    private boolean displayIcon;

    public NoticeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctNoticeLayoutStyle);
    }

    public NoticeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.NOTICE_LAYOUT, defStyleAttr, 0);
            // The fields start out false, so only a true value calls updateChildren, and at
            // construction there are no children yet for it to update.
            setShouldDisplayColoredBackground(a.getBoolean(0, false));
            setShouldDisplayIcon(a.getBoolean(1, false));
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        setOrientation(VERTICAL);
    }

    /**
     * Every child must be a NoticeView, or this cast throws.
     */
    private void updateChildren() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final NoticeView noticeView = (NoticeView) getChildAt(i);
            noticeView.setShouldDisplayColoredBackground(coloredBackground);
            noticeView.setShouldDisplayIcon(displayIcon);
        }
    }

    public void setData(List<Notice> data) {
        // The old children are removed first, so an empty list leaves the layout with no children.
        removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        if (!StringListUtils.isEmpty(data)) {
            for (Notice notice : data) {
                // Notices that fail isValid get no view.
                if (notice.isValid()) {
                    // Passing this with attachToRoot false gives the child layout params from this
                    // layout; it is then added explicitly.
                    final NoticeView noticeView = (NoticeView) inflater.inflate(R.layout.list_item_notice, this, false);
                    noticeView.setLinksClickable(true);
                    noticeView.setNotice(notice);
                    // The flags are applied here because updateChildren only runs when a flag
                    // changes.
                    noticeView.setShouldDisplayColoredBackground(coloredBackground);
                    noticeView.setShouldDisplayIcon(displayIcon);
                    addView(noticeView);
                }
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        ViewGroupUtils.setChildrenEnabled(this, enabled);
    }

    public void setShouldDisplayColoredBackground(boolean coloredBackground) {
        if (this.coloredBackground != coloredBackground) {
            this.coloredBackground = coloredBackground;
            updateChildren();
        }
    }

    public void setShouldDisplayIcon(boolean displayIcon) {
        if (this.displayIcon != displayIcon) {
            this.displayIcon = displayIcon;
            updateChildren();
        }
    }
}
