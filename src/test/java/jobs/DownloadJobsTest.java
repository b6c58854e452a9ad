package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.media3.common.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;

import app.core.ServiceLocator;
import app.resources.ViewIds;
import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.downloadmanager.DownloadService;
import de.meldalio.entertaintv.downloadmanager.DownloadServiceTest;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.service.DtDefaultConnectionCheckService;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import start.AppStart;

/** The download jobs from the start: a film downloaded from its details, then played offline. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest
{
    /** A recording that the user made on another device before the app starts (yesterday's, over). */
    @BeforeClass
    public static void recordedElsewhere() throws IOException
    {
        AppStart.startServers().tv().record("101-" + PlayerScreenJobsTest.yesterday() + "-1");
    }

    /** Taps Download on The Long Road's details and lets the phone run the download job that the app schedules; the download. */
    public static Download download(AppStart app)
    {
        // a download of the film by an earlier test of this process goes first
        List.copyOf(ServiceLocator.downloadManager.getDownloads().values()).stream().filter(d -> d.getUri().contains("/media/vod/1001/"))
                .forEach(d -> ServiceLocator.downloadManager.remove(d.getId()));
        GuideJobsTest.waitFor(app, "The Long Road");
        app.click("The Long Road");
        GuideJobsTest.waitFor(app, "Download");
        return run(app, () -> app.click("Download"));
    }

    /** Taps a download button; lets the phone run the download job that the app schedules (over any network only where the user allows mobile data); the download. */
    static Download run(AppStart app, Runnable tap)
    {
        int before = ServiceLocator.downloadManager.getDownloads().size();
        tap.run();
        assertTrue(app.runUntil(a -> ServiceLocator.downloadManager.getDownloads().size() > before, 10000));
        Download queued = ServiceLocator.downloadManager.getDownloads().values().stream().reduce((a, b) -> b).get();
        // the phone has room, and runs the job when its network is there (the engine keeps the context
        // of the process's first Application: Robolectric makes one a test)
        Context engine = ReflectionHelpers.getField(ServiceLocator.downloadManager, "context");
        ShadowStatFs.registerStats(engine.getFilesDir(), 1_000_000, 1_000_000, 1_000_000);
        JobScheduler scheduler = engine.getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(!Settings.isDownloadsMobileNetwork(), job.getNetworkType() == JobInfo.NETWORK_TYPE_UNMETERED);
        Robolectric.setupService(DownloadService.class).onStartJob(DownloadServiceTest.newJobParameters(job));
        // and the connection check service that the app starts beside it (the download's notification)
        Robolectric.buildService(DtDefaultConnectionCheckService.class, shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(DtDefaultConnectionCheckService.class.getName())).reduce((a, b) -> b).get()).create().startCommand(0, 1);
        app.runUntil(a -> ServiceLocator.downloadManager.getDownload(queued.getId()).getState().ordinal() >= Download.DownloadState.FAILED.ordinal(), 20000);
        return ServiceLocator.downloadManager.getDownload(queued.getId());
    }

    /** The Download button checks the film's rights and the download engine fetches its stream, as it does a recording's; each over the network that the user allows. */
    @Test
    public void theDownloadButtonDownloadsTheFilm() throws Exception
    {
        AppStart app = AppStart.toMainScreen();
        // a recording, from the recordings list, over Wi-Fi only (the mobile-data switch is off)
        GuideJobsTest.more(app, "Recordings");
        Download recording = run(app, () -> PlayerScreenJobsTest.inRow(app, "Cooking Together", ViewIds.actionButtonDownload).performClick());
        assertEquals(Download.DownloadState.COMPLETED, recording.getState());
        // then the film, where the user allows downloads over mobile data
        Settings.setDownloadsMobileNetwork(true);
        GuideJobsTest.tab(app, "Home");
        int checks = app.servers.vod().downloadChecks().size();
        Download download = download(app);
        Settings.setDownloadsMobileNetwork(false);
        assertTrue(app.servers.vod().downloadChecks().subList(checks, app.servers.vod().downloadChecks().size()).contains("c1001"));
        assertEquals(Download.DownloadState.COMPLETED, download.getState());
        // both are in the downloads list
        app.click("Download");
        GuideJobsTest.waitFor(app, "Go to my downloads");
        app.click("Go to my downloads");
        assertTrue(app.visibleTexts().toString(), app.runUntil(a -> a.visibleTexts().containsAll(List.of("The Long Road", "Cooking Together")), 10000));
    }

    /** The finished download plays from the downloads list that its button offers, from its file on the phone. */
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

    /** A film whose rights the server refuses (Harbour Lights, data/vod/downloads.json) shows the app's refusal and downloads nothing. */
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
