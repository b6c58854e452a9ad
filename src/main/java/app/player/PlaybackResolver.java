/*
 * Works out how an asset should be played or downloaded and reports the outcome as a Result. start
 * checks the activity, login and details href. It then plays an offline copy or a partner feature
 * directly, or loads the details page. From the details page it plays an offline copy or a
 * bookmarked asset, or fetches product suggestions. evaluateSuggestions may silently buy a free
 * offer and reload the details before playing. Playback goes through resolvePartnerPlayback,
 * fetchPage and startPlayback into a PlaybackInitiator. Each async step overwrites task, which
 * cancel aborts; downloadOnly diverts playback to a FOR_DOWNLOAD result.
 */
package app.player;

import android.app.Activity;
import android.text.TextUtils;

import app.core.ServiceLocator;
import app.core3.Callback;
import app.downloads.DownloadExpiry2;
import logging.Logger;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasFeature;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasOffer;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasRepresentation;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayer;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeepLinkHelper;
import de.meldalio.entertaintv.smartphone.utils.DrmCapabilityHelper;
import de.meldalio.entertaintv.smartphone.utils.SilentPurchaseUtils;

import hu.sydator.commons.threading.Cancellable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlaybackResolver implements Cancellable {

	private static final String TAG = "M";

	@Override
	public void cancel() {
		// Cancels only the step that is currently running, since each async step replaces task.
		AppUtils.cancelTask(task);
	}

	/**
	 * A FOR_DOWNLOAD result carries the partner name, possibly null, as its message.
	 */
	public enum Status {
		OK, UNKNOWN, NOT_PURCHASED, DRM_GEO_BLOCKED, FOR_DOWNLOAD
	}

	public static class Result {
		Status status;
		String message;

		public String getMessage() {
			return message;
		}

		public Status getStatus() {
			return status;
		}

		public Result(Status status) {
			this.status = status;
			this.message = null;
		}

		public Result(Status status, String message) {
			this.status = status;
			this.message = message;
		}
	}

	private String detailsHref;
	private String partnerName;
	/**
	 * A weak reference keeps pending requests from holding the activity. Once it is cleared, start
	 * and resolveDefault return without any callback.
	 */
	private WeakReference<Activity> activityRef;
	private Cancellable task;
	private VodasAssetDetailsContent content;
	private Callback<Result> resultCallback;
	private Callback<PlayerStream> playbackCallback;
	private boolean downloadOnly;

	public PlaybackResolver(Activity activity, String detailsPageHref, Callback<Result> callback) {
		this.activityRef = new WeakReference<>(activity);
		this.detailsHref = detailsPageHref;
		this.resultCallback = callback;
	}

	public PlaybackResolver(Activity activity, VodasAssetDetailsContent content, Callback<Result> resultCallback) {
		this.activityRef = new WeakReference<>(activity);
		this.content = content;
		this.resultCallback = resultCallback;
	}

	/**
	 * OK is also reported when no playback starts: not logged in, offline copy played, or a page
	 * that is not a player.
	 */
	private void notifyOk() {
		if (resultCallback != null) {
			resultCallback.accept(new Result(Status.OK));
		}
	}

	/**
	 * Every result except OK passes through here and is logged with its status name.
	 */
	private void deliverResult(Result r) {
		Logger.warn(TAG, r.getStatus().name());
		if (resultCallback != null) {
			resultCallback.accept(r);
		}
	}

	private void handleException(Exception e) {
		Logger.logException(TAG, e);
		deliverResult(new Result(Status.UNKNOWN));
	}

	private void deliverFailure(String message) {
		Logger.warn(TAG, message);
		deliverResult(new Result(Status.UNKNOWN));
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public VodasAssetDetailsContent getContent() {
		return content;
	}

	public PlaybackResolver start() {
		if (activityRef.get() == null) {
			return this;
		}

		// A logged-out user gets OK, and splash deep-link handling takes over if the activity is
		// alive.
		if (!ServiceLocator.authManager.isLoggedIn()) {
			notifyOk();
			if (AppUtils.isActivityAlive(activityRef.get())) {
				AppUtils.handleSplashDeepLink(activityRef.get());
			}
			return this;
		}

		// With the content constructor the href is derived from the content.
		if (TextUtils.isEmpty(detailsHref)) {
			detailsHref = resolveDetailsHref(content);
		}

		if (TextUtils.isEmpty(detailsHref)) {
			deliverFailure("Empty detailsPageHref !!! --------==========------------ !!!");
			return this;
		} else {
			Logger.info(TAG, "detailsPageHref: " + detailsHref);
		}

		// Partner information comes only from content, so the href constructor always goes through
		// the page load.
		VodasPartnerInformation partnerInformation = content == null ? null : content.getPartnerInformationByName(partnerName);
		// With downloadOnly the argument is false (HEVC support and not downloadOnly). Otherwise
		// it is HEVC support checked with false.
		if (partnerInformation != null && partnerInformation.hasPlayableFeature(DrmCapabilityHelper.isHevcPlaybackSupported(downloadOnly) && !downloadOnly)) {
			if (DownloadExpiry2.playOfflineIfAvailable(activityRef.get(), content.getContentInformation().getId())) {
				notifyOk();
				return this;
			}
			resolvePartnerPlayback(partnerName);
		} else {
			// The details page continues in onAssetDetailsPage; a load error becomes UNKNOWN.
			task = ServiceLocator.vodasService.async()
					.getPage(detailsHref, page -> onAssetDetailsPage(page), this::handleException);
		}
		return this;
	}

	/**
	 * Needs content to be set. Login and href checks are skipped, and a null partner name falls to
	 * the first partner with a feature.
	 */
	public void resolveDefault() {
		if (activityRef.get() == null) {
			return;
		}

		if (DownloadExpiry2.playOfflineIfAvailable(activityRef.get(), content.getContentInformation().getId())) {
			notifyOk();
		} else {
			resolvePartnerPlayback(null);
		}
	}

	public PlaybackResolver setDownloadOnly() {
		this.downloadOnly = true;
		return this;
	}

	private void fetchPage(String href, PlayerStream.ContentType contentType, VodasAssetDetailsContent content, VodasPartnerInformation partnerInformation) {
		task = ServiceLocator.vodasService
				.async()
				.getPage(href, p -> startPlayback(content, contentType, href, partnerInformation, p), this::handleException);
	}

	/**
	 * Any page other than asset details ends here with no result delivered.
	 */
	private void onAssetDetailsPage(VodasPage p) {
		if (p instanceof VodasAssetDetails) {
			content = ((VodasAssetDetails) p).getContent();

			if (DownloadExpiry2.playOfflineIfAvailable(activityRef.get(), content.getContentInformation().getId())) {
				notifyOk();
				return;
			}

			VodasService vodasService = ServiceLocator.vodasService;
			// An asset in the user's movie bookmarks is played without looking at offers, unless
			// only a download is wanted.
			if (vodasService.bookmark().isPartOfMyMoviesIds(content.getContentInformation().getId()) && !downloadOnly) {
				resolvePartnerPlayback(partnerName);
			} else {
				task = vodasService.async()
						.getAllProductSuggestions(content, this::evaluateSuggestions, this::handleException);
			}
		}
	}

	public static String resolveDetailsHref(VodasAssetDetailsContent content) {
		String href = content.getContentInformation().getDetailPageHref();
		// Without a detail href, one is built from the content id.
		return TextUtils.isEmpty(href) ? DeepLinkHelper.buildDetailUrl(content.getContentInformation().getId()) : href;
	}

	private List<VodasProductSuggestion> sortPartnerFirst(List<VodasProductSuggestion> suggestions, String partnerName) {
		// Stable partition: suggestions of the named partner come first, then the rest, each group
		// keeping its order. Partners X, Y, X with name Y give Y, X, X.
		if (suggestions.size() > 1 && !TextUtils.isEmpty(partnerName)) {
			List<VodasProductSuggestion> sorted = new ArrayList<>();
			for (VodasProductSuggestion suggestion : suggestions) {
				if (suggestion.getPartnerInformation() != null && partnerName.equals(suggestion.getPartnerInformation().getName())) {
					sorted.add(suggestion);
				}
			}

			for (VodasProductSuggestion suggestion : suggestions) {
				if (suggestion.getPartnerInformation() == null || !partnerName.equals(suggestion.getPartnerInformation().getName())) {
					sorted.add(suggestion);
				}
			}

			return sorted;
		} else {
			return suggestions;
		}
	}

	private boolean startPlayerForPartner(VodasPartnerInformation partnerInformation) {
		if (!AppUtils.isEmptyCollection(partnerInformation.getFeatures()))
			for (VodasFeature vodasFeature : partnerInformation.getFeatures()) {
				// The first feature with a player href wins, and its resume href is used when
				// present. A type of "episode" in any case selects EPISODE.
				if (!TextUtils.isEmpty(vodasFeature.getPlayerHref())) {
					PlayerStream.ContentType c = PlayerStream.ContentType.MOVIE;
					if ("episode".equalsIgnoreCase(content.getType())) {
						c = PlayerStream.ContentType.EPISODE;
					}
					fetchPage(TextUtils.isEmpty(vodasFeature.getPlayerResumeHref()) ? vodasFeature.getPlayerHref() : vodasFeature.getPlayerResumeHref(), c, content, partnerInformation);
					return true;
				}
			}
		return false;
	}

	private void resolvePartnerPlayback(String partnerName) {

		// Download-only requests stop before any partner lookup and hand back the partner name.
		if (downloadOnly) {
			deliverResult(new Result(Status.FOR_DOWNLOAD, partnerName));
			return;
		}

		if (!AppUtils.isEmptyCollection(content.getPartnerInformation())) {

			// The named partner is tried first, then each partner in list order.
			if (!TextUtils.isEmpty(partnerName)) {
				VodasPartnerInformation partner = content.getPartnerInformationByName(partnerName);
				if (partner != null && startPlayerForPartner(partner)) {
					return;
				}
			}

			for (VodasPartnerInformation partnerInformation : content.getPartnerInformation()) {
				if (startPlayerForPartner(partnerInformation)) {
					return;
				}
			}

		}

		deliverFailure("No Partner information or feature found!");

	}

	private void startPlayback(VodasAssetDetailsContent content, PlayerStream.ContentType contentType, String detailsPageHref, VodasPartnerInformation partnerInformation, VodasPage p) {
		// A non-player page or a dead activity reports OK without starting playback.
		if (p instanceof VodasPlayer && AppUtils.isActivityAlive(activityRef.get())) {
			String preferredQuality = PlaybackHelper.getQualityLabel();
			PlaybackConfig config = new PlaybackConfig(activityRef.get())
					.setPlayer((VodasPlayer) p).setContent(content)
					.setContentId(preferredQuality)
					.setCallback(contentType)
					.setSourceUrl(detailsPageHref)
					.setPartnerInfo(partnerInformation)
					.setSessionCallback(playbackCallback)
					.setPrepared(resultCallback != null)
			;
			task = new PlaybackInitiator(config).start();
		} else {
			notifyOk();
		}
	}

	public PlaybackResolver setPlaybackCallback(Callback<PlayerStream> playbackCallback) {
		this.playbackCallback = playbackCallback;
		return this;
	}

	private void evaluateSuggestions(List<VodasProductSuggestion> suggestions) {
		List<VodasProductSuggestion> sorted = sortPartnerFirst(suggestions, partnerName);

		boolean hasSuggestion = false;
		boolean hasNonPurchasableRepresentation = false;
		boolean hasBlockedRepresentation = false;

		// Suggestions are scanned in sorted order, and the first representation with usage rights
		// or a qualifying free offer ends the scan.
		for (VodasProductSuggestion prod : sorted) {
			hasSuggestion = true;
			String currentPartner;
			if (prod.getPartnerInformation() != null) {
				currentPartner = prod.getPartnerInformation().getName();
			} else {
				currentPartner = null;
			}

			for (VodasRepresentation r : prod.getRepresentations()) {

				Logger.info(TAG, "VodasRepresentation quality: " + r.getQuality() + ", type: " + r.getType());

				if (r.isUsageRightsAvailable()) {
					resolvePartnerPlayback(currentPartner);
					return;
				}

				// Non-preferred representations are only searched for an "InvalidTrsRestriction"
				// offer, then count as not purchasable.
				if (!r.isPreferred()) {
					for (VodasOffer o : r.getUnavailableOffers()) {
						if (o.getReason().equalsIgnoreCase("InvalidTrsRestriction")) {
							hasBlockedRepresentation = true;
							break;
						}
					}

				} else {

					if (AppUtils.isEmptyCollection(r.getOffers())) {
						deliverFailure("There is no available available offer");
						return;
					}

					// A free offer without missing selections is purchased silently, then the details are reloaded
					for (VodasOffer o : r.getOffers()) {
						// For a download-only request the free offer must also allow a download
						// count of zero or more.
						if (o.isFree() && ServiceTools.isEmpty(o.getMissingSelections()) &&
								(!downloadOnly || o.getNumberOfDownloads() >= 0)) {
							// After a successful purchase the details are reloaded, and
							// onPartnerDetails continues with this suggestion's partner.
							task = SilentPurchaseUtils.silentPurchase2(o, purchased -> {
								if (purchased) {
									task = ServiceLocator.vodasService
											.async()
											.getPage(resolveDetailsHref(content), p -> onPartnerDetails(currentPartner, p), this::handleException);
								} else {
									deliverFailure("Silent purchase process failed");
								}
							});
							return;
						}
					}
				}

				// Reached by every representation that had no usage rights and did not trigger a
				// purchase.
				hasNonPurchasableRepresentation = true;
			}
		}

		Status returnStatus;
		// Blocked wins over not purchased, and not purchased over unknown. An empty suggestion
		// list leaves hasSuggestion false and yields UNKNOWN.
		if (hasBlockedRepresentation) {
			returnStatus = Status.DRM_GEO_BLOCKED;
		} else if (hasSuggestion && hasNonPurchasableRepresentation) {
			returnStatus = Status.NOT_PURCHASED;
		} else {
			returnStatus = Status.UNKNOWN;
		}

		deliverResult(new Result(returnStatus));
	}

	private void onPartnerDetails(String currentPartner, VodasPage p) {
		if (p instanceof VodasAssetDetails) {
			// The reloaded content replaces the old one. A page of another type delivers no
			// result.
			content = ((VodasAssetDetails) p).getContent();
			resolvePartnerPlayback(currentPartner);
		}
	}

}
