/*
 * Starts streaming playback of a recording. start() ends early with OK when the recording is
 * already downloaded or the user is logged out; otherwise it builds a checksum from the session
 * and channel. checkAndPlay then checks the recording status, the channel rights and the parental
 * PIN, and authorizeAndPlay asynchronously requests a stream URL and opens the player. reportError
 * and reportFailure both track an analytics event, show a snackbar and end in failWith, which
 * hands ERROR to the callback whatever the reason. The activity is held weakly, and each stage
 * returns early once it is gone.
 */
package de.meldalio.entertaintv.smartphone.utils.player;

import logging.Logger;
import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import de.meldalio.entertaintv.services.definition.AuthSession;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrStatus;
import de.meldalio.entertaintv.services.util.CryptoUtil;
import de.meldalio.entertaintv.smartphone.R;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import app.core.ServiceLocator;
import de.meldalio.entertaintv.smartphone.service.AppServices;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Tools;
import de.meldalio.entertaintv.smartphone.utils.download.DownloadChecker;
import de.meldalio.entertaintv.sqm.model.AnalyticsEvent;

import i.a.a.c.a;
import i.a.a.f.b;
import i.a.a.g.c;

import java.lang.ref.WeakReference;

public class RecordingPlaybackInitiator implements b {

    private static final String TAG = RecordingPlaybackInitiator.class.getSimpleName();

    public enum Reason {
        OK,
        ERROR,
        GEO_BLOCKED
    }

    /**
     * Holds getPlayableNpvr() of the content passed in, not the content itself, and is null when
     * the constructor received null.
     */
    private HuaweiPvrContent pvrContent;
    private c<Reason> callback;
    private WeakReference<Activity> activityRef;
    /**
     * The latest pending authorization request; a retry replaces it, and cancel() aborts whatever
     * is stored here.
     */
    private b authTask;
    /**
     * Never reset, so across the whole lifetime of this instance authorizeAndPlay retries after
     * an exception only once.
     */
    private boolean retryAllowed = true;

    public RecordingPlaybackInitiator(Activity activity, HuaweiPvrContent pvrContent, c<Reason> callback) {
        this.activityRef = new WeakReference<>(activity);
        this.pvrContent = pvrContent == null ? null: pvrContent.getPlayableNpvr();
        this.callback = callback;
    }

    /**
     * The checksum comes from start() and is only forwarded to the authorization request,
     * unchanged across the PIN dialog and the retry.
     */
    private void checkAndPlay(String checksum) {

        if (activityRef.get() == null) {
            return;
        }

        // Check availability
        HuaweiPvrStatus status = pvrContent.getStatus();
        // A finished, still running or partial recording can be played as it stands.
        boolean available = status == HuaweiPvrStatus.RECORDED_SUCCESSFULLY
                || status == HuaweiPvrStatus.STILL_RECORDING
                || status == HuaweiPvrStatus.PARTIALLY_RECORDED;

        // NOT_RECORDED still counts as playable once the recording has started, so the only status
        // rejected outright is any other status, or NOT_RECORDED before the start.
        available = available ||  (status == HuaweiPvrStatus.NOT_RECORDED && pvrContent.hasRecordingStarted());

        if (available == false) {
            reportError(null);
            return;
        }

        // Check enough rights
        HuaweiChannel channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(pvrContent.getChannelId());
        // A channel whose recording playback is not allowed is then split into two cases:
        // geo-blocking goes through reportFailure, while missing rights only show a message.
        boolean geoBlocked = ServiceLocator.huaweiService.channel().ott().isPlayRecordingAvailable(channel) == false;

        if (geoBlocked) {

            if (ServiceLocator.huaweiService.channel().ott().isRecordingGeoBlocked(channel)) {
                reportFailure(Reason.GEO_BLOCKED);
            } else {
                AppUtils.hideProgress(activityRef.get());
                Snackbar.error(activityRef.get(), LocalizedText.getResourceText(R.string.recording_playback_not_enough_rights));
            }

        } else {

            // Check pin lock
            boolean isPinChecked = pvrContent.shouldCheckForPin(16);
            // The PIN dialog is shown only when shouldCheckForPin(16) demands it for this content;
            // otherwise authorization starts at once.
            if (isPinChecked) {

                // Requires the user to enter PIN code in case its necessary
                if (activityRef.get() instanceof FragmentActivity) {

                    AppUtils.hideProgress(activityRef.get());
                    new PinChecker(activityRef.get()).check(activityRef.get(), new a() {
                        @Override
                        public void fail(Object ex) {
                            AppUtils.hideProgress(activityRef.get());
                            // A "back" value from the PIN check suppresses the message, so only
                            // other failures show the snackbar.
                            if ("back".equals(ex) == false) {
                                Snackbar.message(activityRef.get(), LocalizedText.getUserText("3000001"));
                            }
                        }

                        @Override
                        public void pass() {
                            // A correct PIN continues with the same checksum as the path without a
                            // PIN.
                            authorizeAndPlay(checksum);
                        }
                    });
                }

            } else {

                authorizeAndPlay(checksum);
            }
        }
    }

