/*
 * Follows the watch's open-on-phone request from the tap to the phone. The tap must schedule job
 * 1002 for CompanionSenderService, with the open-application intent as its work, while holding a
 * wake lock. Running the sender's work must release that lock. The phone's
 * WearableListenerService, given a data item on the open-application path, must start
 * HomeActivity. RecordingJobScheduler and PhoneListener capture what Robolectric would otherwise
 * drop, and Sender exposes onHandleWork to the test.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchOpenOnPhoneTest.RecordingJobScheduler.class)
public class WatchOpenOnPhoneTest {

    /** Keeps the work enqueued with each job (Robolectric's JobScheduler keeps only the job). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static and shared by every test of the class; nothing here clears it, so the test reads
         * the first item ever enqueued.
         */
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // Records the item, then delegates, so the job still shows as pending to
            // getPendingJob.
            work.add(item);
            return super.enqueue(job, item);
        }
    }

    /**
     * Hands a data item the watch wrote to the phone's listener, as the data layer would, and keeps the task stack it
     * starts (Robolectric does not record startActivities from a service on this SDK).
     */
    static class PhoneListener extends WearableListenerService {
        /**
         * Null until the listener starts activities; the tests reset it to null to detect that
         * nothing was started.
         */
        Intent[] started;

        @Override
        public int startActivitiesAsUser(Intent[] intents, android.os.Bundle options, android.os.UserHandle user) {
            // Keeps the intents and starts nothing, returning 0 to the caller.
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
        SearchJobTest.tap(watch.findViewById(R.id.btn_open_on_phone));

        // If the tap scheduled nothing under 1002, job is null and the next assertion throws.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1002);
        assertEquals(CompanionSenderService.class.getName(), job.getService().getClassName());
        Intent request = RecordingJobScheduler.work.get(0).getIntent();
        assertEquals(CompanionSenderService.createOpenApplicationIntent(app).getAction(), request.getAction());
        // The latest wake lock created is taken to be the one guarding the request.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        // The sender's work releases the lock whatever the data layer answers.
        ServiceController<Sender> sender = Robolectric.buildService(Sender.class).create();
        final Intent work = request;
        // The work runs on its own thread, and join makes the release check see the finished work.
        Thread worker = new Thread(() -> sender.get().handle(work));
        worker.start();
        worker.join();
        assertFalse(lock.isHeld());
        sender.destroy();

        // On the phone, the item on the open-application path opens the home screen.
        PhoneListener phone = Robolectric.buildService(PhoneListener.class).create().get();
        // Only the path matters here; the item carries an empty DataMap.
        phone.deliver(Uri.parse("wear://watch-node/open-application"), new DataMap());
        // started is read without a null check, so a listener that starts nothing fails with an
        // exception here.
        Intent opened = phone.started[0];
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
    }

    static class Sender extends CompanionSenderService {
        /**
         * Lets the test call onHandleWork directly with the recorded intent.
         */
        void handle(Intent intent) {
            onHandleWork(intent);
        }
    }
}
