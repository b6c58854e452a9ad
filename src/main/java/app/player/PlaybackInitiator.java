/*
 * Drives the asynchronous start of a VOD stream, or of a download when the config's autoPlay flag
 * is set, with a PlaybackConfig as shared input. start() validates the player model and calls
 * initiateStream, which picks a DASH representation and requests the player SMIL XML. The success
 * callback parses the DCAM media, and startPlayback builds a PlayerStream, optionally loading a
 * trick-play index first. launchPlayer then hands the stream to a session callback, the player
 * activity or a DownloadStarter. Failures end in reportStartFailure or reportDownloadError, and
 * the task field holds the latest request started here so cancel() targets it.
 */
package app.player;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ServiceLocator;
import logging.Logger;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.vodas.VodasOwnership;
import de.meldalio.entertaintv.services.model.vodas.VodasOwnershipType;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasFeature;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPlayerBookmark;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasRepresentation;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.services.model.vodas.dcam.VodasDcamException;
import de.meldalio.entertaintv.services.model.vodas.dcam.VodasDcamMedia;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayer;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayerContent;
import de.meldalio.entertaintv.services.model.vodas.preview.TrickPlayIndex;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.service.model.MtvSimpleError;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.DrmCapabilityHelper;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

public class PlaybackInitiator implements Cancellable {

    private final static String TAG = "S";

    private PlaybackConfig config;
    private Cancellable task;

    public PlaybackInitiator(@NonNull PlaybackConfig config) {
        this.config = config;
    }

    @NonNull
    private static String resolveAudioFormat(LocalPlayerBookmarkItem bookmark) {
        String result = Settings.getEmptyValue();

        if (bookmark != null && bookmark.getAudioFormat() != null) {
            result = bookmark.getAudioFormat();
        }

        return result;
    }

    @Nullable
    private static String resolveAudioLanguage(LocalPlayerBookmarkItem bookmark, VodasPlayerBookmark playerFirstFeatureBookmark) {
        String result = Settings.getAudioLanguage();

        if (playerFirstFeatureBookmark != null && playerFirstFeatureBookmark.getAudioLanguage() != null) {
            result = playerFirstFeatureBookmark.getAudioLanguage();
        } else if (bookmark != null && bookmark.getAudioLanguage() != null) {
            result = bookmark.getAudioLanguage();
        }

        return result;
    }

    /**
     * Returns the same localized user text for any argument, so callers' descriptions do not reach
     * the user or the log.
     */
    private String getErrorMessage(String dialogType) {
        return LocalizedText.getUserText("4005000");
    }

    /**
     * Tries the qualities in the given order and returns the first DASH representation found, or
     * null. The HEVC check here always passes false, unlike the autoPlay-dependent check used
     * elsewhere.
     */
    private static VodasRepresentation findRepresentation(VodasFeature feature, String... qualityList) {
        for (String quality : qualityList) {
            VodasRepresentation representation = feature.getMpegDashRepresentation(quality, DrmCapabilityHelper.isHevcPlaybackSupported(false));

            if (representation != null) {
                return representation;
            }
        }

        return null;
    }

    @Nullable
    private VodasRepresentation findRepresentationByQuality(String quality) {
        VodasRepresentation result = null;
        VodasPartnerInformation partnerInfo = config.getPartnerInfo();

        if (partnerInfo != null && !AppUtils.isEmptyCollection(partnerInfo.getFeatures())) {
            representation:
            for (VodasFeature feature : partnerInfo.getFeatures()) {
                if (!AppUtils.isEmptyCollection(feature.getDashRepresentations(DrmCapabilityHelper.isHevcPlaybackSupported(config.isAutoPlay())))) {
                    for (VodasRepresentation representation : feature.getDashRepresentations(DrmCapabilityHelper.isHevcPlaybackSupported(config.isAutoPlay()))) {
                        Logger.debug(TAG, "Representation type: " + representation.getType() + ", quality: " + representation.getQuality());
                        if (quality.equalsIgnoreCase(representation.getQuality())) {
                            result = representation;
                            Logger.debug(TAG, "Representation - last listed is used!");
                            break representation;
                        }
                    }
                }
            }

            if (result == null) {
                Logger.debug(TAG, "Representation - none available");
            }
        }

        return result;
    }

