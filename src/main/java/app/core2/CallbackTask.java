/*
 * Adapts CancellableAsyncTask's success, failure and progress hooks to three optional Callback
 * objects fixed at construction; each hook does nothing when its callback is null. The type
 * parameters are reordered for the base class, which takes no input, reports Progress and produces
 * Result.
 */
package app.core2;

import app.core3.Callback;

/**
 * AsyncTask with callbacks instead of listeners.
 */
public abstract class CallbackTask<Result, E extends Exception, Progress> extends hu.sydator.commons.threading.CancellableAsyncTask<Void, Progress, Result> {
    private Callback<Result> resultCallback;
    private Callback<E> errorCallback;
    private Callback<Progress> progressCallback;

    public CallbackTask(Callback<Result> resultCallback, Callback<E> errorCallback, Callback<Progress> progressCallback) {
        super();
        this.resultCallback = resultCallback;
        this.errorCallback = errorCallback;
        this.progressCallback = progressCallback;
    }

    @Override
    public void onFailure(Exception exception) {
        try {
            if (errorCallback != null) {
                // The failure is handed on as E, so callers must only let the task fail with
                // exceptions of that type.
                errorCallback.accept((E) exception);
            }
        } catch (ClassCastException e) {
            throw new RuntimeException("This should not happen, and if it does, that's a bug in the caller that should be fixed.", exception);
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        // Each published value gets its own accept call, in the order given.
        if (progressCallback != null) {
            for (Progress value : values) {
                progressCallback.accept(value);
            }
        }
    }

    @Override
    public void onSuccess(Result result) {
        if (resultCallback != null) {
            resultCallback.accept(result);
        }
    }
}
