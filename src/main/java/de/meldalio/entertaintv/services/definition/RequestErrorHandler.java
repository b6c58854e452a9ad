/*
 * Provides shared HTTP response-check helpers for subclasses, which implement the response checker
 * and supply the exception-throwing hooks. Helpers sort failed connections by error type,
 * re-authenticate the user and repoint the request URL to the refreshed EPG host, and send
 * tracking events through the service config. Device-replacement retries are bounded by the
 * per-instance retries counter. Logout broadcasts a local intent and then throws NOT_LOGGED_IN, so
 * the calling check stops there.
 */
package de.meldalio.entertaintv.services.definition;

import android.content.Intent;
import android.text.TextUtils;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.analytics.TrackingEvent;

import app.core3.SessionApplication;

import logging.Logger;

import rest.HttpRequest;
import rest.HttpResponse;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

public abstract class RequestErrorHandler<T extends Exception> implements HttpRequest.ResponseChecker<T> {
    private static final String TAG = "i";
    public static final String KEY_ERROR_CODE = "KEY_ERROR_CODE";


    // Number of retries
    protected int retries = 1;
    /**
     * When true, reAuthenticateUser first calls silentLoginFailOver(false) before
     * re-authenticating.
     */
    protected boolean isSilentLoginFlow = false;
    /**
     * When false, a request whose user drops from logged in to logged out during re-authentication
     * fails with NOT_LOGGED_IN; setRequestIsAllowedForGuests changes this flag.
     */
    protected boolean requestIsAllowedForGuests = true;

    /**
     * Returns an empty string instead of failing when no AuthService is given, so tracking events
     * still carry a token parameter.
     */
    private String getEpgRefreshToken(AuthService authService) {
        if (authService == null) {
            return "";
        }
        return authService.getRefreshToken();
    }

    /**
     * Always reports the device-removal event first, then retries only when DCP applies and
     * retries is above zero. With the default of 1, the first call re-authenticates with device
     * replacement and returns true, and a second call on the same instance returns false.
     */
    protected boolean handleDeviceReplacedError(final AuthService authService) {
        boolean shouldRetry = false;
        reportDeviceRemovalEvent(authService);
        if (authService != null && authService.isDcpApplicable() && retries > 0) {
            retries--;
            authService.reAuthenticateWithDeviceReplacement();
            shouldRetry = true;
        }

        return shouldRetry;
    }

    protected void handleUnableToConnectResponseCode(HttpResponse response, final AuthService authService, final String errorCode) {
        // A response code of -1 marks a request that got no HTTP answer, and the cause from
        // getException picks which throw hook runs; any other code returns without action.
        if (response != null && response.getResponseCode() == -1) {
            final Exception e = response.getException();
            // SocketTimeoutException is a subclass of InterruptedIOException, so it must be tested
            // first or timeouts would take the interrupted branch. Only timeouts are reported as
            // unaccepted responses.
            if (e instanceof SocketTimeoutException) {
                reportUnacceptedResponse(response, authService);
                throwTimeOutException(errorCode);
            } else if (e instanceof InterruptedIOException) {
                throwInterruptedException(errorCode);
            } else {
                throwGeneralUnableToConnectException(errorCode);
            }
        }
    }

    /**
     * If a hook returns instead of throwing, handleUnableToConnectResponseCode also returns
     * normally.
     */
    protected abstract void throwGeneralUnableToConnectException(final String errorCode);

    protected abstract void throwInterruptedException(final String errorCode);

    protected abstract void throwTimeOutException(final String errorCode);

