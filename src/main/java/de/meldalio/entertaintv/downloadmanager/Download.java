/*
 * Models one media download as a serializable record: identity and request data set once through
 * the nested Builder, plus volatile progress, error and state fields that the package's manager
 * and store update while it runs. State changes go through setState, which broadcasts the old and
 * new state locally before switching. setState and setError both ignore failures that arrive while
 * a stop has been requested on a paused download. Progress counters are filled from a downloader
 * snapshot by restoreFromSnapshot and dropped again by releaseMaps. Equality and hashing rest on
 * the integer id alone, which by default is the URI's hash.
 */
package de.meldalio.entertaintv.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.StreamKey;

import app.core3.SessionApplication;

import app.download.FileDownloader;

import java.io.File;
import java.io.Serializable;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLException;

public class Download implements Serializable {
    private static final long serialVersionUID = -1113395527575558458L;

    /**
     * Key used by the manager's map; equals and hashCode compare only this value.
     */
    private final int id;
    private final String uri;
    private final List<String> urls;
    private final String title;
    private final Map<String, String> requestHeaders;
    private final Map<String, Serializable> tags;
    /**
     * Each inner array holds one stream key as period, group and stream index, in that order; null
     * means no keys were set.
     */
    private final int[][] streamKeyTriples;

    private final UUID uuid;
    /**
     * Written by setState only after the change has been broadcast; the constructor starts it at
     * QUEUED when startQueued is set, otherwise PAUSED.
     */
    private volatile DownloadState state;
    private volatile String errorMessage;


    private volatile File tempFile;
    private volatile File file;

    private String customData;

    /**
     * Per-key byte counters copied from a downloader snapshot; null until restoreFromSnapshot
     * supplies them and again after releaseMaps.
     */
    private volatile Map<String, Long> remainingBytes;
    private volatile Map<String, Long> totalBytes;
    private volatile Map<String, Long> downloadedBytes;

    /**
     * Filled from the snapshot's completedCount in restoreFromSnapshot.
     */
    private volatile int stopReason;
    /**
     * Holds the bytes from fetchDrmLicense or from a snapshot; getData hands out a copy.
     */
    private volatile byte[] data;

    private volatile float progress;
    private volatile CopyOnWriteArrayList<File> chunkFiles;

    /**
     * System.nanoTime() value at the last recorded error, compared by isNetworkError; zero once
     * the error is cleared.
     */
    private volatile long errorTime;
    private volatile Class<? extends Throwable> errorType;
    /**
     * Set by requestStop and cleared when setState moves the download out of PAUSED; while set on
     * a paused download, failures are not recorded.
     */
    private volatile boolean stopRequested;
    private Map<String, String> headers;

    public enum DownloadState {
        PAUSED, QUEUED, DOWNLOADING, FAILED, COMPLETED
    }

    public static class Builder implements Serializable {
        private static final long serialVersionUID = -5072122139233744023L;
        private final String uri;
        private final List<String> urls = new ArrayList<>();
        /**
         * Defaults to the JVM's http.agent system property, which may be null.
         */
        private String title = System.getProperty("http.agent");
        private final Map<String, String> requestHeaders = new HashMap<>();
        private final Map<String, Serializable> tags = new HashMap<>();
        /**
         * Boxed so that null means no explicit id was given.
         */
        private Integer id;
        private int[][] streamKeys;
        private UUID uuid;
        private String customData;
        /**
         * No builder method changes this, so built downloads start QUEUED.
         */
        private boolean startQueued = true;
        private final Map<String, String> headers = new HashMap<>();

        public Builder(String uri) {
            this.uri = uri;
        }

        public Builder putHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder addUrl(String url) {
            urls.add(url);
            return this;
        }

