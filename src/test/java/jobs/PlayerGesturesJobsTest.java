package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.resources.ViewIds;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import start.AppStart;

/** The player's watch over the user (J36): a film left alone for long asks whether anyone still watches. */
@RunWith(RobolectricTestRunner.class)
public class PlayerGesturesJobsTest
{
    /** J36: after the inactivity limit (200 minutes by default) the player asks, and quitting closes it. */
    @Test
    public void anIdlePlayerAsksWhetherTheUserIsStillWatching() throws Exception
    {
        AppStart app = PlayerScreenJobsTest.playTheLongRoad();
        // paused, the short stand-in film doesn't end while the user is away
        app.current().findViewById(ViewIds.imageViewPause).performClick();
        assertFalse(app.visibleTexts().contains("Still watching overlay title"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(200));
        assertTrue(app.visibleTexts().toString(), app.waitForText("Still watching overlay title", 10000));
        app.click("Still watching overlay button quit");
        assertTrue(app.runUntil(a -> !(a.current() instanceof PlayerActivity), 10000));
    }
}
