/*
 * Runs downloads as a JobScheduler job. onStartJob reads the config from the job extras and
 * creates the engine once, then scheduleProgressUpdates starts one DownloadTask thread per queued
 * or downloading entry, up to the configured maximum. activeDownloads tracks the running tasks by
 * download id. While any remain, a main-looper runnable copies each task's result into the
 * engine's downloads every second and broadcasts the map. A task that ends posts back to the main
 * thread, writes its outcome through engine.accessDownloads and starts further queued work; when
 * none remain it finishes the job and unregisters the receivers.
 */
package tv.accedo.vdk.downloadmanager;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;

import filedownload.FileDownloader;
import filedownload.FileDownloaderFactory;
import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;
import logging.LogUtil;

import java.io.File;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JobService that runs the queued downloads on worker threads and broadcasts their progress.
 */
public class DownloadService extends android.app.job.JobService {

    private final static String logTag = DownloadService.class.getSimpleName();
    /**
     * scheduleJob, isJobScheduled and cancelJob share this id, so only one such job is pending at
     * a time.
     */
    private final static int jobId = -2101392131;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 1000 ms only while some task is active, so polling stops once
     * activeDownloads is empty.
     */
    private final Runnable progressRunnable = new Runnable() {
        private void updateDownloads(Map<Integer, Download> downloads) {
            // A task whose id is absent from the engine map is skipped; the full map is broadcast
            // either way.
            for (Map.Entry<Integer, DownloadTask> entry: activeDownloads.entrySet()) {
                Download download = downloads.get(entry.getKey());
                if (download != null) {
                    download.setResult(entry.getValue().getResult());
                }
            }

            DownloadService.this.notifyDownloadsChanged(downloads);
        }

        @Override
        public void run() {
            engine.accessDownloads(downloads -> updateDownloads(downloads));
            if(activeDownloads.size() > 0)
                handler.postDelayed(progressRunnable, 1000);
        }
    };

    private JobParameters jobParams;
    private final LinkedHashMap<Integer, DownloadTask> activeDownloads = new LinkedHashMap<>();
    private DownloadConfig config = new DownloadConfig();
    private DownloadEngine engine;
    /**
     * Handles the reschedule broadcast registered in onStartJob.
     */
    private BroadcastReceiver rescheduleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The new config, when supplied, replaces the service's config and is pushed into every running task.
            DownloadConfig newConfig = (DownloadConfig) intent.getSerializableExtra("DownloadManager.EXTRA_CONFIG");
            // Without a new config the current one is kept, and it is still reapplied to every
            // task below.
            if (newConfig != null) {
                config = newConfig;
            }
            @SuppressWarnings("unchecked") Map<Integer, Download> downloads = (Map<Integer, Download>) intent.getSerializableExtra("DownloadManager.EXTRA_DOWNLOADS");

            // Iterates over a copy because cancelling a task calls finish, which removes the task
            // from activeDownloads during the loop.
            for (Map.Entry<Integer, DownloadTask> entryActiveDownload : new LinkedHashMap<>(activeDownloads).entrySet()) {
                Download download = downloads.get(entryActiveDownload.getKey());
                DownloadTask downloadTask = entryActiveDownload.getValue();
                downloadTask.applyConfig(config);

                // Only a task whose download is now in a state other than DOWNLOADING or QUEUED is
                // cancelled, for example COMPLETED or FAILED. A download missing from the map
                // leaves its task running.
                if ((download != null) && (!(
                        Download.DownloadState.DOWNLOADING.equals(download.getState()) ||
                                Download.DownloadState.QUEUED.equals(download.getState())))
                ) {
                    logDebug(String.format("canceling from broadcastReceiverReschedule -> onReceive(...) \ndownloadId: %s, state: %s",
                            download.getId(), download.getState().name()));
                    TaskCanceller.cancelIfPossible(downloadTask);
                } else if (download == null){
                    logDebug("This download is not yet part of downloadDB!");
                }
            }

