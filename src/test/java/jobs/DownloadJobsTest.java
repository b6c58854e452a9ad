package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.media3.common.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import app.core.ServiceLocator;
import app.resources.ViewIds;
import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.downloadmanager.DownloadService;
import de.meldalio.entertaintv.downloadmanager.DownloadServiceTest;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import start.AppStart;

/** The download jobs from the start: a film downloaded from its details (J42, J43), then played offline (J34). */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest
{
    /** Taps Download on The Long Road's details and lets the phone run the download job that the app schedules; the download. */
    static Download download(AppStart app)
    {
        // a download of the film by an earlier test of this process goes first
        ServiceLocator.downloadManager.getDownloads().values().stream().filter(d -> d.getUri().contains("/media/vod/1001/"))
                .forEach(d -> ServiceLocator.downloadManager.remove(d.getId()));
        GuideJobsTest.waitFor(app, "The Long Road");
        app.click("The Long Road");
        GuideJobsTest.waitFor(app, "Download");
        int before = ServiceLocator.downloadManager.getDownloads().size();
        app.click("Download");
        assertTrue(app.runUntil(a -> ServiceLocator.downloadManager.getDownloads().size() > before, 10000));
        Download queued = ServiceLocator.downloadManager.getDownloads().values().stream().reduce((a, b) -> b).get();
        // the phone has room, and runs the job when its network is there (the engine keeps the context
        // of the process's first Application: Robolectric makes one a test)
        Context engine = ReflectionHelpers.getField(ServiceLocator.downloadManager, "context");
        ShadowStatFs.registerStats(engine.getFilesDir(), 1_000_000, 1_000_000, 1_000_000);
        JobScheduler scheduler = engine.getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        Robolectric.setupService(DownloadService.class).onStartJob(DownloadServiceTest.newJobParameters(job));
        app.runUntil(a -> ServiceLocator.downloadManager.getDownload(queued.getId()).getState().ordinal() >= Download.DownloadState.FAILED.ordinal(), 20000);
        return ServiceLocator.downloadManager.getDownload(queued.getId());
    }

    /** J42, J43: the Download button checks the film's rights and the download engine fetches its stream. */
    @Test
    public void theDownloadButtonDownloadsTheFilm() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        int checks = app.servers.vod().downloadChecks().size();
        Download download = download(app);
        assertTrue(app.servers.vod().downloadChecks().subList(checks, app.servers.vod().downloadChecks().size()).contains("c1001"));
        assertEquals(Download.DownloadState.COMPLETED, download.getState());
    }

    /** J34: the finished download plays from the downloads list that its button offers, from its file on the phone. */
    @Test
    public void theDownloadPlaysFromTheDownloadsList() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        assertEquals(Download.DownloadState.COMPLETED, download(app).getState());
        app.click("Download");
        GuideJobsTest.waitFor(app, "Go to my downloads");
        app.click("Go to my downloads");
        PlayerScreenJobsTest.inRow(app, "The Long Road", ViewIds.imageViewPlay).performClick();
        assertTrue(app.waitFor(PlayerActivity.class, 10000));
        assertTrue(app.runUntil(a -> PlayerScreenJobsTest.player(a).getPlaybackState() == Player.STATE_READY, 10000));
        assertEquals("file", PlayerScreenJobsTest.player(app).getCurrentMediaItem().localConfiguration.uri.getScheme());
    }

    /** J43: a film whose rights the server refuses (Harbour Lights, data/vod/downloads.json) shows the app's refusal and downloads nothing. */
    @Test
    public void aRefusedDownloadShowsTheRefusal() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        GuideJobsTest.waitFor(app, "Harbour Lights");
        app.click("Harbour Lights");
        GuideJobsTest.waitFor(app, "Download");
        int before = ServiceLocator.downloadManager.getDownloads().size();
        app.click("Download");
        GuideJobsTest.waitFor(app, "Download nicht möglich");
        assertTrue(app.servers.vod().downloadChecks().contains("c1002"));
        assertEquals(before, ServiceLocator.downloadManager.getDownloads().size());
    }
}
