/*
 * Shows a notice clamped to maxLineCount lines that the user can expand by tapping.
 * onFinishInflate looks up the child notice and arrow views, and it must run before any setter
 * because the setters write to noticeView. Each layout change of the notice posts
 * updateVisibility. That shows the arrow and makes the whole view clickable only while the
 * laid-out text has more lines than the limit and alwaysExpanded is off. Clicks then flip expanded
 * and swap the text's max lines.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.raldatra.android.R;
import com.raldatra.android.model.Notice;

public class ExpandableNoticeView extends LinearLayout {

    /**
     * When true, the text is not clamped and the arrow stays hidden.
     */
    private boolean alwaysExpanded;
    private boolean expanded;
    private int maxLineCount = 3;

    private ExpandableIndicator indicator;
    private NoticeView noticeView;

    private final Runnable updateVisibilityTask = new Runnable() {

        @Override
        public void run() {
            updateVisibility();
        }
    };

    private final OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Deferred with post so the indicator and clickability change after the current layout
            // pass rather than during it.
            post(updateVisibilityTask);
        }
    };

    private final OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            setExpanded(!expanded);
        }
    };

    public ExpandableNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean hasOverflow() {
        final Layout layout = noticeView.getTextView().getLayout();
        // Before the text is first laid out getLayout is null, so no overflow is reported.
        return layout != null && layout.getLineCount() > maxLineCount;
    }

    private boolean isExpandable() {
        // Equivalent to expanded || hasOverflow(): collapsing is allowed whenever expanded,
        // expanding only when the text overflows.
        return (!expanded && hasOverflow()) || expanded;
    }

    public NoticeView getNoticeView() {
        return noticeView;
    }

    private void updateVisibility() {
        if (hasOverflow() && !alwaysExpanded) {
            indicator.setExpanded(expanded);
            indicator.setVisibility(VISIBLE);
            setClickable(true);
        } else {
            indicator.setVisibility(GONE);
            setClickable(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(clickListener);

        noticeView = (NoticeView) findViewById(R.id.notice);
        noticeView.addOnLayoutChangeListener(layoutChangeListener);

        indicator = (ExpandableIndicator) findViewById(R.id.arrow);
    }

    public void setData(Notice data) {
        noticeView.setNotice(data);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        indicator.setEnabled(enabled);
        noticeView.setEnabled(enabled);
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded && !alwaysExpanded && isExpandable()) {
            this.expanded = expanded;
            // Integer.MAX_VALUE lifts the line limit entirely.
            noticeView.setMaxLines(expanded ? Integer.MAX_VALUE : maxLineCount);
        }
    }

    public void setIsAlwaysExpanded(boolean alwaysExpanded) {
        this.alwaysExpanded = alwaysExpanded;
        // All lines are shown if either flag is set; otherwise the text is clamped to
        // maxLineCount.
        noticeView.setMaxLines(!expanded && !alwaysExpanded ? maxLineCount : Integer.MAX_VALUE);
    }

    public void setMaxLineCount(int maxLineCount) {
        this.maxLineCount = maxLineCount;
        // While expanded the new limit is only stored, and it takes effect on the next collapse.
        if (!expanded) {
            noticeView.setMaxLines(maxLineCount);
        }
    }
}
