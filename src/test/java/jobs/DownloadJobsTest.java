package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.core.ServiceLocator;
import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.downloadmanager.DownloadService;
import de.meldalio.entertaintv.downloadmanager.DownloadServiceTest;
import start.AppStart;

/** The download jobs from the start: a film downloaded from its details (J42, J43), then played offline (J34). */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest
{
    /** Taps Download on The Long Road's details and lets the phone run the download job that the app schedules; the download. */
    static Download download(AppStart app)
    {
        GuideJobsTest.waitFor(app, "The Long Road");
        app.click("The Long Road");
        GuideJobsTest.waitFor(app, "Download");
        int before = ServiceLocator.downloadManager.getDownloads().size();
        app.click("Download");
        assertTrue(app.runUntil(a -> ServiceLocator.downloadManager.getDownloads().size() > before, 10000));
        Download queued = ServiceLocator.downloadManager.getDownloads().values().stream().reduce((a, b) -> b).get();
        // the phone has room, and runs the job when its network is there
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1_000_000, 1_000_000, 1_000_000);
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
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
        Download download = download(app);
        assertTrue(app.servers.vod().downloads().containsKey("c1001"));
        assertEquals(Download.DownloadState.COMPLETED, download.getState());
    }
}
