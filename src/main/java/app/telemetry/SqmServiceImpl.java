/*
 * Coordinates telemetry setup. It creates a config fetcher plus error, heartbeat and crash
 * reporters, loads config with the given credentials, and hands the resulting ConfigTable to each
 * reporter. It also acts as the SessionService from which those reporters read subscriber and
 * session IDs. startSending runs initialise on a CallbackTask, and until that sets enabled,
 * getSettings returns null.
 */
package app.telemetry;

import app.services.ConfigService;
import app.services.CrashService;
import app.services.ErrorEventService;
import app.services.HeartbeatService;
import app.services.SessionService;

import app.model.ConfigTable;

import app.core3.Callback;

import logging.Logger;

import de.meldalio.entertaintv.sqm.SqmServiceException;

public class SqmServiceImpl implements SessionService, SessionService.SessionAsync {

    /**
     * Set only by initialise, from the result of fetchFromUrls. It gates getSettings.
     */
    private boolean enabled = false;

    private final ConfigService settingsProvider;

    private final ErrorEventService errorReporter;

    private final HeartbeatService heartbeatReporter;

    private final CrashService crashReporter;

    /**
     * Empty until setSubscriberAndSession is called. The error reporter reads these when it builds
     * a report, so they can be set before or after initialise.
     */
    private String subscriberId = "";
    private String sessionId = "";

    public SqmServiceImpl() {
        settingsProvider = new ConfigFetcher();
        errorReporter = new ErrorEventReporter();
        heartbeatReporter = new HeartbeatReporter();
        crashReporter = new CrashReporter();
    }

    @Override
    public boolean isInitialised() {
        return enabled;
    }

    @Override
    public SessionAsync async() {
        return this;
    }

    @Override
    public ErrorEventService getErrorEventReporter() {
        return errorReporter;
    }

    @Override
    public ConfigTable getSettings() {
        if (!enabled) {
            return null;
        }

        return settingsProvider.getParsedConfig();
    }

    @Override
    public void setSubscriberAndSession(String subscriberIdArg, String sessionIdArg) {
        subscriberId = subscriberIdArg;
        sessionId = sessionIdArg;
    }

    @Override
    public CrashService getCrashReporter() {
        return crashReporter;
    }

    @Override
    public HeartbeatService getHeartbeatReporter() {
        return heartbeatReporter;
    }

    @Override
    public hu.sydator.commons.threading.Cancellable startSending(
            final String configKey,
            final String configUrl,
            final String userName,
            final String password,
            final String fallbackUrl,
            final Callback<Void> callback,
            final Callback<SqmServiceException> errorCallback
    ) {
        // The boolean from initialise is dropped here. isInitialised reports the outcome later.
        return new hu.sydator.commons.threading.CallbackTask<Void, SqmServiceException>(callback, errorCallback) {
            @Override
            public Void call(Void... args) throws SqmServiceException {
                initialise(
                        configKey,
                        configUrl,
                        userName,
                        password,
                        fallbackUrl
                );
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getSubscriberId() {
        return subscriberId;
    }

    /**
     * Loads config, then configures all three reporters. It returns whether reporting ended up
     * enabled, and throws when loading the config or setting up a reporter failed.
     */
    public boolean initialise(
            String configKey,
            String configUrl,
            String userName,
            String password,
            String fallbackUrl
    ) throws SqmServiceException {
        try {
            settingsProvider.setCredentials(userName, password);

            // A cached config for configKey skips the fetch. Otherwise the config is fetched from
            // configUrl, with fallbackUrl as the second address.
            if (!settingsProvider.loadCache(configKey)) {
                settingsProvider.fetchConfig(configKey, configUrl, fallbackUrl);
            }

            // enabled must be assigned before getSettings, which returns null while it is false. A
            // false result hands every reporter null settings.
            enabled = settingsProvider.fetchFromUrls(configUrl, fallbackUrl);

            final ConfigTable settings = getSettings();

            // Passing this makes the service the session source that the error and heartbeat
            // reporters keep.
            errorReporter.init(settings, userName, password, this);
            heartbeatReporter.configure(settings, userName, password, this);
            crashReporter.configure(settings, userName, password);
        } catch (SqmServiceException ex) {
            // The exception is logged and rethrown, so the task still fails. enabled keeps
            // whatever value it had when the failure happened.
            Logger.error(getClass().getSimpleName(), ex);
            throw ex;
        }
        return enabled;
    }

}
