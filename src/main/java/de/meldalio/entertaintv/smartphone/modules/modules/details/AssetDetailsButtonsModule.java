/*
 * Supplies the action buttons for a VOD asset detail screen and carries out each one: download,
 * shift to TV, trailer, watchlist add/remove and the "on TV" broadcast lookup. getButtons decides
 * which buttons appear, and the single click listener dispatches on each button's ButtonAction
 * tag. Every asynchronous call is stored in the inherited task field, so cancel() or cancelTask
 * can stop it, and its success or error handler dismisses the progress dialog. The details content
 * can be swapped for a fuller copy fetched from the details page when the watchlist tag is
 * missing. The download, device-chooser and task callbacks report back into the same progress,
 * error and task state.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import app.core.ServiceLocator;
import app.player.PlaybackConfig;
import app.player.PlaybackInitiator;
import app.player.PlayerStream;
import app.resources.StringResources;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;

import logging.Logger;

import time.Clock;

import app.download.Downloadable;

import holders.CircleButtonsViewHolder;

import hu.sydator.commons.threading.Cancellable;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHit;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHitType;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasContentInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasTrailer;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayer;
import de.meldalio.entertaintv.smartphone.components.CircleActionButtonView;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.components.download.DownloadButtonDelegate;
import de.meldalio.entertaintv.smartphone.components.download.VodDownloadButtonDelegate;
import de.meldalio.entertaintv.smartphone.components.remote.RemoteControllerOverlay;
import de.meldalio.entertaintv.smartphone.service.model.ati.VodClickHitParameters;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Navigator;
import de.meldalio.entertaintv.smartphone.utils.DeepLinkHelper;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.RemoteDevicePresenter;
import de.meldalio.entertaintv.smartphone.utils.TaskCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the download callback, the downloadable item and the remote-device task callback, so all
 * three feed the same task and progress state.
 */
public class AssetDetailsButtonsModule extends DetailsActionsModule implements DownloadButtonDelegate.DownloadCallback, Downloadable, TaskCallback {

    /**
     * These three flags are fixed at construction and are read only in getButtons, where they
     * decide whether the download, shift-to-TV and on-TV buttons are shown.
     */
    private final boolean canDownload;
    private final boolean showShiftToTv;
    private final boolean showOnTv;
    /**
     * One listener is shared by all buttons, because onActionClick reads the ButtonAction from the
     * clicked view's tag.
     */
    private final View.OnClickListener clickListener = view -> onActionClick(view);
    /**
     * Stays null unless canDownload is true; the DOWNLOAD button only exists in that case, so the
     * unchecked uses in onActionClick, findDownloadButton and updateDownloadButton are reached
     * only with a delegate.
     */
    private VodDownloadButtonDelegate downloadButtonDelegate;

    public AssetDetailsButtonsModule(final Activity activity,
                                     final VodasAssetDetailsContent assetDetailsContent,
                                     final List<VodasProductSuggestion> productSuggestions,
                                     final boolean canDownload,
                                     final boolean showShiftToTv,
                                     final boolean showOnTv) {
        super(activity);

        // This content may later be replaced in onDetailsLoaded, so later calls read the replaced
        // object.
        this.details = assetDetailsContent;

        this.canDownload = canDownload;
        this.showShiftToTv = showShiftToTv;
        this.showOnTv = showOnTv;

        if (this.canDownload) {
            // The module passes itself as the download callback, which is how onStart, onComplete
            // and onError are reached.
            this.downloadButtonDelegate = new VodDownloadButtonDelegate(details, this, true);
            this.downloadButtonDelegate.setProductSuggestions(productSuggestions);
        }
    }

    private void updateDownloadButton() {
        downloadButtonDelegate.onBind();

        if (downloadButtonDelegate.getActionButtonView() != null) {
            // The title is set after onBind so the download label is applied last; the view may
            // still be null if no DOWNLOAD button was found.
            downloadButtonDelegate.getActionButtonView().setTitle(LocalizedText.getResourceText(StringResources.details_button_download));
        }
    }

    private void loadDetailsPage() {
        showDialog();
        // The full details page is fetched only to get the watchlist tag, and onDetailsLoaded then
        // retries toggleWatchlist with the new content.
        task = ServiceLocator.vodasService.async().getPage(DeepLinkHelper.buildDetailUrl(details.getContentInformation().getId()), response -> onDetailsLoaded(response), e -> onDetailsError(e));
    }

