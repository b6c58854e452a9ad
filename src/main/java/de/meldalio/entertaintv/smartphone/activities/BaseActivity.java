/*
 * Base activity that keeps each screen in step with app-wide session events delivered as local
 * broadcasts. Most receivers are registered in onResume and unregistered in onPause; the
 * login-result, error and progress receivers follow onStart and onStop instead. Logout broadcasts
 * start either a device replacement or a token migration chain that ends in the splash screen. The
 * login flow goes from authorization code to tokens to login, and then to the weakly held
 * login-state listeners. Channel refreshes and download invalidation share the channelsRefreshing
 * and silentLoginPending flags, and invalidation only runs while neither a silent login nor a
 * refresh is in progress. The Cancellable task fields are cancelled together on pause and when
 * connectivity is lost.
 */
package de.meldalio.entertaintv.smartphone.activities;

import app.core.DownloadTracker;
import app.core.ServiceLocator;
import app.core2.ContentMappings;
import app.core3.SessionApplication;
import app.details.DownloadsListFragment;
import app.details.OfflineModeFragment;
import app.details.ProgressDialogFragment;
import app.di.ClimigTokenStore;
import app.downloads.DownloadExpiry2;
import app.network2.NetworkUtils;
import app.player.PlayerStream;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cast.CastUtils;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AnalyticsService;
import de.meldalio.entertaintv.services.definition.AtiTracker;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiConfiguration;
import de.meldalio.entertaintv.services.model.analytics.ati.DownloadStopReason;
import de.meldalio.entertaintv.services.model.exception.DeviceListFullException;
import de.meldalio.entertaintv.services.model.exception.FtvUserException;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDfcc;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBillVersion;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiBookmarkList;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiChangedPvrList;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;
import de.meldalio.entertaintv.services.util.EpgCache;
import de.meldalio.entertaintv.services.util.Joiner;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.utils.BaseSettings;
import de.meldalio.entertaintv.smartphone.VikiApplication;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.service.model.MtvError;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceInfo2;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.DownloadChangeReceiver;
import de.meldalio.entertaintv.smartphone.utils.DownloadChangeReceiver.DownloadListener;
import de.meldalio.entertaintv.smartphone.utils.DownloadVerifier;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;
import de.meldalio.entertaintv.sqm.SqmServiceException;

import app.model.ErrorInfo;
import logging.Logger;
import connectivity.ConnectivityListener;
import connectivity.ConnectivityMonitor;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.CancellableAsyncTask;
import hu.sydator.commons.threading.TaskCanceller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.details.OfflineModeFragment.CloseListener;

/**
 * Subclasses inherit all broadcast handling just by extending this class; they may override hooks
 * such as onLoginFinished, logoutAfterLoginError or handleDeepLink and may turn off the
 * resume-scoped receivers.
 */
public abstract class BaseActivity extends BaseCastActivity implements ConnectivityListener, CloseListener, DownloadListener {

    /**
     * Called with true after a successful login, and with false after a failed login that is not
     * retried through freeing a device slot.
     */
    public interface LoginStateListener {
        void onLoginStateChanged(boolean loggedIn);
    }

    private static final String LOG_TAG = "f";
    /**
     * One second, so 1000 ms pass between a scheduled invalidation and the idle check in
     * tryInvalidateDownloads2.
     */
    private static final long invalidateDelayMillis = TimeUnit.SECONDS.toMillis(1);

    /**
     * True only from the start of refreshChannels until its finally block; isIdle reads it, so
     * download invalidation is held back while channels load.
     */
    private boolean channelsRefreshing;
    /**
     * Set when a channel-version broadcast arrives during a silent login;
     * silentLoginFinishedReceiver then runs the deferred refresh, and refreshChannels clears the
     * flag when it starts.
     */
    private boolean silentLoginPending;
    /**
     * Created in onCreate, registered in onStart and unregistered in onStop, so it is active only
     * while the activity is started.
     */
    private DownloadChangeReceiver downloadChangeReceiver;

    /**
     * Built in onCreate with this activity as context and listener; started in onStart and stopped
     * in onStop, which brackets the onConnectivityChanged calls it can trigger.
     */
    protected ConnectivityMonitor lifecycleHelper;

    /**
     * A subclass can set this to false to skip both registering (onResume) and unregistering
     * (onPause) the fourteen resume-scoped receivers. It must not change between onResume and
     * onPause, or the unregistering would no longer mirror the registering.
     */
    protected boolean receiversEnabled = true;

    /**
     * Static, so every activity sees the same value; onConnectivityChanged fills it with the
     * network type name and clears the settings cache whenever that name changes.
     */
    private static String currentAccountId;

    /**
     * Null when no dialog is shown; showProgress reuses an existing dialog until it has been
     * dismissed.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Handles for in-flight background work; each receiver cancels its own previous handle before
     * starting a new one, and cancelAllTasks cancels all six together.
     */
    Cancellable channelRefreshTask;
    Cancellable favoritesTask;
    Cancellable pvrQueryTask;
    Cancellable bookmarkQueryTask;
    Cancellable channelNumbersTask;
    Cancellable deviceReplaceTask;

    /**
     * The client is set when the service connects and cleared when it disconnects;
     * initCustomTabsSession builds the session from it.
     */
    protected CustomTabsClient customTabsClient;
    protected CustomTabsSession customTabsSession;
    /**
     * Kept only when binding succeeded, so onDestroy unbinds only a connection that was actually
     * bound.
     */
    private CustomTabsServiceConnection customTabsConnection;

