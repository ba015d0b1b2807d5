/*
 * Takes reminder action intents, queues each one with its start id, and handles the queue only
 * while client.c() returns true. The client is built from l with s.f and both listener objects in
 * onCreate, started with client.a(), and released with client.b() in onDestroy. flushPending is
 * package-visible and final, so other code in the package can drain the queue again later. A
 * dismiss action that carries a non-empty notification id becomes a Uri under the wear scheme,
 * which is passed with the client to s.a.a; a DismissResultCallback holding the start id is
 * attached to the result.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.raldatra.android.core.BaseWearService;
import com.raldatra.android.util.Logs;
import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.l;
import com.google.android.gms.common.api.m;
import com.google.android.gms.common.api.n;
import com.google.android.gms.wearable.s;

import java.util.LinkedList;
import java.util.Queue;

public class ReminderActionsService extends BaseWearService {

    static final String TAG = Logs.tagFor(ReminderActionsService.class);

    /**
     * First-in, first-out, so actions are handled in the order their start commands arrived;
     * entries leave only through flushPending.
     */
    private final Queue<PendingAction> pendingActions = new LinkedList<>();
    private final n connectionCallbacks = new ActionsConnectionCallbacks(this);
    private final m connectionFailedListener = new ActionsConnectionFailedListener(this);

    private k client;

    public static Intent dismissIntent(Context context, String pnrId) {
        return new Intent(context, ReminderActionsService.class)
                .setAction("com.raldatra.android.action.DISMISS_REMINDER")
                .putExtra("com.raldatra.android.extra.NOTIFICATION_ID", pnrId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built before any onStartCommand can run, so flushPending and showReminderOnWatch can use
        // client without a null check.
        client = new l(this)
                .a(s.f)
                .a(connectionFailedListener)
                .a(connectionCallbacks)
                .b();
        client.a();
    }

    @Override
    public void onDestroy() {
        client.b();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start is queued first, even one with an unknown action; handle simply ignores such
        // entries.
        pendingActions.add(new PendingAction(intent, startId));
        flushPending();
        // With START_NOT_STICKY the system does not restart the service with a null intent, so
        // handle never sees a null intent from a restart.
        return START_NOT_STICKY;
    }

    // actions queue up until the client is connected
    final void flushPending() {
        if (client.c()) {
            while (!pendingActions.isEmpty()) {
                handle(pendingActions.poll());
            }
        }
    }

    private void handle(PendingAction action) {
        Intent intent = action.intent;
        int startId = action.startId;

        String actionStr = intent.getAction();
        if (actionStr != null) {
            switch (actionStr) {
            case "com.raldatra.android.action.DISMISS_REMINDER": {
                String key = intent.getStringExtra("com.raldatra.android.extra.NOTIFICATION_ID");
                // A missing or empty id drops the action, and no callback is created for that
                // start id.
                if (!TextUtils.isEmpty(key)) {
                    showReminderOnWatch(startId, key);
                }
                break;
            }
            }
        }
    }

    /**
     * For pnrId "ABC123" the Uri has scheme wear and path /show-reminder/ABC123.
     */
    private void showReminderOnWatch(int startId, String pnrId) {
        Uri uri = new Uri.Builder()
                .scheme("wear")
                .appendPath("show-reminder")
                .appendPath(pnrId)
                .build();
        s.a.a(client, uri)
                .a(new DismissResultCallback(this, startId));
    }
}
