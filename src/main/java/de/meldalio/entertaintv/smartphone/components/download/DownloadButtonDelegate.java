/*
 * Drives a circular download button for one asset: it looks up the user's stored download, turns
 * that download's state into icon, background, padding, progress and accessibility text in onBind,
 * and turns a tap into the matching action in onClick. onClick first runs
 * showPreconditionMessageIfNeeded, then either starts a download through the abstract
 * startDownload, pauses, resumes, removes, renews an expired license or shows a dialog. The
 * download, the two license flags and the button view are shared state. setActionButtonView must
 * come before onBind has any effect, and the dialog helpers take their Activity from that view's
 * context. Results reach the host through the optional DownloadCallback.
 */
package de.meldalio.entertaintv.smartphone.components.download;

import app.core.ServiceLocator;
import app.downloads.DownloadExpiry2;
import app.player.PlaybackResolver;
import app.resources.DrawableIds;
import app.resources.StringResources;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import logging.Logger;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.downloadmanager.utils.OutOfStorageException;
import de.meldalio.entertaintv.player.utils.RootCheck;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.vodas.VodasOwnershipType;
import de.meldalio.entertaintv.smartphone.VikiApplication;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.components.ButtonSheet;
import de.meldalio.entertaintv.smartphone.components.CircleActionButtonView;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceInfo;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationHelper;
import de.meldalio.entertaintv.smartphone.utils.PermissionsHelper;

import app.model.ErrorInfo;

import hu.sydator.commons.threading.Cancellable;

public abstract class DownloadButtonDelegate {


    protected static final String TAG = DownloadButtonDelegate.class.getSimpleName();

    protected String assetId;
    protected DownloadCallback callback;

    /**
     * Null when no user is logged in or no stored download matches; onBind and onClick treat null
     * as not yet downloaded.
     */
    protected Download download;

    /**
     * Decides in onCompletionClick between the completion sheet (true) and a plain success
     * snackbar (false).
     */
    protected boolean onDetailScreen;

    protected CircleActionButtonView actionButtonView;
    /**
     * Cancelled in onViewDetached when not null.
     */
    protected PlaybackResolver playbackInitiator;

    /**
     * Derived from the license expiry check whenever the download is assigned, and cleared after a
     * successful TVOD renewal so that onBind stops showing the error icon.
     */
    protected boolean checkTvodLicense;
    protected boolean isSvod;

    public DownloadButtonDelegate(String assetId, DownloadCallback callback, boolean onDetailScreen) {
        this.assetId = assetId;
        this.callback = callback;
        this.onDetailScreen = onDetailScreen;

        AuthService authService = ServiceLocator.authManager;
        // Without a logged-in user the lookup is skipped, so the button starts in the not-started
        // state.
        if (authService.isLoggedIn()) {
            // downloads are keyed by asset and user
            download = ServiceLocator.downloadManager.getDownload((assetId + authService.getUserId()).hashCode());
        }

        // setDownload repeats these two lines, so the flags are recomputed whenever the download
        // changes.
        checkTvodLicense = DownloadExpiry2.isTvodExpired(download);
        isSvod = DownloadExpiry2.getOwnershipType(download) == VodasOwnershipType.SVOD;
    }


    /**
     * Called from onClick only when no download exists and every precondition passed; subclasses
     * start the actual transfer.
     */
    public abstract void startDownload(Activity activity);

    public CircleActionButtonView getActionButtonView() {
        return actionButtonView;
    }

    public Download getDownload() {
        return download;
    }

    protected void hideProgress() {
        if (callback != null) {
            callback.onHideProgress();
        }
    }

    /**
     * This default never asks for SVOD renewal. Subclasses can override it, and onBind and onClick
     * both consult it after the TVOD check.
     */
    protected boolean needsSvodReactivation() {
        return false;
    }

