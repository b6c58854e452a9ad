/*
 * Application class that sets up process-wide services and splits its work between process start
 * and the session callbacks it overrides from SessionApplication. onCreate installs the crypto
 * provider, settings, log cleanup, push messaging, analytics and a crash handler. It also creates
 * the network receiver, cast receiver and connectivity monitor, which onSessionStart registers and
 * starts and onSessionDuration unregisters and stops. A crash is sent at once on a background
 * thread, and if that fails it is saved in Settings so sendSavedCrashLogs can retry it.
 */
package de.meldalio.entertaintv.smartphone;

import app.core3.SessionApplication;
import app.core3.ViewUtils;

import cache.MemoryCache;

import connectivity.ConnectivityMonitor;

import app.core2.ContentMappings;

import app.core.RetryingFileDownloader;
import app.core.ServiceLocator;

import app.model.CrashInfo;
import app.model.ExtraInfo;

import app.download.DownloaderProvider;

import app.downloads.DownloadListManager;
import app.downloads.DownloadNotifications;

import app.logging.LogManager;

import rest.HttpResponse;

import app.di.ClimigTokenStore;

import app.network.NetworkUtils;

import resources.AppConfig;
import app.resources.ColorIds;

import time.Clock;

import tracking.SessionTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.moengage.firebase.MoEFireBaseHelper;
import com.moengage.pushbase.MoEPushHelper;

import logging.Logger;

import de.meldalio.entertaintv.downloadmanager.DownloadConfig;
import de.meldalio.entertaintv.downloadmanager.DownloadService;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AnalyticsService;
import de.meldalio.entertaintv.services.definition.AtiTracker;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.implementation.ConnectivityService;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiHitStorage;
import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.services.utils.FcmTokenHelper;
import de.meldalio.entertaintv.services.util.StepLogger;
import de.meldalio.entertaintv.smartphone.activities.MaintenanceModeActivity;
import de.meldalio.entertaintv.smartphone.cast.CastActionIntentReceiver;
import de.meldalio.entertaintv.smartphone.components.player.OfflineDrmHelper;
import de.meldalio.entertaintv.smartphone.service.DtDefaultConnectionCheckService;
import de.meldalio.entertaintv.smartphone.service.model.ati.AppVisibilityStatusHitParameters;
import de.meldalio.entertaintv.smartphone.utils.ActivityState;
import de.meldalio.entertaintv.smartphone.utils.ActivityVisibilityTracker;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.AtiStopJobService;
import de.meldalio.entertaintv.smartphone.utils.GlideImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.MoEngageHelper;
import de.meldalio.entertaintv.smartphone.utils.NetworkChangeReceiver;
import de.meldalio.entertaintv.smartphone.utils.PicassoImageLoader;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsManager;

import hu.sydator.commons.threading.Cancellable;

import java.security.Security;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.conscrypt.Conscrypt;

public class VikiApplication extends SessionApplication {

    private static final String TAG = VikiApplication.class.getSimpleName();
    /**
     * A Glide backend created at class load and returned by getDefaultLogger; onCreate separately
     * installs a Picasso loader as the ImageLoader instance.
     */
    private static final ImageLoader.Backend defaultLogger = new GlideImageLoader();
    /**
     * 86,400,000 ms; onCreate deletes channel and download logs older than this.
     */
    private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
    /**
     * Set to true in onSessionStart and false in onSessionDuration; configureDownloadService reads
     * it.
     */
    private static boolean inForeground;
    static Handler mainHandler;
    /**
     * Registered only between session start and end; on the maintenance broadcast it opens
     * MaintenanceModeActivity with the application context.
     */
    private final BroadcastReceiver maintenanceReceiver = new BroadcastReceiver() {@Override public void onReceive(Context context, Intent intent) {
        MaintenanceModeActivity.start(getAppContext(), true);
    }};


