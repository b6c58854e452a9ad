/*
 * Turns rest client responses into ConcurrencyException with an ErrorType. A 401 refreshes
 * credentials and runs the request again with this same checker, so each retry passes through
 * throwIfNecessary again and uses up one retry. Other non-success statuses go to the
 * EpgResponseChecker superclass, whose ServiceException is rewrapped. Successful responses are
 * then parsed as JSON, and a non-zero retcode is mapped to an ErrorType or handed to the
 * superclass.
 */
package de.meldalio.entertaintv.services.concurrency;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import logging.Logger;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.model.exception.TimeoutException;
import de.meldalio.entertaintv.services.responsecheckers.EpgResponseChecker;
import de.meldalio.entertaintv.services.util.Utils;
import rest.HttpRequest;
import rest.HttpResponse;

import java.net.HttpURLConnection;

public class AuthRetryResponseChecker extends EpgResponseChecker {

    public static final String TAG = "c";

    /**
     * Setting retries to 2 caps how many 401 retries one checker allows; nothing in this class
     * restores the count.
     */
    public AuthRetryResponseChecker(AuthService authManager, Object tag) {
        super(tag, authManager);
        retries = 2;
        this.authManager = authManager;
    }

    /**
     * Returns true after using one retry and refreshing credentials: silentLogin when already
     * logged in, refreshDTAuthenticate otherwise. Returns false with no auth manager, in VOD-only
     * mode, or once retries reach zero.
     */
    private boolean retryAfterSilentLogin() {
        Logger.info(TAG, "retryWithSilentLogin() - retries: " + retries);

        if (authManager != null && !authManager.isVodOnly()) {

            if (retries > 0) {
                retries--;

                if (authManager.isLoggedIn()) {
                    authManager.silentLogin(false, true);
                } else {
                    authManager.refreshDTAuthenticate();
                }
                return true;
            } else {
                Logger.error(TAG, "LOGOUT / self heal needed");
            }
        }
        return false;
    }

    @Override
    public HttpResponse throwIfNecessary(HttpRequest request, HttpResponse response) throws ServiceException {

        Logger.debug(TAG,""+response.getBody());
        int code = response.getStatusCode();
        if (code != HttpURLConnection.HTTP_OK &&
                code != HttpURLConnection.HTTP_CREATED &&
                code != HttpURLConnection.HTTP_NO_CONTENT) {

            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Logger.debug(TAG, "401 received");

                // Trace with retries at 2: the first 401 drops it to 1 and repeats the request,
                // and the second drops it to 0 and repeats again. A third 401 finds none left and
                // throws UNAUTHORIZED. The repeated call's result or exception becomes this call's
                // outcome.
                if (!retryAfterSilentLogin()) {
                    throw new ConcurrencyException(ConcurrencyException.ErrorType.UNAUTHORIZED, "401");
                }
                return Utils.setupRestClient(request, authManager).execute(this);
            } else {
                try {
                    return super.throwIfNecessary(request, response);
                } catch (ServiceException e) {
                    // Timeouts from the superclass become NETWORK_ERROR and other
                    // ServiceExceptions become GENERAL, with the original kept as the cause.
                    throw new ConcurrencyException((e instanceof TimeoutException) ? ConcurrencyException.ErrorType.NETWORK_ERROR : ConcurrencyException.ErrorType.GENERAL, e);
                }
            }
        }

        // Handles inner new response format = HTTP/1.1 200 OK + http error not 200 in json content

        JsonObject json = new Gson().fromJson(response.getBody(), JsonObject.class);
        // An empty body parses to null in Gson and, except with 204 No Content, is reported as an
        // invalid response.
        if (json == null) {
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                return response;
            }
            throw new ConcurrencyException(ConcurrencyException.ErrorType.GENERAL, new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE));
        }

        // handles error

        Logger.debug(TAG, ""+json);

        // Only a present, non-empty retcode other than "0" counts as an error; a body without one
        // passes as success.
        if (json.has("retcode")) {
            String retCode = json.get("retcode").getAsString();

            if (!TextUtils.isEmpty(retCode) && !"0".equals(retCode)) {
                // The listed retcodes map straight to an ErrorType, with the code kept in detail;
                // other codes are left to the superclass.
                switch (retCode) {
                    case "85983417":
                    case "85983534":
                    case "85983434":
                        throw new ConcurrencyException(ConcurrencyException.ErrorType.LIVE_STREAM_LIMIT_REACHED, retCode);
                    case "85983487":
                        throw new ConcurrencyException(ConcurrencyException.ErrorType.NOT_SUBSCRIBED, retCode);
                    case "85983518":
                        throw new ConcurrencyException(ConcurrencyException.ErrorType.NO_PLAY_URL, retCode);
                    case "85983372":
                        throw new ConcurrencyException(ConcurrencyException.ErrorType.GEO_BLOCKED, retCode);
                    case "85983799":
                        throw new ConcurrencyException(ConcurrencyException.ErrorType.NETWORK_ERROR, retCode);
                    default:
                        // If the superclass accepts the response, its result is returned. If it
                        // throws, the error becomes UNAUTHORIZED wrapping INVALID_RESPONSE,
                        // whatever the superclass raised.
                        try {
                            Logger.debug(TAG,"Call SUPER throwIfNecessary for: retCode = " + retCode + "with"+json.toString());
                            return super.throwIfNecessary(request, response);
                        } catch (ServiceException e) {
                            Logger.logExceptionWithMessage(AuthRetryResponseChecker.TAG, e, "Super thrown exception!");
                            throw new ConcurrencyException(ConcurrencyException.ErrorType.UNAUTHORIZED, new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE));
                        }
                }
            }
        }

        return response;
    }
}