        public Download build() {
            // Without setId the id is uri.hashCode(), so two builders for the same URI produce
            // equal downloads; the builder's list and maps are passed on without copying.
            return new Download(id != null ? id : uri.hashCode(), uri, urls, title, requestHeaders, tags, streamKeys, uuid, customData, headers, startQueued);
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setUuid(UUID uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        /**
         * Flattens each StreamKey into an int triple so the download holds only plain arrays;
         * getStreamKeys rebuilds the keys in the same order. Example: a key with period 0, group
         * 2, stream 1 is stored as {0, 2, 1}.
         */
        public Builder setStreamKeys(List<StreamKey> streamKeys) {
            if (streamKeys == null) {
                this.streamKeys = null;
            } else {
                this.streamKeys = new int[streamKeys.size()][];
                for (int i = 0; i < streamKeys.size(); i++) {
                    this.streamKeys[i] = new int[]{streamKeys.get(i).periodIndex, streamKeys.get(i).groupIndex, streamKeys.get(i).streamIndex};
                }
            }
            return this;
        }

        /**
         * The default tag lives under the null key, which HashMap accepts, and getDefaultTag reads
         * it back from there.
         */
        public Builder setDefaultTag(Serializable defaultTag) {
             return putTag(null, defaultTag);
        }

        public Builder putTag(String key, Serializable value) {
            tags.put(key, value);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Sends the change over LocalBroadcastManager with the id and both states as extras; when no
     * application context is available, nothing is sent and the caller still applies the new
     * state.
     */
    private void broadcastStateChange(DownloadState oldState, DownloadState newState) {
        Context context = SessionApplication.getAppContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent("DownloadManager.ACTION_DOWNLOAD_STATE_CHANGED")
                .putExtra("DownloadManager.EXTRA_DOWNLOAD_ID", id)
                .putExtra("DownloadManager.EXTRA_OLD_STATE", oldState)
                .putExtra("DownloadManager.EXTRA_NEW_STATE", newState);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Guards the setters for headers and data so they cannot change while the state is
     * DOWNLOADING; throws IllegalStateException then.
     */
    private void ensureNotDownloading() {
        if (state == DownloadState.DOWNLOADING) {
            throw new IllegalStateException("DRM info can not be changed during downloading");
        }
    }

    /**
     * True only when the download has failed, the failure was recorded no more than
     * ConnectionCheckService.TIMEOUT_NANOS ago, and its type is SocketException or SSLException or
     * a subclass. Example: an SSLHandshakeException recorded just now on a FAILED download gives
     * true; the same error recorded longer ago than that timeout gives false.
     */
    public boolean isNetworkError() {
        return state == DownloadState.FAILED &&
                ((System.nanoTime() - errorTime) <= ConnectionCheckService.TIMEOUT_NANOS) &&
                errorType != null &&
                (SocketException.class.isAssignableFrom(errorType) || SSLException.class.isAssignableFrom(errorType) );
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    public void setHeaders(Map<String, String> headers) {
        ensureNotDownloading();
        this.headers = headers;
    }

    public void setData(byte[] data) {
        ensureNotDownloading();
        this.data = data;
    }

    /**
     * Records a throwable as stack-trace text, the current nanoTime and its class, or clears all
     * three when t is null. A non-null throwable is dropped while the download is PAUSED with a
     * stop requested.
     */
    Download setError(Throwable t) {
        if (state == DownloadState.PAUSED && stopRequested && t != null) {
            // throwables that are raised due to stopping should not be considered as errors
            return this;
        } else if (t == null) {
            setErrorMessage(null);
            errorTime = 0;
            errorType = null;
        } else {
            setErrorMessage(Log.getStackTraceString(t));
            errorTime = System.nanoTime();
            errorType = t.getClass();
        }
        return this;
    }

    Download setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    Download setTempFile(File tempFile) {
        this.tempFile = tempFile;
        return this;
    }

    /**
     * Only raises the flag; the state itself is changed separately through setState.
     */
    Download requestStop() {
        stopRequested = true;
        return this;
    }

    /**
     * Copies a downloader progress snapshot into this download, wrapping lists and maps in
     * concurrent collections; a null list or map in the snapshot leaves the matching field null.
     * It also replaces data with the snapshot's drmLicense without the DOWNLOADING check that
     * setData makes.
     */
    Download restoreFromSnapshot(FileDownloader.Progress update) {
        this.progress = update.percentage;
        this.file = update.file;
        this.chunkFiles = (update.extraFiles != null) ? new CopyOnWriteArrayList<>(update.extraFiles) : null;
        this.downloadedBytes = (update.downloadedByFile != null) ? new ConcurrentHashMap<>(update.downloadedByFile) : null;
        this.totalBytes = (update.expectedByFile != null) ? new ConcurrentHashMap<>(update.expectedByFile) : null;
        this.remainingBytes = (update.sizeByFile != null) ? new ConcurrentHashMap<>(update.sizeByFile) : null;
        this.stopReason = update.completedCount;
        this.data = update.drmLicense;
        return this;
    }

    /**
     * A FAILED state that arrives while paused with a stop requested is discarded without a
     * broadcast. Any move from PAUSED to another state clears stopRequested, so a later failure
     * counts again. Every other call broadcasts, even when the new state equals the old, before
     * the field is written.
     */
    Download setState(DownloadState newState) {
        if (state == DownloadState.PAUSED && stopRequested && newState == DownloadState.FAILED) {
            // Throwables that are raised due to stopping should not be considered as errors
            // Just ignore them
            return this;
        } else if (this.state == DownloadState.PAUSED && newState != DownloadState.PAUSED) {
            stopRequested = false;
        }

        broadcastStateChange(this.state, newState);
        this.state = newState;
        return this;
    }

    private Download(int id, String uri, List<String> urls, String title, Map<String, String> requestHeaders, Map<String, Serializable> tags, int[][] streamKeyTriples, UUID uuid, String customData, Map<String, String> headers, boolean startQueued) {
        this.id = id;
        this.uri = uri;
        this.urls = urls;
        this.title = title;
        this.requestHeaders = requestHeaders;
        this.tags = tags;
        this.streamKeyTriples = streamKeyTriples;
        this.uuid = uuid;
        this.customData = customData;
        this.headers = headers;
        this.state = startQueued ? DownloadState.QUEUED : DownloadState.PAUSED;
    }

    public void putTag(String key, Serializable value) {
        tags.put(key, value);
    }

    /**
     * Empties and drops the three byte counter maps; their getters return null afterwards until
     * another snapshot is restored.
     */
    public void releaseMaps() {
        if (remainingBytes != null) {
            remainingBytes.clear();
            remainingBytes = null;
        }
        if (totalBytes != null) {
            totalBytes.clear();
            totalBytes = null;
        }
        if (downloadedBytes != null) {
            downloadedBytes.clear();
            downloadedBytes = null;
        }
    }

    public int getStopReason() {
        return stopReason;
    }

    public Map<String, Long> getTotalBytes() {
        return totalBytes;
    }

    /**
     * Only the id is compared, matching hashCode, so downloads with the same id but different URIs
     * count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Download other = (Download) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public Map<String, Long> getRemainingBytes() {
        return remainingBytes;
    }

    /**
     * Returns a read-only view of the map given by the builder or by the last setHeaders call.
     */
    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(headers);
    }

    public String getCustomData() {
        return customData;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public List<File> getChunkFiles() {
        return chunkFiles;
    }

    public List<String> getUrls() {
        return Collections.unmodifiableList(urls);
    }

    public Class<? extends Throwable> getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public File getFile() {
        return file;
    }

    public File getTempFile() {
        return tempFile;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns a copy so callers cannot alter the stored bytes; null when no data is set.
     */
    public byte[] getData() {
        return data == null ? null : data.clone();
    }

    public float getProgress() {
        return progress;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public DownloadState getState() {
        return state;
    }

    /**
     * Builds new StreamKey objects on each call from the stored triples and returns them
     * read-only; null when no keys were set.
     */
    public List<StreamKey> getStreamKeys() {
        if (streamKeyTriples == null) {
            return null;
        } else {
            ArrayList<StreamKey> streamKeys = new ArrayList<>();
            for (int[] triple : streamKeyTriples) {
                streamKeys.add(new StreamKey(triple[0], triple[1], triple[2]));
            }
            return Collections.unmodifiableList(streamKeys);
        }
    }

    public <T extends Serializable> T getDefaultTag() {
        return this.getTag(null);
    }

    /**
     * Reads the tag stored under key, cast to the type the caller expects; a missing key gives
     * null.
     */
    public <T extends Serializable> T getTag(String key) {
        try {
            @SuppressWarnings("unchecked")
            T result = (T) tags.get(key);
            return result;
        } catch (ClassCastException e) {
            return null;
        }
    }

    public Map<String, Long> getDownloadedBytes() {
        return downloadedBytes;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }
}
