// Stand-in for the proximity SDK's own DelayedActionRunner (missing from the tree): a worker that fires the
// delayed campaign events once they are due.
package com.rennetec.library;

import android.content.Context;

public class DelayedActionRunner implements Runnable {
    private static DelayedActionRunner instance;

    private final Context context;
    private volatile boolean running;

    private DelayedActionRunner(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DelayedActionRunner getInstance(Context context) {
        // One per application (a new application, as in tests, gets its own).
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DelayedActionRunner(context);
        }
        return instance;
    }

    @Override
    public void run() {
        running = true;
        DelayedEventQueue queue = DelayedEventQueue.getInstance(context);
        while (running) {
            for (DelayedEvent event : queue.takeDue(System.currentTimeMillis())) {
                EventStore.getInstance(context).storeEvent(event.getState(), event.getTarget(), event.getEvent());
            }
            synchronized (queue) {
                try {
                    queue.wait(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void stop() {
        running = false;
    }
}
