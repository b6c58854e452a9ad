package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import app.core.ServiceLocator;
import app.resources.ViewIds;
import backends.StandInServers;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.activities.MaintenanceModeActivity;
import de.meldalio.entertaintv.smartphone.activities.SplashActivity;
import de.meldalio.entertaintv.smartphone.activities.WelcomeTutorialActivity;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import start.AppStart;

/**
 * The jobs of the start, each from the launcher against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest
{
    /** Each job starts from a new install: the user that an earlier test of this JVM signed in (the statics stay) is signed out. */
    @Before
    public void signedOut()
    {
        if (ServiceLocator.isReady() || ServiceLocator.authManager.isLoggedIn())
        {
            AppUtils.logoutUser(true);
        }
    }

    /** The process starts: its settings flagged as enabled, its crash handler installed and its boot time kept, before the first screen. */
    @Test
    public void processStartUpSetsUpTheAppBeforeItsFirstScreen() throws Exception
    {
        AppStart app = AppStart.launch(AppStart.startServers());
        assertTrue(app.waitForText("Registration login button", 30000));
        assertTrue(Settings.isAppEnabled());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().contains("VikiApplication"));
        assertTrue(ServiceLocator.storage.getHeartbeatReporter().getLoginStats().getTimeOfLastBoot() > 0);
    }

    /** Going to the background stops the heartbeat and schedules the ATI stop job; the foreground starts them again. */
    @Test
    public void backgroundAndForegroundStopAndStartTheSession() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        ActivityController<? extends Activity> main = app.activities.get(app.current());
        int atiHits = app.servers.getAtiHitCount();
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        assertNotNull(shadowOf(jobs).getPendingJob(1000));
        int heartbeats = app.servers.getRequestCount("HeartBit");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals(heartbeats, app.servers.getRequestCount("HeartBit"));

        main.start().resume();
        assertTrue(app.runUntil(a -> a.servers.getAtiHitCount() > atiHits, 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertTrue(app.runUntil(a -> a.servers.getRequestCount("HeartBit") > heartbeats, 10000));
    }

    /** A boot step fails once: the error overlay offers a retry, which boots to the main screen; a forced upgrade stops the start. */
    @Test
    public void bootErrorRetriesToTheMainScreen() throws Exception
    {
        AppStart app = AppStart.launch(AppStart.startServers());
        assertTrue(app.waitForText("Registration login button", 30000));
        app.servers.failOnce("/vod/bootstrap");
        app.click("Registration login button");
        assertTrue(app.runUntil(a -> a.visibleTexts().contains("Generic error screen try again"), 60000));
        app.click("Generic error screen try again");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.current() instanceof MainActivity, 60000));
        // a configuration that asks for a newer version stops the next start, signed in, at the upgrade screen
        app.servers.setMetadata("minimumAllowedVersion", JsonParser.parseString("{\"Android\": \"9.0\"}"));
        try
        {
            AppStart again = AppStart.launch(app.servers);
            assertTrue(again.visibleTexts().toString(), again.waitForText("Force update title", 60000));
            assertFalse(again.runUntil(a -> a.current() instanceof MainActivity, 5000));
        }
        finally
        {
            app.servers.setMetadata("minimumAllowedVersion", null);
        }
    }

    /** The network goes: the offline screen covers the main screen, and leaves when the network is back. */
    @Test
    public void offlineScreenComesAndGoesWithTheNetwork() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        android.net.Network network = connectivity.getActiveNetwork();
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
        {
            callback.onLost(network);
        }
        assertTrue(app.waitForText("Application no internet title", 10000));
        shadowOf(connectivity).setDefaultNetworkActive(true);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
        {
            callback.onAvailable(network);
        }
        assertTrue(app.runUntil(a -> !a.visibleTexts().contains("Application no internet title"), 10000));
    }

    /** The configuration schedules maintenance from a minute ago to an hour ahead: the maintenance screen shows at launch; when it ends the app starts again. */
    @Test
    public void maintenanceModeShowsItsScreenAndReturnsToTheStart() throws Exception
    {
        StandInServers servers = AppStart.startServers();
        long now = System.currentTimeMillis();
        servers.setMetadata("maintenanceMode", maintenance(now - 60_000, now + 3_600_000, true));
        try
        {
            AppStart app = AppStart.launch(servers);
            assertTrue(app.runUntil(a -> a.current() instanceof MaintenanceModeActivity, 30000));
            assertTrue(app.waitForText("Planned maintenance of the TV service", 5000));
            servers.setMetadata("maintenanceMode", maintenance(now - 60_000, now + 3_600_000, false));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
            assertTrue(app.runUntil(a -> a.current() instanceof SplashActivity, 30000));
        }
        finally
        {
            servers.setMetadata("maintenanceMode", null);
        }
    }

    /** The configuration lists tour pages that the user has not seen: the tour shows them, then the main screen, and the next start the main screen. */
    @Test
    public void welcomeTourShowsUnseenPagesThenTheMainScreen() throws Exception
    {
        StandInServers servers = AppStart.startServers();
        // the configuration names the tour, the tour names its pages, each page is an entry of its own
        JsonObject tour = new JsonObject();
        tour.add("pages", new JsonArray());
        for (String title : new String[] {"Live TV everywhere", "Record in the cloud"})
        {
            JsonObject page = new JsonObject();
            page.addProperty("title", title);
            page.addProperty("description", title + " with the app");
            if (title.startsWith("Live"))
            {
                page.addProperty("availableSinceVersion", "3.15.0");
            }
            tour.getAsJsonArray("pages").add("tourPage" + tour.getAsJsonArray("pages").size());
            servers.setMetadata("tourPage" + (tour.getAsJsonArray("pages").size() - 1), page);
        }
        servers.setMetadata("welcomeTour", tour);
        servers.setMetadata("welcomeTourPages", new JsonPrimitive("welcomeTour"));
        try
        {
            AppStart app = AppStart.launch(servers);
            assertTrue(app.waitForText("Registration login button", 30000));
            app.click("Registration login button");
            assertTrue(app.waitFor(WelcomeTutorialActivity.class, 60000));
            assertTrue(app.waitForText("Live TV everywhere", 5000));
            app.click("Welcome tour button next");
            assertTrue(app.visibleTexts().toString(), app.waitForText("Welcome tour button lets go", 5000));
            app.click("Welcome tour button lets go");
            assertTrue(app.waitFor(MainActivity.class, 10000));
            assertEquals("3.15.0", Settings.getPreviousVersion());
            // the next start, the tour seen (its second page has no version), goes to the main screen
            assertTrue(AppStart.launch(servers).waitFor(MainActivity.class, 60000));
        }
        finally
        {
            for (String key : new String[] {"welcomeTourPages", "welcomeTour", "tourPage0", "tourPage1"})
            {
                servers.setMetadata(key, null);
            }
        }
    }

    /** A tour page that the tour names but the server lacks is left out; the configuration and its other pages still load. */
    @Test
    public void aMissingTourPageLeavesTheOthers() throws Exception
    {
        StandInServers servers = AppStart.toMainScreen().servers;
        servers.setMetadata("tourPage0", JsonParser.parseString("{\"title\":\"Live TV everywhere\"}"));
        servers.setMetadata("welcomeTour", JsonParser.parseString("{\"pages\":[\"tourPage0\",\"tourPage1\"]}"));
        servers.setMetadata("welcomeTourPages", new JsonPrimitive("welcomeTour"));
        try
        {
            assertNotNull(ServiceLocator.controlMetadataLoader.loadMetadata(RuntimeEnvironment.getApplication()).getUnwatchedWelcomeTutorialPages());
        }
        finally
        {
            for (String key : new String[] {"welcomeTourPages", "welcomeTour", "tourPage0"})
            {
                servers.setMetadata(key, null);
            }
        }
    }

    /** The main screen's tabs: tapping one in the bottom bar shows its stack, tapping the first brings its own back. */
    @Test
    public void mainScreenTabsSwitchPages() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        MainActivity main = (MainActivity) app.current();
        ViewGroup tabs = main.findViewById(ViewIds.tabBottomNavigation);
        assertEquals("Films", ((TextView) tabs.getChildAt(1)).getText().toString());
        Fragment home = main.getNavigationManager().getCurrentFragment();
        tabs.getChildAt(1).performClick();
        assertTrue(app.runUntil(a -> main.getNavigationManager().getCurrentIndex() == 1 && tabs.getChildAt(1).isSelected(), 5000));
        assertNotSame(home, main.getNavigationManager().getCurrentFragment());
        tabs.getChildAt(0).performClick();
        assertTrue(app.runUntil(a -> main.getNavigationManager().getCurrentFragment() == home, 5000));
    }

    private static JsonObject maintenance(long start, long end, boolean enabled)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject mode = new JsonObject();
        mode.addProperty("message", "Planned maintenance of the TV service");
        mode.addProperty("startDate", format.format(new Date(start)));
        mode.addProperty("endDate", format.format(new Date(end)));
        mode.addProperty("enabled", enabled);
        return mode;
    }
}
