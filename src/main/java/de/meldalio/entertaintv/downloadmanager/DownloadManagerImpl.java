/*
 * Implements the download manager on top of DownloadStore, whose shared map keyed by download id
 * holds every download. Each public operation applies one of the private static helpers to that
 * map inside store.update, and most then call notifyChanged. That hands a snapshot to
 * DownloadService by a reschedule broadcast or by scheduling its job, refreshes the connection
 * check and broadcasts that the downloads changed. The same object also serves as its own
 * AsyncDownloads, running fetch on a background CallbackTask to fetch a DRM license and store the
 * download.
 */
package de.meldalio.entertaintv.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.ParserException;
import androidx.media3.datasource.AssetDataSource;
import androidx.media3.datasource.ContentDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.RawResourceDataSource;
import androidx.media3.datasource.UdpDataSource;

import app.core3.Callback;
import app.core3.HashUtils;

import app.download.DownloaderProvider;

import files.FileUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadManagerImpl implements DownloadManager, DownloadManager.AsyncDownloads {
    protected Context context;
    protected DownloadStore store;
    protected DownloadConfig config;

    public DownloadManagerImpl(Context context, DownloadConfig config) {
        // Keeps the application context rather than the one passed in; the store receives the
        // passed context itself.
        this.context = context.getApplicationContext();
        this.store = new DownloadStore(context);
        this.config = config;
        // Fills in a default directory inside the app's private files dir when none is configured,
        // writing it into the shared config; enqueue places temp files there.
        if (config.downloadDir == null) {
            config.downloadDir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        // Sync the service with the stored downloads one second after creation.
        new Handler(Looper.getMainLooper()).postDelayed(this::notifyChanged, 1000);
    }

    @Override
    public Map<Integer, Download> getDownloads() {
        return Collections.unmodifiableMap(store.getDownloads());
    }

    @Override
    public AsyncDownloads async() {
        return this;
    }

    @Override
    public void addDownload(Download download) {
        // Null is ignored. An existing entry with the same id is replaced, and unlike enqueue no
        // notification is sent and no temp file is set.
        if (download != null) {
            store.update(downloads -> put(download, downloads));
        }
    }

    @Override
    public void pause(int download) {
        store.update(downloads -> pauseIfActive(download, downloads));
        notifyChanged();
    }

    @Override
    public hu.sydator.commons.threading.Cancellable startDownload(Download download, Callback<Void> onSuccess, Callback<Exception> onFailure) {
        return new hu.sydator.commons.threading.CallbackTask<Void, Exception>(onSuccess, onFailure) {
            @Override
            public Void call(Void... unused) throws ParserException, AssetDataSource.AssetDataSourceException, ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException, HttpDataSource.HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException, UdpDataSource.UdpDataSourceException, EOFException, FileNotFoundException, IOException {
                fetch(download);
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public void resume(int download) {
        store.update(downloads -> queueDownload(download, downloads));
        notifyChanged();
    }

    @Override
    public void pauseAll() {
        store.update(downloads -> pauseAll(downloads));
        notifyChanged();
    }

    @Override
    public DownloadManager configure(Callback<DownloadConfig> callback) {
        // The version and service class are read before the callback so changes it makes can be
        // detected afterwards. A new version cancels and reschedules the service job instead of
        // only notifying it; a changed service class stops the previous service, but only if one
        // was set before.
        int version = config.version;
        Class serviceClass = config.serviceClass;
        callback.accept(config);
        if (version != config.version) {
            DownloadService.cancelJob(context);
            DownloadService.scheduleJob(context, config);
        } else {
            notifyChanged();
        }
        if (serviceClass != null && serviceClass != config.serviceClass) {
            context.stopService(new Intent(context, serviceClass));
        }
        DownloadService.updateConnectionCheck(context, config, store.getDownloads());
        return this;
    }

    @Override
    public void enqueue(Download download) {
        if (download == null) {
            throw new IllegalArgumentException("Download cannot be null.");
        }
        // The temp file is named by the MD5 of the URI, so enqueueing the same URI again maps to
        // the same file. It is set on the passed object even when an entry with that id already
        // exists and is kept.
        download.setTempFile(new File(config.downloadDir, HashUtils.md5(download.getUri())));
        store.update(downloads -> putIfAbsent(download, downloads)); // Only put FIRST time.
        notifyChanged();
    }

    @Override
    public Download getDownload(int download) {
        return store.getDownloads().get(download);
    }

    /**
     * The snapshot is a LinkedHashMap copy so the intent extra is serializable and keeps insertion
     * order. When the service job is already scheduled it is told to reschedule with the snapshot
     * and config; otherwise the job is scheduled. Both paths then refresh the connection check and
     * announce the change to local listeners.
     */
    protected void notifyChanged() {
        LinkedHashMap<Integer, Download> snapshot = new LinkedHashMap<>(store.getDownloads());
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
        if (DownloadService.isJobScheduled(context)) {
            broadcaster.sendBroadcast(new Intent("DownloadService.ACTION_RESCHEDULE")
                    .putExtra("DownloadManager.EXTRA_DOWNLOADS", snapshot)
                    .putExtra("DownloadManager.EXTRA_CONFIG", config));
        } else {
            DownloadService.scheduleJob(context, config);
        }
        DownloadService.updateConnectionCheck(context, config, store.getDownloads());
        broadcaster.sendBroadcast(new Intent("DownloadManager.ACTION_DOWNLOADS_CHANGED")
                .putExtra("DownloadManager.EXTRA_DOWNLOADS", snapshot));
    }

    @Override
    public void remove(int download) {
        store.update(downloads -> removeDownload(download, downloads));
        notifyChanged();
    }

    public void fetch(Download download) throws ParserException, AssetDataSource.AssetDataSourceException, ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException, HttpDataSource.HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException, UdpDataSource.UdpDataSourceException, EOFException, FileNotFoundException, IOException {
        // setData throws IllegalStateException if the download is DOWNLOADING, so the license is
        // only stored for downloads not running; the download is then put in the store, replacing
        // any entry with the same id.
        download.setData(DownloaderProvider.DEFAULT.create(download).fetchDrmLicense());
        store.update(downloads -> put(download, downloads));
    }

    private static void putIfAbsent(Download download, Map<Integer, Download> downloads) {
        if (!downloads.containsKey(download.getId())) {
            downloads.put(download.getId(), download);
        }
    }

    /**
     * Every download that is not COMPLETED is paused, including FAILED and QUEUED ones; each
     * change is broadcast by setState.
     */
    private static void pauseAll(Map<Integer, Download> downloads) {
        for (Download next : downloads.values()) {
            if (!Download.DownloadState.COMPLETED.equals(next.getState())) {
                next.setState(Download.DownloadState.PAUSED);
            }
        }
    }

    private static void pauseIfActive(int download, Map<Integer, Download> downloads) {
        Download d = downloads.get(download);
        if (d != null && !Download.DownloadState.COMPLETED.equals(d.getState())) {
            d.setState(Download.DownloadState.PAUSED);
        }
    }

    /**
     * Deletes the whole parent folder of the download's file, not just the file; a download with
     * no file only leaves the map.
     */
    private static void removeDownload(int download, Map<Integer, Download> downloads) {
        Download removed = downloads.remove(download);
        if (removed != null && removed.getFile() != null) {
            FileUtils.deleteRecursive(removed.getFile().getParentFile());
        }
    }

    private static void put(Download download, Map<Integer, Download> downloads) {
        downloads.put(download.getId(), download);
    }

    private static void queueDownload(int download, Map<Integer, Download> downloads) {
        Download d = downloads.get(download);
        // Only downloads that are neither finished nor running are requeued, and their error
        // details are cleared so isNetworkError no longer reports them.
        if (d != null && !Download.DownloadState.COMPLETED.equals(d.getState()) && !Download.DownloadState.DOWNLOADING.equals(d.getState())) {
            d.setState(Download.DownloadState.QUEUED);
            d.setError(null);
        }
    }
}
