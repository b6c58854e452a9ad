/*
 * Holds one download's request settings, DRM settings and its live progress, failure and state
 * data. A Builder collects the URL, extra URLs, headers, tags, stream keys and DRM settings and
 * hands them to the private constructor, which sets the initial state to QUEUED or PAUSED. Package
 * code then updates the instance through chained setters such as setState, setFailure and
 * setProgress. Their fields are volatile or held in concurrent collections, so other threads read
 * current values. DRM setters refuse changes while DOWNLOADING, and a pause caused by a network
 * restriction blocks later failures until the state leaves PAUSED.
 */
package tv.accedo.vdk.downloadmanager;

import android.util.Log;

import com.google.android.exoplayer2.offline.StreamKey;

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

import tv.accedo.vdk.downloadmanager.t.c;

/**
 * Identity for equals and hashCode is the id alone, so two downloads built from the same URL
 * without setId compare equal.
 */
@SuppressWarnings("WeakerAccess")
public class Download implements Serializable {

    private final int id;
    private final String url;
    private final List<String> extraUrls;
    private final String userAgent;
    private final Map<String, String> requestProperties;
    private final Map<String, Serializable> tags;
    /**
     * Each row holds the three values read from one StreamKey, in the order getStreamKeys passes
     * them back to the StreamKey constructor.
     */
    private final int[][] streamKeys;
    private String drmLicenseUrl;
    private Map<String, String> drmKeyRequestProperties;
    private final UUID drmScheme;
    private volatile byte[] licenseKeysetId;
    private volatile File folder;
    private volatile float progress;
    private volatile File file;
    private volatile CopyOnWriteArrayList<File> extraFiles;
    private volatile Map<String, Long> totalSizes;
    private volatile Map<String, Long> currentFileProgresses;
    private volatile Map<String, Long> currentFileSizes;
    private volatile int completedFileCount;

    private volatile State state;
    private volatile String failureReason;
    /**
     * System.nanoTime() reading taken when the last failure was recorded, or 0 after it was
     * cleared; it only has meaning as a difference against another nanoTime reading.
     */
    private volatile long errorNanoTime;
    private volatile Class<? extends Throwable> failureClass;
    public enum State {PAUSED, QUEUED, DOWNLOADING, FAILED, COMPLETED}

    /**
     * While true and the state is PAUSED, setState ignores FAILED and setFailure ignores new
     * errors; setState clears it when the state leaves PAUSED.
     */
    private volatile boolean pausedByNetworkRestriction;

    public static class Builder implements Serializable {
        private Integer id;
        private String url;
        private List<String> extraUrls = new ArrayList<>();
        /**
         * Defaults to the http.agent system property; setUserAgent ignores null, so this default
         * then stays in place.
         */
        private String userAgent = System.getProperty("http.agent");
        private Map<String, String> requestProperties = new HashMap<>();
        private Map<String, Serializable> tags = new HashMap<>();
        private int[][] streamKeys;
        private UUID drmScheme;
        private String drmLicenseUrl;
        private Map<String, String> drmKeyRequestProperties = new HashMap<>();
        /**
         * True builds a QUEUED download, false a PAUSED one.
         */
        private boolean startImmediately = true;


       public Builder(String url) {
            this.url = url;
        }

        /**
         * Null names are skipped, but a null value is still stored under a non-null name.
         */
        public Builder addDrmKeyRequestProperty(String name, String value) {
            if (name != null) {
                drmKeyRequestProperties.put(name, value);
            }
            return this;
        }

        public Builder addExtraUrl(String url) {
            if (url != null) {
                extraUrls.add(url);
            }
            return this;
        }

        public Builder addRequestProperty(String name, String value) {
            if (name != null) {
                requestProperties.put(name, value);
            }
            return this;
        }

        public Download build() {
            // Without setId the id is url.hashCode(), so build throws NullPointerException when
            // neither an id nor a URL was given.
            return new Download(
                    id != null? id: url.hashCode(),
                    url,
                    extraUrls,
                    userAgent,
                    requestProperties,
                    tags,
                    streamKeys,
                    drmScheme,
                    drmLicenseUrl,
                    drmKeyRequestProperties,
                    startImmediately);
        }

        /**
         * Replaces rather than merges: existing entries are cleared first, and null leaves the map
         * empty.
         */
        public Builder setDrmKeyRequestProperties(Map<String, String> drmKeyRequestProperties) {
            this.drmKeyRequestProperties.clear();
            if (drmKeyRequestProperties != null) {
                this.drmKeyRequestProperties.putAll(drmKeyRequestProperties);
            }
            return this;
        }

        public Builder setDrmLicenseUrl(String drmLicenseUrl) {
            this.drmLicenseUrl = drmLicenseUrl;
            return this;
        }

