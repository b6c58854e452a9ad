package jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.resources.ViewIds;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import start.AppStart;

/**
 * The player's jobs from the start: a recording played from the recordings list (J33).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenJobsTest
{
    /** The shown view of that id in the row that shows the text (the nearest around it). */
    static View inRow(AppStart app, String text, int id)
    {
        app.runUntil(a -> GuideJobsTest.find(a.current().getWindow().getDecorView(), text) != null, 10000);
        for (View row = GuideJobsTest.find(app.current().getWindow().getDecorView(), text); row != null; row = (View) row.getParent())
        {
            View found = GuideJobsTest.shown(row, id);
            if (found != null)
            {
                return found;
            }
        }
        throw new AssertionError("no view " + id + " beside \"" + text + "\" on " + app.visibleTexts());
    }

    @Test
    public void aRecordingPlaysFromTheRecordingsList() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        // Channel One's second programme of the day (02:00-03:00 UTC, tv.json), recorded on another device
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        String pvrId = app.servers.tv().record("101-" + day.format(new Date()) + "-1");
        GuideJobsTest.more(app, "Recordings");
        inRow(app, "Cooking Together", ViewIds.imageViewPlay).performClick();
        assertTrue(app.waitFor(PlayerActivity.class, 10000));
        assertTrue(app.runUntil(a -> a.servers.getRequestCount("/media/pvr/" + pvrId + "/subs.vtt") > 0, 10000));
    }
}
