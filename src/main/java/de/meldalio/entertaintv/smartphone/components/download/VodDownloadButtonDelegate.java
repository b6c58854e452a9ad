/*
 * Runs the download action for a video-on-demand asset. startDownload records a click hit, asks
 * for storage permission and, when content and product suggestions are set, starts a
 * PlaybackResolver in download-only mode. Its result callback picks a partner. download then loads
 * the player page of that partner's first feature with a player link, and checkDownload asks the
 * download-check service about the first content package before handing everything to
 * DownloadStarter. Each network call's Cancellable goes to callback so the owner can cancel it,
 * and progress is shown before each request and hidden when its response arrives.
 */
package de.meldalio.entertaintv.smartphone.components.download;

import app.core.ServiceLocator;

import app.downloads.DownloadExpiry2;

import app.player.DownloadStarter;
import app.player.PlaybackConfig;
import app.player.PlaybackResolver;
import app.player.PlayerStream;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import logging.Logger;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHit;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHitType;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasFeature;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayer;
import de.meldalio.entertaintv.smartphone.service.model.ati.VodClickHitParameters;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;
import de.meldalio.entertaintv.smartphone.utils.DrmCapabilityHelper;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.PermissionsHelper;

import app.resources.ColorIds;

import app.core3.Callback;

import app.player.PlaybackCallback;

import hu.sydator.commons.threading.Cancellable;

import java.util.List;

import app.detail.modules.DetailListBuilder;

public class VodDownloadButtonDelegate extends DownloadButtonDelegate {

    /**
     * Read for click hits and by the resolver; setContent can replace it, and a null value stops
     * startDownload with an error.
     */
    private VodasAssetDetailsContent content;
    /**
     * Passed unchanged to DownloadStarter; it stays null unless setSmartDownloadParams was called
     * before the check finishes.
     */
    private PlaybackConfig smartDownloadParams;
    /**
     * A null or empty list makes startDownload report an error; the list also decides whether the
     * content is marked free just before the download starts.
     */
    private List<VodasProductSuggestion> productSuggestions;

    public VodDownloadButtonDelegate(VodasAssetDetailsContent content, DownloadCallback apiCallsWatcher, boolean isDarkThemeEnabled) {
        // content must be non-null here, because its id is read for the superclass before the
        // field is assigned.
        super(content.getContentInformation().getId(), apiCallsWatcher, isDarkThemeEnabled);
        this.content = content;
    }

    /**
     * Takes the content number from the first content package of the first DASH representation,
     * choosing the representations by HEVC support. It then asks the download-check service: a
     * null response or a failure shows error 7000000, a downloadable response starts the download,
     * and any other response shows 7000009.
     */
    private void checkDownload(final Activity activity, final VodasPlayer player, final VodasPartnerInformation partnerInfo, final String playerUrl) {
        String contentNumber;
        try {
            // Any exception on this chain, such as an empty list or a null step, shows the generic
            // error and ends the flow.
            contentNumber = player.getContent()
                    .getFeature()
                    .getDashRepresentations(DrmCapabilityHelper.isHevcPlaybackSupported(true))
                    .get(0)
                    .getContentPackages()
                    .get(0)
                    .getContentNumber();
        } catch (Exception e) {
            Logger.logException(e);
            DialogUtils.showErrorOverlay(activity, "7000000");
            return;
        }

        Cancellable cancellable = ServiceLocator.vodasService
                .cmrs()
                .async()
                .checkDownload(contentNumber, response -> {
                    if (response == null) {
                        DialogUtils.showErrorOverlay(activity, "7000000");
                        return;
                    }
                    if (response.isDownloadable()) {
                        // Set before DownloadStarter reads the content: it is free when any
                        // suggestion has an instant-usage partner.
                        content.setFree(DetailListBuilder.hasInstantUsagePartner(productSuggestions));

                        DownloadStarter.start(activity, content, player, smartDownloadParams, partnerInfo, playerUrl, content.isEpisode()
                                ? PlayerStream.ContentType.EPISODE
                                : PlayerStream.ContentType.MOVIE, new PlaybackCallback() {
                            @Override
                            public void onApiCall(Cancellable cancellable) {
                                // Only onApiCall is forwarded to the owner; playback start and
                                // failure reports are ignored here.
                                if (callback != null) {
                                    callback.onApiCall(cancellable);
                                }
                            }

                            @Override
                            public void onPlaybackStarted() {
                            }

                            @Override
                            public void onPlaybackFailedToStart(String errorCode) {
                            }
                        });
                    } else {
                        DialogUtils.showErrorOverlay(activity, "7000009");
                    }
                }, throwable -> {
                    Logger.logException(throwable);
                    DialogUtils.showErrorOverlay(activity, "7000000");
                });

        // The check request is handed to the owner so it can be cancelled while still pending.
        if (callback != null) {
            callback.onApiCall(cancellable);
        }
    }

