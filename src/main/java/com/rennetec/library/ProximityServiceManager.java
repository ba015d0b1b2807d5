/*
 * Receives system broadcasts and, on boot, power changes or device unlock, starts ProximityService
 * with a bootstrap command if the auto-start setting allows it, after first refreshing that
 * setting from an optional configuration class. On an install-referrer broadcast it refreshes the
 * same configuration and hands the referrer string to a background thread that runs
 * ReferrerHandler. The context field is set in onReceive and read later by InstallReferrerTask on
 * that thread, so it must be assigned before the thread starts.
 */
package com.rennetec.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class ProximityServiceManager extends BroadcastReceiver {

    private static final String TAG = "ProximitySDK";

    private Context context;
    @Override
    public void onReceive(Context context, Intent mIntent) {

        // When the debug flag is on, handling of the broadcast blocks until a debugger attaches.
        if (DebugFlags.waitForDebugger) {
            Debug.waitForDebugger();
        }

        String action = mIntent.getAction();

        if (DebugFlags.logging )
            Log.i(TAG, "ProximityServiceManager received action to start service " + action);

        // Stored before either branch, so the referrer branch and the background task both see
        // this broadcast's context.
        this.context = context;

        if ((Intent.ACTION_BOOT_COMPLETED.equals(action)) ||
                (Intent.ACTION_POWER_CONNECTED.equals(action)) ||
                (Intent.ACTION_POWER_DISCONNECTED.equals(action)) ||
                (Intent.ACTION_USER_PRESENT.equals(action))) {

            ProximitySettings settings = ProximitySettings.getInstance();

            readAutoStartConfig(context, settings);

            if (settings.isServiceAutoStart()) {
                Intent serviceIntent = new Intent(context, ProximityService.class);
                serviceIntent.setAction("com.smartwhere.proximity.servicecommand");
                serviceIntent.putExtra ("command", "bootstrap");
                context.startService(serviceIntent);
                // The action variable is reused as the log message, so the log call below records
                // the outcome whether or not DebugFlags.logging is set.
                action = "starting service via ProximityServiceManager";
            }
            else
                action = "ProximityServiceManager - SERVICE_AUTO_START disabled";

            Log.i(TAG,action);

        } else if (action.equals("com.android.vending.INSTALL_REFERRER")) {

            ProximitySettings settings = ProximitySettings.getInstance();

            readAutoStartConfig(this.context, settings);

            try {
                String referrer = mIntent.getStringExtra("referrer");
                if (DebugFlags.logging) Log.d("REFERRER", "ReferrerReceiver. " + referrer);
                // The handler runs on its own thread, so onReceive returns without waiting for it.
                Runnable task = new InstallReferrerTask(referrer);
                Thread taskThread = new Thread(task);
                taskThread.start();

            } catch (Exception e) {
                Log.d("REFERRER", "ReferrerReceiver. Exception " + e.getMessage());
                e.printStackTrace();
            }
        }

    }

    private void readAutoStartConfig(Context context, ProximitySettings settings)
    {
        try {
                // Expects the host app to provide a class named after its own package; for
                // example, package a.b gives a.b.ProximityConfiguration.
                String pClassName = context.getPackageName() + ".ProximityConfiguration";
                Log.i(TAG,"Reading Proximity Configuration class " + pClassName);

                Class<?> pClass = Class.forName(pClassName);
                try {
                    // The field is static, so the object argument to get is ignored, and a
                    // primitive boolean comes back boxed before the cast. If the class or the
                    // field is missing, the stored auto-start setting is left as it was.
                    boolean currentValue = (Boolean)(pClass.getField("SERVICE_AUTO_START")).get(pClass);
                    settings.setServiceAutoStart(currentValue);
                    if (DebugFlags.logging)
                        Log.i(TAG, "Set ProximityConfiguration Class value SERVICE_AUTO_START to "+ String.valueOf(currentValue));
                } catch (NoSuchFieldException e) {
                    if (DebugFlags.logging)
                        Log.i(TAG, "No ProximityConfiguration Class value SERVICE_AUTO_START");
                } catch (IllegalAccessException e) {
                    if (DebugFlags.logging)
                        Log.i(TAG, "No ProximityConfiguration illegal access.");
                    e.printStackTrace();
                }

        } catch (ClassNotFoundException e) {
            if (DebugFlags.logging)
                Log.i(TAG, "No ProximityConfiguration Class found.");
        } catch (IllegalArgumentException e) {
            if (DebugFlags.logging)
                Log.i(TAG, "No ProximityConfiguration illegal argument.");
            e.printStackTrace();
        }

        // Runs whether or not the configuration lookup succeeded, and a null result adds nothing
        // to the tracker.
        HashMap<String, String> params= InstallParams.load(context);
        if (params!=null)
            InstallTracker.getInstance().addParams(params);
    }

    public class InstallReferrerTask implements Runnable {

        private final String referrer;

        InstallReferrerTask(String referrer) {
            this.referrer = referrer;
        }
        @Override
        public void run() {
            // Gives this new thread a Looper, which Android requires before a Handler can be
            // created on it.
            Looper.prepare();
            if (DebugFlags.logging) Log.i(TAG, "InstallTracking - starting.");
            ReferrerHandler referrerHandler = new ReferrerHandler(context);
            referrerHandler.handleReferrer(referrer);
        }
    }
}
