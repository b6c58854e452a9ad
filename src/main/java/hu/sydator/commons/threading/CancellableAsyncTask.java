package hu.sydator.commons.threading;

import android.os.AsyncTask;

import logging.Logger;

/**
 * Simple wrapper class to make sure all asynctask correctly handle cancel behaviour.
 *
 * Subclasses either override doInBackground and onPostExecute, or call, onSuccess and onFailure:
 * what call returns goes to onSuccess and what it throws to onFailure.
 */
@Deprecated
public abstract class CancellableAsyncTask<Params,Progress,Result> extends AsyncTask<Params,Progress,Result> implements Cancellable {

	private Exception failure;

	@Override
	public void cancel() {
		// Passing true also interrupts the worker thread if the task is already running.
		cancel(true);
	}

	public Result call(Params... params) throws Exception {
		return null;
	}

	public void onSuccess(Result result) {
	}

	public void onFailure(Exception e) {
		Logger.error(getClass().getSimpleName(), e);
	}

	@Override
	protected Result doInBackground(Params... params) {
		try {
			return call(params);
		} catch (Exception e) {
			failure = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (failure != null) {
			onFailure(failure);
		} else {
			onSuccess(result);
		}
	}

	@SafeVarargs
	public final CancellableAsyncTask<Params, Progress, Result> executeAndReturn(Params... params) {
		executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		return this;
	}

}
