package app.downloads;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.ServiceLocator;
import de.meldalio.entertaintv.downloadmanager.Download;
import jobs.DownloadJobsTest;
import start.AppStart;

/** The user's downloads as the downloads list reads them, and the expiry rules that take them off it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadExpiry2Test {

    /** A film downloaded with a device limit, whose download rights then end on the server, leaves the downloads list when it syncs. */
    @Test
    public void downloadsTheServerReportsExpiredLeaveTheList() throws Exception {
        AppStart app = AppStart.toMainScreen();
        // The Long Road may be downloaded on two devices (data/vod/downloads.json); then its rights end on the server
        Download film = DownloadJobsTest.download(app);
        app.servers.vod().expire("1001");
        // the full downloads list syncs the limited downloads (their player answer's asset id) and drops the expired
        app.click("Download");
        assertTrue(app.waitForText("Go to my downloads", 10000));
        app.click("Go to my downloads");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().contains("No content title downloads"), 10000));
        assertTrue(app.runUntil(a -> ServiceLocator.downloadManager.getDownload(film.getId()) == null, 10000));
    }
}
