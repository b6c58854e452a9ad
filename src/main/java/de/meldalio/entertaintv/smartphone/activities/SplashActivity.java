/*
 * Drives the app start screen: a splash fragment reports through an init listener, and the
 * activity then offers login or, once logged in, starts the services and opens the main or
 * tutorial screen. On a cold boot it loads the bootstrap and fires several asynchronous init
 * steps, counting them in pendingInitCount. When that count returns to zero it loads today's EPG
 * and calls startMainActivity whether the load succeeds or fails, and that call marks
 * ServiceLocator ready. On a warm boot (ServiceLocator already ready) it only refreshes or renews
 * the login. Every failure path funnels into showErrorScreen, which maps the status code to an
 * overlay, a redirection fragment or a logout.
 */
package de.meldalio.entertaintv.smartphone.activities;

import app.core.ServiceLocator;

import app.di.ClimigTokenStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.core3.Callback;
import app.core3.SessionApplication;
import app.services.CapabilityChecker;
import app.services.ChannelConfig;
import app.downloads.BookmarkManager;
import app.downloads.DownloadNotifications;
import app.details.OfflineModeFragment;
import app.details.ProgressDialogFragment;
import app.details.SplashFragment;
import logging.Logger;
import app.resources.AnimationIds;
import app.resources.StringResources;
import time.Clock;
import ui.fragments.FtvRedirectionFragment;
import ui.fragments.WelcomeFragment;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AnalyticsService;
import de.meldalio.entertaintv.services.definition.AtiTracker;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.definition.GeneralService;
import de.meldalio.entertaintv.services.definition.UserSettingsService;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.implementation.ConnectivityService;
import de.meldalio.entertaintv.services.implementation.Sam3ServiceImpl;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiConfiguration;
import de.meldalio.entertaintv.services.model.exception.DeviceListFullException;
import de.meldalio.entertaintv.services.model.exception.DeviceUnboundException;
import de.meldalio.entertaintv.services.model.exception.FtvUserException;
import de.meldalio.entertaintv.services.model.exception.OfflineException;
import de.meldalio.entertaintv.services.model.exception.TokenExpiredException;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDTAuthenticate;
import de.meldalio.entertaintv.services.model.huawei.channel.ChannelsPlayBills;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiBookmarkList;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrList;
import de.meldalio.entertaintv.services.model.vodas.VodasBootstrap;
import de.meldalio.entertaintv.services.parser.SimpleParser;
import de.meldalio.entertaintv.services.parser.VsonParser;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.StepLogger;
import de.meldalio.entertaintv.services.util.StepLoggerSet;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.services.utils.BaseSettings;
import de.meldalio.entertaintv.smartphone.VikiApplication;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;
import de.meldalio.entertaintv.smartphone.service.model.MtvSimpleError;
import de.meldalio.entertaintv.smartphone.service.model.ati.AppVisibilityStatusHitParameters;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeepLinkHelper;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.FragmentNavigator;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.MoEngageHelper;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;
import de.meldalio.entertaintv.smartphone.utils.ShareIntents;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.ViewAnimations;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsManager;

