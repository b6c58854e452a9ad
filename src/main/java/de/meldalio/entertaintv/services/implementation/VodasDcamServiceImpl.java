/*
 * Registers and deregisters a playback stream with a remote counter service over HTTP, in blocking
 * and in callback-based form. Each blocking call checks the media object, builds a request to a
 * URL taken from the media's parameters, attaches a bearer token from the authentication cache
 * when one is usable, runs the request, and turns the HTTP status into either a counter or a
 * ConcurrencyException. The class implements its own async interface, so async() hands back the
 * same object, and each async overload only wraps the matching blocking method in a CallbackTask.
 */
package de.meldalio.entertaintv.services.implementation;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.concurrency.ConcurrencyException;
import de.meldalio.entertaintv.services.definition.DcamStreamService;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;
import de.meldalio.entertaintv.services.model.vodas.dcam.VodasDcamCounter;
import de.meldalio.entertaintv.services.model.vodas.dcam.VodasDcamMedia;
import de.meldalio.entertaintv.services.parser.VsonParser;
import de.meldalio.entertaintv.services.util.Utils;

import logging.Logger;

import rest.HttpRequest;
import rest.HttpResponse;

import app.url.FormBuilder;

import app.core3.Callback;

public class VodasDcamServiceImpl implements DcamStreamService, DcamStreamService.DcamStreamServiceAsync {

    private static final String TAG = "VodasDcamService";
    /**
     * Used only to reach the authentication service and its token cache when building the
     * Authorization header.
     */
    private EntertainTvServices huaweiService;

    VodasDcamServiceImpl(EntertainTvServices huaweiService) {
        this.huaweiService = huaweiService;
    }

    /**
     * The header is added only when an authentication exists and the cached "stream-mgr" token is
     * present and not expired; otherwise the request is sent without Authorization and nothing is
     * logged or thrown.
     */
    private void addAuthorizationHeader(HttpRequest request) {
        Sam3Tokens tokens;
        if (huaweiService.auth().getAuthentication() != null) {
            tokens = huaweiService.auth().getCachedToken("stream-mgr");
            if (tokens != null && !tokens.isExpired()) {
                request.addHeader("Authorization", "Bearer " + tokens.getAccessToken());
            }
        }

    }

    /**
     * Returning this works because the class implements both the blocking and the async interface.
     */
    @Override
    public DcamStreamService.DcamStreamServiceAsync async() {
        return this;
    }

    /**
     * Register one stream to dcam
     */
    public VodasDcamCounter registerStream(VodasDcamMedia dcamMedia) throws ConcurrencyException {
        // A null or invalid media object is logged and yields null instead of an exception, so
        // callers must handle a null counter.
        if (dcamMedia == null || !dcamMedia.isValid()) {
            Logger.i(TAG, "Unable to register stream (dcamMedia=" + dcamMedia + ")");
            return null;
        }

        // Define request parameters
        String url = dcamMedia.getParameter().getStreamHeartbeatHref();
        Logger.i(TAG, "Registering " + url);
        // The three form fields come from the same parameter object as the heartbeat URL and are
        // sent as the URL-encoded POST body.
        FormBuilder fb = new FormBuilder()
                .addParam("clientId", dcamMedia.getParameter().getStreamClientId())
                .addParam("channel", dcamMedia.getParameter().getStreamChannel())
                .addParam("fid", dcamMedia.getParameter().getStreamFeatureId());

        HttpRequest request = new HttpRequest(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .setBody(fb)
                .method(HttpRequest.HttpMethod.POST);
        // The header has to be attached before execute, because the request is sent right away.
        addAuthorizationHeader(request);

        HttpResponse response = request.execute();

        int statusCode = response.getStatusCode();
        // Any 2xx status, for example 200 or 204, is parsed with the shared Gson instance into
        // DcamResponse, and only its counter field is returned.
        if (statusCode >= 200 && statusCode < 300) {
            // The Request was successful
            DcamResponse dcamResponse = VsonParser.getGson().fromJson(response.getBody(), DcamResponse.class);
            return dcamResponse.counter;

        } else if (statusCode == 403) {
            // A 403 with enhanced status "A001" means the live stream limit was hit; any other 403
            // is reported as a general error with invalid parameters.
            if ("A001".equals(Utils.getEnhancedStatus(response))) {
                throw new ConcurrencyException(ConcurrencyException.ErrorType.LIVE_STREAM_LIMIT_REACHED);
            } else {
                throw new ConcurrencyException(ConcurrencyException.ErrorType.GENERAL,
                        new ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS));
            }
        } else if (statusCode == 404) {
            // A 404 is treated like an ordinary 403: a general error with invalid parameters.
            throw new ConcurrencyException(ConcurrencyException.ErrorType.GENERAL,
                    new ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS));
        }

