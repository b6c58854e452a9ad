package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.concurrency.ConcurrencyException;
import de.meldalio.entertaintv.services.model.Redirection;
import de.meldalio.entertaintv.services.model.huawei.HuaweiPlayResponse;

import app.core3.Callback;
import hu.sydator.commons.threading.Cancellable;

import java.util.List;

/**
 * Provides interface for service functions using the live TV API.
 */
public interface LiveTvService {

    /**
     * An interface defining the asynchronous methods provided by the {@link LiveTvService}.
     */
    interface LiveTvAsync {
        /**
         * Get redirected url for for playing a TV channel.
         *
         * @param redirectionUrl The stream URL to follow.
         * @param userAgent      The user agent sent with the request.
         * @param callback       The safely called callback to call after a successful url fetch.
         * @return A reference of the task which can be used to cancel it.
         */
        Cancellable getRedirectedUrl(String redirectionUrl, String userAgent, Callback<Redirection> callback);

        /**
         * Get the redirected URLs for all the streams.
         *
         * @param userAgent The user agent sent with each request.
         * @return A reference of the task which can be used to cancel it.
         */
        Cancellable getRedirectedUrls(List<String> redirectionUrls, String userAgent, Callback<List<Redirection>> callback);

        /**
         * Get auth token, and play session id
         *
         * @param callback      called when result achieved
         */
        Cancellable postPlay(String contentId, String mediaId, String checksum, Callback<HuaweiPlayResponse> callback, Callback<ConcurrencyException> errorCallback);


        /**
         * @param success       called with true when call was a success
         * @param errorCallback called when there was an error
         */
        Cancellable postPlayHeartbeat(String contentId, String mediaId, Callback<Boolean> success, Callback<ConcurrencyException> errorCallback);

        /**
         * Releases the play session.
         *
         * @param success       called when API call was completed successfully
         * @param errorCallback called when API call was a failure
         */
        Cancellable postReleasePlaySession(String contentId, String mediaId, Callback<Void> success, Callback<ConcurrencyException> errorCallback);

    }

    /**
     * Gets the request wrapper for asynchronous methods provided by the {@link LiveTvService}.
     */
    LiveTvService.LiveTvAsync async();

}
