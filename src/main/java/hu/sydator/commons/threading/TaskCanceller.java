package hu.sydator.commons.threading;

import android.os.AsyncTask;

import java.util.concurrent.FutureTask;

/**
 * Utility class to help cancelling requests in all scenarios in Activities.
 */
@Deprecated
public class TaskCanceller {

    /**
     * Cancels the given requester if possible. If it's not possible, does nothing, i.e. the task will run until completion.
     * @param requester To be cancelled, can be any type.
     * @return true if it got cancelled, false if it's not possible.
     */
    public static boolean cancelIfPossible(Object requester) {
        // Null counts as cancelled, so callers can pass tasks that were never started.
        if (requester == null) {
            //Null requester is like an unnecessary request that's already done. No need to log.
            return true;
        } else if (requester instanceof AsyncTask) {
            ((AsyncTask<?, ?, ?>) requester).cancel(true);
            return true;
        } else if(requester instanceof BackgroundTask){
            ((Cancellable) requester).cancel();
            return true;
        } else if(requester instanceof Cancellable){
            ((Cancellable) requester).cancel();
            return true;
        } else if (requester instanceof FutureTask) {
            FutureTask<?> requesterObserver = (FutureTask<?>) requester;
            // Passing true interrupts the running thread; a task that has not started will never
            // run.
            requesterObserver.cancel(true);
            return true;
        }
        // Unrecognised types keep running until they complete, and the caller gets false.
        return false;
    }

    /**
     * Cancels the given requesters if possible. If any of them is not possible, that one will just do nothing, i.e. the task will run until completion.
     * @param requesters To be cancelled, can be any type.
     */
    public static void cancelAll(Object... requesters){
        // A null array is ignored. Null entries count as cancelled, and per-item results are
        // discarded.
        if(requesters!=null) {
            for (Object requester : requesters) {
                cancelIfPossible(requester);
            }
        }
    }

}