    /**
     * Passed through to OfflineModeFragment.show when connectivity is lost.
     */
    protected boolean needsRefresh;
    protected boolean exitOnBack;
    /**
     * Handed to newSession in initCustomTabsSession for the prefetch session.
     */
    protected CustomTabsCallback customTabsCallback = new CustomTabsCallback();

    /**
     * No-op here; subclasses that display download progress can override it.
     */
    @Override
    public void onDownloadsUpdated(Map<Integer, Download> downloads) {

    }

    /**
     * Stops tracking and sends one error event for each failed download. The error category is
     * resolved once per batch from the localized-text key and the user's subscriber type and
     * group, and is then shared by all events.
     */
    @Override
    public void onDownloadsFailed(List<Download> downloads) {
        if (!AppUtils.isEmptyCollection(downloads)) {
            final String sourceTextKey = "7000000";
            // The default user text for the key is sent as the human-readable message of every
            // event in the batch.
            final String sourceTextDefault = LocalizedText.getUserTextInternal(sourceTextKey, false);
            final String subscriberType = ServiceLocator.authManager.getSubscriberType();
            final String navigationType = ServiceLocator.serviceRegistry.getUserGroup();
            final MtvError mtvError = ServiceLocator.cacheService.findError(sourceTextKey, subscriberType, navigationType, false);
            // When no error entry matches, an empty string is passed to parseErrorType instead of
            // null.
            final String sqmEvent = mtvError != null ? mtvError.getSqmEvent() : "";
            final ContentMappings.ErrorCategory error = ContentMappings.parseErrorType(sqmEvent);

            for (Download download : downloads) {
                // Tracking is stopped with OTHER_INTERRUPTED before the error is reported, so the
                // download is not left marked as running.
                DownloadTracker.getInstance(download).stop(DownloadStopReason.OTHER_INTERRUPTED);
                // Assets that DownloadExpiry2 supports are reported as VOD sessions; every other
                // download is reported as a Recording.
                final ContentMappings.SessionType sessionType = ContentMappings.parseSessionType(DownloadExpiry2.isSupportedAsset(download) ? "VOD" : "Recording");
                final ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setErrorMessage(download.getErrorMessage());

                // Quality stays UNKNOWN and no id is set unless the download's default tag is a
                // PlayerStream.
                ContentMappings.VideoQuality videoQuality = ContentMappings.VideoQuality.UNKNOWN;
                if (download.getDefaultTag() instanceof PlayerStream) {
                    final PlayerStream stream = (PlayerStream) download.getDefaultTag();
                    videoQuality = ContentMappings.parseVideoQuality(stream.getQuality());

                    // Exactly one id is filled: the recording id for recordings, the content id
                    // otherwise.
                    if (stream.isRecording()) {
                        errorInfo.setRecordingId(stream.getContentId());
                    } else {
                        errorInfo.setContentId(stream.getContentId());
                    }
                }

                // Sent asynchronously; both callbacks are empty, so the outcome of sending is
                // ignored and a failed send does not stop the loop.
                ServiceLocator.storage.getErrorEventReporter().async().sendErrorAsync(error, sessionType, videoQuality, sourceTextDefault, CastUtils.buildCastConnectionInfo(), errorInfo, BaseActivity::onSqmVoidResult, BaseActivity::onSqmError);
            }
        }
    }

    /**
     * Empty failure callback for the error reporter; failures are dropped.
     */
    private static void onSqmError(SqmServiceException e) {

    }

    /**
     * Empty success callback for the error reporter.
     */
    private static void onSqmVoidResult(Void aVoid) {

    }

    /**
     * Held through weak references so registration does not keep a listener reachable; cleared
     * references stay in the list and are skipped when notifying.
     */
    private final List<WeakReference<LoginStateListener>> loginStateListeners = new ArrayList<>();

    @Override
    public void onClosed() {

    }

    /**
     * False while a device replacement started by loggedOutReceiver is running; while it is false,
     * further logout broadcasts return early.
     */
    private boolean deviceManagementReady = true;

    /**
     * Resetting the flag here means a logout broadcast that arrives after a pause or a
     * connectivity loss is handled again, even if the cancelled replacement never calls back.
     */
    private void cancelAllTasks() {
        TaskCanceller.cancelAll(channelRefreshTask, favoritesTask, pvrQueryTask, bookmarkQueryTask, channelNumbersTask, deviceReplaceTask);
        deviceManagementReady = true;
    }

    /**
     * Handles a logout request in one of three ways: the migration reason starts the token
     * migration chain, accounts that are not VOD-only first try to replace the device, and
     * VOD-only accounts get the logout overlay straight away.
     */
    private final BroadcastReceiver loggedOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (!deviceManagementReady) {
                return;
            }

            String logoutReason = "logout_general";
            String logoutReasonExtra = "";

            // Without extras the general reason and an empty extra are used; getString with a
            // default also falls back when only one key is missing.
            if (null != intent && null != intent.getExtras()) {
                logoutReason = intent.getExtras().getString("logout_reason", "logout_general");
                logoutReasonExtra = intent.getExtras().getString("logout_reason_extra", "");
            }

            Logger.info(LOG_TAG, "loggedOutReceiver - logout requested, reason: %s, extra: %s", logoutReason, logoutReasonExtra);