    private void notifyOk() {
        if (callback != null) {
            callback.a(Reason.OK);
        }
    }

    /**
     * Unlike reportError, this tracks no exception, and it picks a distinct message key for
     * GEO_BLOCKED. Every other reason uses the general key.
     */
    private void reportFailure(Reason reason) {
        Logger.info(TAG, reason);

        AnalyticsEvent event = new AnalyticsEvent();
        event.setContentIds(pvrContent.getPvrId(), pvrContent.getChannelId(), pvrContent.getMediaId());
        AppServices.analytics.track(event);

        String msgKey = "4004000";
        if (reason == Reason.GEO_BLOCKED) {
            msgKey = "4004003";
        }

        Snackbar.error(activityRef.get(), LocalizedText.getUserText(msgKey));

        failWith(reason.name());
    }

    /**
     * Hides the progress started in authorizeAndPlay. The callback always receives ERROR here,
     * whatever the reason.
     */
    private void failWith(String msg) {
        Logger.error(TAG, msg);

        AppUtils.hideProgress(activityRef.get());

        if (callback != null) {
            callback.a(Reason.ERROR);
        }
    }

    /**
     * Shows progress before the request, and failWith hides it on failure. On success the player
     * starts and OK follows. An empty URL is reported without an exception.
     */
    private void authorizeAndPlay(String checksum) {

        if (activityRef.get() == null) {
            return;
        }

        AppUtils.showProgress(activityRef.get());

        authTask = ServiceLocator.huaweiService.pvr().async().authorizeAndPlay(pvrContent, checksum, url -> {
            if (!TextUtils.isEmpty(url)) {
                // The player is launched with a stream built from the content and the returned URL
                // before the callback hears OK.
                PlayerActivity.startPlayer(activityRef.get(), PlayerStream.fromHuaweiPvrContent(pvrContent, url));
                notifyOk();
            } else {
                reportError(null);
            }
        }, ex-> {
            if (retryAllowed) {
                // The flag is cleared before the recursive call, so an exception in the retry
                // reaches reportError instead of looping.
                retryAllowed = false;
                authorizeAndPlay(checksum);
            } else {
                reportError(ex);
            }
        });
    }

    /**
     * Report about a potential error to analytics and also shows a message to the user.
     *
     * @param ex the exception if any to attach to analytics
     */
    private void reportError(Exception ex) {
        // ex is null when the status check failed or the URL came back empty. The localized
        // message shown to the user is also what failWith logs.
        AnalyticsEvent event = new AnalyticsEvent();
        event.setException(ex);
        event.setContentIds(pvrContent.getPvrId(), pvrContent.getChannelId(), pvrContent.getMediaId());
        AppServices.analytics.track(event);

        String msgKey = "4004000";
        String message = LocalizedText.getUserText(msgKey);
        Snackbar.error(activityRef.get(), message);

        failWith(message);
    }

    @Override
    public void cancel() {
        // Only the stored authorization request can be aborted; the status, rights and PIN checks
        // run synchronously before it.
        Tools.cancelIfNotNull(authTask);
    }

    public void start() {

        if (activityRef.get() == null) {
            return;
        }

        // Check against the Download List
        boolean isDownloaded = pvrContent != null && DownloadChecker.isDownloaded(activityRef.get(), pvrContent.getPvrId());
        if (isDownloaded) {
            Logger.debug(TAG, "The PVR item existed at the Downloads, let's just play it");
            notifyOk();
            return;
        }

        Logger.debug(TAG, "I couldn't find this video at our Downloads, so let's proceed with authentication and streaming playback");

        AuthSession authSession = ServiceLocator.huaweiService.auth();
        // A logged-out user gets OK at once, and the splash deep-link handling takes over only
        // while the activity is alive.
        if (!authSession.isLoggedIn()) {
            notifyOk();
            if (AppUtils.isActivityAlive(activityRef.get())) {
                AppUtils.handleSplashDeepLink(activityRef.get());
            }
            return;
        }

        if (pvrContent == null) {
            failWith("The nPRV content was null");
            return;
        }

        String key = "CHECKSUM_KEY_PLACEHOLDER";
        String token = authSession.getAuthentication().getHuaweiDTAuthenticate().getEncryptToken();
        // The checksum combines the key, the user id, the encrypted token of the session, the
        // client nonce and the recording's channel id.
        String checksum = CryptoUtil.generateChecksum(key, authSession.getUserId(), token, authSession.getCnonce(), pvrContent.getChannelId());

        checkAndPlay(checksum);
    }
}
