/*
 * Play button for a details page that finds and starts the right feature. On click it loads the
 * player directly when any partner information has features. Otherwise it first silently claims a
 * free offer, reloads the details page, and then loads the player. The loaded player's local
 * bookmark decides whether to replay that feature or follow its next link, and a page from that
 * link feeds back into the same path. Playback starts through a PlaybackResolver built on a detail
 * deep link. The inherited purchaseRequest and purchaseDialog fields hold the current request and
 * resolver, and the loading indicator stays on across callbacks until an end state is reached.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import app.core.ServiceLocator;

import app.player.PlaybackResolver;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.vodas.VodasDetailButtonAction;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasFeature;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayer;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayerContent;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayerMetadata;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.VodAssetWrapper;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.SilentPurchaseUtils;
import de.meldalio.entertaintv.smartphone.utils.DeepLinkHelper;

import app.resources.DrawableIds;
import app.resources.StringResources;

import logging.Logger;

import holders.DetailViewHolder;

public class PlayButtonAction extends PurchaseButtonModule {

    private VodasPlayer player;
    /**
     * Set during bindPlayButton and reported when the button is tracked on click.
     */
    private boolean resume;
    private VodAssetWrapper assetWrapper;

    /**
     * The player is copied from the wrapper here, so replacing the wrapper must go through
     * setAssetWrapper to keep the two in step.
     */
    public PlayButtonAction(Activity activity, VodasDetailButtonAction buttonAction, VodAssetWrapper assetWrapper) {
        super(activity, buttonAction);
        this.assetWrapper = assetWrapper;
        this.player = assetWrapper.player;
    }

    /**
     * Reached only from onPlayerLoaded, while loading is already showing, so it does not call
     * showLoading again. The result goes to onPageLoaded.
     */
    private void loadPage(String href) {
        purchaseRequest = ServiceLocator.vodasService.async().getPage(href, this::onPageLoaded, this::onLoadError);
    }

    /**
     * The request is stored in purchaseRequest, and the result continues in onPlayerLoaded.
     */
    private void loadPlayer(VodasAssetDetailsContent vodasAssetDetailsContent) {
        showLoading();
        purchaseRequest = ServiceLocator.vodasService.async().getPlayer(vodasAssetDetailsContent, this::onPlayerLoaded, this::onLoadError);
    }

    /**
     * A null player, or one without feature metadata, only shows the no-content message. Otherwise the local bookmark decides
     * whether to play this feature or move on to the next one.
     */
    private void onPlayerLoaded(VodasPlayer vodasPlayer) {
        if (vodasPlayer != null && vodasPlayer.getContent() != null && vodasPlayer.getContent().getFeature() != null
                && vodasPlayer.getContent().getFeature().getMetadata() != null) {
            int runtimeInSeconds = vodasPlayer.getContent().getFeature().getMetadata().getRuntimeInSeconds();
            String cmlsId = vodasPlayer.getContent().getFeature().getMetadata().getCmlsId();

            LocalPlayerBookmarkItem local = ServiceLocator.vodasService.bookmark().getBookmark(cmlsId);
            // A feature counts as watched at 95 percent of its runtime. For a runtime of 3600 s
            // the limit is 3420 s, so a bookmark at 3500 s moves on to the next link. Without a
            // usable next link, the same feature plays again.
            if (local == null || (local.getPosition() < (runtimeInSeconds * 0.95))) {
                startPlayback(cmlsId);
            } else if (ServiceTools.isUrl(vodasPlayer.getContent().getNext())) {
                loadPage(vodasPlayer.getContent().getNext());
            } else {
                startPlayback(cmlsId);
            }
        } else {
            // Loading is dismissed only on this branch. The startPlayback path keeps it until
            // onPlaybackChecked.
            dismissLoading();
            showNoContent();
        }
    }

    /**
     * True as soon as any partner information of the inherited content has a non-empty feature
     * list. Empty or missing partner information gives false.
     */
    private boolean hasFeatures() {

        if (!ServiceTools.isEmpty(content.getPartnerInformation())) {
            for (VodasPartnerInformation vodasPartnerInformation : content.getPartnerInformation()) {
                if (!ServiceTools.isEmpty(vodasPartnerInformation.getFeatures())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onPageLoaded(VodasPage vodasPage) {
        // A details page loads its player again. A player goes through the same bookmark check.
        // Any other page just ends the loading.
        if (vodasPage instanceof VodasAssetDetails) {
            loadPlayer(((VodasAssetDetails) vodasPage).getContent());
        } else if (vodasPage instanceof VodasPlayer) {
            onPlayerLoaded((VodasPlayer) vodasPage);
        } else {
            dismissLoading();
        }
    }

    private void onButtonClicked(View view) {
        // Tracks the resume state from the latest bind before branching.
        trackWatchButtonClick(resume);
        if (hasFeatures()) {
            loadPlayer(assetWrapper.details);
        } else {
            fetchEntitlement();
        }
    }

    private void onDetailsPageLoaded(VodasPage vodasPage) {
        // Loading is dismissed here, and loadPlayer shows it again for the player request.
        dismissLoading();
        if (vodasPage instanceof VodasAssetDetails) {
            // The fresh details replace the wrapper's copy, so later actions see the content after
            // the purchase.
            assetWrapper.details = ((VodasAssetDetails) vodasPage).getContent();
            loadPlayer(assetWrapper.details);
        } else {
            showLoadError();
        }
    }

    private void onDetailsLoadFailed(ServiceException exception) {
        dismissLoading();
        showLoadError();
    }

    private void onHrefResolved(Boolean success) {
        // A null result counts as failure, just like false.
        if (success != null && success) {
            String href = PlaybackResolver.resolveDetailsHref(assetWrapper.details);
            ServiceLocator.vodasService.async().getPage(href, this::onDetailsPageLoaded, this::onDetailsLoadFailed);
        } else {
            dismissLoading();
            showLoadError();
        }
    }

    private void onPlaybackChecked(PlaybackResolver.Result result) {
        dismissLoading();
        // Geo-blocked playback gets its own message, and any other status except OK gets the
        // generic error. OK needs nothing more here.
        if (result.getStatus() == PlaybackResolver.Status.DRM_GEO_BLOCKED) {
            Snackbar.error(activity, LocalizedText.getUserText("4001001"));
        } else if (result.getStatus() != PlaybackResolver.Status.OK) {
            showLoadError();
        }
    }

    /**
     * Only logs the error; the user sees no message on this path.
     */
    private void onLoadError(Exception ex) {
        dismissLoading();
        Logger.logException(ex);
    }

    private void showLoadError() {
        Snackbar.error(activity, LocalizedText.getUserText("4005000"));
    }

    private void showNoContent() {
        Snackbar.message(activity, LocalizedText.getResourceText(StringResources.message_no_available_content_to_play));
    }

    /**
     * Claims the offer held in the inherited suggestion field. Loading stays visible until
     * onHrefResolved and the steps after it finish.
     */
    private void fetchEntitlement() {
        showLoading();
        SilentPurchaseUtils.purchaseFreeOffer(suggestion, this::onHrefResolved);
    }

    private void startPlayback(String cmlsId) {
        // Playback is resolved from a detail deep link built from cmlsId, and the resolver is kept
        // in purchaseDialog.
        String detailHref = DeepLinkHelper.buildDetailUrl(cmlsId);
        purchaseDialog = new PlaybackResolver(activity, detailHref, this::onPlaybackChecked);
        purchaseDialog.start();
    }

    /**
     * The player is refreshed as well, because bindPlayButton reads the player field, so call this
     * before binding again.
     */
    public void setAssetWrapper(VodAssetWrapper assetWrapper) {
        this.assetWrapper = assetWrapper;
        this.player = assetWrapper.player;
    }

    /**
     * One listener instance is reused on every bind.
     */
    private View.OnClickListener clickListener = this::onButtonClicked;

    @Override
    protected void bindPlayButton(DetailViewHolder holder) {
        // Reset on each bind so a resume state from an earlier player does not carry over.
        resume = false;
        String text = null;
        if (player == null) {
            text = LocalizedText.getResourceText(StringResources.details_watch_now);
        } else {
            VodasPlayerContent content = player.getContent();
            if (content != null && content.getFeature() != null) {
                VodasFeature feature = content.getFeature();
                VodasPlayerMetadata metadata = feature.getMetadata();
                String resumeHref = feature.getPlayerResumeHref();
                Integer episodeOrdinal = metadata != null ? metadata.getEpisodeOrdinal() : null;

                // For a series: a resume link with an episode number gives "continue episode N",
                // and a number without a link gives "watch episode N". A link without a number
                // gives "continue watching", and neither gives "look at".
                if (this.content.isSeries()) {
                    if (!TextUtils.isEmpty(resumeHref) && episodeOrdinal != null) {
                        resume = true;
                        text = LocalizedText.getFormattedResource(StringResources.details_button_continue_watching_episode, KeyValue.ofSingle("episodeNumber", episodeOrdinal + ""));
                    } else if (TextUtils.isEmpty(resumeHref) && episodeOrdinal != null) {
                        text = LocalizedText.getFormattedResource(StringResources.details_button_watch_episode, KeyValue.ofSingle("episodeNumber", episodeOrdinal + ""));
                    } else if (!TextUtils.isEmpty(resumeHref) && episodeOrdinal == null) {
                        resume = true;
                        text = LocalizedText.getResourceText(StringResources.details_continue_watching);
                    } else {
                        text = LocalizedText.getResourceText(StringResources.details_button_look_at);
                    }
                } else if (this.content.isSeason()) {
                    if (TextUtils.isEmpty(resumeHref)) {
                        text = LocalizedText.getResourceText(StringResources.details_watch_now);
                    } else {
                        resume = true;
                        text = LocalizedText.getResourceText(StringResources.details_continue_watching);
                    }
                }
            }
        }

        // The button styling and listener are applied whatever the label turned out to be.
        holder.actionLabel.setText(text);
        holder.actionButton.setAlpha(1f);
        holder.actionButton.setBackgroundResource(DrawableIds.detail_button_accent);
        holder.actionButton.setBackgroundTintList(getAccentColorStateList());
        holder.actionIcon.setImageResource(DrawableIds.ic_player_play);
        holder.actionButton.setOnClickListener(clickListener);
    }

    /**
     * Same as the three-argument constructor, but also sets the inherited productType.
     */
    public PlayButtonAction(Activity activity, VodasDetailButtonAction buttonAction, VodAssetWrapper assetWrapper, String productType) {
        super(activity, buttonAction);
        this.assetWrapper = assetWrapper;
        this.player = assetWrapper.player;
        this.productType = productType;
    }
}
