/*
 * Runs each start command of a started service as a cancellable task on a three-thread pool. A
 * start intent must carry a task id extra, which TaskIntent.create fills with a random UUID. The
 * subclass's createTask builds the task, which is registered under that id and then executed. When
 * a task finishes or is found cancelled, the main thread schedules stopSelf for its start id after
 * a delay: 10 seconds, unless the constructor sets another value. cancelTask removes a task and
 * sets its flag, and the flag is checked only before and after process runs.
 */
package com.raldatra.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.raldatra.android.util.Logger;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class TaskIntentService extends BaseService {
    private static final String TAG = Logger.truncateTag("BaseBoundIntentService");
    private final static long DEFAULT_STOP_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(10);

    /**
     * At most three tasks run at once; further tasks wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final long stopDelayMillis;
    private final android.os.Handler mainHandler = new android.os.Handler(
        Looper.getMainLooper()
    );

    /**
     * Maps task id to running task; startTask, cancelTask and anyMatch hold its lock around each
     * access.
     */
    private final androidx.collection.ArrayMap<String, Task> runningTasks = new androidx.collection.ArrayMap<>();

    public TaskIntentService() {
        this(DEFAULT_STOP_DELAY_MILLIS);
    }

    public TaskIntentService(long stopDelayMillis) {
        this.stopDelayMillis = stopDelayMillis;
    }

    static String getTag() {
        return TAG;
    }

    protected abstract Task createTask(Intent intent, String action, int startId);

    private void handleIntent(Intent intent, int startId) {
        if (intent != null) {
            // A start intent without the task id extra fails here, before any task is built.
            if (!intent.hasExtra("com.raldatra.android.extra.TASK_ID")) {
                throw new IllegalArgumentException("taskId null or empty");
            }

            Task task = createTask(intent, intent.getAction(), startId);
            if (task == null) {
                throw new UnsupportedOperationException();
            }
            startTask(task);
        } else {
            stopSelf(startId);
        }
    }

    private void startTask(Task task) {
        // Registered before execution so cancelTask can find a task still waiting in the pool's
        // queue; such a task then exits at its first check in run.
        synchronized (runningTasks) {
            runningTasks.put(task.getTaskId(), task);
        }
        executor.execute(task);
    }

    /**
     * Returns false for an unknown or already finished id. Cancelling only sets a flag, so a task
     * already inside process keeps going unless process polls isCancelled.
     */
    public boolean cancelTask(String taskId) {
        synchronized (runningTasks) {
            Task task = runningTasks.remove(taskId);

            if (task != null) {
                Logger.logDebug(TAG, "Task#" + taskId + " cancelling...");

                task.cancel();
                return true;
            }
        }
        return false;
    }

    public boolean anyMatch(Predicate<Task> predicate) {
        synchronized (runningTasks) {
            // Tests a copy of the values taken while holding the lock.
            return Stream.of(new ArrayList<>(runningTasks.values())).anyMatch(predicate);
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        handleIntent(intent, startId);
        // A null intent from a sticky restart starts nothing, and handleIntent requests a stop.
        return START_STICKY;
    }

    public abstract class Task implements Runnable {
        private final Intent intent;
        private final String taskId;
        private final int startId;

        private boolean cancelled;

        public Task(Intent intent, int startId) {
            this.intent = intent;
            this.taskId = ObjectUtils.checkNotNullObject(intent.getStringExtra("com.raldatra.android.extra.TASK_ID"));
            this.startId = startId;
        }

        public void cancel() {
            this.cancelled = true;
        }

        public String getTaskId() {
            return taskId;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        protected abstract void process(Intent intent);

        @Override
        public void run() {
            if (isCancelled()) {
                Logger.logDebug(getTag(), "Task#" + getTaskId() + " cancelled before starting");
                // cancelTask has already removed this task from runningTasks, so only the stop
                // request is left to schedule.
                mainHandler.postDelayed(new StopSelfRunnable(startId), stopDelayMillis);
                return;
            }
            try {
                Logger.logDebug(getTag(), "Task#" + getTaskId() + " onHandleIntent");
                process(intent);
            } catch (RuntimeException e) {
                if (!isCancelled()) {
                    Logger.logErrorWithThrowable(
                        getTag(),
                        "An error occurred while processing the Intent",
                        e
                    );
                    FirebaseCrashlytics.getInstance().recordException(e);
                    throw e;
                } else {
                    Logger.logDebug(getTag(), "Task#" + getTaskId() + " cancelled before crashing");
                }
            } finally {
                // A cancelled task never posts a result, so its stop runnable is scheduled directly.
                if (!isCancelled()) {
                    mainHandler.post(
                        new PostResultRunnable(this)
                    );
                } else {
                    Logger.logDebug(getTag(), "Task#" + getTaskId() + " cancelled before posting result");
                    mainHandler.postDelayed(new StopSelfRunnable(startId), stopDelayMillis);
                }
            }
        }
    }

    private final class PostResultRunnable implements Runnable {
        private final Task task;

        private PostResultRunnable(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Runs on the main thread and drops the finished task before its stop request is
            // scheduled.
            runningTasks.remove(task.getTaskId());
            mainHandler.postDelayed(new StopSelfRunnable(task.startId), stopDelayMillis);
        }
    }

    private final class StopSelfRunnable implements Runnable {
        private final int startId;

        private StopSelfRunnable(int startId) {
            this.startId = startId;
        }

        @Override
        public void run() {
            // stopSelf(int) stops the service only when startId is the most recent start it
            // received, so a finished task does not stop the service while a later start is still
            // running.
            stopSelf(startId);
        }
    }

    public static class TaskIntent extends Intent {
        private TaskIntent(Context context, Class<?> cls) {
            super(context, cls);
        }

        public static TaskIntent create(Context context, Class<? extends TaskIntentService> cls) {
            TaskIntent intent = new TaskIntent(context, cls);
            // The random id passes the extra check in handleIntent and the null check in the Task
            // constructor.
            intent.putExtra("com.raldatra.android.extra.TASK_ID", UUID.randomUUID().toString());
            return intent;
        }

        public String getTaskId() {
            return getStringExtra("com.raldatra.android.extra.TASK_ID");
        }
    }
}
