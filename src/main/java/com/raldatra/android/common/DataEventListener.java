package com.raldatra.android.common;

import static com.raldatra.android.util.Logger.logInfo;
import static com.raldatra.android.util.ObjectUtils.checkNotNullObject;

import android.net.Uri;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Iterator;

/**
 * Extend this service if your service only listens to data events: it dispatches changed and
 * deleted events and logs them.
 */
public class DataEventListener extends WearableListenerService {

    /**
     * Never set in the shown code, so it stays false and the logInfo calls below only run if a
     * subclass or other code turns it on.
     */
    private boolean loggingEnabled;
    private String logTag;

    /**
     * The tag is required because every log line of this listener uses it.
     */
    public DataEventListener(String logTag) {
        checkNotNullObject(logTag);
        this.logTag = logTag;
    }

    private void dispatchChanged(Uri uri, DataMap dataMap) {
        if (loggingEnabled) {
            logInfo(logTag, "onDataEventChanged(" + uri + ", " + dataMap + ")");
        }
        onDataEventChanged(uri, dataMap);
    }

    private void dispatchDeleted(Uri uri, DataMap dataMap) {
        if (loggingEnabled) {
            logInfo(logTag, "onDataEventDeleted(" + uri + ", " + dataMap + ")");
        }
        onDataEventDeleted(uri, dataMap);
    }

    @Override
    public void onPeerConnected(Node peer) {
        // The super call runs before logging on connect, while on disconnect it runs after, so the
        // log always falls between the two states.
        super.onPeerConnected(peer);
        if (loggingEnabled) {
            logInfo(logTag, "onPeerConnected(" + peer + ")");
        }
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        if (loggingEnabled) {
            logInfo(logTag, "onPeerDisconnected(" + peer + ")");
        }
        super.onPeerDisconnected(peer);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (loggingEnabled) {
            logInfo(logTag, "onCreate()");
        }
    }

    /**
     * Called for each changed data item; subclasses override it.
     */
    protected void onDataEventChanged(Uri uri, DataMap dataMap) {
        // Subclasses must override this: the default throws a NullPointerException for any changed
        // item.
        throw null;
    }

    /**
     * Called for each deleted data item; subclasses override it.
     */
    protected void onDataEventDeleted(Uri uri, DataMap dataMap) {
        // Subclasses must override this too, or every deleted item ends in a NullPointerException.
        throw null;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);

        if (loggingEnabled) {
            logInfo(logTag, "onDataChanged: " + dataEvents);
        }

        // The raw iterator is cast to DataEvent for each element; any other event type is skipped by the
        // switch, with no error.
        for (Iterator iterator = dataEvents.iterator(); iterator.hasNext();) {
            DataEvent event = (DataEvent) iterator.next();
            Uri uri = event.getDataItem().getUri();
            // The data map is built for both changed and deleted events, so a deleted item still
            // reaches its handler with a map.
            DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
            switch (event.getType()) {
            // changed
            case 1:
                dispatchChanged(uri, dataMap);
                break;

            // deleted
            case 2:
                dispatchDeleted(uri, dataMap);
                break;
            }
        }
    }
}