    /**
     * The server feature bookmark is used first and the local bookmark second, each only if its
     * position exceeds the rewind offset; otherwise playback starts at 0. A position beyond 95% of
     * runtime restarts from 0, and any other position is moved back by the offset. For example,
     * with an offset of 10 and a runtime of 3000, position 600 gives 590, while position 2900
     * (above 2850) gives 0.
     */
    private static int resolveStartPosition(LocalPlayerBookmarkItem bookmark, VodasPlayerBookmark playerFirstFeatureBookmark, int runtime) {
        int rewindSeconds = ServiceLocator.serviceRegistry.getControlMetadata().getVodBookmarkPlayBehindSeconds();
        int result = 0;

        if (playerFirstFeatureBookmark != null && playerFirstFeatureBookmark.getPosition() > rewindSeconds) {
            result = playerFirstFeatureBookmark.getPosition();
        } else if (bookmark != null && bookmark.getPosition() > rewindSeconds) {
            result = bookmark.getPosition();
        }

        if (result > runtime * 0.95) {
            result = 0;
        } else if (result > rewindSeconds) {
            result = result - rewindSeconds;
        }

        return result;
    }

    @Nullable
    private static String resolveSubtitleLanguage(LocalPlayerBookmarkItem bookmark, VodasPlayerBookmark playerFirstFeatureBookmark) {
        String result = Settings.getSubtitleLanguage();

        if (playerFirstFeatureBookmark != null && playerFirstFeatureBookmark.getSubtitleLanguage() != null) {
            result = playerFirstFeatureBookmark.getSubtitleLanguage();
        } else if (bookmark != null && bookmark.getSubtitleLanguage() != null) {
            result = bookmark.getSubtitleLanguage();
        }

        return result;
    }

    /**
     * Hides the progress indicator only when the config is prepared. It runs on every exit path,
     * success or failure, to undo keepScreenOn.
     */
    private void allowScreenSleep() {
        if (config.isPrepared()) {
            AppUtils.hideProgress(config.getActivity());
        }
    }

