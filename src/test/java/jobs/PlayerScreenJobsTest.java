package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.resources.ViewIds;
import backends.TvMiddleware;
import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.components.player.InstantRestartPlayerController;
import de.meldalio.entertaintv.smartphone.components.player.TimeShiftPlayerController;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import start.AppStart;

/**
 * The player's jobs from the start: a recording played from the recordings list, a channel switched in live TV, time shift and
 * instant restart of live TV, the PIN asked before age-rated content plays, the subtitles
 * chosen in the player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenJobsTest
{
    /** The shown view of that id in the row that shows the text (the nearest around it). */
    static View inRow(AppStart app, String text, int id)
    {
        app.runUntil(a -> AppStart.find(a.current().getWindow().getDecorView(), text) != null, 10000);
        for (View row = AppStart.find(app.current().getWindow().getDecorView(), text); row != null; row = (View) row.getParent())
        {
            View found = GuideJobsTest.shown(row, id);
            if (found != null)
            {
                return found;
            }
        }
        throw new AssertionError("no view " + id + " beside \"" + text + "\" on " + app.visibleTexts());
    }

    /** Yesterday (UTC) as programme ids carry it: its programmes are over. */
    static String yesterday()
    {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        return day.format(new Date(System.currentTimeMillis() - 86_400_000L));
    }

    /** Recordings that the user made on another device before the app starts (yesterday's programmes, over). */
    private static String cookingTogether, detectiveStories;

    @BeforeClass
    public static void recordedElsewhere() throws IOException
    {
        TvMiddleware tv = AppStart.startServers().tv();
        cookingTogether = tv.record("101-" + yesterday() + "-1");
        // rated 16 (tv.json); the app blocks what is rated above 12 by default
        detectiveStories = tv.record("102-" + yesterday() + "-2");
    }

    /** The play button of a recording plays its stream. */
    @Test
    public void aRecordingPlaysFromTheRecordingsList() throws Exception
    {
        AppStart app = playFromTheRecordings("Cooking Together");
        assertTrue(app.runUntil(a -> player(a).getPlaybackState() == Player.STATE_READY, 10000));
        assertTrue(player(app).getCurrentMediaItem().localConfiguration.uri.getPath().startsWith("/media/pvr/" + cookingTogether + "/"));
    }

    /** From the start, the recordings list's play button of the recording opens the player screen. */
    private static AppStart playFromTheRecordings(String title) throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        GuideJobsTest.more(app, "Recordings");
        inRow(app, title, ViewIds.imageViewPlay).performClick();
        assertTrue(app.waitFor(PlayerActivity.class, 10000));
        return app;
    }

    /** Opens the details of Channel One's programme on air from the guide; its title. */
    static String programmeOnAir(AppStart app)
    {
        GuideJobsTest.tab(app, "TV Guide");
        app.click("Epg list by channel");
        GuideJobsTest.waitFor(app, "Morning News");
        // Channel One's plan (tv.json) runs every 6 hours from midnight UTC
        long now = System.currentTimeMillis();
        int minute = (int) (now / 60000 % 360);
        int onAir = minute < 120 ? 0 : minute < 180 ? 1 : minute < 240 ? 2 : 3;
        long start = now / 60000 / 360 * 360 + new int[]{0, 120, 180, 240}[onAir];
        String time = String.format("%02d:%02d", start / 60 % 24, start % 60);
        GuideJobsTest.scrollTo(app, time, true);
        app.click(time);
        return new String[]{"Morning News", "Cooking Together", "Nature Hour", "Afternoon Film"}[onAir];
    }

    /** The controller that the player shows over its stream. */
    static View controller(AppStart app)
    {
        return ((ViewGroup) app.current().findViewById(ViewIds.controllerHolder)).getChildAt(0);
    }

    /** From the start, the film "The Long Road" opens in the player screen, loaded. */
    static AppStart playTheLongRoad() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        GuideJobsTest.waitFor(app, "The Long Road");
        app.click("The Long Road");
        assertTrue(app.runUntil(a -> a.visibleTexts().contains("Details watch now") || a.visibleTexts().contains("Details continue watching"), 10000));
        app.click(app.visibleTexts().contains("Details watch now") ? "Details watch now" : "Details continue watching");
        assertTrue(app.waitFor(PlayerActivity.class, 10000));
        assertTrue(app.runUntil(a -> player(a).getPlaybackState() == Player.STATE_READY, 10000));
        return app;
    }

    /** The player that the player screen shows. */
    static Player player(AppStart app)
    {
        return ((PlayerView) app.current().findViewById(ViewIds.magentaPlayerView)).getPlayer();
    }

    /** The restart button of the programme on air plays it from its start, in the instant-restart player. */
    @Test
    public void theProgrammeOnAirRestartsFromItsDetails() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        String title = programmeOnAir(app);
        GuideJobsTest.waitFor(app, "Details button restart");
        app.click("Details button restart");
        assertTrue(app.waitFor(PlayerActivity.class, 10000));
        assertTrue(app.runUntil(a -> player(a).getPlaybackState() == Player.STATE_READY, 10000));
        assertTrue(controller(app) instanceof InstantRestartPlayerController);
        assertTrue(app.visibleTexts().contains(title));
        assertTrue(player(app).getCurrentMediaItem().localConfiguration.uri.getPath().equals("/media/101/timeshift/index.mpd"));
    }

    /** Opens the programme on air from the guide and watches it live, until it plays. */
    private static AppStart watchLiveTv() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        programmeOnAir(app);
        GuideJobsTest.waitFor(app, "Details watch live tv");
        app.click("Details watch live tv");
        assertTrue(app.waitFor(PlayerActivity.class, 10000));
        assertTrue(app.runUntil(a -> player(a).isPlaying(), 10000));
        return app;
    }

    /** Live TV paused for a moment goes over to the channel's time-shift stream. */
    @Test
    public void pausedLiveTvGoesOverToTimeShift() throws Exception
    {
        AppStart app = watchLiveTv();
        app.current().findViewById(ViewIds.imageViewPause).performClick();
        assertFalse(player(app).getPlayWhenReady());
        assertTrue(app.runUntil(a -> controller(a) instanceof TimeShiftPlayerController, 10000));
        assertTrue(player(app).getCurrentMediaItem().localConfiguration.uri.getPath().equals("/media/101/timeshift/index.mpd"));
    }

    /** The live player's channel lane switches to another channel, which plays once the PIN is entered where its programme is blocked. */
    @Test
    public void theChannelLaneSwitchesLiveTv() throws Exception
    {
        AppStart app = watchLiveTv();
        // the user has unrated programmes blocked as well (parental control settings)
        AppSettings.setParentalControlBlockUnrated(true);
        // Channel Two's plan (tv.json) runs every 3 hours from midnight UTC
        int minute = (int) (System.currentTimeMillis() / 60000 % 180);
        app.click(minute < 90 ? "Sports Today" : minute < 120 ? "Quiz Time" : "Detective Stories");
        AppSettings.setParentalControlBlockUnrated(false);
        View screen = app.current().getWindow().getDecorView();
        assertTrue(app.runUntil(a -> GuideJobsTest.shown(screen, ViewIds.buttonOk) != null, 10000));
        // the PIN prompt waits for the user, over the new channel's live stream (no time shift of the old one)
        app.runUntil(a -> false, 4000);
        assertFalse(player(app).getPlayWhenReady());
        assertEquals("/media/102/index.mpd", player(app).getCurrentMediaItem().localConfiguration.uri.getPath());
        for (int digit : new int[]{ViewIds.button1, ViewIds.button2, ViewIds.button3, ViewIds.button4})
        {
            GuideJobsTest.shown(screen, digit).performClick();
        }
        GuideJobsTest.shown(screen, ViewIds.buttonOk).performClick();
        assertTrue(app.runUntil(a -> player(a).isPlaying(), 10000));
    }

    /** A recording rated above the age set plays only once the PIN has been entered. */
    @Test
    public void anAgeRatedRecordingPlaysOnceThePinIsEntered() throws Exception
    {
        AppStart app = playFromTheRecordings("Detective Stories");
        View screen = app.current().getWindow().getDecorView();
        assertTrue(app.runUntil(a -> GuideJobsTest.shown(screen, ViewIds.buttonOk) != null, 10000));
        assertFalse(player(app).getPlayWhenReady());
        for (int digit : new int[]{ViewIds.button1, ViewIds.button2, ViewIds.button3, ViewIds.button4})
        {
            GuideJobsTest.shown(screen, digit).performClick();
        }
        GuideJobsTest.shown(screen, ViewIds.buttonOk).performClick();
        assertTrue(app.runUntil(a -> player(a).isPlaying(), 10000));
        assertTrue(player(app).getCurrentMediaItem().localConfiguration.uri.getPath().startsWith("/media/pvr/" + detectiveStories + "/"));
    }

    /** In a film's player the languages menu turns the German subtitles on, and keeps the choice for later. */
    @Test
    public void theLanguagesMenuTurnsTheSubtitlesOn() throws Exception
    {
        AppStart app = playTheLongRoad();
        assertFalse(player(app).getCurrentTracks().isTypeSelected(C.TRACK_TYPE_TEXT));
        app.click("Settings languages and subtitles title");
        GuideJobsTest.waitFor(app, "Audio language");
        GuideJobsTest.scrollTo(app, "Audio and subtitles");
        app.click("Audio and subtitles");
        GuideJobsTest.waitFor(app, "Subtitles off");
        GuideJobsTest.scrollTo(app, "Deutsch");
        app.click("Deutsch");
        assertTrue(app.runUntil(a -> player(a).getCurrentTracks().isTypeSelected(C.TRACK_TYPE_TEXT), 10000));
        assertEquals("de", Settings.getSubtitleLanguage());
    }
}
