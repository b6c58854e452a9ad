/*
 * Keeps the downloads in one static map shared by every store instance, loaded lazily from an
 * encrypted object file and wrapped as a synchronized map. update runs a change under the map's
 * lock and then schedules a write to disk two seconds later. Further updates in that window reuse
 * the pending write, so a burst of changes is saved once.
 */
package de.meldalio.entertaintv.downloadmanager;

import android.content.Context;

import app.core3.Callback;

import logging.Logger;

import app.storage.ObjectFileStore;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadStore {
    private final Context context;
    /**
     * Static and volatile so the double-checked load in getDownloads publishes one map to all
     * threads.
     */
    private static volatile Map<Integer, Download> downloads;
    private static final String storeName = "c";

    DownloadStore(Context context) {
        this.context = context;
    }

    public Map<Integer, Download> getDownloads() {
        if (downloads == null) {
            synchronized (DownloadStore.class) {
                if (downloads == null) {
                    // When the read returns null, an empty ordered map is used instead.
                    Map<Integer, Download> downloads = (LinkedHashMap<Integer, Download>) ObjectFileStore.readEncryptedObject(context, storeName, context.getPackageName() + storeName);
                    DownloadStore.downloads = Collections.synchronizedMap(downloads == null ? new LinkedHashMap<Integer, Download>() : downloads);
                }
            }
        }
        return downloads;
    }

    /**
     * Non-null while a save is pending; guarded by the class lock.
     */
    private static Timer saveTimer;

    public void update(Callback<Map<Integer, Download>> callback) {
        if (downloads == null) {
            getDownloads();
        }
        // The callback makes its changes while holding the map's lock, the same lock the save
        // takes when copying.
        synchronized (downloads) {
            callback.accept(downloads);
        }
        synchronized (DownloadStore.class) {
        if (saveTimer == null) {
            saveTimer = new Timer();
            saveTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.log(DownloadStore.class.getSimpleName(), "Saving Database to disk.");
                    synchronized (DownloadStore.class) {
                        saveTimer.cancel();
                        saveTimer = null;
                        LinkedHashMap<Integer, Download> copy;
                        synchronized (downloads) {
                            copy = new LinkedHashMap<>(downloads);
                        }
                        if (!ObjectFileStore.writeEncryptedObject(context, copy, storeName, context.getPackageName() + storeName)) {
                            // Thrown on the timer's thread, not to the caller of update; the timer
                            // has already been cancelled and cleared, so the next update schedules
                            // a fresh save.
                            throw new RuntimeException("Failed to serialize DownloadManager database. Make sure you don't put anything non-serializable in the Download's tag fields. Check logcat for details on what the offending Object was.");
                        }
                    }
                }
            }, 2000);
        }
        }
    }
}
