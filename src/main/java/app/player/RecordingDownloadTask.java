/*
 * Downloads a recording for offline use. downloadRecording either opens the download-options sheet
 * or goes straight to checkParentalAndDownload, which asks for the parental PIN when the rating is
 * blocked and then calls startDownload. startDownload sets the network requirement on the download
 * manager, builds a recording stream request with the chosen quality, and runs loadTracks on a new
 * task, handing the returned Cancellable to the listener. The overridden DashTrackLoader hooks
 * pick a bitrate index from control metadata, and either build and enqueue a Download or report
 * failure to the PlaybackCallback.
 */
package app.player;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.StreamKey;

import app.core.ServiceLocator;
import logging.Logger;
import time.Clock;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.downloadmanager.DownloadConfig;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiRecordingDownloadUrlResponse;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;
import de.meldalio.entertaintv.smartphone.utils.NoOpCallback;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.ApiCallListener;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.DrmCapabilityHelper;
import de.meldalio.entertaintv.smartphone.utils.ParentalControl;

import java.util.List;
import java.util.Locale;

public class RecordingDownloadTask extends DashTrackLoader {
    private final Activity activity;
    private final PlaybackCallback listener;
    /**
     * Together with silentMode, decides whether the loading indicator is shown; startDownload
     * always passes true.
     */
    private final boolean enabled;
    /**
     * Not a constructor argument, so it stays false unless setSilentMode is called.
     */
    private boolean silentMode;

    /**
     * The listener may be null, and each use of it below is null-checked.
     */
    public RecordingDownloadTask(@NonNull Activity activity, @NonNull PlayerStream source, boolean enabled, @Nullable PlaybackCallback listener) {
        this.activity = activity;
        this.source = source;
        this.enabled = enabled;
        this.listener = listener;
    }

    /**
     * The stored quality setting decides the flow: the "ask always" value shows the options sheet,
     * and any other value is passed on unchanged as the download option.
     */
    public static void downloadRecording(final Activity activity, final HuaweiPvrContent huaweiPvrContent, final HuaweiRecordingDownloadUrlResponse downloadUrlResponse, final ApiCallListener listener) {
        String downloadOption = Settings.getDownloadsQuality();

        if ("settings_download_option_ask_always".equalsIgnoreCase(downloadOption)) {
            DialogUtils.showDownloadOptionsSheet(activity, huaweiPvrContent, downloadUrlResponse, listener);
        } else {
            checkParentalAndDownload(activity, huaweiPvrContent, downloadUrlResponse, downloadOption, listener);
        }
    }

    /**
     * Returns true when a PIN prompt was shown; the download then starts only if the check passes,
     * and the return value does not say whether it did. Otherwise startDownload is called before
     * this returns, with silent mode off and no playback callback.
     */
    public static boolean checkParentalAndDownload(Activity activity, HuaweiPvrContent content, HuaweiRecordingDownloadUrlResponse downloadUrlResponse, String downloadOption, ApiCallListener listener) {
        // Ask for parental pin if needed
        boolean parentalAsked = false;
        if (ParentalControl.getInstance().isAssetBlocked(content.getParentalRating())) {
            new PinOverlay(activity).applyPvrRating(content).checkPin(activity, new NoOpCallback() {
                @Override
                public void pass() {
                    RecordingDownloadTask.startDownload(activity, content, downloadUrlResponse, downloadOption, false, listener, null);
                }
            });
            parentalAsked = true;
        } else {
            RecordingDownloadTask.startDownload(activity, content, downloadUrlResponse, downloadOption, false, listener, null);
        }
        return parentalAsked;
    }

    private static void setDownloadLimit(int limit, DownloadConfig config) {
        config.setNetworkType(limit);
    }

