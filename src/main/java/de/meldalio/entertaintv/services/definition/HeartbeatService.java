package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.Heartbeat;

import app.core3.Callback;
import hu.sydator.commons.threading.Cancellable;

/**
 * Service to handle send heartbeats to indicate that the application is still alive
 * and to keep the auth token alive.
 *
 * After start(), the service will periodically send heartbeat until #stop() is called by the host
 * for example when the app goes into background.
 * After a #stop() is called, #start() can be called again to restart the service.
 */

public interface HeartbeatService {

    /**
     * Starts periodic heartbeat.
     *
     * Note, that the first heartbeat is not necessary published immediately after start is called
     * the timing of the first trigger depend on the previous state of the service
     * this way we can avoid flooding the server with heartbeats.
     * #see {@link #triggerAsync(Callback, Callback)}
     */
    void start();

    /**
     * Stops periodic heartbeat #start() must be invoked to start sending heartbeat again
     */
    void stop();

    /**
     * Trigger the next heartbeat asynchronously.
     * After the heartbeat is triggered, the elapsed interval between heartbeats is reset.
     *
     * @param callback  The safely called callback to call after a successful (void) heartbeat.
     * @param onFailure The safely called failure to call after a failed heartbeat.
     * @return A reference of the task which can be used to cancel it.
     */
    Cancellable triggerAsync(Callback<Void> callback, Callback<ServiceException> onFailure);

    /**
     * Call heartbeat synchronously
     */
    Heartbeat callHeartbeat();

    /**
     * Last heartbeat result
     */
    Heartbeat getLastHeartbeat();
}
