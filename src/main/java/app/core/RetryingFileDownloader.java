/*
 * Downloads the files of an offline DASH stream, one HTTP GET per file, with throttling, resuming
 * and a bounded retry. Each request first takes a permit from a rate limiter, checks storage, and
 * resumes with a Range header when a larger total was recorded for a partial file. Otherwise it
 * restarts the file. Request failures and copy failures go to retryOrThrow, which slows the
 * limiter on timeouts, sleeps, then recursively calls downloadFile with a higher counter or
 * rethrows. A nested factory selects this downloader for URIs containing ".mpd".
 */
package app.core;

import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import app.core3.IoUtils;
import app.core3.SafeParser;
import app.download.DownloaderProvider;
import app.download.FileDownloader;
import logging.Logger;
import app.player.OfflineDashDownloader;
import app.player.PlaybackHelper;

import de.meldalio.entertaintv.downloadmanager.Download;

import com.google.common.util.concurrent.RateLimiter;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import cz.msebera.android.httpclient.Header;

public class RetryingFileDownloader extends OfflineDashDownloader {
    private static final String TAG2 = "a";
    /**
     * 15 s to connect, 10 s between packets, 3 s pause before retrying a timed-out request.
     */
    private static final int CONNECT_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(15);
    private static final int SOCKET_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(10);
    private static final long RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(3);

    /**
     * Counts every failure seen by this downloader; log appends it to each message.
     */
    private final AtomicInteger failureCount = new AtomicInteger();
    private final RequestConfig requestConfig = RequestConfig
            .custom()
            .setConnectTimeout(CONNECT_TIMEOUT_MS)
            .setConnectionRequestTimeout(timeoutMillis)
            .setSocketTimeout(SOCKET_TIMEOUT_MS).build();
    /**
     * At most 30 requests per second to start with; every timeout multiplies the rate by 0.95, so
     * 30 becomes 28.5, then 27.075, and it never rises again.
     */
    private final RateLimiter rateLimiter = RateLimiter.create(30.0);

    public static class DownloaderFactory implements DownloaderProvider.Factory {
        @Override
        public boolean accepts(Download download) {
            // Matches ".mpd" anywhere in the lowercased URI, query string included.
            return download.getUri().toLowerCase().contains(".mpd");
        }

        @Override
        public FileDownloader create(Download download) {
            return new RetryingFileDownloader(download);
        }
    }

