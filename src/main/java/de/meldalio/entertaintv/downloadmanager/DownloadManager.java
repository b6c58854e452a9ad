/*
 * Declares the download manager's operations: a map of downloads keyed by id, per-id pause,
 * resume, remove and lookup, enqueueing, configuration, and an asynchronous start returning a
 * cancellable task.
 */
package de.meldalio.entertaintv.downloadmanager;

import app.core3.Callback;

import java.util.Map;

public interface DownloadManager {
    Map<Integer, Download> getDownloads();

    interface AsyncDownloads {
        hu.sydator.commons.threading.Cancellable startDownload(Download download, Callback<Void> onSuccess, Callback<Exception> onFailure);
    }

    AsyncDownloads async();

    void addDownload(Download download);

    void pause(int i);

    void resume(int i);

    void pauseAll();

    DownloadManager configure(Callback<DownloadConfig> callback);

    void enqueue(Download download);

    Download getDownload(int i);

    void remove(int i);
}
