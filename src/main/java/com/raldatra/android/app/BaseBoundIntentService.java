/*
 * Runs each start command's intent as a Task on a pool of three threads, and stops the service for
 * that start ID a set delay after the task ends or is cancelled. onStartCommand hands the intent
 * to startTask, which requires the task-ID extra set by TaskIntent.create, asks the subclass's
 * createTask for a Task, records it in the tasks map under that ID and queues it on the executor.
 * A task that ends without being cancelled posts a PostResultRunnable to the main thread, which
 * drops it from the map and schedules a StopSelfRunnable. cancelTask removes and flags a task from
 * any thread, and all map access synchronizes on the map itself.
 */
package com.raldatra.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import androidx.collection.ArrayMap;

import com.raldatra.android.util.LogUtils;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A base class for intent services running their tasks in a thread pool.
 */
public abstract class BaseBoundIntentService extends BaseService {

    /**
     * An intent used to start tasks. To start a task you should do:
     * <pre>
     * final Context context = ...
     * final MyService.TaskIntent intent = BaseBoundIntentService.TaskIntent.create(context, MyService.class);
     * intent.setAction(MyService.ACTION_STOP);</pre>
     * <p/>
     * The intent provides a way to retrieve the task's ID via the {@link #getTaskId()} method.
     */
    public static class TaskIntent extends Intent {

        /**
         * Each intent made here gets a fresh random UUID string as its task ID, which startTask
         * demands and Task reads back; an intent built any other way has no such extra and
         * startTask throws.
         */
        public static TaskIntent create(Context context, Class<? extends BaseBoundIntentService> service) {
            TaskIntent taskIntent = new TaskIntent(context, service);
            taskIntent.putExtra(EXTRA_TASK_ID, UUID.randomUUID().toString());

            return taskIntent;
        }

        /**
         * Private, so TaskIntent instances come only from create and always carry an ID.
         */
        private TaskIntent(Context packageContext, Class<?> cls) {
            super(packageContext, cls);
        }

        public String getTaskId() {
            return getStringExtra(EXTRA_TASK_ID);
        }
    }

    /** A representation of a task. */
    public abstract class Task implements Runnable {

        private final Intent intent;
        private final String taskId;
        /**
         * Start ID from onStartCommand, passed later to stopSelf(int), which stops the service
         * only when it is the most recent start ID, so a newer start keeps it alive.
         */
        private final int startId;

        /**
         * Set by cancel; run checks it before onHandleIntent, when onHandleIntent throws, and
         * before posting the result.
         */
        private boolean cancelled;

        public Task(Intent intent, int startId) {
            this.intent = intent;
            // The ID becomes the task's key in the tasks map and in cancelTask.
            this.taskId = ObjectUtils.checkNotNull(intent.getStringExtra(EXTRA_TASK_ID));
            this.startId = startId;
        }

        /**
         * Called on a pool thread, never on the main thread.
         */
        protected abstract void onHandleIntent(Intent intent);

        public String getTaskId() {
            return taskId;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** Marks the task as cancelled. It will not do anything after it will be run in its thread. */
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // A task cancelled while still queued does no work and posts nothing; cancelTask has
            // already removed it and scheduled the stop.
            if (isCancelled()) {
                LogUtils.logDebug(LOG_TAG, "Task#" + getTaskId() + " cancelled before starting");
                return;
            }

            try {
                LogUtils.logDebug(LOG_TAG, "Task#" + getTaskId() + " onHandleIntent");
                onHandleIntent(intent);
            } catch (RuntimeException ex) {
                // A RuntimeException from a live task is logged, recorded with Firebase
                // Crashlytics and rethrown on the pool thread; one from a task cancelled meanwhile
                // is only logged at debug level.
                if (!isCancelled()) {
                    LogUtils.logError(LOG_TAG, "An error occurred while processing the Intent", ex);
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
                    throw ex;
                } else {
                    LogUtils.logDebug(LOG_TAG, "Task#" + getTaskId() + " cancelled before crashing");
                }
            } finally {
                // The finally block also runs after the rethrow, so a failed task still posts its
                // result and the service still gets its delayed stop.
                if (!isCancelled()) {
                    mainHandler.post(new PostResultRunnable(this));
                } else {
                    LogUtils.logDebug(LOG_TAG, "Task#" + getTaskId() + " cancelled before posting result");
                }
            }
        }
    }