        public Builder setDrmScheme(UUID drmScheme) {
            this.drmScheme = drmScheme;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setStartImmediately(boolean startImmediately) {
            this.startImmediately = startImmediately;
            return this;
        }

        public Builder setStreamKeys(List<StreamKey> streamKeys) {
            if (streamKeys == null) {
                this.streamKeys = null;
                return this;
            }
            // Packs each key into a three-int row in list order; a null list drops keys set
            // earlier.
            this.streamKeys = new int[streamKeys.size()][];
            for (int i = 0; i < streamKeys.size(); i++) {
                StreamKey streamKey = streamKeys.get(i);
                this.streamKeys[i] = new int[]{streamKey.b, streamKey.c, streamKey.d};
            }
            return this;
        }

        public Builder setTag(Serializable tag) {
            return setTag(null, tag);
        }

        /**
         * The key may be null; setTag(Serializable) uses the null key as the default slot that
         * getTag() reads, and a repeated key overwrites the earlier tag.
         */
        public Builder setTag(String key, Serializable tag) {
            tags.put(key, tag);
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            if (userAgent != null) {
                this.userAgent = userAgent;
            }
            return this;
        }
    }

    /**
     * Read-only view of the map held now; a later setDrmKeyRequestProperties swaps in another map,
     * and this view keeps showing the old one.
     */
    public Map<String, String> getDrmKeyRequestProperties() {
        return Collections.unmodifiableMap(drmKeyRequestProperties);
    }

    public String getDrmLicenseUrl() {
        return drmLicenseUrl;
    }

    public UUID getDrmScheme() {
        return drmScheme;
    }

    private Download(int id, String url, List<String> extraUrls, String userAgent, Map<String, String> requestProperties, Map<String, Serializable> tags, int[][] streamKeys, UUID drmScheme, String drmLicenseUrl, Map<String, String> drmKeyRequestProperties, boolean startImmediately) {
        this.id = id;
        this.url = url;
        this.extraUrls = extraUrls;
        this.userAgent = userAgent;
        this.requestProperties = requestProperties;
        this.tags = tags;
        this.streamKeys = streamKeys;
        this.drmScheme = drmScheme;
        this.drmLicenseUrl = drmLicenseUrl;
        this.drmKeyRequestProperties = drmKeyRequestProperties;
        // startImmediately true gives QUEUED, false gives PAUSED with pausedByNetworkRestriction
        // still false.
        this.state = startImmediately? State.QUEUED: State.PAUSED;
    }

    /**
     * Only the three size and progress maps are dropped; file, extraFiles, progress and
     * completedFileCount are kept. Each map is emptied before being nulled, so a caller still
     * holding it from a getter sees it empty.
     */
    public void clearProgressData() {
        if (currentFileSizes != null) {
            currentFileSizes.clear();
            currentFileSizes = null;
        }
        if (currentFileProgresses != null) {
            currentFileProgresses.clear();
            currentFileProgresses = null;
        }
        if (totalSizes != null) {
            totalSizes.clear();
            totalSizes = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Download.class != o.getClass()) return false;
        Download download = (Download) o;
        return id == download.id;
    }

    public int getCompletedFileCount() {
        return completedFileCount;
    }

    /**
     * Returns the live concurrent map itself, or null before setProgress or after
     * clearProgressData.
     */
    public Map<String, Long> getCurrentFileProgresses() {
        return currentFileProgresses;
    }

    public Map<String, Long> getCurrentFileSizes() {
        return currentFileSizes;
    }

    @SuppressWarnings("unused") public long getErrorNanoTime() {
        return errorNanoTime;
    }

    public List<File> getExtraFiles() {
        return extraFiles;
    }

    public List<String> getExtraUrls() {
        return Collections.unmodifiableList(extraUrls);
    }

    public Class<? extends Throwable> getFailureClass() {
        return failureClass;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public File getFile() {
        return file;
    }

    public File getFolder() {
        return folder;
    }

    public int getId() {
        return id;
    }

    public byte[] getLicenseKeysetId() {
        // Returns a copy so callers cannot change the stored key set id; null stays null.
        return licenseKeysetId == null? null: licenseKeysetId.clone();
    }

    public float getProgress() {
        return progress;
    }

    public <T extends Serializable> T getTag() {
        return getTag(null);
    }

    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getTag(String key) {
        try {
            return (T) tags.get(key);
        } catch (ClassCastException e) {
            return null;
        }
    }

    public Map<String, Long> getTotalSizes() {
        return totalSizes;
    }

    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }

    public State getState() {
        return state;
    }

