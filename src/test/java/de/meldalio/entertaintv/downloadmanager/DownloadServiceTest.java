/*
 * Runs the download engine end to end under Robolectric. runJobFor enqueues a Download made of a
 * manifest URL plus a subtitle URL, takes the first pending job from JobScheduler, starts
 * DownloadService with JobParameters built by reflection, and polls until the download has
 * COMPLETED, FAILED or 20 s have passed. The free space the engine sees is set per test with
 * ShadowStatFs. The servers are started before each test and stopped after it, and one test drives
 * the FileDownloader directly instead.
 */
package de.meldalio.entertaintv.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.download.DownloaderProvider;
import app.download.FileDownloader;
import backends.StandInServers;
import de.meldalio.entertaintv.downloadmanager.utils.OutOfStorageException;

/**
 * The download engine as the app joins it: the manager queues a download and schedules the job,
 * the job service fetches the asset's files from the stand-in CDN into app storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {

    /**
     * Started fresh for each test; its base URL is the host part of every manifest URL.
     */
    private StandInServers servers;
    private Context context;
    private DownloadConfig config;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start(0);
        // the engine alone: the app's downloader factory of an earlier test in this process goes
        DownloaderProvider.DEFAULT.setFactory(null);
        context = RuntimeEnvironment.getApplication();
        // Completed files are stored under "downloads" in the app's files directory.
        config = new DownloadConfig(new File(context.getFilesDir(), "downloads"));
        // Lets the scheduled job run on any kind of network.
        config.setNetworkType(JobInfo.NETWORK_TYPE_ANY);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void downloadsTheAssetFilesIntoAppStorage() throws Exception {
        // A million free and available blocks leave room for the whole asset.
        ShadowStatFs.registerStats(context.getFilesDir(), 1_000_000, 1_000_000, 1_000_000);

        Download download = runJobFor("/media/vod/1001/index.mpd", 1001);

        assertEquals(Download.DownloadState.COMPLETED, download.getState());
        // The main file is the manifest itself, so it contains the MPD root tag.
        assertTrue(new String(Files.readAllBytes(download.getFile().toPath()), StandardCharsets.UTF_8).contains("<MPD"));
        // The extra URL ends up as subs.vtt inside the temp file, which is used here as a
        // directory.
        assertTrue(new File(download.getTempFile(), "subs.vtt").length() > 0);
    }

    @Test
    public void outOfStorageFailsTheDownload() throws Exception {
        // Only 10 of 100 blocks are available, so the download must fail.
        ShadowStatFs.registerStats(context.getFilesDir(), 100, 10, 10);

        Download download = runJobFor("/media/vod/1002/index.mpd", 1002);

        assertEquals(Download.DownloadState.FAILED, download.getState());
        // The failure records the class of the exception that ended it.
        assertEquals(OutOfStorageException.class, download.getErrorType());
    }

    @Test
    public void aCancelledDownloaderRunsAgain() throws Exception {
        ShadowStatFs.registerStats(context.getFilesDir(), 1_000_000, 1_000_000, 1_000_000);
        String manifest = servers.getBaseUrl() + "/media/vod/1001/index.mpd";
        DownloadManagerImpl manager = new DownloadManagerImpl(context, config);
        manager.enqueue(new Download.Builder(manifest).addUrl(manifest.replace("index.mpd", "subs.vtt")).setId(1003).build());
        // Created through the default provider, whose factory setUp cleared, so the engine's own
        // downloader is the one tested.
        FileDownloader downloader = DownloaderProvider.DEFAULT.create(manager.getDownload(1003));

        // Cancelled before it does any work.
        downloader.cancel();
        downloader.doWork();
        // Blocks until the other parties registered on the downloader's phaser have arrived at the
        // current phase.
        downloader.getPhaser().arriveAndAwaitAdvance();

        // Even after a cancel, the run brought the downloader to a finished state.
        assertTrue(downloader.checkFinished(false));
    }

    /** Queues the asset, runs the job the manager scheduled, and waits for the download to end. */
    private Download runJobFor(String path, int id) throws Exception {
        String manifest = servers.getBaseUrl() + path;
        DownloadManagerImpl manager = new DownloadManagerImpl(context, config);
        // The fixed id lets the loop below look the download up again.
        manager.enqueue(new Download.Builder(manifest)
                .addUrl(manifest.replace("index.mpd", "subs.vtt"))
                .setTitle("Asset " + id)
                .setId(id)
                .build());

        // Enqueueing is expected to have scheduled the job.
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job is taken as the one for this download.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // Builds parameters carrying the job's id and extras, as the system would pass them.
        service.onStartJob(newJobParameters(job));

        long end = System.currentTimeMillis() + 20_000;
        Download download = manager.getDownload(id);
        while (System.currentTimeMillis() < end && download.getState() != Download.DownloadState.COMPLETED
                && download.getState() != Download.DownloadState.FAILED) {
            // Runs the main-looper work due in the next 50 ms, then sleeps so that the download
            // threads can progress.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            // The download is looked up again on each round instead of reusing the earlier object.
            download = manager.getDownload(id);
        }
        // After 20 s the download is returned in whatever state it reached, and the caller's
        // assertions decide.
        return download;
    }

    public static JobParameters newJobParameters(JobInfo job) {
        // The JobParameters constructor is hidden, so it is called by reflection; the parameter
        // types must match the constructor of the Android version under test, or the call throws.
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null),
                ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()),
                ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, new Bundle()),
                ClassParameter.from(android.content.ClipData.class, null),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(android.net.Uri[].class, null),
                ClassParameter.from(String[].class, null),
                ClassParameter.from(android.net.Network.class, null));
    }
}
