/*
 * A base view bound to a SessionStore. setVisitorStore moves one DataSetObserver from the old
 * store to the new one, calling onStoreDetached after unregistering and onStoreAttached after
 * registering. Attaching then runs onDataChanged and the external listener right away, so the view
 * reflects the new store without waiting for a change. Later store changes reach only
 * onDataChanged; subclasses call notifyDataChanged to tell the listener.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.raldatra.android.model.SessionStore;

public abstract class VisitorStoreView extends LinearLayout {

    public interface DataChangedListener {
        void onDataChanged(VisitorStoreView storeView);
    }

    /**
     * A single instance, so unregistering removes exactly the observer that was registered.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            VisitorStoreView.this.onDataChanged();
        }
    };

    private SessionStore visitorStore;
    private DataChangedListener dataChangedListener;

    public VisitorStoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisitorStoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract void onStoreAttached();

    protected abstract void onStoreDetached();

    protected void notifyDataChanged() {
        final DataChangedListener dataChangedListener = this.dataChangedListener;
        // Read once into a local, so a listener replaced mid-call isn't half-used.
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged(this);
        }
    }

    /*
     * Public API.
     */

    public final void setVisitorStore(SessionStore store) {
        // The same store, including null twice, returns early, so the observer is never registered
        // twice.
        if (store == visitorStore) {
            return;
        }

        if (visitorStore != null) {
            visitorStore.unregisterObserver(dataObserver);
            onStoreDetached();
        }

        visitorStore = store;

        if (visitorStore != null) {
            visitorStore.registerObserver(dataObserver);
            onStoreAttached();
            onDataChanged();
            notifyDataChanged();
        }
    }

    protected abstract void onDataChanged();

    public abstract boolean isComplete();

    public abstract void refresh();

    protected SessionStore getVisitorStore() {
        return visitorStore;
    }

    public void setOnDataChangedListener(DataChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }
}
