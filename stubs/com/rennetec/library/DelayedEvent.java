// Stand-in for the proximity SDK's own DelayedEvent (missing from the tree): a campaign event held back for
// its campaign's delay.
package com.rennetec.library;

public class DelayedEvent {
    private final long createdTime;
    private final VisitEvent event;
    private final Object extra;
    private final int state;
    private final ProximityObject target;

    public DelayedEvent(long createdTime, VisitEvent event, Object extra, int state, ProximityObject target) {
        this.createdTime = createdTime;
        this.event = event;
        this.extra = extra;
        this.state = state;
        this.target = target;
    }

    public long getDueTime() {
        return createdTime + event.getDelayMillis();
    }

    public VisitEvent getEvent() {
        return event;
    }

    public int getState() {
        return state;
    }

    public ProximityObject getTarget() {
        return target;
    }
}
