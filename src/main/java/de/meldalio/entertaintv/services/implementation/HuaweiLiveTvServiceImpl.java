/*
 * Wraps the EPG play, play heartbeat and release-session endpoints for live TV, plus the
 * resolution of stream redirect URLs. The blocking methods build a small JSON body, POST it to the
 * EPG HTTPS base URL taken from the authentication service's init data, and, for play and play
 * heartbeat, convert failures into ConcurrencyException. postPlay, postPlayHeartbeat and
 * postReleasePlaySession all take the same content id and media id pair. Each blocking method has
 * a non-blocking twin that runs it on a CallbackTask.
 */
package de.meldalio.entertaintv.services.implementation;

import com.google.gson.JsonObject;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.concurrency.AuthRetryResponseChecker;
import de.meldalio.entertaintv.services.concurrency.ConcurrencyException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.LiveTvService;
import de.meldalio.entertaintv.services.model.Redirection;
import de.meldalio.entertaintv.services.model.huawei.HuaweiPlayResponse;
import de.meldalio.entertaintv.services.parser.VsonParser;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.services.utils.AppSettings;

import app.core3.Callback;

import logging.Logger;

import rest.HttpRequest;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.List;

public class HuaweiLiveTvServiceImpl implements LiveTvService, LiveTvService.LiveTvAsync {

    /**
     * The tag is taken from the LiveTvService interface name, not from this class.
     */
    private static final String TAG = LiveTvService.class.getSimpleName();

    private static final String PATH_PLAY = "/EPG/JSON/Play";
    private static final String PATH_RELEASE_SESSION = "/EPG/JSON/ReleasePlaySession";
    private static final String PATH_PLAY_HEARTBEAT = "/EPG/JSON/PlayHeartbit";

    /**
     * Applied to all three EPG requests in this class.
     */
    private static final HttpRequest.LogLevel LOG_LEVEL = HttpRequest.LogLevel.VERBOSE;

    private AuthService authManager;

    public HuaweiLiveTvServiceImpl(AuthService authManager) {
        this.authManager = authManager;
    }

    @Override
    public LiveTvAsync async() {
        return this;
    }

    public Redirection getRedirectedUrl(String streamUrl, String userAgent) {
        // When the app setting is on, no network call is made: the stream URL is returned as it
        // is, with a null second value. Otherwise Utils resolves the redirect for the given user
        // agent.
        if (AppSettings.isStreamRedirection()) {
            return new Redirection(streamUrl, null);
        }
        return Utils.getRedirectedUrl(streamUrl, userAgent);
    }

    public List<Redirection> getRedirectedUrls(List<String> streamUrls, String userAgent) {
        // Produces one redirection per input URL, in input order, each resolved in turn; an empty
        // input gives an empty list.
        List<Redirection> redirections = new ArrayList<>();
        for (String str : streamUrls) {
            redirections.add(getRedirectedUrl(str, userAgent));
        }

        return redirections;
    }

    @SneakyThrows
    public HuaweiPlayResponse postPlay(String contentId, String mediaId, String checksum) {
        final JsonObject body = new JsonObject();

        body.addProperty("contentid", contentId);
        body.addProperty("mediaid", mediaId);
        body.addProperty("checksum", checksum);
        // The playtype value is sent as a JSON number, not as a string.
        body.addProperty("playtype", 2);

        Logger.debug(TAG, "postPlay, body: " + body.toString());
        try {
            // Uses AuthRetryResponseChecker rather than the plain EPG checker used by the
            // heartbeat service.
            return Utils.getRestClient(authManager.getInit().getEpgHttpsUrl() + PATH_PLAY, authManager)
                    .method(HttpRequest.HttpMethod.POST)
                    .body(body.toString())
                    .logLevel(LOG_LEVEL)
                    .header("Content-Type", "application/json")
                    .process(new AuthRetryResponseChecker(authManager, this))
                    .process(new VsonParser<HuaweiPlayResponse>() {
                    });

        } catch (ConcurrencyException e) {
            // A ConcurrencyException from the request is rethrown unchanged; this catch comes
            // before the ServiceException one, so it is never wrapped again.
            Logger.error(TAG, "epg/play throws ConcurrencyException " + e.errorType);
            throw e;
        } catch (ServiceException se) {
            Logger.error(TAG, "epg/play throws ServiceException" + se.statusCode);
            // Example: a CONNECTION_TIMEOUT status becomes a NETWORK_ERROR ConcurrencyException,
            // while any other status, such as NOT_LOGGED_IN, becomes GENERAL; the original is kept
            // as the cause.
            ConcurrencyException.ErrorType errorType = ServiceException.StatusCode.CONNECTION_TIMEOUT == se.statusCode
                    ? ConcurrencyException.ErrorType.NETWORK_ERROR
                    : ConcurrencyException.ErrorType.GENERAL;
            throw new ConcurrencyException(errorType, se);
        }
    }

