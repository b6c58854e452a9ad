package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;
import start.AppStart;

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
        app.runUntil(a -> GuideJobsTest.find(a.current().getWindow().getDecorView(), channel) != null, 10000);
        View row = GuideJobsTest.find(app.current().getWindow().getDecorView(), channel);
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
}
