package app.services;

import app.core3.Callback;
import app.model.ConfigTable;

import de.meldalio.entertaintv.sqm.SqmServiceException;

import hu.sydator.commons.threading.Cancellable;

/**
 * The SQM service: its configuration and the error, heartbeat and crash reporters, with the
 * subscriber and session ids that their reports carry. ServiceLocator.storage holds it;
 * SqmServiceImpl implements it.
 */
public interface SessionService {

    boolean isInitialised();

    SessionAsync async();

    ErrorEventService getErrorEventReporter();

    ConfigTable getSettings();

    void setSubscriberAndSession(String subscriberId, String sessionId);

    CrashService getCrashReporter();

    HeartbeatService getHeartbeatReporter();

    String getSessionId();

    String getSubscriberId();

    interface SessionAsync {

        /**
         * Loads the configuration and configures the reporters off the main thread.
         */
        Cancellable startSending(String configKey, String configUrl, String userName, String password, String fallbackUrl,
                Callback<Void> callback, Callback<SqmServiceException> errorCallback);
    }
}
