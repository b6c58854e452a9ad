package de.meldalio.entertaintv.services.implementation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import app.core3.Callback;
import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;
import app.url.UrlBuilder;
import backends.StandInServers;
import de.meldalio.entertaintv.services.ServiceConstants;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.DeviceService;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.definition.OfflineModeListener;
import de.meldalio.entertaintv.services.definition.ServiceConfig;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.auth.LoginA1Params;
import de.meldalio.entertaintv.services.model.auth.TokenScopesToPrefetch;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDfcc;
import de.meldalio.entertaintv.services.model.huawei.HuaweiInit;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;
import de.meldalio.entertaintv.services.util.CryptoUtil;
import de.meldalio.entertaintv.services.utils.BaseSettings;

/**
 * The services as app/core/ServiceLocator builds them (same classes, same arguments), against the
 * stand-in servers; the settings come from the configuration service's metadata as ServiceLocator's
 * settingsProvider reads them. The boot and the sign-in follow the splash screen and the login
 * handler: boot flow, VOD bootstrap, then PKCE authorization, code exchange and login.
 */
class StandInServices {

    final StandInServers servers;
    final JsonObject metadata;
    final AuthService authManager;
    final EntertainTvServices huaweiService;
    final VodasService vodasService;
    final DeviceService dcpService;

    StandInServices() throws IOException {
        this(StandInServers.start(0));
    }

    /** A new installation of the app (this device's app storage wiped) against the given servers. */
    StandInServices(StandInServers servers) throws IOException {
        Context context = SessionApplication.getAppContext();
        for (File file : context.getFilesDir().listFiles()) {
            file.delete();
        }
        context.getSharedPreferences("device_id", Context.MODE_PRIVATE).edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        ReflectionHelpers.setStaticField(DeviceIdProvider.class, "deviceId", null);
        // then as the application's onCreate does
        ReflectionHelpers.setStaticField(BaseSettings.class, "instance", null);
        BaseSettings.init(context);
        ConnectivityService.getInstance().destroy();
        ConnectivityService.getInstance().init(context);
        setOnline(true);
        this.servers = servers;
        try (InputStream in = new URL(servers.getBaseUrl() + "/metadata/").openStream()) {
            metadata = new Gson().fromJson(new String(in.readAllBytes()), JsonObject.class);
        }
        ServiceConfig settingsProvider = new Settings();
        OfflineModeListener offlineMode = new OfflineModeServiceImpl();
        authManager = new AuthManagerImpl(settingsProvider, "MS03P00001", offlineMode);
        huaweiService = new HuaweiServiceImpl(authManager, "MS03P00001", settingsProvider);
        vodasService = new VodasServiceImpl(huaweiService, settingsProvider);
        dcpService = new DcpServiceImpl(authManager, huaweiService.device());
    }

    /** The boot of the splash screen: guest session, customize config, sign-in discovery, VOD bootstrap. */
    HuaweiInit boot() throws Exception {
        HuaweiInit init = authManager.bootFlow(true, false);
        vodasService.initializeBootstrap(init, authManager.getConfig().getUserAgent());
        return init;
    }

    /** Boot, then sign the test user in as the login handler does (the browser step done over HTTP). */
    Authentication signIn() throws Exception {
        HuaweiInit init = boot();
        String verifier = CryptoUtil.generateOauthCodeVerifier();
        String nonce = CryptoUtil.generateNonce();
        UrlBuilder url = new UrlBuilder(authManager.getEndpointAuthorization())
                .addQueryParam("client_id", authManager.getConfig().getUserAgent())
                .addQueryParam("redirect_uri", "ngtvapp://return/login")
                .addQueryParam("response_type", "code")
                .addQueryParam("code_challenge", CryptoUtil.generateOauthCodeChallenge(verifier))
                .addQueryParam("code_challenge_method", "S256")
                .addQueryParam("scope", "openid offline_access")
                .addQueryParam("nonce", nonce);
        HttpURLConnection browser = (HttpURLConnection) new URL(url.toString()).openConnection();
        browser.setInstanceFollowRedirects(false);
        String code = browser.getHeaderField("Location").replaceFirst(".*[?&]code=([^&]*).*", "$1");
        Sam3Tokens tokens = authManager.getTokens(code, verifier, init);
        return authManager.login(tokens, nonce);
    }

