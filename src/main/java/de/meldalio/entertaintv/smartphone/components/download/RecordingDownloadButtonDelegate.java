/*
 * Starts downloads of network recordings for the shared download button. startDownload checks
 * storage permission, refuses on Chromebooks or PCs with a warning, then fetches a download URL
 * asynchronously. With a usable URL it starts either a smart download, using the configured
 * quality and playback listener, or a plain recording download whose cancellable API call goes to
 * the callback. Any other outcome goes through onError.
 */
package de.meldalio.entertaintv.smartphone.components.download;

import app.core.ServiceLocator;
import app.player.PlaybackCallback;
import app.player.RecordingDownloadTask;

import android.app.Activity;
import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.PermissionsHelper;

public class RecordingDownloadButtonDelegate extends DownloadButtonDelegate {
    private final HuaweiPvrContent pvrContent;
    private boolean isSmartDownload;
    private String smartDownloadQuality;
    private PlaybackCallback onPlaybackStartedListener;


    public RecordingDownloadButtonDelegate(HuaweiPvrContent pvrContent, DownloadCallback callback, boolean onDetailScreen) {
        // The recording's PVR id serves as the asset id in the base class's lookup of an existing
        // download.
        super(pvrContent.getPvrId(), callback, onDetailScreen);
        this.pvrContent = pvrContent;
    }

    public void setOnPlaybackStartedListener(PlaybackCallback onPlaybackStartedListener) {
        this.onPlaybackStartedListener = onPlaybackStartedListener;
    }


    /**
     * The smart-download settings and the playback listener are read only when the URL response
     * arrives, so values set before then take effect.
     */
    public void setSmartDownload(boolean smartDownload) {
        isSmartDownload = smartDownload;
    }

    public void setSmartDownloadQuality(String smartDownloadQuality) {
        this.smartDownloadQuality = smartDownloadQuality;
    }

    @Override
    public void startDownload(Activity activity) {

        if (PermissionsHelper.requestStoragePermission(activity)) {
            return;
        }

        // On these devices the warning replaces the download, and any progress indicator is hidden
        // first.
        if (AppUtils.isChromebookOrPc()) {
            AppUtils.hideProgress(activity);
            DialogUtils.showChromeOsNpvrWarning(activity);
            return;
        }

        if (pvrContent == null) {
            onError("No pvrContent to download");
            return;
        }

        ServiceLocator.huaweiService.pvr().async().getDownloadUrl(pvrContent,
                urlResponse -> {
                    // A null response or empty URL counts as failure, as does the error callback;
                    // each ends in onError.
                    if (urlResponse != null && !TextUtils.isEmpty(urlResponse.getUrl())) {
                        if (isSmartDownload) {
                            RecordingDownloadTask.startDownload(activity, pvrContent, urlResponse, smartDownloadQuality, isSmartDownload, null, onPlaybackStartedListener);
                        } else {
                            RecordingDownloadTask.downloadRecording(activity, pvrContent, urlResponse, (apiCall) -> {
                                if (callback != null) {
                                    callback.onApiCall(apiCall);
                                }
                            });
                        }

                    } else {
                        onError("Download url is empty or null");
                    }
                },
                exception -> {
                    onError("Failed to get recording playback url");
                });
    }
}