import java.util.List;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends BaseActivity implements NavigationHost, StepLogger.OnStepLoggedListener,
        NavigationManager.FragmentChangeListener {


    private static final String logTag = SplashActivity.class.getSimpleName();

    /**
     * Handle of the running warm-boot login or device-replacement request; only those calls assign
     * it, and onStop passes it to TaskCanceller.cancelIfPossible.
     */
    private hu.sydator.commons.threading.Cancellable pendingTask;
    /**
     * Set by onLoginFinished; on the next warm-boot pass it makes initiateServicesAndStartMain
     * start the main screen directly instead of calling refreshLogin, and is cleared there.
     */
    private boolean mainStartPending;
    /**
     * Becomes true once the SplashFragment reports success; onResume uses it to decide whether to
     * jump to MainActivity or to show the upgrade or unsupported-OS error again.
     */
    private boolean appInitDone;
    /**
     * Set by onShowProgress and dismissed by onHideProgress; it stays null until the first show,
     * hence the null check there.
     */
    private ProgressDialogFragment progressOverlay;
    /**
     * Created once in onCreate and attached to every SplashFragment built by showStartFragment, so
     * each restart of the splash reports back into the same success and failure logic.
     */
    private SplashFragment.InitListener appInitListener;
    /**
     * Owns the fragment stack placed in android.R.id.content; it is created in onCreate before
     * showStartFragment first uses it.
     */
    private FragmentNavigator navigator;
    /**
     * True while the FTV redirection fragment is up; the next WelcomeFragment shown, or a back
     * press at stack index 1, clears it and restarts the splash.
     */
    private boolean ftvUserPending;


    /**
     * Used to check how many (service side) initialization steps are ongoing.
     * Requests should be sent only after every other request finished and updated services. (That's here where the code knows when they've finished.)
     */
    private int pendingInitCount = 0;

    /**
     * Shared by all instances; onStepLogged appends one line per logged step, e.g. step "EPG Init"
     * with time "250" adds "EPG Init: 250" followed by a newline.
     */
    public static final StringBuffer stepLog = new StringBuffer();

    /**
     * Timing tasks for the start-up steps, keyed by the same names that initiateServices and
     * loadEpgData start them with; onStop stops all of them.
     */
    private final StepLoggerSet stepLoggerSet = new StepLoggerSet("SPLASH_PERF").setPrefix(null);


    // ===========================================================
    // Callbacks
    // ===========================================================

    private final Callback<Void> cacheClearCallback = SplashActivity::clearCaches;
    /**
     * Shared by silentLogin and refreshLogin on warm boot: success goes to onRefreshLoginSuccess
     * and failure to handleLoginError.
     */
    private final Callback<Authentication> loginSuccessCallback = this::onRefreshLoginSuccess;
    private final Callback<ServiceException> loginFailureCallback = this::handleLoginError;

    /**
     * Maps a warm-boot login failure. A full device list triggers replaceDevice, whose outcome
     * either starts main or shows the general logout overlay. An FTV user error goes to
     * showErrorScreen. Any other error picks a logout reason key, e.g. TokenExpiredException gives
     * "logout_token_expired" and an unlisted type gives "logout_general".
     */
    private void handleLoginError(ServiceException e) {
        if (e instanceof DeviceListFullException) {
            Logger.info(SplashActivity.logTag, "warm-boot: DeviceListFullException catched");

            Logger.info(SplashActivity.logTag, "warm-boot: replaceDevice start");
            pendingTask = ServiceLocator.dcpService.deviceManagementService()
                    .async()
                    .replaceDevice(true, true,
                            this::onReplaceDeviceSuccess,
                            this::onReplaceDeviceError);

        } else {
            Logger.info(SplashActivity.logTag, "warm-boot: refreshLogin error");

            String errorReason;
            if (e instanceof TokenExpiredException) {
                errorReason = "logout_token_expired";
            } else if (e instanceof DeviceUnboundException) {
                errorReason = "logout_device_unbound";
            } else if (e instanceof FtvUserException) {
                showErrorScreen(e);
                return;
            } else {
                errorReason = "logout_general";
            }
            DialogUtils.showLogoutOverlay(this, errorReason, "");
        }
    }

    private void onReplaceDeviceError(Exception e) {
        Logger.info(logTag, "warm-boot: replaceDevice error");
        DialogUtils.showLogoutOverlay(this, "logout_general", "");
    }


    /**
     * Failure path of every tracked init step: the step name, e.g. "NGTV Init", becomes the
     * message of an APP_SERVICE_INITIALISATION_FAILED exception. pendingInitCount is not
     * decremented, so that round never reaches the EPG load; the retry button resets the count.
     */
    private void onInitFailure(String s, ServiceException e) {
        ServiceException debugException = new ServiceException(ServiceException.StatusCode.APP_SERVICE_INITIALISATION_FAILED, s);
        showErrorScreen(debugException);
    }

    /**
     * Success path of a tracked init step. It closes the step's timing task, and for "NGTV Init"
     * also copies the VOD bookmarks from the service cache into BookmarkManager. It then
     * decrements pendingInitCount and lets checkPreconditions test for zero.
     */
    private void onStepFinished(String name, Void o) {
        stepLoggerSet.stepTask(name, "- Finished");

        if (name.equals("NGTV Init")) {
            BookmarkManager.getInstance().updateVodBookmarksFromServiceCache(ServiceLocator.vodasService.bookmark().getBookmarks());
        }

        pendingInitCount--;
        checkPreconditions();
    }

    /**
     * Binds the step name into the failure callback so the error-screen exception names the failed
     * step; the debug line is logged when the handler is created, not when it fires.
     */
    private Callback<ServiceException> createFailureHandler(String name) {
        Logger.debug(logTag, "onFailure(%s)", name);
        return (ServiceException e) -> onInitFailure(name, e);
    }

    /**
     * Binds the step name so onStepFinished closes the timing task with the same name that
     * startTask opened.
     */
    private Callback<Void> createSuccessHandler(String name) {
        return (Void o) -> onStepFinished(name, o);
    }


    // ===========================================================
    // Methods
    // ===========================================================

    private void openSystemSettings() {
        // Started for the forced-update button; a device without a matching activity gets an error
        // snackbar instead of an uncaught exception.
        try {
            startActivity(ShareIntents.createUpgradeIntent());
        } catch (ActivityNotFoundException ex) {
            Logger.logException(ex);
            Snackbar.error(this, LocalizedText.getUserText("1000000"));
        }
    }

    /**
     * Processes the given intent and possibly handles specific actions that are specified inside of it.
     *
     * @param intent The used intent.
     */
    private void processIntent(Intent intent) {
        // Reached from onNewIntent. Deep links that the notification or device-info service can
        // handle are left to that service; any other URI is opened directly.
        Logger.debug(logTag, "processIntent(Intent intent)" + intent);
        if (ServiceLocator.notificationService.canHandle(intent.getData()) || ServiceLocator.deviceInfoService.canHandle(intent.getData())) {
            Logger.debug(logTag, "Intent (deep-link) will be handled by purchase/login service.");
        } else {
            // Reset the status bar color, then open the deep link.
            ViewAnimations.animateStatusBarToColor(getWindow(), Color.TRANSPARENT);
            DeepLinkHelper.openDeepLink(SplashActivity.this, intent.getData());
        }
    }

    private void showSam3Error(ServiceException e) {
        Logger.error(logTag, e);

        // Shows the offline-mode fragment with the base-class needsRefresh flag, which onCreate
        // sets to true.
        OfflineModeFragment.showWithOptions(this, this, needsRefresh, false, true);
    }

    private void showErrorScreen(ServiceException e) {
        Logger.debug(logTag, "showErrorScreen exception: " + e);

        // A timeout whose message names Sam3ServiceImpl is treated as that backend's outage. It is
        // checked before the offline conversion below, so it shows the offline-mode screen even
        // without connectivity.
        if (ServiceException.StatusCode.CONNECTION_TIMEOUT.equals(e.statusCode)
                && e.getMessage() != null
                && e.getMessage().contains(Sam3ServiceImpl.class.getSimpleName())) {

            String logMsg = "showErrorScreen -> Handling SAM3 backend outage!";
            Logger.debug(logTag, logMsg);

            showSam3Error(e);
            return;
        }

        String title;
        String text;

        String positiveLabel = LocalizedText.getResourceText(StringResources.generic_error_screen_try_again);
        boolean forceExit = false;

        // Default code kept for APP_SERVICE_INITIALISATION_FAILED while logged in; the other cases
        // overwrite it.
        String errorCode = "1000002";


        // forceExit is read from the incoming status before any offline conversion; it makes the
        // overlay button open the upgrade intent instead of retrying.
        if (e.statusCode == ServiceException.StatusCode.FORCE_UPGRADE) {
            forceExit = true;
        }


        // Without a connection the error is handled as an offline error
        if (!(e instanceof OfflineException) && !ConnectivityService.getInstance().isConnected()) {
            // Without a connection, any non-offline error is replaced by an OfflineException with
            // the same message; the switch below then runs on that exception's status code.
            e = new OfflineException(e.getMessage());
        }

        // Special error code handling

        if (e instanceof FtvUserException) {
            // The token carried by the FTV user error is stored before the switch, whichever case
            // then handles the exception.
            ClimigTokenStore.storeToken(((FtvUserException) e).getClimigToken());
        }

        ServiceException.StatusCode errorCodeReason = e.statusCode;
        switch (errorCodeReason) {
            case CONNECTION_OFFLINE:

                // Offline errors show no dialog; they go through the inherited
                // onConnectivityChanged(false).
                onConnectivityChanged(false);
                return;

            case CONNECTION_TIMEOUT:
            case ACCEDO_ONE_UNAVAILABLE:

                // Example: a message naming Sam3ServiceImpl gives "1000002", anything else gives
                // "1001000"; the code is appended to the text in parentheses.
                if ((e.getMessage() != null) && e.getMessage().contains(Sam3ServiceImpl.class.getSimpleName())) {
                    errorCode = "1000002";
                } else {
                    errorCode = "1001000";
                }

                title = LocalizedText.getResourceText(StringResources.error_configuration);
                text = LocalizedText.getResourceText(StringResources.error_accedo_one_unavailable) + " (" + errorCode + ")";
                break;

            case FTV_USER: {
                // No dialog here: the redirection fragment is pushed, and ftvUserPending makes the
                // next WelcomeFragment or back press restart the splash.
                ftvUserPending = true;
                navigator.addFragment(new FtvRedirectionFragment(), NavigationManager.TransitionType.FADE);
                return;
            }
            case BOOTSTRAP_FAILED: {
                // Looks up a localized title and body for this code and falls back to the generic
                // texts if none exists. In both cases the code is appended, e.g. "... (1002000)".
                errorCode = "1002000";
                MtvSimpleError mtvSimpleError;
                mtvSimpleError = LocalizedText.getError(errorCode);
                if (mtvSimpleError != null) {
                    title = mtvSimpleError.getTitle();
                    text = mtvSimpleError.getBody();
                } else {
                    title = LocalizedText.getResourceText(StringResources.generic_error_screen_title);
                    text = LocalizedText.getResourceText(StringResources.generic_error_screen_text);
                }
                text += " (" + errorCode + ")";
                break;
            }

            case MENU_UNAVAILABLE_OR_EMPTY: {
                // Same lookup and fallback as the bootstrap case, with code "1002001".
                errorCode = "1002001";
                MtvSimpleError mtvSimpleError;
                mtvSimpleError = LocalizedText.getError(errorCode);
                if (mtvSimpleError != null) {
                    title = mtvSimpleError.getTitle();
                    text = mtvSimpleError.getBody();
                } else {
                    title = LocalizedText.getResourceText(StringResources.generic_error_screen_title);
                    text = LocalizedText.getResourceText(StringResources.generic_error_screen_text);
                }
                text += " (" + errorCode + ")";
                break;
            }
            case FORCE_UPGRADE: {
                title = LocalizedText.getResourceText(StringResources.force_update_title);
                text = LocalizedText.getResourceText(StringResources.force_update_message);
                // Paired with forceExit set above, so this button opens the upgrade intent.
                positiveLabel = LocalizedText.getResourceText(StringResources.force_update_button);
                break;
            }

            case UNSUPPORTED_OS: {
                title = LocalizedText.getResourceText(StringResources.android_os_not_supported_title);
                text = LocalizedText.getResourceText(StringResources.android_os_not_supported_message);
                // The only case that passes a null positive label to the overlay.
                positiveLabel = null;
                break;
            }

            case APP_SERVICE_INITIALISATION_FAILED: {
                // Only a logged-in user gets the configuration error here; otherwise control falls
                // through into default, because the break sits inside the if.
                if (ServiceLocator.authManager.isLoggedIn()) {
                    title = LocalizedText.getResourceText(StringResources.error_configuration);
                    text = LocalizedText.getResourceText(StringResources.error_accedo_one_unavailable) + " (" + errorCode + ")";
                    break;
                }
            }

            default:

                AuthService auth = ServiceLocator.authManager;
                String failedUserGroup = auth.getFailedUserGroup();

                // A failed login with an unsupported user group logs out and restarts the login flow.
                if (TextUtils.isEmpty(failedUserGroup) || ServiceLocator.sessionManager.isAllowedForCustomerGroup(failedUserGroup)) {
                    MtvSimpleError mtvSimpleError;
                    // Example: a message equal to one of the two listed codes yields "2001000"
                    // built from the message, and that check has already logged out. Any other
                    // message yields "1000000" built from the reason. If no localized error comes
                    // back, the generic texts are used.
                    if (checkIfLoginRetryIsPointless(e)) {
                        errorCode = "2001000";
                        mtvSimpleError = LocalizedText.createError(errorCode, true,
                                e.getMessage());
                    } else {
                        errorCode = "1000000";
                        mtvSimpleError = LocalizedText.createError(errorCode, true,
                                e.getReason());
                    }
                    Logger.verbose(logTag, "Error Reason - - - ---> %s\nError Message - - - ---> %s",
                            e.getReason(), e.getMessage());
                    if (mtvSimpleError != null) {
                        title = mtvSimpleError.getTitle();
                        text = mtvSimpleError.getBody();
                    } else {
                        title = LocalizedText.getResourceText(StringResources.generic_error_screen_title);
                        text = LocalizedText.getResourceText(StringResources.generic_error_screen_text);
                    }
                    break;
                }

                // Reached only when a failed user group is set and not allowed: it shows the
                // upgrade sheet, clears the refresh token and logs out, with no error dialog.
                DialogUtils.showLoginPreventedUpgradeSheet(this);
                auth.clearRefreshToken();
                AppUtils.logout();
                return;
        }

        // Reached by every case that breaks out of the switch; cases that return show their own UI
        // or none.
        showErrorDialog(title, text, positiveLabel, forceExit);
    }

    /**
     * Compares the exception message with the two listed codes via ServiceTools.equalsAny; a match
     * logs out as a side effect before returning true.
     */
    private boolean checkIfLoginRetryIsPointless(ServiceException ex) {
        Logger.debug(logTag, "checkIfLoginRetryIsPointless( %s )", ex.getMessage());
        String[] errorArray = {"87031811", "33620481"};
        if (ServiceTools.equalsAny(ex.getMessage(), errorArray)) {
            AppUtils.logout();
            return true;
        }
        return false;
    }

    private void openLoginScreen() {
        // Starts the login through the device-info service and records an open-login analytics
        // event.
        ServiceLocator.deviceInfoService.startLogin(this);
        ServiceLocator.analyticsService.trackEvent(EventHit.OPEN_LOGIN);

    }

    private void showStartFragment(boolean justLoggedIn) {
        // Replaces the current fragment with a fresh SplashFragment carrying justLoggedIn.
        // appInitListener.onSuccess branches on the flag it gets back: true starts the services,
        // false shows the welcome screen.
        navigator.removeCurrentFragment();
        ViewAnimations.animateStatusBarToColorWithDuration(getWindow(), Color.TRANSPARENT, 1000);
        Fragment f = SplashFragment.newInstance(justLoggedIn).setInitListener(appInitListener);
        navigator.addFragment(f, NavigationManager.TransitionType.FADE);
    }

    /**
     * Shows the WelcomeFragment, whose login button runs the given listener.
     */
    private void showRetryFragment(View.OnClickListener clickListener) {
        navigator.removeCurrentFragment();
        ViewAnimations.animateStatusBarToColor(getWindow(), Color.TRANSPARENT);
        navigator.addFragment(new WelcomeFragment().setLoginClickListener(clickListener), NavigationManager.TransitionType.FADE);
    }


    private void checkMobileNetworkInfo() {
        if (!ServiceLocator.vodasService.bookmark().isMobileNetworkInfoAvailable()) {
            LocalizedText.getUserText("1000003");
        }
    }


    /**
     * With clearTask, the existing task is cleared and the splash becomes its root.
     */
    public static void startSplash(Context context, boolean clearTask) {
        Intent intent = new Intent(context, SplashActivity.class);
        if (clearTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * The URI becomes the intent data, which initiateDeepLinkProcess opens after a bootstrap and
     * startMainActivity turns into deep-link extras.
     */
    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Clears the task and sets the "logout_ftv_migrated" extra, which the init listener consumes
     * once to push the FTV redirection fragment.
     */
    public static void startAfterMigration(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("logout_ftv_migrated", "logout_ftv_migrated");
        context.startActivity(intent);
    }

    /**
     * Final start-up step, reached from the EPG callbacks or directly on warm boot. It turns
     * parser logging off, closes the timing tasks and marks ServiceLocator ready, so later passes
     * take the warm-boot path. It then starts the background services and only afterwards forwards
     * the launch extras.
     */
    private void startMainActivity() {

        VsonParser.logParsing = false;
        SimpleParser.logParsing = false;

        stepLoggerSet.lastStepTask("EPG Init", "- Finished");
        stepLoggerSet.lastStepTask("Splash Init", "- Finished");

        // let's go!
        ServiceLocator.setReady(true);

        AppUtils.refreshUserSettings();

        ServiceLocator.huaweiService.heartbeat().start();

        ServiceLocator.deviceHelper.start(ServiceLocator.serviceRegistry.getControlMetadata().isYouboraEnabled(), this);

        if (ServiceLocator.serviceRegistry.getControlMetadata().isMoEngageEnabled()) {
            MoEngageHelper.getInstance().enableSdk();
        }

        ClimigTokenStore.processPendingToken();

        // The service start-up above runs even when the activity is already gone; only the
        // navigation is skipped.
        if (!AppUtils.isActivityAlive(this)) {
            return;
        }

        Uri data = getIntent().getData();
        String deepLink = DeepLinkHelper.resolveDeepLink(data);

        Bundle extras = new Bundle();

        // Only the first available source is forwarded: a resolved deep link wins over
        // PLAY_DOWNLOAD_ID, which wins over NAVIGATION_ACTION, then the shortcut action. Example:
        // an intent carrying both a deep link and PLAY_DOWNLOAD_ID passes only the deep-link
        // extras.
        if (!TextUtils.isEmpty(deepLink)) {
            DeepLinkHelper.putDeepLinkExtras(deepLink, extras);

        } else if (getIntent().hasExtra("PLAY_DOWNLOAD_ID")) {
            // The 0 default is never used, since hasExtra was checked first.
            extras.putInt("PLAY_DOWNLOAD_ID", getIntent().getIntExtra("PLAY_DOWNLOAD_ID", 0));

        } else if (getIntent().hasExtra("NAVIGATION_ACTION")) {
            extras.putSerializable("NAVIGATION_ACTION", getIntent().getSerializableExtra("NAVIGATION_ACTION"));

        } else if (getIntent().hasExtra("INTENT_EXTRA_SHORTCUT_ACTION")) {
            extras.putSerializable("INTENT_EXTRA_SHORTCUT_ACTION", getIntent().getSerializableExtra("INTENT_EXTRA_SHORTCUT_ACTION"));
        }

        Intent intent;

        // The tutorial receives the extras nested under "mainActivityExtras", while MainActivity
        // gets them as top-level extras.
        if (shouldShowWelcomeTutorial()) {
            intent = new Intent(this, WelcomeTutorialActivity.class);
            intent.putExtra("mainActivityExtras", extras);

        } else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtras(extras);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // overridePendingTransition is called right after startActivity and finish, so the fade
        // applies to this transition.
        finish();
        overridePendingTransition(AnimationIds.fade_in, AnimationIds.fade_out);

        // Counts every pass into the main flow, warm boots included.
        Settings.setAppStartCount(Settings.getAppStartCount() + 1L);
    }

    /**
     * Gate for the EPG load: it proceeds only when the count is exactly zero. Example: with
     * recordings and NPVR both allowed, initiateServices counts up seven steps, and the seventh
     * completion triggers the load; without either, four steps are counted.
     */
    private void checkPreconditions() {
        Logger.debug(logTag, "preconditions --> %d", pendingInitCount);

        if (pendingInitCount == 0) {
            checkMobileNetworkInfo();
            loadEpgData();
        }
    }

    private void loadEpgData() {
        stepLoggerSet.startTask("EPG Init", true);

        EntertainTvServices ns = ServiceLocator.huaweiService;
        // Prefers the cached OTT channel list. If that is empty, all channels are fetched
        // synchronously; a failure there is only logged and leaves the list as it was.
        List<HuaweiChannel> channelList = ns.channel().ott().getCachedChannelList();
        if (AppUtils.isEmptyCollection(channelList)) {
            try {
                channelList = ns.channel().all().getAllChannels(false);
            } catch (Exception e) {
                Logger.warn(logTag, e);
            }
        }

        int channelFromIndex = 0;

        // Bounds 0 and the configured count go to Utils.getChannelIds, e.g. a count of 30 selects
        // the channel ids between indices 0 and 30 of the list.
        int channelToIndex = ServiceLocator.serviceRegistry.getControlMetadata().getEpgFetchChannelCount();

        List<String> channelIds = Utils.getChannelIds(channelList, channelFromIndex, channelToIndex);

        // Requests the play bills for the current day, bounded by Utils.getDayStartEndTimePair
        // applied to the clock's current time.
        Pair<Long, Long> beginningAndEndOfDayAsTimeSeconds = Utils.getDayStartEndTimePair(Clock.getInstance().getCurrentTime());

        ServiceLocator.huaweiService.epg()
                .async()
                .getBatchPlayBillList(channelIds,
                        beginningAndEndOfDayAsTimeSeconds.first,
                        beginningAndEndOfDayAsTimeSeconds.second,
                        true,
                        this::onEpgLoaded,
                        this::onEpgFailed);
    }

    /**
     * The response is ignored; success and failure both continue to startMainActivity, so the EPG
     * load never stops the start.
     */
    private void onEpgLoaded(ChannelsPlayBills response) {
        startMainActivity();
    }

    private void onEpgFailed(ServiceException e) {
        startMainActivity();
    }

    /**
     * Converts the HTML message first and then shows the overlay 200 ms later via the main
     * handler.
     */
    private void showErrorDialog(final String title, String message, String btnText, final boolean forceExit) {
        CharSequence text = AppUtils.fromHtml(message);
        final Activity activity = this;
        VikiApplication.getMainHandler().postDelayed(() -> showErrorOverlay(activity, title, text, btnText, forceExit), 200L);

    }

    private void showErrorOverlay(final Activity activity, final String title, final CharSequence message,
                                  final String btnText, final boolean forceExit) {
        DialogUtils.showContentOverlay(activity, title, message, btnText,
                (overlay, navigationButtonClicked) -> handleErrorOverlayResult(forceExit, overlay, navigationButtonClicked));
    }

    /**
     * If the button is pressed with forceExit, the upgrade intent opens and the activity stays.
     * Without forceExit, pendingInitCount is reset, because failed steps never decremented it, and
     * the splash restarts. Any other close finishes every activity of the task affinity.
     */
    private void handleErrorOverlayResult(boolean forceExit, FullScreenOverlay overlay, boolean navigationButtonClicked) {
        if (navigationButtonClicked) {
            if (forceExit) {
                openSystemSettings();

            } else {
                pendingInitCount = 0;
                showStartFragment(false);
            }

        } else {
            finishAffinity();
        }
    }

    /**
     * True when the control metadata lists at least one unwatched tutorial page.
     */
    private boolean shouldShowWelcomeTutorial() {
        return !AppUtils.isEmptyCollection(ServiceLocator.serviceRegistry.getControlMetadata().getUnwatchedWelcomeTutorialPages());
    }

    /**
     * For VOD-only users, the ATI tracker is stopped and its id token cleared. Otherwise the
     * tracker is configured from the stored authentication and started, and the analytics service
     * gets the id token; that path requires a non-null authentication.
     */
    private void initAti() {
        AuthService auth = ServiceLocator.authManager;
        if (auth.isVodOnly()) {
            AnalyticsService as = ServiceLocator.analyticsService;
            as.ati().stop();
            as.ati().setIdToken(null);
            return;
        }

        AtiConfiguration cfg = AtiConfiguration.create(auth.getAuthentication().getHuaweiDTAuthenticate(), getWindowManager(), "3.15.0", AppUtils.getUserAgent());

        AnalyticsService as = ServiceLocator.analyticsService;
        AtiTracker t = as.ati();
        t.init(cfg);
        t.start();

        as.setIdToken(auth.getAuthentication().getIdToken());
    }


    private Runnable createDeepLinkRunnable() {
        return this::initiateDeepLinkProcess;
    }

    private void initiateDeepLinkProcess() {
        // Runs 250 ms after the welcome screen appears. Only a URI with a host triggers a
        // bootstrap load, after which the deep link opens; a failure shows the initialisation
        // error screen.
        final Uri uri = getIntent().getData();
        if ((uri != null) && (uri.getHost() != null)) {
            ServiceLocator.serviceRegistry.async().loadBootstrap(true,
                    (Void o) -> onDeepLinkBootstrapped(uri, o),
                    this::onDeepLinkFailed);
        }
    }

    private void onDeepLinkBootstrapped(Uri deepLink, Void o) {
        ViewAnimations.animateStatusBarToColor(getWindow(), Color.TRANSPARENT);
        DeepLinkHelper.openDeepLink(this, deepLink);
    }

    private void onDeepLinkFailed(ServiceException e) {
        ServiceException debugException = new ServiceException(ServiceException.StatusCode.APP_SERVICE_INITIALISATION_FAILED, "initiateDeepLinkProcess");
        showErrorScreen(debugException);
    }

    /**
     * Reads two configuration values from the authentication and passes them, with the user id,
     * user token and device id, to the set-top-box service; it requires a non-null authentication.
     */
    private void initTopBox() {
        AuthService a = ServiceLocator.authManager;
        HuaweiDTAuthenticate auth = a.getAuthentication().getHuaweiDTAuthenticate();
        String otturl = auth.getConfigurationValue("OTTIMPURL");
        String domain = auth.getConfigurationValue("IMDomain");
        ServiceLocator.huaweiService.setTopBox().init(this, otturl, a.getUserId(), auth.getUserToken(), domain, auth.getDeviceId());
    }

    private void initiateServices() {
        // Runs once the bootstrap has loaded. Each tracked step increments pendingInitCount before
        // its request is sent and opens a timing task with the same name. The recording steps are
        // added only when the session allows recordings or NPVR. The DCP init, privacy flag, data
        // prefetch, set-top-box setup and ATI setup are not counted and do not hold back the EPG
        // load.
        Logger.debug(logTag, "initiateServices() - start");

        stepLoggerSet.lastStepTask("Bootstrap Init", "- Finished");

        ChannelConfig c = ServiceLocator.serviceRegistry;
        VodasBootstrap b = c.getBootstrap();
        ControlMetadata meta = c.getControlMetadata();

        VodasService vsvc = ServiceLocator.vodasService;
        vsvc.cmrs().init(b);

        // The manager is a shared instance; it is initialised only on the first pass.
        if (!BookmarkManager.getInstance().isInitialised()) {
            BookmarkManager.getInstance().init(SessionApplication.getAppContext());
        }

        stepLoggerSet.startTask("Fetch ISO codes", true);
        pendingInitCount++;

        EntertainTvServices svc = ServiceLocator.huaweiService;
        svc.general()
                .async()
                .fetchIsoCodeTable(GeneralService.Language.German, createSuccessHandler("Fetch ISO codes"), createFailureHandler("Fetch ISO codes"));

        stepLoggerSet.startTask("AllChannel Init", true);
        pendingInitCount++;
        CapabilityChecker scsvc = ServiceLocator.sessionManager;
        if (scsvc.canManageRecordings()) {
            // This step's success and failure both decrement through onPvrInitDone and
            // onPvrInitFailed, so a failure here does not block the start.
            stepLoggerSet.startTask("QuerySubscriberEx", true);
            pendingInitCount++;
            svc.pvr()
                    .async()
                    .init(this::onPvrInitDone, this::onPvrInitFailed);
        }
        svc.channel().iptv().setSatSupported(scsvc.hasLiveStbAccess());
        svc.channel().all().async().init(meta.getEpgGenreCategoryId(), meta.getEpgTvPackageCategoryId(), createSuccessHandler("AllChannel Init"), createFailureHandler("AllChannel Init"));

        stepLoggerSet.startTask("NGTV Init", true);
        pendingInitCount++;

        vsvc.bookmark().initUrls(b);
        vsvc.bookmark().async().initData(createSuccessHandler("NGTV Init"), createFailureHandler("NGTV Init"));

        stepLoggerSet.startTask("PreFetch Menu", true);
        pendingInitCount++;
        vsvc.async().preFetchMenu(createSuccessHandler("PreFetch Menu"), createFailureHandler("PreFetch Menu"));

        UserSettingsService srv = svc.settings();
        AuthService authService = ServiceLocator.authManager;
        ServiceLocator.dcpService.init(meta.getDcpBaseUrl(), "3.15.0", authService.getCachedToken("dcp"), meta.getRemoteDcpCheckInterval(), b.getStreamManagementUrl());
        // Stored as false when there is no authentication.
        boolean optState = authService.getAuthentication() != null && authService.getAuthentication().getPrivacyOpt();
        srv.storeDataPrivacyOpt(optState);

        // The prefetch reports success to cacheClearCallback, which clears the session store; no
        // failure callback is passed, and the step is not counted.
        c.async().prefetchData(cacheClearCallback, null);

        if (scsvc.canManageRecordings()) {
            stepLoggerSet.startTask("PVR Init", true);
            pendingInitCount++;
            svc.pvr().async().queryFirstPvrPage(this::onPvrListLoaded, createFailureHandler("PVR Init"));
        }

        if (scsvc.hasNpvr()) {
            stepLoggerSet.startTask("NPVR Bookmark Init", true);
            pendingInitCount++;
            svc.pvr().async().queryAllNpvrBookmarks(this::onBookmarksLoaded, createFailureHandler("NPVR Bookmark Init"));
        }

        if (scsvc.hasLiveStbAccess()) {
            initTopBox();
        }

        initAti();

        AnalyticsService as = ServiceLocator.analyticsService;
        as.ati().setNetworkConnectionIsOffline(!VikiApplication.isConnectivityOnline());
        as.ati().handleEvent(EventHit.APP_VISIBILITY_CHANGE, new AppVisibilityStatusHitParameters(AppVisibilityStatusHitParameters.Type.APP_IN_FOREGROUND));

        Logger.debug(logTag, "initiateServices() - finish");
    }

    private void onPvrInitDone(Void o) {
        pendingInitCount--;
        checkPreconditions();
    }

    /**
     * A failed PVR init is logged and counted as done, so the start continues without it.
     */
    private void onPvrInitFailed(ServiceException ex) {
        Logger.logException(ex);
        pendingInitCount--;
        checkPreconditions();
    }


    /**
     * The list is not used; only the step is closed and counted.
     */
    private void onPvrListLoaded(HuaweiPvrList list) {
        stepLoggerSet.stepTask("PVR Init", "- Finished");
        pendingInitCount--;
        checkPreconditions();
    }

    private void onBookmarksLoaded(HuaweiBookmarkList list) {
        stepLoggerSet.stepTask("NPVR Bookmark Init", "- Finished");

        // A null list still counts as done; only a non-null list updates BookmarkManager.
        if (list != null) {
            BookmarkManager.getInstance().updateHuaweiBookmarksFromServiceCache(list.getBookmarkList());
        }

        pendingInitCount--;
        checkPreconditions();
    }

    private void onBootstrapSuccess(Void o) {
        initiateServices();
    }

    /**
     * The error screen receives a new exception with the message "bootstrapFlow", so it runs
     * through the APP_SERVICE_INITIALISATION_FAILED case.
     */
    private void onBootstrapFailed(ServiceException e) {
        ServiceException debugException = new ServiceException(ServiceException.StatusCode.APP_SERVICE_INITIALISATION_FAILED, "bootstrapFlow");
        showErrorScreen(debugException);
    }

    /**
     * On a cold boot starts the bootstrap and, on success, continues with initiating the services.
     * On a warm boot refreshes or renews the login before starting the main screen.
     */
    private void initiateServicesAndStartMain() {
        Logger.debug(logTag, "initiateServicesAndStartMain()");
        // ServiceLocator becomes ready in startMainActivity, so any later pass through here takes
        // the warm-boot branch.
        if (ServiceLocator.isReady()) {
            // warm boot

            Logger.debug(logTag, "warm-boot: Services are initialized. Skipping full init flow.");

            AuthService authService = ServiceLocator.authManager;
            boolean hasExpiredTokens = authService.hasExpiredTokens();
            boolean isNetworkChanged = ((VikiApplication) getApplicationContext()).isNetworkAvailable();
            // Either condition triggers silentLogin with the network flag passed on. Otherwise a
            // main start pending from a fresh login skips the refresh.
            if (hasExpiredTokens || isNetworkChanged) {
                Logger.info(logTag, "warm-boot: silentLogin start, hasExpiredTokens: " + hasExpiredTokens + ", isNetworkChanged: " + isNetworkChanged);
                pendingTask = authService.async().silentLogin(isNetworkChanged, false, false, loginSuccessCallback, loginFailureCallback);

            } else {
                if (mainStartPending) {
                    Logger.info(logTag, "warm-boot: starting main without refresh");
                    mainStartPending = false;
                    startMainActivity();

                } else {
                    Logger.info(logTag, "warm-boot: refreshLogin start");
                    pendingTask = authService.async().refreshLogin(true, loginSuccessCallback, loginFailureCallback);
                }
            }


        } else {
            // cold boot

            Logger.debug(logTag, "cold-boot: Service needs a full init flow()");
            stepLoggerSet.startTask("Bootstrap Init", true);

            AppUtils.refreshUserSettings();

            // Resets the parental-control comfort end timestamp to 0 on each cold boot.
            AppSettings.setParentalControlComfortEndTimestamp(0L);

            AuthService authService = ServiceLocator.authManager;
            authService.getTokenPrefetching().init();

            // The VOD-only flag is passed to the bootstrap load; success runs initiateServices and
            // failure shows the initialisation error.
            ServiceLocator.serviceRegistry.async().loadBootstrap(authService.isVodOnly(),
                    this::onBootstrapSuccess,
                    this::onBootstrapFailed);
        }
    }

    private void onRefreshLoginSuccess(Authentication o) {
        Logger.info(logTag, "warm-boot: refreshLogin success");
        startMainActivity();
    }

    private void onReplaceDeviceSuccess(Void o) {
        Logger.info(logTag, "warm-boot: replaceDevice success");
        startMainActivity();
    }

    private static void clearCaches(Void o) {
        ServiceLocator.sessionStore.clear();
    }

    @Override
    public NavigationManager getNavigationManager() {
        return navigator.getStack();
    }

    @Override
    public void onFragmentShown(Fragment fragment) {
        // Completes the FTV redirection: when a WelcomeFragment is shown while the flag is set,
        // the splash restarts.
        if (ftvUserPending && (fragment instanceof WelcomeFragment)) {
            ftvUserPending = false;
            showStartFragment(false);
        }
    }

    @Override
    protected void logoutAfterLoginError(ServiceException e) {
        // Logs the user out before showing the mapped error.
        AppUtils.logoutUser(false);
        showErrorScreen(e);
    }

    @Override
    protected void onLoginFinished() {
        // Marks a fresh login and restarts the splash with justLoggedIn true. The following
        // warm-boot pass sees mainStartPending and starts main without refreshLogin.
        super.onLoginFinished();
        mainStartPending = true;
        this.showStartFragment(true);
    }

    @Override
    public void onBackPressed() {
        // Overlays and bottom sheets get the back press first. Next come the fragment back stack,
        // then the navigator stack above index 1, then leaving the FTV redirection. Only after all
        // of these does the activity handle it itself.
        if (!FullScreenOverlay.handleBackPress(this)) {
            if (!BottomSheet.handleBackPress(this)) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else if (navigator.getCurrentIndex() > 1) {
                    navigator.obtainFragment(true, NavigationManager.TransitionType.SLIDE_AUTO);
                } else if (ftvUserPending && navigator.getCurrentIndex() == 1) {
                    ftvUserPending = false;
                    showStartFragment(false);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.applyOrientationLock(this);
        AppUtils.makeStatusBarTransparent(this);

        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), WindowInsetsManager.createInsetsListener(getWindow(), true, logTag));
        DownloadNotifications.getInstance().clearAll();

        ServiceLocator.asyncExecutor.async().disconnect(null, null);

        AppUtils.refreshUserSettings();

        // Base-class flags: receivers stay off during the splash, and needsRefresh is set to true,
        // which showSam3Error passes on.
        receiversEnabled = false;
        needsRefresh = true;

        // The navigator and appInitListener must exist before showStartFragment at the end of
        // onCreate, which uses both.
        navigator = new FragmentNavigator(getSupportFragmentManager(), android.R.id.content);
        navigator.getStack().setListener(this);
        appInitListener = new SplashFragment.InitListener() {
            @Override
            public void onSuccess(boolean justLoggedIn) {
                SplashActivity.this.appInitDone = true;
                // A configuration that forces an upgrade or drops this API level stops the start at its screen.
                ControlMetadata metadata = ServiceLocator.serviceRegistry.getControlMetadata();
                // A null metadata skips this check. An unsupported API level shows the
                // unsupported-OS screen even when a forced update is also needed; otherwise a
                // forced update shows the upgrade screen. Either way init stops here, and saved
                // crash logs are not sent.
                if (metadata != null && (metadata.isForceUpdateNeeded() || !metadata.isApiLevelSupported())) {
                    showErrorScreen(new ServiceException(metadata.isApiLevelSupported() ? ServiceException.StatusCode.FORCE_UPGRADE : ServiceException.StatusCode.UNSUPPORTED_OS));
                    return;
                }
                if (justLoggedIn) {
                    initiateServicesAndStartMain();
                } else {
                    // Without a fresh login, the welcome screen is shown and any deep link is
                    // opened 250 ms later.
                    showRetryFragment(this::onRetryClicked);
                    VikiApplication.getMainHandler().postDelayed(createDeepLinkRunnable(), 250L);

                    // The extra is removed after use, so a later splash pass does not push the
                    // redirection fragment again.
                    if (getIntent().hasExtra("logout_ftv_migrated")) {
                        ftvUserPending = true;
                        BaseSettings.clearSessionFlag();
                        getIntent().removeExtra("logout_ftv_migrated");
                        navigator.addFragment(new FtvRedirectionFragment(), NavigationManager.TransitionType.FADE);
                    }
                }

                VikiApplication application = (VikiApplication) getApplication();
                application.sendSavedCrashLogs();
            }

            private void onRetryClicked(View view) {
                openLoginScreen();
            }

            @Override
            public void onFailure(ServiceException e) {
                Logger.debug(logTag, "onAppInitFail(%s)", e);
                // Same backend-outage check as in showErrorScreen, applied to the raw init error.
                if (e.getMessage() != null && e.getMessage().contains(Sam3ServiceImpl.class.getSimpleName())) {
                    showSam3Error(e);
                } else {
                    showErrorScreen(e);
                }
            }
        };

        showStartFragment(false);

        // Parser logging stays on during start-up; startMainActivity switches it off.
        VsonParser.logParsing = true;
        SimpleParser.logParsing = true;

        stepLoggerSet.startTask("Splash Init", true);
    }

    @Override
    public void onHideProgress() {
        if (progressOverlay != null) {
            progressOverlay.dismissProgress();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Storing the new intent makes later getIntent calls in startMainActivity and
        // initiateDeepLinkProcess read it.
        setIntent(intent);

        processIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClosed() {
        // Clears the count left by a failed round before the splash restarts.
        pendingInitCount = 0;
        FullScreenOverlay.tryToClose(this);
        showStartFragment(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A missing metadata counts as no forced update and a supported API level.
        ControlMetadata metadata = ServiceLocator.serviceRegistry.getControlMetadata();
        boolean forceUpdateNeeded = metadata != null && metadata.isForceUpdateNeeded();
        boolean apiLevelSupported = metadata == null || metadata.isApiLevelSupported();

        // Returning to an initialised splash with a logged-in user jumps straight to MainActivity.
        // Otherwise a pending unsupported-OS or upgrade state is shown again, with unsupported OS
        // checked first.
        if (!forceUpdateNeeded && apiLevelSupported && appInitDone && ServiceLocator.authManager.isLoggedIn()) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();

        } else if (!apiLevelSupported && appInitDone) {
            showErrorScreen(new ServiceException(ServiceException.StatusCode.UNSUPPORTED_OS));

        } else if (forceUpdateNeeded && appInitDone) {
            showErrorScreen(new ServiceException(ServiceException.StatusCode.FORCE_UPGRADE));
        }
    }

    @Override
    public void onShowProgress() {
        // Each call creates a new progress fragment; only the latest one is kept for
        // onHideProgress.
        progressOverlay = new ProgressDialogFragment().showProgress(this);
    }

    @Override
    public void onStepLogged(String step, String time) {
        stepLog.append(step).append(": ").append(time).append("\n");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a running warm-boot login or device replacement, then stops all timing tasks.
        hu.sydator.commons.threading.TaskCanceller.cancelIfPossible(pendingTask);
        stepLoggerSet.stopAll();
    }

}