    /**
     * Needs a partner from the resolver. It stops with an error when the partner is missing or has
     * no feature with a player link, and otherwise loads that link's page and passes it to
     * checkDownload.
     */
    private void download(Activity activity, VodasPartnerInformation providedPartner) {
        if (providedPartner == null) {
            onError("No partner with features found");
            return;
        }
        VodasFeature feature = null;

        // Select feature with player url
        for (VodasFeature temp : providedPartner.getFeatures()) {
            // A feature counts when either link is non-empty; the first such feature in list order
            // wins.
            if (!TextUtils.isEmpty(temp.getPlayerResumeHref()) || !TextUtils.isEmpty(temp.getPlayerHref())) {
                feature = temp;
                break;
            }
        }
        if (feature == null) {
            onError("No feature with player url found");
            return;
        }

        // The resume href is preferred whenever it is not empty.
        final String playerUrl = TextUtils.isEmpty(feature.getPlayerResumeHref())
                ? feature.getPlayerHref()
                : feature.getPlayerResumeHref();
        if (playerUrl != null) {
            showProgress();
            Cancellable cancellable = ServiceLocator.vodasService
                    .async()
                    .getPage(playerUrl, vodasPage -> {
                        hideProgress();
                        // A page that is not a VodasPlayer ends the flow after hiding progress,
                        // without an error message.
                        if (vodasPage instanceof VodasPlayer && activity != null) {
                            checkDownload(activity, (VodasPlayer) vodasPage, providedPartner, playerUrl);
                        }
                    }, e -> {
                        hideProgress();
                        Logger.logTaggedException(TAG, e);
                        onError("Couldn't load player page");
                    });

            if (callback != null) {
                callback.onApiCall(cancellable);
            }
        } else {
            onError("Missing playerUrl");
        }
    }

    /**
     * Only the FOR_DOWNLOAD status continues. A non-null message is used as a partner name to look
     * up, otherwise the content's downloadable partner is taken; playbackInitiator must already
     * hold the resolver that produced this result.
     */
    private Callback<PlaybackResolver.Result> handleInitiatorResponse(final Activity activity) {
        return result -> {
            hideProgress();
            if (PlaybackResolver.Status.FOR_DOWNLOAD.equals(result.getStatus())) {
                download(activity, result.getMessage() != null
                        ? playbackInitiator.getContent()
                        .getPartnerInformationByName(result.getMessage())
                        : playbackInitiator.getContent().getDownloadablePartnerInformation());
            } else {
                onError("Couldn't start download");
            }
        };
    }

    @Override
    public void onBind() {
        super.onBind();
        // Tint by download state: white with no download or while it is in progress, the accent
        // colour (passed through AgeRatingOverride) when it is complete, and the tint cleared with
        // null when it failed.
        if (actionButtonView == null) {
            return;
        }

        if (download == null) {
            actionButtonView.setImageTint(Color.WHITE);
        } else if (download.getState() == Download.DownloadState.COMPLETED) {
            actionButtonView.setImageTint(AgeRatingOverride.getInstance().getValueOrDefault(actionButtonView.getContext()
                    .getColor(ColorIds.accentDarker)));
        } else if (download.getState() == Download.DownloadState.FAILED) {
            actionButtonView.setImageTint(null);
        } else {
            actionButtonView.setImageTint(Color.WHITE);
        }
    }

    @Override
    protected void pauseDownload() {
        // The pause hit is sent before the superclass pauses the download.
        sendClickHit(new VodClickHitParameters(content, ButtonClickHit.PAUSE_DOWNLOAD, ButtonClickHitType.ACTION));
        super.pauseDownload();
    }

    @Override
    protected void removeDownload() {
        // Removal goes through DownloadExpiry2 and does not call the superclass.
        DownloadExpiry2.removeDownload(download);
    }

    public void setContent(VodasAssetDetailsContent content) {
        this.content = content;
    }

    public void setProductSuggestions(List<VodasProductSuggestion> productSuggestions) {
        this.productSuggestions = productSuggestions;
    }

    public void setSmartDownloadParams(PlaybackConfig smartDownloadParams) {
        this.smartDownloadParams = smartDownloadParams;
    }

    @Override
    public void startDownload(Activity activity) {
        // The hit is sent first, so it is recorded even when the permission request or the checks
        // below stop the download.
        sendClickHit(new VodClickHitParameters(content, ButtonClickHit.DOWNLOAD, ButtonClickHitType.DOWNLOAD));

        // A true result ends the call here without starting anything.
        if (PermissionsHelper.requestStoragePermission(activity)) {
            return;
        }
        if (content == null) {
            onError("No content provided for downlad");
            return;
        }

        if (!AppUtils.isEmptyCollection(productSuggestions)) {
            showProgress();
            // Stored in the shared field so handleInitiatorResponse can read the resolver's
            // content once the result arrives.
            playbackInitiator = new PlaybackResolver(activity, content, handleInitiatorResponse(activity)).setDownloadOnly();
            playbackInitiator.start();
        } else {
            onError("No product suggestions");
        }
    }
}
