/*
 * Robolectric tests that drive the app from its main screen through channel management and a
 * programme's details, then check what reached the fake TV server behind app.servers.tv() and what
 * the screen shows. The heart helper opens channel management through the GuideJobsTest helpers
 * and finds a channel's favourite image, so tests can tap it, read it, or just use it to reach
 * that screen. Each test starts its own app with AppStart.toMainScreen; the first starts a second
 * one to check that saved favourites and hidden channels survive a restart. Expected values are
 * read from the server first, so the tests do not rely on its starting state.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;
import start.AppStart;
import app.core.ServiceLocator;

/**
 * The channels' jobs from the start: channel management.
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
        // If the channel's text never appeared, find gives null, the loop below never runs and the
        // AssertionError is thrown.
        View row = AppStart.find(app.current().getWindow().getDecorView(), channel);
        // Climbs from the text's view through its ancestors and returns the favourite image from
        // the first ancestor where GuideJobsTest.shown finds one, so the nearest row wins over
        // images in other rows.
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
        // The value expected after one tap: if 101 is not a favourite now the tap adds it,
        // otherwise it removes it.
        boolean favourite = !app.servers.tv().favorites().contains("101");
        heart(app, "Channel One").performClick();
        app.click("Settings channel management save changes");
        assertTrue(app.runUntil(a -> a.servers.tv().favorites().contains("101") == favourite, 10000));
        AppStart again = AppStart.toMainScreen();
        // A second app start reads the saved state again, and the heart's content description ends
        // in on or off to match.
        View heart = heart(again, "Channel One");
        assertEquals("Cd channel management favorite " + (favourite ? "on" : "off"), heart.getContentDescription());
        // the rows lie one under another; the empty text waits for a search without hits
        View decor = again.current().getWindow().getDecorView();
        assertTrue(AppStart.find(decor, "Channel Two") != null && AppStart.find(decor, "No content description search channels") == null);
        GuideJobsTest.shown(decor, ViewIds.menuMore).performClick();
        GuideJobsTest.waitFor(again, "Channel management action visibility");
        again.click("Channel management action visibility");
        // Switching the row off and saving stores Channel Two (102) with the custom number -1,
        // which the next wait looks for.
        GuideJobsTest.inRow(again, "Channel Two", androidx.appcompat.widget.SwitchCompat.class).performClick();
        again.click("Settings channel management save changes");
        assertTrue(again.runUntil(a -> a.servers.tv().customChannelNumbers().contains("{\"key\":\"102\",\"value\":\"-1\"}"), 10000));
        // the guide leaves it out and keeps the others in their saved order; channel management lists it, switched off
        GuideJobsTest.tab(again, "TV Guide");
        again.click("Epg list by channel");
        GuideJobsTest.waitFor(again, "Kids Channel");
        java.util.List<String> guide = again.visibleTexts();
        // The four texts from two before Kids Channel to one after it must be Channel One, 1, Kids
        // Channel, 2: Kids Channel moves up to 2 once Channel Two is hidden.
        assertEquals(java.util.List.of("Channel One", "1", "Kids Channel", "2"), guide.subList(guide.indexOf("Kids Channel") - 2, guide.indexOf("Kids Channel") + 2));
        assertFalse(guide.contains("Channel Two"));
        // Used here only to reopen channel management; the returned heart is not needed.
        heart(again, "Channel Two");
        GuideJobsTest.shown(again.current().getWindow().getDecorView(), ViewIds.menuMore).performClick();
        GuideJobsTest.waitFor(again, "Channel management action visibility");
        again.click("Channel management action visibility");
        assertFalse(GuideJobsTest.inRow(again, "Channel Two", androidx.appcompat.widget.SwitchCompat.class).isChecked());
        // listed after the visible ones (One 1, Kids 2, Four 3), so hiding the last visible one keeps the others' numbers
        java.util.List<String> rows = again.visibleTexts();
        assertTrue(rows.toString(), rows.indexOf("Channel Four") >= 0 && rows.indexOf("Channel Four") < rows.indexOf("Channel Two"));
        // Hiding Channel Four (104), whose number is 3, must leave 101 at 1 and 103 at 2, which
        // the last assertion checks.
        GuideJobsTest.inRow(again, "Channel Four", androidx.appcompat.widget.SwitchCompat.class).performClick();
        again.click("Settings channel management save changes");
        assertTrue(again.runUntil(a -> a.servers.tv().customChannelNumbers().contains("{\"key\":\"104\",\"value\":\"-1\"}"), 10000));
        String numbers = again.servers.tv().customChannelNumbers();
        assertTrue(numbers, numbers.contains("{\"key\":\"101\",\"value\":\"1\"}") && numbers.contains("{\"key\":\"103\",\"value\":\"2\"}"));
    }

    /** Move mode left by cancelling its confirmation while a search filters the list: a drag then reorders the rows shown. */
    @Test
    public void aDragAfterLeavingAFilteredMoveReordersTheRows() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        heart(app, "Channel One");
        View decor = app.current().getWindow().getDecorView();
        GuideJobsTest.shown(decor, ViewIds.menuMore).performClick();
        GuideJobsTest.waitFor(app, "Channel management action move");
        app.click("Channel management action move");
        // Checks two rows for moving before the search narrows the list to rows matching One.
        GuideJobsTest.inRow(app, "Channel One", android.widget.CheckBox.class).performClick();
        GuideJobsTest.inRow(app, "Kids Channel", android.widget.CheckBox.class).performClick();
        app.click("Channel management action move");
        GuideJobsTest.waitFor(app, "Channel management move to bottom");
        GuideJobsTest.shown(decor, ViewIds.menuSearch).performClick();
        GuideJobsTest.type(app, ViewIds.editTextSearch, "One");
        app.click("Channel management move to bottom");
        GuideJobsTest.waitFor(app, "Cancel");
        // Cancelling the move-to-bottom confirmation leaves move mode while the filter is still
        // on.
        app.click("Cancel");
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) decor.findViewById(ViewIds.recyclerView);
        // Waits until at least two rows are bound and the second one shows its drag handle, so
        // getChildAt(1) below is a real row.
        assertTrue(app.runUntil(a -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(ViewIds.imageViewDrag).isShown(), 10000));
        View first = list.getChildAt(0), second = list.getChildAt(1);
        String stays = ((android.widget.TextView) first.findViewById(ViewIds.textViewTitle)).getText().toString();
        String moved = ((android.widget.TextView) second.findViewById(ViewIds.textViewTitle)).getText().toString();
        // the second row's handle is held and the row pulled above the first
        long t = android.os.SystemClock.uptimeMillis();
        // The touch starts one pixel inside the second row, and up is one pixel above the first
        // row, so the drop lands above it.
        float x = second.getLeft() + 1, y = second.getTop() + 1, up = first.getTop() - 1;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        second.findViewById(ViewIds.imageViewDrag).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, up, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, up, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, up, 0));
        GuideJobsTest.waitFor(app, "Settings channel management save changes");
        // the drop is handled 200 ms after the release, and the rows are bound again
        app.runUntil(a -> false, 500);
        java.util.List<String> rows = app.visibleTexts();
        assertTrue(rows.toString(), rows.indexOf(moved) >= 0 && rows.indexOf(moved) < rows.indexOf(stays));
    }

    @Test
    public void recordingTheProgrammeOnAirReachesTheServerAndShowsInTheRecordings() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        // the programme on air of Channel One, whose plan (tv.json) runs every 6 hours from midnight UTC
        String title = PlayerScreenJobsTest.programmeOnAir(app);
        // Index of the title among Channel One's four slots in each six-hour block, or -1 if the
        // title is none of them.
        int onAir = java.util.List.of("Morning News", "Cooking Together", "Nature Hour", "Afternoon Film").indexOf(title);
        long now = System.currentTimeMillis();
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // Builds the programme id from the UTC day and a slot number: now / 60000 % 1440 is the
        // minute of the UTC day and / 360 its six-hour block. At 13:30 UTC that is minute 810 and
        // block 2, so with onAir 1 the id ends in -9.
        String programme = "101-" + day.format(new java.util.Date(now)) + "-" + (now / 60000 % 1440 / 360 * 4 + onAir);
        app.runUntil(a -> AppStart.find(a.current().getWindow().getDecorView(), "Details button record") != null, 10000);
        app.click("Details button record");
        GuideJobsTest.waitFor(app, "Recording options button start recording");
        app.click("Recording options button start recording");
        // Passes only once the server holds a recording whose programId equals the id built above.
        assertTrue(app.runUntil(a -> a.servers.tv().recordings().stream().anyMatch(r -> programme.equals(r.get("programId").getAsString())), 10000));
        GuideJobsTest.more(app, "Recordings");
        // The same title must then appear in the Recordings screen.
        assertTrue(app.runUntil(a -> AppStart.find(a.current().getWindow().getDecorView(), title) != null, 10000));
    }
}
