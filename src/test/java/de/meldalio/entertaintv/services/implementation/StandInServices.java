package de.meldalio.entertaintv.services.implementation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.core.ServiceLocator;
import app.core3.Callback;
import app.core3.SessionApplication;
import app.url.UrlBuilder;
import backends.StandInServers;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;
import de.meldalio.entertaintv.services.util.CryptoUtil;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import start.AppStart;

/**
 * The services as app/core/ServiceLocator wires them, its configuration host pointed at the
 * stand-in servers, and the boot and sign-in as the splash and login screens drive them.
 */
public class StandInServices {

    /**
     * The stand-ins that ServiceLocator's configuration host points at (started once, as the start
     * does), and this test's phone set up as the application starts on it: online, with the device
     * name that a phone has in its settings.
     */
    public static StandInServers servers() throws IOException {
        StandInServers servers = AppStart.startServers();
        Context context = SessionApplication.getAppContext();
        android.provider.Settings.Global.putString(context.getContentResolver(), "device_name", "Test phone");
        Settings.init(context);
        ConnectivityService.getInstance().destroy();
        ConnectivityService.getInstance().init(context);
        setOnline(true);
        return servers;
    }

    /** The splash screen's boot: the control metadata, then the guest session and the VOD bootstrap. */
    static void boot() throws Exception {
        Context context = SessionApplication.getAppContext();
        await((ok, fail) -> ServiceLocator.serviceRegistry.initApp(context, false, ok, fail));
        await((ok, fail) -> ServiceLocator.serviceRegistry.async().loadBootstrap(false, ok, fail));
    }

    /** Boots, then signs the test user in as the login screen does (the browser step done over HTTP). */
    public static Authentication signIn() throws Exception {
        String nonce = UUID.randomUUID().toString();
        return ServiceLocator.authManager.login(authorize(nonce), nonce);
    }

    /** Boots signed out (no tokens kept) and authorizes the test user with PKCE: the tokens that the login takes. */
    static Sam3Tokens authorize(String nonce) throws Exception {
        AuthService auth = ServiceLocator.authManager;
        auth.clearRefreshToken();
        boot();
        String verifier = CryptoUtil.generateOauthCodeVerifier();
        UrlBuilder url = new UrlBuilder(auth.getEndpointAuthorization())
                .addQueryParam("redirect_uri", "ngtvapp://return/login")
                .addQueryParam("code_challenge", CryptoUtil.generateOauthCodeChallenge(verifier))
                .addQueryParam("code_challenge_method", "S256")
                .addQueryParam("nonce", nonce);
        HttpURLConnection browser = (HttpURLConnection) new URL(url.toString()).openConnection();
        browser.setInstanceFollowRedirects(false);
        String code = browser.getHeaderField("Location").replaceFirst(".*[?&]code=([^&]*).*", "$1");
        return auth.getTokens(code, verifier, auth.getInit());
    }

    /**
     * Calls one of the services' callback methods and waits for its answer, running the main looper
     * as the screens wait on it: the result, or the exception it reports thrown.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T await(BiConsumer<Callback, Callback> call) throws Exception {
        Object[] answer = new Object[2]; // succeeded, result
        call.accept(r -> { answer[1] = r; answer[0] = true; }, e -> { answer[1] = e; answer[0] = false; });
        for (long end = System.currentTimeMillis() + 10_000; answer[0] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        if (Boolean.FALSE.equals(answer[0])) {
            throw (Exception) answer[1];
        }
        return (T) answer[1];
    }

    /** The device's network: on, or off as in flight mode. */
    static void setOnline(boolean online) {
        ConnectivityManager network = SessionApplication.getAppContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online ? internet : null);
        if (!online) {
            shadowOf(network).setActiveNetworkInfo(null);
        }
    }
}