    private final BroadcastReceiver sqmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            // A broadcast without extras is ignored; missing single extras default to empty
            // strings and are still stored.
            if (b != null) {
                String sqmSubscriberId = b.getString("sqm_subscriber_id", "");
                String sqmSessionId = b.getString("sqm_session_id", "");
                Logger.info(TAG, "SQMListener received subscriberId: " + sqmSubscriberId + ", sessionId: " + sqmSessionId);
                ServiceLocator.storage.setSubscriberAndSession(sqmSubscriberId, sqmSessionId);
            }
        }
    };
    private final BroadcastReceiver idTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debugMessage("idTokenChangedReceiver called");
            // The returned Cancellable is kept so cancelPendingJobs can cancel the refresh when
            // the session ends; a newer broadcast overwrites the reference without cancelling the
            // earlier request.
            idTokenRequest = ClimigTokenStore.refreshIdToken();
        }
    };
    private NetworkChangeReceiver networkReceiver;
    private CastActionIntentReceiver castReceiver;
    private ConnectivityMonitor connectivityMonitor;
    private final ActivityVisibilityTracker lifecycleTracker = new ActivityVisibilityTracker();
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Installed in onCreate after the previous default handler is saved, so an uncaught exception
     * first starts crash reporting and then still reaches that previous handler.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = (thread, throwable) -> {
            handleUncaughtException(thread, throwable);
    };
    /**
     * Set in onCreate and put into each CrashInfo together with the crash time.
     */
    private long startTimestamp;
    private Cancellable idTokenRequest;
    private Cancellable sendCrashLogsJob;
    private final AtiTracker.AtiFailureListener atiFailureListener = new AtiTracker.AtiFailureListener() {
        // Both callbacks post to the main thread before requesting the localized text, so they may
        // be invoked from any thread.
        @Override public void onFailed() {
            getMainHandler().post(() -> reportFailure());
        }

        @Override
        public void onHitFailed(AtiHitStorage.Item item, HttpResponse response, Throwable e) {
            getMainHandler().post(() -> reportHitFailure(item, response, e));
        }

        private static void reportFailure() {
            LocalizedText.requestText("6000002", null);
        }

        private static void reportHitFailure(AtiHitStorage.Item item, HttpResponse response, Throwable e) {
            String atiHitItem = item != null ? "AtiHitItem= " + item.toString() : null;

            // Log only the first 50 characters of the item
            if (atiHitItem != null) {
                // Appends "..." even to shorter text: an 80-character item becomes its first 50
                // characters plus "...", and a 20-character one stays 20 characters plus "...".
                atiHitItem = atiHitItem.substring(0, Math.min(50, atiHitItem.length())) + "...";
            }

            final String responseIsSuccessFul = response != null ? "Response isSuccessFul= " + response.isSuccessful() : null;
            // Prefers the cause's description over that of the outer exception.
            final String internalException = e != null ? "Internal exception= " + (e.getCause() != null ? e.getCause().toString() : e.toString()) : null;

            ExtraInfo extraInfo = new ExtraInfo(atiHitItem, responseIsSuccessFul, internalException);

            LocalizedText.requestText("6000001", extraInfo);
        }

    };

    public static boolean isConnectivityOnline() {
        VikiApplication app = (VikiApplication) getAppContext();
        // Depends on connectivityMonitor, which is only created in onCreate.
        return app.connectivityMonitor.isOnline();
    }

    private static void configureDownloadService(DownloadConfig downloadConfig) {
        // Only a foreground app applies these settings; in the background the passed config is
        // left unchanged and only a log line is written.
        if(isInForeground()) {
            Logger.info("DownloadService", "App is in foreground");
            downloadConfig.setNetworkType(Settings.isMobileQualityNotLowest() ? 1 : 2)
            .setAutoStart(true)
            .setConnectionCheckService(DtDefaultConnectionCheckService.class)
            .setListManagerClass(DownloadListManager.class)
            .setApplicationId(AppConfig.applicationId)
            .setMaxParallelDownloads(1);
        } else {
            Logger.info("DownloadService", "App is NOT in foreground");
        }
    }


    private void sendImmediateCrashLog(final Throwable throwable) {
        CrashInfo crashInfo = new CrashInfo(throwable, Clock.getInstance().currentTimeMillis(), startTimestamp);
        try {
            // A false result and an exception are handled alike: the crash is kept in Settings so
            // sendSavedCrashLogs can retry it later.
            if (ServiceLocator.storage.getCrashReporter().sendCrashReport(crashInfo)) {
                AppUtils.logCrashMessage("Successfully sent immediate crash log: " + crashInfo);
            } else {
                AppUtils.logCrashMessage("Failed to send immediate crash log (reporting disabled): " + crashInfo);

                Settings.addCrashLog(crashInfo);
            }
        } catch (Exception ex) {
            AppUtils.logCrashMessage("Failed to send immediate crash log: " + crashInfo);

            Settings.addCrashLog(crashInfo);
        }
    }

    private void handleUncaughtException(final Thread thread, final Throwable throwable) {
        // send the log for the immediate crash in a background thread
        new Thread(() -> sendImmediateCrashLog(throwable)).start();
        // Called right after the sending thread starts, without waiting for it to finish.
        defaultExceptionHandler.uncaughtException(thread, throwable);
    }

    private static void identifyMoEngageUser(String token) {
        MoEFireBaseHelper.getInstance().passPushToken(getAppContext(), token);
    }


    private static void sendHeartbeat(final Authentication newAuthentication) {
        // The authentication passed by refreshLogin is not used; a successful refresh only
        // triggers one asynchronous heartbeat.
        ServiceLocator.huaweiService.heartbeat().triggerAsync(null, null);
    }

    private static void onLoginRefreshFailed(final ServiceException error) {
        // nothing
    }

    private static void onCrashLogsSent(final int numberOfCrashLogs, final Integer numberOfSentLogs) {
        // numberOfSentLogs is unboxed for these checks; with 3 saved logs, 3 sent logs reports
        // full success, 2 logs "Sent only 2 crash logs out of 3", and 0 reports that 3 remain.
        if (numberOfSentLogs == numberOfCrashLogs) {
            AppUtils.logCrashMessage("Successfully sent all saved logs");
        } else if (numberOfSentLogs > 0) {
            AppUtils.logCrashMessage("Sent only " + numberOfSentLogs + " crash logs out of " + numberOfCrashLogs);
        } else {
            AppUtils.logCrashMessage("Couldn't send any crash logs. Still remaining: " + numberOfCrashLogs);
        }
    }

    private static void onCrashLogSent(final List<CrashInfo> crashLogList, final CrashInfo sentInfo) {
        // Each sent item is removed from the list, and the rest is saved at once, so logs sent
        // before an interruption stay out of the stored list.
        crashLogList.remove(sentInfo);
        Settings.setCrashLogs(crashLogList);

        AppUtils.logCrashMessage("Successfully sent saved crash log: " + sentInfo);
    }

    private void configureNtpServer() {
        // Once the clock is synchronized, the server is not changed again.
        if (Clock.getInstance().isSynchronized())
            return;

        final AuthService authService = ServiceLocator.authManager;
        // Uses the NTP domain from the current authentication when every step of that chain is
        // present and the domain is non-empty; otherwise it falls back to a fixed public time
        // server.
        if (authService.getAuthentication() != null && authService.getAuthentication().getHuaweiDTAuthenticate() != null
                && !TextUtils.isEmpty(authService.getAuthentication().getHuaweiDTAuthenticate().getNtpdomain())) {

            Clock.getInstance().setNtpServer(authService.getAuthentication().getHuaweiDTAuthenticate().getNtpdomain());
        } else {
            Clock.getInstance().setNtpServer("time.apple.com");
        }
    }

    private void registerConnectivityReceivers() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Above API 33 the exported flag is passed explicitly; the cast receiver is skipped on
        // Huawei, matching onCreate, which never creates it there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            getAppContext().registerReceiver(networkReceiver, filter, RECEIVER_EXPORTED);
            if (!AppUtils.isHuawei())
                getAppContext().registerReceiver(castReceiver, filter, RECEIVER_EXPORTED);
        } else {
            getAppContext().registerReceiver(networkReceiver, filter);
            if (!AppUtils.isHuawei())
                getAppContext().registerReceiver(castReceiver, filter);
        }
    }

    public static void setInForeground(final boolean foreground) {
        inForeground = foreground;
    }

    private void cancelIdTokenRequest() {
        if (idTokenRequest != null) {
            idTokenRequest.cancel();
        }
    }

    private void cancelSendCrashLogs() {
        if (sendCrashLogsJob != null) {
            sendCrashLogsJob.cancel();
        }
    }

    private void cancelPendingJobs() {
        cancelIdTokenRequest();
        cancelSendCrashLogs();
    }

    private void onAppForeground() {
        Logger.info("DownloadService", "App gets to foreground");
        // configureDownloadService reads isInForeground, so onSessionStart sets the flag before
        // calling this.
        ServiceLocator.downloadManager.configure(VikiApplication::configureDownloadService);
    }

    public static ImageLoader.Backend getDefaultLogger() {
        return defaultLogger;
    }

    public static Handler getMainHandler() {
        if (null == mainHandler) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    public static NetworkCapabilities getNetworkCapabilities() {
        VikiApplication app = (VikiApplication) getAppContext();
        return app.connectivityMonitor.getNetworkCapabilities();
    }

    public static long getStartTimestamp() {
        final VikiApplication app = (VikiApplication) getAppContext();
        return app.startTimestamp;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public void sendSavedCrashLogs() {
        // Cancels any earlier send job before starting a new one.
        cancelSendCrashLogs();

        final List<CrashInfo> crashLogList = Settings.getCrashLogs();
        // A null list from Settings counts as zero logs.
        final int numberOfCrashLogs = crashLogList == null ? 0 : crashLogList.size();

        if (numberOfCrashLogs > 0) {
            AppUtils.logCrashMessage("Trying to send saved crash logs");

            // The async job reports each sent item through onCrashLogSent and the final count
            // through onCrashLogsSent, and it passes errors to Logger.error.
            sendCrashLogsJob = ServiceLocator.storage.getCrashReporter().async().sendCrashReports(Settings.getCrashLogs(),
                    numSent -> onCrashLogsSent(numberOfCrashLogs,numSent),
                    Logger::error,
                    sentItem -> onCrashLogSent(crashLogList, sentItem));

        } else {
            AppUtils.logCrashMessage("No crash logs to send");
        }
    }

    public void setNetworkListener(ContentMappings.SessionType changeListener) {
        // Does nothing until onCreate has created the receiver.
        if (networkReceiver != null) {
            networkReceiver.setConnectionType(changeListener);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Logger.debug(TAG, "attachBaseContext()");
        // attachBaseContext runs before onCreate, so the token store is initialised before
        // anything onCreate starts.
        ClimigTokenStore.init(this, base);
    }

    @Override
    protected void onSessionStart() {
        super.onSessionStart();
        // Set before onAppForeground so that configureDownloadService sees the app as being in the
        // foreground.
        setInForeground(true);

        configureNtpServer();

        onAppForeground();

        // Also called in onCreate; onSessionDuration destroys it, so each session start
        // initialises it again.
        ConnectivityService.getInstance().init(this);

        // register the file log appenders
        LogManager.getInstance().addDefaultAppender("Channel", "channel", "channel");
        LogManager.getInstance().addDefaultAppender("Auth", "auth", "auth");
        LogManager.getInstance().addDefaultAppender("Download", "download", "download");

        // Forwards each log call to LogManager and adds the throwable's stack trace to the
        // message; Logger.removeListeners in onSessionDuration removes it again.
        Logger.addListener(new Logger.Listener() {
            @Override
            public void onLog(String tag, int priority, Throwable throwable, String format, Object... args) {
                String message = format;

                if (throwable != null) {
                    message += Log.getStackTraceString(throwable);
                }

                LogManager.getInstance().log(tag, message);
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(maintenanceReceiver, new IntentFilter("broadcast.maintenance.mode.on"));
        LocalBroadcastManager.getInstance(this).registerReceiver(sqmReceiver, new IntentFilter("broadcast.sqm.data"));

        SessionTracker.start(getAppContext());

        ServiceLocator.controlMetadataLoader.usage().start();

        final EntertainTvServices huaweiService = ServiceLocator.huaweiService;
        huaweiService.dataVersion().start();
        ServiceLocator.contentProvider.start();
        ServiceLocator.sessionStore.start();

        // Heartbeat and login refresh start only when ServiceLocator reports ready; a successful
        // refresh then fires one extra heartbeat through sendHeartbeat.
        if (ServiceLocator.isReady()) {
            huaweiService.heartbeat().start();
            ServiceLocator.authManager.async().refreshLogin(false, VikiApplication::sendHeartbeat, VikiApplication::onLoginRefreshFailed);
        }

        final AnalyticsService analyticsService = ServiceLocator.analyticsService;
        analyticsService.start();

        // Uses the receivers and monitor created in onCreate; onSessionDuration unregisters and
        // stops them.
        registerConnectivityReceivers();
        connectivityMonitor.start();

        analyticsService.ati().setOnFailedListener(atiFailureListener);
        // For a logged-in user only, the offline state is taken from the monitor started just
        // above, and then the foreground visibility hit is sent.
        if (ServiceLocator.authManager.isLoggedIn()) {
            analyticsService.ati().setNetworkConnectionIsOffline(!isConnectivityOnline());
            analyticsService.ati().handleEvent(EventHit.APP_VISIBILITY_CHANGE, new AppVisibilityStatusHitParameters(AppVisibilityStatusHitParameters.Type.APP_IN_FOREGROUND));
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(idTokenReceiver, new IntentFilter("broadcast.id.token.changed"));

        // A new player session id is drawn only when no player exists, so a player that is still
        // running keeps its id.
        if (WindowInsetsManager.getInstance().getPlayerState() == ActivityState.NOT_EXIST)
            AppSettings.generateSessionId();
    }

    @Override
    protected void onSessionDuration(long duration) {
        setInForeground(false);
        // Divides by 1000 and truncates, so 90500 becomes 90.
        ServiceLocator.controlMetadataLoader.usage().stop(((int) (duration / 1000L)));

        final EntertainTvServices huaweiService = ServiceLocator.huaweiService;
        huaweiService.heartbeat().stop();
        huaweiService.dataVersion().stop();
        ServiceLocator.contentProvider.stop();
        ServiceLocator.sessionStore.stop();

        ServiceLocator.deviceHelper.stop();
        AtiStopJobService.schedule(getAppContext());

        LocalBroadcastManager.getInstance(this).unregisterReceiver(maintenanceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sqmReceiver);

        unregisterReceiver(networkReceiver);
        // castReceiver is skipped on Huawei, as in registerConnectivityReceivers.
        if (!AppUtils.isHuawei())
            unregisterReceiver(castReceiver);

        connectivityMonitor.stop();
        // The download connection check keeps running while any download is active.
        if (!DownloadListManager.getInstance().hasActiveDownloads(ServiceLocator.downloadManager.getDownloads())) {
            DownloadService.stopConnectionCheck(this, DownloadListManager.getInstance());
        }

        // remove the file log appenders
        LogManager.getInstance().removeAppender("Channel");
        LogManager.getInstance().removeAppender("Auth");

        Logger.removeListeners();

        // Cancels the id token refresh and the crash log send job so that neither reports back
        // after the session has ended.
        cancelPendingJobs();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(idTokenReceiver);

        ConnectivityService.getInstance().destroy();
        super.onSessionDuration(duration);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Below Android 10, Conscrypt is inserted at position 1, which makes it the preferred
        // security provider for the process.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Security.insertProviderAt(Conscrypt.newProvider(), 1);
        }

        ConnectivityService.getInstance().init(this);

        Logger.setEnabled(false);
        StepLogger.setEnabled(false);

        // With the current time at N ms, the cutoff for log deletion is N - 86,400,000.
        final long oldestAllowed = Clock.getInstance().currentTimeMillis() - ONE_DAY_MILLIS;

        // set up the file logs
        LogManager.getInstance().setBasePath(getCacheDir().getAbsolutePath());

        // remove old logs
        LogManager.getInstance().deleteOlderThan("channel", oldestAllowed);
        LogManager.getInstance().deleteOlderThan("download", oldestAllowed);

        // Must run before the isAppEnabled check and the other Settings reads below.
        Settings.init(this);

        AppUtils.getUserAgent();

        // When the app-enabled marker is missing, cached data and all settings are wiped, and then
        // the marker is set.
        if (!Settings.isAppEnabled()) {
            AppUtils.clearAppCache(getAppContext());
            Settings.clearAll();
            Settings.setAppEnabled();
        }

        ServiceLocator.authManager.checkOldRefreshTokenInstance();
        AppUtils.initGridAssets(getAppContext());

        // The token fetch completes asynchronously; on success FcmTokenHelper stores the token and
        // passes it to identifyMoEngageUser.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(FcmTokenHelper.getFcmToken(VikiApplication::identifyMoEngageUser));
        MoEngageHelper.getInstance().initialize(this, Settings.isMoEngageEnabled());
        // The push listeners are registered only when Google Play services are available;
        // otherwise a log line is written.
        if(AppUtils.isGooglePlayServicesAvailable()){
            MoEPushHelper.getInstance().registerMessageListener(new MoEngageHelper.MoEngagePushListener());
            MoEFireBaseHelper.getInstance().addNonMoEngagePushListener(new MoEngageHelper.FallbackPushListener());
        }else{
            Logger.info(TAG, "MoEngage is not available could not be initialised!!!");
        }

        ServiceLocator.analyticsService.adjust().init();

        DownloaderProvider.DEFAULT.setFactory(new RetryingFileDownloader.DownloaderFactory());

        configureNtpServer();

        // Set before the crash handler is installed, so every CrashInfo it builds carries a start
        // time.
        startTimestamp = Clock.getInstance().currentTimeMillis();
        ServiceLocator.storage.getHeartbeatReporter().getLoginStats().setTimeOfLastBoot(startTimestamp);

        // The previous handler must be read before it is replaced, since handleUncaughtException
        // hands each crash on to it.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        DownloadNotifications.getInstance().clearAll();
        ImageLoader.setInstance(new PicassoImageLoader(this));

        ViewUtils.setOverscrollColor(getAppContext(), getAppContext().getResources().getColor(ColorIds.primary, null));
        MemoryCache.setMaxSize(50);

        registerActivityLifecycleCallbacks(lifecycleTracker);

        // These objects are created only here, and onSessionStart registers and starts them, so it
        // relies on onCreate having run.
        networkReceiver = new NetworkChangeReceiver(NetworkUtils.getConnectionType(getApplicationContext()));
        connectivityMonitor = new ConnectivityMonitor(getApplicationContext(), null);
        if (!AppUtils.isHuawei())
            castReceiver = new CastActionIntentReceiver();

        OfflineDrmHelper.checkOfflineDrmKeysValidity();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.info(TAG, "onLowMemory() - triggered");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.info(TAG, "onTrimMemory(level: " + level +") - triggered");
    }

    public boolean isNetworkAvailable() {
        // Delegates to the network receiver created in onCreate.
        return networkReceiver.isAccessNameChanged();
    }

}