    /**
     * Runs on the main thread: after removal, anyMatch no longer sees the task and a late
     * cancelTask for its ID returns false.
     */
    private final class PostResultRunnable implements Runnable {

        private final Task task;

        private PostResultRunnable(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            synchronized (tasks) {
                tasks.remove(task.getTaskId());
            }
            // The stop waits stopDelayMs, 10 seconds by default, so a start command arriving
            // meanwhile carries a newer start ID and the older stopSelf call does not stop the
            // service.
            mainHandler.postDelayed(new StopSelfRunnable(task.startId), stopDelayMs);
        }
    }

    private final class StopSelfRunnable implements Runnable {

        private final int startId;

        private StopSelfRunnable(int startId) {
            this.startId = startId;
        }

        @Override
        public void run() {
            stopSelf(startId);
        }
    }

    private static final String LOG_TAG = LogUtils.makeLogTag("BaseBoundIntentService");
    private static final long DEFAULT_STOP_DELAY_MS = TimeUnit.SECONDS.toMillis(10);
    private static final String EXTRA_TASK_ID = "com.raldatra.android.extra.TASK_ID";

    private final long stopDelayMs;

    /**
     * Bound to the main looper, so result handling and every stop run on the main thread whatever
     * pool thread finished.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor;

    /**
     * Task ID to live task; touched from the main thread and from callers of cancelTask and
     * anyMatch, so every access holds the map's own lock.
     */
    private final ArrayMap<String, Task> tasks;

    public BaseBoundIntentService() {
        this(DEFAULT_STOP_DELAY_MS);
    }

    public BaseBoundIntentService(long stopDelayMs) {
        // At most three tasks run at once; the rest wait in the executor's queue.
        this.executor = Executors.newFixedThreadPool(3);
        this.tasks = new ArrayMap<>();
        this.stopDelayMs = stopDelayMs;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startTask(intent, startId);
        // With START_STICKY the system may restart the service with a null intent, for which
        // startTask requests a stop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown lets running and queued tasks finish but rejects new ones.
        executor.shutdown();

        super.onDestroy();
    }

    private void startTask(Intent intent, int startId) {
        // A null intent comes from a sticky restart, starts nothing and stops the service.
        if (intent != null) {
            // The intent must come from TaskIntent.create; a missing ID throws
            // IllegalArgumentException on the main thread.
            if (!intent.hasExtra(EXTRA_TASK_ID)) {
                throw new IllegalArgumentException("taskId null or empty");
            }

            // A null from createTask means the action is not handled, and the start fails with
            // UnsupportedOperationException.
            final Task task = createTask(intent, intent.getAction(), startId);
            if (task != null) {
                submitTask(task);
            } else {
                throw new UnsupportedOperationException();
            }
        } else {
            // Only a sticky restart brings a null intent; with nothing to run, that start ID is
            // stopped at once.
            stopSelf(startId);
        }
    }

    private void submitTask(Task task) {
        synchronized (tasks) {
            // The task is added before it is queued, so anyMatch and cancelTask can see it before
            // it finishes and removes itself.
            tasks.put(task.getTaskId(), task);
        }
        executor.execute(task);
    }

    public boolean anyMatch(Predicate<Task> predicate) {
        synchronized (tasks) {
            // Only tasks still in the map are tested: submitted and not yet finished or cancelled.
            // The predicate runs while the lock is held.
            return Stream.of(new ArrayList<>(tasks.values())).anyMatch(predicate);
        }
    }

    public boolean cancelTask(String taskId) {
        synchronized (tasks) {
            final boolean cancelled;

            // Removing under the lock makes cancellation happen once: a second call with the same
            // ID, or a call after the result was posted, finds nothing and returns false.
            final Task task = tasks.remove(taskId);
            if (task == null) {
                cancelled = false;
            } else {
                LogUtils.logDebug(LOG_TAG, "Task#" + taskId + " cancelling...");
                task.cancel();
                // A cancelled task never posts a result, so the delayed stop for its start ID is
                // scheduled here in its place.
                mainHandler.postDelayed(new StopSelfRunnable(task.startId), stopDelayMs);
                cancelled = true;
            }

            return cancelled;
        }
    }

    /**
     * Returns the task for the intent's action, or null when the action is not supported.
     */
    protected abstract Task createTask(Intent intent, String action, int startId);
}
