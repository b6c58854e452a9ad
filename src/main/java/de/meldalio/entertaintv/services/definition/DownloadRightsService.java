package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.vodas.VodasBootstrap;
import de.meldalio.entertaintv.services.model.vodas.cmrs.VodasCheckDownloadResponse;
import de.meldalio.entertaintv.services.model.vodas.cmrs.VodasSynchronizeDownloadResponse;

import app.core3.Callback;

import hu.sydator.commons.threading.Cancellable;

import java.util.List;

/**
 * Download checks and synchronisation. The synchronous check and the async calls share the same
 * response types.
 */
public interface DownloadRightsService {

    DownloadServiceAsync async();

    /**
     * Takes the same VodasBootstrap type that BookmarkService.initUrls receives and
     * VodasService.getBootstrap returns.
     */
    void init(VodasBootstrap vodasBootstrap);

    /**
     * Check if download content is available and if the user has right to
     * access it.
     *
     * @param id Download id
     *
     * @return Check result
     */
    VodasCheckDownloadResponse checkDownload(String id);

    /**
     * Async variants. Each returns a Cancellable that cancels the scheduled request.
     */
    interface DownloadServiceAsync {
        /**
         * @param onSuccess Success callback with an {@link VodasSynchronizeDownloadResponse} as result.
         * @param onError   Error callback with a {@link ServiceException} as result.
         *
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable synchronizeDownloads(List<String> idList, Callback<VodasSynchronizeDownloadResponse> onSuccess,
                                         Callback<ServiceException> onError);

        /**
         * Async counterpart of checkDownload(String), delivering the same
         * VodasCheckDownloadResponse.
         */
        Cancellable checkDownload(String id, Callback<VodasCheckDownloadResponse> onSuccess,
                                  Callback<ServiceException> onError);


    }
}