    /**
     * Defaults of an empty id, an empty description, no image and rating 0 apply when asset
     * details are missing. The local bookmark is then looked up with the empty id.
     */
    private void startPlayback(VodasRepresentation representation, int runtime, float durationFactor, VodasDcamMedia dcamMedia, VodasOwnership ownership) {
        String contentId = "";
        String presentationData = "";
        String imageUrl = null;
        int rating = 0;
        VodasAssetDetailsContent assetDetails = config.getContent();
        VodasFeature feature = config.getPlayer().getContent().getFeature();

        if (assetDetails != null && assetDetails.getContentInformation() != null) {
            contentId = assetDetails.getContentInformation().getId();
            presentationData = assetDetails.getContentInformation().getLongDescription();
            imageUrl = assetDetails.getContentImageUrl();
            rating = assetDetails.getParentalLevel();
        }

        // The DCAM source is non-empty here because onPlayerSmilLoaded checks it before calling.
        String streamUrl = PlayerStream.appendUserParams(dcamMedia.getSource());
        VodasService vodasService = ServiceLocator.vodasService;
        LocalPlayerBookmarkItem bookmark = vodasService.bookmark().getBookmark(contentId);
        VodasPlayerBookmark playerFirstFeatureBookmark = feature.getBookmark();
        // Prefer the feature's full description, fall back to the asset details description
        String description = (feature.getMetadata() != null && !TextUtils.isEmpty(feature.getMetadata().getFullDescription())) ? feature.getMetadata().getFullDescription() : presentationData;
        // Derived from the representation's content class via control metadata and passed to
        // setPrefetch.
        boolean isKidSteamKey = ServiceLocator.serviceRegistry.getControlMetadata().shouldApplyKidPatch(representation.getContentClass());
        PlayerStream stream = new PlayerStream(config.isAutoPlay());

        // The bookmark-derived values (start position, audio language, audio format and subtitle
        // language) and the usage-rights-adjusted source URL are all passed into the stream here.
        stream
                .setUrl(streamUrl)
                .setPrefetch(isKidSteamKey)
                .setContentId(contentId)
                .setSubtitle(representation.getContentNumber())
                .setChannelName(representation.getProductNumber())
                .setChannelBound(true)
                .setTitle(EpisodeTitleFormatter.fromAssetDetails(assetDetails))
                .setDescription(description)
                .setWidevineLicenseUrl(vodasService.getBootstrap().getWideVineLicenseAcquisitionUrl())
                .setStreamFormat("dash")
                .setHttpAction(feature.getBookmark() == null ? null : feature.getBookmark().getSet())
                .setRawDuration(resolveStartPosition(bookmark, playerFirstFeatureBookmark, runtime))
                .setStreamIndex(runtime)
                .setPlaybackSpeed(durationFactor)
                .setPosterUrl(resolveAudioLanguage(bookmark, playerFirstFeatureBookmark))
                .setDrmToken(resolveAudioFormat(bookmark))
                .setPlayerLabel(resolveSubtitleLanguage(bookmark, playerFirstFeatureBookmark))
                .setQuality(config.getContentId())
                .setExtra(dcamMedia)
                .setSource(config.getContent())
                .setContentType(config.getCallback())
                .setSourceTitle(vodasService.applyCheckUsageRightsForPlayerUrl(config.getSourceUrl()))
                .setImageUrl(imageUrl)
                .setParentalRating(rating)
                .setFeature(feature)
                .setTrickPlayUrl(config.getPlayer().getContent().getFeature().getMetadata().getTrickPlayIndex())
        ;

        // The index request replaces task, so cancel() aborts it. Its success and error handlers
        // both end in launchPlayer, so a missing index never blocks playback.
        if (hasTrickPlay()) {
            task = vodasService
                    .async()
                    .getTrickPlayIndex(
                            config.getPlayer().getContent().getFeature().getMetadata().getTrickPlayIndex(),
                            result -> onTrickPlayIndexLoaded(stream, ownership, representation, result),
                            ex -> onTrickPlayIndexError(stream, ownership, representation, ex)
                    );
        } else {
            launchPlayer(stream, ownership, representation);
        }
    }

    /**
     * The quality preference comes from the config's content id. The "save space" option, or HD
     * not being allowed, forces "SD", and the "max quality" option maps to "HD". If the exact
     * quality is missing, "low" tries SD then HD, SD tries HD, and HD tries SD. Any other value
     * gets no fallback.
     */
    private void initiateStream() {
        VodasPlayer player = config.getPlayer();
        String quality = config.getContentId();
        VodasFeature feature = player.getContent().getFeature();

        if ("settings_download_option_save_space".equals(quality) || !DrmCapabilityHelper.isHdVodAllowed()) {
            quality = "SD";
        } else if ("settings_download_option_max_quality".equals(quality)) {
            quality = "HD";
        }

        VodasRepresentation representation;
        representation = feature.getMpegDashRepresentation(quality, DrmCapabilityHelper.isHevcPlaybackSupported(config.isAutoPlay()));

        if (representation == null) {
            if ("settings_video_quality_low".equalsIgnoreCase(quality)) {
                representation = findRepresentation(feature, "SD", "HD");
            } else if ("SD".equalsIgnoreCase(quality)) {
                representation = findRepresentation(feature, "HD");
            } else if ("HD".equalsIgnoreCase(quality)) {
                representation = findRepresentation(feature, "SD");
            }
        }

        final VodasRepresentation playbackRepresentation = representation;

        // A representation that exists but is not marked for playback fails the same way as a
        // missing one.
        if (representation != null && representation.isForPlayback()) {
            Logger.debug(TAG, "initiateStream of representation - type: " + representation.getType() + ", quality: " + representation.getQuality());
            String playerXmlUrl = representation.getMediaHref();
            // A duration factor that is missing or does not parse defaults to 1.
            float durationFactor = AppUtils.parseFloatOrDefault(representation.getDurationFactor(), 1f);
            keepScreenOn();

            // Ownership comes from the partner-info representation of the same quality. Without
            // one it is NONE, which gives the generic message in reportDownloadError.
            VodasRepresentation representationTmp = findRepresentationByQuality(representation.getQuality());
            VodasOwnership ownership = representationTmp != null ? VodasOwnership.getOwnership(config.getPartnerInfo(), representationTmp.getUsageRights()) : new VodasOwnership(VodasOwnershipType.NONE, null);

            // The SMIL request replaces task, so cancel() stops this step. Its callbacks carry the
            // chosen representation and ownership forward.
            task = ServiceLocator.vodasService
                    .async()
                    .getPlayerSmilXml(
                            playerXmlUrl,
                            config.isAutoPlay(),
                            result -> onPlayerSmilLoaded(ownership, feature, playbackRepresentation, durationFactor, result),
                            ex -> onPlayerSmilError(ownership, ex)
                    );
        } else {
            reportStartFailure("Can't find available " + quality + " DASH stream or no available content package.");
        }
    }