    /**
     * Builds new StreamKey objects from the packed rows on every call and returns them in an
     * unmodifiable list; null when no keys were set.
     */
    public List<StreamKey> getStreamKeys() {
        if (streamKeys == null) return null;
        List<StreamKey> result = new ArrayList<>();
        for (int i = 0; i < streamKeys.length; i++) {
            result.add(new StreamKey(streamKeys[i][0], streamKeys[i][1], streamKeys[i][2]));
        }
        return Collections.unmodifiableList(result);
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @SuppressWarnings("unused")
    public boolean hasFailedByNetworkChangeRecently() {
        // True only when the state is FAILED, the failure was recorded no more than p.o nanoTime
        // units ago, and the recorded class is SocketException or SSLException or a subclass of
        // either.
        return state == State.FAILED
                && System.nanoTime() - errorNanoTime <= p.o
                && failureClass != null
                && (SocketException.class.isAssignableFrom(failureClass)
                    || SSLException.class.isAssignableFrom(failureClass));
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public boolean isPausedByNetworkRestriction() {
        return pausedByNetworkRestriction;
    }

    /**
     * Only DOWNLOADING blocks DRM changes; QUEUED, PAUSED, FAILED and COMPLETED allow them.
     */
    private void checkIfDrmInfoCanBeChanged() {
        if (state == State.DOWNLOADING) {
            throw new IllegalStateException("DRM info can not be changed during downloading");
        }
    }

    public void setDrmKeyRequestProperties(Map<String, String> drmKeyRequestProperties) {
        checkIfDrmInfoCanBeChanged();
        this.drmKeyRequestProperties = drmKeyRequestProperties;
    }

    @SuppressWarnings("SameParameterValue")
    public void setDrmLicenseUrl(String drmLicenseUrl) {
        checkIfDrmInfoCanBeChanged();
        this.drmLicenseUrl = drmLicenseUrl;
    }

    Download setFailureReason(String failureReason) {
        this.failureReason = failureReason;
        return this;
    }

    /**
     * Null clears reason, time and class together; a non-null error stores its stack trace text,
     * the current nanoTime and its class, which hasFailedByNetworkChangeRecently later reads.
     */
    Download setFailure(Throwable e) {
        // A download paused by a network restriction does not record new failures
        if (state == State.PAUSED && pausedByNetworkRestriction && e != null) {
            return this;
        }
        if (e == null) {
            setFailureReason(null);
            errorNanoTime = 0;
            failureClass = null;
        } else {
            setFailureReason(Log.getStackTraceString(e));
            errorNanoTime = System.nanoTime();
            failureClass = e.getClass();
        }
        return this;
    }

    Download setFolder(File folder) {
        this.folder = folder;
        return this;
    }

    public void setLicenseKeysetId(byte[] licenseKeysetId) {
        checkIfDrmInfoCanBeChanged();
        this.licenseKeysetId = licenseKeysetId;
    }

    /**
     * Copies the snapshot's collections into CopyOnWriteArrayList and ConcurrentHashMap instances
     * so that other threads read these fields' own copies; null collections stay null. A null key
     * or value inside a map would make the ConcurrentHashMap copy throw NullPointerException.
     */
    Download setProgress(c.a progress) {
        this.progress = progress.a;
        file = progress.b;
        extraFiles = progress.c == null? null: new CopyOnWriteArrayList<File>(progress.c);
        totalSizes = progress.d == null? null: new ConcurrentHashMap<String, Long>(progress.d);
        currentFileProgresses = progress.e == null? null: new ConcurrentHashMap<String, Long>(progress.e);
        currentFileSizes = progress.f == null? null: new ConcurrentHashMap<String, Long>(progress.f);
        completedFileCount = progress.g;
        // Set here without checkIfDrmInfoCanBeChanged, so progress updates may change the key set
        // id even while DOWNLOADING.
        licenseKeysetId = progress.h;
        return this;
    }

    Download setPausedByNetworkRestriction(boolean pausedByNetworkRestriction) {
        this.pausedByNetworkRestriction = pausedByNetworkRestriction;
        return this;
    }

    Download setState(State state) {
        // A download paused by a network restriction stays paused instead of failing
        if (this.state == State.PAUSED && pausedByNetworkRestriction && state == State.FAILED) {
            return this;
        }
        // Leaving PAUSED for any other state resets the flag so a later pause starts clear; for
        // example, PAUSED with the flag set going to QUEUED clears it, while PAUSED to PAUSED
        // keeps it.
        if (this.state == State.PAUSED && state != State.PAUSED) {
            pausedByNetworkRestriction = false;
        }
        this.state = state;
        return this;
    }

    /**
     * Writes the same null-key slot as Builder.setTag(Serializable) and that getTag() reads.
     */
    public void setTag(Serializable tag) {
        tags.put(null, tag);
    }

    public void setTag(String key, Serializable tag) {
        tags.put(key, tag);
    }
}
