/*
 * Vertical LinearLayout that keeps a reference to one ticket-details child and maps pause and
 * resume to hiding and showing that child's progress indicator.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.raldatra.android.widget.listitem.SegmentViewTicketDetails;

public class SegmentViewContainerLayout extends LinearLayout {
    private SegmentViewTicketDetails ticketDetails;

    public SegmentViewContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    private boolean hasTicketDetails() {
        return ticketDetails != null;
    }

    /**
     * Only the first details view since the last removeAllViews is remembered; the passed view is
     * added on every call.
     */
    public void setTicketDetails(SegmentViewTicketDetails ticketDetails) {
        if (!hasTicketDetails()) {
            this.ticketDetails = ticketDetails;
        }
        addView(ticketDetails);
    }

    /**
     * Does nothing until a details view has been set.
     */
    public void pauseTicketDetails() {
        if (!hasTicketDetails()) {
            return;
        }
        ticketDetails.hideProgress();
    }

    public void resumeTicketDetails() {
        if (!hasTicketDetails()) {
            return;
        }
        ticketDetails.showProgress();
    }

    /**
     * Clearing the reference lets the next setTicketDetails store its view; only this method
     * clears it.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        ticketDetails = null;
    }
}