    /**
     * Any exception while walking player, content, feature and metadata, such as a null link,
     * counts as having no trick-play index.
     */
    private boolean hasTrickPlay() {
        try {
            return !TextUtils.isEmpty(config.getPlayer().getContent().getFeature().getMetadata().getTrickPlayIndex());
        } catch (Exception ex) {
            return false;
        }
    }

    private void onTrickPlayIndexLoaded(PlayerStream stream, VodasOwnership ownership, VodasRepresentation representation, TrickPlayIndex result) {
        // Attaches the loaded index to the stream before handing it on.
        stream.setTrickPlayIndex(result);
        launchPlayer(stream, ownership, representation);
    }

    private void onTrickPlayIndexError(PlayerStream stream, VodasOwnership ownership, VodasRepresentation representation, ServiceException ex) {
        launchPlayer(stream, ownership, representation);
    }

    /**
     * A failed flag on the config overrides the loaded XML and reports the generic download error,
     * because the exception passed is null.
     */
    private void onPlayerSmilLoaded(VodasOwnership ownership, VodasFeature feature, VodasRepresentation representation, float durationFactor, String result) {
        if (config.isFailed()) {
            reportDownloadError(null, ownership.getType());
        } else {
            VodasDcamMedia dcamMedia = VodasDcamMedia.parseXmlPlayerMedia(result);
            int runtime = feature.getMetadata().getRuntimeInSeconds();

            // Parsing can return null, and a result without a source URL cannot be streamed, so
            // both cases fail the start.
            if (dcamMedia == null || TextUtils.isEmpty(dcamMedia.getSource())) {
                reportStartFailure("DCAM source is empty");
            } else {
                startPlayback(representation, runtime, durationFactor, dcamMedia, ownership);
            }
        }
    }

    /**
     * Downloads (autoPlay) get a status-specific error dialog, and plain playback gets the generic
     * snackbar message.
     */
    private void onPlayerSmilError(VodasOwnership ownership, VodasDcamException ex) {
        Logger.logException(ex);

        if (config.isAutoPlay()) {
            reportDownloadError(ex, ownership.getType());
        } else {
            reportStartFailure("Failed to get player XML");
        }
    }

    /**
     * The snackbar appears only while the activity is alive, but the tracker is notified either
     * way.
     */
    private void reportStartFailure(String description) {
        allowScreenSleep();
        String message = getErrorMessage(description);

        Logger.error(TAG, "" + message);
        if (AppUtils.isActivityAlive(config.getActivity())) {
            Snackbar.error(config.getActivity(), message);
        }

        if (config.getTracker() != null) {
            config.getTracker().onPlaybackFailedToStart(message);
        }
    }

