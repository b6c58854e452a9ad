/*
 * Drives playback of a network recording from an Activity. play() runs startPlayback(true), which
 * checks the device, the content, earlier plays, an offline download and the login, then builds a
 * checksum for validateAndPlay. validateAndPlay checks the recording status, the channel, the
 * booking and the rights, then authorizeAndPlay asks for a stream URL asynchronously. onAuthorized
 * starts the player, and onAuthorizeError retries once. The callback only ever receives OK or
 * ERROR, because GEO_BLOCKED is shown to the user but reported as ERROR.
 */
package app.player;

import android.app.Activity;
import android.text.TextUtils;

import app.core.ServiceLocator;
import app.core3.Callback;
import app.downloads.DownloadExpiry2;
import app.model.ErrorInfo;
import logging.Logger;
import app.resources.StringResources;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiAuthorizeAndPlayResponse;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrStatus;
import de.meldalio.entertaintv.services.util.CryptoUtil;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelAvailabilityChecker;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalNetworkConstants;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import hu.sydator.commons.threading.Cancellable;

import java.lang.ref.WeakReference;

public class PvrPlayback implements Cancellable {

    private static final String TAG = "C";

    /**
     * Allows one automatic authorization retry; it is cleared on the first error and never reset,
     * so a later play() on the same instance gets no retry.
     */
    private boolean firstAttempt = true;

    private WeakReference<Activity> activityRef;
    private HuaweiPvrContent pvrContent;
    /**
     * Holds the authorization request and is later replaced by the player start task, so cancel()
     * acts on whichever is current.
     */
    private Cancellable pendingTask;
    private Callback<PlaybackResult> callback;

    public enum PlaybackResult {
        OK,
        ERROR,
        GEO_BLOCKED
    }

    /**
     * Keeps the playable recording of the argument, then prefers the playable recording of any
     * updated copy the pvr service finds; a null argument leaves pvrContent null, which
     * startPlayback turns into a failure.
     */
    public PvrPlayback(Activity activity, HuaweiPvrContent pvrContent, Callback<PlaybackResult> callback) {
        this.activityRef = new WeakReference<>(activity);
        this.pvrContent = pvrContent != null ? pvrContent.getPlayableNpvr() : null;
        this.callback = callback;

        if (pvrContent != null) {
            HuaweiPvrContent updatedNpvr = ServiceLocator.huaweiService.pvr().findUpdatedPvr(pvrContent);
            if (updatedNpvr != null) {
                this.pvrContent = updatedNpvr.getPlayableNpvr();
            }
        }
    }

    /**
     * Expects a non-null pvrContent, which startPlayback checks before calling.
     */
    private void validateAndPlay(String requestedChecksum) {
        if (activityRef.get() == null) {
            return;
        }
        HuaweiPvrStatus status = pvrContent.getStatus();
        // Playable statuses are: recorded, still recording, partially recorded, or not recorded
        // but already started. Any other status fails with the generic error and a null exception.
        if (status != HuaweiPvrStatus.RECORDED_SUCCESSFULLY
                && status != HuaweiPvrStatus.STILL_RECORDING
                && status != HuaweiPvrStatus.PARTIALLY_RECORDED
                && !(status == HuaweiPvrStatus.NOT_RECORDED && pvrContent.hasRecordingStarted())
        ) {
            reportFailure(null);
            return;
        }

        EntertainTvServices entertainTvService = ServiceLocator.huaweiService;
        HuaweiChannel channel = entertainTvService.channel().ott().getCachedChannelById(pvrContent.getChannelId());
        if (channel == null) {
            AppUtils.hideProgress(activityRef.get());
            reportFailure(new Exception("Channel with channelId: " + pvrContent.getChannelId() + " not found"));
            return;
        }

        ChannelAvailabilityChecker checker = new ChannelAvailabilityChecker()
                .loadOttAndIptvChannels(channel.getContentId())
                .evaluateBooking();

        // Nothing booked. Error message need to be shown.
        if (!ServiceLocator.sessionManager.hasNpvr()) {
            // Inform user about missing booking product.
            AppUtils.hideProgress(activityRef.get());
            // A missing booking product only shows a dialog; the callback is not invoked.
            DialogUtils.showBookingAlert(activityRef.get(), LocalNetworkConstants.BookingState.BOOKING_PRODUCT);
        } else if (entertainTvService.channel().ott().isPlayRecordingAvailable(channel) && checker.isBookable()) {
            // Both recording playback on the channel and a bookable checker result are needed to
            // go on to authorization.
            authorizeAndPlay(requestedChecksum);
        } else {
            // Geo-blocking gets its own message and an ERROR callback; other missing rights only
            // show a snackbar and leave the callback uncalled.
            if (entertainTvService.channel().ott().isRecordingGeoBlocked(channel)) {
                reportError(PlaybackResult.GEO_BLOCKED);
            } else {
                AppUtils.hideProgress(activityRef.get());
                Snackbar.error(activityRef.get(), LocalizedText.getResourceText(StringResources.recording_playback_not_enough_rights));
            }
        }
    }

    private void notifySuccess() {
        if (callback != null) {
            callback.accept(PlaybackResult.OK);
        }
    }

    /**
     * Expects a non-null error and pvrContent; it stores the error info for later display, shows a
     * user message and ends through failWithMessage with the enum name.
     */
    private void reportError(PlaybackResult error) {
        Logger.warn(TAG, error);

        ErrorInfo info = new ErrorInfo();
        info.setPvrInfo(pvrContent.getPvrId(), pvrContent.getChannelName());
        ServiceLocator.cacheService.setPendingErrorInfo(info);

        // GEO_BLOCKED selects its own message key; any other value gets the generic key that
        // reportFailure also uses.
        String errorMessage = LocalizedText.getUserText(error == PlaybackResult.GEO_BLOCKED ? "4004003" : "4004000");
        Snackbar.error(activityRef.get(), errorMessage);

        failWithMessage(error.name());
    }

