package de.meldalio.entertaintv.downloadmanager;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.download.FileDownloader;
import app.download.DownloaderProvider;

import files.FileUtils;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

import java.io.File;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import logging.Logger;

/**
 * JobService running up to config.getMaxThreads() DownloadTask threads. Task results, the progress
 * loop and both receivers reach activeThreads through the main-thread handler or main-thread
 * callbacks.
 */
public class DownloadService extends JobService {

    private static final String TAG = "DownloadService";

    /**
     * The JobService/JobScheduler id.
     */
    private static final int JOB_ID = -2101392131;

    /**
     * Keeps track of the active, running {@link DownloadTask} threads.
     */
    private final LinkedHashMap<Integer, DownloadService.DownloadTask> activeThreads = new LinkedHashMap<>();

    /**
     * Helps to handle schedule/retry and other events synchronized, in the main Thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The configuration used to orchestrate the download process.
     */
    private DownloadConfig config = new DownloadConfig();

    /**
     * The job parameters provided by JobScheduler/JobService. It's used to handle the cases when only one download is left and it
     * needs to be notified to jobFinished(jobParams, false);
     */
    private JobParameters jobParams;

    /**
     * Used to query the list of downloads.
     */
    private DownloadStore downloads;

    /**
     * Progress updater. By scheduling and cancelling this code, the UI won't be stuck by the database changes.
     */
    private final Runnable progressUpdater = new Runnable() {

        /**
         * @param downloadEvents The list of items.
         */
        private void refreshItems(Map<Integer, Download> downloadEvents) {
            // Update item's progress and snapshot
            for (Map.Entry<Integer, DownloadTask> threadEntry : activeThreads.entrySet()) {
                // Only threads whose id is still in the store get their progress copied back.
                Download downloadEvent = downloadEvents.get(threadEntry.getKey());
                if (downloadEvent != null) {
                    downloadEvent.restoreFromSnapshot(threadEntry.getValue().getProgress());
                }
            }

            // Broadcast the changing list to the listening parties.
            broadcastDownloads(downloadEvents);
        }

        public void run() {
            downloads.update(this::refreshItems);

            // Reschedule the same code after one sec.
            if (!activeThreads.isEmpty()) {
                // Re-posts itself every second while any task runs; the loop ends when
                // activeThreads is empty.
                handler.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Receives config and download change in manual mode. You can use {@link LocalBroadcastManager} to send any
     * {@link DownloadTask} changes to this {@link BroadcastReceiver}.
     */
    private BroadcastReceiver rescheduleReceiver = new BroadcastReceiver() {
        // The broadcast's config replaces the current one wholesale and is pushed to every running
        // task.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Save config for later use, if needed.
            config = (DownloadConfig) intent.getSerializableExtra("DownloadManager.EXTRA_CONFIG");

            // Query the changed items from the intent.
            Map<Integer, Download> changedItems = (Map<Integer, Download>) intent.getSerializableExtra("DownloadManager.EXTRA_DOWNLOADS");

            // The loop walks a copy so activeThreads may change while tasks are cancelled.
            DownloadTask task;
            Download runningItem;

            // Make a copy of the running downloads and iterate through.
            for (Map.Entry<Integer, DownloadTask> activeThread : new LinkedHashMap<>(activeThreads).entrySet()) {
                runningItem = changedItems != null ? changedItems.get(activeThread.getKey()) : null;
                task = activeThread.getValue();
                task.applyConfig(config);
                if (runningItem != null && (!Download.DownloadState.DOWNLOADING.equals(runningItem.getState()) && !Download.DownloadState.QUEUED.equals(runningItem.getState()))) {
                    log(String.format("canceling from broadcastReceiverReschedule -> onReceive(...) \ndownloadId: %s, state: %s", runningItem.getId(), runningItem.getState().name()));
                    TaskCanceller.cancelIfPossible(task);
                } else if (runningItem == null) {
                    // Tasks absent from the broadcast keep running with only the new config
                    // applied.
                    log("This download is not yet part of downloadDB!");
                }
            }

            log("schedule() from broadcast receiver");

            // Now schedule the next steps again.
            scheduleDownloads();
        }
    };


    // --------------------------------------------------------------------------------------------
    // Connectivity checks
    // --------------------------------------------------------------------------------------------
    private boolean firstRun = true;

    /**
     * Whether networkReceiver is currently registered.
     */
    private boolean networkReceiverRegistered = false;

    /**
     * The broadcast receiver which receives the network CONNECTIVITY_CHANGE intent. This is used to cancel the running
     * downloads when the connection comes back.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing EXTRA_NO_CONNECTIVITY extra counts as connected.
            boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            // CONNECTIVITY_ACTION is sticky, so registering delivers the current state at once.
            // That first delivery is ignored.
            if (firstRun) {
                firstRun = false;
                log("NIK - NETWORKCHANGE - firstRun - connected: " + connected);
                return;
            }

            // We're connected again, so lets cancel all running downloads.
            if (connected) {
                for (DownloadTask task : new ArrayList<>(activeThreads.values())) {
                    log(String.format("canceling from broadcastReceiverNetworkChange -> onReceive(...) \ndownloadId: %s, state: %s", task.item.getId(), task.item.getState().name()));

                    TaskCanceller.cancelIfPossible(task);
                }
                Logger.debug(TAG, "NIK - NETWORKCHANGE - connected: " + connected);
            }
        }
    };

    // --------------------------------------------------------------------------------------------
    // Static stuff
    // --------------------------------------------------------------------------------------------
    public static void cancelJob(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(JOB_ID);
    }

    /**
     * Stops the connection check service, if a service class was specified in the config
     */
    public static void stopConnectionCheck(final Context context, final DownloadConfig config) {
        Logger.info(TAG, "stopConnectionCheckService");
        // No service class configured means there is nothing to stop.
        if (config.serviceClass == null) return;
        context.stopService(new Intent(context, config.serviceClass));
    }

    /**
     * @param r The download list to broadcast.
     */
    private void broadcastDownloads(Map<Integer, Download> r) {
        // Broadcast the changing list to the listening parties.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("DownloadManager.ACTION_DOWNLOADS_CHANGED")
                        .putExtra("DownloadManager.EXTRA_DOWNLOADS", new LinkedHashMap<>(r))
        );
        // Every broadcast also starts or stops the connection check service, depending on
        // needsService.
        updateConnectionCheck(this, config, r);
    }


    public static boolean isJobScheduled(Context context) {
        for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (job.getId() == JOB_ID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Start the DownloadTask threads based on the running, enqueued then available downloads.
     *
     * @param downloads A list of download data.
     */
    private void startDownloads(Map<Integer, Download> downloads) {
        // Loop through the items.
        for (Download item : downloads.values()) {
            // Check on the run conditions
            boolean notRunning = !activeThreads.containsKey(item.getId());
            // Re-evaluated per item as threads are added. Example: maxThreads 2, three QUEUED
            // items, none running. The first two become DOWNLOADING with threads and the third
            // stays QUEUED.
            boolean notExceedingThreadCount = activeThreads.size() < config.getMaxThreads();
            boolean needsRun =
                    (Download.DownloadState.QUEUED.equals(item.getState()) || Download.DownloadState.DOWNLOADING.equals(item.getState()));

            // Will start downloading
            if (notRunning && needsRun) {
                if (notExceedingThreadCount) {
                    // Start downloading
                    item.setState(Download.DownloadState.DOWNLOADING).setError(null);

                    // The state change above is made on the store's map inside update, before the
                    // thread starts.
                    DownloadService.DownloadTask thread = new DownloadService.DownloadTask(this, item);
                    activeThreads.put(item.getId(), thread);
                    thread.start();
                } else {
                    // It's queued, wait for one.
                    item.setState(Download.DownloadState.QUEUED);
                }
            }
        }
    }


    private void log(String s) {
        // Logging happens only when the config is present and verbose.
        if (config != null && config.isVerbose())
            Logger.debug(TAG, s);
    }

    /**
     * A basic sync method which handles scheduling.
     */
    private synchronized void scheduleDownloads() {
        // Print out the state of the service.
        log("Scheduling, running thread count: " + activeThreads.size() + ", maxThreads " + config.getMaxThreads());

        // Start downloads if possible
        downloads.update(this::startDownloads);


        // Remove currently scheduled, if any
        handler.removeCallbacks(progressUpdater);

        // Reschedule only if there are threads to execute.
        if (!activeThreads.isEmpty()) {
            // Run it after one sec.
            handler.postDelayed(progressUpdater, 1000);
        }
    }

    /**
     * An already pending job keeps the config it was scheduled with; the new config is not
     * applied.
     */
    public static void scheduleJob(Context context, final DownloadConfig config) {
        if (isJobScheduled(context)) {
            return;
        }
        // Retries use a linear backoff starting at 1000 ms.
        JobInfo.Builder jobBuilder = new JobInfo.Builder(JOB_ID, new ComponentName(context.getApplicationContext(), DownloadService.class))
                .setBackoffCriteria(1000, JobInfo.BACKOFF_POLICY_LINEAR)
                .setExtras(config.toBundle());

        // Any network: run within a second, otherwise wait for the required network type.
        if (config.networkType == JobInfo.NETWORK_TYPE_ANY) {
            // NETWORK_TYPE_ANY adds no network constraint, and the 1000 ms deadline runs the job
            // within about a second. Otherwise the job waits for the required network type.
            jobBuilder.setOverrideDeadline(1000);
        } else {
            jobBuilder.setRequiredNetworkType(config.networkType);
        }

        // Here we add a new job
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        jobScheduler.schedule(jobBuilder.build());
    }

    /**
     * Start the connection check service, if a service class was specified in the config.
     */
    public static void startConnectionCheckService(final Context context, final DownloadConfig config) {

        Logger.info(TAG, "startConnectionCheckService; serviceClass -> " + ((config.serviceClass != null) ? config.serviceClass.getSimpleName() : "not set"));
        // Without a service class, no connection check service is started.
        if (config.serviceClass == null) return;
        Intent intent = new Intent(context, config.serviceClass);
        // ConnectionCheckService.onStartCommand reads the config from this extra.
        intent.putExtra("DownloadManager.EXTRA_CONFIG", config);
        context.startService(intent);
    }

    /**
     * @param ds The download list.
     */
    public static void updateConnectionCheck(final Context context, final DownloadConfig config, Map<Integer, Download> ds) {
        // Needed only while needsService says so for the current downloads.
        if (config.needsService(ds)) {
            startConnectionCheckService(context, config);
        } else {
            stopConnectionCheck(context, config);
        }
    }

    // --------------------------------------------------------------------------------------------
    // JobService
    // --------------------------------------------------------------------------------------------
    @Override
    public boolean onStartJob(JobParameters params) {
        // Always restore the jobParams.
        this.jobParams = params;
        // Each job start takes its config from the job extras, overriding whatever a broadcast set
        // earlier.
        this.config = DownloadConfig.fromBundle(params.getExtras());

        log("Called: onStartJob()");

        if (downloads == null) {
            downloads = new DownloadStore(getApplicationContext());
        }

        // Start downloading
        scheduleDownloads();

        // Receivers are registered only if at least one task started. Returning false tells
        // JobScheduler the work is already done.
        boolean receivingJobs = !activeThreads.isEmpty();

        // Listen for reschedule broadcasts and network results.
        if (receivingJobs) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(rescheduleReceiver, new IntentFilter("DownloadService.ACTION_RESCHEDULE"));
            if (!config.noConnectivityReceiver) {
                // The registration is tracked so onStopJob and finish() unregister only what was
                // registered.
                getApplicationContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                networkReceiverRegistered = true;
            }
        }

        // True keeps the job alive until jobFinished is called from finish().
        return receivingJobs;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Clear up the obsolete job params.
        this.jobParams = null;

        log("Called: onStopJob()");

        // Unregister the broadcast receivers.
        if (this.rescheduleReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.rescheduleReceiver);
            this.rescheduleReceiver = null;
        }
        // A receiver is only unregistered when it was actually registered.
        if (this.networkReceiver != null && networkReceiverRegistered) {
            getApplicationContext().unregisterReceiver(this.networkReceiver);
            this.networkReceiver = null;
            networkReceiverRegistered = false;
        }

        // Stop and remove all currently running downloads.
        boolean jobsRunning = !activeThreads.isEmpty();
        for (Integer id : new ArrayList<>(activeThreads.keySet())) {
            log(String.format("canceling from broadcastReceiverNetworkChange -> onReceive(...) \ndownloadId: %s", id));
            // Each task is taken out of activeThreads before it is passed on.
            TaskCanceller.cancelIfPossible(activeThreads.remove(id));
            log("Cancelling: " + id);
        }

        // Returning true when tasks were running asks JobScheduler to reschedule using the linear
        // backoff set in scheduleJob.
        return jobsRunning;
    }

    // --------------------------------------------------------------------------------------------
    // Inner classes
    // --------------------------------------------------------------------------------------------

    /**
     * The DownloadTask executes the file download and notifies the {@link DownloadService} when needed.
     */
    private static class DownloadTask extends Thread implements Cancellable {
        /**
         * Based on verbosity the downloads can be logged.
         */
        private boolean verbose;

        /**
         * The handler will be used to make reschedule and other events synchronized.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * The download item.
         */
        private final Download item;

        /**
         * Used to notify.
         */
        private final WeakReference<DownloadService> serviceRef;

        /**
         * The {@link FileDownloader} based on the {@link Download} data.
         */
        private final FileDownloader downloader;

        /**
         * Finish callback, where all downloads are completed and/or failed due to some issue.
         *
         * @param state     The final state of the download item.
         * @param exception The exception to setError as message on the {@link Download} object.
         */
        private void finish(final Download.DownloadState state, final Exception exception) {
            // Runs on the main thread for posted callbacks, but on the caller's thread when
            // reached through cancel().
            Logger.info(TAG, "finish(state: %s, exception: ... %b)", state != null ? state.name() : "null", exception != null);

            // Get the provided service or die silently.
            final DownloadService service = serviceRef.get();
            // Once the service is gone, the result is dropped and nothing is written to the store.
            if (service == null) return;

            // Remove running thread, as it's finished.
            service.activeThreads.remove(item.getId());

            // Set the final state and notify the registered actors.
            final FileDownloader.Progress progress = this.downloader.getProgress();


            // Sync it with the other updates.
            service.downloads.update(cachedData -> updateItem(state, progress, exception, service, cachedData));

            // jobParams is null after onStopJob. Tasks cancelled there then neither start further
            // downloads nor broadcast again.
            if (service.jobParams != null) {
                // Make sure subsequent tasks will be executed
                Logger.info(TAG, "Reschedule on finish() " + ((state != null) ? state.name() : "state -> null"));
                service.scheduleDownloads();

                // Make other activities aware of the changes
                service.broadcastDownloads(service.downloads.getDownloads());
            }

            // If there are no more threads the service can finish the job.
            if (service.activeThreads.isEmpty()) {
                // False means the finished job is not rescheduled.
                if (service.jobParams != null) {
                    service.jobFinished(service.jobParams, false);
                }

                if (service.rescheduleReceiver != null) {
                    LocalBroadcastManager.getInstance(service.getApplicationContext()).unregisterReceiver(service.rescheduleReceiver);
                    service.rescheduleReceiver = null;
                }

                // Unregisters only when the receiver was registered in onStartJob.
                if (service.networkReceiver != null && service.networkReceiverRegistered) {
                    service.getApplicationContext().unregisterReceiver(service.networkReceiver);
                    service.networkReceiver = null;
                    service.networkReceiverRegistered = false;
                }
            }
        }

        /**
         * The item update on the database.
         *
         * @param state      The final state, or null to keep the current one.
         * @param progress   The latest progress of the downloader.
         * @param exception  The error to set on the item.
         * @param service    The service to broadcast the changes with.
         * @param cachedData The stored downloads.
         */
        private void updateItem(Download.DownloadState state, FileDownloader.Progress progress, Exception exception,
                                DownloadService service, Map<Integer, Download> cachedData) {
            // Update cached data with the latest progress info.
            Download update = cachedData.get(item.getId());

            // When the item was removed from the store meanwhile, its downloaded files are deleted
            // instead.
            if (update != null) {
                // Free up resources as it's been completed
                if (state == Download.DownloadState.COMPLETED) {
                    // COMPLETED items release their maps before the snapshot is restored.
                    update.releaseMaps();
                    update.setState(Download.DownloadState.COMPLETED);
                }

                // A null state, as from cancel(), keeps the stored state. A null exception clears
                // any earlier error.
                update.restoreFromSnapshot(progress)
                        .setError(exception)
                        .setState(state == null ? update.getState() : state);

                // Broadcast and commit the latest data
                service.broadcastDownloads(cachedData);
            } else {
                // The item is gone, so remove its files.
                File file = progress.file == null ? item.getFile() : progress.file;
                if (file != null) {
                    // The whole parent directory of the file is deleted, not just the file.
                    FileUtils.deleteRecursive(file.getParentFile());
                }
            }
        }

        /**
         * The success callback.
         */
        private void onComplete() {
            finish(Download.DownloadState.COMPLETED, null);
        }

        /**
         * The failure callback.
         */
        private void onFailed() {
            // The error comes from the downloader's last recorded error.
            finish(Download.DownloadState.FAILED, downloader.getLastError());
        }

        /**
         * The error callback.
         */
        private void onError(Exception exception) {
            finish(Download.DownloadState.FAILED, exception);
        }

        @Override
        public void cancel() {
            // finish() is called directly here, not posted to the handler. Any interrupt exception
            // in run() then ends silently, so finish is not reached twice.
            Logger.info(TAG, "cancel()");

            // The downloader must be cancelled
            downloader.cancel();

            // Request for thread interruption
            interrupt();

            // Finish up the work without exception and error state
            finish(null, null);
        }

        /**
         * @return The progress based on the downloader progress.
         */
        public FileDownloader.Progress getProgress() {
            return downloader.getProgress();
        }

        /**
         * Configure the downloader as needed based on the config.
         *
         * @param config The configuration options to apply.
         */
        public DownloadService.DownloadTask applyConfig(final DownloadConfig config) {
            // Apply logging from config
            verbose = config.verbose;
            downloader.setLogEnabled(verbose)
                    // Apply max storage bytes, if set.
                    .setMaxStorageBytes(config.maxStorageBytes)
                    // Apply timeout from config.
                    .setTimeout(config.timeoutMillis);

            return this;
        }

        /**
         * Starts the downloads and waits for the downloader phaser. It will resolve the main file and calls the
         * {@link FileDownloader#checkFinished(boolean)} to check the download completion. A success callback is fired if it
         * finished, a failure callback if it failed.
         */
        @Override
        @SuppressWarnings("all")
        public void run() {
            super.run();

            try {
                // Start the actual download.
                this.downloader.doWork();

                // Wait for the download to be started.
                this.downloader.getPhaser().arriveAndAwaitAdvance();

                // Resolve the main file.
                this.downloader.resolveMainFile();

                // Check whether the download has finished.
                if (!this.downloader.checkFinished(true)) {
                    // When the download is neither finished nor failed, nothing is posted. The
                    // task stays in activeThreads until it is cancelled.
                    if (this.downloader.isFailed()) {
                        handler.post(this::onFailed);
                    }
                    return;
                }

                // Notify about success.
                handler.post(this::onComplete);
            } catch (Exception exception) {
                // Interruptions, direct or wrapped as the cause, come from cancel(), which has
                // already called finish().
                if (exception instanceof InterruptedIOException
                        || exception.getCause() instanceof InterruptedIOException
                        || exception instanceof InterruptedException
                        || exception.getCause() instanceof InterruptedException) {
                    return;
                }

                // The stack trace is logged only in verbose mode; the error is reported either
                // way.
                if (verbose) {
                    Logger.error(TAG, exception);
                }

                // Notify about the error, if the interrupt was not initiated.
                handler.post(() -> onError(exception));
            }
        }

        /**
         * An instance of DownloadTask for executing the download.
         *
         * @param service  The DownloadService which should be notified to do some actions.
         * @param download item the download item to download
         */
        private DownloadTask(DownloadService service, Download download) {
            // A weak reference, so a running thread does not keep the service alive.
            this.serviceRef = new WeakReference<>(service);
            this.item = download;

            // Create the downloader based on the download item.
            this.verbose = service.config.isVerbose();
            // One downloader per item, configured from the service config current at creation.
            // applyConfig can change it later.
            this.downloader = DownloaderProvider.DEFAULT.create(this.item)
                    .setLogEnabled(verbose)
                    .setTimeout(service.config.getTimeout())
                    .setMaxStorageBytes(service.config.maxStorageBytes);
        }
    }
}
