/*
 * Runs queued tasks concurrently on a fixed thread pool and folds their failures into one checked
 * exception of type E. Callers add tasks with addTask, then call execute, which submits every
 * task, shuts the pool down and waits up to one minute. Worker threads store the last failure of
 * type E and the last failure of any other type in shared fields. execute and getReason read those
 * fields after the wait, and when several tasks fail, only the last stored one is kept.
 */
package de.meldalio.entertaintv.services.util;

import android.os.SystemClock;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ThrowingParallelExecutor<E extends Exception> {

    private static final String TAG = "ThrowingParallelExecutor";

    private final Class<E> exceptionClass;
    private final ExecutorService service;
    private final List<Task<E>> tasks = new ArrayList<>();
    private final E exceptionToThrowOnError;
    private E exception;
    private Exception genericException; // RuntimeException

    public ThrowingParallelExecutor(Class<E> exceptionClass, E exceptionToThrowOnError) {
        // Sizes the pool to the number of available processors.
        this(Runtime.getRuntime().availableProcessors(), exceptionClass, exceptionToThrowOnError);
    }

    public ThrowingParallelExecutor(int threadPoolSize, Class<E> exceptionClass, E exceptionToThrowOnError) {
        service = Executors.newFixedThreadPool(threadPoolSize);
        this.exceptionClass = exceptionClass;
        this.exceptionToThrowOnError = exceptionToThrowOnError;
    }

    public ThrowingParallelExecutor<E> addTask(Task<E> task) {
        if (task != null) {
            tasks.add(task);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public void execute() throws E {
        long startTime = SystemClock.elapsedRealtime();

        for (Task<E> task : tasks) {
            service.execute(() -> {
                try {
                    Logger.debug(TAG, Thread.currentThread().getName());
                    task.run();
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                    if (exceptionClass.isInstance(e)) {
                        exception = (E) e;
                    } else {
                        genericException = e;
                    }
                }
            });
        }

        // After shutdown the pool takes no new tasks, so execute works once per instance. Tasks
        // already queued still run to completion and are not interrupted.
        service.shutdown();
        try {
            boolean isTerminated = service.awaitTermination(1, TimeUnit.MINUTES);

            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
            Logger.debug(TAG, "Done in " + elapsedTime + "ms");

            // Anything thrown in this try, including the throws below, lands in the catch, which
            // prefers a recorded E. So a timeout or interruption while some task failed with E
            // surfaces that E. Otherwise a timeout, interruption or non-E failure surfaces
            // exceptionToThrowOnError, and full success throws nothing.
            if (!isTerminated) {
                throw exceptionToThrowOnError;
            } else if (exception != null) {
                throw exception;
            } else if (genericException != null) {
                throw exceptionToThrowOnError;
            }
        } catch (Exception e) {
            if (exception != null) {
                throw exception;
            } else {
                throw exceptionToThrowOnError;
            }
        }
    }

    /**
     * Returns the message of the recorded E, or an empty string. Failures of other types are not
     * reflected here.
     */
    public String getReason() {
        return exception != null ? exception.getMessage() : "";
    }

    /**
     * Unit of work whose run may throw E. execute also catches any other exception it throws.
     */
    public interface Task<E extends Exception> {
        void run() throws E;
    }
}