    public static void startDownload(Activity activity, HuaweiPvrContent content, HuaweiRecordingDownloadUrlResponse downloadUrlResponse, String downloadOption, boolean silentMode, ApiCallListener listener, PlaybackCallback callback) {
        // network requirement for the download manager
        int networkType = Settings.isDownloadsMobileNetwork() ? 1 : 2;
        ServiceLocator.downloadManager.configure(config -> setDownloadLimit(networkType, config));

        // start background download
        PlayerStream streamRequest = PlayerStream.forRecording(content, downloadUrlResponse);
        streamRequest.setQuality(downloadOption);
        // Marked enabled, so the loading indicator depends only on silentMode. The Cancellable
        // from loadTracks is handed to the listener, if there is one.
        hu.sydator.commons.threading.Cancellable task = new RecordingDownloadTask(activity,
                streamRequest,
                true,
                callback).setSilentMode(silentMode).loadTracks();
        if (listener != null) {
            listener.onApiCall(task);
        }
    }

    @Override
    protected Activity getActivity() {
        return activity;
    }

    /**
     * Any option other than the max-quality value, including an empty setting or "ask always",
     * maps to the save-space bitrate index. Example: "settings_download_option_max_quality" picks
     * getDownloadMaxQualityNpvr.
     */
    @Override
    protected int getSelectedIndex() {
        // the option stored on the request wins over the global setting
        String selectedOption = source.getQuality();
        if (TextUtils.isEmpty(selectedOption)) {
            selectedOption = Settings.getDownloadsQuality();
        }

        int index = !"settings_download_option_max_quality".equals(selectedOption) ? ServiceLocator.serviceRegistry.getControlMetadata().getBitrates().getDownloadSaveSpaceNpvr() : ServiceLocator.serviceRegistry.getControlMetadata().getBitrates().getDownloadMaxQualityNpvr();
        Logger.debug(TAG, String.format(Locale.GERMAN, "Selected %s (%d) for download", selectedOption, index));
        return index;
    }

    /**
     * The exception is not forwarded; the callback receives only the localised user text for code
     * "5000000".
     */
    @Override
    protected void onLoadFailed(Exception e) {
        if (listener != null) listener.onPlaybackFailedToStart(LocalizedText.getUserText("5000000"));
    }

    /**
     * Tags the Download with the request, the current time, the user id and the selected track
     * index. DRM data and the device and client headers are added only for channel-bound sources.
     * onPlaybackStarted is called only after the download has been enqueued.
     */
    @Override
    protected void onTracksLoaded(List<StreamKey> streamKeys, int selectedTrackIndex) {
        String uid = ServiceLocator.authManager.getUserId();
        Download.Builder builder = new Download.Builder(source.getStreamUrl())
                .setDefaultTag(source)
                .setTitle(PlaybackHelper.getUserAgent())
                .putTag("key_date", Clock.getInstance().now())
                .putTag("key_user_id", uid)
                .putTag("bitrate", selectedTrackIndex);

        if (source.isChannelBound()) {
            builder
                    .setUuid(C.WIDEVINE_UUID)
                    .setCustomData(source.getWidevineLicenseUrl())
                    .putHeader("deviceId", ServiceLocator.authManager.getAuthentication().getHuaweiDTAuthenticate().getCaDeviceInfoVuId())
                    .putHeader("CustomClientId", DrmCapabilityHelper.getEncodedCustomClientId());
        }

        // set cover url to download
        RecordingWrapper recording = (RecordingWrapper) source.getSource();
        // The cast requires the request's source to be a RecordingWrapper; any other source type
        // throws ClassCastException here.
        String imageUrl = recording.huaweiPvrContent.getBackgroundImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            builder.addUrl(imageUrl);
        }

        // PVR-ID + huawei userid-hash = unique ID
        builder.setId((recording.huaweiPvrContent.getPvrId() + uid).hashCode());

        // start download
        ServiceLocator.downloadManager.enqueue(
                builder.setStreamKeys(streamKeys)
                        .build()
        );

        if (listener != null) listener.onPlaybackStarted();
    }

    @Override
    protected boolean shouldShowLoading() {
        // The loading indicator shows only for enabled tasks that are not silent.
        return enabled && !silentMode;
    }

    /**
     * Returns this so the call can sit between the constructor and loadTracks, as it does in
     * startDownload.
     */
    public RecordingDownloadTask setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
        return this;
    }
}
