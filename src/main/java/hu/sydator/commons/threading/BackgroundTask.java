package hu.sydator.commons.threading;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import logging.Logger;

/**
 * A background task in the call/onSuccess/onFailure style, apart from AsyncTask: call runs on an
 * executor, and its result goes to onSuccess, or what it threw to onFailure, on the main thread.
 * Once cancelled, neither is called.
 */
public abstract class BackgroundTask<Params, Progress, Result> implements Cancellable {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private volatile boolean cancelled;
	private volatile FutureTask<Void> future;

	public abstract Result call(Params... params) throws Exception;

	public void onSuccess(Result result) {
	}

	public void onFailure(Exception e) {
		Logger.error(getClass().getSimpleName(), e);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void cancel() {
		cancelled = true;
		FutureTask<Void> task = future;
		if (task != null) {
			task.cancel(true);
		}
	}

	@SafeVarargs
	public final BackgroundTask<Params, Progress, Result> executeAndReturn(Params... params) {
		return executeAndReturn(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	@SafeVarargs
	public final BackgroundTask<Params, Progress, Result> executeAndReturn(Executor executor, final Params... params) {
		future = new FutureTask<>(() -> run(params), null);
		executor.execute(future);
		return this;
	}

	private void run(Params[] params) {
		Result result = null;
		Exception failure = null;
		try {
			result = call(params);
		} catch (Exception e) {
			failure = e;
		}
		final Result finalResult = result;
		final Exception finalFailure = failure;
		MAIN.post(() -> {
			if (cancelled) {
				return;
			}
			if (finalFailure != null) {
				onFailure(finalFailure);
			} else {
				onSuccess(finalResult);
			}
		});
	}
}
