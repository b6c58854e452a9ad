package de.meldalio.entertaintv.services.model.vodas.cmrs;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * Every flag defaults to false and the count to 0. With the flag unset, the asset therefore reads
 * as downloadable with zero remaining downloads.
 */
public class VodasCheckDownloadResponse implements Serializable {

    private boolean unlimitedDownload;

    private boolean downloadedOnThisDevice;

    private int remainingDownloads;

    private boolean notDownloadable;

    /**
     * @return the remainingDownloads if there are some
     */
    public int getRemainingDownloads() {
        return remainingDownloads;
    }

    /**
     * @return if the asset can be downloaded on this or any other device
     */
    public boolean isDownloadable() {
        return !notDownloadable;
    }

    /**
     * @return true if this asset is already downloaded on this device
     */
    public boolean isDownloadedOnThisDevice() {
        return downloadedOnThisDevice;
    }

    /**
     * @return if the asset can be downloaded on this the devices without any limitation.
     */
    public boolean isUnlimitedDownload() {
        return unlimitedDownload;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("unlimitedDownload", unlimitedDownload)
                .add("downloadedOnThisDevice", downloadedOnThisDevice)
                .add("remainingDownloads", remainingDownloads)
                .add("notDownloadable", notDownloadable)
                .toString();
    }
}