    /**
     * Called with the attempt number of the failing request. Starting from 1, a failure at 1
     * retries as 2, and a failure at 2 rethrows, so each file gets at most two attempts.
     */
    private void retryOrThrow(String url, File fileToWrite, int retryCount, IOException e) throws IOException {
        failureCount.incrementAndGet();
        Logger.logException(TAG2, e);
        // Only timeouts slow the limiter and pause; an interrupt during the pause restores the
        // interrupt flag and rethrows the original exception without retrying.
        if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
            rateLimiter.setRate(rateLimiter.getRate() * .95);
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                log("Interrupted. Throwing original exception for " + url);
                throw e;
            }
        }
        // A stopped or failed download is never retried even below the attempt limit.
        if (retryCount >= 2 || isStopped() || isFailed()) {
            log("Can not retry. Throwing original exception for " + url);
            throw e;
        } else {
            log("Retrying download for " + url);
            downloadFile(url, fileToWrite, ++retryCount);
        }
    }

    public RetryingFileDownloader(Download download) {
        super(download);
    }

    protected void downloadFile(String url, File fileToWrite, int retryCounter) throws IOException {
        // Blocks until a permit is free and returns the seconds spent waiting.
        double waitTime = rateLimiter.acquire();
        if (waitTime > 0) {
            log("Waited " + waitTime + " seconds in queue");
        }
        checkStorage();
        CloseableHttpClient httpClient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();

        OutputStream fileOutputStream = null;
        CloseableHttpResponse httpResponse = null;
        BufferedInputStream bufferedInputStream = null;
        InputStream in = null;

        String name = fileToWrite.getName();

        try {
            HttpGet request = new HttpGet(url);
            request.setHeader("User-Agent", PlaybackHelper.getUserAgent());

            Map<String, String> additionalHeaders = downloadRequest.getHeaders();
            for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
                request.setHeader(header.getKey(), header.getValue());
            }

            // Resumes only when a recorded total exceeds the non-empty file; a recorded 1000 bytes
            // with 400 on disk sends "bytes=400-".
            long actualDownloaded = getRecordedSize(fileToWrite);
            if (actualDownloaded > 0 && (fileToWrite.length() > 0 && actualDownloaded > fileToWrite.length())) {
                request.setHeader("Range", "bytes=" + fileToWrite.length() + "-");
            }

            try {
                httpResponse = httpClient.execute(request);
                // A null response is treated as a connect timeout so it takes the
                // slowdown-and-pause path.
                if (httpResponse == null) {
                    throw new ConnectTimeoutException();
                }
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Error statuses become IOExceptions so they go through the same retry decision.
                if (statusCode >= 400) {
                    throw new IOException("HTTP status " + statusCode + " for " + url);
                }
            } catch (IOException e) {
                retryOrThrow(url, fileToWrite, retryCounter, e);
                // The retry already ran inside retryOrThrow, so this attempt stops; the finally
                // block still closes its client and response.
                return;
            }

            fileToWrite.getParentFile().mkdirs();

            // start over unless the server supports resuming the partial file
            Header acceptRanges = httpResponse.getFirstHeader("Accept-Ranges");
            boolean resuming = acceptRanges != null && "bytes".equals(acceptRanges.getValue());
            // The file is also restarted when no total is recorded, or when the file is already
            // at least as large as the recorded total.
            if (!resuming || actualDownloaded == 0 || actualDownloaded <= fileToWrite.length()) {
                fileToWrite.delete();
                fileToWrite.createNewFile();
            }

            in = httpResponse.getEntity().getContent();
            bufferedInputStream = new BufferedInputStream(in);
            // Opened for appending, so a resumed file grows from its current end while a restarted
            // file is written from zero.
            fileOutputStream = new FileOutputStream(fileToWrite, true);

            // no recorded total size yet
            long total = actualDownloaded;
            // Only runs when nothing was recorded, which also means no Range was sent, so the
            // length read here is the full file size. Content-Length is tried first, then the
            // Content-Range total, else 0.
            if (actualDownloaded == 0) {
                Header contentLength = httpResponse.getFirstHeader("Content-Length");
                total = SafeParser.parseLongOrDefault(contentLength == null ? null : contentLength.getValue(), 0);
                if (total == 0) {
                    Header contentRange = httpResponse.getFirstHeader("Content-Range");
                    total = FileDownloader.parseContentRangeTotal(contentRange != null ? contentRange.getValue() : null);
                }
                recordedSizes.put(name, total);
            }
            // Progress for this file starts at the bytes already on disk.
            totalBytes.put(name, total);
            downloadedBytes.put(name, fileToWrite.length());

            try {
                copyStream(name, bufferedInputStream, fileOutputStream);
            } catch (IOException e) {
                // A copy failure keeps the partial file and its recorded total, so the retried
                // request can resume from it.
                retryOrThrow(url, fileToWrite, retryCounter, e);
            }
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
            IoUtils.closeQuietly(httpClient);
            IoUtils.closeQuietly(httpResponse);
            IoUtils.closeQuietly(bufferedInputStream);
            IoUtils.closeQuietly(in);
        }
    }

    @Override
    protected void downloadFile(String url, File fileToWrite, boolean retry) throws IOException {
        downloadFile(url, fileToWrite, 1);
    }

    @Override
    protected String fileNameFromUrl(String fileUrl) {
        if (fileUrl.contains("/iss?")) {
            return fileUrl.substring(fileUrl.lastIndexOf("/"));
        }
        return super.fileNameFromUrl(fileUrl);
    }

    @Override
    protected void log(String s) {
        super.log(s + ", Failures: " + failureCount.get());
    }
}