    /**
     * Shared end of every failure path: it logs, hides the progress and reports ERROR whatever the
     * cause.
     */
    private void failWithMessage(String message) {
        Logger.error(TAG, message);
        AppUtils.hideProgress(activityRef.get());
        if (callback != null) {
            callback.accept(PlaybackResult.ERROR);
        }
    }

    /**
     * The two lambdas run when the asynchronous request completes, and the returned Cancellable is
     * kept so cancel() can stop the request.
     */
    private void authorizeAndPlay(String checksum) {
        if (activityRef.get() == null) {
            return;
        }
        AppUtils.showProgress(activityRef.get());
        pendingTask = ServiceLocator.huaweiService.pvr().async().authorizeAndPlay(
                pvrContent,
                checksum,
                (response) -> onAuthorized(response),
                (error) -> onAuthorizeError(checksum, error));
    }

    /**
     * Plays only when the overlay is accepted. Passing false skips the played-before check, so the
     * overlay is not shown again.
     */
    private void onOverlayAction(FullScreenOverlay fullScreenOverlay, boolean ok) {
        // Play only if the overlay was accepted, without asking again.
        if (ok) {
            startPlayback(false);
        }
    }

    private void onAuthorized(HuaweiAuthorizeAndPlayResponse response) {

        // TextUtils.isEmpty treats both null and "" as empty, so a response without a URL counts
        // as a failed authorization.
        if (!TextUtils.isEmpty(response.getUrl())) {
            // The player launch task replaces the finished request in pendingTask, and success is
            // reported right after the launch.
            pendingTask = PlayerActivity.startPlayer(activityRef.get(), PlayerStream.forRecording(pvrContent, response));
            notifySuccess();
        } else {
            // Handle unexpected parameter response.
            reportFailure(null);
        }
    }

    private void onAuthorizeError(String checksum, ServiceException error) {
        // Example: the first error sets firstAttempt to false and repeats the request with the
        // same checksum; a second error goes to reportFailure with that error.
        if (firstAttempt) {
            firstAttempt = false;
            authorizeAndPlay(checksum);
        } else {
            reportFailure(error);
        }

    }

    /**
     * Accepts a null exception, as the status and URL failures pass. Unlike reportError, it always
     * uses the generic message and logs that user text.
     */
    private void reportFailure(Exception exception) {
        ErrorInfo info = new ErrorInfo();
        info.setException(exception);
        info.setPvrInfo(pvrContent.getPvrId(), pvrContent.getChannelName());
        ServiceLocator.cacheService.setPendingErrorInfo(info);

        String errorMessage = LocalizedText.getUserText("4004000");
        Snackbar.error(activityRef.get(), errorMessage);

        failWithMessage(errorMessage);
    }

    @Override
    public void cancel() {
        // Hides the progress and cancels whatever pendingTask holds at that moment: the request,
        // the player start task, or nothing yet.
        AppUtils.hideProgress(activityRef.get());
        AppUtils.cancelTask(pendingTask);
    }

    public void play() {
        startPlayback(true);
    }

    /**
     * With checkResume set to true, a recording played before shows the restriction overlay, and
     * onOverlayAction calls back in with false once the user accepts.
     */
    public void startPlayback(final boolean checkResume) {
        if (activityRef.get() == null) {
            return;
        }
        // When AppUtils.isChromebookOrPc() is true, a warning dialog is shown and the callback is
        // not invoked.
        if (AppUtils.isChromebookOrPc()) {
            AppUtils.hideProgress(activityRef.get());

            DialogUtils.showChromeOsNpvrWarning(activityRef.get());
            return;
        }

        if (pvrContent == null) {
            failWithMessage("The nPRV content was null");
            return;
        }

        // Example: getPlayedTimes() of 1 with checkResume true stops here, and a value of 0
        // continues.
        if (checkResume && pvrContent.getPlayedTimes() > 0) {
            AppUtils.hideProgress(activityRef.get());

            DialogUtils.showRestrictionOverlay(activityRef.get(), this::onOverlayAction);
            return;
        }

        // A local download is played directly and counted as success, which skips login,
        // validation and authorization.
        if (DownloadExpiry2.playOfflineIfAvailable(activityRef.get(), pvrContent.getPvrId())) {
            Logger.debug(TAG, "The PVR item existed at the Downloads, let's just play it");
            notifySuccess();
            return;
        } else {
            Logger.debug(TAG, "I couldn't find this video at our Downloads, so let's proceed with authentication and streaming playback");
        }

        AuthService authService = ServiceLocator.authManager;
        // A logged-out user is reported as OK and sent through the splash deep link, if the
        // Activity is still alive, instead of playing.
        if (!authService.isLoggedIn()) {
            notifySuccess();
            if (AppUtils.isActivityAlive(activityRef.get())) {
                AppUtils.handleSplashDeepLink(activityRef.get());
            }
            return;
        }

        // The checksum combines the user id, the encrypt token, the cnonce and the channel id. It
        // is computed once here and reused for the single retry.
        String checksum = CryptoUtil.generateChecksum("CHECKSUM_SECRET_PLACEHOLDER",
            authService.getUserId(),
            authService.getAuthentication().getHuaweiDTAuthenticate().getEncryptToken(),
            authService.getCnonce(),
            pvrContent.getChannelId());

        validateAndPlay(checksum);
    }
}
