/*
 * Manages the signed-in user's stored downloads: it filters the download manager's entries by the
 * user id tag, orders and labels them for display, and enforces expiry and rights. Expiry state
 * lives in each download's "expiration" and "ownership" tags, and checkExpirations,
 * applySynchronizeResponse and checkPlaybackAllowed read these tags. Each either rewrites the tag
 * and persists the download through the download manager and DownloadHealthChecker, or removes the
 * download. Renewing an expired purchase chains asynchronous steps: fetch the SMIL document, then
 * restart the download with new license headers, ending in a Boolean callback. Recording downloads
 * are checked against a fetched PVR list, and offline playback pins the player to the video track
 * found in the download folder's file names.
 */
package app.downloads;

import app.core.DownloadTracker;

import app.core.ServiceLocator;

import app.player.PlayerStream;

import app.player.OfflineDashDownloader;

import app.playback.TrackNameHolder;

import time.Clock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.Period;
import androidx.media3.exoplayer.ExoPlayer;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.downloadmanager.DownloadConfig;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.analytics.ati.DownloadStopReason;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrList;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;
import de.meldalio.entertaintv.services.model.vodas.VodasOwnership;
import de.meldalio.entertaintv.services.model.vodas.VodasOwnershipType;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasContentInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasMultiAssetInformation;
import de.meldalio.entertaintv.services.model.vodas.cmrs.VodasSynchronizeDownloadItem;
import de.meldalio.entertaintv.services.model.vodas.cmrs.VodasSynchronizeDownloadResponse;
import de.meldalio.entertaintv.services.model.vodas.dcam.VodasDcamException;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.VikiApplication;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;
import de.meldalio.entertaintv.smartphone.service.model.Bitrates;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.DrmCapabilityHelper;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;

import app.resources.StringResources;

