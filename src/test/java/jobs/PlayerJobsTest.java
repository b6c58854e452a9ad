package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.core.ServiceLocator;
import app.downloads.DownloadExpiry2;
import app.downloads.DownloadNotifications;
import app.player.PlayerStream;
import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import start.AppStart;

/** The player and download jobs from the start: download settings, download notifications, playback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PlayerJobsTest
{
    /** More > Settings > downloads: the mobile-network switch and the quality picked are stored. */
    @Test
    public void downloadSettingsAreStored() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        GuideJobsTest.tab(app, "More");
        assertTrue(app.waitForText("Settings", 5000));
        app.click("Settings");
        assertTrue(app.visibleTexts().toString(), app.waitForText("Settings downloads title", 5000));
        app.click("Settings downloads title");
        assertTrue(app.waitForText("Settings mobile download network option", 5000));
        boolean mobile = Settings.isDownloadsMobileNetwork();
        AppStart.find(app.current().getWindow().getDecorView(), "Settings mobile download network option").performClick();
        assertEquals(!mobile, Settings.isDownloadsMobileNetwork());
        String quality = Settings.getDownloadsQuality();
        app.click(quality.equals("settings_download_option_save_space")
                ? "Settings download option save space" : "Settings download option maximum quality");
        assertTrue(app.waitForText("Settings download option ask always", 5000));
        app.click("Settings download option ask always");
        assertEquals("settings_download_option_ask_always", Settings.getDownloadsQuality());
    }

    /** The notification of a paused download resumes it and cancels it through the receiver; after a completed film's Play, the film downloaded again shows its notification. */
    @Test
    public void notificationActionsResumeAndCancelTheDownload() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        int id = 4401;
        ServiceLocator.downloadManager.enqueue(new Download.Builder(app.servers.getBaseUrl() + "/media/vod/1001/index.mpd")
                .setDefaultTag(new PlayerStream(false)).setTitle("Asset " + id).setId(id).build());
        ServiceLocator.downloadManager.pause(id);

        action(app, DownloadNotifications.buildNotification(app.current(), ServiceLocator.downloadManager.getDownload(id)), "Resume");
        assertEquals(Download.DownloadState.QUEUED, ServiceLocator.downloadManager.getDownload(id).getState());
        ServiceLocator.downloadManager.pause(id);
        action(app, DownloadNotifications.buildNotification(app.current(), ServiceLocator.downloadManager.getDownload(id)), "Cancel");
        assertNull(ServiceLocator.downloadManager.getDownload(id));

        // a film's completed download: its Play, then the film deleted and downloaded again (the same id): the new
        // download's notification shows, with Pause and Cancel
        Settings.setDownloadsQuality("settings_download_option_save_space"); // not asked each time, as the download settings' test leaves it
        Download film = DownloadJobsTest.download(app);
        action(app, DownloadNotifications.buildNotification(app.current(), film), "Play");
        app.back();
        DownloadExpiry2.removeDownload(film);
        Download again = DownloadJobsTest.download(app);
        Notification shown = shadowOf(app.current().getSystemService(NotificationManager.class)).getNotification(again.getId());
        assertNotNull("no notification of the new download", shown);
        assertEquals("[Pause, Cancel]", Arrays.stream(shown.actions).map(a -> a.title.toString()).toList().toString());
    }

    /** Taps the notification's button with the title. */
    private static void action(AppStart app, Notification notification, String title) throws Exception
    {
        for (Notification.Action action : notification.actions)
        {
            if (title.contentEquals(action.title))
            {
                action.actionIntent.send();
                app.runUntil(a -> false, 200);
                return;
            }
        }
        throw new AssertionError("no " + title + " button");
    }
}
