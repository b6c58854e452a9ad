/*
 * Supplies client identity, timing and retry settings, host lists and a tracking sink to the
 * services. Most values are abstract. Defaults cover device ID lookup, a 12000 ms timeout, three
 * attempts, the batch, queue and concurrency limits, DCP applicability and a no-op tracking sink.
 * The EPG and naming getters at the end only forward to other getters, so overriding a target
 * getter changes both values.
 */
package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceConstants;
import de.meldalio.entertaintv.services.model.analytics.TrackingEvent;
import de.meldalio.entertaintv.services.model.auth.LoginA1Params;
import de.meldalio.entertaintv.services.model.auth.TokenScopesToPrefetch;

import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;

import java.util.List;

public interface ServiceConfig {
    String getUserAgent();
    String getDeviceName();
    /**
     * Reads the ID from the application context on each call unless an implementation overrides
     * it.
     */
    default String getDeviceId() {
        return DeviceIdProvider.getDeviceId(SessionApplication.getAppContext());
    }
    String getOsVersion();
    String getClientVersion();
    String getClientId();

    TokenScopesToPrefetch getTokenScopes();

    default int getTimeoutMillis() {
        return 12000;
    }

    default int getMaxAttempts() {
        return 3;
    }

    String getPlatformName();

    default String getTerminalType() {
        return ServiceConstants.TERMINAL_TYPE;
    }

    long getLastRefreshTime();

    boolean isEnabledFor(String channel, boolean defaultValue);

    int getRetryCount();

    double getBackoffFactor();

    double getTimeoutFactor();

    String getEpgHost();
    default boolean isDcpApplicable() {
        return true;
    }

    /**
     * Discards events by default. RequestErrorHandler reports its error events through this
     * method, so implementations must override it for those events to be sent.
     */
    default void sendTrackingEvent(final TrackingEvent errorEvent) {
    }

    default int getBatchSize() {
        return 10;
    }

    default int getMaxQueueSize(){ return 20;}

    default int getMaxConcurrentRequests(){ return 5;}

    LoginA1Params getLoginParams();

    List<String> getChannelIds();

    String getBaseUrl();

    String[] getAllowedHosts();

    double getSampleRate();

    boolean isWhitelisted(String host);

    /**
     * The same values under the names the EPG response checker, the bootstrap URL builder and the
     * device and channel services ask for.
     */
    default int getEpgRetryCount() { return getRetryCount(); }

    /**
     * Resolves to getMaxQueueSize, so it yields 20 unless either getter is overridden; the
     * neighbouring forwards work the same way, e.g. getEpgReadTimeout yields the batch size of 10.
     */
    default int getEpgConnectTimeout() { return getMaxQueueSize(); }

    default int getEpgReadTimeout() { return getBatchSize(); }

    default int getEpgCoolDown() { return getMaxConcurrentRequests(); }

    default String getModel() { return getOsVersion(); }

    default String getAppNameQuery() { return getEpgHost(); }

    default String[] getExcludedDeviceTypes() { return getAllowedHosts(); }

    default String getChannelNamespace() { return getClientVersion(); }
}
