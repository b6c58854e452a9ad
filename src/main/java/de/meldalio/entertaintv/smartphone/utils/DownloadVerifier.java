/*
 * Scans the user's downloads and hands each one that is nearly fully watched to verifyDownload. A
 * download qualifies when its tag is a PlayerStream and its playback bookmark reaches 95% of the
 * runtime. verifyDownload picks a subclass from the stream's source type and fills the protected
 * download, stream and content fields. Only after that does it call verify. Subclasses rely on
 * those fields, and use hasDownloadFor together with their own matches and resolveDownloadOption.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.app.Activity;
import android.text.TextUtils;

import logging.Logger;

import app.core.ServiceLocator;
import app.downloads.DownloadExpiry2;
import app.player.PlaybackHelper;
import app.player.PlayerStream;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiUserBookmark;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;

import java.util.concurrent.TimeUnit;

public abstract class DownloadVerifier<T> {
    private static final String TAG = "x2";
    protected PlayerStream stream;
    protected T content;
    protected Download download;

    public static void checkDownloads(Activity activity) {
        // Nothing is checked unless the intelligent-downloads setting is on and the activity is
        // still alive.
        if (Settings.isIntelligentDownloads() && AppUtils.isActivityAlive(activity)) {
            Logger.debug(TAG, "Checking downloads");

            for (Download download : DownloadExpiry2.getUserDownloads()) {
                Object tag = download.getDefaultTag();
                PlayerStream stream = tag instanceof PlayerStream ? (PlayerStream) tag : null;

                if (stream != null) {
                    Object source = stream.getSource();

                    // VOD sources are only checked when the stream is an episode. Recording
                    // sources in the next branch are checked whatever the content type.
                    if (stream.getContentType() == PlayerStream.ContentType.EPISODE && source instanceof VodasAssetDetailsContent) {
                        VodasAssetDetailsContent content = (VodasAssetDetailsContent) source;
                        LocalPlayerBookmarkItem bookmark = ServiceLocator.vodasService.bookmark().getBookmark(content.getContentInformation().getId());
                        // Runtime is in minutes and is converted to seconds before the 95%
                        // threshold is applied. Example: runtime 40 gives 2400 s and a threshold
                        // of 2280, so a bookmark position of 2300 triggers verification. A missing
                        // bookmark skips the download.
                        if (bookmark != null && bookmark.getPosition() >= TimeUnit.MINUTES.toSeconds(content.getContentInformation().getRuntime()) * 0.95) {
                            verifyDownload(activity, download);
                        }
                    } else if (source instanceof RecordingWrapper) {
                        HuaweiPvrContent prog = ((RecordingWrapper) source).huaweiPvrContent;
                        HuaweiUserBookmark bookmark = ServiceLocator.huaweiService.pvr().getContentBookmarkFromCache(prog.getPvrId());
                        if (bookmark != null) {
                            // The cached bookmark range is in milliseconds and is converted to
                            // seconds. Example: a 3600 s recording has a threshold of 3420, so a
                            // bookmark at 3,450,000 ms (3450 s) qualifies. A recording with no
                            // cached bookmark is skipped.
                            if (TimeUnit.MILLISECONDS.toSeconds(bookmark.getRangeTimeMillis()) >= prog.getDuration(TimeUnit.SECONDS) * 0.95) {
                                verifyDownload(activity, download);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Can also be called directly for a single download. A null download, or a tag that is not a
     * PlayerStream, only logs a warning.
     */
    public static void verifyDownload(Activity activity, Download dl) {
        if (dl == null) {
            Logger.warn(TAG, "Unable to verify download. Download is null.");
            return;
        }

        Object tag = dl.getDefaultTag();
        PlayerStream stream = tag instanceof PlayerStream ? (PlayerStream) tag : null;
        if (stream == null) {
            Logger.warn(TAG, "Unable to verify download. Tag is not an instance of PlayerStream. tag=" + String.valueOf((Object) dl.getDefaultTag()));
            return;
        }

        // The raw type lets content take either source type. Any other source leaves verifier
        // null, and the download is ignored.
        DownloadVerifier verifier = null;
        Object source = stream.getSource();
        if (source instanceof VodasAssetDetailsContent) {
            Logger.debug(TAG, "Verifying VOD download %s", EpisodeTitleFormatter.fromAssetDetails((VodasAssetDetailsContent) source));
            verifier = new VodDownloadStarter();
            verifier.content = source;
        } else if (source instanceof RecordingWrapper) {
            Logger.debug(TAG, "Verifying recording download %s", EpisodeTitleFormatter.fromPvrContent(((RecordingWrapper) source).huaweiPvrContent, false));
            verifier = new NextEpisodeDownloadAction();
            // The recording verifier receives the inner PVR content rather than the wrapper.
            verifier.content = ((RecordingWrapper) source).huaweiPvrContent;
        }

        if (verifier != null) {
            // These fields must be set before verify runs, because subclasses read them there.
            verifier.download = dl;
            verifier.stream = stream;
            verifier.verify(activity);
        }
    }

    protected abstract void verify(Activity activity);

    protected abstract boolean matches(PlayerStream stream, T content);

    /**
     * Only user downloads whose tag is a PlayerStream are tested. Whether one matches is left to
     * the subclass.
     */
    protected boolean hasDownloadFor(T downloadOption) {
        for (Download dl : DownloadExpiry2.getUserDownloads()) {
            Object tag = dl.getDefaultTag();
            if (tag instanceof PlayerStream && matches((PlayerStream) tag, downloadOption)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires download to be set, so it only works after verifyDownload has filled the fields. A
     * PlayerStream tag's quality replaces the settings value even when that quality is empty. An
     * empty or "ask always" result then falls back to PlaybackHelper's label.
     */
    protected String resolveDownloadOption() {
        Object tag = download.getDefaultTag();
        String quality = Settings.getDownloadsQuality();
        if (tag instanceof PlayerStream) {
            quality = ((PlayerStream) tag).getQuality();
        }

        if (TextUtils.isEmpty(quality) || "settings_download_option_ask_always".equals(quality)) {
            return PlaybackHelper.getQualityLabel();
        }
        return quality;
    }
}
