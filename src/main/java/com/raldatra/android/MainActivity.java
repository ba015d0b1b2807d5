/*
 * Waits for the WatchViewStub to report that its layout is inflated, and only then wires up the
 * open-on-phone button. A click builds an open-application intent and attaches a wake lock id to
 * it. It then enqueues that intent as work for CompanionSenderService.
 */
package com.raldatra.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raldatra.android.common.CloseOnStopActivity;
import com.raldatra.android.common.WakeLockManager;
import com.raldatra.android.content.CompanionSenderService;
import com.raldatra.android.widget.WatchViewStub;
import com.raldatra.android.widget.WatchViewStub.InflatedListener;

public class MainActivity extends CloseOnStopActivity {

    /**
     * The button is looked up only inside the inflation callback, after the stub reports its
     * layout is ready.
     */
    private final InflatedListener stubListener = new InflatedListener() {
        @Override
        public void onInflated(final WatchViewStub stub) {
            findViewById(R.id.btn_open_on_phone).setOnClickListener(clickListener);
        }
    };

    /**
     * Read by stubListener only when the callback runs, and by then construction has set this
     * field.
     */
    private final View.OnClickListener clickListener = view -> {
        final Intent intent = CompanionSenderService.createOpenApplicationIntent(MainActivity.this);
        // A wake lock id is attached to the intent before the work is enqueued with it.
        CompanionSenderService.enqueueWork(MainActivity.this, WakeLockManager.getInstance(MainActivity.this).attachWakeLockId(intent));
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.view_stub);
        // Registering the listener is the only setup here, so the button stays unwired until
        // inflation is reported.
        stub.setOnLayoutInflatedListener(stubListener);
    }
}
