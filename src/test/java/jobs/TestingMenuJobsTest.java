package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources.ViewIds;
import backends.StandInServers;
import de.meldalio.entertaintv.smartphone.activities.TestTextResultActivity;
import de.meldalio.entertaintv.smartphone.activities.TestingActivity;
import de.meldalio.entertaintv.smartphone.activities.WelcomeTutorialActivity;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import start.AppStart;

/**
 * The developers' testing menu, which nothing in the app opens: started from the main screen by its own
 * launcher, as a developer does, against the stand-ins; its DCAM entry is the device list's reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TestingMenuJobsTest
{
    /**
     * The menu lists its entries, five show their results as text (the device's Wi-Fi and DHCP figures, the TV
     * middleware's heartbeat, the user's rights), the data privacy overlay takes consent, the dummy login error reaches
     * SQM, the remote controller opens, and the welcome pages' reset brings the tour back at the next start.
     */
    @Test
    public void menuShowsResultsAndResetsTheWelcomeTour() throws Exception
    {
        // the user has seen this version's tour, which the configuration lists
        Settings.setPreviousVersion("3.15.0");
        StandInServers servers = AppStart.startServers();
        JsonObject page = new JsonObject();
        page.addProperty("title", "Live TV everywhere");
        page.addProperty("availableSinceVersion", "3.15.0");
        servers.setMetadata("tourPage0", page);
        JsonObject tour = new JsonObject();
        tour.add("pages", new JsonArray());
        tour.getAsJsonArray("pages").add("tourPage0");
        servers.setMetadata("welcomeTour", tour);
        servers.setMetadata("welcomeTourPages", new JsonPrimitive("welcomeTour"));
        try
        {
            AppStart app = menu();
            assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(List.of("Startup performance", "Startup time log",
                    "Force FTV migration: false", "Expire DCP token: false", "DRM Info")));
            result(app, "Startup time log", "ServiceBoot - Finished");
            result(app, "Device supported codecs", "Supported mime/types");
            result(app, "Device info", "DHCP Gateway:\t 192.168.1.1");
            // past the headings of the same name
            GuideJobsTest.scrollTo(app, "App Info");
            result(app, "Heartbit", "nextcallinterval = 900");
            GuideJobsTest.scrollTo(app, "Show no rights to login dialog");
            result(app, "User Rights", "User ID: test-user-1");
            // the data privacy overlay's consent reaches the TV middleware
            GuideJobsTest.scrollTo(app, "Show Data Privacy Overlay");
            app.click("Show Data Privacy Overlay");
            app.click("Welcome tour new data privacy confirm");
            assertTrue(app.runUntil(a -> "1".equals(a.servers.tv().tdsFields().get("p170")), 10000));
            GuideJobsTest.scrollTo(app, "Send SQM dummy login error");
            app.click("Send SQM dummy login error");
            assertTrue(app.runUntil(a -> a.servers.sqm().uploads("error").stream().anyMatch(u -> u.contains("\"ErrorCode\":\"2000000\"")), 10000));
            GuideJobsTest.scrollTo(app, "Reset welcome pages");
            app.click("Reset welcome pages");
            GuideJobsTest.scrollTo(app, "Show controller");
            app.click("Show controller");
            assertNotNull(app.current().findViewById(ViewIds.remoteControllerView));
            assertTrue(AppStart.launch(servers).waitFor(WelcomeTutorialActivity.class, 60000));
        }
        finally
        {
            for (String key : new String[] {"welcomeTourPages", "welcomeTour", "tourPage0"})
            {
                servers.setMetadata(key, null);
            }
        }
    }

    /** The DCAM entry resets the user's full device list at the TV middleware once; asked again, it tells until when it cannot. */
    @Test
    public void dcamResetFreesTheDeviceListOnce() throws Exception
    {
        AppStart app = menu();
        assertEquals(3, app.servers.tv().getDeviceIds().size());
        GuideJobsTest.scrollTo(app, "DCAM devices");
        app.click("DCAM devices");
        GuideJobsTest.waitFor(app, "Settings dcam reset alert title");
        app.click("Settings dcam reset alert title");
        assertTrue(app.runUntil(a -> !a.visibleTexts().contains("Settings dcam reset alert title"), 10000));
        // only this phone stays registered
        assertEquals(1, app.servers.tv().getDeviceIds().size());
        assertFalse(app.servers.tv().getDeviceIds().contains("stb-0001"));
        app.click("DCAM devices");
        GuideJobsTest.waitFor(app, "Settings dcam reset alert title");
        app.click("Settings dcam reset alert title");
        // until 30 days after the reset, with the two devices that may still register
        String until = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date(System.currentTimeMillis() + 30 * 86400000L));
        GuideJobsTest.waitFor(app, "Settings dcam can register with date " + until + " 2");
        assertEquals(1, app.servers.tv().getDeviceIds().size());
    }

    private static AppStart menu() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        TestingActivity.launch(app.current(), "API");
        assertTrue(app.waitFor(TestingActivity.class, 10000));
        return app;
    }

    /** Taps the entry and checks that its result shows as text, then goes back to the menu. */
    private static void result(AppStart app, String entry, String text)
    {
        GuideJobsTest.scrollTo(app, entry);
        app.click(entry);
        assertTrue(app.waitFor(TestTextResultActivity.class, 5000));
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().stream().anyMatch(t -> t.contains(text)));
        app.back();
    }
}