            if ("logout_ftv_migrated".equals(logoutReason)) {

                // Skip if a migration is already in progress, so it runs only once.
                if (BaseSettings.isMaintenanceFlag()) {
                    Logger.info("FTV_migration", "BaseSettings.isFtvMigrationRunning()");
                    return;
                }

                // The flag is set before the chain starts, and every end of the chain clears it
                // again, including the player shortcut in handleFtvMigration.
                BaseSettings.enableMaintenanceFlag();
                handleFtvMigration(logoutReason, logoutReasonExtra);
            } else if (!ServiceLocator.authManager.isVodOnly()) {
                // Cleared before the async call, so a second logout broadcast that arrives while
                // the replacement runs is ignored.
                deviceManagementReady = false;

                // Copies are needed because the lambdas below can only capture effectively final
                // variables, and both originals are reassigned above.
                final String reason = logoutReason;
                final String reasonExtra = logoutReasonExtra;
                deviceReplaceTask = ServiceLocator.dcpService.deviceManagementService().async()
                        .replaceDevice(true, true
                                , v -> onReplaceSuccess(v)
                                , e -> onReplaceFailure(reason, reasonExtra, e)
                        );
            } else {
                DialogUtils.showLogoutOverlay(BaseActivity.this, logoutReason, logoutReasonExtra);
            }
        }

        // Re-enables logout handling; no overlay is shown because the device replacement
        // succeeded.
        private void onReplaceSuccess(Void v) {
            deviceManagementReady = true;
            Logger.info(LOG_TAG, "Login and device management success!");
        }

        // Re-enables logout handling and falls back to the overlay with the reason and extra of
        // the original broadcast.
        private void onReplaceFailure(String logoutReason, String logoutReasonExtra, Exception e) {
            deviceManagementReady = true;
            Logger.warn(LOG_TAG, "Login and device management failure!");
            DialogUtils.showLogoutOverlay(BaseActivity.this, logoutReason, logoutReasonExtra);
        }
    };

    /**
     * Registered for both the channel-version and hash-code actions. Any previous refresh task is
     * cancelled first, so overlapping broadcasts end in a single refresh. During a silent login
     * the refresh is only marked as pending.
     */
    private final BroadcastReceiver channelVersionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            TaskCanceller.cancelIfPossible(channelRefreshTask);
            channelRefreshTask = new CancellableAsyncTask<Object, Object, Object>() {
                @Override
                public Object call(final Object[] params) {
                    if (ServiceLocator.authManager.isSilentLoginRunning()) {
                        silentLoginPending = true;
                    } else {
                        refreshChannels();
                    }
                    return null;
                }
            }.executeAndReturn();
        }
    };

    /**
     * Stores the data-privacy opt value taken from the most recent heartbeat.
     */
    private final BroadcastReceiver optChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            EntertainTvServices s = ServiceLocator.huaweiService;
            s.settings().storeDataPrivacyOpt(s.heartbeat().getLastHeartbeat().getOpt());
        }
    };

    /**
     * Reloads the favorites, passing true, inside a task that replaces any earlier one; errors are
     * only logged.
     */
    private final BroadcastReceiver favoriteVersionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            TaskCanceller.cancelIfPossible(favoritesTask);
            favoritesTask = new CancellableAsyncTask<Object, Object, Object>() {
                @Override
                public Object call(final Object... params) {
                    try {
                        ServiceLocator.huaweiService.channel().all().getFavorites(true);
                    } catch (Exception experienceException) {
                        Logger.exception(experienceException);
                    }
                    return null;
                }
            }.executeAndReturn();
        }
    };

    /**
     * Updates the custom channel numbers inside a task that replaces any earlier one; errors are
     * only logged.
     */
    private final BroadcastReceiver personalChannelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            TaskCanceller.cancelIfPossible(channelNumbersTask);
            channelNumbersTask = new CancellableAsyncTask<Object, Object, Object>() {
                @Override
                public Object call(final Object... params) {
                    try {
                        ServiceLocator.huaweiService.channel().all().updateCustomChannelNumbers();
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                    return null;
                }
            }.executeAndReturn();
        }
    };

    /**
     * Shows the default error dialog and closes every activity in this task once the dialog
     * closes, whether or not it was confirmed.
     */
    private final BroadcastReceiver appRestartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            DialogUtils.showDefaultErrorDialog(BaseActivity.this, (overlay, confirmed) -> finishAffinity());
        }
    };

    /**
     * Remembers the current app name and then requests a fresh value. If the name has changed, an
     * app-restart broadcast is sent and appRestartReceiver handles it. When no value was stored
     * before, the old name is null and the restart always follows.
     */
    private final BroadcastReceiver dfccReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final AuthService authManager = ServiceLocator.authManager;
            final HuaweiDfcc dfcc = authManager.getDfcc();
            final String appNameBefore = dfcc == null ? null : dfcc.getAppName();

            authManager.async().requestDfcc(false, newDfcc -> restartIfAppChanged(appNameBefore, newDfcc), Logger::exception);
        }

        private static void restartIfAppChanged(String appNameBefore, HuaweiDfcc dfcc) {
            if (!dfcc.getAppName().equals(appNameBefore)) {
                LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(new Intent("broadcast.app.restart"));
            }
        }
    };

    /**
     * Cancels any earlier query, fetches the changed PVR list and then requests download
     * invalidation; the list content itself is not used here.
     */
    private final BroadcastReceiver pvrUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pvrQueryTask != null) {
                pvrQueryTask.cancel();
            }

            pvrQueryTask = ServiceLocator.huaweiService.pvr().async().queryChangedPvr(
                    v -> onPvrChanged(v),
                    Logger::exception
            );
        }

        private void onPvrChanged(HuaweiChangedPvrList huaweiChangedPvrList) {
            requestDownloadInvalidation();
        }
    };

    /**
     * Replaces any earlier bookmark query, reloads all bookmarks (passing true), then re-checks
     * downloads through DownloadVerifier.
     */
    private final BroadcastReceiver npvrBookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (bookmarkQueryTask != null) {
                bookmarkQueryTask.cancel();
            }

            bookmarkQueryTask = ServiceLocator.huaweiService.pvr().async().queryAllNpvrBookmarks(
                    true, v -> onBookmarksLoaded(v), Logger::exception);
        }

        private void onBookmarksLoaded(HuaweiBookmarkList bookmarkList) {
            DownloadVerifier.checkDownloads(BaseActivity.this);
        }
    };

    /**
     * Refreshes the login and then reconfigures the ATI tracker from the new authentication.
     */
    private final BroadcastReceiver terminalConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(LOG_TAG, "refreshDTAuthenticate() from terminalConfigChangedReceiver");
            ServiceLocator.authManager.async().refreshLogin(true, v -> applyAtiAuthentication(v), Logger::exception);
        }

        private void applyAtiAuthentication(Authentication authentication) {
            final AtiTracker tracker = ServiceLocator.analyticsService.ati();
            // For full accounts the tracker is stopped, initialised with a new configuration,
            // given the id token and started again, in that order; VOD-only accounts only stop it
            // and clear the token.
            if (!ServiceLocator.authManager.isVodOnly()) {
                final AtiConfiguration configuration = AtiConfiguration.create(authentication.getHuaweiDTAuthenticate(), getWindowManager(), "3.15.0", AppUtils.getUserAgent());
                tracker.stop();
                tracker.init(configuration);
                tracker.setIdToken(authentication.getIdToken());
                tracker.start();
            } else {
                tracker.stop();
                tracker.setIdToken(null);
            }
        }
    };

    /**
     * Posted on the main handler and not cancelled on pause, so the check can still run one second
     * later after the activity has paused.
     */
    private void scheduleDownloadInvalidation() {
        VikiApplication.getMainHandler().postDelayed(() -> tryInvalidateDownloads2(), invalidateDelayMillis);
    }

    /**
     * Copies the new id token into analytics; the ATI authentication data is updated only while
     * logged in.
     */
    private final BroadcastReceiver idTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AnalyticsService analyticsService = ServiceLocator.analyticsService;
            AuthService authService = ServiceLocator.authManager;

            analyticsService.setIdToken(authService.getAuthentication().getIdToken());

            if (authService.isLoggedIn()) {
                analyticsService.ati().setAuthenticationData(authService.getAuthentication().getHuaweiDTAuthenticate());
            }
        }
    };

    /**
     * Pushes the new user token to the setTopBox() service first. If a channel refresh was
     * deferred during the silent login, it runs now, followed by invalidation; otherwise only
     * invalidation is requested.
     */
    private final BroadcastReceiver silentLoginFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ServiceLocator.huaweiService.setTopBox().updateToken(ServiceLocator.authManager.getAuthentication().getHuaweiDTAuthenticate().getUserToken());
            if (silentLoginPending) {
                TaskCanceller.cancelIfPossible(channelRefreshTask);
                channelRefreshTask = new CancellableAsyncTask<Object, Object, Object>() {
                    @Override
                    public Object call(final Object[] params) {
                        refreshChannels();
                        requestDownloadInvalidation();
                        return null;
                    }
                }.executeAndReturn();
            } else {
                requestDownloadInvalidation();
            }
        }
    };

    /**
     * Acts only when the intent carries an error message: it shows the message as an error
     * snackbar and hides any progress dialog.
     */
    private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.hasExtra("errorMessage")) {
                Snackbar.error(BaseActivity.this, intent.getStringExtra("errorMessage"));
                hideProgress();
            }
        }
    };

    /**
     * Ignores intents without the showProgress extra; true shows the dialog and false hides it.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.hasExtra("showProgress")) {
                if (intent.getBooleanExtra("showProgress", false)) {
                    showProgress();
                } else {
                    hideProgress();
                }
            }
        }
    };

    /**
     * Only the activity whose hashCode matches the activityHashCode extra reacts, so among several
     * started activities only the one that began the login continues it; a missing extra reads as
     * 0.
     */
    private final BroadcastReceiver loginResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.debug(LOG_TAG, "Login: Result: success=" + intent.getBooleanExtra("loginSuccess", false));
            if (intent.getIntExtra("activityHashCode", 0) == BaseActivity.this.hashCode()) {
                if (intent.getBooleanExtra("loginSuccess", false)) {
                    final String authorizationCode = intent.getStringExtra("authorizationCode");
                    authorizeLogin(authorizationCode);
                } else {
                    // Failure is reported with an UNKNOWN status and null tokens, so
                    // handleLoginFailure never tries to free a device slot on this path.
                    handleLoginFailure(new ServiceException(ServiceException.StatusCode.UNKNOWN), null);
                }
            }
        }
    };

    /**
     * Re-checks downloads whenever this bookmark broadcast arrives.
     */
    private final BroadcastReceiver ngtvBookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadVerifier.checkDownloads(BaseActivity.this);
        }
    };

    /**
     * Same download re-check, triggered by the PVR bookmark action.
     */
    private final BroadcastReceiver pvrBookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadVerifier.checkDownloads(BaseActivity.this);
        }
    };

    /**
     * Idle means that no silent login is running and no channel refresh is in progress; both
     * invalidation steps check it.
     */
    private boolean isIdle() {
        return !ServiceLocator.authManager.isSilentLoginRunning() && !channelsRefreshing;
    }

    /**
     * This runs one second after the request and checks idleness again, because a silent login or
     * channel refresh may have started in the meantime. When busy, the nested request also finds
     * the state busy and schedules nothing, so the request is dropped. The ends of
     * refreshChannels and of a silent login request invalidation again.
     */
    private void tryInvalidateDownloads2() {
        if (isIdle()) {
            Logger.info(LOG_TAG, "tryInvalidateDownloads() -> conditions met.");
            // Checks download rights against the cached PVR list, without making a new request.
            DownloadExpiry2.checkPvrRights(ServiceLocator.huaweiService.pvr().getPvrListCache());
        } else {
            requestDownloadInvalidation();
        }
    }

    /**
     * Second step of the login: the authorized tokens are exchanged for a login using the device
     * nonce. The tokens are passed on to the failure path so that a full device list can be
     * retried with them.
     */
    protected void onTokensAuthorized(Sam3Tokens tokens) {
        Logger.debug(LOG_TAG, "Login: Authorized. Calling login");
        ServiceLocator.authManager.async().login(tokens,
                ServiceLocator.deviceInfoService.getNonce(),
                v -> onAuthenticated(v), e -> onLoginFailedWithTokens(tokens, e)
        );
    }

    /**
     * The authentication object is not used; success is handled in the same way for every login.
     */
    private void onAuthenticated(Authentication authentication) {
        onLoginSuccessful();
    }

    private void onLoginFailedWithTokens(Sam3Tokens tokens, ServiceException e) {
        handleLoginFailure(e, tokens);
    }

    /**
     * After a device slot has been freed, the whole login is repeated with the same tokens.
     */
    private void onDeviceListRetry(Sam3Tokens tokens, Void aVoid) {
        onTokensAuthorized(tokens);
    }

    /**
     * End of the migration chain after an FtvUserException: logs the user out locally, clears the
     * flag and opens the splash screen. Unlike the normal end, it does not hide progress, because
     * the failure path already did.
     */
    private void onFtvSplashFallback(Void aVoid) {
        AppUtils.logoutUser(false);
        Logger.info("FTV_migration", "processFtvMigration - exception - show splash with saved CLIMIG token");
        BaseSettings.disableMaintenanceFlag();
        SplashActivity.startAfterMigration(this);
    }

    /**
     * Normal end of the migration chain, reached once the server logout has completed after the
     * migration token was saved.
     */
    private void onFtvMigrationLogoutDone(Void aVoid) {
        AppUtils.logoutUser(false);
        Logger.info("FTV_migration", "processFtvMigration show splash with saved CLIMIG token");

        BaseSettings.disableMaintenanceFlag();
        hideProgress();
        SplashActivity.startAfterMigration(this);
    }

    /**
     * An FtvUserException carries a migration token that is saved before taking the same
     * logout-then-splash path; any other error clears the flag and shows the logout overlay.
     */
    private void onClimigRequestFailed(String logoutReason, String logoutReasonExtra, ServiceException e) {
        hideProgress();
        if (e instanceof FtvUserException) {
            Logger.info("FTV_migration", "processFtvMigration CLIMIG request exception FtvUserException detected " + e);

            final FtvUserException exception = (FtvUserException) e;
            ClimigTokenStore.save(exception.getClimigToken());
            ServiceLocator.authManager.async().logout(v -> onFtvSplashFallback(v));

        } else {
            Logger.info("FTV_migration", "handleFtvMigration CLIMIG token -> request failed process to retry dialog screen.");
            BaseSettings.disableMaintenanceFlag();
            DialogUtils.showLogoutOverlay(BaseActivity.this, logoutReason, logoutReasonExtra);
        }
    }

    /**
     * The token is saved before logging out, so it is already stored when the splash screen starts
     * after logout.
     */
    private void onClimigTokenReceived(Sam3Tokens tokens) {
        Logger.info("FTV_migration", "processFtvMigration CLIMIG token received");

        ClimigTokenStore.save(tokens);

        ServiceLocator.authManager.async().logout(v -> onFtvMigrationLogoutDone(v));
    }

    private void onOpenIdTokenFailed(String logoutReason, String logoutReasonExtra, ServiceException e) {
        hideProgress();
        Logger.info("FTV_migration", "handleFtvMigration OPENID token -> request failed process to retry dialog screen.");
        BaseSettings.disableMaintenanceFlag();
        DialogUtils.showLogoutOverlay(BaseActivity.this, logoutReason, logoutReasonExtra);
    }

    /**
     * Continues to the migration-token step if the parsed id token marks an FTV user or if the
     * session flag is set; otherwise the chain stops and the overlay is shown.
     */
    private void onOpenIdTokenReceived(String logoutReason, String logoutReasonExtra, Sam3Tokens tokens) {
        hideProgress();
        Logger.info("FTV_migration", "handleFtvMigration OPENID token received");

        if (tokens.getIdTokenParsed().isFtvUser() || BaseSettings.isSessionFlag()) {
            Logger.info("FTV_migration", "handleFtvMigration OPENID token -> FTV user detected");
            requestClimigToken(logoutReason, logoutReasonExtra);
        } else {
            Logger.info("FTV_migration", "handleFtvMigration OPENID token -> not an FTV user");
            BaseSettings.disableMaintenanceFlag();
            DialogUtils.showLogoutOverlay(BaseActivity.this, logoutReason, logoutReasonExtra);
        }
    }

    /**
     * Token chain: an openid token request that bypasses the cache, then a migration-token
     * request, saving the token, logging out and showing the splash screen. A player does not run
     * the chain; it clears the flag, so a later broadcast is not skipped, and finishes with a
     * reason extra.
     */
    private void handleFtvMigration(String logoutReason, String logoutReasonExtra) {

        Logger.info("FTV_migration", "handleFtvMigration(%s, %s)", logoutReason, logoutReasonExtra);

        if (this instanceof PlayerActivity) {
            Intent data = new Intent();
            data.putExtra("key.reason", "ftv_user_reported");
            BaseSettings.disableMaintenanceFlag();
            ((PlayerActivity) this).finishWithResult(RESULT_OK, data);

            return;
        }

        Logger.info("FTV_migration", "handleFtvMigration() asks for OPENID token ");

        // Hidden again in each openid callback, before requestClimigToken shows a new dialog of
        // its own.
        showProgress();

        ServiceLocator.authManager.async().getTokensIgnoreCache("openid"
                , tokens -> onOpenIdTokenReceived(logoutReason, logoutReasonExtra, tokens)
                , e -> onOpenIdTokenFailed(logoutReason, logoutReasonExtra, e)
        );
    }

    /**
     * Requested with getTokens, not the cache-bypassing variant used for openid.
     */
    private void requestClimigToken(String logoutReason, String logoutReasonExtra) {
        Logger.info("FTV_migration", "processFtvMigration ask for  CLIMIG token");

        showProgress();

        ServiceLocator.authManager.async().getTokens("climig"
                , tokens1 -> onClimigTokenReceived(tokens1)
                , e1 -> onClimigRequestFailed(logoutReason, logoutReasonExtra, e1)
        );
    }

    /**
     * Hook at the end of a successful login; subclasses that override it should still hide
     * progress.
     */
    protected void onLoginFinished() {
        hideProgress();
    }

    /**
     * References whose listener has already been collected are skipped.
     */
    private void notifyLoginStateListeners(final boolean loggedIn) {
        for (WeakReference<LoginStateListener> listenerRef : loginStateListeners) {
            if (listenerRef.get() != null) {
                listenerRef.get().onLoginStateChanged(loggedIn);
            }
        }
    }

    private void handleLoginError(ServiceException e) {
        handleLoginFailure(e, null);
    }

    /**
     * A full device list with known tokens frees a slot and retries the login; if freeing the slot
     * fails, the overlay is shown without resetting device info or notifying listeners. Every
     * other failure resets device info, notifies listeners with false and shows the overlay.
     */
    private void handleLoginFailure(ServiceException e, Sam3Tokens tokens) {
        Logger.error(LOG_TAG, e, "Login: Failed");

        if (e instanceof DeviceListFullException && tokens != null) {
            ServiceLocator.serviceRegistry.async().freeDeviceSlot(
                    aVoid -> onDeviceListRetry(tokens, aVoid), this::logoutAfterLoginError
            );
        } else {
            ServiceLocator.deviceInfoService.reset();
            notifyLoginStateListeners(false);
            logoutAfterLoginError(e);
        }
    }

    /**
     * Order: device info is reset, listeners learn true, progress is hidden through
     * onLoginFinished, and finally the device helper is marked as having a user.
     */
    private void onLoginSuccessful() {
        Logger.debug(LOG_TAG, "Login: Successful");
        ServiceLocator.deviceInfoService.reset();
        notifyLoginStateListeners(true);
        onLoginFinished();
        ServiceLocator.deviceHelper.setUser(true);
    }

    /**
     * Always uses the general logout reason, whatever the exception was.
     */
    protected void logoutAfterLoginError(ServiceException e) {
        hideProgress();
        DialogUtils.showLogoutOverlay(this, "logout_general", "");
    }

    public static String getCurrentAccountId() {
        return currentAccountId;
    }

    public static void setCurrentAccountId(final String accountId) {
        currentAccountId = accountId;
    }

    /**
     * Pops back to the root when the downloads list is the current fragment of the main activity,
     * before the offline fragment is shown over it.
     */
    private void clearMainActivityState() {
        if (BaseActivity.this instanceof MainActivity) {
            final NavigationManager navigationManager = ((MainActivity) BaseActivity.this).getNavigationManager();
            if (navigationManager != null) {
                if (navigationManager.getCurrentFragment() instanceof DownloadsListFragment) {
                    navigationManager.popToRoot(null);
                }
            }
        }
    }

    /**
     * Schedules nothing when busy; the ends of refreshChannels and of silent-login handling call
     * this method again.
     */
    private void requestDownloadInvalidation() {
        Logger.info(LOG_TAG, "tryInvalidateDownloads()");
        if (isIdle()) {
            scheduleDownloadInvalidation();
        }
    }

    public void setExitOnBack(boolean exit) {
        exitOnBack = exit;
    }

    /**
     * True only when a fragment with this tag exists and is currently added.
     */
    protected boolean isOfflineModeShown() {
        final Fragment offlineFragment = getSupportFragmentManager().findFragmentByTag("OfflineModeFragment");
        return offlineFragment != null && offlineFragment.isAdded();
    }

    /**
     * Offline: all tasks are cancelled and, outside the player, the offline fragment opens,
     * showing downloads when a shortcut asked for them. Online: a network type name that differs
     * from the stored one, including the first non-null name after start, clears the settings
     * cache. App shortcuts are refreshed in both cases.
     */
    @Override
    public void onConnectivityChanged(final boolean isConnected) {
        if (!isConnected) {
            cancelAllTasks(); /* stop background requests. */

            if (!(BaseActivity.this instanceof PlayerActivity)) {
                final Intent intent = getIntent();
                // && binds tighter than ||, so a DOWNLOADS shortcut action or the OPEN_DOWNLOADS
                // extra alone is enough to open downloads.
                final boolean openDownloads = intent.hasExtra("INTENT_EXTRA_SHORTCUT_ACTION") && NavigationAction.DOWNLOADS.equalsName(getIntent().getStringExtra("INTENT_EXTRA_SHORTCUT_ACTION"))
                        || intent.getBooleanExtra("OPEN_DOWNLOADS", false);

                clearMainActivityState();
                OfflineModeFragment.show(this, BaseActivity.this, needsRefresh, openDownloads);
            }
        } else {
            final String accountId = NetworkUtils.getNetworkTypeName(this);
            if (!Objects.equals(accountId, getCurrentAccountId())) {
                setCurrentAccountId(accountId);
                ServiceLocator.huaweiService.settings().clearCache();
            }
        }

        AppUtils.updateShortcutsAsync(isConnected);
    }

    /**
     * No duplicate check; adding the same listener twice makes it receive every notification
     * twice.
     */
    public void addLoginStateListener(final LoginStateListener loginStateListener) {
        loginStateListeners.add(new WeakReference<>(loginStateListener));
    }

    /**
     * Compares by identity and removes only the first match, so a listener added twice needs two
     * removals.
     */
    public void removeLoginStateListener(final LoginStateListener loginStateListener) {
        final Iterator<WeakReference<LoginStateListener>> listenerRefIterator = loginStateListeners.iterator();
        while (listenerRefIterator.hasNext()) {
            if (listenerRefIterator.next().get() == loginStateListener) {
                listenerRefIterator.remove();
                break;
            }
        }
    }

    /**
     * First step of the login: the authorization code, code verifier and init value are exchanged
     * for tokens. A failure here passes null tokens, so no device-slot retry happens.
     */
    protected void authorizeLogin(final String authorizationCode) {
        showProgress();

        Logger.debug(LOG_TAG, "Login: Authorizing with authorization code");

        final AuthService authManager = ServiceLocator.authManager;
        authManager.async().getTokens(authorizationCode,
                ServiceLocator.deviceInfoService.getCodeVerifier(), authManager.getInit(),
                this::onTokensAuthorized, e -> handleLoginError(e)
        );
    }

    /**
     * For request codes 101, 102 and 103, a cancelled result hides the progress dialog that was
     * shown before the launch.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ServiceTools.equalsAny(requestCode, new int[]{101, 102, 103})) {
            if (resultCode == RESULT_CANCELED) {
                hideProgress();
            }
        }
    }

    /**
     * The connectivity monitor and the download receiver must exist here, because onStart uses
     * both of them.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lifecycleHelper = new ConnectivityMonitor(this, this);
        downloadChangeReceiver = new DownloadChangeReceiver(this);

        disableAutofill();
        bindCustomTabsService();
    }

    /**
     * Unregistering mirrors onResume only while receiversEnabled has kept its value; tasks are
     * cancelled before super.onPause.
     */
    @Override
    protected void onPause() {
        if (receiversEnabled) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loggedOutReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(channelVersionReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(optChangeReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(favoriteVersionReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(appRestartReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dfccReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pvrUpdatedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(npvrBookmarkReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(personalChannelReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(terminalConfigReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(idTokenReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(silentLoginFinishedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ngtvBookmarkReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pvrBookmarkReceiver);
        }

        cancelAllTasks();

        super.onPause();
    }

    /**
     * Receivers are registered on every resume, and deep links are checked on every resume as
     * well.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (receiversEnabled) {
            IntentFilter intentFilter;

            intentFilter = new IntentFilter();
            intentFilter.addAction("broadcast.channelversion.change");
            intentFilter.addAction("broadcast.hashcode.change");
            LocalBroadcastManager.getInstance(this).registerReceiver(channelVersionReceiver, intentFilter);

            LocalBroadcastManager.getInstance(this).registerReceiver(loggedOutReceiver, new IntentFilter("broadcast.logged.out"));
            LocalBroadcastManager.getInstance(this).registerReceiver(optChangeReceiver, new IntentFilter("broadcast.opt.change"));
            LocalBroadcastManager.getInstance(this).registerReceiver(favoriteVersionReceiver, new IntentFilter("broadcast.favorite.version.change"));
            LocalBroadcastManager.getInstance(this).registerReceiver(appRestartReceiver, new IntentFilter("broadcast.app.restart"));
            LocalBroadcastManager.getInstance(this).registerReceiver(dfccReceiver, new IntentFilter("broadcast.query.dfcc"));
            LocalBroadcastManager.getInstance(this).registerReceiver(pvrUpdatedReceiver, new IntentFilter("broadcast.pvr.updated"));
            LocalBroadcastManager.getInstance(this).registerReceiver(npvrBookmarkReceiver, new IntentFilter("broadcast.npvr.bookmark.updated"));

            LocalBroadcastManager.getInstance(this).registerReceiver(personalChannelReceiver, new IntentFilter("broadcast.personalchannel.noversion.change"));
            LocalBroadcastManager.getInstance(this).registerReceiver(terminalConfigReceiver, new IntentFilter("broadcast.terminal.config.version.change"));
            LocalBroadcastManager.getInstance(this).registerReceiver(idTokenReceiver, new IntentFilter("broadcast.id.token.changed"));
            LocalBroadcastManager.getInstance(this).registerReceiver(silentLoginFinishedReceiver, new IntentFilter("broadcast.silent.login.finished"));
            LocalBroadcastManager.getInstance(this).registerReceiver(ngtvBookmarkReceiver, new IntentFilter("broadcast.ngtv.bookmark"));
            LocalBroadcastManager.getInstance(this).registerReceiver(pvrBookmarkReceiver, new IntentFilter("broadcast.pvr.bookmark.changed"));
        }

        handleDeepLink();
    }

    /**
     * These three receivers stay registered while the activity is started but paused, so login
     * results, errors and progress still arrive behind dialogs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(loginResultReceiver, new IntentFilter("broadcast.login.result"));
        LocalBroadcastManager.getInstance(this).registerReceiver(errorReceiver, new IntentFilter("broadcast.error"));
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, new IntentFilter("broadcast.progress"));

        lifecycleHelper.start();
        downloadChangeReceiver.register(this);
    }

    /**
     * Reverses onStart: the same three receivers, the connectivity monitor and the download
     * receiver.
     */
    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(errorReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginResultReceiver);

        lifecycleHelper.stop();
        downloadChangeReceiver.unregister(this);
        super.onStop();
    }

    /**
     * Unbinds through the application context used for binding, and only if binding succeeded.
     */
    @Override
    protected void onDestroy() {
        if (customTabsConnection != null) {
            SessionApplication.getAppContext().unbindService(customTabsConnection);
            customTabsConnection = null;
        }
        super.onDestroy();
    }

    /**
     * At most one dialog at a time: a live, undismissed dialog is kept, and a new one is created
     * only after dismissal.
     */
    protected void showProgress() {
        if (progressDialog != null && !progressDialog.isDismissed()) {
            return;
        }

        progressDialog = new ProgressDialogFragment().showProgress(this);
    }

    /**
     * The field is always cleared, so the next showProgress creates a new dialog.
     */
    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismissProgress();
        }
        progressDialog = null;
    }

    /**
     * The notification service is tried first, and the device-info service only if it declines.
     * Clearing the data stops the same link from being handled again on the next resume.
     */
    protected void handleDeepLink() {
        if (ServiceLocator.notificationService.handleUri(this, getIntent().getData())
                || ServiceLocator.deviceInfoService.handleUri(this, getIntent().getData())) {
            getIntent().setData(null);
            Logger.info(LOG_TAG, "Intent (deep-link) handled by purchase/login service.");
        }
    }

    public boolean isChannelsRefreshing() {
        return channelsRefreshing;
    }

    /**
     * Blocks until any silent login has finished, then loads channels and their dynamic data
     * before refreshing the EPG play bills for the cached channel ids.
     */
    private void refreshChannels() {
        Logger.info(LOG_TAG, "refreshChannels() - invoked");

        ServiceLocator.authManager.checkAndWaitForSilentLogin();
        silentLoginPending = false;
        channelsRefreshing = true;
        // Only a failed channel load marks the refresh as unsuccessful; EPG refresh errors are just logged.
        boolean success = false;

        try {
            final EntertainTvServices s = ServiceLocator.huaweiService;
            s.channel().all().getAllChannels(false);
            s.channel().all().getAllChannelDynamic(false);
            success = true;

            final String channelIds = Joiner.join(EpgCache.getInstance().getChannelIds(), ",");
            final List<HuaweiPlayBillVersion> playBillVersions = s.general().fetchDataVersion(channelIds);

            // EPG listeners are notified only when outdated play-bill lists were actually
            // refreshed.
            if (s.epg().refreshPlayBillListsWhenOutdated(playBillVersions)) {
                LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(new Intent("broadcast.epg.cache.invalidated"));
            }
        } catch (Exception experienceException) {
            Logger.exception(experienceException);
        } finally {
            // Cleared before the broadcast, so a listener that reads isChannelsRefreshing already
            // sees false.
            channelsRefreshing = false;

            final Intent channelRefreshed = new Intent("broadcast.channels.refreshed");
            channelRefreshed.putExtra("successful", success);
            LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(channelRefreshed);
        }

        // Runs after the flag is cleared, so isIdle can pass unless a silent login has started.
        requestDownloadInvalidation();
    }


    public CustomTabsSession getCustomTabsSession() {
        return customTabsSession;
    }

    /**
     * Does nothing on devices without custom-tab support; otherwise binds through the application
     * context to the fixed browser package and keeps the connection only when binding succeeds.
     */
    protected void bindCustomTabsService() {
        if (!DeviceInfo2.supportsCustomTabs()) {
            return;
        }

        final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
        final CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                Logger.info(LOG_TAG, "onCustomTabsServiceConnected(ComponentName " + componentName + ", CustomTabsClient " + customTabsClient + ")");
                BaseActivity.this.customTabsClient = customTabsClient;
                initCustomTabsSession();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Logger.info(LOG_TAG, "onServiceDisconnected(ComponentName " + componentName + ")");
                BaseActivity.this.customTabsClient = null;
            }
        };
        if (CustomTabsClient.bindCustomTabsService(SessionApplication.getAppContext(), CUSTOM_TAB_PACKAGE_NAME, connection)) {
            customTabsConnection = connection;
        }
    }

    /**
     * A session is created only when a client exists and warmup succeeds; the authorization and
     * logout endpoints are then prefetched.
     */
    protected void initCustomTabsSession() {
        if (customTabsClient != null && customTabsClient.warmup(0L)) {
            customTabsSession = customTabsClient.newSession(customTabsCallback);

            final AuthService authService = ServiceLocator.authManager;
            prefetchUrl(authService.getEndpointAuthorization());
            prefetchUrl(authService.getEndpointLogout());
        }
    }

    /**
     * Only hints a URL to the browser; strings that are not valid URLs and a missing session are
     * ignored.
     */
    protected void prefetchUrl(String url) {
        if (ServiceTools.isUrl(url) && customTabsSession != null) {
            customTabsSession.mayLaunchUrl(Uri.parse(url), null, null);
        }
    }

    /**
     * On Android O and later, the whole window, including all descendants, is excluded from
     * autofill; earlier versions do not have this API.
     */
    @SuppressLint("ObsoleteSdkInt")
    @TargetApi(Build.VERSION_CODES.O)
    private void disableAutofill() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(
                    View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }
}
