/*
 * Starts an automatic download of the next recorded episode of a series recording. verify finds
 * the series from the inherited content's periodic task id and sorts its episode list.
 * findNextEpisode then picks a recorded episode that starts later, skipping ones whose bookmark
 * shows at least 95 percent watched. startDownload skips existing downloads and recordings that
 * fail canDownload, and hands the rest to a RecordingDownloadButtonDelegate in smart download
 * mode, with this object as both callback and playback listener. When playback is reported
 * started, the inherited download is removed from DownloadExpiry2.
 */
package de.meldalio.entertaintv.smartphone.utils;

import app.core.ServiceLocator;
import app.downloads.DownloadExpiry2;
import app.player.PlaybackCallback;
import app.player.PlayerStream;

import android.app.Activity;
import android.text.TextUtils;

import logging.Logger;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrStatus;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiUserBookmark;
import de.meldalio.entertaintv.smartphone.components.download.DownloadButtonDelegate;
import de.meldalio.entertaintv.smartphone.components.download.RecordingDownloadButtonDelegate;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;
import de.meldalio.entertaintv.smartphone.service.implementation.FeatureAccessChecker;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class NextEpisodeDownloadAction extends DownloadVerifier<HuaweiPvrContent> implements DownloadButtonDelegate.DownloadCallback,
                                                                                             PlaybackCallback {

    private final static String logTag = "c2";

    /**
     * All four checks are computed, and each failing one is logged before they are combined, so
     * the log lists every reason at once. A null retention end counts as not expired.
     */
    private boolean canDownload(HuaweiPvrContent pvrContent, HuaweiChannel channel) {
        HuaweiPvrStatus pvrStatus = pvrContent.getStatus();
        Long retentionEndMillis = PvrFormatter.getRetentionEndMillis(pvrContent);
        boolean isExpired = retentionEndMillis != null && retentionEndMillis <= 0;
        // Only RECORDED_SUCCESSFULLY and PARTIALLY_RECORDED qualify, the same statuses
        // findNextEpisode accepts.
        boolean statusButtonVisible = pvrStatus == HuaweiPvrStatus.RECORDED_SUCCESSFULLY || pvrStatus == HuaweiPvrStatus.PARTIALLY_RECORDED;
        boolean dl = ServiceLocator.sessionManager.isFeatureAllowed(FeatureAccessChecker.Feature.DOWNLOAD_TASK_RECORDING);
        boolean stb = ServiceLocator.huaweiService.channel().ott().isDownloadRecordingAvailable(channel);

        if (isExpired) Logger.warn(logTag, "Recording expired");
        if (!statusButtonVisible) Logger.warn(logTag, "Unable to download with status " + pvrStatus);
        if (!dl) Logger.warn(logTag, "No rights for downloading");
        if (!stb) Logger.warn(logTag, "Download not available for this channel");

        // Example: a partially recorded episode with download rights, a channel that allows
        // recording downloads and a null retention end returns true.
        boolean canDownload = dl && stb && statusButtonVisible && !isExpired;
        return canDownload;
    }

    private void startDownload(final Activity activity, HuaweiPvrContent pvrContent) {
        // The playable nPVR form is used for the existing-download check, the channel lookup and
        // the delegate.
        final HuaweiPvrContent finalPvrContent = pvrContent.getPlayableNpvr();

        // Check if download already exists for this recording.
        if (hasDownloadFor(finalPvrContent)) {
            Logger.debug(logTag, "Download already exists for %s", EpisodeTitleFormatter.fromPvrContent(finalPvrContent, false));
            return;
        }

        // Check if the download is possible or not.
        HuaweiChannel channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(finalPvrContent.getChannelId());
        if (!canDownload(finalPvrContent, channel)) {
            Logger.warn(logTag, "Recording can not be downloaded.");
            return;
        }

        // Quality is resolved only after all checks pass, just before the delegate is built.
        final String quality = resolveDownloadOption();

        Logger.debug(logTag, "Initiating download for %s, quality: %s"
                , EpisodeTitleFormatter.fromPvrContent(finalPvrContent, false), quality);

        RecordingDownloadButtonDelegate recordingDownloadButtonDelegate = new RecordingDownloadButtonDelegate(finalPvrContent, this, false);
        // Smart download mode, quality and the playback listener are set before startDownload is
        // called.
        recordingDownloadButtonDelegate.setSmartDownload(true);
        recordingDownloadButtonDelegate.setSmartDownloadQuality(quality);
        recordingDownloadButtonDelegate.setOnPlaybackStartedListener(this);
        recordingDownloadButtonDelegate.startDownload(activity);
    }

    /**
     * Walks the list from its end and returns the first entry it meets that starts after beginTime
     * and has a recorded status. If that entry's bookmark reaches 95 percent of its duration, the
     * method recurses with that entry's start time, so only entries starting later are considered.
     * Returns null when nothing qualifies.
     */
    private HuaweiPvrContent findNextEpisode(List<HuaweiPvrContent> pvrContentList, long beginTime) {
        //Since pvrList is sorted in ascending order, iterate in reverse
        for (int i = pvrContentList.size() - 1; i >= 0; i--) {
            HuaweiPvrContent pvrContent = pvrContentList.get(i);
            if (pvrContent.getBeginTimeMillis() > beginTime) {
                HuaweiPvrStatus pvrStatus = pvrContent.getStatus();
                if (pvrStatus == HuaweiPvrStatus.RECORDED_SUCCESSFULLY || pvrStatus == HuaweiPvrStatus.PARTIALLY_RECORDED) {
                    HuaweiUserBookmark bookmark = ServiceLocator.huaweiService.pvr().getContentBookmarkFromCache(pvrContent.getPvrId());
                    if (bookmark != null) {
                        long bookmarkSeconds = TimeUnit.MILLISECONDS.toSeconds(bookmark.getRangeTimeMillis());
                        // Example: a 2820 s episode gives 2679 s, so a bookmark at 2700 s counts
                        // as watched and one at 1200 s does not.
                        double almostWatchedDurationSeconds = 0.95 * pvrContent.getDuration(TimeUnit.SECONDS);
                        //Check if user watched 95% of the content, then move to next one.
                        if (bookmarkSeconds >= almostWatchedDurationSeconds) {
                            return findNextEpisode(pvrContentList, pvrContent.getBeginTimeMillis());
                        }
                    }
                    // An entry with no cached bookmark counts as unwatched and is returned.
                    return pvrContent;
                }
            }
        }
        return null;
    }

    @Override
    protected boolean matches(PlayerStream stream, HuaweiPvrContent pvrContent) {
        // Objects.equals makes two null pvr ids count as a match.
        return stream.getSource() instanceof RecordingWrapper &&
                Objects.equals(((RecordingWrapper) stream.getSource()).huaweiPvrContent.getPvrId(), pvrContent.getPvrId());
    }

    @Override
    protected void verify(final Activity activity) {
        // content is the inherited recording being verified; its series task id leads to the full
        // episode list.
        String periodPvrTaskId = content.getPeriodPvrTaskId();

        if (TextUtils.isEmpty(periodPvrTaskId)) {
            Logger.warn(logTag, "Recording download is not part of a series recording, periodPvrTaskId is empty.");
            return;
        }

        HuaweiPvrContent huaweiPvrContent = ServiceLocator.huaweiService.pvr().getPeriodicPvrContent(periodPvrTaskId);
        if (huaweiPvrContent == null) {
            Logger.warn(logTag, "Couldn't find periodic pvr with id %s", periodPvrTaskId);
            return;
        }

        List<HuaweiPvrContent> pvrContentList = huaweiPvrContent.getPvrList();

        if (AppUtils.isEmptyCollection(pvrContentList)) {
            Logger.warn(logTag, "Couldn't find next episode, pvrList is empty.");
            return;
        }

        // CPVR series are rejected even when the list holds episodes.
        if (huaweiPvrContent.getType() == HuaweiPvrType.CPVR) {
            Logger.warn(logTag, "CPVR can not be downloaded.");
            return;
        }

        // findNextEpisode depends on this order when it scans from the end.
        pvrContentList.sort(new PvrContentDateComparator(true));

        // Episodes are compared against the start time of the current recording.
        HuaweiPvrContent nextPvrContent = findNextEpisode(pvrContentList, content.getBeginTimeMillis());
        if (nextPvrContent != null) {
            startDownload(activity, nextPvrContent);
        } else {
            //Couldn't find next pvr matching requirement.
            Logger.warn(logTag, "Couldn't find next episode matching requirements");
        }
    }

    @Override
    public void onShowProgress() {
    }

    @Override
    public void onHideProgress() {
    }

    @Override
    public void onApiCall(hu.sydator.commons.threading.Cancellable cancellable) {
    }

    @Override
    public void onError(String errorMessage) {
        // Delegate errors are only logged; no retry happens here.
        Logger.warn(logTag, errorMessage);
    }

    @Override
    public void onPlaybackStarted() {
        Logger.debug(logTag, "Download started");
        // The inherited download is handed to DownloadExpiry2 for removal once the delegate
        // reports playback started.
        DownloadExpiry2.removeDownload(download);
    }

    @Override
    public void onPlaybackFailedToStart(String reason) {
        Logger.warn(logTag, reason);
    }
}
