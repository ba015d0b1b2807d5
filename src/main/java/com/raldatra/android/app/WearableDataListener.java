/*
 * A Wearable listener service that turns each incoming data event into its item's Uri and DataMap
 * and routes it by event type to onDataItemChanged or onDataItemDeleted. Peer and lifecycle
 * callbacks keep the framework behaviour and only log when debug is set. All logging uses the tag
 * given to the constructor.
 */
package com.raldatra.android.app;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.raldatra.android.util.Logger;
import com.raldatra.android.util.ObjectUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * A data listener which dispatches the calls to new methods:
 * <ul>
 * <li>{@link #onDataItemChanged(Uri, DataMap)},
 * <li>{@link #onDataItemDeleted(Uri, DataMap)}.
 * </ul>
 * <p>
 * It sends the {@link Uri} and the {@link DataMap} of each data event to these methods.
 */
public class WearableDataListener extends WearableListenerService {

    private String tag;
    private boolean debug;

    /**
     * Constructs a new data listener with the given log tag.
     */
    public WearableDataListener(String tag) {
        // The tag is checked with ObjectUtils.checkNotNullObject before being stored, since every
        // log call uses it.
        this.tag = ObjectUtils.checkNotNullObject(tag);
    }

    /**
     * Logs the event when debug is set, then hands it to the subclass hook.
     */
    private void dispatchDataEventChanged(@NonNull Uri uri, @NonNull DataMap dataItem) {
        if (debug) {
            Logger.logDebug(tag, "onDataEventChanged(" + uri + ", " + dataItem + ")");
        }

        onDataItemChanged(uri, dataItem);
    }

    /**
     * Receive notification of changed.
     */
    protected void onDataItemChanged(@NonNull Uri uri, @NonNull DataMap dataItem) {
        throw null;
    }

    private void dispatchDataEventDeleted(@NonNull Uri uri, @NonNull DataMap dataItem) {
        if (debug) {
            Logger.logDebug(tag, "onDataEventDeleted(" + uri + ", " + dataItem + ")");
        }

        onDataItemDeleted(uri, dataItem);
    }

    /**
     * Receive notification of deleted.
     */
    protected void onDataItemDeleted(@NonNull Uri uri, @NonNull DataMap dataItem) {
        throw null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (debug) {
            Logger.logDebug(tag, "onCreate()");
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // super runs first so the base service handles the buffer before the events are dispatched
        // here.
        super.onDataChanged(dataEvents);
        if (debug) {
            Logger.logDebug(tag, "onDataChanged: " + dataEvents);
        }

        for (DataEvent event : dataEvents) {
            Uri uri = event.getDataItem().getUri();
            // The DataMap is read from the item before the switch, so events of either type carry
            // the item's map.
            DataMap dataItem = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();

            // Event types other than TYPE_CHANGED and TYPE_DELETED match no case and are skipped.
            switch (event.getType()) {
                case DataEvent.TYPE_CHANGED:
                    dispatchDataEventChanged(uri, dataItem);
                    break;

                case DataEvent.TYPE_DELETED:
                    dispatchDataEventDeleted(uri, dataItem);
                    break;
            }
        }
    }

    @Override
    public void onPeerConnected(Node node) {
        super.onPeerConnected(node);
        if (debug) {
            Logger.logDebug(tag, "onPeerConnected(" + node + ")");
        }
    }

    @Override
    public void onPeerDisconnected(Node node) {
        if (debug) {
            Logger.logDebug(tag, "onPeerDisconnected(" + node + ")");
        }
        super.onPeerDisconnected(node);
    }
}
