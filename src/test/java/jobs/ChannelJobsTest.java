package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;
import start.AppStart;
import app.core.ServiceLocator;

/**
 * The channels' jobs from the start: channel management (J27).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest
{
    /** Opens Settings, channel management, and gives the favourite heart of the channel's row. */
    static View heart(AppStart app, String channel)
    {
        GuideJobsTest.more(app, "Settings");
        GuideJobsTest.scrollTo(app, "Settings channel management title");
        app.click("Settings channel management title");
        app.runUntil(a -> AppStart.find(a.current().getWindow().getDecorView(), channel) != null, 10000);
        View row = AppStart.find(app.current().getWindow().getDecorView(), channel);
        for (View heart = null; row != null; row = (View) row.getParent())
        {
            if ((heart = GuideJobsTest.shown(row, ViewIds.imageViewFavorite)) != null)
            {
                return heart;
            }
        }
        throw new AssertionError("no heart beside " + channel);
    }

    @Test
    public void channelManagementSavesAFavouriteThatShowsAfterARestart() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        boolean favourite = !app.servers.tv().favorites().contains("101");
        heart(app, "Channel One").performClick();
        app.click("Settings channel management save changes");
        assertTrue(app.runUntil(a -> a.servers.tv().favorites().contains("101") == favourite, 10000));
        View heart = heart(AppStart.toMainScreen(), "Channel One");
        assertEquals("Cd channel management favorite " + (favourite ? "on" : "off"), heart.getContentDescription());
    }


    @Test
    public void recordingTheProgrammeOnAirReachesTheServerAndShowsInTheRecordings() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        GuideJobsTest.tab(app, "TV Guide");
        app.click("Epg list by channel");
        app.runUntil(a -> AppStart.find(a.current().getWindow().getDecorView(), "Morning News") != null, 10000);
        // Channel One's plan (tv.json) runs every 6 hours from midnight UTC: the programme on air opens
        long now = System.currentTimeMillis();
        int minute = (int) (now / 60000 % 360);
        int[] starts = {0, 120, 180, 240};
        int onAir = minute < 120 ? 0 : minute < 180 ? 1 : minute < 240 ? 2 : 3;
        long start = now / 60000 / 360 * 360 + starts[onAir];
        String time = String.format("%02d:%02d", start / 60 % 24, start % 60);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String programme = "101-" + day.format(new java.util.Date(now)) + "-" + (now / 60000 % 1440 / 360 * 4 + onAir);
        String title = new String[]{"Morning News", "Cooking Together", "Nature Hour", "Afternoon Film"}[onAir];
        GuideJobsTest.scrollTo(app, time);
        app.click(time);
        app.runUntil(a -> AppStart.find(a.current().getWindow().getDecorView(), "Details button record") != null, 10000);
        app.click("Details button record");
        app.click("Recording options button start recording");
        assertTrue(app.runUntil(a -> a.servers.tv().recordings().stream().anyMatch(r -> programme.equals(r.get("programId").getAsString())), 10000));
        GuideJobsTest.more(app, "Recordings");
        assertTrue(app.runUntil(a -> AppStart.find(a.current().getWindow().getDecorView(), title) != null, 10000));
    }
}