        // Every status not handled above, for example 500 or 302, ends here as a general error
        // with an invalid response.
        throw new ConcurrencyException(ConcurrencyException.ErrorType.GENERAL,
                new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE));
    }

    /**
     * Deregister the session to dcam
     */
    public void unregisterStream(VodasDcamMedia dcamMedia) throws ConcurrencyException {
        // As with registering, an invalid media object is only logged and no request is made, but
        // here nothing is returned.
        if (dcamMedia == null || !dcamMedia.isValid()) {
            Logger.i(TAG, "Unable to deregister stream (dcamMedia=" + dcamMedia + ")");
            return;
        }

        // Deregistering uses a separate terminate URL and a DELETE with no body.
        String url = dcamMedia.getParameter().getStreamTerminateHref();
        HttpRequest request = new HttpRequest(url)
                .method(HttpRequest.HttpMethod.DELETE);
        addAuthorizationHeader(request);

        HttpResponse response = request.execute();
        int statusCode = response.getStatusCode();

        // A 2xx status needs no further handling, and the method simply returns.
        if (statusCode >= 200 && statusCode < 300) {
            // The Request was successful
        } else if (statusCode == 403 || statusCode == 404) {
            // Unlike registerStream, a 403 here is never checked for an enhanced status.
            throw new ConcurrencyException(ConcurrencyException.ErrorType.GENERAL,
                    new ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS));
        } else {
            throw new ConcurrencyException(ConcurrencyException.ErrorType.GENERAL,
                    new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE));
        }
    }

    /**
     * The task returns null as its Void result, so resultCallback gets null on success, and a
     * ConcurrencyException from the blocking call goes to errorCallback.
     */
    @Override
    public hu.sydator.commons.threading.Cancellable unregisterStream(final VodasDcamMedia dcamMedia, Callback<Void> resultCallback, Callback<ConcurrencyException> errorCallback) {
        return new hu.sydator.commons.threading.CallbackTask<Void, ConcurrencyException>(resultCallback, errorCallback) {
            @Override
            public Void call(Void... voids) throws ConcurrencyException {
                VodasDcamServiceImpl.this.unregisterStream(dcamMedia);
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * The counter from the blocking call, which may be null for invalid media, is passed to
     * resultCallback.
     */
    @Override
    public hu.sydator.commons.threading.Cancellable registerStream(final VodasDcamMedia dcamMedia, Callback<VodasDcamCounter> resultCallback, Callback<ConcurrencyException> errorCallback) {
        return new hu.sydator.commons.threading.CallbackTask<VodasDcamCounter, ConcurrencyException>(resultCallback, errorCallback) {
            @Override
            public VodasDcamCounter call(Void... voids) throws ConcurrencyException {
                return VodasDcamServiceImpl.this.registerStream(dcamMedia);
            }
        }.executeAndReturn();
    }

    /**
     * Target type for Gson; any other fields in the response JSON are ignored, and only counter is
     * read.
     */
    private static class DcamResponse {
        VodasDcamCounter counter;
    }
}
