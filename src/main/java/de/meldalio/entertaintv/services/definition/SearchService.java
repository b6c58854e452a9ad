package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResponse;
import de.meldalio.entertaintv.services.model.huawei.search.SearchRequestParams;

import app.core3.Callback;
import hu.sydator.commons.threading.Cancellable;

/**
 * Search is offered both synchronously and through async(), and both take the same
 * SearchRequestParams.
 */
public interface SearchService {
    /**
     * An interface defining the asynchronous methods provided by the {@link SearchService}.
     */
    interface SearchAsync {
        Cancellable search(SearchRequestParams requestParams, Callback<HuaweiSearchResponse> callback, Callback<ServiceException> errorCallback);
    }

    SearchService.SearchAsync async();

    HuaweiSearchResponse search(SearchRequestParams requestParams);

    /**
     * Recommendations for a live program. maxResults caps the number of results.
     */
    HuaweiSearchResponse recommendationLive(String itemId, String channelId, int maxResults);

    /**
     * Recommendations for a video. maxResults caps the number of results.
     */
    HuaweiSearchResponse recommendationVod(String itemId, String partnerMapId, int maxResults);
}
