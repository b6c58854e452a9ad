package app.player;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.core.ServiceLocator;
import app.core3.Callback;
import app.core3.SessionApplication;
import app.url.UrlBuilder;
import backends.StandInServers;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.util.CryptoUtil;

/**
 * The app's services (ServiceLocator) booted as the splash does and the test user signed in as the
 * login handler does (the browser step done over HTTP), against the stand-in servers. The servers come
 * back on one port, as the services keep the URLs they were handed.
 */
public final class SignedInApp {

    private SignedInApp() {
    }

    public static StandInServers start() throws Exception {
        String host = System.getProperty(StandInServers.CONFIG_HOST_PROPERTY);
        StandInServers servers = StandInServers.start(host == null ? 0 : URI.create(host).getPort());
        System.setProperty(StandInServers.CONFIG_HOST_PROPERTY, servers.getBaseUrl());
        ConnectivityManager network = SessionApplication.getAppContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), wifi);
        // a phone has a name
        Settings.Global.putString(SessionApplication.getAppContext().getContentResolver(), "device_name", "Phone");

        // the application built ServiceLocator before the test could name the host
        ReflectionHelpers.setField(ServiceLocator.controlMetadataLoader, "host", servers.getBaseUrl());
        await(done -> ServiceLocator.serviceRegistry.initApp(SessionApplication.getAppContext(), false, r -> done.accept(null), done::accept));
        await(done -> ServiceLocator.serviceRegistry.async().loadBootstrap(false, r -> done.accept(null), done::accept));
        AuthService auth = ServiceLocator.authManager;
        String verifier = CryptoUtil.generateOauthCodeVerifier();
        String nonce = CryptoUtil.generateNonce();
        UrlBuilder url = new UrlBuilder(auth.getEndpointAuthorization())
                .addQueryParam("client_id", auth.getConfig().getUserAgent())
                .addQueryParam("redirect_uri", "ngtvapp://return/login")
                .addQueryParam("response_type", "code")
                .addQueryParam("code_challenge", CryptoUtil.generateOauthCodeChallenge(verifier))
                .addQueryParam("code_challenge_method", "S256")
                .addQueryParam("scope", "openid offline_access")
                .addQueryParam("nonce", nonce);
        HttpURLConnection browser = (HttpURLConnection) new URL(url.toString()).openConnection();
        browser.setInstanceFollowRedirects(false);
        String code = browser.getHeaderField("Location").replaceFirst(".*[?&]code=([^&]*).*", "$1");
        auth.login(auth.getTokens(code, verifier, auth.getInit()), nonce);
        ServiceLocator.huaweiService.heartbeat().callHeartbeat();
        await(done -> ServiceLocator.huaweiService.channel().all().async().init("", "", r -> done.accept(null), done::accept));
        return servers;
    }

    /** Runs a service's callback call and the main looper until it answers; its failure is thrown. */
    static void await(Consumer<Consumer<Exception>> call) throws Exception {
        Exception[] failure = new Exception[1];
        boolean[] done = new boolean[1];
        call.accept(e -> { failure[0] = e; done[0] = true; });
        runUntil(() -> done[0], 10_000);
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Runs the main looper and the app's threads until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
