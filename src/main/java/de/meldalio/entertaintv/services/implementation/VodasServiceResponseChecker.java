/*
 * Checks each response of a Vodas REST call and decides whether to return it, retry it, follow a
 * redirect or throw. On a 401 while a retry is left, it refreshes the "ngtvvod" token and runs the
 * request again through a rebuilt client, passing itself as the checker. Statuses 200, 201, 204
 * and 304 pass through, unless the body is a redirect, in which case the call is reissued to the
 * redirect URL. Status -1 becomes a connection timeout, and any other status becomes an invalid
 * response. The same instance checks the nested calls, so they all share its retry counter.
 */
package de.meldalio.entertaintv.services.implementation;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.vodas.VodasRedirect;
import de.meldalio.entertaintv.services.util.Utils;

import logging.Logger;

import rest.HttpResponse;
import rest.HttpRequest;

/**
 * Checks Vodas responses: refreshes the vod token once on 401 and follows redirect responses.
 */
public class VodasServiceResponseChecker implements HttpRequest.ResponseChecker<ServiceException> {

    private static final String TAG = VodasServiceResponseChecker.class.getSimpleName();

    /**
     * Passed to Utils whenever a client is rebuilt for a retry or a redirect.
     */
    private String deviceToken;

    private EntertainTvServices service;

    /**
     * Only the simple class name of parent is used, as context in thrown ServiceExceptions.
     */
    private Object parent;

    /**
     * Allows one token refresh per checker instance; it is decremented before the retry and never
     * reset, so a second 401 falls through to INVALID_RESPONSE.
     */
    private int retries = 1;

    public VodasServiceResponseChecker(Object parent) {
        this.parent = parent;
    }

    /**
     * On malformed JSON the error is logged and the empty string is returned, which
     * throwIfNecessary treats as "no redirect".
     */
    private String getRedirectUrl(HttpResponse response) {
        Gson gsonParser = new Gson();
        String url = "";
        try {
            VodasRedirect redirect = gsonParser.fromJson(response.getBody(), VodasRedirect.class);
            url = redirect.getRedirectUrl();
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, e);
        }
        return url;
    }

    /**
     * True only for a non-null response with a non-empty body that VodasRedirect recognizes as a
     * redirect.
     */
    private boolean redirectCheck(HttpResponse response) {
        return response != null && !TextUtils.isEmpty(response.getBody()) && VodasRedirect.isRedirect(response.getBody());
    }

    @Override
    public HttpResponse throwIfNecessary(HttpRequest request, HttpResponse response) throws ServiceException {
        Logger.d(TAG, "responseCode: " + response.getStatusCode());
        // Decrementing before the retry means the nested call, which uses this same checker,
        // cannot refresh again on another 401.
        if (response.getStatusCode() == 401 && retries > 0) {
            retries--;
            // 401: the vod token is refreshed and the call is retried
            if (service.auth() != null) {
                try {
                    // A failed refresh is wrapped as INVALID_RESPONSE, with the original exception
                    // as the cause.
                    service.auth().refreshSam3Token("ngtvvod", true);
                } catch (ServiceException e) {
                    Logger.e(e);
                    throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE, parent.getClass().getSimpleName(), e);
                }
                // retry only once, with the refreshed token
                return Utils.setupVodasRestClient(request, deviceToken, service).execute(this);
            }
        }
        // A status of -1 is taken as a connection timeout, before the success codes are checked.
        if (response.getStatusCode() == -1) {
            throw new ServiceException(ServiceException.StatusCode.CONNECTION_TIMEOUT, parent.getClass().getSimpleName());
        } else if (response.getStatusCode() == 204 ||
                response.getStatusCode() == 304 ||
                response.getStatusCode() == 200 ||
                response.getStatusCode() == 201) {
            // A success status can still carry a redirect, so the body is checked before the
            // response is returned.
            if (redirectCheck(response)) {
                Logger.i(TAG, "Trying to redirect the original call to the redirectUrl indicated by redirect response.");
                String redirectUrl = getRedirectUrl(response);
                if (!TextUtils.isEmpty(redirectUrl)) {
                    // The redirected call is checked by this same instance, so a redirect to
                    // another redirect is followed again; its response replaces the original one.
                    response = Utils.getVodasRestClient(redirectUrl, deviceToken, service).execute(this);
                }
            }
        } else {
            // Any other status, for example 500 or a second 401, is reported as an invalid
            // response.
            throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE, parent.getClass().getSimpleName());
        }
        return response;
    }

    /**
     * This full constructor also sets the device token and service that the retry and redirect
     * paths need.
     */
    VodasServiceResponseChecker(Object parent, String deviceToken, EntertainTvServices service) {
        this.parent = parent;
        this.deviceToken = deviceToken;
        this.service = service;
    }
}
