/*
 * Reacts to data items from a paired wearable by mapping each item's URI to a deep link name. A
 * changed item can open a PNR's details or the home screen through a new task stack. A deleted
 * companion item sends a delete-notification broadcast built by CompanionReceiver. URIs that map
 * to no deep link, or to a name not handled here, are ignored.
 */
package com.raldatra.android.content;

import android.app.TaskStackBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.raldatra.android.HomeActivity;
import com.raldatra.android.PnrDetailsActivity;
import com.raldatra.android.app.WearableDataListener;
import com.raldatra.android.util.DeepLinks;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.google.android.gms.wearable.DataMap;

public class WearableListenerService extends WearableDataListener {
    private static final String TAG = Logger.truncateTag("WearableListenerService");

    /** The id of the wake lock (common.WakeLockManager) held while an intent's work is pending. */
    public static final String EXTRA_WAKE_LOCK_ID = "com.raldatra.android.extra.WAKE_LOCK_ID";

    public WearableListenerService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onDataItemChanged(Uri uri, DataMap dataItem) {
        String deepLink = DeepLinks.toDeepLink(uri);
        if (deepLink == null) {
            return;
        }

        // Both IDs must be non-empty; otherwise the event is dropped without opening anything.
        if (deepLink.equals("open-companion")) {
            String pnrId = dataItem.getString("arg:pnrId");
            String folderId = dataItem.getString("arg:folderId");
            if (!TextUtils.isEmpty(pnrId) && !TextUtils.isEmpty(folderId)) {
                final TaskStackBuilder builder = TaskStackBuilder.create(this);
                // The tracking context records the path "notification" then "wear" for this
                // launch.
                builder.addNextIntent(PnrDetailsActivity.pnrDetailsFolderIntent(this, new TrackingContext(TrackingPath.of("notification", "wear")), pnrId, folderId, false));
                builder.startActivities();
            }
        } else if (deepLink.equals("open-application")) {
            final TaskStackBuilder builder = TaskStackBuilder.create(this);
            builder.addNextIntent(HomeActivity.createIntent(this));
            builder.startActivities();
        }
    }

    @Override
    protected void onDataItemDeleted(Uri uri, DataMap dataItem) {
        String deepLink = DeepLinks.toDeepLink(uri);
        if (deepLink == null) {
            return;
        }

        if (deepLink.equals("show-companion")) {
            // The folder ID comes from path level one and the PNR ID from path level three. Only
            // the folder ID is required, so the broadcast may carry an empty or null PNR ID.
            final String folderId = DeepLinks.DeepLinkPaths.getPathLevelOne(uri);
            final String pnrId = DeepLinks.DeepLinkPaths.getPathLevelThree(uri);

            if (!TextUtils.isEmpty(folderId)) {
                sendBroadcast(CompanionReceiver.createDeleteNotificationIntent(this, pnrId, folderId));
            }
        }
    }
}
