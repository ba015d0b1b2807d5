// Stand-in for the proximity SDK's own ApplicationDataRunner (missing from the tree): loads the application
// data from the SDK's server (campaign beacon uuids, mapped actions, dormant flag, reload interval) when due,
// then again after the interval.
package com.rennetec.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationDataRunner {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            new Thread(ApplicationDataRunner.this::load).start();
        }
    };

    public ApplicationDataRunner(Context context) {
        this.context = context;
    }

    public void start(long delayMillis) {
        handler.removeCallbacks(loadTask);
        handler.postDelayed(loadTask, delayMillis);
    }

    public void stop() {
        handler.removeCallbacks(loadTask);
    }

    void load() {
        JSONObject data = new RestClient(context).getObject("application");
        long interval = 60 * 60 * 1000L;
        if (data != null) {
            HashSet<String> uuids = new HashSet<>();
            JSONArray list = data.optJSONArray("beacon_uuids");
            for (int i = 0; list != null && i < list.length(); i++) {
                uuids.add(list.optString(i));
            }
            BeaconList.getInstance(context).setUuids(uuids);
            JSONObject mapped = data.optJSONObject("mapped_actions");
            if (mapped != null) {
                MappedActionStore.getInstance(context).save(mapped);
            }
            TimerStore.getInstance(context).setDormant(data.optBoolean("dormant"));
            interval = data.optLong("reload_minutes", 60) * 60 * 1000L;
        }
        TimerStore.getInstance(context).setApplicationDataLoadTime(System.currentTimeMillis() + interval);
        start(interval);
    }
}