import app.core3.Callback;
import app.core3.SessionApplication;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.CancellableAsyncTask;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DownloadExpiry2 {

    /**
     * Log tag for the track-name, file and manifest messages; the expiry paths log under
     * "DownloadExpiration" instead.
     */
    private static final String TAG = "o";

    /**
     * Clock time of the last expiry sweep, compared in milliseconds against the one-minute
     * throttle in checkExpirations; zero means no sweep has run in this process.
     */
    private static long lastCheckTime;

    /**
     * Picks a display title from the stream's source. For asset details the series title wins when
     * non-empty, otherwise the content title is used; recordings use the PVR name, and any other
     * source falls back to the stream title. A null or non-stream download gives an empty string.
     */
    public static String getDownloadTitle(Download download) {
        String title = "";
        if (download != null && download.getDefaultTag() instanceof PlayerStream) {
            PlayerStream playerStream = (PlayerStream) download.getDefaultTag();
            Object source = playerStream.getSource();
            if (source instanceof VodasAssetDetailsContent) {
                VodasMultiAssetInformation multiAssetInformation = ((VodasAssetDetailsContent) source).getMultiAssetInformation();
                if (multiAssetInformation != null && !TextUtils.isEmpty(multiAssetInformation.getSeriesTitle())) {
                    title = multiAssetInformation.getSeriesTitle();
                } else {
                    title = ((VodasAssetDetailsContent) source).getContentInformation().getTitle();
                }
            } else if (source instanceof RecordingWrapper) {
                title = ((RecordingWrapper) source).huaweiPvrContent.getPvrName();
            } else {
                title = playerStream.getTitle();
            }

        }
        return title;
    }

    /**
     * Lists this user's downloads in display order, keeping only entries that are not queued and
     * whose id has a shown notification. Sorting happens before filtering, so the result keeps the
     * compareDownloads order.
     */
    public static List<Download> getStartableDownloads() {
        List<Download> list = getUserDownloads();
        list.sort((download, other) -> compareDownloads(download, other));
        List<Download> result = new ArrayList<>();
        for (Download download : list) {
            if (download.getState() != Download.DownloadState.QUEUED) {
                if (DownloadNotifications.getInstance().isShown(download.getId()))
                    result.add(download);
            }
        }
        return result;
    }

    /**
     * Maps an ownership type to the error code shown when playback is refused; null and any type
     * not listed share the fallback code.
     */
    private static String getOwnershipErrorCode(VodasOwnershipType type) {
        if (type == null) {
            return "7000003";
        }
        switch (type) {
            case SVOD:
                return "7000004";
            case TVOD_PURCHSE:
                return "7000005";
            default:
                return "7000003";
        }
    }

    /**
     * Collects the item ids of downloads whose unlimited flag is present and false. A missing flag
     * or an empty item id leaves the download out. This list is what both server sync calls send.
     */
    public static List<String> getLimitedItemIds() {
        List<Download> downloads = getUserDownloads();
        List<String> limitedItemIds = new ArrayList<>();
        if (!AppUtils.isEmptyCollection(downloads)) {
            for (Download download : downloads) {
                String itemId = download.getTag("item_id");
                Boolean unlimited = download.getTag("unlimited_download");
                if (!TextUtils.isEmpty(itemId) && unlimited != null && !unlimited) {
                    limitedItemIds.add(itemId);
                }
            }
        }
        return limitedItemIds;
    }

    /**
     * Returns null both for non-VOD downloads and for VOD downloads without an ownership tag.
     */
    public static VodasOwnershipType getOwnershipType(Download download) {
        if (!isSupportedAsset(download))
            return null;

        VodasOwnership ownership = download.getTag("ownership");
        return ownership != null ? ownership.getType() : null;
    }

    /**
     * Converts bytes to mebibytes with two decimals under the US locale, so the separator is
     * always a dot; for example 1572864 bytes gives 1572864 / 1024 / 1024 = 1.5, printed "1.50".
     */
    public static String formatMegabytes(long bytes) {
        double kb = (double) bytes / 1024.0;
        double mb = kb / 1024.0;
        return String.format(Locale.US, "%.2f", mb);
    }

    /**
     * Ranks states for sorting; null and unlisted states rank -1, below DOWNLOADING at 0.
     */
    private static int getStatusOrder(Download.DownloadState state) {
        if (state == null) {
            return -1;
        }
        switch (state) {
            case DOWNLOADING:
                return 0;
            case PAUSED:
                return 1;
            case QUEUED:
                return 2;
            case COMPLETED:
                return 3;
            case FAILED:
                return 4;
            default:
                return -1;

        }
    }

    /**
     * Estimates the size in bytes as bitrate times duration in seconds divided by eight, the
     * division turning bits into bytes; for example 4000000 * 3600 / 8 = 1800000000. The VOD
     * branch widens to long before multiplying so the product cannot overflow int, and the
     * recording duration is already a long. Any other source gives 0.
     */
    public static long getDownloadSize(Download download) {
        int bitrate = getBitrate(download);
        Object source = getDownloadContent(download);
        if (source instanceof VodasAssetDetailsContent) {
            VodasAssetDetailsContent content = (VodasAssetDetailsContent) source;
            int durationSeconds = content.getContentInformation().getRuntime();
            return ((long) bitrate * durationSeconds / 8);
        }// Recording
        else if (source instanceof RecordingWrapper) {
            long durationSeconds = ((RecordingWrapper) source).huaweiPvrContent.getDuration(TimeUnit.SECONDS);
            return (bitrate * durationSeconds / 8);
        }
        return 0;
    }

    /**
     * Starts the countdown of an existing expiry and persists it: the tag is written back, the
     * download is re-added to the manager and then saved to file in the background. Non-VOD
     * downloads and those without an expiry tag are left untouched.
     */
    public static void applyExpirationRules(Download download) {
        if (!isSupportedAsset(download)) {
            return;
        }
        DownloadExpiry expiry = download.getTag("expiration");
        if (expiry != null) {
            Logger.debug("DownloadExpiration", download.getId() + " applying playback rules if needed");
            expiry.startCountdown();
            download.putTag("expiration", expiry);
            ServiceLocator.downloadManager.addDownload(download);
            DownloadHealthChecker.saveDownloadToFileAsync(download, true, null, null);
        }
    }

    /**
     * Records the sync time before anything else, so even a null or empty response counts as a
     * completed sync. Each local download whose item id the server reports as expired is then
     * handled by ownership: purchases keep their files and get a started expiry, while everything
     * else is removed.
     */
    public static void applySynchronizeResponse(VodasSynchronizeDownloadResponse response) {
        Settings.setLastDownloadSyncTimestamp(Clock.getInstance().getCurrentTime());
        if (response == null || AppUtils.isEmptyCollection(response.getExpiredDownloads())) {
            return;
        }
        List<String> expiredIds = new ArrayList<>();
        for (VodasSynchronizeDownloadItem item : response.getExpiredDownloads()) {
            expiredIds.add(item.getId());
        }
        if (AppUtils.isEmptyCollection(expiredIds)) {
            return;
        }
        // getUserDownloads returns a fresh list, so removing entries from the manager inside this
        // loop does not disturb the iteration.
        List<Download> downloads = getUserDownloads();
        for (Download download : downloads) {
            String itemId = download.getTag("item_id");
            if (TextUtils.isEmpty(itemId) || !expiredIds.contains(itemId))
                continue;
            VodasOwnership ownership = download.getTag("ownership");
            if (ownership != null && ownership.getType() == VodasOwnershipType.TVOD_PURCHSE) {
                if (ownership.getType() == VodasOwnershipType.TVOD_PURCHSE) {
                    DownloadExpiry expiry = download.getTag("expiration");
                    if (expiry == null)
                        expiry = new DownloadExpiry(ownership);
                    expiry.setStarted(true);
                    download.putTag("expiration", expiry);
                    ServiceLocator.downloadManager.addDownload(download);
                    DownloadHealthChecker.saveDownloadToFileAsync(download, true, null, null);
                }
            } else {
                // Expired downloads of any other ownership, including those with no ownership tag,
                // are deleted locally.
                ServiceLocator.downloadManager.remove(download.getId());
            }

        }
    }

    /**
     * True only for a VOD download with SVOD ownership whose expiry reports the license as
     * expired; every other case gives false.
     */
    public static boolean isSvodExpired(Download download) {
        if (!isSupportedAsset(download))
            return false;

        VodasOwnership ownership = download.getTag("ownership");
        if (ownership != null && ownership.getType() == VodasOwnershipType.SVOD) {
            DownloadExpiry expiry = download.getTag("expiration");
            if (expiry != null) {
                return expiry.isLicenseExpired();
            }
        }
        return false;
    }

    /**
     * Searches a PVR content tree for a license's id in three places. It checks the root's own PVR
     * id, then each child in the PVR list together with the sub PVR id of that child's NPVR sub
     * task, then the root's sub tasks by sub PVR id. An empty id or a null root gives false.
     */
    public static boolean containsPvrId(HuaweiPvrContent huaweiPvrList, String pvrIdOfLicense) {
        if (!TextUtils.isEmpty(pvrIdOfLicense) && huaweiPvrList != null) {
            if (pvrIdOfLicense.equals(huaweiPvrList.getPvrId())) {
                return true;
            }
            if (!AppUtils.isEmptyCollection(huaweiPvrList.getPvrList())) {
                for (HuaweiPvrContent content : huaweiPvrList.getPvrList()) {
                    if (pvrIdOfLicense.equals(content.getPvrId()))
                        return true;

                    HuaweiPvrContent subTask = content.getSubTask(HuaweiPvrType.NPVR);
                    if (subTask != null) {
                        if (pvrIdOfLicense.equals(subTask.getSubPvrId())) {
                            return true;
                        }
                    }
                }
            }
            if (!AppUtils.isEmptyCollection(huaweiPvrList.getSubTasks())) {
                for (HuaweiPvrContent content : huaweiPvrList.getSubTasks()) {
                    if (pvrIdOfLicense.equals(content.getSubPvrId()))
                        return true;
                }
            }
        }
        return false;
    }

    public static boolean isExcluded(Download download) {
        return false;
    }

    /**
     * Both ids must be non-empty and equal, so a download without a user tag belongs to no user.
     */
    public static boolean belongsToUser(Download download, String userId) {
        String downloadUserId = download.getTag("key_user_id");
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(downloadUserId) && userId.equals(downloadUserId);
    }

    /**
     * A download is VOD when its default tag is a PlayerStream that reports isVod; recordings and
     * untagged downloads fail this check.
     */
    public static boolean isSupportedAsset(Download download) {
        return download != null && download.getDefaultTag() instanceof PlayerStream && ((PlayerStream) download.getDefaultTag()).isVod();
    }

    /**
     * The arguments are swapped in both comparisons, so higher status ranks come first and, within
     * a rank, newer dates come first. For example, a FAILED (4) download sorts before a
     * DOWNLOADING (0) one, and two paused downloads dated 200 and 100 sort the 200 one first.
     */
    private static int compareDownloads(Download download, Download other) {
        int result = Integer.compare(getStatusOrder(other.getState()), getStatusOrder(download.getState()));
        if (result == 0) {
            result = Long.compare(getDownloadDate(other), getDownloadDate(download));
        }
        return result;
    }

    /**
     * Runs after the server sync: it applies the response, then re-reads the download from the
     * manager because the response may have removed it. A missing download shows the sync error
     * code and answers false; otherwise the callback gets true.
     */
    private static void onSynchronizeSuccess(Download download, Callback<Boolean> callback, Context context, VodasSynchronizeDownloadResponse response) {
        Settings.forceDownloadSync = false;
        applySynchronizeResponse(response);
        boolean succeeded = false;
        Download reCheckedDownload = ServiceLocator.downloadManager.getDownload(download.getId());
        if (reCheckedDownload == null || isExcluded(reCheckedDownload)) {
            succeeded = false;
        } else {
            succeeded = true;
        }

        if (callback != null && succeeded) {
            callback.accept(true);
        } else if (!succeeded) {
            showErrorAndCallback(context, "7000007", callback);
        }
    }

    /**
     * Any sync failure is logged and reported with the same code as a download that vanished
     * during sync.
     */
    private static void onSynchronizeError(Context context, Callback<Boolean> callback, ServiceException e) {
        Logger.logException(e);
        showErrorAndCallback(context, "7000007", callback);
    }

    /**
     * Only emptiness is tested: an empty SMIL body fails with the media error code, and any
     * non-empty body proceeds to license renewal without its contents being inspected.
     */
    private static void onPlayerSmilReceived(Context context, Download download, Callback<Boolean> callback, String responseString) {
        if (!TextUtils.isEmpty(responseString)) {
            renewLicense(context, download, callback);
        } else {
            Logger.debug("DownloadExpiration", "Failed to get dcam media: " + responseString);
            showErrorAndCallback(context, "7000008", callback);
        }
    }

    private static void onPlayerSmilError(Context context, Callback<Boolean> callback, VodasDcamException e) {
        Logger.warn("DownloadExpiration", e);
        showErrorAndCallback(context, "7000008", callback);
    }

    /**
     * On a successful restart the expiry is replaced with a fresh one before the callback reports
     * true.
     */
    private static void onLicenseRenewed(Download download, Callback<Boolean> callback, Void __) {
        Logger.debug("DownloadExpiration", "Successfully renewed license");
        resetExpiration(download);
        if (callback != null) {
            callback.accept(true);
        }
    }

    private static void onLicenseRenewError(Context context, Callback<Boolean> callback, Exception e) {
        Logger.warn("DownloadExpiration", e);
        showErrorAndCallback(context, "7000008", callback);
    }

    /**
     * Save-space mode maps to network type 1, otherwise 2; the value goes straight into the
     * download manager configuration.
     */
    private static void applyQualityPreference(boolean low, DownloadConfig downloadConfig) {
        downloadConfig.setNetworkType(low ? 1 : 2);
    }

    /**
     * Wraps the caller's callback so the progress indicator shown in checkPlaybackAllowed is
     * hidden whichever result arrives.
     */
    private static void onFinishedCallback(Context context, Callback<Boolean> callback, Boolean aBoolean) {
        AppUtils.hideProgress(context);
        if (callback != null) {
            callback.accept(aBoolean);
        }
    }

    /**
     * Scans the folder for the first file name that contains "video" followed later by a dash, and
     * stores the text from "video" up to that dash in TrackNameHolder; for example
     * "seg_video3-100.mp4" yields "video3". Names with "video" but no later dash are skipped, and
     * if nothing matches the holder keeps its previous value.
     */
    private static void findVideoTrackName(File videoDir) {
        if (videoDir == null)
            return;

        File[] videoFiles = videoDir.listFiles();
        if (videoFiles != null) {
            for (File videoFile : videoFiles) {
                if (videoFile.getName().contains("video")) {
                    String videoFileName = videoFile.getName();
                    int startIndex = videoFileName.indexOf("video");
                    Logger.info(TAG, "Checking downloaded video file: ------------------> " + videoFileName);
                    // The dash is searched only after the "video" marker, so the indexOf below
                    // never returns -1 and the substring stays in range.
                    if (videoFileName.substring(startIndex).contains("-")) {
                        int endIndex = videoFileName.indexOf("-", startIndex);
                        TrackNameHolder.videoTrackName = videoFileName.substring(startIndex, endIndex);
                        Logger.info(TAG, "Downloaded video track name is: ------------------> " + TrackNameHolder.videoTrackName);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Casts the context to Activity, so callers must pass an activity context; the callback then
     * receives false.
     */
    private static void showErrorAndCallback(Context context, String code, Callback<Boolean> callback) {
        DialogUtils.showErrorOverlay((Activity) context, code);
        if (callback != null) {
            callback.accept(false);
        }
    }

    /**
     * Sends the limited item ids to the server sync and continues in onSynchronizeSuccess or
     * onSynchronizeError.
     */
    public static void synchronizeAndRenew(Context context, Download download, Callback<Boolean> callback) {
        ServiceLocator.vodasService.cmrs().async().synchronizeDownloads(
                getLimitedItemIds(),
                (response) -> onSynchronizeSuccess(download, callback, context, response),
                (e) -> onSynchronizeError(context, callback, e)
        );
    }

    /**
     * Fetches the SMIL document from the stored media URL; a missing URL fails at once without a
     * network call.
     */
    public static void fetchPlayerSmilAndRenew(Context context, Download download, Callback<Boolean> callback) {
        String smilUrl = download.getTag("media_url");
        if (TextUtils.isEmpty(smilUrl)) {
            showErrorAndCallback(context, "7000008", callback);
            return;
        }
        ServiceLocator.vodasService.async().getPlayerSmilXml(smilUrl, true, responseString -> onPlayerSmilReceived(context, download, callback, responseString), e -> onPlayerSmilError(context, callback, e));
    }


    /**
     * Renews the license by restarting the download with three extra request headers built from
     * the stream's getSubtitle value: one general, one for audio and one for video. The header map
     * is copied first, so the download's existing headers stay intact until setHeaders replaces
     * them. The outcome arrives in onLicenseRenewed or onLicenseRenewError.
     */
    private static void renewLicense(Context context, Download download, Callback<Boolean> callback) {
        PlayerStream stream = (PlayerStream) download.getDefaultTag();
        if (stream == null) {
            showErrorAndCallback(context, "7000008", callback);
            return;
        }
        if (!stream.isChannelBound()) {
            resetExpiration(download);
            if (callback != null) {
                callback.accept(true);
            }
        }
        Map<String, String> headers = new HashMap<>(download.getHeaders());
        headers.put("LAPB",
                DrmCapabilityHelper.buildLapbRequest(stream.getSubtitle(), true, null));
        headers.put("LAPB_AUDIO",
                DrmCapabilityHelper.buildLapbRequest(stream.getSubtitle(), true, "Audio"));
        headers.put("LAPB_VIDEO",
                DrmCapabilityHelper.buildLapbRequest(stream.getSubtitle(), true, "WV@Web"));
        download.setHeaders(headers);
        ServiceLocator.downloadManager.async().startDownload(download, (__) -> onLicenseRenewed(download, callback, __), (e) -> onLicenseRenewError(context, callback, e));
    }

    /**
     * Replaces the expiry with a new one built from the current ownership, then persists the
     * download the same way as applyExpirationRules. Non-VOD downloads keep their tag.
     */
    private static void resetExpiration(Download download) {
        if (!isSupportedAsset(download))
            return;

        VodasOwnership ownership = download.getTag("ownership");
        download.putTag("expiration", new DownloadExpiry(ownership));
        ServiceLocator.downloadManager.addDownload(download);
        DownloadHealthChecker.saveDownloadToFileAsync(download, true, null, null);
    }


    /**
     * Strips query strings from file names in the download's folder and in its dash subfolder.
     * Each name containing "?" is renamed to the part before the last "?", so "seg1.m4s?token=x"
     * becomes "seg1.m4s". The path must contain a "/" or substring throws, and each rename result
     * is only logged.
     */
    public static void renameQueryFiles(String downloadFilePath) {
        String path = downloadFilePath.substring(0, downloadFilePath.lastIndexOf("/"));
        Logger.info("Files", "Path: " + path);
        File directory;
        File[] files;
        File[] dashFiles;

        directory = new File(path);
        if (directory.exists()) {
            files = directory.listFiles();
            if (files != null) {
                Logger.info("Files", "Size: " + files.length);
                for (File file : files) {
                    if (file.getName().contains("?")) {
                        File newFile = new File(directory, file.getName().substring(0, file.getName().lastIndexOf("?")));
                        Logger.info("Files", "Renaming to: " + newFile.getName() + ", with success: " + file.renameTo(newFile));
                    }
                }
            }
            File dashDirectory = new File(path + "/dash");
            if (dashDirectory.exists()) {
                dashFiles = dashDirectory.listFiles();
                if (dashFiles != null) {
                    Logger.info("Files", "Size: " + dashFiles.length);
                    for (File dashFile : dashFiles) {
                        if (dashFile.getName().contains("?")) {
                            File dashNewFile = new File(dashDirectory, dashFile.getName().substring(0, dashFile.getName().lastIndexOf("?")));
                            Logger.info("Files", "Renaming to: " + dashNewFile.getName() + ", with success: " + dashFile.renameTo(dashNewFile));
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs renameQueryFiles on the shared thread pool; the callback gets true after it finishes,
     * or false if the task was cancelled. The returned task lets the caller cancel it.
     */
    public static Cancellable renameFilesAsync(String downloadFilePath, Callback<Boolean> callback) {
        CancellableAsyncTask<Void, Void, Void> task = new CancellableAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                renameQueryFiles(downloadFilePath);
                return null;
            }

            @Override
            protected void onCancelled(Void aVoid) {
                if (callback != null) {
                    callback.accept(false);
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (callback != null) {
                    callback.accept(true);
                }
            }

        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        return task;
    }

    /**
     * Stores the preference first, then applies the matching network type to the download manager
     * configuration.
     */
    public static void setBitrateSaving(boolean saveSpace) {
        Settings.setDownloadsMobileNetwork(saveSpace);
        ServiceLocator.downloadManager.configure(config -> applyQualityPreference(saveSpace, config));
    }

    /**
     * Reads the track name from the download's files and loads the offline DASH manifest. When a
     * representation id contains that name, it locks the player's video size and bitrate to that
     * representation by setting equal minimum and maximum values. If nothing matches, the width
     * stays 0 and the player parameters are left unchanged.
     */
    public static void selectOfflineTrack(ExoPlayer player, PlayerStream stream) {
        renameDownloadFiles(stream.getDownload());
        int totalVideoWidth = 0;
        int totalVideoHeight = 0;
        int bitrateWidth = 0;

        OfflineDashDownloader offlineDashDownloader = new OfflineDashDownloader(stream.getDownload());
        DashManifest offlineDashData;
        try {
            // An IO failure while loading the manifest is logged and ends the call with the player
            // untouched.
            offlineDashData = offlineDashDownloader.loadManifest(stream.getUrl());
        } catch (IOException e) {
            Logger.error(TAG, e);
            return;
        }
        if (offlineDashData != null) {
            for (int period = 0; period < offlineDashData.getPeriodCount(); period++) {
                Period manifestPeriod = offlineDashData.getPeriod(period);
                for (int adaptationSet = 0; adaptationSet < manifestPeriod.adaptationSets.size(); adaptationSet++) {
                    AdaptationSet adaptationInfo = manifestPeriod.adaptationSets.get(adaptationSet);
                    for (int representation = 0; representation < adaptationInfo.representations.size(); representation++) {
                        Format videoFormat = adaptationInfo.representations.get(representation).format;
                        Logger.info(TAG, "Period[%d], AdaptationSet[%d], Representation[%d], Format name: %s, size %dx%d, bitrate: %d", period, adaptationSet, representation, videoFormat.id, videoFormat.width, videoFormat.height, videoFormat.bitrate);
                        // When several representations match, the last one in period, adaptation
                        // set and representation order wins.
                        if (videoFormat.id != null && !TextUtils.isEmpty(TrackNameHolder.videoTrackName) && videoFormat.id.contains(TrackNameHolder.videoTrackName)) {
                            totalVideoWidth = videoFormat.width;
                            totalVideoHeight = videoFormat.height;
                            bitrateWidth = videoFormat.bitrate;
                        }
                    }
                }
            }
            Logger.info(TAG, "Offline video track to play name: %s, size %dx%d, bitrate: %d", TrackNameHolder.videoTrackName, totalVideoWidth, totalVideoHeight, bitrateWidth);
            if (totalVideoWidth > 0) {
                Logger.info(TAG, "Setting video parameters to player -> size: %dx%d, bitrate: %d", totalVideoWidth, totalVideoHeight, bitrateWidth);
                // Equal minimum and maximum bitrate and size leave the track selector only
                // representations with exactly this format.
                player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().setMinVideoBitrate(bitrateWidth).setMaxVideoBitrate(bitrateWidth).setMaxVideoSize(totalVideoWidth, totalVideoHeight).setMinVideoSize(totalVideoWidth, totalVideoHeight).build());
            }
        }
    }

    /**
     * Works like isSvodExpired but for purchases, and tests the overall expiry rather than the
     * license.
     */
    public static boolean isTvodExpired(Download download) {
        if (!isSupportedAsset(download)) {
            return false;
        }
        VodasOwnership ownership = download.getTag("ownership");
        if (ownership != null && ownership.getType() == VodasOwnershipType.TVOD_PURCHSE) {
            DownloadExpiry expiry = download.getTag("expiration");
            if (expiry != null) {
                return expiry.isExpired();
            }
        }
        return false;
    }


    /**
     * Opens the first completed download of this user whose stream content id equals the given id;
     * a debug build also shows a toast with its id. Returns false when no such download exists.
     */
    public static boolean playOfflineIfAvailable(Context context, String contentId) {
        List<Download> userDownloads = new ArrayList<>(getUserDownloads());
        Download download = null;
        for (Download d : userDownloads) {
            if (d.getDefaultTag() instanceof PlayerStream && ((PlayerStream) d.getDefaultTag()).getContentId().equals(contentId) && d.getState() == Download.DownloadState.COMPLETED) {
                download = d;
                break;
            }
        }
        if (download != null) {
            if (Utils.isDebugBuild()) {
                Toast.makeText(context, "Offline playback: " + download.getId(), Toast.LENGTH_SHORT).show();
            }
            PlayerActivity.openDownload(context, download);
            return true;
        }
        return false;
    }

    /**
     * Decides whether a download may play and answers the callback. A null download answers false.
     * An expired download that is not a purchase is deleted and an ownership-based error is shown.
     * An expired purchase is renewed online behind a progress indicator, or refused when offline.
     */
    public static void checkPlaybackAllowed(Context context, Download download, Callback<Boolean> callback) {
        if (download == null) {
            if (callback != null) {
                callback.accept(false);
            }
            return;
        }
        DownloadExpiry expiry = download.getTag("expiration");
        VodasOwnership ownership = download.getTag("ownership");
        VodasOwnershipType type = ownership == null ? null : ownership.getType();
        // Only expired purchases can be renewed; every other case is settled locally in the branch
        // below.
        boolean tvodExpired = type == VodasOwnershipType.TVOD_PURCHSE && expiry != null && expiry.isExpired();
        if (!tvodExpired) {
            if (expiry != null && expiry.isExpired()) {
                // An expired download that cannot be renewed is removed, and the error code
                // follows its ownership type, using the fallback code when there is none.
                ServiceLocator.downloadManager.remove(download.getId());
                if (type != null) {
                    DialogUtils.showErrorOverlay((Activity) context, getOwnershipErrorCode(type));
                } else {
                    DialogUtils.showErrorOverlay((Activity) context, "7000003");
                }
                if (callback != null) {
                    callback.accept(false);
                }
            } else {
                if (callback != null) {
                    callback.accept(true);
                }
            }
        } else if (VikiApplication.isConnectivityOnline()) {
            // The progress indicator is hidden by onFinishedCallback however the renewal ends.
            AppUtils.showProgress(context);
            Callback<Boolean> onFinished = (aBoolean) -> onFinishedCallback(context, callback, aBoolean);
            if (tvodExpired) {
                fetchPlayerSmilAndRenew(context, download, onFinished);
            } else {
                synchronizeAndRenew(context, download, onFinished);
            }
        } else {
            DialogUtils.showErrorOverlay((Activity) context, getOwnershipErrorCode(type));
            if (callback != null) {
                callback.accept(false);
            }
        }
    }


    /**
     * Sweeps this user's VOD downloads at most once per minute. Expired purchases have their data
     * cleared and are saved again, while expired downloads of any other ownership are removed. The
     * throttle time is stored before the sweep starts.
     */
    public static void checkExpirations() {
        long now = Clock.getInstance().getCurrentTime();
        // The first call, with lastCheckTime at 0, always runs; a call 30000 ms after a sweep
        // returns early, and one 60000 ms after it runs.
        if (lastCheckTime != 0 && now - lastCheckTime < TimeUnit.MINUTES.toMillis(1)) {
            Logger.debug("DownloadExpiration", "Recently checked!");
            return;
        } else {
            lastCheckTime = now;
        }
        Logger.debug("DownloadExpiration", "Checking download expirations");
        List<Download> downloads = getUserDownloads();
        for (Download download : downloads) {
            if (!isSupportedAsset(download))
                continue;

            DownloadExpiry expiry = download.getTag("expiration");
            if (expiry != null) {
                Logger.debug("DownloadExpiration", download.getId() + ", expires in " + AppUtils.formatBadgeTime(expiry.getRemainingMillis()) + " -> " + getDownloadTitle(download) + ", " + getEpisodeLabel(download));
                if (expiry.isExpired()) {
                    Logger.debug("DownloadExpiration", download.getId() + " expired");
                    VodasOwnership ownership = download.getTag("ownership");
                    if (ownership != null && ownership.getType() == VodasOwnershipType.TVOD_PURCHSE) {
                        Logger.debug("DownloadExpiration", download.getId() + " must be reactivated");
                        // Clearing the data keeps the entry and its tags, so the purchase stays
                        // listed for checkPlaybackAllowed to renew later.
                        download.setData(null);
                        ServiceLocator.downloadManager.addDownload(download);
                        DownloadHealthChecker.saveDownloadToFileAsync(download, true, null, null);
                    } else {
                        Logger.debug("DownloadExpiration", download.getId() + " is removed");
                        ServiceLocator.downloadManager.remove(download.getId());
                    }
                }
            }
        }
    }

    /**
     * Removes the given downloads locally, then tells the server the remaining limited item ids
     * and applies its response through applySynchronizeResponse. A null or empty list does
     * nothing.
     */
    public static void removeDownloads(List<Download> toRemove) {
        if (AppUtils.isEmptyCollection(toRemove)) {
            return;
        }

        // Each download is removed locally, its notification's state is cleared and its tracking
        // is stopped before the server sync below.
        for (Download download : toRemove) {
            ServiceLocator.downloadManager.remove(download.getId());
            DownloadNotifications.getInstance().dismiss(download.getId());
            DownloadTracker.getInstance(download).stop(DownloadStopReason.MANUALLY_INTERRUPTED);
        }

        // getLimitedItemIds runs after the loop, so the removed downloads are no longer in the
        // list sent to the server.
        ServiceLocator.vodasService
                .cmrs()
                .async()
                .synchronizeDownloads(getLimitedItemIds(), DownloadExpiry2::applySynchronizeResponse, null);
    }

    /**
     * Runs the recording rights check in the background and asks for the completion broadcast.
     */
    public static void checkPvrRights(HuaweiPvrList huaweiPvrList) {
        checkPvrDownloadsAsync(huaweiPvrList, true);
    }

    /**
     * Removes recording downloads whose rights are gone: every one of them when live OTT access is
     * lost, those whose channel is no longer booked, and those whose PVR id no longer appears
     * anywhere in the fetched list. An empty PVR list skips the download checks but still prunes
     * bookmarks and sends the broadcast.
     */
    private static void checkPvrDownloads(HuaweiPvrList huaweiPvrList, boolean triggerQueues) {
        if (huaweiPvrList == null) {
            return;
        }
        // Without the dynamic channel file cache nothing is checked, not even bookmarks, and no
        // broadcast is sent.
        if (!ServiceLocator.huaweiService.channel().ott().hasDynamicChannelFileCache()) {
            return;
        }
        List<HuaweiPvrContent> pvrContentList = huaweiPvrList.getPvrList();
        if (!AppUtils.isEmptyCollection(pvrContentList)) {
            List<Download> downloads = getUserDownloads();
            // Iterates over a copy so that removals from the manager cannot affect the loop.
            for (Download download : new ArrayList<>(downloads)) {
                Object content = DownloadExpiry2.getDownloadContent(download);
                if (content instanceof RecordingWrapper) {
                    RecordingWrapper recordingWrapper = (RecordingWrapper) content;
                    HuaweiPvrContent huaweiPvrContent = recordingWrapper.huaweiPvrContent;
                    if (huaweiPvrContent == null) {
                        continue;
                    }
                    // Loss of live access removes the recording before its channel or the PVR list
                    // is consulted.
                    if (!ServiceLocator.sessionManager.hasLiveOttAccess()) {
                        Logger.info("DownloadExpiration", "Have lost rights to OTT id: %d", download.getId());
                        ServiceLocator.downloadManager.remove(download.getId());
                        continue;
                    } else if (recordingWrapper.huaweiChannel != null) {
                        if (!ChannelHelper.isOttChannelBooked(recordingWrapper.huaweiChannel)) {
                            Logger.info("DownloadExpiration", "Have lost rights to Channel: %s, download id: %d", recordingWrapper.huaweiChannel.getName(), download.getId());
                            ServiceLocator.downloadManager.remove(download.getId());
                            continue;
                        }
                    }
                    boolean exists = false;
                    // The recording's own PVR id is matched against each list entry's whole tree
                    // through containsPvrId.
                    String pvrIdOfLicense = huaweiPvrContent.getPvrId();
                    for (HuaweiPvrContent foundPvr : pvrContentList) {
                        if (!containsPvrId(foundPvr, pvrIdOfLicense))
                            continue;

                        exists = true;
                        break;
                    }
                    if (!exists) {
                        Logger.info("DownloadExpiration", "Related recording got deleted: %s; download id: %d", recordingWrapper.huaweiPvrContent.getPvrName(), download.getId());
                        ServiceLocator.downloadManager.remove(download.getId());
                    }
                }
            }
        }

        BookmarkManager.getInstance().removeInvalidHuaweiBookmarks();
        if (triggerQueues) {
            // The broadcast tells local listeners the PVR query has been processed; it is sent
            // only when the caller asks for it.
            Intent intent = new Intent("broadcast.query.pvr.finished");
            LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(intent);
        }

    }

    /**
     * Runs checkPvrDownloads through a CallbackTask with no result or error handlers.
     */
    public static void checkPvrDownloadsAsync(HuaweiPvrList huaweiPvrList, final boolean triggerQueues) {
        CallbackTask<Void, Exception> callbackTask = new CallbackTask<Void, Exception>(null, null) {
            @Override
            public Void call(Void... voids) {
                checkPvrDownloads(huaweiPvrList, triggerQueues);
                return null;
            }
        };
        callbackTask.executeAndReturn();
    }

    /**
     * Removes every recording download of the current user, identified by a RecordingWrapper
     * source.
     */
    private static void deleteNpvrDownloads() {
        List<Download> downloads = getUserDownloads();
        for (Download download : downloads) {
            Object content = DownloadExpiry2.getDownloadContent(download);
            if (content instanceof RecordingWrapper) {
                Logger.info("DownloadExpiration", "deleteNpvrDownloads id: %d", download.getId());
                ServiceLocator.downloadManager.remove(download.getId());
            }
        }
    }

    public static void deleteNpvrDownloadsAsync() {
        CallbackTask<Void, Exception> callbackTask = new CallbackTask<Void, Exception>(null, null) {
            @Override
            public Void call(Void... voids) {
                deleteNpvrDownloads();
                return null;
            }
        };
        callbackTask.executeAndReturn();
    }

    /**
     * Single-item form of removeDownloads, which also syncs with the server; a null download is
     * ignored.
     */
    public static void removeDownload(Download download) {
        if (download != null) {
            removeDownloads(Collections.singletonList(download));
        }
    }

    /**
     * Only looks up the video track name, first in the download's folder and then in its dash
     * subfolder, so a match in the dash subfolder overwrites one from the folder. No file is
     * renamed here.
     */
    public static void renameDownloadFiles(Download download) {
        if (download.getFile() != null) {
            String downloadFilePath = download.getFile().getAbsolutePath();
            String path = downloadFilePath.substring(0, downloadFilePath.lastIndexOf("/"));
            Logger.info(TAG, "Path: " + path);
            File directory;

            directory = new File(path);
            if (directory.exists()) {


                findVideoTrackName(directory);

                File dashDirectory = new File(path + "/dash");
                if (dashDirectory.exists()) {


                    findVideoTrackName(dashDirectory);
                }
            }
        }
    }

    /**
     * A stored bitrate tag wins. Otherwise the value comes from control metadata: the save-space
     * figure when the quality is "SD" and the max-quality figure otherwise, with separate figures
     * for VOD and recordings. Without a stored tag the default tag must be a PlayerStream.
     */
    private static int getBitrate(Download download) {
        Integer tagBitrate = download.getTag("bitrate");
        if (tagBitrate != null)
            return tagBitrate;

        Bitrates bitrates = ServiceLocator.serviceRegistry.getControlMetadata().getBitrates();
        PlayerStream stream = (PlayerStream) download.getDefaultTag();
        if (stream.isVod()) {
            return ("SD".equals(stream.getQuality())) ? bitrates.getDownloadSaveSpaceVod() : bitrates.getDownloadMaxQualityVod();
        }
        return ("SD".equals(stream.getQuality())) ? bitrates.getDownloadSaveSpaceNpvr() : bitrates.getDownloadMaxQualityNpvr();
    }

    /**
     * Filters the manager's downloads to those tagged with the signed-in user id, so an empty user
     * id gives an empty list. The result is a new list that callers may sort or change.
     */
    public static List<Download> getUserDownloads() {
        Collection<Download> downloads = ServiceLocator.downloadManager.getDownloads().values();
        List<Download> userDownloads = new ArrayList<>();
        String userId = ServiceLocator.authManager.getUserId();
        for (Download download : downloads) {
            if (belongsToUser(download, userId)) {
                userDownloads.add(download);
            }
        }
        return userDownloads;
    }

    /**
     * A missing or non-Long date tag counts as 0, which compareDownloads sorts as oldest.
     */
    public static long getDownloadDate(Download download) {
        Serializable time = download.getTag("key_date");
        return (time instanceof Long) ? (Long) time : 0;
    }


    /**
     * Returns the stream's source object, or null for non-stream tags and for streams without a
     * source.
     */
    public static Object getDownloadContent(Download download) {
        Serializable defaultTag = download.getDefaultTag();
        if (defaultTag instanceof PlayerStream) {
            PlayerStream playerStream = (PlayerStream) defaultTag;
            if (playerStream.getSource() != null) {
                return playerStream.getSource();
            }
        }
        return null;
    }

    /**
     * Returns the stream's image URL, or an empty string for a null or non-stream download.
     */
    public static String getDownloadSubtitle(Download download) {
        String imageUrl = "";
        if (download != null && download.getDefaultTag() instanceof PlayerStream) {
            PlayerStream playerStream = (PlayerStream) download.getDefaultTag();
            imageUrl = playerStream.getImageUrl();
        }
        return imageUrl;
    }

    /**
     * Builds an episode line for episodes: a localized season and episode prefix when both numbers
     * are positive, or an episode-only prefix when only the episode is. Then ": " and the content
     * title follow, or the bare title when there is no prefix. Non-episode assets give an empty
     * string, and recordings use their sub name when set.
     */
    public static String getEpisodeLabel(Download download) {
        String episodeLabel = "";
        if (download != null && download.getDefaultTag() instanceof PlayerStream) {
            Object source = ((PlayerStream) download.getDefaultTag()).getSource();
            if (source instanceof VodasAssetDetailsContent) {
                VodasAssetDetailsContent contentDetails = (VodasAssetDetailsContent) source;
                if (!contentDetails.isEpisode()) {
                    return "";
                }

                VodasMultiAssetInformation multiAssetInfo = contentDetails.getMultiAssetInformation();
                VodasContentInformation contentInfo = contentDetails.getContentInformation();
                int seasonNumber = multiAssetInfo != null ? multiAssetInfo.getSeasonNumber() : 0;
                int episode = contentInfo.getAssetOrdinal();
                if (seasonNumber > 0 && episode > 0) {
                    episodeLabel = LocalizedText.getFormattedResource(StringResources.asset_series_season_episode_space, new KeyValue.Builder().add("season", String.valueOf(seasonNumber)).add("episode", String.valueOf(episode)).build());
                } else if (episode > 0) {
                    episodeLabel = LocalizedText.getFormattedResource(StringResources.asset_series_episode_short, KeyValue.ofSingle("episode", String.valueOf(episode)));
                }
                if (!TextUtils.isEmpty(episodeLabel)) {
                    episodeLabel = episodeLabel + ": ";
                }
                episodeLabel = episodeLabel + contentInfo.getTitle();
            } else if (source instanceof RecordingWrapper) {
                HuaweiPvrContent huaweiPvrContent = ((RecordingWrapper) source).huaweiPvrContent;
                if (huaweiPvrContent.getSubName() != null) {
                    episodeLabel = huaweiPvrContent.getSubName();
                }
            }
        }
        return episodeLabel;
    }
}
