/*
 * Starts a download for a VOD asset. The static start fills a PlaybackConfig and checks the
 * remaining download allowance once for each distinct DASH quality on a FlexibleExecutor. From the
 * results it shows the quality dialog, runs the parental gate in downloadChecked, or goes straight
 * to PlaybackInitiator. An instance overrides DashTrackLoader's hooks: it picks a bitrate index
 * and, once stream keys arrive, builds a Download with tags, DRM headers and extra image URLs,
 * then enqueues it. acquireHold and releaseHold show and hide progress only for prepared configs,
 * around the checks.
 */
package app.player;

import android.app.Activity;
import android.text.TextUtils;

import androidx.media3.common.C;
import androidx.media3.common.StreamKey;

import app.core.ServiceLocator;
import app.downloads.DownloadExpiry;
import logging.Logger;
import app.resources.DimenResources;
import time.Clock;
import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.downloadmanager.DownloadConfig;
import de.meldalio.entertaintv.services.model.vodas.VodasOwnership;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasContentInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasRepresentation;
import de.meldalio.entertaintv.services.model.vodas.cmrs.VodasCheckDownloadResponse;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayer;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayerMetadata;
import de.meldalio.entertaintv.services.model.vodas.preview.TrickPlayAsset;
import de.meldalio.entertaintv.services.model.vodas.preview.TrickPlayAssets;
import de.meldalio.entertaintv.services.util.FlexibleExecutor;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DrmCapabilityHelper;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NoOpCallback;
import de.meldalio.entertaintv.smartphone.utils.ParentalControl;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DownloadStarter extends DashTrackLoader {

	private static final String TAG = "F";
	private final PlaybackConfig playback;
	private final VodasOwnership ownership;
	private final String mediaUrl;

	public static void start(
			final Activity activity, VodasAssetDetailsContent content, VodasPlayer player, PlaybackConfig playbackConfig, VodasPartnerInformation partnerInformation,
			String detailsPageHref, PlayerStream.ContentType contentType, PlaybackCallback tracker) {
		// A new config is marked prepared. A passed config keeps its own prepared flag, and keeps
		// its own tracker over the tracker argument.
		PlaybackConfig config = playbackConfig == null ? new PlaybackConfig(activity) : playbackConfig;
		config
				.setActivity(activity)
				.setPlayer(player)
				.setContent(content)
				.setPartnerInfo(partnerInformation)
				.setAutoPlay(true)
				.setCallback(contentType)
				.setSourceUrl(detailsPageHref)
				.setTracker(playbackConfig != null && playbackConfig.getTracker() != null ? playbackConfig.getTracker() : tracker)
				.setPrepared(playbackConfig == null || playbackConfig.isPrepared())
		;

		// The content id field carries the preferred quality here. A non-empty value wins over the
		// stored download setting; an empty one falls back to Settings.getDownloadsQuality().
		final String preferredQuality = !TextUtils.isEmpty(config.getContentId()) ? config.getContentId() : Settings.getDownloadsQuality();
		final boolean askEveryTime = "settings_download_option_ask_always".equalsIgnoreCase(preferredQuality);

		checkRepresentations(config, new FlexibleExecutor.Listener() {

			// Both flags start true, so a quality whose check failed or never ran counts as
			// exhausted. Only a response with remaining downloads above zero, or unlimited, clears
			// a flag. For example, HD with 0 remaining and SD with 3 remaining give noHdLeft true
			// and noSdLeft false, so the download proceeds.
			private boolean noHdLeft = true;
			private boolean noSdLeft = true;

			@Override
			public void onServiceFinished(int opCode, List<Runnable> runnables) {
				// Also runs when checkRepresentations exits early and calls this listener
				// directly, where no progress was shown.
				releaseHold(config);

				// No quality has downloads left (or none could be checked)
				if (noHdLeft && noSdLeft) {
					// Marks the config failed and hands the preferred quality straight to
					// PlaybackInitiator, skipping both the dialog and the parental PIN check.
					config.setFailed(true);
					downloadNow(config, preferredQuality);
				} else {
					if (askEveryTime) {
						DialogUtils.showDownloadOptionsForVod(config);
					} else {
						downloadChecked(config, preferredQuality);
					}
				}
			}

			@Override
			public void onTaskFinished(Runnable task, Throwable t) {
				// The cast holds because checkRepresentations adds only CheckDownloadTask
				// instances. The Throwable is not read; a failed check leaves response null and is
				// skipped.
				VodasCheckDownloadResponse response = ((CheckDownloadTask) task).response;
				if (response != null) {
					// Responses are stored under the upper-cased quality. Only "SD" and "HD"
					// change the flags; other qualities are stored but ignored.
					String quality = ((CheckDownloadTask) task).representation.getQuality().toUpperCase();
					config.putCheckResponse(quality, response);
					if ("SD".equalsIgnoreCase(quality)) {
						noSdLeft = response.getRemainingDownloads() <= 0 && !response.isUnlimitedDownload();
					} else if ("HD".equalsIgnoreCase(quality)) {
						noHdLeft = response.getRemainingDownloads() <= 0 && !response.isUnlimitedDownload();
					}
				}
			}
		});
	}

	// Runs one download check per distinct quality of the DASH representations
	private static void checkRepresentations(PlaybackConfig playback, FlexibleExecutor.Listener listener) {
		// Without a player, content, feature or DASH representations, the listener finishes
		// synchronously with both flags still true, so start takes the failed branch.
		if (playback.getPlayer() == null || playback.getPlayer().getContent() == null ||
				playback.getPlayer().getContent().getFeature() == null ||
				AppUtils.isEmptyCollection(playback.getPlayer().getContent().getFeature()
						.getDashRepresentations(DrmCapabilityHelper.isHevcPlaybackSupported(true)))) {
			listener.onServiceFinished(0, null);
			return;
		}

		// Only the first representation of each quality gets a check. Qualities SD, HD, SD give
		// two tasks.
		Set<String> gatheredQualities = new HashSet<>();
		FlexibleExecutor executor = new FlexibleExecutor(listener);
		for (VodasRepresentation vodasRepresentation : playback.getPlayer().getContent().getFeature()
				.getDashRepresentations(DrmCapabilityHelper.isHevcPlaybackSupported(true))) {
			if (!gatheredQualities.contains(vodasRepresentation.getQuality())) {
				gatheredQualities.add(vodasRepresentation.getQuality());
				executor.addTask(new CheckDownloadTask(vodasRepresentation));
			}
		}

		if (executor.getUnqueuedTaskCount() == 0) {
			listener.onServiceFinished(0, null);
			return;
		}

		// The hold is taken before the executor starts, so progress is up before any task can
		// finish and release it.
		acquireHold(playback);
		executor = executor.start();
		if (playback.getTracker() != null) {
			playback.getTracker().onApiCall(executor);
		}
	}

	public DownloadStarter(PlaybackConfig playback, PlayerStream source, VodasOwnership ownership, String mediaUrl) {
		this.playback = playback;
		// source is inherited from DashTrackLoader; getSelectedIndex and onTracksLoaded read it.
		this.source = source;
		this.ownership = ownership;
		this.mediaUrl = mediaUrl;
	}

	@Override
	protected Activity getActivity() {
		return playback.getActivity();
	}

	@Override
	protected int getSelectedIndex() {
		// The stream's own quality wins over the setting. Only the max-quality key selects the
		// max-quality bitrate index; any other value, including an empty one, selects the
		// save-space index.
		String preferredQuality = source.getQuality();
		if (TextUtils.isEmpty(preferredQuality)) {
			preferredQuality = Settings.getDownloadsQuality();
		}
		int index;
		if ("settings_download_option_max_quality".equals(preferredQuality)) {
			index = ServiceLocator.serviceRegistry.getControlMetadata().getBitrates().getDownloadMaxQualityVod();
		} else {
			index = ServiceLocator.serviceRegistry.getControlMetadata().getBitrates().getDownloadSaveSpaceVod();
		}
		Logger.debug(TAG, String.format(Locale.GERMAN, "Selected %s (%d) for download", preferredQuality, index));
		return index;
	}

	@Override
	protected void onLoadFailed(Exception error) {
		// The error is only reported to the tracker as a user text; nothing is logged here.
		if (playback.getTracker() != null) {
			playback.getTracker().onPlaybackFailedToStart(LocalizedText.getUserText("4005000"));
		}
	}

	@Override
	protected void onTracksLoaded(List<StreamKey> streamKeys, int selectedIndex) {
		final String userId = ServiceLocator.authManager.getUserId();

		Logger.info(TAG, "Downloading: %s", source.getUrl());

		// The Download carries the stream as its default tag, plus creation time, user, ownership,
		// media URL and the chosen bitrate index as tags.
		Download.Builder builder = new Download.Builder(source.getUrl())
				.setDefaultTag(source)
				.setTitle(PlaybackHelper.getUserAgent())
				.putTag("key_date", Clock.getInstance().getCurrentTime())
				.putTag("key_user_id", userId)
				.putTag("ownership", ownership)
				.putTag("media_url", mediaUrl)
				.putTag("bitrate", selectedIndex)
				;

		VodasPlayerMetadata metadata = playback.getPlayer().getContent().getFeature().getMetadata();
		if (metadata != null && !TextUtils.isEmpty(metadata.getId())) {
			builder.putTag("item_id", metadata.getId());
		}

		boolean isUnlimitedDownload = false;
		// The unlimited flag is tagged only when the config holds a check response; otherwise it
		// counts as false.
		if (playback.getCheckResponse() != null) {
			builder.putTag("unlimited_download", playback.getCheckResponse().isUnlimitedDownload());
			isUnlimitedDownload = playback.getCheckResponse().isUnlimitedDownload();
		}
		// Channel-bound streams and unlimited downloads get an expiry built from the ownership.
		if (source.isChannelBound() || isUnlimitedDownload) {
			builder.putTag("expiration", new DownloadExpiry(ownership));
		}

		// Only channel-bound streams get Widevine: the license URL goes in as custom data, plus
		// the LAPB and client-id headers.
		if (source.isChannelBound()) {
			builder.setUuid(C.WIDEVINE_UUID)
					.setCustomData(source.getWidevineLicenseUrl())
					.putHeader("LAPB", DrmCapabilityHelper.buildLapbRequest(source.getSubtitle(), true, null))
					.putHeader("CustomClientId", DrmCapabilityHelper.getEncodedDeviceId());
		}

		VodasContentInformation contentInformation = playback.getContent().getContentInformation();

		String poster = contentInformation.getImage("poster");
		if (!TextUtils.isEmpty(poster)) {
			builder.addUrl(poster);
		}

		// Only the first trick-play asset group is used. Each of its images is scaled to the
		// player preview size and added as an extra URL.
		if (source.getTrickPlayIndex() != null && !AppUtils.isEmptyCollection(source.getTrickPlayIndex().getTrickPlayAssets())) {
			TrickPlayAssets trickPlayAssets = source.getTrickPlayIndex().getTrickPlayAssets().get(0);
			if (!AppUtils.isEmptyCollection(trickPlayAssets.getTrickPlayAsset())) {
				int width = playback.getActivity().getResources().getDimensionPixelSize(DimenResources.player_preview_width);
				int height = playback.getActivity().getResources().getDimensionPixelSize(DimenResources.player_preview_height);
				for (TrickPlayAsset asset : trickPlayAssets.getTrickPlayAsset()) {
					String url = ImageUrlBuilder.buildScaledImageUrl(asset.getImageSource(), width, height);
					builder.addUrl(url);
				}
			}
		}

		// The id hashes content id plus user id, so the same user and content give the same id.
		// For example, "123" and "u1" give "123u1".hashCode().
		builder.setId((contentInformation.getId() + userId).hashCode());

		ServiceLocator.downloadManager.enqueue(builder.setStreamKeys(streamKeys).build());

		// Reported as started once the download is enqueued, not when it completes.
		if (playback.getTracker() != null) {
			playback.getTracker().onPlaybackStarted();
		}
	}

	@Override
	protected boolean shouldShowLoading() {
		// Loading follows the same prepared flag that controls the progress hold.
		return playback.isPrepared();
	}

	/**
	 * Returns true when a PIN overlay was shown and the download waits for pass(); returns false
	 * when it starts at once.
	 */
	public static boolean downloadChecked(final PlaybackConfig playback, final String preferredQuality) {
		// The network type is any network (1) when isDownloadsMobileNetwork is set, otherwise
		// unmetered (2). It is applied before the parental check, so it holds on both paths.
		final int maxConcurrent = Settings.isDownloadsMobileNetwork() ? 1 : 2;
		ServiceLocator.downloadManager.configure(
				downloadManager -> applyQuality(maxConcurrent, downloadManager));

		// Auto-resume and a null content skip the parental check.
		if (!playback.isAutoResume() && playback.getContent() != null && ParentalControl.getInstance().isAssetBlocked(playback.getContent().getParentalLevel())) {
			new PinOverlay(playback.getActivity())
					.applyVodasRating(playback.getContent())
					.checkPin(playback.getActivity(), new NoOpCallback() {
						@Override
						public void pass() {
							downloadNow(playback, preferredQuality);
						}
					});
			return true;
		}

		downloadNow(playback, preferredQuality);
		return false;
	}

	private static void releaseHold(PlaybackConfig config) {
		if (config.isPrepared()) {
			AppUtils.hideProgress(config.getActivity());
		}
	}

	/**
	 * The parameter is the network type, 1 or 2 from downloadChecked, not a quality.
	 */
	private static void applyQuality(int quality, DownloadConfig p) {
		p.setNetworkType(quality);
	}

	private static void downloadNow(PlaybackConfig config, String preferredQuality) {
		// The preferred quality is written to the content id field, the same field start reads it
		// from.
		new PlaybackInitiator(config.setContentId(preferredQuality)).start();
	}

	private static void acquireHold(PlaybackConfig config) {
		if (config.isPrepared()) {
			AppUtils.showProgress(config.getActivity());
		}
	}

	/**
	 * Filled on an executor thread by run(); onTaskFinished reads response and representation
	 * afterwards.
	 */
	private static class CheckDownloadTask implements Runnable {

		VodasCheckDownloadResponse response;
		VodasRepresentation representation;

		CheckDownloadTask(VodasRepresentation representation) {
			this.representation = representation;
		}

		@Override
		public void run() {
			Logger.debug(TAG, "Checking download");
			try {
				// Only the first content package is checked. Any exception, including one from an
				// empty package list, is logged and leaves response null.
				String contentNumber = representation.getContentPackages().get(0).getContentNumber();
				response = ServiceLocator.vodasService.cmrs().checkDownload(contentNumber);
				Logger.debug(TAG, "Checking download successful: " + response);
			} catch (Exception e) {
				Logger.error(TAG, e, "Checking download failed");
			}
		}
	}
}
