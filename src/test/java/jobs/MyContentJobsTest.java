package jobs;

import static jobs.GuideJobsTest.more;
import static jobs.GuideJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import app.modules.RecordingListItem;
import app.resources.DrawableIds;
import app.ui.holder.AssetListItemViewHolder;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import start.AppStart;

/**
 * My content's jobs from the start: the recordings list,
 * recording settings, the watchlist, my videos and bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class MyContentJobsTest
{
    /** A call to the VOD stand-in as another device of the user makes it. */
    static void vod(AppStart app, String method, String path, String form) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(app.servers.getBaseUrl() + "/vod" + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes());
        assertTrue(c.getResponseCode() < 300);
    }

    static String recordingSetting(AppStart app, String key)
    {
        try
        {
            return app.servers.tv().recordingSettings().get(key);
        }
        catch (java.io.IOException e)
        {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A recording that the user made on another device before the app starts. */
    private static String pvrId;

    @BeforeClass
    public static void recordedElsewhere() throws Exception
    {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        pvrId = AppStart.startServers().tv().record("103-" + format.format(new java.util.Date()) + "-1");
    }

    @Test
    public void recordingsListShowsARecordingAndDeletesIt() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        more(app, "Recordings");
        waitFor(app, "Science for Kids");
        assertFalse(app.visibleTexts().toString(), app.visibleTexts().contains("My content delete all"));
        app.click("Delete");
        app.click("Science for Kids");
        app.click("Delete");
        assertTrue(app.runUntil(a -> a.servers.tv().recordings().stream().noneMatch(r -> r.get("pvrId").getAsString().equals(pvrId)), 10000));
    }

    /** A recordings row that showed a series' info icon shows the error icon once recycled for a failed recording. */
    @Test
    public void recycledRowOfAFailedRecordingShowsTheErrorIcon() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        HuaweiPvrContent series = gson.fromJson("{\"periodPVRTaskId\":\"7\",\"pvrName\":\"Science for Kids\"}", HuaweiPvrContent.class);
        HuaweiPvrContent failed = gson.fromJson("{\"pvrId\":\"8\",\"status\":\"2\",\"channelId\":\"103\",\"pvrName\":\"Science for Kids\"}", HuaweiPvrContent.class);
        RecordingListItem seriesRow = new RecordingListItem(app.current(), series, false, false, true, null, null, null, null);
        AssetListItemViewHolder holder = seriesRow.onCreateViewHolder(new hu.sydator.commons.widgets.modular.ModuleView(app.current()));
        seriesRow.onBindViewHolder(holder);
        new RecordingListItem(app.current(), failed, false, false, true, null, null, null, null).onBindViewHolder(holder);
        assertEquals(DrawableIds.ic_error, org.robolectric.Shadows.shadowOf(holder.errorIcon.getDrawable()).getCreatedFromResId());
    }

    /** "All" shows only in selection mode, and cancel or back there ends the selection and keeps the list; a delete takes just the ticked films and tells how many. */
    @Test
    public void watchlistShowsItsAssetsAndDeletesOne() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        for (String id : new String[]{"1001", "1002", "1003"})
        {
            vod(app, "PUT", "/watchlist/" + id, "");
        }
        more(app, "Watchlist");
        waitFor(app, "The Long Road");
        assertFalse(app.visibleTexts().toString(), app.visibleTexts().contains("My content delete all"));
        app.click("Delete");
        app.click("The Long Road");
        app.back();
        waitFor(app, "My favorites title");
        assertFalse(app.visibleTexts().toString(), app.visibleTexts().contains("My content delete all"));
        app.click("Delete");
        app.click("My content delete all");
        app.click("Cancel");
        app.click("Delete");
        app.click("The Long Road");
        app.click("Delete");
        assertTrue(app.runUntil(a -> !a.servers.vod().watchlist().contains("1001"), 10000));
        waitFor(app, "Delete operations succeed all 1");
        // the list is fetched again after a delete; a user taps its rows once it shows
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> !a.visibleTexts().contains("The Long Road"), 10000));
        app.click("Delete");
        app.click("Harbour Lights");
        app.click("Night Train");
        app.click("Delete");
        waitFor(app, "Delete operations succeed all 2");
        waitFor(app, "No content title favorites");
    }

    /** My videos lists the bought films and series; a series lists its seasons, a season opens its details. */
    @Test
    public void myVideosListsTheBoughtMovies() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        more(app, "My videos");
        waitFor(app, "Harbour Lights");
        app.click("Detective Stories");
        waitFor(app, "Season 2");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("2023  |  Details meta rating 12"));
        app.click("Season 2");
        waitFor(app, "Detective Stories - Season 2");
    }

    /** A film watched in the player shows in Home's continue-watching lane; clearing the watch progress empties the lane. */
    @Test
    public void clearingWatchProgressHidesTheBookmarksBeforeIt() throws Exception
    {
        AppStart app = PlayerScreenJobsTest.playTheLongRoad();
        if (app.waitForText("Firsttime usage tutorial button done", 2000))
        {
            app.click("Firsttime usage tutorial button done");
        }
        // played a while, the film is bookmarked as the player closes; the lane shows it as its first tile
        assertTrue(app.runUntil(a -> PlayerScreenJobsTest.player(a).getCurrentPosition() > 2000, 10000));
        app.back();
        app.back();
        GuideJobsTest.scrollTo(app, "CONTINUE WATCHING");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().indexOf("CONTINUE WATCHING") + 1 == a.visibleTexts().lastIndexOf("The Long Road"), 10000));
        long before = de.meldalio.entertaintv.smartphone.utils.Settings.getContinueWatchingClearTimestamp();
        more(app, "Settings");
        GuideJobsTest.scrollTo(app, "Clear watch progress");
        app.click("Clear watch progress");
        app.click("Clear all");
        waitFor(app, "OK");
        app.click("OK");
        waitFor(app, "Your watch progress has been cleared");
        assertTrue(de.meldalio.entertaintv.smartphone.utils.Settings.getContinueWatchingClearTimestamp() > before);
        // the user reads the message a few seconds (Home reloads what is older than three seconds) and goes back to Home
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        GuideJobsTest.tab(app, "Home");
        GuideJobsTest.scrollTo(app, "CONTINUE WATCHING");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().indexOf("CONTINUE WATCHING") > a.visibleTexts().lastIndexOf("The Long Road"), 10000));
    }

    /** Clearing the watch progress asks in a sheet whose message, not centred, is aligned to the start. */
    @Test
    public void clearWatchProgressSheetAlignsItsMessageToTheStart() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        more(app, "Settings");
        GuideJobsTest.scrollTo(app, "Clear watch progress");
        app.click("Clear watch progress");
        app.click("Clear all");
        waitFor(app, "Clear watch progress?");
        android.widget.TextView message = (android.widget.TextView) AppStart.find(app.current().getWindow().getDecorView(), "Clear watch progress?");
        assertEquals(Gravity.START, message.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void recordingSettingsSaveTheOneClickOptionAtTheServer() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        String expected = "1".equals(app.servers.tv().recordingSettings().get("RecCfgOneClickEnable")) ? "0" : "1";
        more(app, "Settings");
        app.click("Settings recordings title");
        waitFor(app, "Recordings settings on click recording option");
        GuideJobsTest.inRow(app, "Recordings settings on click recording option", android.widget.CompoundButton.class).performClick();
        for (String padding : new String[]{"pre", "post"})
        {
            GuideJobsTest.scrollTo(app, "Recordings settings " + padding + " padding time option 0");
            app.click("Recordings settings " + padding + " padding time option 0");
            waitFor(app, "Recordings settings " + padding + " padding time option 5");
            app.click("Recordings settings " + padding + " padding time option 5");
        }
        waitFor(app, "Settings channel management save changes");
        app.click("Settings channel management save changes");
        assertTrue(app.runUntil(a -> expected.equals(recordingSetting(a, "RecCfgOneClickEnable")) && "5".equals(recordingSetting(a, "RecCfgPrePadding"))
                && "5".equals(recordingSetting(a, "RecCfgPostPadding")), 10000));
        // the cloud storage shows the stand-in's figures (the minutes its recordings take, less than an hour here) and the used part of the total
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long used = 0;
        for (com.google.gson.JsonObject r : app.servers.tv().recordings())
        {
            used += (utc.parse(r.get("endTime").getAsString()).getTime() - utc.parse(r.get("beginTime").getAsString()).getTime()) / 60000;
        }
        GuideJobsTest.scrollTo(app, "Recordings settings used space minutes " + used);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Recordings settings used space minutes " + used));
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().stream().anyMatch(t -> t.matches("\\d+%")));
        waitFor(app, "Your changes have been saved");
    }
}
