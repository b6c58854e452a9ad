/*
 * A full-screen overlay that hosts the remote controller view and receives its key presses, close
 * requests and handles for running API tasks. On construction it schedules a connection-status
 * poll on a Handler. Each poll result reschedules the next poll while the overlay is visible.
 * Failures use up a retry budget; once it is spent, the overlay disconnects, clears the stored
 * remote device, shows an error and closes. onStart repeats the MQTT authorization and connect
 * chain, and polling resumes only after that succeeds, while onStop and animateOut remove the
 * pending poll and cancel the last recorded task.
 */
package de.meldalio.entertaintv.smartphone.components.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.core.ServiceLocator;

import logging.Logger;

import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.components.OverlayId;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.RemoteKeyCode;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceFlags;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

/**
 * Remote controller overlay.
 */
@SuppressLint("ViewConstructor")
public class RemoteControllerOverlay extends FullScreenOverlay implements RemoteControllerListener {

    private static final String TAG = RemoteControllerOverlay.class.getSimpleName();

    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the poll runs on that
     * thread; the same instance both posts and removes statusRunnable.
     */
    private Handler statusHandler = new Handler();
    /**
     * Shown as a snackbar the first time the overlay turns visible, then set to null so it never
     * repeats.
     */
    private String justConnectedMessage;
    /**
     * Delay before each status check, read once from control metadata in the constructor.
     */
    private long statusUpdateInterval;
    /**
     * Failed checks still tolerated before giving up; refilled by resetRetry after any success.
     */
    private int statusUpdateRetryCount;
    /**
     * The runnable never posts itself again; both the result path and the error path go through
     * handleStatusUpdateResult, which decides whether another check is scheduled.
     */
    private Runnable statusRunnable = () -> {
        Logger.debug(TAG, "Updating status...");

        ServiceLocator.asyncExecutor.async().checkStatus(
                isConnected -> {
                    Logger.debug(TAG, "Status result: " + isConnected);
                    handleStatusUpdateResult(isConnected);
                },
                throwable -> {
                    Logger.warn(TAG, throwable);
                    // An error is treated like a "not connected" answer, so it uses up one retry.
                    handleStatusUpdateResult(false);
                });
    };
    private RemoteControllerView controllerView;
    /**
     * Only the latest Cancellable reported through onApiCall is kept, and an earlier one is
     * overwritten; this is what stopping or closing cancels.
     */
    private Cancellable runningTask;
    /**
     * May be null; it is called only from onCloseController, not when the overlay closes on an
     * error.
     */
    private RemoteOverlayCloseListener closeListener;

    public RemoteControllerOverlay(RemoteControllerOverlay.Builder builder) {
        super(builder);

        this.justConnectedMessage = builder.justConnectedMessage;
        this.closeListener = builder.closeListener;

        statusUpdateInterval = ServiceLocator.serviceRegistry.getControlMetadata().getRemoteIotBrokerCallInterval();
        // The first check waits one full interval. Calling resetRetry after posting is still in
        // time, because the runnable cannot run on this thread before the constructor returns.
        statusHandler.postDelayed(statusRunnable, statusUpdateInterval);
        resetRetry();
    }

    /**
     * Disconnects from the current device, clears the stored remote device and shows the error.
     *
     * @param errorCode the user error code
     */
    private void disconnectOnError(String errorCode) {
        // Both callbacks are null, so the result of the disconnect is ignored.
        ServiceLocator.asyncExecutor.async().disconnect(null, null);
        Settings.setRemoteDevice(null);
        Snackbar.error(getContext(), LocalizedText.getUserText(errorCode));
        // Closes without animation; the animateOut override also stops polling and cancels the
        // running task.
        animateOut(false);
    }

    /**
     * Returns an instance of {@link RemoteControllerOverlay} that is currently being displayed in
     * the current {@link Activity}.
     *
     * @param activity the current activity
     * @return an instance of {@link RemoteControllerOverlay} or <code>null</code> if an instance couldn't be found
     */
    public static RemoteControllerOverlay getInstance(final Activity activity) {
        if (AppUtils.isActivityAlive(activity)) {
            // Returns null when the activity is not alive, or when the view with the overlay's id
            // is some other type.
            View v = AppUtils.getContentFrameLayout(activity).findViewById(ViewIds.remoteControllerInternal);
            if (v instanceof RemoteControllerOverlay) {
                return (RemoteControllerOverlay) v;
            }
        }

        return null;
    }

    private void handleStatusUpdateResult(boolean isConnected) {
        // Results that arrive after the overlay has left VISIBLE are dropped and nothing is
        // rescheduled, which ends the polling chain. Example with a retry count of 2: the first
        // failure leaves 1, the second leaves 0, and the third failure in a row disconnects.
        if (layoutStatus == LayoutStatus.VISIBLE) {
            if (isConnected) {

                /* Schedule next status check and reset counter */
                resetRetry();
                statusHandler.postDelayed(statusRunnable, statusUpdateInterval);

            } else {
                if (statusUpdateRetryCount > 0) {
                    /* Not connected, but try again */
                    statusUpdateRetryCount--;
                    statusHandler.postDelayed(statusRunnable, statusUpdateInterval);
                } else {
                    disconnectOnError("8000003");
                }
            }
        }
    }

