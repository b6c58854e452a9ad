/*
 * Starts a download of the next episode after the inherited content and, once that download
 * starts, removes the inherited download. verify asks the VOD service for the next episode, then
 * fetches its product suggestions, and startDownload hands both to a VodDownloadButtonDelegate
 * configured with a PlaybackConfig. Each failing step logs and reports a fixed user text through
 * onError, which only logs it. This object is set as the config's tracker, which is how
 * onPlaybackStarted is reached; the progress and API-call callbacks do nothing.
 */
package de.meldalio.entertaintv.smartphone.utils;

import app.downloads.DownloadExpiry2;
import app.player.PlaybackCallback;
import app.player.PlaybackConfig;
import app.player.PlayerStream;

import android.app.Activity;

import logging.Logger;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.smartphone.components.download.DownloadButtonDelegate;
import de.meldalio.entertaintv.smartphone.components.download.VodDownloadButtonDelegate;

import app.core.ServiceLocator;

import hu.sydator.commons.threading.Cancellable;

import java.util.List;
import java.util.Objects;

public class VodDownloadStarter extends DownloadVerifier<VodasAssetDetailsContent>
        implements DownloadButtonDelegate.DownloadCallback, PlaybackCallback {

    private static final String TAG = "W2";

    private void fetchProductSuggestions(Activity activity, VodasAssetDetailsContent content) {
        // A null next episode is reported as an error without a suggestions request.
        if (content == null) {
            onError(LocalizedText.getUserText("7000000"));
        } else {
            ServiceLocator.vodasService.async().getAllProductSuggestions(content,
                    productSuggestions -> onSuggestionsLoaded(activity, content, productSuggestions),
                    this::onSuggestionsError);
        }
    }

    private void startDownload(Activity activity, VodasAssetDetailsContent content,
            List<VodasProductSuggestion> productSuggestions) {
        // Returns without any callback when hasDownloadFor already finds a download for this
        // content.
        if (hasDownloadFor(content)) {
            Logger.debug(TAG, "Download already exists for %s", EpisodeTitleFormatter.fromAssetDetails(content));
            return;
        }

        // The chosen download option becomes the config's content id and is logged as the quality.
        String contentId = resolveDownloadOption();
        Logger.debug(TAG, "Initiating download for %s, quality: %s",
                content.getContentInformation().getTitle(), contentId);

        // setTracker(this) routes the playback callbacks, including onPlaybackStarted, back to
        // this object.
        PlaybackConfig config = new PlaybackConfig()
                .setContentId(contentId)
                .setPrepared(false)
                .setAutoResume(true)
                .setTracker(this);

        VodDownloadButtonDelegate downloadButton = new VodDownloadButtonDelegate(
                content, this, false);
        // The suggestions and config are set before startDownload is called on the delegate.
        downloadButton.setProductSuggestions(productSuggestions);
        downloadButton.setSmartDownloadParams(config);
        downloadButton.startDownload(activity);
    }

    private void onSuggestionsLoaded(Activity activity, VodasAssetDetailsContent content,
            List<VodasProductSuggestion> productSuggestions) {
        startDownload(activity, content, productSuggestions);
    }

    private void onSuggestionsError(ServiceException se) {
        Logger.logException(se);
        onError(LocalizedText.getUserText("7000009"));
    }

    private void onNextEpisodeLoaded(Activity activity, VodasAssetDetailsContent content) {
        fetchProductSuggestions(activity, content);
    }

    private void onNextEpisodeError(ServiceException se) {
        Logger.exception(TAG, se);
        onError(LocalizedText.getUserText("7000000"));
    }

    @Override
    protected void verify(Activity activity) {
        // Starts the chain: next episode, then product suggestions, then startDownload.
        ServiceLocator.vodasService.async().getNextEpisode(content, DeepLinkHelper::buildDetailUrl,
                nextEpisode -> onNextEpisodeLoaded(activity, nextEpisode), this::onNextEpisodeError);
    }

    @Override
    protected boolean matches(PlayerStream stream, VodasAssetDetailsContent content) {
        // A stream matches only when its source is a VodasAssetDetailsContent with an equal
        // content id; Objects.equals makes two null ids match as well.
        return stream.getSource() instanceof VodasAssetDetailsContent
                && Objects.equals(((VodasAssetDetailsContent) stream.getSource()).getContentInformation().getId(),
                content.getContentInformation().getId());
    }

    @Override
    public void onApiCall(Cancellable cancelable) {
    }

    @Override
    public void onError(String message) {
        Logger.error(TAG, message);
    }

    @Override
    public void onHideProgress() {
    }

    @Override
    public void onPlaybackFailedToStart(String errorMessage) {
        Logger.error(TAG, errorMessage);
    }

    @Override
    public void onPlaybackStarted() {
        Logger.debug(TAG, "Download started");
        // Once the next download starts, the watched one is removed.
        DownloadExpiry2.removeDownload(download);
    }

    @Override
    public void onShowProgress() {
    }
}
