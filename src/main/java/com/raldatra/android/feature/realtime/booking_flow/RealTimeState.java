/*
 * Holds the latest real-time window for observers registered as DataSetObservers, which are told
 * when the window is replaced or reset.
 */
package com.raldatra.android.feature.realtime.booking_flow;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.raldatra.android.feature.realtime.RealTimeWindow;

public class RealTimeState {

    /**
     * Adds a membership check that locks on mObservers, as DataSetObservable itself does.
     */
    private static class ObserverList extends DataSetObservable {

        private boolean containsObserver(DataSetObserver obs) {
            synchronized(mObservers) {
                return mObservers.contains(obs);
            }
        }
    }

    private final ObserverList observers = new ObserverList();

    private RealTimeWindow realTime;

    public RealTimeState() {
        // Starts as EMPTY so getRealTime has a window before any fetch result is stored.
        realTime = RealTimeWindow.EMPTY;
    }

    /**
     * Invalidates the state of the model. This will cause a notification
     * to be sent to any registered observers.
     */
    public void invalidate() {
        this.realTime = RealTimeWindow.EMPTY;

        observers.notifyInvalidated();
    }

    public RealTimeWindow getRealTime() {
        return realTime;
    }

    public void register(DataSetObserver observer) {
        // registerObserver throws on an observer that is already registered, so repeat
        // registrations are ignored here.
        if (!observers.containsObserver(observer)) {
            observers.registerObserver(observer);
        }
    }

    public void setRealTime(RealTimeWindow realTime) {
        this.realTime = realTime;

        observers.notifyChanged();
    }

    public void unregister(DataSetObserver observer) {
        // DataSetObservable throws if the observer was never registered.
        observers.unregisterObserver(observer);
    }
}
