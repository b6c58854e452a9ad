/*
 * Decides whether the cached master set-top box is online and reports the answer once through a
 * Boolean callback. checkOnlineStatus first queries the box's storage using its device token, with
 * a one-second timeout posted on the main looper; a non-null storage result counts as online. A
 * false storage answer, a missing token or a failed query falls back to fetching the device list
 * and reading the matching device's online flag. A timeout aborts the storage request and goes to
 * the same fallback. The resolved flag lets only the first of storage result, failure and timeout
 * act, and cancel sets it and cancels the pending request.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.core.ServiceLocator;
import app.core3.Callback;

import logging.Logger;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiSetTopBoxStorage;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class DeviceStatusChecker implements Cancellable {

    private static final String TAG = "u2";
    /**
     * One second: the time the storage query gets before onXmppTimeout switches to the device
     * list.
     */
    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(1);

    private final HuaweiDevice device;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean resolved = new AtomicBoolean();
    /**
     * Holds the id that onXmppTimeout passes to abortRequest.
     */
    private final AtomicLong lastRequestId = new AtomicLong();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so removeCallbacks can find and drop the posted timeout.
     */
    private final Runnable timeoutRunnable = () -> onXmppTimeout();

    private Callback<Boolean> callback;
    private Cancellable pendingRequest;

    public DeviceStatusChecker() {
        // May be null; checkOnlineStatus then answers false without making any request.
        this.device = ServiceLocator.huaweiService.device().getCachedMasterStbDevice();
    }

    private void checkDeviceList(Callback<Boolean> callback) {
        Logger.debug(TAG, "Checking GetDeviceList");

        pendingRequest = ServiceLocator.huaweiService.device().async().getDeviceList(true,
                deviceList -> onDeviceListReceived(callback, deviceList),
                ex -> onDeviceListFailed(callback, ex));
    }

    private void checkXmppConnection(Callback<Boolean> callback) {
        if (!TextUtils.isEmpty(device.getDeviceToken())) {
            Logger.debug(TAG, "Checking XMPP connection");

            // Stores the service's current request id plus one as the id a timeout aborts; it is
            // set before queryStorage is called.
            long requestId = ServiceLocator.huaweiService.setTopBox().getCurrentRequestId() + 1;
            this.lastRequestId.set(requestId);

            pendingRequest = ServiceLocator.huaweiService.setTopBox().async().queryStorage(device.getDeviceToken(),
                    value -> onStorageReceived(callback, value),
                    ex -> onStorageFailed(callback, ex));

            // Posted after the query starts; if it fires first, later storage callbacks are
            // ignored because resolved is already set.
            mainHandler.postDelayed(timeoutRunnable, TIMEOUT_MS);
        } else {
            // This callback is the wrapper from checkOnlineStatus, so false here leads on to the
            // device-list check.
            callback.accept(false);
        }
    }

    private void onDeviceListReceived(Callback callback, List<HuaweiDevice> deviceList) {
        if (!AppUtils.isEmptyCollection(deviceList)) {
            for (HuaweiDevice otherDevice : deviceList) {
                // Devices are matched by device id only; the first match decides and ends the
                // loop.
                if (Objects.equals(device.getDeviceId(), otherDevice.getDeviceId())) {
                    callback.accept(otherDevice.isOnline());
                    Logger.debug(TAG, "GetDeviceList successful, online: " + otherDevice.isOnline());
                    return;
                }
            }
        }

        Logger.debug(TAG, "GetDeviceList successful, but device not found");
        callback.accept(false);
    }

    private static void onDeviceListFailed(Callback callback, ServiceException ex) {
        Logger.logFailure(TAG, ex, "GetDeviceList failed");
        callback.accept(false);
    }

    private void onXmppChecked(Callback callback, Boolean xmppConnected) {
        if (xmppConnected) {
            callback.accept(true);
        } else {
            checkDeviceList(callback);
        }
    }

    private void onStorageReceived(Callback callback, HuaweiSetTopBoxStorage value) {
        if (!resolved.get()) {
            Logger.debug(TAG, "XMPP connection successful: " + value);
            cancelTimeout();
            callback.accept(value != null);
        }
    }

    private void onStorageFailed(Callback callback, Exception ex) {
        if (!resolved.get()) {
            Logger.logFailure(TAG, ex, "XMPP connection failed");
            cancelTimeout();
            callback.accept(false);
        }
    }

    private void onXmppTimeout() {
        if (!resolved.get()) {
            Logger.debug(TAG, "XMPP Timeout");
            cancelTimeout();
            ServiceLocator.huaweiService.setTopBox().async().abortRequest(lastRequestId.get(), null, null);
            // Uses the stored outer callback, so the device-list answer goes straight to the
            // caller instead of through onXmppChecked.
            checkDeviceList(this.callback);
        }
    }

    private void cancelTimeout() {
        resolved.set(true);
        mainHandler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void cancel() {
        cancelled.set(true);
        cancelTimeout();
        TaskCanceller.cancelIfPossible(pendingRequest);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    public void checkOnlineStatus(Callback<Boolean> callback) {
        if (device == null) {
            callback.accept(false);
            return;
        }

        // State is reset on each call so one checker can be reused, and any timeout left from an
        // earlier check is removed.
        this.callback = callback;
        this.cancelled.set(false);
        this.resolved.set(false);
        mainHandler.removeCallbacks(timeoutRunnable);

        checkXmppConnection(ok -> onXmppChecked(callback, ok));
    }
}
