package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.annotations.SerializedName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import app.core.ServiceLocator;
import app.core3.DeviceIdProvider;
import backends.StandInServers;
import de.meldalio.entertaintv.services.model.sam3.IdToken;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import start.AppStart;

/**
 * The sign-in and account jobs of the start (shared/notes/jobs.md J8, J11-J13), each from the
 * launcher against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAccountJobsTest
{
    /** J8: the welcome screen invites to sign in; a user whose account moved to the other app is sent there. */
    @Test
    public void welcomeScreenAndRedirectionOfMovedUsers() throws Exception
    {
        StandInServers servers = AppStart.startServers();
        String moved = IdToken.class.getDeclaredField("ftvAllowed").getAnnotation(SerializedName.class).value();
        servers.signIn().userClaims.put(moved, "1");
        try
        {
            AppStart app = AppStart.launch(servers);
            assertTrue(app.waitForText("Registration login button", 30000));
            assertTrue(app.visibleTexts().contains("Registration title"));
            app.click("Registration login button");
            assertTrue(app.waitForText("Ngtv to ftv redirection page title", 60000));
            assertFalse(ServiceLocator.isReady());
        }
        finally
        {
            servers.signIn().userClaims.remove(moved);
        }
    }

    /** J11: sign-in fails when the sign-in service cannot give tokens: an error with a retry, and the next try signs in. */
    @Test
    public void signInErrorOffersARetryThatSignsIn() throws Exception
    {
        StandInServers servers = AppStart.startServers();
        AppStart app = AppStart.launch(servers);
        assertTrue(app.waitForText("Registration login button", 30000));
        servers.failOnce("/sam3/oauth2/tokens");
        app.click("Registration login button");
        assertTrue(app.runUntil(a -> StartJobsTest.clockRuns() && a.visibleTexts().contains("Generic error screen try again"), 30000));
        assertFalse(ServiceLocator.authManager.isLoggedIn());
        app.click("Generic error screen try again");
        assertTrue(app.waitForText("Registration login button", 30000));
        app.click("Registration login button");
        assertTrue(app.waitFor(MainActivity.class, 60000));
        assertTrue(ServiceLocator.authManager.isLoggedIn());
    }

    /** J12: the app started again after its sign-in has expired renews it silently and goes straight to the main screen. */
    @Test
    public void startAfterTheSignInExpiredRenewsItSilently() throws Exception
    {
        StandInServers servers = AppStart.startServers();
        servers.signIn().tokenLifetimeSeconds = 120;
        try
        {
            AppStart.toMainScreen().back();
            int renewals = servers.getRequestCount("/sam3/oauth2/tokens");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            AppStart app = AppStart.launch(servers);
            assertTrue(app.waitFor(MainActivity.class, 60000));
            assertFalse(app.visibleTexts().contains("Registration login button"));
            assertTrue(servers.getRequestCount("/sam3/oauth2/tokens") > renewals);
            assertTrue(ServiceLocator.authManager.isLoggedIn() && !ServiceLocator.authManager.hasExpiredTokens());
        }
        finally
        {
            servers.signIn().tokenLifetimeSeconds = 3600;
        }
    }

    /** J13: the account's device list is full: the app replaces an old offline device with this phone and boots. */
    @Test
    public void fullDeviceListReplacesAnOldDevice() throws Exception
    {
        StandInServers servers = AppStart.startServers();
        servers.tv().fillDeviceList();
        AppStart app = AppStart.launch(servers);
        assertTrue(app.waitForText("Registration login button", 30000));
        app.click("Registration login button");
        assertTrue(app.waitFor(MainActivity.class, 60000));
        String phone = DeviceIdProvider.getDeviceId(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("stb-0001", "tablet-0002", phone), servers.tv().getDeviceIds());
    }
}