    protected void reAuthenticateUser(final AuthService authService,
                                      final HttpRequest httpRequest,
                                      final boolean epgReAuthentication,
                                      final boolean shouldUseDcp) throws ServiceException {
        if (authService != null && httpRequest != null) {
            authService.invalidateEpgHost();
            if (isSilentLoginFlow) {
                authService.silentLoginFailOver(false);
            }

            // Login state is captured before re-authentication so that only a change from logged
            // in to logged out raises NOT_LOGGED_IN; a user who was already a guest does not.
            boolean isLoggedIn = authService.isLoggedIn();
            authService.reAuthenticateUser(epgReAuthentication, shouldUseDcp);
            if (isLoggedIn && !authService.isLoggedIn() && !requestIsAllowedForGuests) {
                throw new ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN);
            }
            // Rewrites the request URL from the EPG host it was built with to the host in the
            // refreshed init data, so a retry of this request goes to the new host.
            replaceEpgUrlIfNecessary(httpRequest, authService.getKnownEpgUrl(httpRequest.getUrl()), authService.getInit().getEpgHttpsUrl());
        }
    }

    protected void replaceEpgUrlIfNecessary(final HttpRequest httpRequest, final String oldEpgHost, final String newEpgHost) {
        // Skips the rewrite when the old host is null or empty or equals the new one ignoring
        // case. Otherwise String.replace swaps every occurrence of the old host text in the URL,
        // not just the host part.
        if (httpRequest != null && !TextUtils.isEmpty(oldEpgHost) && !oldEpgHost.equalsIgnoreCase(newEpgHost)) {
            httpRequest.setUrl(httpRequest.getUrl().replace(oldEpgHost, newEpgHost));
        }
    }

    protected void reportDeviceRemovalEvent(final AuthService authService) {
        if (authService == null) {
            Logger.warn(TAG, "reportDeviceRemovalEvent() - AuthService cannot be null. Returning...");
            return;
        }
        reportDeviceRemovalEvent(getEpgRefreshToken(authService), authService.getConfig());
    }

    protected void reportDeviceRemovalEvent(final String epgRefreshToken, final ServiceConfig config) {
        Logger.debug("LogoutTriggered", TAG + " - reportDeviceRemovalEvent() - refreshToken = " + epgRefreshToken);
        reportErrorEvent(new TrackingEvent(TrackingEvent.Type.DEVICE_REMOVED)
                .addParameter("key.response.checker.refresh.token", epgRefreshToken), config);
    }

    protected void reportErrorEvent(final TrackingEvent errorEvent, final ServiceConfig config) {
        // A missing event or config only logs a warning. ServiceConfig.sendTrackingEvent does
        // nothing by default, so events go nowhere unless the config overrides it.
        if (errorEvent == null || config == null) {
            Logger.warn(TAG, "reportErrorEvent() - errorEvent or config is null. Returning...");
            return;
        }
        config.sendTrackingEvent(errorEvent);
    }

    protected void reportLoggedOutEvent(final AuthService authService, final String errorCode) {
        if (authService == null) {
            Logger.warn(TAG, "reportLoggedOutEvent() - AuthService cannot be null. Returning...");
            return;
        }
        reportLoggedOutEvent(getEpgRefreshToken(authService), authService.getConfig(), errorCode);
    }

    protected void reportLoggedOutEvent(final String epgRefreshToken, final ServiceConfig config, final String errorCode) {
        Logger.debug("LogoutTriggered", TAG + " - reportLoggedOutEvent() - refreshToken = " + epgRefreshToken);
        reportErrorEvent(new TrackingEvent(TrackingEvent.Type.USER_LOGGED_OUT)
                .addParameter("key.response.checker.refresh.token", epgRefreshToken)
                .addParameter("key.response.checker.error.code", errorCode), config);
    }

    protected void reportUnacceptedResponse(HttpResponse response, final AuthService authService) {
        if (authService == null) {
            Logger.warn(TAG, "reportUnacceptedResponse() - AuthService cannot be null. Returning...");
            return;
        }
        reportUnacceptedResponse(response, authService.getConfig());
    }

    /**
     * The event records the response code, the URL and a fixed response-type tag.
     */
    protected void reportUnacceptedResponse(HttpResponse response, final ServiceConfig config) {
        if (response == null) {
            Logger.warn(TAG, "reportUnacceptedResponse() - Response is null. Returning...");
            return;
        }
        reportErrorEvent(new TrackingEvent(TrackingEvent.Type.UNACCEPTED_RESPONSE)
                .addParameter("key.response.checker.response.type", "response.checker.huawei")
                .addParameter("key.response.checker.response.code", response.getResponseCode())
                .addParameter("key.response.checker.response.url", response.getUrl()), config);
    }

    protected void triggerLogout(final String errorCode, final AuthService authService) throws ServiceException {
        // Logs out only when the AuthService says it should. Otherwise it returns without
        // throwing, and callers continue their own handling.
        if (authService != null && authService.shouldLogout()) {
            reportLoggedOutEvent(authService, errorCode);
            triggerLogout(errorCode);
        }
    }

    protected void triggerLogout(String errorCode) throws ServiceException {
        // Sends the error code to local receivers registered for this action, then always throws
        // NOT_LOGGED_IN, so this method never returns normally.
        Intent intent = new Intent("broadcast.logged.out");
        intent.putExtra(KEY_ERROR_CODE, errorCode);
        LocalBroadcastManager.getInstance(SessionApplication.getAppContext())
                .sendBroadcast(intent);

        throw new ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN);
    }

    public void setRequestIsAllowedForGuests(boolean allowedForGuests) {
        requestIsAllowedForGuests = allowedForGuests;
    }
}
