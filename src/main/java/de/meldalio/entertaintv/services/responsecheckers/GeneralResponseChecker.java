/*
 * Maps an HTTP response to either the response itself or a thrown ServiceException: 200, 201 and
 * 204 pass, 202 throws REQUEST_ACCEPTED, and a -1 code is classified by its exception. Other codes
 * throw an HttpException after an optional unaccepted-response broadcast. A 404 is resent once
 * through retryWithSam3Url after the auth service refreshes its SAM3 bootstrap URLs; the resend is
 * checked by this same instance, whose cleared sam3RefreshPending flag makes a second 404 throw. A
 * non-null errorCode replaces the status in the -1, 202 and default branches.
 */
package de.meldalio.entertaintv.services.responsecheckers;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.ServiceException.StatusCode;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.implementation.VodasServiceImpl;
import de.meldalio.entertaintv.services.model.exception.HttpException;
import de.meldalio.entertaintv.services.model.exception.TimeoutException;
import de.meldalio.entertaintv.services.util.Utils;

import lombok.SneakyThrows;

import rest.HttpRequest;
import rest.HttpResponse;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

public class GeneralResponseChecker implements HttpRequest.ResponseChecker<ServiceException> {
    protected AuthService authManager;
    private final Object parent;
    private ServiceException.StatusCode errorCode;
    private boolean reportUnaccepted;

    protected boolean sam3RefreshPending = true;
    protected String sam3Host = "";
    protected String sam3Path = "";

    public GeneralResponseChecker(Object parent, AuthService authManager) {
        this.parent = parent;
        this.authManager = authManager;
    }

    private void reportUnaccepted(HttpResponse response) {
        if (reportUnaccepted && response != null) {
            String response_origin;

            // The broadcast origin tells a VodasServiceImpl parent apart from every other parent.
            if (parent instanceof VodasServiceImpl) {
                response_origin = "response.checker.vodas";
            } else {
                response_origin = "response.checker.general";
            }
            Utils.sendUnacceptedResponseCodeBroadcast(response_origin, response.getResponseCode(), response.getUrl());
        }
    }

    // a 404 is retried once with refreshed SAM3 bootstrap urls
    @SneakyThrows
    protected HttpResponse retryWithSam3Url(HttpRequest originRequest, HttpResponse response) {
        // The flag belongs to the instance, so a checker reused for several requests refreshes
        // only once.
        if (sam3RefreshPending) {
            sam3RefreshPending = false;
            authManager.refreshSam3BootstrapUrls();
        }
        else {
            throw new HttpException(StatusCode.INVALID_PARAMETERS, 404, response);
        }

        String url = Utils.getSam3Url(authManager.getInit(), sam3Host, sam3Path, false);
        // An empty URL keeps the original request URL.
        if (!TextUtils.isEmpty(url)) {
            originRequest.setUrl(url);
        }

        return originRequest.execute(this);
    }

    public GeneralResponseChecker setSam3Path(String sam3Path) { this.sam3Path = sam3Path; return this; }
    public GeneralResponseChecker setSam3Host(String sam3Host) { this.sam3Host = sam3Host; return this; }

    @Override
    @SneakyThrows
    public HttpResponse throwIfNecessary(HttpRequest originRequest, HttpResponse response) {
        switch(response.getResponseCode()) {
            case 200:
            case 201:
                break;
            case 204:
                return response;
            case -1:
                if (errorCode != null) {
                    throw new ServiceException(errorCode, parent.getClass().getSimpleName());
                }

                // Timeout is tested before InterruptedIOException because SocketTimeoutException
                // is a subclass of it and would otherwise be reported as INTERRUPTED.
                if (response.getException() instanceof SocketTimeoutException) {
                    reportUnaccepted(response);
                    throw new TimeoutException(parent.getClass().getSimpleName());
                }

                if (response.getException() instanceof InterruptedIOException) {
                    throw new ServiceException(StatusCode.INTERRUPTED, parent.getClass().getSimpleName());
                }

                throw new ServiceException(StatusCode.CONNECTION_OFFLINE, parent.getClass().getSimpleName());

            case 404:
                return retryWithSam3Url(originRequest, response);

            case 202:
                throw new ServiceException((errorCode == null) ? StatusCode.REQUEST_ACCEPTED : errorCode, parent.getClass().getSimpleName(), response.getResponseCode());
            default: {
                reportUnaccepted(response);

                throw new HttpException((errorCode == null) ? StatusCode.INVALID_RESPONSE : errorCode, parent.getClass().getSimpleName(), response.getResponseCode(), response.getResponseCode());
            }
        }

        return response;
    }
}
