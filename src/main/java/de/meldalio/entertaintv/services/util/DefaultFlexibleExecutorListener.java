/*
 * Reports the end of a FlexibleExecutor run through one of two callbacks: onSuccess with null when
 * ServiceTools reports no initially failed tasks, otherwise onFailure with a ServiceException of
 * status UNKNOWN. A null callback means that outcome is reported to nobody.
 */
package de.meldalio.entertaintv.services.util;

import de.meldalio.entertaintv.services.ServiceException;

import app.core3.Callback;

import java.util.List;

public class DefaultFlexibleExecutorListener implements FlexibleExecutor.Listener {

    private Callback<Void> onSuccess;

    private Callback<ServiceException> onFailure;

    public DefaultFlexibleExecutorListener(Callback<Void> onSuccess, Callback<ServiceException> onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void onServiceFinished(int requestId, List<Runnable> initialFailedTasks) {
        boolean emptyInitialFailedTasks = ServiceTools.isEmpty(initialFailedTasks);
        if(emptyInitialFailedTasks && onSuccess != null) {
            onSuccess.accept(null);
        } else if(!emptyInitialFailedTasks && onFailure != null) {
            // The failure carries no detail about which tasks failed, only the UNKNOWN status.
            onFailure.accept(new ServiceException(ServiceException.StatusCode.UNKNOWN));
        }
    }

    @Override
    public void onTaskFinished(Runnable task, Throwable error) {

    }
}
