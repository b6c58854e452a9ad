/*
 * Checks, synchronizes and deletes download rights on the Vodas service. Every URL and the device
 * token are copied from a VodasBootstrap in init(), so init must run before any request; until
 * then those fields are null. Each request goes through the Vodas REST client with the device
 * token and a ServiceErrorHandler, and replies are parsed with SimpleParser. The Cancellable
 * overloads wrap the blocking methods in CallbackTask, and async() returns this same instance.
 */
package de.meldalio.entertaintv.services.implementation;

import lombok.SneakyThrows;
import app.core3.Callback;
import app.url.UrlBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.meldalio.entertaintv.services.ServiceErrorHandler;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.DownloadRightsService;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.vodas.VodasBootstrap;
import de.meldalio.entertaintv.services.model.vodas.cmrs.VodasCheckDownloadResponse;
import de.meldalio.entertaintv.services.model.vodas.cmrs.VodasSynchronizeDownloadResponse;
import de.meldalio.entertaintv.services.parser.SimpleParser;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.services.utils.AppSettings;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.CallbackTask;

import rest.HttpRequest;

import java.util.List;

/**
 * Vodas downloads service: checks, synchronizes and deletes downloads.
 */
public class VodasCmrsServiceImpl implements DownloadRightsService, DownloadRightsService.DownloadServiceAsync {

    /**
     * Set only by init(). synchronizeDownloads checks this one for null to detect that the service
     * is not ready.
     */
    private String synchronizeDownloadUrl;
    private String checkDownloadUrl;
    private String deleteDownloadUrl;
    private String deviceToken;

    private EntertainTvServices huaweiService;

    public VodasCmrsServiceImpl(EntertainTvServices service) {
        huaweiService = service;
    }

    @Override
    public DownloadServiceAsync async() {
        return this;
    }

    @Override
    @SneakyThrows
    public VodasCheckDownloadResponse checkDownload(String contentNumber) {
        return Utils
                .getVodasRestClient(new UrlBuilder(checkDownloadUrl + contentNumber).toString(), deviceToken, huaweiService)
                .errorHandler(new ServiceErrorHandler(this))
                .parse(new SimpleParser<VodasCheckDownloadResponse>() {});
    }

    @SneakyThrows
    public void deleteDownload(String movieId) {
        Utils.getVodasRestClient(new UrlBuilder(deleteDownloadUrl.replace("{itemid}", movieId)).toString(), deviceToken, huaweiService)
                .method(HttpRequest.HttpMethod.DELETE)
                .errorHandler(new ServiceErrorHandler(this))
                .parse(new SimpleParser<JsonElement>() {});
    }

    @Override
    public void init(VodasBootstrap vodasBootstrap) {
        synchronizeDownloadUrl = vodasBootstrap.getSynchronizeDownloadsUrl();
        deleteDownloadUrl = vodasBootstrap.getDeleteDownloadUrl();
        deviceToken = vodasBootstrap.getSts().getDeviceToken();
        // The check URL is not taken from the bootstrap. It is derived by removing the last path
        // segment of the synchronize URL and appending "/checkdownload/".
        checkDownloadUrl = ServiceTools.removeLastPathSegment(synchronizeDownloadUrl) + "/checkdownload/";
    }

    @SneakyThrows
    public VodasSynchronizeDownloadResponse synchronizeDownloads(List<String> movieIds) {
        // When there is no synchronize URL, the method records in AppSettings that syncing should
        // be retried once a network is available, and returns null without sending a request. A
        // successful start clears that flag, so callers must handle a null result.
        if(synchronizeDownloadUrl == null) {
            AppSettings.setSyncDownloadsOnAvailableNetwork(true);
            return null;
        } else {
            AppSettings.setSyncDownloadsOnAvailableNetwork(false);
        }

        JsonObject json = new JsonObject();
        JsonArray licensedMoviesIds = new JsonArray();

        // A null list is sent the same way as an empty one, as {"movieIDs":[]}.
        if(movieIds != null) {
            for (String movieId : movieIds) {
                licensedMoviesIds.add(movieId);
            }
        }

        json.add("movieIDs", licensedMoviesIds);

        return Utils
                .getVodasRestClient(new UrlBuilder(synchronizeDownloadUrl).toString(), deviceToken, huaweiService)
                .method(HttpRequest.HttpMethod.POST)
                .body(json.toString())
                .errorHandler(new ServiceErrorHandler(this))
                .parse(new SimpleParser<VodasSynchronizeDownloadResponse>() {});

    }

    @Override
    public Cancellable checkDownload(final String contentNumber, Callback<VodasCheckDownloadResponse> onSuccess, Callback<ServiceException> onError) {
        return new CallbackTask<VodasCheckDownloadResponse, ServiceException>(onSuccess, onError) {
            @Override
            public VodasCheckDownloadResponse call(Void... params) {
                return checkDownload(contentNumber);
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable synchronizeDownloads(final List<String> movieIds, Callback<VodasSynchronizeDownloadResponse> onSuccess, Callback<ServiceException> onError) {
        return new CallbackTask<VodasSynchronizeDownloadResponse, ServiceException>(onSuccess, onError) {
            @Override
            public VodasSynchronizeDownloadResponse call(Void... params) {
                return synchronizeDownloads(movieIds);
            }
        }.executeAndReturn();
    }

    /**
     * deleteDownload has no result, so onSuccess always receives null.
     */
    public Cancellable deleteDownload(final String movieId, Callback<Void> onSuccess, Callback<ServiceException> onError) {
        return new CallbackTask<Void, ServiceException>(onSuccess, onError) {
            @Override
            public Void call(Void... params) {
                deleteDownload(movieId);
                return null;
            }
        }.executeAndReturn();
    }
}