    /**
     * True only for a completed download whose TVOD license is flagged expired; unfinished
     * downloads keep their normal state icons.
     */
    protected boolean needsTvodReactivation() {
        if (checkTvodLicense && download != null && download.getState() == Download.DownloadState.COMPLETED) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing until setActionButtonView has supplied a view.
     */
    public void onBind() {
        if (actionButtonView == null) {
            return;
        }
        float progress = 0;
        int ic_action_download = 0;
        int backgroundResource = 0;
        int cdStringRes = 0;
        // Icons get 8dp of padding converted to pixels; error icons use 0 instead.
        int paddingInDp = (int) AppUtils.dpToPx(8);

        if (download == null) {
            ic_action_download = DrawableIds.ic_download;
            backgroundResource = DrawableIds.detail_circle_button_background;
            cdStringRes = StringResources.cd_download_not_started;
        } else {
            // A stop request outranks every state, so such a download shows an exclamation mark
            // with its partial progress whatever its state is.
            if (download.isStopRequested()) {
                ic_action_download = DrawableIds.ic_exclamation_mark;
                backgroundResource = DrawableIds.detail_circle_button_background;
                progress = download.getProgress();
                cdStringRes = StringResources.cd_download_failed;
            } else if (needsTvodReactivation() || needsSvodReactivation()) {
                ic_action_download = DrawableIds.ic_error;
                cdStringRes = StringResources.cd_download_failed;
                paddingInDp = 0;
            } else {
                switch (download.getState()) {
                    // QUEUED and DOWNLOADING share the pause icon and differ only in their
                    // accessibility text.
                    case QUEUED:
                        ic_action_download = DrawableIds.ic_player_pause;
                        backgroundResource = DrawableIds.detail_circle_button_background;
                        progress = download.getProgress();
                        cdStringRes = StringResources.cd_download_not_started;
                        break;
                    case DOWNLOADING:
                        ic_action_download = DrawableIds.ic_player_pause;
                        backgroundResource = DrawableIds.detail_circle_button_background;
                        progress = download.getProgress();
                        cdStringRes = StringResources.cd_download_in_progress;
                        break;
                    case COMPLETED:
                        ic_action_download = DrawableIds.ic_check_accent;
                        backgroundResource = DrawableIds.detail_circle_button_background;
                        cdStringRes = StringResources.cd_download_completed;
                        break;
                    case PAUSED:
                        ic_action_download = DrawableIds.ic_download;
                        backgroundResource = DrawableIds.detail_circle_button_background;
                        progress = download.getProgress();
                        cdStringRes = StringResources.cd_download_paused;
                        break;
                    case FAILED:
                        ic_action_download = DrawableIds.ic_error;
                        backgroundResource = 0;
                        cdStringRes = StringResources.cd_download_failed;
                        paddingInDp = 0;
                        break;
                    // Unlisted states keep the icon and description at 0, so only the background
                    // and progress are set and the description is empty.
                    default:
                        backgroundResource = DrawableIds.detail_circle_button_background;
                        progress = download.getProgress();
                        break;
                }
            }
        }
        // A zero resource maps to an empty description instead of a lookup.
        actionButtonView.setContentDescription(cdStringRes == 0 ? "" : LocalizedText.getContentDescription(cdStringRes));
        actionButtonView.setImageBackground(backgroundResource);
        actionButtonView.setImage(ic_action_download);
        actionButtonView.setImagePadding(paddingInDp);

        // Progress is scaled against a maximum of 1000: a download progress of 0.25 becomes 250 of
        // 1000, and 0 leaves the ring empty.
        actionButtonView.setMaxProgress(1000);
        actionButtonView.setProgress((int) (1000 * progress));
        actionButtonView.setTitle(null);
    }

    /**
     * The checks run in the same priority onBind uses for the icon (stop request, TVOD, SVOD, then
     * plain state), so a tap acts on what the button shows; preconditions come before all of them.
     */
    public void onClick(Activity context) {
        if (showPreconditionMessageIfNeeded(context)) {
            return;
        }

        if (download == null) {
            startDownload(context);
        } else if (download.isStopRequested()) {
            showNetworkPauseDialog();
        } else if (needsTvodReactivation()) {
            // Renewal runs only when the user confirms and the device is online. Confirming while
            // offline shows an error overlay, and declining does nothing.
            DialogUtils.showExpiredPurchaseDialog(context, VodasOwnershipType.TVOD_PURCHSE, isYes -> {
                if (isYes && VikiApplication.isConnectivityOnline()) {
                    showProgress();
                    DownloadExpiry2.fetchPlayerSmilAndRenew(context, download, result -> {
                        hideProgress();
                        // The activity may be gone by the time renewal finishes, so the button is
                        // rebound only if it is still alive. Clearing checkTvodLicense first makes
                        // needsTvodReactivation return false for that rebind.
                        if (result && AppUtils.isActivityAlive(context)) {
                            checkTvodLicense = false;
                            onBind();
                        }
                    });
                } else if (isYes) {
                    DialogUtils.showErrorOverlay(context, "7000008");
                }
            });
        } else if (needsSvodReactivation()) {
            DialogUtils.showExpiredPurchaseDialog(context, VodasOwnershipType.SVOD, isYes -> {
                if (isYes && VikiApplication.isConnectivityOnline()) {
                    showProgress();
                    DownloadExpiry2.synchronizeAndRenew(context, download, result -> {
                        // Progress is hidden on both outcomes; a failed renewal leaves the button
                        // unchanged.
                        hideProgress();
                        if (result && AppUtils.isActivityAlive(context)) {
                            onBind();
                        }
                    });
                } else if (isYes) {
                    DialogUtils.showErrorOverlay(context, "7000007");
                }
            });
        } else {
            switch (download.getState()) {
                case QUEUED:
                    // A queued download with no progress yet is paused, and one with some progress
                    // is resumed. For example, progress 0 leads to a pause and 0.4 to a resume.
                    if (download.getProgress() == 0) {
                        pauseDownload();
                    } else {
                        resumeDownload();
                    }
                    break;
                case DOWNLOADING:
                    pauseDownload();
                    break;
                case COMPLETED:
                    onCompletionClick();
                    break;
                case PAUSED:
                    resumeDownload();
                    break;
                case FAILED:
                    showErrorDialog();
            }
        }
    }

    /**
     * A rooted device gets an error snackbar and pending error info instead of any playback offer.
     * On the detail screen the completion sheet is shown; elsewhere there is only a success
     * message.
     */
    protected void onCompletionClick() {
        // The button view's context is cast directly, so the view must live in an Activity.
        Activity context = (Activity) actionButtonView.getContext();
        if (RootCheck.isRooted()) {
            setSqmPlaybackInfo();
            Snackbar.error(context, LocalizedText.getUserText("4000001"));
        } else if (onDetailScreen) {
            showCompletionDialog();
        } else {
            Snackbar.message(context, LocalizedText.getResourceText(StringResources.download_snack_sucessfull_downloaded));
        }
    }

    /**
     * The msg text is only logged; the callback always receives the same localized user text, so
     * callers cannot tell failures apart by message.
     */
    protected void onError(String msg) {
        Logger.log(TAG, msg);
        setSqmPlaybackInfo();
        String message = LocalizedText.getUserText("7000000");
        if (callback != null) {
            callback.onError(message);
        }
    }

    /**
     * Cancels a pending playback resolution if one was set.
     */
    public void onViewDetached() {
        if (playbackInitiator != null) {
            playbackInitiator.cancel();
        }
    }

    /**
     * These three methods act on the download's id and need a non-null download; onClick and the
     * sheet actions reach them only after that check.
     */
    protected void pauseDownload() {
        ServiceLocator.downloadManager.pause(download.getId());
    }

    protected void removeDownload() {
        ServiceLocator.downloadManager.remove(download.getId());
    }

    protected void resumeDownload() {
        ServiceLocator.downloadManager.resume(download.getId());
    }


    protected void sendClickHit(HitParameters hitParameters) {
        ServiceLocator.analyticsService.ati().handleEvent(EventHit.DETAIL_BUTTON_CLICK_EVENT, hitParameters);
    }

    public void setActionButtonView(CircleActionButtonView actionButtonView) {
        this.actionButtonView = actionButtonView;
    }

    /**
     * Only changes the alpha to 40%; nothing here stops onClick from running.
     */
    public void setActionViewDisabled() {
        actionButtonView.setAlpha(0.4f);
    }

    /**
     * Recomputes both license flags so they describe the new download. The button is not refreshed
     * here, so onBind must follow.
     */
    public void setDownload(Download download) {
        this.download = download;
        checkTvodLicense = DownloadExpiry2.isTvodExpired(download);
        isSvod = DownloadExpiry2.getOwnershipType(download) == VodasOwnershipType.SVOD;
    }

    /**
     * Records which asset failed before an error is shown. The id goes into the supported-asset
     * field or the plain asset field depending on the download, and the cache service keeps it as
     * pending error info.
     */
    protected void setSqmPlaybackInfo() {
        ErrorInfo errorInfo = new ErrorInfo();
        if (DownloadExpiry2.isSupportedAsset(download)) {
            errorInfo.setSupportedAssetId(assetId);
        } else {
            errorInfo.setAssetId(assetId);
        }
        ServiceLocator.cacheService.setPendingErrorInfo(errorInfo);
    }

    protected void showCompletionDialog() {
        final Activity activity = (Activity) actionButtonView.getContext();

        // The first action opens the downloads list and the second plays the downloaded file.
        View.OnClickListener navigateToDownloadListener = v -> {
            NavigationHelper.open(activity, NavigationAction.DOWNLOADS.getActionName(), LocalizedText.getResourceText(StringResources.my_downloads_title));
        };

        View.OnClickListener playClickListener = v -> PlayerActivity.openDownload(activity, download);

        DialogUtils.showConfirmSheet(activity,
                LocalizedText.getResourceText(StringResources.download_available_alert_title),
                LocalizedText.getResourceText(StringResources.download_snack_sucessfull_downloaded),
                LocalizedText.getResourceText(StringResources.download_available_navigate_downloads),
                LocalizedText.getResourceText(StringResources.download_available_play_download),
                true,
                navigateToDownloadListener,
                playClickListener
        );
    }

    protected void showErrorDialog() {
        final Activity activity = (Activity) actionButtonView.getContext();

        String message;
        String stringResId = null;

        // The error type is a class, so OutOfStorageException or any subclass selects the storage
        // message and records error info. Other errors, or none, get the generic failure text.
        if (download.getErrorType() != null && OutOfStorageException.class.isAssignableFrom(download.getErrorType())) {
            setSqmPlaybackInfo();
            message = LocalizedText.getUserText("7000006");
        } else {
            message = LocalizedText.getResourceText(StringResources.download_failed_alert_text);
        }
        // Offline, the retry label stays null and the sheet is built without a retry text.
        if (VikiApplication.isConnectivityOnline()) {
            stringResId = LocalizedText.getResourceText(StringResources.download_failed_retry_action);
        }

        DialogUtils.showConfirmSheet(activity,
                LocalizedText.getResourceText(StringResources.download_failed_alert_title),
                message,
                LocalizedText.getResourceText(StringResources.download_failed_remove_action),
                stringResId,
                true,
                v -> {
                    ButtonSheet.tryToClose(activity);
                    removeDownload();
                },
                v -> {
                    ButtonSheet.tryToClose(activity);
                    resumeDownload();
                }
        );
    }

    /**
     * Shown for a download whose stop was requested. The first action removes it, and the second
     * turns on bitrate saving before resuming.
     */
    protected void showNetworkPauseDialog() {
        final Activity activity = (Activity) actionButtonView.getContext();

        DialogUtils.showConfirmSheet(activity,
                LocalizedText.getResourceText(StringResources.download_pause_title),
                LocalizedText.getResourceText(StringResources.download_pause_message),
                LocalizedText.getResourceText(StringResources.download_failed_remove_action),
                LocalizedText.getResourceText(StringResources.download_pause_allow_3G),
                true,
                v -> {
                    ButtonSheet.tryToClose(activity);
                    removeDownload();
                },
                v -> {
                    ButtonSheet.tryToClose(activity);
                    DownloadExpiry2.setBitrateSaving(true);
                    resumeDownload();
                }
        );
    }

    /**
     * Returns true after showing a message or asking for storage permission, and the caller must
     * then stop; false lets the click proceed.
     */
    public boolean showPreconditionMessageIfNeeded(Activity activity) {
        if (PermissionsHelper.requestStoragePermission(activity)) {
            return true;
        }

        // A new download needs downloads enabled in the control metadata, an unrooted device and
        // no mobile playback error. An existing one only needs connectivity unless it is already
        // completed, so finished downloads stay usable offline.
        if (download == null) {
            if (!ServiceLocator.serviceRegistry.getControlMetadata().isDownloadAvailable()) {
                setSqmPlaybackInfo();
                DialogUtils.showErrorOverlay(activity, "7000011");
                return true;
            }

            // The error is computed even when RootCheck.isRooted() then ends the check first.
            String error = DeviceInfo.getMobilePlaybackError(activity, true);
            if (RootCheck.isRooted()) {
                setSqmPlaybackInfo();
                Snackbar.error(activity, LocalizedText.getUserText("4000001"));
                return true;
            } else if (!TextUtils.isEmpty(error)) {
                setSqmPlaybackInfo();
                DialogUtils.showNetworkErrorSheetWithSettings(activity, error, true);
                return true;
            }
        } else if (!VikiApplication.isConnectivityOnline() && download.getState() != Download.DownloadState.COMPLETED) {
            Snackbar.message(activity, LocalizedText.getResourceText(StringResources.offline_mode_snackBar_message));
            return true;
        }

        return false;
    }

    protected void showProgress() {
        if (callback != null) {
            callback.onShowProgress();
        }
    }

    public interface DownloadCallback {


        /**
         * Receives the cancellable for a request a subclass has started, so that the host can
         * cancel it.
         */
        void onApiCall(Cancellable cancellable);

        void onHideProgress();

        void onShowProgress();

        void onError(String msg);
    }
}
