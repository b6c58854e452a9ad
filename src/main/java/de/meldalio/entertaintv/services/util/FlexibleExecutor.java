/*
 * Runs Runnables on a delegate ExecutorService, optionally throttled by a shared RateLimiter, and
 * tells a Listener on the main thread when each task ends and when all submitted tasks have ended.
 * Tasks collect in a pending list through addTask, and start and every later addTask drain that
 * list into the wrapping RateLimitingExecutor, whose futures report back through onTaskFinished.
 * checkIfFinished compares success and failure counts with the submitted total, reports once per
 * total, and shuts the delegate down unless the executor is reusable. Each worker reads the rate
 * limit, strict spacing and preExecute hook just before its task runs.
 */
package de.meldalio.entertaintv.services.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.common.util.concurrent.AbstractListeningExecutorService;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.RateLimiter;

import logging.Logger;

import hu.sydator.commons.threading.Cancellable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Executor with the ability to execute tasks even after it started.
 * <p>
 * Can limit the number of queries per second.
 *
 */
public class FlexibleExecutor implements Cancellable {

    private static final int DEFAULT_THREAD_KEEP_ALIVE_TIME = 1;
    public final static double DEFAULT_MAX_PERMITS_PER_SECOND = 3d;
    private static final int DEFAULT_POOL_SIZE = Runtime.getRuntime().availableProcessors();

    /**
     * Pending tasks not yet handed to the delegate; addTask appends at the end and only checkQueue
     * removes, from the front.
     */
    private final List<Runnable> tasks = new CopyOnWriteArrayList<>();
    /**
     * Runnables whose future completed with a failure; this same list object is handed to
     * onServiceFinished.
     */
    private final List<Runnable> failedTasks = new CopyOnWriteArrayList<>();
    /**
     * Number of tasks handed to the delegate so far; the run counts as finished when failures plus
     * successes equal it.
     */
    private final AtomicInteger taskCount = new AtomicInteger();
    private final AtomicInteger successfulTaskCount = new AtomicInteger();
    private final AtomicBoolean isStarted = new AtomicBoolean();
    private final AtomicBoolean isReusable = new AtomicBoolean();
    private final AtomicBoolean isRateLimitingStrict = new AtomicBoolean();
    private final Listener listener;
    private final RateLimitingExecutor service;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Total last reported to onServiceFinished, -1 before any report; only read and written under
     * this object's lock in checkIfFinished.
     */
    private int reportedTaskCount = -1;

    public FlexibleExecutor(Listener listener) {
        // Default delegate: a fixed pool with one thread per available processor and an unbounded
        // queue, so submissions are not rejected for capacity.
        this(new ThreadPoolExecutor(
            DEFAULT_POOL_SIZE,
            DEFAULT_POOL_SIZE,
            DEFAULT_THREAD_KEEP_ALIVE_TIME,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>()
        ), listener);
    }

    public FlexibleExecutor(ExecutorService service, Listener listener) {
        this.service = new RateLimitingExecutor(service);
        this.service.setListener(listener);
        this.listener = listener;
    }

    private synchronized void checkIfFinished() {
        int total = taskCount.get();
        // The total guard stops a second report for the same count, e.g. two tasks finishing on
        // different threads and both seeing 2 == 2; a reusable executor reports again only after
        // more tasks raise the total.
        if (!service.isShutdown() && total != reportedTaskCount
                && failedTasks.size() + successfulTaskCount.get() == total) {
            reportedTaskCount = total;
            if (!isReusable.get()) {
                // A non-reusable executor ends after its first batch completes, and later addTask
                // calls are dropped because the service is shut down.
                service.shutdown();
            }
            if (listener != null) {
                // taskCount is read when the posted callback runs on the main thread, so it can
                // include tasks added after this check.
                mainHandler.post(() -> listener.onServiceFinished(taskCount.get(), failedTasks));
            }
        }
    }

