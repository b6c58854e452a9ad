package app.download;

import de.meldalio.entertaintv.downloadmanager.Download;

/**
 * A module that shows the state of one download. DownloadChangeReceiver finds it by download id
 * and hands it each change of that download.
 */
public interface Downloadable {

    boolean isTrackingDownload();

    int getDownloadId();

    void setDownload(Download download);
}
