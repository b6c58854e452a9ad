/*
 * Builds and holds the app's service singletons as static fields, all created once in the static
 * initializer when ServiceLocator is first used. Construction follows dependency order: storage
 * and the control metadata loader come first, the auth manager and content services build on them,
 * and the channel config registry combines them. settingsProvider is the ServiceConfig handed to
 * the auth manager, the EntertainTvServices instance and the Vodas service. Most of its getters
 * read from serviceRegistry, usually its control metadata, at call time. A synchronized ready flag
 * is exposed for callers, and clearCaches empties several services' caches without replacing any
 * instance.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;
import app.details.LandingFragment;
import app.details.SearchFragment;
import app.downloads.DownloadListManager;
import logging.Logger;
import app.modules.ContentModule;
import app.modules.ListModule;
import app.services.AsyncExecutor;
import app.services.CapabilityChecker;
import app.services.ChannelConfig;
import app.services.ContentProvider;
import app.services.DeviceInfoService;
import app.services.NotificationService;
import app.services.SessionStore;
import app.services.SqmInfoHolder;
import app.services.SessionService;
import app.telemetry.SqmServiceImpl;
import epg.EpgFragment;

import de.meldalio.entertaintv.downloadmanager.DownloadManager;
import de.meldalio.entertaintv.services.ServiceConstants;
import de.meldalio.entertaintv.services.definition.AnalyticsService;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.DeviceService;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.definition.OfflineModeListener;
import de.meldalio.entertaintv.services.definition.ServiceConfig;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.implementation.AnalyticsServiceImpl;
import de.meldalio.entertaintv.services.implementation.AuthManagerImpl;
import de.meldalio.entertaintv.services.implementation.DcpServiceImpl;
import de.meldalio.entertaintv.services.implementation.HuaweiServiceImpl;
import de.meldalio.entertaintv.services.implementation.OfflineModeServiceImpl;
import de.meldalio.entertaintv.services.implementation.VodasServiceImpl;
import de.meldalio.entertaintv.services.model.analytics.TrackingEvent;
import de.meldalio.entertaintv.services.model.auth.LoginA1Params;
import de.meldalio.entertaintv.services.model.auth.TokenScopesToPrefetch;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDfcc;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.LastPlayedLoader;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.MyMoviesLoader;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.NowOnTvLoader;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.RecordingsLoader;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.WatchlistLoader;
import de.meldalio.entertaintv.smartphone.service.implementation.ChannelConfigImpl;
import de.meldalio.entertaintv.smartphone.service.implementation.ControlMetadataLoader;
import de.meldalio.entertaintv.smartphone.service.implementation.DownloadNotifier;
import de.meldalio.entertaintv.smartphone.service.implementation.FeatureAccessChecker;
import de.meldalio.entertaintv.smartphone.service.implementation.HeartBeatScheduler;
import de.meldalio.entertaintv.smartphone.service.implementation.MaintenanceModeChecker;
import de.meldalio.entertaintv.smartphone.service.implementation.MqttDcpService;
import de.meldalio.entertaintv.smartphone.service.implementation.OAuthLoginHandler;
import de.meldalio.entertaintv.smartphone.service.implementation.PurchaseFlow;
import de.meldalio.entertaintv.smartphone.service.implementation.ServiceErrorHandler;
import de.meldalio.entertaintv.smartphone.service.implementation.YouboraTracker;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceInfo;

import java.util.List;

public class ServiceLocator
{
    /**
     * Starts false and changes only through setReady; both accessors lock on the ServiceLocator
     * class, so a value set on one thread is seen by readers on others.
     */
    private static boolean ready = false;

    public static synchronized boolean isReady()
    {
        return ready;
    }

    public static synchronized void setReady(boolean ready)
    {
        ServiceLocator.ready = ready;
    }

    /**
     * Logs the value it returns, which becomes the metadata loader's path in the static block.
     */
    private static String getGid()
    {
        Logger.log("GID:" + "");
        return "";
    }

    /**
     * Initialized before the static block runs, because static initializers execute in textual
     * order. Its methods reach serviceRegistry and authManager only when called, so none of them
     * may run before those fields are assigned below.
     */
    public static ServiceConfig settingsProvider = new ServiceConfig()
    {
        private void logErrorEvent(TrackingEvent event)
        {

        }

        private void logEvent(TrackingEvent event)
        {

        }

        @Override
        public boolean isEnabledFor(String serviceId, boolean defaultValue)
        {
            return ServiceLocator.serviceRegistry.isEnabledFor(serviceId, defaultValue);
        }

        @Override
        public int getBatchSize()
        {
            // The value is the EPG request read timeout in seconds; it falls back to 10 when the
            // metadata or its EPG sync parameters are missing.
            ControlMetadata controlMetadata = ServiceLocator.serviceRegistry.getControlMetadata();

            return controlMetadata != null && controlMetadata.getEpgSyncParameters() != null
                    ? controlMetadata.getEpgSyncParameters().getEpgRequestReadTimeoutSeconds()
                    : 10;
        }

        @Override
        public int getTimeoutMillis()
        {
            ControlMetadata controlMetadata = ServiceLocator.serviceRegistry.getControlMetadata();
            // The authenticate communication timeout is used only when it is positive; with 0, or
            // with no metadata or login parameters, the interface default is returned.
            int def = ServiceConfig.super.getTimeoutMillis();

            return controlMetadata != null && controlMetadata.getLoginNetworkParams() != null
                    && controlMetadata.getLoginNetworkParams().getEpgDTAuthenticateCommunicationTimeout() > 0
                    ? controlMetadata.getLoginNetworkParams().getEpgDTAuthenticateCommunicationTimeout() : def;
        }

        @Override
        public long getLastRefreshTime()
        {
            // This getter and the later single-line ones call getControlMetadata() without a null
            // check, so they expect control metadata to be available when called.
            return ServiceLocator.serviceRegistry.getControlMetadata().getDefaultTarpitTime();
        }

        @Override
        public void sendTrackingEvent(TrackingEvent event)
        {
            // Null events are dropped; the rest are routed by isErrorEvent() to the error or the
            // normal logging path.
            if (event == null)
            {
                return;
            }

            if (event.isErrorEvent())
            {
                logErrorEvent(event);
            }
            else
            {
                logEvent(event);
            }
        }

        @Override
        public int getMaxAttempts()
        {
            return ServiceLocator.serviceRegistry.getControlMetadata().getDataVersionRateMins();
        }

        @Override
        public int getRetryCount()
        {
            return ServiceLocator.serviceRegistry.getControlMetadata().getEpgMaxRetryCount();
        }

        @Override
        public String getDeviceName()
        {
            return DeviceInfo.getSanitizedDeviceName();
        }

        @Override
        public String[] getAllowedHosts()
        {
            return ServiceLocator.serviceRegistry.getControlMetadata().getStbDeviceTypes();
        }

        @Override
        public String getClientVersion()
        {
            return ServiceLocator.serviceRegistry.getControlMetadata().getDefaultIptvChannelNamespace();
        }

        @Override
        public double getSampleRate()
        {
            return ServiceLocator.serviceRegistry.getControlMetadata().getTokenPrefetchAndRetryRandomPercentage();
        }

        @Override
        public TokenScopesToPrefetch getTokenScopes()
        {
            return ServiceLocator.serviceRegistry.getControlMetadata().getTokenScopesToPrefetch();
        }

        @Override
        public String getBaseUrl()
        {
            ControlMetadata m = ServiceLocator.serviceRegistry.getControlMetadata();
            // The authenticated user's group selects the namespace; when the group is null, "*" is
            // passed to getDefaultOttChannelNamespace instead.
            String platformId = ServiceLocator.authManager.getAuthentication().getHuaweiDTAuthenticate().getUserGroup();

            return m.getDefaultOttChannelNamespace(platformId != null ? platformId : "*");
        }

        @Override
        public String getEpgHost()
        {
            HuaweiDfcc dfcc = ServiceLocator.authManager.getDfcc();

            // Yields "appname=" plus the DFCC app name, or "appname=vod" when the auth manager has
            // no DFCC.
            return String.format("appname=%s", dfcc != null ? dfcc.getAppName() : "vod");
        }

        @Override
        public String getUserAgent()
        {
            return ServiceLocator.serviceRegistry.getControlMetadata().getSam3ClientId();
        }

        @Override
        public String getOsVersion()
        {
            // The prefix depends on tablet detection, and spaces in the model become underscores,
            // e.g. a phone with model "Model X 2" gives "ACC:AndroidPhone:Model_X_2".
            return (AppUtils.isTablet() ? "ACC:AndroidTab:" : "ACC:AndroidPhone:")
                    + Build.MODEL.replace(" ", "_");
        }

        @Override
        public boolean isWhitelisted(String whitelistKey)
        {
            // Same check as isEnabledFor, with false passed as the default value.
            return isEnabledFor(whitelistKey, false);
        }

        @Override
        public String getClientId()
        {
            return ServiceConstants.PLATFORM_ID;
        }

        @Override
        public double getTimeoutFactor()
        {
            return ServiceLocator.serviceRegistry.getControlMetadata().getTokenPrefetchEndOfRetryPercentage();
        }

        @Override
        public String getPlatformName()
        {
            ChannelConfig registry = ServiceLocator.serviceRegistry;
            // Reads the metadata twice, once for the log line and once for the returned value.
            Logger.log("EDM host Base url: " + registry.getControlMetadata().getEdmHostBaseUrl());

            return registry.getControlMetadata().getEdmHostBaseUrl();
        }

        @Override
        public int getMaxQueueSize()
        {
            ControlMetadata controlMetadata = ServiceLocator.serviceRegistry.getControlMetadata();

            // The value is the EPG connect timeout in seconds; it falls back to 20 when the
            // metadata or its EPG sync parameters are missing.
            return controlMetadata != null && controlMetadata.getEpgSyncParameters() != null
                    ? controlMetadata.getEpgSyncParameters().getEpgRequestConnectTimeoutSeconds()
                    : 20;
        }

        @Override
        public double getBackoffFactor()
        {
            return ServiceLocator.serviceRegistry.getControlMetadata().getTokenPrefetchAndRetryPercentage();
        }

        @Override
        public int getMaxConcurrentRequests()
        {
            return ServiceLocator.serviceRegistry.getControlMetadata().getEpgRetryCoolDown();
        }

        @Override
        public List<String> getChannelIds()
        {
            return ServiceLocator.serviceRegistry.getControlMetadata().getLegacyTerminalTypes();
        }

        @Override
        public LoginA1Params getLoginParams()
        {
            // The same login parameters object that getTimeoutMillis reads its authenticate
            // timeout from.
            return ServiceLocator.serviceRegistry.getControlMetadata().getLoginNetworkParams();
        }
    };

    /**
     * Each final service field is assigned exactly once in the static block below and cannot be
     * reassigned later.
     */
    public static final ControlMetadataLoader controlMetadataLoader;

    public static final SessionService storage;

    public static final SessionStore sessionStore;

    public static final OfflineModeListener offlineMode;

    public static final AuthService authManager;

    public static final EntertainTvServices huaweiService;

    public static final VodasService vodasService;

    public static final SqmInfoHolder cacheService;

    public static final ContentProvider contentProvider;

    public static final ChannelConfig serviceRegistry;

    public static final ViewBuilderRegistry moduleLoader;

    public static final CapabilityChecker sessionManager;

    public static final AnalyticsService analyticsService;

    public static final DownloadManager downloadManager;

    public static final NotificationService notificationService;

    public static final DeviceInfoService deviceInfoService;

    public static final DeviceService dcpService;

    /**
     * The annotation silences Android lint's NewApi check for this field.
     */
    @SuppressLint("NewApi")
    public static final AsyncExecutor asyncExecutor;

    public static final YouboraTracker deviceHelper;

    static
    {
        // Class initialization needs the application context here; the device id is handed to the
        // metadata loader.
        String did = DeviceIdProvider.getDeviceId(SessionApplication.getAppContext());

        // The host can be overridden with the app.config.host system property; otherwise the
        // built-in default host is used.
        controlMetadataLoader = new ControlMetadataLoader(
                System.getProperty("app.config.host", "https://api.eu.one.accedo.tv"),
                "YOUR_ACCEDO_APP_ID",
                did).withPath(getGid());
        storage = new SqmServiceImpl();
        // storage is shared by sessionStore and cacheService, so it is built before both.
        sessionStore = new HeartBeatScheduler(storage);
        offlineMode = new OfflineModeServiceImpl();
        // The auth manager and the EntertainTvServices instance receive the same identifier string
        // and settingsProvider; the Vodas service then wraps the EntertainTvServices instance.
        authManager = new AuthManagerImpl(settingsProvider, "MS03P00001", offlineMode);
        huaweiService = new HuaweiServiceImpl(authManager, "MS03P00001", settingsProvider);
        vodasService = new VodasServiceImpl(huaweiService, settingsProvider);
        cacheService = new ServiceErrorHandler(storage);
        contentProvider = new MaintenanceModeChecker(controlMetadataLoader);

        // Built only after all five of its dependencies exist; from here on, settingsProvider's
        // getters can reach control metadata through it.
        serviceRegistry = new ChannelConfigImpl(controlMetadataLoader, authManager, vodasService, contentProvider, cacheService);
        // Builders are checked in the order added, and the first one whose canBuild accepts an
        // item builds it. This order therefore decides which factory wins when several match.
        moduleLoader = new ViewBuilderRegistry()
            .addFragmentBuilder(new EpgFragment.EpgFragmentFactory())
            .addFragmentBuilder(new SearchFragment.SearchFragmentFactory())
            .addFragmentBuilder(new LandingFragment.MenuFragmentFactory())
            .addWidgetBuilder(new ContentModule.Factory())
            .addWidgetBuilder(new ListModule.Factory())
            .addWidgetBuilder(new NowOnTvLoader.NowOnTvFactory())
            .addWidgetBuilder(new WatchlistLoader.WatchlistFactory())
            .addWidgetBuilder(new RecordingsLoader.RecordingsLoaderFactory())
            .addWidgetBuilder(new LastPlayedLoader.LastPlayedLoaderFactory())
            .addWidgetBuilder(new MyMoviesLoader.MyMoviesLoaderFactory());

        // Needs both the auth manager and the registry, so it is created after serviceRegistry.
        sessionManager = new FeatureAccessChecker(authManager, serviceRegistry);
        analyticsService = new AnalyticsServiceImpl();
        Context context = SessionApplication.getAppContext();
        downloadManager = new DownloadNotifier(context, DownloadListManager.getInstance());
        notificationService = new PurchaseFlow();
        deviceInfoService = new OAuthLoginHandler();
        // device() is called on the EntertainTvServices instance built earlier, so this line must
        // stay below it.
        dcpService = new DcpServiceImpl(authManager, huaweiService.device());
        asyncExecutor = new MqttDcpService();
        deviceHelper = new YouboraTracker();
    }

    /**
     * Clears cached data across the Huawei, Vodas and DCP services and disconnects the async executor
     * state.
     */
    public static void clearCaches()
    {
        // Only caches are cleared and the executor disconnected; every static instance stays the
        // same, so references held elsewhere remain valid.
        EntertainTvServices huawei = huaweiService;
        huawei.channel().all().clearCache();
        huawei.settings().clearCache();
        huawei.pvr().clearPvrCache();
        vodasService.bookmark().clearCache();
        dcpService.clearCache();
        asyncExecutor.async().disconnect(null, null);
    }
}
