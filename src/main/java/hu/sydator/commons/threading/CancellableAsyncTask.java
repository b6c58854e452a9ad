package hu.sydator.commons.threading;

import android.os.AsyncTask;

/**
 * Simple wrapper class to make sure all asynctask correctly handle cancel behaviour.
 *
 */
@Deprecated
public abstract class CancellableAsyncTask<Params,Progress,Result> extends AsyncTask<Params,Progress,Result> implements Cancellable {

	@Override
	public void cancel() {
		// Passing true also interrupts the worker thread if the task is already running.
		cancel(true);
	}

}
