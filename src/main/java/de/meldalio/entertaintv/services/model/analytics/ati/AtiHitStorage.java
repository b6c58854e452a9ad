/*
 * Keeps ATI hits waiting to be sent in a timestamp-ordered queue that lives in memory and is
 * persisted to an encrypted file. The queue is loaded lazily on first use; add applies its change
 * in memory and schedules a single save five seconds later, and poll hands out the oldest hit.
 * Both paths drop hits older than maxStorageTime, and add trims the oldest hits once the queue
 * exceeds maxStorageItems, reporting that to the failure listener. Item is the serializable entry,
 * ordered by creation time.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

import time.Clock;

import app.core3.Callback;
import app.core3.SessionApplication;
import app.storage.ObjectFileStore;

import android.content.Context;

import logging.Logger;

import de.meldalio.entertaintv.services.definition.AtiTracker;

import java.io.Serializable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;

public class AtiHitStorage {

    /** Name of the file the queue is persisted to */
    private static final String FILE_ITEMS = AtiHitStorage.class.getSimpleName();
    private static final String TAG = "AtiTrackStorage";
    /**
     * Non-null only while a save is pending; the save task resets it, so the next write schedules
     * a new save.
     */
    private Timer timer;
    /**
     * Head is the oldest Item because Item compares by timestamp; null until read loads it.
     */
    private PriorityBlockingQueue<Item> memoryCache;
    private final Context context = SessionApplication.getAppContext().getApplicationContext();
    private int maxStorageItems;
    /**
     * Milliseconds, compared against each Item's creation timestamp.
     */
    private long maxStorageTime;
    private AtiTracker.AtiFailureListener onFailedListener;

    /**
     * Loads the persisted queue at once and prunes expired hits before any add or poll.
     */
    public AtiHitStorage(int maxStorageItems, long maxStorageTime) {
        this.maxStorageItems = maxStorageItems;
        this.maxStorageTime = maxStorageTime;
        read();
    }

    /**
     * Order inside the callback matters: trim to the limit, prune by age, then append, so the new
     * hit itself is never trimmed away.
     */
    public void add(final Item item) {
        write(items -> {
            // Calls the failure listener whenever the queue already holds more than
            // maxStorageItems, so a listener must be set before that can happen.
            if (items.size() > maxStorageItems) {
                onFailedListener.onFailed();
            }
            // Polling removes the oldest hits first. With a limit of 100, a queue of 101 is cut to
            // 100 and the add brings it back to 101, so the queue settles at one above the limit.
            while (items.size() > maxStorageItems) {
                items.poll();
            }
            removeOldItems();
            items.add(item);
        });
    }

    private void logContents() {
    }

    private void read() {
        synchronized (AtiHitStorage.class) {
            if (memoryCache == null) {
                // The file name is also combined with the package name to form the encryption key;
                // when nothing can be read, the result is null and an empty queue is used instead.
                PriorityBlockingQueue<Item> dirtyItems = (PriorityBlockingQueue<Item>) ObjectFileStore.readEncryptedObject(context, FILE_ITEMS, context.getPackageName() + FILE_ITEMS);
                memoryCache = dirtyItems != null ? dirtyItems : new PriorityBlockingQueue<>();
            }
        }
        // Runs on every call, even when the queue is already loaded, so poll never hands out an
        // expired hit.
        removeOldItems();
    }

    private void removeOldItems() {
        long now = Clock.getInstance().currentTimeMillis();
        memoryCache.removeIf(item -> now - item.timestamp > maxStorageTime);
    }

    /**
     * Returns null when the queue is empty. A removal here is only written to disk by the next
     * save that an add schedules.
     */
    public Item poll() {
        read();
        return memoryCache.poll();
    }

    public void setMaxStorageItems(int maxStorageItems) {
        this.maxStorageItems = maxStorageItems;
    }

    public void setMaxStorageTime(long maxStorageTime) {
        this.maxStorageTime = maxStorageTime;
    }

    public void setOnFailedListener(AtiTracker.AtiFailureListener onFailedListener) {
        this.onFailedListener = onFailedListener;
    }

    private void write(Callback<PriorityBlockingQueue<Item>> itemConsumer) {
        if (memoryCache == null) {
            read();
        }
        itemConsumer.accept(memoryCache);
        logContents();
        synchronized (AtiHitStorage.class) {
        // Bursts of adds within five seconds share one pending timer and so produce a single disk
        // write of the latest queue.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.debug(TAG, "Saving to disk.");
                    synchronized (AtiHitStorage.class) {
                        // Clearing the timer before writing lets an add that arrives during the
                        // save schedule a fresh one.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        // A copy of the queue is serialized, so every params value must be
                        // serializable; a failed write throws on the timer thread.
                        if (!ObjectFileStore.writeEncryptedObject(context, new PriorityBlockingQueue<>(memoryCache), FILE_ITEMS, context.getPackageName() + FILE_ITEMS)) {
                            throw new RuntimeException("Failed to serialize AtiHitStorage. Make sure you don't put anything non-serializable");
                        }
                    }
                }
            }, 5000);
        }
        }
    }

    public static class Item implements Serializable, Comparable<Item> {

        /**
         * Fixed so that a queue persisted to disk can still be deserialized into this class.
         */
        private static final long serialVersionUID = 227981107187671242L;

        long timestamp;
        String name;
        Map<String, Object> params;

        public Item(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
            // Stamped from the shared Clock at creation; this value drives both the queue order
            // and the age-based pruning.
            this.timestamp = Clock.getInstance().currentTimeMillis();
        }

        public String getName() {
            return name;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        @Override
        public String toString() {
            return name + " (" + params + ")";
        }

        @Override
        public int compareTo(Item other) {
            return Long.compare(this.timestamp, other.timestamp);
        }
    }

}
