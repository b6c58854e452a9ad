/*
 * Holds two lists of download items, one for expired and one for prolonged downloads. Each getter
 * returns its stored list, which is null unless something filled it.
 */
package de.meldalio.entertaintv.services.model.vodas.cmrs;

import java.util.List;

public class VodasSynchronizeDownloadResponse {

    private List<VodasSynchronizeDownloadItem> expiredDownloads;

    private List<VodasSynchronizeDownloadItem> prolongedDownloads;

    public List<VodasSynchronizeDownloadItem> getExpiredDownloads() {
        return expiredDownloads;
    }

    public List<VodasSynchronizeDownloadItem> getProlongedDownloads() {
        return prolongedDownloads;
    }

}
