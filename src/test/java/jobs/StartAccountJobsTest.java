package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.annotations.SerializedName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import app.core.ServiceLocator;
import app.core3.DeviceIdProvider;
import app.resources.ViewIds;
import backends.StandInServers;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.sam3.IdToken;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.activities.SplashActivity;
import de.meldalio.entertaintv.smartphone.activities.WebviewActivity;
import start.AppStart;

/**
 * The sign-in and account jobs of the start, each from the
 * launcher against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAccountJobsTest
{
    @Before
    public void signedOut()
    {
        new StartJobsTest().signedOut();
    }

    /** The welcome screen invites to sign in; a user whose account moved to the other app is sent there. */
    @Test
    public void welcomeScreenAndRedirectionOfMovedUsers() throws Exception
    {
        StandInServers servers = AppStart.startServers();
        // the account's data-store field that marks a user whose account moved, as the id token names it
        String moved = IdToken.class.getDeclaredField("ftvAllowed").getAnnotation(SerializedName.class).value();
        moved = moved.substring(moved.lastIndexOf(':') + 1);
        servers.tv().tdsFields().put(moved, "1");
        try
        {
            AppStart app = AppStart.launch(servers);
            assertTrue(app.waitForText("Registration login button", 30000));
            assertTrue(app.visibleTexts().contains("Registration title"));
            app.click("Registration login button");
            assertTrue(app.waitForText("Ngtv to ftv redirection page title", 60000));
            assertFalse(ServiceLocator.isReady());
            // the button hands over to the new app that the configuration names, here to its store page as it is missing
            app.click("Ngtv to ftv redirection page button");
            assertEquals("market://details?id=de.meldalio.entertaintv.ftv", shadowOf(app.current()).peekNextStartedActivity().getDataString());
        }
        finally
        {
            servers.tv().tdsFields().remove(moved);
        }
    }

    /** Sign-in fails when the sign-in service cannot give tokens: an error with a retry, and the next try signs in. */
    @Test
    public void signInErrorOffersARetryThatSignsIn() throws Exception
    {
        StandInServers servers = AppStart.startServers();
        AppStart app = AppStart.launch(servers);
        assertTrue(app.waitForText("Registration login button", 30000));
        servers.failOnce("/sam3/oauth2/tokens");
        app.click("Registration login button");
        assertTrue(app.runUntil(a -> a.visibleTexts().contains("Generic error screen try again"), 30000));
        assertFalse(ServiceLocator.authManager.isLoggedIn());
        app.click("Generic error screen try again");
        assertTrue(app.waitForText("Registration login button", 30000));
        app.click("Registration login button");
        assertTrue(app.waitFor(MainActivity.class, 60000));
        assertTrue(ServiceLocator.authManager.isLoggedIn());
    }

    /** The next start while signed in refreshes the sign-in (a heartbeat follows it) and goes straight to the main screen; logging out leads back to the welcome screen. */
    @Test
    public void startWhileSignedInRefreshesTheSignInAndLogoutEndsIt() throws Exception
    {
        StandInServers servers = AppStart.startServers();
        AppStart.toMainScreen().back();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app is in the background
        int heartbeats = servers.getRequestCount("HeartBit");
        AppStart app = AppStart.launch(servers);
        assertTrue(app.waitFor(MainActivity.class, 60000));
        assertTrue(app.runUntil(a -> servers.getRequestCount("HeartBit") > heartbeats, 10000));

        app.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("NAVIGATION_ACTION", NavigationAction.SETTINGS_MY_ACCOUNT));
        assertTrue(app.waitForText("My account logout button", 30000));
        app.click("My account logout button");
        assertTrue(app.runUntil(a -> a.visibleTexts().contains("OK"), 5000));
        app.click("OK");
        assertTrue(app.runUntil(a -> a.visibleTexts().contains("Registration login button"), 30000));
        assertFalse(ServiceLocator.authManager.isLoggedIn());
    }

    /** My account, opened by the app's navigation action (as a shortcut or notification does), opens the customer centre's page, which tells of an error only when its load fails. */
    @Test
    public void myAccountOpensTheCustomerCentre() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        app.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("NAVIGATION_ACTION", NavigationAction.SETTINGS_MY_ACCOUNT));
        assertTrue(app.waitForText("My account customer center button", 30000));
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("My account eu portability button", "Test User")));
        app.click("My account customer center button");
        assertTrue(app.waitFor(WebviewActivity.class, 10000));
        String url = app.servers.getBaseUrl() + "/web/customer-centre";
        assertEquals(url, app.current().getIntent().getStringExtra("extra_url"));
        // Robolectric's WebView loads nothing: its client hears what a WebView tells of a page that loads, then of one refused
        WebView page = app.current().findViewById(ViewIds.webView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, url);
        // an image of the page that fails to load leaves the page as it is
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url + "/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        client.onReceivedError(page, image, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertFalse(app.visibleTexts().toString(), app.visibleTexts().contains("Generic error screen text"));
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Generic error screen text"));
    }

    /** The account's device list is full: the app replaces an old offline device with this phone and boots (a customer whose group has live TV through the set-top box). */
    @Test
    public void fullDeviceListReplacesAnOldDevice() throws Exception
    {
        StandInServers servers = AppStart.startServers();
        servers.tv().fillDeviceList();
        servers.setMetadata("featureRestrictions", new com.google.gson.JsonArray());
        AppStart app = AppStart.launch(servers);
        assertTrue(app.waitForText("Registration login button", 30000));
        app.click("Registration login button");
        assertTrue(app.waitFor(MainActivity.class, 60000));
        servers.setMetadata("featureRestrictions", null);
        assertTrue(ServiceLocator.sessionManager.hasLiveStbAccess());
        String phone = DeviceIdProvider.getDeviceId(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("stb-0001", "tablet-0002", phone), servers.tv().getDeviceIds());
    }
}
