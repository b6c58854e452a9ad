/*
 * Locks a stream through StreamConcurrencyService and keeps the lock alive. A lock success stores
 * the streamId and server interval and starts dcpHeartbeatTask. unlockStream stops that loop and
 * releases the lock, and streamId is cleared when the release answers. Subclasses call lockStream
 * and unlockStream alongside their own base heartbeat.
 */
package de.meldalio.entertaintv.services.concurrency;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.concurrency.ConcurrencyListener;
import logging.Logger;
import de.meldalio.entertaintv.services.definition.StreamConcurrencyService;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.HeartbeatResponse;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.LockResponse;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;

import java.util.concurrent.TimeUnit;

/**
 * Holds a DCP stream lock and keeps it alive with its own loop on mainHandler, separate from the base
 * loop. heartbeat() does nothing here.
 */
public class DcpConcurrencyManager extends ConcurrencyManager {

    private final boolean checkConcurrency;
    private String streamId;
    private boolean active;
    /**
     * Main-looper handler, so dcpHeartbeatTask runs on the main thread whichever thread builds the
     * manager.
     */
    final private Handler mainHandler = new Handler(Looper.getMainLooper());
    private long heartbeatIntervalMillis;
    private final StreamConcurrencyService service;

    /**
     * Leaves listener unset; subclasses using this constructor assign it themselves.
     */
    DcpConcurrencyManager(StreamConcurrencyService service, boolean checkConcurrency) {
        this.service = service;
        this.checkConcurrency = checkConcurrency;
    }

    /**
     * Both unlock outcomes clear streamId, so later heartbeats and unlock calls do nothing until a
     * new lock succeeds.
     */
    private void onUnlockSuccess(Void p) {
        Logger.debug("DcpStreamConcurrencyManager", "unlockStream() OK, ID: " + streamId);
        streamId = null;
    }

    private void onUnlockError(ConcurrencyException e) {
        Logger.debug("DcpStreamConcurrencyManager", "unlockStream() ERROR: " + streamId);
        streamId = null;
    }
    private void sendDcpHeartbeat() {
        Logger.debug("DcpStreamConcurrencyManager", "sendDcpHeartBeat()");

        // Skips the call while no lock is held, for example before the first lock answer or after
        // an unlock answer.
        if (!TextUtils.isEmpty(streamId)) {
            service.async().sendHeartbeat(streamId, this::onHeartbeatSuccess, this::onHeartbeatError);
        }
    }

    private final Runnable dcpHeartbeatTask = new Runnable() {
        @Override
        public void run() {

            if (active) {
                sendDcpHeartbeat();
                mainHandler.postDelayed(dcpHeartbeatTask, heartbeatIntervalMillis);
            }
        }
    };

    private void onLockSuccess(LockResponse lockResponse) {
        streamId = lockResponse.streamId;
        // The server gives seconds; a heartbeatInterval of 30 becomes 30000 ms.
        heartbeatIntervalMillis = TimeUnit.SECONDS.toMillis(lockResponse.heartbeatInterval);
        active = true;
        // Removing pending runs before posting keeps a single loop after a repeated lock, and the
        // immediate post sends the first heartbeat at once.
        mainHandler.removeCallbacks(dcpHeartbeatTask);
        mainHandler.post(dcpHeartbeatTask);

        Logger.debug("DcpStreamConcurrencyManager", "lockStream() with interval " + heartbeatIntervalMillis + " and ID: " + streamId);
    }

    private void onLockError(ConcurrencyException e) {
        Logger.debug("DcpStreamConcurrencyManager", "lockStream() ERROR");
        // Only a DCP stream limit reaches the listener; other lock failures are just logged and
        // leave no lock or loop.
        if (ConcurrencyException.ErrorType.DCP_STREAM_LIMIT_REACHED == e.errorType) {
            listener.onConcurrencyError(e);
        }
    }

    private void onHeartbeatSuccess(HeartbeatResponse heartbeatResponse) {

        // Later passes of dcpHeartbeatTask use the server's updated interval.
        heartbeatIntervalMillis = TimeUnit.SECONDS.toMillis(heartbeatResponse.heartbeatInterval);
        Logger.debug("DcpStreamConcurrencyManager", "sendDcpHeartBeat() OK, ID: " + streamId + " with interval: " + heartbeatIntervalMillis);
    }

    private void onHeartbeatError(ConcurrencyException e) {
        Logger.debug("DcpStreamConcurrencyManager", "sendDcpHeartBeat() ERROR, ID: " + streamId);
    }

    public void lockStream() {
        Logger.debug("DcpStreamConcurrencyManager", "lockStream()");
        // With checkConcurrency false, no lock is requested, so streamId stays empty and the
        // heartbeat loop never starts.
        if (checkConcurrency) {

            service.async().lockStream(this::onLockSuccess, this::onLockError);
        } else {
            Logger.debug("DcpStreamConcurrencyManager", "should NOT CheckDcpConcurrency");
        }
    }

    public void unlockStream() {
        Logger.debugFormat("DcpStreamConcurrencyManager", "unlockStream(), lockId: %s", streamId);

        // With no lock held, nothing is sent. Otherwise the loop stops at once, while streamId
        // stays set until the release answers.
        if (!TextUtils.isEmpty(streamId)) {
            service.async().unlockStream(streamId, this::onUnlockSuccess, this::onUnlockError);
            active = false;
            mainHandler.removeCallbacks(dcpHeartbeatTask);
        }
    }

    @Override
    long getHeartbeatInterval() {
        // Returns 0; subclasses that run the base heartbeat loop override it.
        return 0;
    }

    @Override
    public void lock() {
        lockStream();
    }

    @Override
    public void heartbeat() {

    }

    @Override
    public void unlock() {
        unlockStream();
    }
    public Sam3Tokens getValidDcpToken() throws ConcurrencyException {
        return service.getValidDcpToken();
    }

    /**
     * Public constructor that also sets the listener notified on DCP stream limit errors.
     */
    public DcpConcurrencyManager(StreamConcurrencyService service, boolean checkConcurrency,
                                 ConcurrencyListener listener) {
        this.service = service;
        this.checkConcurrency = checkConcurrency;
        this.listener = listener;
    }
}