    @SneakyThrows
    public boolean postPlayHeartbeat(String contentId, String mediaId) {
        final JsonObject body = new JsonObject();

        // The keys here are camel case, unlike the lowercase keys in postPlay.
        body.addProperty("contentId", contentId);
        body.addProperty("mediaId", mediaId);
        body.addProperty("contentType", "VIDEO_CHANNEL");

        Logger.debug(TAG, "postPlayHeartbeat, body: " + body);
        try {
            // No response checker is attached; send() runs before the body is parsed straight into
            // a JsonObject.
            JsonObject result = Utils.getRestClient(
                    authManager.getInit().getEpgHttpsUrl() + PATH_PLAY_HEARTBEAT, authManager)
                    .method(HttpRequest.HttpMethod.POST)
                    .body(body.toString())
                    .logLevel(LOG_LEVEL)
                    .header("Content-Type", "application/json")
                    .send()
                    .process(new VsonParser<JsonObject>() {
                    });

            // Returns true only if the response exists, has isValid and that value is true; a
            // missing field reads as false rather than as an error.
            return result != null && result.has("isValid") && result.get("isValid").getAsBoolean();
        } catch (ServiceException se) {
            // Every ServiceException here maps to GENERAL, including timeouts, unlike in postPlay.
            throw new ConcurrencyException(ConcurrencyException.ErrorType.GENERAL, se);
        }
    }

    public void postReleasePlaySession(String contentId, String mediaId) {
        // Without init data there is no EPG base URL to build, so the release silently does
        // nothing.
        if (authManager.getInit() == null) {
            return;
        }
        final JsonObject body = new JsonObject();
        body.addProperty("contentId", contentId);
        body.addProperty("mediaId", mediaId);
        body.addProperty("contentType", "VIDEO_CHANNEL");

        Logger.debug(TAG, "postReleasePlaySession, body: " + body.toString());

        // The request is sent and its response ignored; there is no checker, parsing or exception
        // mapping here.
        Utils.getRestClient(authManager.getInit().getEpgHttpsUrl() + PATH_RELEASE_SESSION, authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body(body.toString())
                .logLevel(LOG_LEVEL)
                .header("Content-Type", "application/json")
                .send();
    }
    // END Blocking API

    // Non blocking API
    @Override
    public Cancellable getRedirectedUrl(final String redirectionUrl, final String userAgent, Callback<Redirection> callback) {
        // No error callback is passed, so the redirection tasks report only results.
        return new CallbackTask<Redirection, Exception>(callback, null) {
            @Override
            public Redirection call(Void... params) {
                return getRedirectedUrl(redirectionUrl, userAgent);
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable getRedirectedUrls(final List<String> redirectionUrls, final String userAgent, Callback<List<Redirection>> callback) {
        return new CallbackTask<List<Redirection>, Exception>(callback, null) {
            @Override
            public List<Redirection> call(Void... params) {
                return getRedirectedUrls(redirectionUrls, userAgent);
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable postReleasePlaySession(final String contentId, final String mediaId, Callback<Void> callback, Callback<ConcurrencyException> errorCallback) {
        return new CallbackTask<Void, ConcurrencyException>(callback, errorCallback) {
            @Override
            public Void call(Void... params) {
                postReleasePlaySession(contentId, mediaId);
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable postPlayHeartbeat(final String contentId, final String mediaId, Callback<Boolean> callback, Callback<ConcurrencyException> errorCallback) {
        return new CallbackTask<Boolean, ConcurrencyException>(callback, errorCallback) {
            @Override
            public Boolean call(Void... params) {
                return postPlayHeartbeat(contentId, mediaId);
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable postPlay(final String contentId, final String mediaId, final String checksum, Callback<HuaweiPlayResponse> callback, Callback<ConcurrencyException> errorCallback) {
        return new CallbackTask<HuaweiPlayResponse, ConcurrencyException>(callback, errorCallback) {
            @Override
            public HuaweiPlayResponse call(Void... params) {
                // Only the async play waits for any automatic login to finish before the request;
                // the blocking postPlay does not.
                authManager.checkAndWaitForAnyAutomaticLogin();
                return postPlay(contentId, mediaId, checksum);
            }
        }.executeAndReturn();
    }
    // END non blocking API
}
