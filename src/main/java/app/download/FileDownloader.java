/*
 * Downloads one main file on the calling thread and a list of extra URLs on a thread pool into the
 * request's temp directory, resuming partial files with HTTP Range requests. Three maps keyed by
 * file name hold the expected size, the bytes read so far and the size of the current transfer.
 * downloadFile fills these maps, copyStream advances them, and getProgress averages the per-file
 * fractions over totalCount. Each queued file registers a phaser party and deregisters it when its
 * task ends. cancel shuts down the pool and terminates the phaser, and the next doWork replaces
 * both.
 */
package app.download;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import androidx.media3.common.ParserException;
import androidx.media3.datasource.AssetDataSource;
import androidx.media3.datasource.ContentDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.RawResourceDataSource;
import androidx.media3.datasource.UdpDataSource;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.downloadmanager.utils.OutOfStorageException;

import logging.Logger;

import storage.StorageInfo;

import app.core3.IoUtils;
import app.core3.SafeParser;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Phaser;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FileDownloader {
    static final        String  TAG                 = "c";
    /**
     * Example: with 8 processors the pool has a core of 12 threads (12.0 rounded) and a maximum of
     * 16; with 3 processors, 5 and 6. Because the queue below is unbounded, the pool does not grow
     * past its core size.
     */
    static final int    CORE_POOL_SIZE = (int) Math.round(Runtime.getRuntime().availableProcessors() * 1.5);
    static final int    MAX_POOL_SIZE  = Runtime.getRuntime().availableProcessors() * 2;
    protected final Download downloadRequest;


    // keys are file names
    // value is the expected full size of the file (restored from the request or taken from the first response)
    protected volatile ConcurrentHashMap<String, Long> recordedSizes;


    // keys are file names
    // value is the number of bytes downloaded so far
    protected ConcurrentHashMap<String, Long> downloadedBytes = new ConcurrentHashMap<>();


    // keys are file names
    // value is the expected size for the current transfer (set to the downloaded size once the file is complete)
    protected ConcurrentHashMap<String, Long> totalBytes = new ConcurrentHashMap<>();


    /**
     * Files of the extra URLs. doWork creates a new list after the main file is handled; until
     * then the field is null.
     */
    protected volatile CopyOnWriteArrayList<File> extraFiles;

    /**
     * Main file resolved by doWork; Progress snapshots carry it.
     */
    protected volatile File outputFile;

    /**
     * Number of files expected. doWork resets it to 1 for the main file and adds one per extra
     * URL, and subclasses add their own chunks.
     */
    protected AtomicInteger   totalCount     = new AtomicInteger(1);
    /**
     * Starts from the request's stop reason and is incremented by copyStream for each file that
     * finishes. getProgress reports 1 once it equals totalCount.
     */
    protected AtomicInteger   completedCount = new AtomicInteger();
    protected AtomicBoolean   cancelled      = new AtomicBoolean();
    protected AtomicBoolean   failed         = new AtomicBoolean();
    /**
     * Tracks queued downloads: submitExtraFile registers a party, and runDownloadTask arrives and
     * deregisters it.
     */
    protected Phaser          phaser;
    protected ExecutorService executor;
    protected volatile byte[] drmLicense;
    /**
     * Exception from the most recent failing download, recorded only while the downloader has not
     * stopped. doWork clears it.
     */
    protected volatile Exception lastError;

    /**
     * Free-space reserve of 512 MiB (1024 × 1024 × 512 bytes). checkStorage fails once available
     * space is at or below it, and a value of 0 or less turns the check off.
     */
    protected long    maxStorageBytes = 1024 * 1024 * 512;
    protected boolean logEnabled      = true;
    /**
     * Used as the connect and read timeout.
     */
    protected int     timeoutMillis   = 5 * 1000;


    /**
     * Restores sizes and the completed count from the request, so a new downloader resumes earlier
     * progress. recordedSizes comes from getDownloadedBytes, downloadedBytes from getTotalBytes,
     * totalBytes from getRemainingBytes, and completedCount from getStopReason.
     */
    protected FileDownloader(Download downloadRequest) {
        this.downloadRequest = downloadRequest;

        this.recordedSizes = new ConcurrentHashMap<>();

        this.executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                1L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());

        // One party is registered from the start, on top of one for each queued file.
        phaser = new Phaser(1);

        if (downloadRequest.getDownloadedBytes() != null) {
            this.recordedSizes.putAll(downloadRequest.getDownloadedBytes());
        }

        if (downloadRequest.getTotalBytes() != null) {
            this.downloadedBytes.putAll(downloadRequest.getTotalBytes());

        }
        if (downloadRequest.getRemainingBytes() != null) {
            this.totalBytes.putAll(downloadRequest.getRemainingBytes());
        }
        this.completedCount.set(downloadRequest.getStopReason());
    }

    /**
     * Body of every queued task. A task that starts after a cancel or failure does nothing. An
     * exception thrown after the downloader has stopped is only logged, so errors caused by
     * stopping are not reported as failures. Each normal return and each caught exception ends
     * with arriveAndDeregister, balancing the register in submitExtraFile.
     */
    private void runDownloadTask(String urlString, File outputFile,
                                 String title) {
        if (isStopped()) {
            phaser.arriveAndDeregister();
            return;
        }
        try {
            downloadFile(urlString, outputFile, true);

            logFileEvent(title, "Success", urlString);

        } catch (Exception e) {
            if (!isStopped()) {
                failed.set(true);
                this.lastError = e;
            }
            Logger.error(e);
        }
        phaser.arriveAndDeregister();
    }

    /**
     * Returns the total after the slash in a Content-Range value, or 0 when the header is empty or
     * the total is not a number. Example: bytes 4087-932362/932363 gives 932363, and a total of *
     * gives 0.
     */
    protected static long parseContentRangeTotal(String contentRange) {
        // HTTP/1.1 206 Partial Content
        // Content-Length: 928276
        // Content-Range: bytes 4087-932362/932363
        // Server: Apache-Coyote/1.1

        long contentLength = 0L;

        if (!TextUtils.isEmpty(contentRange)) {
            String[] parts = contentRange.split("/");

            try {
                contentLength = Long.parseLong(parts[1]);

            } catch (NumberFormatException ex) {
                Logger.error(ex);
            }
        }
        return contentLength;
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones. Dropped tasks never deregister
     * their phaser parties, which is why cancel also terminates the phaser.
     */
    public void shutdownExecutor() {
        executor.shutdownNow();
    }

    /**
     * Logs the request's stored state, the downloader's counters and a fresh Progress snapshot. It
     * reads extraFiles, so it belongs after doWork has reached the extra files.
     */
    public void logProgressState() {

        log(String.format(Locale.US,
                "Download id: %s,\n progress: %.3f,\n state: %s,\n completedFileCount: %d,\n totalSizesSize: %d,\n currentFileProgresses: %d,\n currentFileSizes: %d,\n extraFiles: %d,\n extraUrls: %d",
                downloadRequest.getId(),
                downloadRequest.getProgress(),
                downloadRequest.getState().name(),
                downloadRequest.getStopReason(),
                downloadRequest.getDownloadedBytes() != null ? downloadRequest.getDownloadedBytes().size() : 0,
                downloadRequest.getTotalBytes() != null ? downloadRequest.getTotalBytes().size() : 0,
                downloadRequest.getRemainingBytes() != null ? downloadRequest.getRemainingBytes().size() : 0,
                downloadRequest.getChunkFiles() != null ? downloadRequest.getChunkFiles().size() : 0,
                downloadRequest.getUrls().size()
                ));
        log(String.format(Locale.US,
                "FileDownloader\n extraFiles id: %d,\n totalSizes: %d,\n totalFileCount: %d,\n currentFileProgresses: %d,\n currentFileSizes: %d,\n completedFileCount: %d,\n cancelled %s; failed %s\n",
                extraFiles.size(), recordedSizes.size(), totalCount.get(), downloadedBytes.size(),
                totalBytes.size(), completedCount.get(), cancelled.get() ? "yes" : "no",
                failed.get() ? "yes" : "no"
        ));

        Progress progress = getProgress();
        log(String.format(Locale.US,
                "Progress\n percentage: %.3f,\n extraFiles: %d,\n totalSizes: %d,\n currentFileProgresses: %d,\n currentFileSizes: %d,\n completedFileCount: %d\n",
                progress.percentage, progress.extraFiles.size(), progress.downloadedByFile.size(),
                progress.expectedByFile.size(),
                progress.sizeByFile.size(),
                progress.completedCount));

    }

    /**
     * The flag is set before the pool shuts down, so tasks and copy loops that check isStopped
     * exit without recording a failure. After a cancel the pool and the phaser cannot be reused,
     * and the next doWork replaces them.
     */
    public void cancel() {
        Logger.debug(TAG, "cancel()");
        cancelled.set(true);

        // Shutdown this.executor immediately!
        shutdownExecutor();

        // release all threads which are still waiting inside phaser.awaitAdvance()
        phaser.forceTermination();
    }

    /**
     * Example: with the 512 MiB reserve, 400 MiB free makes every call throw
     * OutOfStorageException, while 600 MiB free passes. The check runs before each connection and
     * before each read in copyStream.
     */
    protected void checkStorage() {
        // throws an exception once free storage drops to the reserved limit
        if (maxStorageBytes > 0) {
            long availableBytes = StorageInfo.availableBytes(downloadRequest.getTempFile().getAbsolutePath());
            if (maxStorageBytes >= availableBytes) {
                throw new OutOfStorageException();
            }
        }
    }

    /**
     * Copies in reads of up to 4096 bytes, checking stop and free space before each read, and adds
     * each read to downloadedBytes. downloadedBytes and totalBytes must already hold entries for
     * fileName, which downloadFile puts first, or unboxing fails. A stop ends the loop quietly,
     * and an incomplete copy is only logged, never thrown.
     */
    @SuppressLint("DefaultLocale")
    protected void copyStream(String fileName, InputStream input,
                              OutputStream output) throws IOException {

        byte[] buffer    = new byte[4096];
        while (!isStopped()) {

            checkStorage();

            int bytesRead = input.read(buffer);
            if (bytesRead == -1) {
                break;
            }

            output.write(buffer, 0, bytesRead);

            long downloadedSize = downloadedBytes.get(fileName);

            downloadedBytes.put(fileName, downloadedSize + bytesRead);
        }

        // If file is downloaded, - add to 'completedCount'
        // more downloaded bytes than expected also counts as complete
        Long downloaded = downloadedBytes.get(fileName);
        Long total      = totalBytes.get(fileName);
        // Example: expected 1000 and read 1000 counts as complete. Reading 1200 without a stop is
        // also complete, and 1200 becomes the recorded size. Reading 800, or 1200 after a stop, is
        // only logged. An unknown expected size of 0 makes each transfer that is not stopped count
        // as complete.
        if (downloaded.longValue() != total.longValue() && (downloaded < total || isStopped())) {
            log(String.format("File - %s - copy failed! progress :%d, size: %d, isCancelled: %s, isFailed: %s ------------",
                    fileName,
                    downloaded, total,
                    cancelled.get() ? "yes" : "no",
                    failed.get() ? "yes" : "no"));

        } else {
            // Success!
            completedCount.incrementAndGet();
            totalBytes.put(fileName, downloaded);
            recordedSizes.put(fileName, downloaded);
        }
        output.flush();
    }

    /**
     * Example: a request URI ending in /a/movie.mpd?x=1 gives movie.mpd in the temp directory,
     * because the query is not part of the path.
     */
    public File resolveMainFile() {
        String filePath = downloadRequest.getUri();
        return new File(downloadRequest.getTempFile(), fileNameFromUrl(filePath));
    }

    /**
     * Resets the failure state, counts the main file plus one per extra URL, and downloads the
     * main file with keep-alive off. It then queues each incomplete extra file and returns without
     * waiting for them. Files whose length matches a recorded size are skipped, which lets a rerun
     * resume.
     */
    public void doWork() throws IOException {
        Logger.debug(this.TAG, "doWork()");


        String filePath = downloadRequest.getUri();
        File   tempDirectory = downloadRequest.getTempFile();

        File outputFile = resolveMainFile();
        failed.set(false);
        // A cancel shut the pool down and terminated the phaser, so a rerun after it gets new ones.
        if (cancelled.get()) {
            executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
            phaser = new Phaser(1);
        }
        // The flag is cleared only after the check above, so the decision to replace the pool and
        // phaser still sees the earlier cancel.
        cancelled.set(false);

        this.outputFile = outputFile;
        lastError = null;
        // Example: two extra URLs give a totalCount of 3 before any subclass adds chunks.
        totalCount.set(1);

        int extraCount = downloadRequest.getUrls().size();

        totalCount.addAndGet(extraCount);


        // Download main
        if (!isComplete(outputFile)) {
            // runs on the calling thread
            downloadFile(filePath, outputFile, false);

            logFileEvent("Main file", "Success", filePath);
        } else {
            logFileEvent("Main file", "Exists", outputFile.getAbsolutePath());
        }


        // Download extra files from 'downloadRequest.getUrls()' list, they are being downloaded in parallel.
        this.extraFiles = new CopyOnWriteArrayList<>();


        // Queuing stops once a cancel or failure is seen. Files not yet reached are neither queued
        // nor listed.
        for (int j = 0; j < extraCount && !isStopped(); ++j) {
            String urlString = downloadRequest.getUrls().get(j);
            String outputFileName = fileNameFromUrl(urlString);
            File extraFile = new File(tempDirectory, outputFileName);
            String title = "Extra " + (j + 1) + "/" + (extraCount);

            this.extraFiles.add(extraFile);

            if (!isComplete(extraFile)) {
                submitExtraFile(urlString, extraFile, title);

                logFileEvent(title, "Success", urlString);

            } else {
                logFileEvent(title, "Exists", extraFile.getAbsolutePath());
            }
        }
    }


    /**
     * Opens one HTTP connection, resumes from the file's current length when a larger size is
     * recorded, and copies the body into the file in append mode. The request headers are added
     * after Connection, and the header map must be non-null. On return the file is either complete
     * with its sizes updated, or partial with only downloadedBytes advanced.
     */
    protected void downloadFile(String urlString, File outputFile,
                                boolean useKeepAlive) throws IOException {
        FileOutputStream fos             = null;
        InputStream      input           = null;
        HttpURLConnection connection = null;
        try {
            checkStorage();

            String fileName = outputFile.getName();

            URL url = new URL(urlString);

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);

            connection.addRequestProperty("Connection", useKeepAlive ? "keep-alive" : "close");

            Map<String, String> headers = downloadRequest.getRequestHeaders();

            for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
                connection.addRequestProperty(stringStringEntry.getKey(), stringStringEntry.getValue());
            }

            long recordedSize = getRecordedSize(outputFile);

            // Range is sent only when both sizes are known and the file is shorter than its
            // recorded size. Example: a recorded 1000 bytes and a 400-byte file request
            // bytes=400-. The file keeps its first 400 bytes only if the server answers 206 with
            // Accept-Ranges bytes.
            if (recordedSize > 0 && outputFile.length() > 0) {
                if (recordedSize > outputFile.length()) {
                    connection.addRequestProperty("Range", "bytes=" + outputFile.length() + "-");
                }
            }


            connection.connect();

            // The temp directory is created before the file is recreated or opened, because
            // createNewFile and FileOutputStream both need the parent directory.
            outputFile.getParentFile().mkdirs();

            // Starts from an empty file when the server does not advertise byte ranges, does not
            // answer with partial content, no size is recorded, or the file is longer than its
            // recorded size. Otherwise the existing bytes are kept and new data is appended.
            if (!"bytes".equals(connection.getHeaderField("Accept-Ranges")) ||
                connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL ||
                recordedSize == 0 ||
                recordedSize < outputFile.length()) {
                outputFile.delete();
                outputFile.createNewFile();
            }

            input = connection.getInputStream();

            // APPEND!!
            fos = new FileOutputStream(outputFile, true);

            // A recorded size takes precedence. Otherwise Content-Length is used, and since no
            // Range header was sent in that case, it describes the whole body. Content-Range is
            // the fallback. The result, which may be 0, is recorded for later resumes.
            long total = recordedSize;

            if (recordedSize == 0) {
                total = SafeParser.parseLongOrDefault(connection.getHeaderField("Content-Length"), 0);

                if (total == 0) {
                    // Substitute 'Content-Length' with 'Content-Range'
                    total = parseContentRangeTotal(connection.getHeaderField("Content-Range"));
                }

                this.recordedSizes.put(fileName, total);
            }

            // Save size in HashMap
            this.totalBytes.put(fileName, total);

            // downloaded is current file size if using Range partial content
            this.downloadedBytes.put(fileName, outputFile.length());

            // Example: resuming a 1000-byte file at 400 bytes starts copyStream at 400 downloaded
            // out of 1000 expected; a fresh download starts at 0.
            copyStream(fileName, input, fos);
        } finally {
            IoUtils.closeQuietly(fos);

            try {
                // With keep-alive and downloads still pending, only the stream is closed, so the
                // connection can be reused; otherwise the connection is dropped. If the stream was
                // never opened, input.close() throws a NullPointerException, which the catch
                // absorbs.
                if (useKeepAlive && !isFinished()) {
                    input.close();
                } else {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } catch (Exception ex0) {
                IoUtils.closeQuietly(input);
            }
        }
    }

    /**
     * The party is registered before the task is queued, so the phase cannot advance between
     * submit and the start of the task. runDownloadTask releases it.
     */
    protected void submitExtraFile(final String urlString,
                                   final File outputFile, final String title) {
        phaser.register();
        executor.submit(() -> runDownloadTask(urlString, outputFile, title));
    }


    /**
     * Complete only when a size above zero is recorded and the file length equals it. Example:
     * recorded 1000 with length 1000 is complete, while an unknown size of 0 means the file is
     * downloaded again.
     */
    protected boolean isComplete(File file) {
        long expected = getRecordedSize(file);

        return expected > 0 && file.length() == expected;
    }

    /**
     * Override this in order to fetch DRM protected content.
     *
     * @return by default - null
     */
    public byte[] fetchDrmLicense()
        throws ParserException, AssetDataSource.AssetDataSourceException,
               ContentDataSource.ContentDataSourceException,
               FileDataSource.FileDataSourceException,
               HttpDataSource.HttpDataSourceException,
               RawResourceDataSource.RawResourceDataSourceException,
               UdpDataSource.UdpDataSourceException,
               EOFException,
               FileNotFoundException, IOException {
        return null;
    }

    public Exception getLastError() {
        return lastError;
    }

    /**
     * Example: a URL ending in /seg/1.m4s?t=2 gives 1.m4s; the directories and the query are
     * dropped.
     */
    protected String fileNameFromUrl(String urlString) {
        Uri    uri      = Uri.parse(urlString);

        return uri.getLastPathSegment();
    }

    public Phaser getPhaser() {
        return phaser;
    }

    /**
     * Adds downloaded divided by expected for each file whose two values are both above zero, then
     * divides by totalCount. Files not yet started add 0, and finished files add 1. Example:
     * totalCount 3, one file at 100 of 100, one at 50 of 200 and one not begun give (1 + 0.25) / 3
     * ≈ 0.417. Entries restored from the request are counted too.
     */
    public Progress getProgress() {

        int total     = totalCount.get();
        int completed = completedCount.get();

        // -1 when nothing is expected, otherwise in range [0; 1]
        float     percentage = -1f;

        if (total > 0) {
            if (total == completed) {
                percentage = 1f;
            } else {

                float sumPercentage = 0f;
                for (Map.Entry<String, Long> entry : this.downloadedBytes.entrySet()) {
                    Long downloadedSize = entry.getValue(), totalSize = totalBytes.get(entry.getKey());

                    if (downloadedSize != null && downloadedSize > 0 &&
                        totalSize != null && totalSize > 0) {

                        float filePercentage = ((float) (downloadedSize)) / (totalSize);

                        sumPercentage += filePercentage;

                    }
                }


                percentage = sumPercentage / total;

            }


        }


        // Progress receives the downloader's own maps and list, not copies, so their contents keep
        // changing after the snapshot is taken.
        return new Progress(percentage, this.outputFile,
                this.extraFiles, this.recordedSizes, this.downloadedBytes, this.totalBytes,
                completed, drmLicense
        		);
    }

    /**
     * Sizes are keyed by File.getName(), which is only the last path component. A value of 0 means
     * the size is unknown.
     */
    protected long getRecordedSize(File file) {

        Long size = recordedSizes.get(file.getName());

        return size != null ? size : 0L;
    }

    /**
     * A failure in any single task stops every other task at its next check.
     */
    public boolean isStopped() {
        return cancelled.get() || isFailed();
    }

    /**
     * downloadFile's cleanup uses this to decide between keeping the connection and dropping it.
     */
    public boolean isFinished() {
        return checkFinished(false);
    }

    /**
     * @param logAll - all detailed information (slightly slower)
     * @return whether the progress has reached 100%
     */
    public boolean checkFinished(boolean logAll) {
        if (logAll) {
            logProgressState();
        }
        Progress p = getProgress();

        // A percentage of -1 counts as not finished.
        return p.percentage >= 1;
    }

    public boolean isFailed() {
        return failed.get();
    }

    protected void log(String text) {
        if (logEnabled) {
            Logger.info(TAG, text);
        }
    }

    /**
     * Prefixes the thread name, so entries from parallel tasks can be told apart.
     */
    protected void logFileEvent(String type, String event, String text) {
        log(String.format(Locale.US, Thread.currentThread().getName() +
                                     ": [%s] %s: %s", type, event, text));
    }

    /**
     * Returns this for chaining. The timeout applies only to connections opened afterwards.
     */
    public FileDownloader setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    /**
     * A length of 0 or less turns the free-space check off.
     */
    public FileDownloader setMaxStorageBytes(long length) {
        this.maxStorageBytes = length;
        return this;
    }

    public FileDownloader setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;

        return this;
    }

    /**
     * Snapshot of the counters, holding references to the downloader's live maps and extra-file
     * list.
     */
    public static class Progress {
        public final float                  percentage;
        public final File                   file;
        public final List<File>             extraFiles;
        public final Map<String, Long>      downloadedByFile; // recorded sizes, logged as totalSizes
        public final Map<String, Long>      expectedByFile; // downloaded bytes, logged as currentFileProgresses
        public final Map<String, Long>      sizeByFile; // logged as currentFileSizes
        public final int                    completedCount;
        public final byte[]                 drmLicense;

        /**
         * Arguments are positional: getProgress passes recordedSizes, downloadedBytes and
         * totalBytes as the three maps, in that order.
         */
        public Progress(float percentage, File file, List<File> extraFiles,
                        Map<String, Long> downloadedByFile, Map<String, Long> expectedByFile,
                        Map<String, Long> sizeByFile,
                        int completedFileCount,
                        byte[] drmLicense) {

            this.percentage = percentage;
            this.file = file;
            this.extraFiles = extraFiles;
            this.downloadedByFile = downloadedByFile;
            this.expectedByFile = expectedByFile;
            this.sizeByFile = sizeByFile;
            this.completedCount = completedFileCount;
            this.drmLicense = drmLicense;
        }
    }
}
