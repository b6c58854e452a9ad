/*
 * Declares the SQM heartbeat reporter. configure supplies the configuration, the credentials and
 * the SessionService. Heartbeats then go out either directly through sendHeartBeat or through
 * async(), which adds success and SqmServiceException callbacks and returns a Cancellable.
 */
package app.services;

import app.core3.Callback;
import app.model.ConfigTable;
import app.model.LoginStats;

import de.meldalio.entertaintv.sqm.SqmServiceException;

import hu.sydator.commons.threading.Cancellable;

/**
 * Posts the periodic SQM diagnostic report (the heartbeat). SessionService hands it out;
 * HeartbeatReporter implements it.
 */
public interface HeartbeatService {

    AsyncHeartbeatService async();

    void configure(ConfigTable config, String userName, String userPassword, SessionService sessionProvider);

    void sendHeartBeat(int sequenceNumber, long startTime, String castingTarget);

    /**
     * In seconds.
     */
    long getHeartBeatInterval();

    LoginStats getLoginStats();

    interface AsyncHeartbeatService {

        /**
         * Takes the same sequence number, start time and casting target as sendHeartBeat.
         */
        Cancellable sendHeartBeatAsync(int sequenceNumber, long startTime, String castingTarget,
                Callback<Void> successCallback, Callback<SqmServiceException> errorCallback);
    }
}
