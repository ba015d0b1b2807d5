// Stand-in for the proximity SDK's own WifiLoader (missing from the tree): loads the Wi-Fi networks with
// campaigns from the SDK's server on ProximityService's Wi-Fi handler.
package com.rennetec.library;

import android.content.Context;

import org.json.JSONObject;

public class WifiLoader {
    private final Context context;

    public final Runnable loadTask;

    public WifiLoader(Context context) {
        this.context = context;
        this.loadTask = sharedTask(context);
    }

    private static LoadTask shared;

    /** One task per application, so a new loader can remove a scheduled load (handlers match by identity). */
    private static synchronized LoadTask sharedTask(Context context) {
        if (shared == null || shared.context != context.getApplicationContext()) {
            shared = new LoadTask(context);
        }
        return shared;
    }

    public void schedule(long delayMillis) {
        ProximityService.wifiHandler.removeCallbacks(loadTask);
        ProximityService.wifiHandler.postDelayed(loadTask, delayMillis);
    }

    private static final class LoadTask implements Runnable {
        private final Context context;

        LoadTask(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            new Thread(() -> {
                JSONObject data = new RestClient(context).getObject("wifi");
                if (data != null) {
                    WifiNetworkList.getInstance(context).load(data.optJSONArray("networks"), data.optInt("tracking"));
                }
                TimerStore.getInstance(context).setWifiLoadTime(System.currentTimeMillis() + 60 * 60 * 1000L);
            }).start();
        }
    }
}