    /**
     * The DCAM status code selects the message. A missing exception or status code, or an unlisted
     * status, gives the generic "7001000" error. When no download instances remain, the ownership
     * type (SVOD, TVOD purchase or rental) chooses the message.
     */
    private void reportDownloadError(VodasDcamException ex, VodasOwnershipType ownershipType) {
        allowScreenSleep();
        MtvSimpleError error;

        if (ex != null && ex.statusCode != null) {
            switch (ex.statusCode) {
                case NO_INSTANCE_AVAILABLE:
                    error = LocalizedText.getError("7001001");
                    break;
                case NO_REMAINING_DOWNLOAD_INSTANCE: {
                    if (ownershipType == VodasOwnershipType.SVOD) {
                        error = LocalizedText.getError("7001002");
                    } else if (ownershipType == VodasOwnershipType.TVOD_PURCHSE) {
                        error = LocalizedText.getError("7001003");
                    } else if (ownershipType == VodasOwnershipType.TVOD_RENTAL) {
                        error = LocalizedText.getError("7001004");
                    } else {
                        error = LocalizedText.getError("7001000");
                    }

                    break;
                }
                case MAXIMUM_DOWNLOADS_REACHED:
                    error = LocalizedText.getError("7001005");
                    break;
                default:
                    error = LocalizedText.getError("7001000");
            }
        } else {
            error = LocalizedText.getError("7001000");
        }

        Logger.error(TAG, "" + error);
        // The dialog needs a live activity; the tracker is still told the error body even when no
        // dialog is shown.
        if (AppUtils.isActivityAlive(config.getActivity())) {
            DialogUtils.showErrorTitleMessage(config.getActivity(),
                    error.getTitle(),
                    error.getBody(),
                    null);
        }

        if (config.getTracker() != null) {
            config.getTracker().onPlaybackFailedToStart(error.getBody());
        }
    }

    private void launchPlayer(PlayerStream stream, VodasOwnership ownership, VodasRepresentation representation) {
        allowScreenSleep();

        // Downloads do not set task, so cancel() does not reach the download. The tracker receives
        // the download task through onApiCall instead.
        if (config.isAutoPlay()) {
            // Auto play is for downloads!
            DownloadStarter downloadStarter = new DownloadStarter(config, stream, ownership, representation.getMediaHref());

            Cancellable downloadTask = downloadStarter.loadTracks();

            if (config.getTracker() != null) {
                config.getTracker().onApiCall(downloadTask);
            }

        } else {
            if (config.getTracker() != null) {
                config.getTracker().onPlaybackStarted();
            }

            // A session callback takes the stream in place of opening PlayerActivity, and only the
            // activity launch is kept as the cancellable task.
            if (config.getSessionCallback() != null) {
                config.getSessionCallback().accept(stream);
            } else {
                task = PlayerActivity.startPlayer(config.getActivity(), stream);
            }
        }
    }

    /**
     * Shows the progress indicator only for a prepared config; it is paired with allowScreenSleep
     * on every later exit.
     */
    private void keepScreenOn() {
        if (config.isPrepared()) {
            AppUtils.showProgress(config.getActivity());
        }
    }

    @Override
    public void cancel() {
        TaskCanceller.cancelIfPossible(task);
    }

    /**
     * Runs synchronously up to the first asynchronous request and returns this so the caller can
     * keep it for cancel(). A missing activity, player, content or feature, or an empty list of
     * DASH representations, fails immediately. In that case the format string prints "null" for
     * each missing part.
     */
    public PlaybackInitiator start() {
        if (config.getActivity() == null) {
            reportStartFailure("Activity is null");
        } else {
            VodasPlayer player = config.getPlayer();
            VodasPlayerContent content = player != null ? content = player.getContent() : null;
            VodasFeature feature = content != null ? feature = content.getFeature() : null;

            if (feature != null) {
                if (!AppUtils.isEmptyCollection(feature.getDashRepresentations(DrmCapabilityHelper.isHevcPlaybackSupported(config.isAutoPlay())))) {
                    initiateStream();
                } else {
                    reportStartFailure("No Dash representation available");
                }
            } else {
                reportStartFailure(String.format("Player, content or feature is null: P=%s, C=%s, F=%s", player, content, feature));
            }
        }

        return this;
    }
}