    private void findDownloadButton(CircleButtonsViewHolder holder) {
        if (holder.buttons != null) {
            for (CircleActionButtonView actionButtonView : holder.buttons) {
                // Reference comparison works because the tags are enum constants; the search stops
                // at the first DOWNLOAD button.
                if (actionButtonView.getTag() == ButtonAction.DOWNLOAD) {
                    downloadButtonDelegate.setActionButtonView(actionButtonView);
                    return;
                }
            }
        }
    }

    /**
     * Built for startVod in onCancel and sent along with the content id.
     */
    private JsonObject createTrackingParams() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("assetTitle", AppUtils.getTitleForDisplay(details));
        jsonObject.addProperty("MOVIENUMBER_f1", details.getContentInformation().getId());
        return jsonObject;
    }

    private void shiftToTv() {
        ServiceLocator.analyticsService.trackEvent(EventHit.SHIFT_TO_TV);
        RemoteDevicePresenter presenter = new RemoteDevicePresenter(activity, this);
        presenter.showRemoteDeviceChooser(true);
    }

    private void onDetailsLoaded(VodasPage response) {
        if (response instanceof VodasAssetDetails) {
            details = ((VodasAssetDetails) response).getContent();
            // toggleWatchlist is retried only when the tag is now present; without a tag it would
            // call loadDetailsPage again and loop. On retry the dialog stays open, because
            // toggleWatchlist shows it again for its own request.
            if (details.getContentInformation().getTag() != null) {
                toggleWatchlist();
            } else {
                dismissDialog();
                Logger.warn("Tag null after fetching details");
                showMessage(LocalizedText.getUserText("1000000"));
            }
        } else {
            dismissDialog();
            Logger.warn("Response is not VodasAssetDetails");
            showMessage(LocalizedText.getUserText("1000000"));
        }
    }

    private void onDetailsError(ServiceException e) {
        dismissDialog();
        Logger.error(e);
        showMessage(LocalizedText.getUserText("1000000"));
    }

    private void onActionClick(View view) {
        ButtonAction action = (ButtonAction) view.getTag();
        // A logged-out user is sent to the splash deep link whatever button was pressed, and
        // nothing is tracked.
        if (ServiceLocator.authManager.isLoggedIn()) {
            switch (action) {
                case TRAILER:
                    trackButtonClick(ButtonClickHit.TRAILER);
                    playTrailer();
                    break;

                case ADD_TO_FAVORITE:
                case REMOVE_FROM_FAVORITE:
                    trackButtonClick(ButtonClickHit.FAVORITE);
                    toggleWatchlist();
                    break;

                case ON_TV:
                    trackOnTvClick();
                    loadBroadcast();
                    break;

                case DOWNLOAD:
                    // A click while the release date is missing or in the future does nothing;
                    // onBindViewHolder also disables the button in that case.
                    if (!isDownloadBlocked()) {
                        downloadButtonDelegate.onClick(activity);
                    }
                    break;

                case SHIFT_TO_TV:
                    trackButtonClick(ButtonClickHit.SHIFT_TO_TV);
                    shiftToTv();
                    break;
            }
        } else {
            AppUtils.handleSplashDeepLink(activity);
        }
    }

    /**
     * Completes the startVod request issued in onCancel once the remote device has started
     * playback.
     */
    private void onShiftSuccess(Void result) {
        AppUtils.hideProgress(activity);
        RemoteControllerOverlay.show(activity, LocalizedText.getResourceText(StringResources.remote_device_chooser_successful_shift_to_tv));
    }

    private void onShiftError(Exception e) {
        Logger.error(e);
        AppUtils.hideProgress(activity);
        Snackbar.error(activity, LocalizedText.getUserText("8000000"));
    }

    private void onBroadcastError(ServiceException e) {
        dismissDialog();
        Logger.error(e);
        showMessage(LocalizedText.getUserText("1000000"));
    }

    private void onBroadcastLoaded(List result) {
        dismissDialog();

        if (!AppUtils.isEmptyCollection(result)) {
            // The callback can arrive after the screen has closed, so navigation is skipped when
            // the activity is gone. Only the first playbill in the list is opened.
            if (AppUtils.isActivityAlive(activity)) {
                Navigator.openPlayBill(activity, (HuaweiPlayBill) result.get(0));
            }
        } else {
            showMessage(LocalizedText.getUserText("1000000"));
        }
    }

    private void onTrailerLoaded(final String href, VodasPage page) {
        dismissDialog();

        // Only a VodasPlayer page can be played. If checkPlayable fails, nothing further happens
        // here, and the dialog has already been dismissed.
        if (page instanceof VodasPlayer) {
            VodasPlayer player = (VodasPlayer) page;
            if (PlayerStream.checkPlayable(activity, player)) {
                PlaybackConfig config = new PlaybackConfig(activity)
                        .setPlayer(player)
                        .setContent(details)
                        .setContentId("HD")
                        .setCallback(PlayerStream.ContentType.TRAILER)
                        .setSourceUrl(href)
                        .setPrepared(true);

                // The playback initiator replaces the page request as the task, so cancel() can
                // stop playback startup too.
                task = new PlaybackInitiator(config).start();
            }
        } else {
            Logger.warn("Response is not VodasPlayer: " + href);
            showTrailerError();
        }
    }

    private void onPlaybackError(ServiceException e) {
        Logger.warn("Playback exception: " + e.getMessage());
        dismissDialog();
        showTrailerError();
    }

    private void onWatchlistRemoved(Void response) {
        dismissDialog();
        if (getAttachedAdapter() != null) {
            // Rebinding this module's row lets the button set be rebuilt, and getButtons then
            // reads the new watchlist state.
            getAttachedAdapter().notifyItemChanged(getAttachedAdapter().indexOfModule(this));
        }
    }

    private void onWatchlistRemoveError(ServiceException e) {
        dismissDialog();
        Logger.error(e);
        showMessage(LocalizedText.getUserText("1000000"));
    }

    private void onWatchlistAdded(Void response) {
        dismissDialog();
        if (getAttachedAdapter() != null) {
            getAttachedAdapter().notifyItemChanged(getAttachedAdapter().indexOfModule(this));
        }
    }

    private void onWatchlistAddError(ServiceException e) {
        dismissDialog();
        Logger.error(e);
        showMessage(LocalizedText.getUserText("1000000"));
    }

    private boolean isDownloadBlocked() {
        // Only the first partner entry is checked, so the list must not be empty. Download is
        // blocked when validFrom is null or later than now; a validFrom of tomorrow blocks it, one
        // of yesterday allows it.
        VodasPartnerInformation partnerInformation = details.getPartnerInformation().get(0);

        return partnerInformation.getValidFrom() == null || partnerInformation.getValidFrom().after(new Date(Clock.getInstance().now()));
    }

    private void loadBroadcast() {
        showDialog();
        // Only the first broadcast id is looked up, so the list must not be empty when the ON_TV
        // button is shown.
        String id = details.getContentInformation().getBroadcasts().get(0);
        task = ServiceLocator.huaweiService.epg().async().getContentDetailWithVodas(id, res -> onBroadcastLoaded(res), (e) -> onBroadcastError(e));
    }

    private void trackButtonClick(ButtonClickHit hit) {
        ServiceLocator.analyticsService.ati().handleEvent(EventHit.DETAIL_BUTTON_CLICK_EVENT, new VodClickHitParameters(details, hit, ButtonClickHitType.ACTION));
    }

    private void trackOnTvClick() {
        ServiceLocator.analyticsService.ati().handleEvent(EventHit.DETAIL_BUTTON_CLICK_EVENT, new VodClickHitParameters(details, ButtonClickHit.ON_TV, ButtonClickHitType.NAVIGATION));
    }

    private void showTrailerError() {
        Snackbar.message(activity, LocalizedText.getUserText("4005000"));
    }

    private void playTrailer() {
        List<VodasTrailer> trailers = details.getContentInformation().getTrailers();
        if (AppUtils.isEmptyCollection(trailers)) {
            Logger.warn("Empty trailer list");
            showTrailerError();
            return;
        }

        // Any running request is cancelled first, so the stored task always belongs to the trailer
        // load.
        cancelTask();
        showDialog();

        // Only the first trailer is used. Its href is captured so onTrailerLoaded can pass it on
        // as the playback source URL.
        final String href = trailers.get(0).getHref();
        task = ServiceLocator.vodasService.async().getPage(href,
                response -> onTrailerLoaded(href, response),
                e -> onPlaybackError(e));
    }

    private void toggleWatchlist() {
        final VodasContentInformation contentInformation = details.getContentInformation();
        // The tag URL is needed for both the add and the remove request; without it the details
        // page is loaded first.
        if (contentInformation.getTag() != null) {
            final VodasService vodasService = ServiceLocator.vodasService;
            // The locally known watchlist state decides the direction: a listed asset is removed
            // and any other asset is added.
            final boolean isAdded = vodasService.bookmark().isAddedToWatchlist(contentInformation.getId());

            final String contentId = contentInformation.getId();
            final String tagUrl = contentInformation.getTag().getTagUrl();

            cancelTask();
            showDialog();

            if (isAdded) {
                task = vodasService.bookmark().async().removeTagForAsset(contentId, tagUrl,
                        response -> onWatchlistRemoved(response),
                        e -> onWatchlistRemoveError(e));

            } else {
                task = vodasService.bookmark().async().addTagForAsset(contentId, tagUrl,
                        response -> onWatchlistAdded(response),
                        e -> onWatchlistAddError(e));
            }
        } else {
            // the tag is only known after the full details page was loaded
            loadDetailsPage();
        }
    }

    @Override
    public void onStart() {
        AppUtils.showProgress(activity);
    }

    @Override
    public boolean isTrackingDownload() {
        return canDownload;
    }

    @Override
    public void cancel() {
        dismissDialog();

        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public void onError(Exception e, String errorText) {
        Logger.error(e);
        AppUtils.hideProgress(activity);
        Snackbar.error(activity, LocalizedText.getUserText(errorText));
    }

    @Override
    public int getDownloadId() {
        // Joins the content id and the user id before hashing, so the same asset gets a different
        // id for each user; for example "123" and "u9" hash as "123u9".
        return (this.details.getContentInformation().getId() + ServiceLocator.authManager.getUserId()).hashCode();
    }

    @Override
    public void onComplete() {
        AppUtils.hideProgress(activity);
    }

    @Override
    public void setDownload(Download download) {
        if (downloadButtonDelegate != null) {
            downloadButtonDelegate.setDownload(download);
        }
    }

    @Override
    public void onViewDetachedFromWindow(CircleButtonsViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (downloadButtonDelegate != null) {
            downloadButtonDelegate.onViewDetached();
        }
    }

    @Override
    public void onCancel() {
        // Despite its name, this starts the VOD on the chosen remote device. It resumes from the
        // locally stored bookmark position, or from 0 when there is no bookmark. An empty content
        // id shows an error instead.
        if (!TextUtils.isEmpty(details.getContentInformation().getId())) {
            AppUtils.showProgress(activity);
            int position = 0;

            VodasService vodasService = ServiceLocator.vodasService;
            LocalPlayerBookmarkItem bookmark = vodasService.bookmark().getBookmark(details.getContentInformation().getId());
            if (bookmark != null) {
                position = bookmark.getPosition();
            }

            task = ServiceLocator.asyncExecutor.async()
                    .startVod(details.getContentInformation().getId(),
                            createTrackingParams(),
                            position,
                            res -> onShiftSuccess(res),
                            e -> onShiftError(e));
        } else {
            Snackbar.error(activity, LocalizedText.getUserText("8000000"));
        }
    }

    /**
     * Both task callbacks store the presenter's running request so cancel() can stop it.
     */
    @Override
    public void onResult(Cancellable task) {
        this.task = task;
    }

    @Override
    public void onApiCall(Cancellable task) {
        this.task = task;
    }

    @Override
    public void onError(String errorKey) {
        showMessage(errorKey);
    }

    @Override
    public void onHideProgress() {
        dismissDialog();
    }

    @Override
    public void onShowProgress() {
        showDialog();
    }

    @Override
    protected List<ButtonAction> getButtons() {

        // The watchlist state is read again on each call, so a rebind after add or remove flips
        // the button.
        final ButtonAction watchlistAction = ServiceLocator.vodasService.bookmark().isAddedToWatchlist(details.getContentInformation().getId()) ? ButtonAction.REMOVE_FROM_FAVORITE : ButtonAction.ADD_TO_FAVORITE;
        final ButtonAction downloadAction = ButtonAction.DOWNLOAD;

        List<ButtonAction> actions = new ArrayList<>();

        // Buttons are added in a fixed order: download, shift to TV, trailer (only when trailers
        // exist), watchlist, then on TV.
        if (isTrackingDownload()) {
            actions.add(downloadAction);
        }
        if (showShiftToTv) {
            actions.add(ButtonAction.SHIFT_TO_TV);
        }
        if (!AppUtils.isEmptyCollection(details.getContentInformation().getTrailers())) {
            actions.add(ButtonAction.TRAILER);
        }
        actions.add(watchlistAction);

        if (showOnTv) {
            actions.add(ButtonAction.ON_TV);
        }

        return actions;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public void onBindViewHolder(CircleButtonsViewHolder holder) {
        super.onBindViewHolder(holder);

        // The delegate exists only when downloads are allowed. It is attached to the DOWNLOAD view
        // after the base bind, refreshed, and then disabled if the release date has not yet
        // passed.
        if (downloadButtonDelegate != null) {
            findDownloadButton(holder);
            updateDownloadButton();
            if (isDownloadBlocked()) {
                downloadButtonDelegate.setActionViewDisabled();
            }
        }
    }
}