    /**
     * Manually calls the 'connect' API
     */
    private void reconnect() {
        Logger.debug(TAG, "Reconnecting");

        // Every success and failure path below hides this progress indicator again.
        AppUtils.showProgress(getContext());

        // Two chained steps: authorize MQTT with the API key, then connect using the returned
        // bootstrap. A failure at either step disconnects with the same error code.
        ServiceLocator.dcpService.async().authorizeMqtt(ServiceLocator.serviceRegistry.getControlMetadata().getDcpApiKey(), bootstrap -> {
            ServiceLocator.asyncExecutor.async().connect(bootstrap, aVoid -> {
                Logger.debug(TAG, "Reconnection successful");
                AppUtils.hideProgress(getContext());

                /* Everything is fine, schedule the next status update */
                resetRetry();
                // Polling restarts only after a successful reconnect, with a full retry budget.
                statusHandler.postDelayed(statusRunnable, statusUpdateInterval);

            }, error -> {
                AppUtils.hideProgress(getContext());
                disconnectOnError("8000002");
            });
        }, throwable -> {
            AppUtils.hideProgress(getContext());
            disconnectOnError("8000002");
        });
    }

    /**
     * Reset retry count to the max retry count
     */
    private void resetRetry() {
        // The upper bound that handleStatusUpdateResult counts down, one per failed check.
        statusUpdateRetryCount = ServiceLocator.serviceRegistry.getControlMetadata().getRemoteIotBrokerRetryCount();
    }

    public static void show(Activity activity, String justConnectedMessage) {
        show(activity, justConnectedMessage, null);
    }

    public static void show(Activity activity, String justConnectedMessage, RemoteOverlayCloseListener closeListener) {
        // The bottom bar is disabled only when the host is MainActivity; this class never enables
        // it again.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setBottomBarEnabled(false);
        }

        // The viewId set here is the id that getInstance searches for, so the two must stay the
        // same.
        new RemoteControllerOverlay.Builder(activity)
                .justConnectedMessage(justConnectedMessage)
                .closeStatusListener(closeListener)
                .id(OverlayId.REMOTE_CONTROLLER)
                .viewId(ViewIds.remoteControllerInternal)
                .layoutResId(LayoutIds.remote_controller_overlay)
                .statusBarHiddenOnOpen(false)
                .show();
    }

    @Override
    protected void animateOut(boolean animate) {
        // Removing the pending poll and cancelling the last task before closing stops any further
        // status checks or callbacks from this overlay.
        statusHandler.removeCallbacks(statusRunnable);
        TaskCanceller.cancelAll(runningTask);
        super.animateOut(animate);
    }

    @Override
    public void onApiCall(Cancellable cancellable) {
        // Replaces any earlier handle without cancelling it.
        runningTask = cancellable;
    }

    @Override
    public void onCloseController() {
        // The close listener is notified after the close animation has started.
        animateOut(true);
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    public void onKeyPressed(RemoteKeyCode keyCode) {
        Logger.debug(TAG, "Sending " + keyCode);

        // Volume keys and search have dedicated calls; every other key goes through sendKey. In
        // each case success is ignored and errors are only logged.
        switch (keyCode) {
            case VOLUME_UP_KEY:
            case VOLUME_DOWN_KEY:
                // Sends +1 for volume up and -1 for volume down.
                ServiceLocator.asyncExecutor.async().setVolume(keyCode == RemoteKeyCode.VOLUME_UP_KEY ? 1 : -1, null, Logger::error);
                break;
            case SEARCH_KEY:
                ServiceLocator.asyncExecutor.async().startSearch(null, Logger::error);
                break;
            default:
                ServiceLocator.asyncExecutor.async().sendKey(keyCode, null, Logger::error);
                break;
        }
    }

    public void onStart() {
        Logger.debug(TAG, "onStart");

        // Each start reauthorizes and reconnects; polling continues only from that successful
        // connect.
        reconnect();
    }

    /**
     * Only pauses the polling and the task, leaving the overlay open so onStart can resume it.
     */
    public void onStop() {
        Logger.debug(TAG, "onStop");

        /* Also stop periodic checks if not visible */
        statusHandler.removeCallbacks(statusRunnable);
        TaskCanceller.cancelAll(runningTask);
    }

    @Override
    protected void setUpViews(FullScreenOverlay.Builder builder) {
        // A clickable view consumes touches, so taps do not reach the views beneath the overlay.
        setClickable(true);

        controllerView = findViewById(ViewIds.remoteControllerView);
        // This overlay becomes the single listener for every sub-controller of the view.
        controllerView.setListener(this);

        View layoutContent = findViewById(ViewIds.remoteControllerContent);
        // The top padding comes from the window inset so the content stays below the status bar;
        // the other sides copy controllerView's padding.
        layoutContent.setPadding(controllerView.getPaddingLeft(),
                WindowInsetsHolder.getInstance().getTopInset(),
                controllerView.getPaddingRight(),
                controllerView.getPaddingBottom());

        DeviceFlags.applyTo(this);
    }

    @Override
    protected void updateLayoutStatus(LayoutStatus status, boolean animated) {
        // Null or empty messages are skipped; because the field is cleared, later visibility
        // changes show nothing.
        if (status == LayoutStatus.VISIBLE && !TextUtils.isEmpty(justConnectedMessage)) {
            Snackbar.message(getContext(), justConnectedMessage);
            justConnectedMessage = null;
        }

        super.updateLayoutStatus(status, animated);
    }

    /**
     * The listener interface for receiving overlay closing event from the component users.
     *
     * @see FullScreenOverlay
     * @see RemoteControllerOverlay
     */
    public interface RemoteOverlayCloseListener {
        void onClose();
    }

    public static class Builder extends FullScreenOverlay.Builder {
        String justConnectedMessage;
        RemoteOverlayCloseListener closeListener;

        public Builder(Activity activity) {
            super(activity);
        }

        public Builder justConnectedMessage(String justConnectedMessage) {
            this.justConnectedMessage = justConnectedMessage;
            return this;
        }

        public Builder closeStatusListener(RemoteOverlayCloseListener listener) {
            this.closeListener = listener;
            return this;
        }
    }

}