            logDebug("schedule() from broadcast receiver");
            // Starts downloads that are newly queued into any free slots and restarts the polling.
            scheduleProgressUpdates();
        }
    };

    /**
     * The first connectivity broadcast after registration is skipped, because registerReceiver
     * delivers the current sticky connectivity intent at once, which reports the existing state
     * rather than a change.
     */
    private boolean firstRun = true;
    private boolean networkReceiverRegistered = false;
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connectedToNetwork = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            if (firstRun) {
                firstRun = false;
                logDebug("KAI - NETWORKCHANGE - firstRun - connected: " + connectedToNetwork);
                return;
            }

            // When the connection returns, every running task is cancelled. Cancelling finishes
            // with a null state, so each download keeps DOWNLOADING and finish's
            // scheduleProgressUpdates restarts it on a fresh connection. Losing the connection
            // triggers nothing.
            if (connectedToNetwork) {
                List<DownloadTask> downloadTasks = new ArrayList<>(activeDownloads.values());

                for (DownloadTask dt : downloadTasks) {
                    logDebug(String.format("canceling from broadcastReceiverNetworkChange -> onReceive(...) \ndownloadId: %s, state: %s",
                            dt.download.getId(), dt.download.getState().name()));
                    TaskCanceller.cancelIfPossible(dt);
                }

                LogUtil.debug(getLogTag(), "KAI - NETWORKCHANGE - connected: " + connectedToNetwork);
            }
        }
    };

    public static void cancelJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(jobId);
    }

    /**
     * One thread per download. The weak reference keeps a thread from holding the service; once
     * the service is collected, finish does nothing.
     */
    private static class DownloadTask extends Thread implements Cancellable {
        private WeakReference<DownloadService> serviceRef;
        private Download download;
        private boolean logEnabled;
        private FileDownloader downloader;
        private Handler handler = new Handler(Looper.getMainLooper());

        private DownloadTask(DownloadService service, Download download) {
            serviceRef = new WeakReference<>(service);
            this.download = download;
            // The settings are captured at construction; later changes arrive only through
            // applyConfig.
            this.logEnabled = service.config.isLogEnabled();
            downloader = FileDownloaderFactory.INSTANCE
                    .create(download)
                    .setLogEnabled(logEnabled)
                    .setConnectionSettings(service.config.getConnectionSettings())
                    .setDownloaderSettings(service.config.downloaderSettings);
        }

        /**
         * Changes settings on the live downloader, including one mid-transfer, and returns this.
         */
        public DownloadTask applyConfig(DownloadConfig config) {
            this.logEnabled = config.logEnabled;
            downloader
                    .setLogEnabled(logEnabled)
                    .setDownloaderSettings(config.downloaderSettings)
                    .setConnectionSettings(config.connectionSettings);

            return this;
        }

        @Override
        public void run() {
            super.run();

            try {
                downloader.prepare();
                // Blocks until every party registered on the downloader's phaser has arrived, then
                // starts the transfer.
                downloader.getPhaser().arriveAndAwaitAdvance();
                downloader.download();

                // If the transfer ends neither completed nor failed, nothing is posted; cancel has
                // already called finish itself.
                if (downloader.isCompleted(true)) {
                    // Outcomes are posted to the main looper, so finish changes activeDownloads on
                    // the same thread as the receivers and the progress runnable.
                    handler.post(() -> onCompleted());
                } else if (downloader.isFailed()) {
                    handler.post(() -> onFailed());
                }
            } catch (Exception e) {
                // An interruption, thrown directly or as the cause, comes from cancel, which has
                // already finished the task, so nothing is posted and finish does not run twice.
                if ((e instanceof InterruptedIOException) ||
                        (e.getCause() instanceof InterruptedIOException) ||
                        (e instanceof InterruptedException) ||
                        (e.getCause() instanceof InterruptedException)) {
                    // ignore
                } else {
                    if (logEnabled) {
                        LogUtil.error(getLogTag(), e);
                    }

                    handler.post(() -> onError(e));
                }
            }
        }

        private void onCompleted() {
            finish(Download.DownloadState.COMPLETED, null);
        }

        private void onFailed() {
            finish(Download.DownloadState.FAILED, downloader.getError());
        }

        private void onError(Exception e) {
            finish(Download.DownloadState.FAILED, e);
        }

        @Override
        public void cancel() {
            LogUtil.info(getLogTag(), "cancel()");
            // Stops the downloader, interrupts any blocking I/O, then finishes with a null state,
            // so the download keeps its current state.
            downloader.cancel();

            this.interrupt();
            finish(null, null);
        }

        public FileDownloader.Result getResult() {
            return downloader.getResult();
        }

        private void finish(Download.DownloadState state, Exception exception) {
            LogUtil.info(getLogTag(), "finish(state: %s, exception: ... %b)", state != null ? state.name() : "null", exception != null);
            DownloadService service = serviceRef.get();
            if (service == null) return;

            // Removing the task first frees its slot before scheduleProgressUpdates below starts
            // queued work.
            service.activeDownloads.remove(download.getId());
            FileDownloader.Result fileInfo = downloader.getResult();

            service.engine.accessDownloads(downloads -> applyResult(state, fileInfo, exception, service, downloads));

            // jobParams is null after onStopJob, so tasks cancelled there neither restart
            // downloads nor broadcast here.
            if(service.jobParams != null) {
                LogUtil.info(getLogTag(),  "Reschedule on finish() " + (state != null ? state.name() : "state -> null"));
                service.scheduleProgressUpdates();
                service.notifyDownloadsChanged(service.engine.getDownloads());
            }

            // When the last task ends, the job is finished without reschedule and both receivers
            // are unregistered. Nulling them keeps onStopJob from unregistering them a second
            // time.
            if(service.activeDownloads.size() == 0) {
                if(service.jobParams != null)
                    service.jobFinished(service.jobParams, false);

                if (service.rescheduleReceiver != null) {
                    p0.a_2.b(service.getApplicationContext()).e(service.rescheduleReceiver);
                    service.rescheduleReceiver = null;
                }

                if (service.networkReceiver != null && service.networkReceiverRegistered) {
                    service.getApplicationContext().unregisterReceiver(service.networkReceiver);
                    service.networkReceiver = null;
                    service.networkReceiverRegistered = false;
                }
            }
        }

        /**
         * COMPLETED also marks the download completed. A null state keeps the current state. For
         * example, a cancelled task stays DOWNLOADING, its result is stored and its error is
         * cleared. If the engine no longer holds the download, its files are removed instead.
         */
        private void applyResult(Download.DownloadState state, FileDownloader.Result fileInfo, Exception exception, DownloadService service, Map<Integer, Download> downloads) {
            Download download = downloads.get(this.download.getId());

            if (download != null) {
                if (state == Download.DownloadState.COMPLETED) {
                    download.markCompleted();
                    download.setState(Download.DownloadState.COMPLETED);
                }

                download
                        .setResult(fileInfo)
                        .setError(exception)
                        .setState(state == null ? download.getState() : state);

                service.notifyDownloadsChanged(downloads);
            } else {
                // Uses the downloader's result file when present, otherwise the download's own
                // file, and deletes its parent directory.
                File file = fileInfo.file != null ? fileInfo.file : this.download.getFile();
                if (file != null) {
                    io.DirectoryUtils.delete(file.getParentFile());
                }
            }
        }
    }

    /**
     * Starts the queued downloads.
     *
     * @return true if at least one download is running, false otherwise
     */
    @Override
    public boolean onStartJob(android.app.job.JobParameters params) {
        jobParams = params;

        PersistableBundle jobExtras = params.getExtras();
        // Rebuilds the config from the extras that scheduleJob set through config.toBundle.
        config = DownloadConfig.fromBundle(jobExtras);

        logDebug("Called: onStartJob()");

        // The engine is created once per service instance and reused across job starts.
        if (engine == null) {
            engine = new DownloadEngine(getApplicationContext());
        }

        scheduleProgressUpdates();
        // Under the JobService contract, returning false tells the system the work is already
        // done. The receivers are registered only when at least one task started.
        boolean jobRunning = activeDownloads.size() > 0;
        if (jobRunning) {
            p0.a_2.b(getApplicationContext()).c(rescheduleReceiver, new IntentFilter("DownloadService.ACTION_RESCHEDULE"));

            if (!config.ignoreNetworkChanges) {
                getApplicationContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                networkReceiverRegistered = true;
            }
        }

        return jobRunning;
    }

    /**
     * Cancels all running downloads.
     *
     * @return true if downloads were running when the job was stopped
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Cleared first, so the finish calls triggered by the cancellations below neither
        // reschedule downloads nor call jobFinished.
        jobParams = null;

        logDebug("Called: onStopJob()");

        if (rescheduleReceiver != null) {
            p0.a_2.b(getApplicationContext()).e(rescheduleReceiver);
            rescheduleReceiver = null;
        }

        if (networkReceiver != null && networkReceiverRegistered) {
            getApplicationContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
            networkReceiverRegistered = false;
        }

        boolean wasRunning = activeDownloads.size() > 0;
        // Keys are copied because the loop removes entries; finish's own removal afterwards finds
        // nothing to remove.
        ArrayList<Integer> tmpList = new ArrayList<>(activeDownloads.keySet());
        for(int key : tmpList) {

            logDebug(String.format("canceling from broadcastReceiverNetworkChange -> onReceive(...) \ndownloadId: %s", key));
            TaskCanceller.cancelIfPossible(activeDownloads.remove(key));
            logDebug("Cancelling: " + key);
        }

        // Returning true makes the system reschedule the job with the linear backoff set in
        // scheduleJob.
        return wasRunning; // false = no reschedule
    }

    /**
     * Removing pending callbacks before reposting keeps repeated calls from stacking several
     * one-second polling chains.
     */
    private synchronized void scheduleProgressUpdates() {
        logDebug("Scheduling, running thread count: " + activeDownloads.size() + ", maxThreads " + config.getMaxThreads());
        engine.accessDownloads(downloads -> startQueuedDownloads(downloads));
        handler.removeCallbacks(progressRunnable);
        if(activeDownloads.size() > 0)
            handler.postDelayed(progressRunnable, 1000);
    }

    /**
     * Walks the downloads in map order and recomputes free slots after each start. For example,
     * with maxThreads 2, three QUEUED entries and no active tasks, the first two become
     * DOWNLOADING and start, and the third stays QUEUED.
     */
    private void startQueuedDownloads(Map<Integer, Download> downloads) {

        for (Download download : downloads.values()) {
            boolean isQueuedOrDownloading =
                    Download.DownloadState.QUEUED.equals(download.getState()) ||
                    Download.DownloadState.DOWNLOADING.equals(download.getState());

            boolean isNotActive = !activeDownloads.containsKey(download.getId());
            boolean hasFreeThread = activeDownloads.size() < config.getMaxThreads();

            if (isNotActive && isQueuedOrDownloading) {
                if (hasFreeThread) {
                    // Clears any earlier error so a restarted download does not report the old
                    // failure.
                    download.setState(Download.DownloadState.DOWNLOADING).setError(null);

                    DownloadTask requestTask = new DownloadTask(this, download);
                    activeDownloads.put(download.getId(), requestTask);
                    requestTask.start();
                } else {
                    download.setState(Download.DownloadState.QUEUED);
                }
            }
        }
    }

    public static boolean isJobScheduled(Context context) {
        JobScheduler jobScheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == jobId) {
                return true;
            }
        }

        return false;
    }

    public static void scheduleJob(Context context, DownloadConfig config) {
        // If a job with this id is already pending, the call does nothing, so the pending job
        // keeps its original config.
        if (!isJobScheduled(context)) {
            JobInfo.Builder builder = new JobInfo.Builder(
                    jobId,
                    new ComponentName(context.getApplicationContext(), DownloadService.class))
                    .setBackoffCriteria(1000, JobInfo.BACKOFF_POLICY_LINEAR)
                    .setExtras(config.toBundle())
                    ;

            // JobInfo.Builder.build rejects a job with no constraints. With NETWORK_TYPE_ANY no
            // network constraint is set, so a 1000 ms override deadline supplies one and makes the
            // job run within about a second.
            if (config.requiredNetworkType == JobInfo.NETWORK_TYPE_ANY) {
                builder.setOverrideDeadline(1000);
            } else {
                builder.setRequiredNetworkType(config.requiredNetworkType);
            }

            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(builder.build());
        }
    }

    /**
     * Does nothing when no service class is configured; the started service receives the config as
     * an extra.
     */
    public static void startConnectionCheckService(Context context, DownloadConfig config) {
        LogUtil.info(logTag, "startConnectionCheckService; serviceClass -> " + (config.connectionCheckServiceClass != null ? config.connectionCheckServiceClass.getSimpleName() : "not set"));
        if(config.connectionCheckServiceClass == null) return;
        Intent intent = new Intent(context, config.connectionCheckServiceClass);
        intent.putExtra("DownloadManager.EXTRA_CONFIG", config);
        context.startService(intent);
    }

    public static void updateConnectionCheckService(Context context, DownloadConfig config, Map<Integer, Download> downloads) {
        // Starts or stops the connection-check service depending on whether
        // config.requiresConnectionCheck holds for the current downloads.
        if (config.requiresConnectionCheck(downloads)) {
            startConnectionCheckService(context, config);
        } else {
            stopConnectionCheckService(context, config);
        }
    }

    public static void stopConnectionCheckService(Context context, DownloadConfig config) {
        LogUtil.info(logTag, "stopConnectionCheckService");
        if(config.connectionCheckServiceClass == null) return;
        context.stopService(new Intent(context, config.connectionCheckServiceClass));
    }

    private void notifyDownloadsChanged(Map<Integer, Download> downloads) {
        // The extra is a copy of the map, so later changes to the engine's map do not alter the
        // broadcast contents.
        Intent eventMessage = new Intent("DownloadManager.ACTION_DOWNLOADS_CHANGED")
                .putExtra("DownloadManager.EXTRA_DOWNLOADS", new LinkedHashMap<>(downloads));
        p0.a_2.b(this).d(eventMessage);

        // Each broadcast also re-evaluates whether the connection-check service should run.
        updateConnectionCheckService(this, config, downloads);
    }

    private void logDebug(String debugString) {
        // config is checked for null before use.
        if (config != null && config.isLogEnabled()) {
            LogUtil.debug(logTag, debugString);
        }
    }

    static String getLogTag() {
        return logTag;
    }
}