    /**
     * Calls one of the services' callback methods and waits for its answer, the result or the
     * exception, running the main looper as the screens wait on it.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static <T> T await(BiConsumer<Callback, Callback> call) {
        Object[] answer = new Object[1];
        boolean[] done = new boolean[1];
        call.accept(r -> { answer[0] = r; done[0] = true; }, e -> { answer[0] = e; done[0] = true; });
        for (long end = System.currentTimeMillis() + 10_000; !done[0] && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        return (T) answer[0];
    }

    /** The device's network: on, or off as in flight mode (and the hosts unreachable). */
    void setOnline(boolean online) {
        ConnectivityManager network = SessionApplication.getAppContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online ? internet : null);
        if (!online) {
            shadowOf(network).setActiveNetworkInfo(null);
        }
    }

    void stop() {
        authManager.getTokenPrefetching().stop();
        servers.stop();
    }

    /** ServiceLocator.settingsProvider, reading the metadata as ControlMetadata gives it. */
    private class Settings implements ServiceConfig {
        private final LoginA1Params loginParams = new LoginA1Params();

        @Override public boolean isEnabledFor(String serviceId, boolean defaultValue) { return false; }
        @Override public long getLastRefreshTime() { return metadata.get("defaultTarpitTime").getAsLong() * 1000L; }
        @Override public int getMaxAttempts() { return metadata.get("getDataVersionRateMins").getAsInt(); }
        @Override public int getRetryCount() { return metadata.get("epgMaxRetryCount").getAsInt(); }
        @Override public String getDeviceName() { return Build.MODEL; }
        @Override public String[] getAllowedHosts() { return new Gson().fromJson(metadata.get("stbDeviceTypes"), String[].class); }
        @Override public String getClientVersion() { return metadata.get("defaultIptvChannelNamespace").getAsString(); }
        @Override public double getSampleRate() { return 0.01; }
        @Override public double getTimeoutFactor() { return 0.05; }
        @Override public double getBackoffFactor() { return 0.01; }
        @Override public int getMaxConcurrentRequests() { return metadata.get("epgRetryCooldown").getAsInt(); }

        @Override public TokenScopesToPrefetch getTokenScopes() {
            return new Gson().fromJson(metadata.get("tokenScopesToPrefetch"), TokenScopesToPrefetch.class);
        }

        @Override public String getBaseUrl() {
            String platformId = authManager.getAuthentication().getHuaweiDTAuthenticate().getUserGroup();
            JsonObject namespaces = metadata.getAsJsonObject("defaultOttChannelNamespace");
            return namespaces.get(platformId != null && namespaces.has(platformId) ? platformId : "*").getAsString();
        }

        @Override public String getEpgHost() {
            HuaweiDfcc dfcc = authManager.getDfcc();
            return String.format("appname=%s", dfcc != null ? dfcc.getAppName() : "vod");
        }

        @Override public String getUserAgent() { return metadata.getAsJsonObject("sam3Clientid").get("Android").getAsString(); }
        @Override public String getOsVersion() { return "ACC:AndroidPhone:" + Build.MODEL.replace(" ", "_"); }
        @Override public boolean isWhitelisted(String whitelistKey) { return isEnabledFor(whitelistKey, false); }
        @Override public String getClientId() { return ServiceConstants.PLATFORM_ID; }
        @Override public String getPlatformName() { return metadata.get("realEdmHostBaseUrl").getAsString(); }
        @Override public List<String> getChannelIds() { return Arrays.asList(new Gson().fromJson(metadata.get("legacyTerminalTypes"), String[].class)); }
        @Override public LoginA1Params getLoginParams() { return loginParams; }
        @Override public int getTimeoutMillis() { return loginParams.getEpgDTAuthenticateCommunicationTimeout(); }
    }
}