    private synchronized void checkQueue() {
        if (!service.isShutdown() && !ServiceTools.isEmpty(tasks)) {
            // Snapshot the pending tasks; the total is raised by the whole batch before any submit
            // so a task that finishes early cannot make the finished check match a partial count.
            List<Runnable> batch = new ArrayList<>(tasks);
            taskCount.addAndGet(batch.size());
            for (Runnable task : batch) {
                enqueue(task);
            }
            // Remove exactly the submitted tasks from the front; tasks appended meanwhile by
            // addTask sit behind them and stay pending, e.g. a batch of 3 plus one added during
            // enqueue leaves 1.
            for (int i = 0; i < batch.size(); i++) {
                tasks.remove(0);
            }
        }
    }

    /**
     * submit wraps the task in a listenable future and passes that future to
     * RateLimitingExecutor.execute, so the future completes when the wrapped task does.
     */
    private void enqueue(final Runnable runnable) {
        // The callback runs directly on the completing thread, so it takes no rate permit and
        // does not run preExecute.
        Futures.addCallback(service.submit(runnable), new FutureCallback<Object>() {
            @Override
            public void onFailure(Throwable t) {
                onTaskFinished(runnable, t);
            }

            @Override
            public void onSuccess(@NullableDecl Object result) {
                onTaskFinished(runnable, null);
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Runs on the thread that completed the future; a null throwable means success. The counter or
     * list is updated before checkIfFinished so the last task sees the full count.
     */
    private void onTaskFinished(Runnable runnable, Throwable throwable) {
        if (throwable == null) {
            successfulTaskCount.incrementAndGet();
        } else {
            failedTasks.add(runnable);
        }
        if (listener != null) {
            mainHandler.post(() -> listener.onTaskFinished(runnable, throwable));
        }
        checkIfFinished();
    }

    public FlexibleExecutor addTask(Runnable task) {
        // Null tasks and tasks added after shutdown are dropped silently, yet pending tasks are
        // still drained if started.
        if (task != null && !service.isShutdown()) {
            tasks.add(task);
        }
        // Before start tasks only collect; after it each addition is submitted at once.
        if (isStarted.get()) {
            checkQueue();
        }
        return this;
    }

    /**
     * Stops service
     */
    @Override
    public void cancel() {
        // Shuts the delegate down; wrappers already queued then skip their task, since execute
        // checks isShutdown again before running it.
        service.shutdown();
    }

    /**
     * Counts tasks still waiting for start, not those queued in the delegate.
     */
    public int getUnqueuedTaskCount() {
        return tasks.size();
    }

    public boolean isShutdown() {
        return service.isShutdown();
    }

    /**
     * Sets the maximum permits per second.
     */
    public FlexibleExecutor setMaxPermitsPerSecond(double permitsPerSecond) {
        // Replaces the limiter; each worker reads the field once as it starts a task, so tasks
        // already waiting for a permit keep the old rate. Until this is called the field is null
        // and tasks are not throttled.
        service.rateLimiter = RateLimiter.create(permitsPerSecond);
        return this;
    }

    public FlexibleExecutor setPreExecute(ThrowingRunnable preExecute) {
        service.setPreExecute(preExecute);
        return this;
    }

    public FlexibleExecutor setReusable(boolean isReusable) {
        this.isReusable.set(isReusable);
        return this;
    }

    /**
     * If set to true, executor will wait until time passes since a task was executed
     * before executing a new one.
     * Otherwise, new task might be acquired immediately because of multithreading.
     * <p>
     * Attention: having this on true will possibly negatively affect responsiveness!
     */
    public FlexibleExecutor setStrictRateLimiting(boolean isRateLimitingStrict) {
        this.isRateLimitingStrict.set(isRateLimitingStrict);
        service.setStrictRateLimiting(isRateLimitingStrict);
        return this;
    }

    public List<Runnable> shutdownNow() {
        // Returns what the delegate had queued, which are the wrapping runnables built in execute
        // rather than the tasks given to addTask.
        return service.shutdownNow();
    }

    public FlexibleExecutor start() {
        // The flag is set before draining so tasks added from now on are submitted directly.
        isStarted.set(true);
        checkQueue();
        return this;
    }

    /**
     * Listening executor service whose execute wraps each task so that, on a delegate worker
     * thread, it waits for a rate permit, optionally keeps a gap after the previous task, runs
     * preExecute and then the task.
     */
    private static class RateLimitingExecutor extends AbstractListeningExecutorService {

        private static final String TAG_STRICT = "StrictLimiting";
        private final ExecutorService delegate;
        /**
         * Elapsed-realtime milliseconds at which a task last started running; 0 until the first
         * one.
         */
        private final AtomicLong lastTaskExecutedAt = new AtomicLong();
        private final AtomicBoolean isRateLimitingStrict = new AtomicBoolean();
        private RateLimiter rateLimiter;
        private Listener listener;
        private ThrowingRunnable preExecute;

        public RateLimitingExecutor(ExecutorService service) {
            this.delegate = service;
        }

        /**
         * Requires a non-null rateLimiter. The minimum gap is 1000 / rate ms, e.g. rate 3 gives
         * (long) 333.33 = 333 ms, so if the last task started 100 ms ago it sleeps 233 ms. On
         * interrupt it logs, restores the interrupt flag and returns without waiting the rest.
         */
        private void sleepIfNeeded() {
            long took = SystemClock.elapsedRealtime() - lastTaskExecutedAt.get();
            long need = (long) (1000 / rateLimiter.getRate());
            Logger.logFormatted(TAG_STRICT, "Last task was executed %dms ago", took);
            if (took < need) {
                long sleep = need - took;
                Logger.logFormatted(TAG_STRICT, "Need to sleep for %dms", sleep);
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    Logger.logThrowable(TAG_STRICT, e);
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            return delegate.awaitTermination(timeout, unit);
        }

        @Override
        public void execute(final Runnable runnable) {
            if (!delegate.isShutdown()) {
                delegate.execute(() -> {
                    // Local copy so the null check and acquire use the same limiter even if
                    // setMaxPermitsPerSecond replaces it meanwhile.
                    RateLimiter rateLimiter = this.rateLimiter;
                    if (rateLimiter != null) {
                        // Blocks this worker thread until a permit is available.
                        rateLimiter.acquire();
                        if (isRateLimitingStrict.get()) {
                            sleepIfNeeded();
                        }
                    }
                    // Checked again because the wait above can outlast a shutdown; a shut-down
                    // executor then skips both preExecute and the task.
                    if (!delegate.isShutdown()) {
                        ThrowingRunnable preExecute = this.preExecute;
                        if (preExecute != null) {
                            try {
                                preExecute.run();
                            } catch (Throwable t) {
                                // A preExecute failure skips the task; its future is cancelled
                                // so the task is still reported as failed.
                                if (runnable instanceof Future) {
                                    ((Future<?>) runnable).cancel(false);
                                }
                                return;
                            }
                        }
                        // Stamped before run so strict spacing counts from when a task starts, not
                        // from when it ends.
                        lastTaskExecutedAt.set(SystemClock.elapsedRealtime());
                        runnable.run();
                    }
                });
            }
        }

        @Override
        public boolean isShutdown() {
            return delegate.isShutdown();
        }

        @Override
        public boolean isTerminated() {
            return delegate.isTerminated();
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        public void setPreExecute(ThrowingRunnable preExecute) {
            this.preExecute = preExecute;
        }

        public void setStrictRateLimiting(boolean isRateLimitingStrict) {
            this.isRateLimitingStrict.set(isRateLimitingStrict);
        }

        @Override
        public void shutdown() {
            delegate.shutdown();
        }

        @Override
        public List<Runnable> shutdownNow() {
            return delegate.shutdownNow();
        }
    }

    /**
     * Both callbacks are posted to the main looper, so they run on the main thread, not on the
     * worker.
     */
    public interface Listener {
        void onServiceFinished(int count, List<Runnable> failedTasks);
        void onTaskFinished(Runnable task, Throwable throwable);
    }
}
