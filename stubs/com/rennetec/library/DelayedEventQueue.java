// Stand-in for the proximity SDK's own DelayedEventQueue (missing from the tree): delayed campaign events in
// due order, taken by DelayedActionRunner.
package com.rennetec.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DelayedEventQueue {
    private static DelayedEventQueue instance;

    private final ArrayList<DelayedEvent> events = new ArrayList<>();

    public static synchronized DelayedEventQueue getInstance(Context context) {
        if (instance == null) {
            instance = new DelayedEventQueue();
        }
        return instance;
    }

    public synchronized void add(Context context, DelayedEvent event) {
        events.add(event);
        notifyAll();
    }

    /** Removes and returns the events due at the given time. */
    public synchronized List<DelayedEvent> takeDue(long now) {
        ArrayList<DelayedEvent> due = new ArrayList<>();
        for (Iterator<DelayedEvent> it = events.iterator(); it.hasNext(); ) {
            DelayedEvent event = it.next();
            if (event.getDueTime() <= now) {
                due.add(event);
                it.remove();
            }
        }
        return due;
    }

    public synchronized void cancelAll(Context context) {
        events.clear();
    }

    /** Drops the delayed events of geofences (their fence timers). */
    public synchronized void cancelFenceEvents() {
        for (Iterator<DelayedEvent> it = events.iterator(); it.hasNext(); ) {
            if (it.next().getTarget() instanceof Fence) {
                it.remove();
            }
        }
    }

    public synchronized int size() {
        return events.size();
    }
}
