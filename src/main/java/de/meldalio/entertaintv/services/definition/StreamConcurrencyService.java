package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.concurrency.ConcurrencyException;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.HeartbeatResponse;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.LockResponse;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.Terminal;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;

import app.core3.Callback;
import hu.sydator.commons.threading.Cancellable;

import java.util.List;

/**
 * Provides interface for service functions using the STREAM CONCURRENCY API.
 */
public interface StreamConcurrencyService {

    /**
     * Initializes base URL for other requests.
     *
     * @param concurrencyServiceUrl Base Url of the SC service
     */
    void initUrl(String concurrencyServiceUrl);


    /**
     * Gets the terminals known to the stream concurrency service.
     *
     * @return list of terminals
     * @throws ConcurrencyException when the request fails
     */
    List<Terminal> getTerminals() throws ConcurrencyException;


    /**
     * Declared to throw ConcurrencyException, so a caller must handle a failed token fetch. There
     * is no asynchronous form of this call.
     */
    Sam3Tokens getValidDcpToken() throws ConcurrencyException;


    /**
     * An interface defining the asynchronous methods provided by the {@link StreamConcurrencyService}.
     */
    interface StreamConcurrencyAsync {

        /**
         * Lock the stream for the streamToken, provided by Sam3, retrieved during the playUrl request.
         *
         * @param result Callback to handle the successful case.
         * @param error  Callback to handle the succeeded, but logically failed case. This can fail with {@link ConcurrencyException}
         * @return A reference of the task which can be used to cancel it.
         */
        Cancellable lockStream(Callback<LockResponse> result, Callback<ConcurrencyException> error);


        /**
         * Sends a heartbeat for streamLockId. The response goes to callback, and a request that
         * succeeds but fails logically goes to error as a ConcurrencyException.
         */
        Cancellable sendHeartbeat(String streamLockId, Callback<HeartbeatResponse> callback, Callback<ConcurrencyException> error);


        /**
         * Unlocks the stream for streamLockId. Success carries no payload, so result receives a
         * Void.
         */
        Cancellable unlockStream(String streamLockId, Callback<Void> result, Callback<ConcurrencyException> error);


        /**
         * Asynchronous counterpart of getTerminals(). The ConcurrencyException that the
         * synchronous form throws arrives in error instead.
         */
        Cancellable getTerminals(Callback<java.util.List<Terminal>> result, Callback<ConcurrencyException> error);
    }


    /**
     * Gets the request wrapper for the asynchronous methods above.
     */
    StreamConcurrencyService.StreamConcurrencyAsync async();

}
