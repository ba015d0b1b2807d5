package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import com.google.android.gms.wearable.DataMap;
import com.raldatra.android.content.CompanionSenderService;
import com.raldatra.android.content.WearableListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class WatchOpenOnPhoneTest {

    /**
     * Hands a data item the watch wrote to the phone's listener, as the data layer would, and keeps the task stack it
     * starts (Robolectric does not record startActivities from a service on this SDK).
     */
    static class PhoneListener extends WearableListenerService {
        Intent[] started;

        @Override
        public int startActivitiesAsUser(Intent[] intents, android.os.Bundle options, android.os.UserHandle user) {
            started = intents;
            return 0;
        }

        void deliver(Uri uri, DataMap item) {
            onDataItemChanged(uri, item);
        }
    }

    @Test
    public void openOnPhoneSendsTheRequestUnderAWakeLockAndThePhoneOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity watch = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).setClass(app, MainActivity.class))
                .setup().get();
        watch.findViewById(R.id.btn_open_on_phone).performClick();

        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(CompanionSenderService.class.getName(), request.getComponent().getClassName());
        assertEquals(CompanionSenderService.createOpenApplicationIntent(app).getAction(), request.getAction());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        // The sender's work releases the lock whatever the data layer answers.
        ServiceController<Sender> sender = Robolectric.buildService(Sender.class).create();
        final Intent work = request;
        Thread worker = new Thread(() -> sender.get().handle(work));
        worker.start();
        worker.join();
        assertFalse(lock.isHeld());
        sender.destroy();

        // On the phone, the item on the open-application path opens the home screen.
        PhoneListener phone = Robolectric.buildService(PhoneListener.class).create().get();
        phone.deliver(Uri.parse("wear://watch-node/open-application"), new DataMap());
        Intent opened = phone.started[0];
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
    }

    static class Sender extends CompanionSenderService {
        void handle(Intent intent) {
            onHandleWork(intent);
        }
    }
}
