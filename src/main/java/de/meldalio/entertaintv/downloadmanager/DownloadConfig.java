/*
 * Holds download settings as public fields plus protected ones behind change-tracking setters.
 * fromBundle and toBundle use the same keys. fromBundle first picks the concrete class to
 * instantiate, then fills the remaining fields, keeping the new instance's field values where a
 * key is absent. The getters return values with small adjustments, such as at least one thread.
 */
package de.meldalio.entertaintv.downloadmanager;

import android.app.Service;
import android.app.job.JobInfo;
import android.os.PersistableBundle;

import logging.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * Settings of the download manager. It travels to the DownloadService and the connection check
 * service in intents (Serializable) and in the job extras (toBundle / fromBundle, same keys).
 * Every setter that changes a value raises version, so DownloadManager.configure can tell that the
 * running service needs the new settings.
 */
public class DownloadConfig implements Serializable {
    /**
     * Fixed, so a serialized config still deserializes after compatible changes to the class.
     */
    private static final long serialVersionUID = 3209442018376411557L;

    /**
     * The public fields can be assigned directly; that leaves version unchanged, unlike the
     * setters below.
     */
    public File downloadDir;
    public Class<? extends Service> serviceClass;
    public int networkType = JobInfo.NETWORK_TYPE_UNMETERED;
    public boolean noConnectivityReceiver;
    public boolean verbose;
    /**
     * Free bytes kept in reserve: a download stops with OutOfStorageException at this limit.
     */
    public long maxStorageBytes = 512L * 1024 * 1024;
    public int timeoutMillis = 30_000;
    /**
     * Raised by each setter call that changes a value; the bundle carries it across unchanged.
     */
    public int version;
    protected boolean enabled = true;
    protected int maxParallelDownloads = 2;
    protected boolean autoStart;
    protected String applicationId;
    /**
     * When set, toBundle writes this class's name instead of the runtime class, so fromBundle
     * instantiates it.
     */
    protected Class<? extends DownloadConfig> listManagerClass;

    public DownloadConfig() {
    }

    public DownloadConfig(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    /**
     * Recreates the config class named in the bundle (the list manager class, else the class
     * that wrote it; it needs a public no-argument constructor), the base class when that fails.
     */
    public static DownloadConfig fromBundle(PersistableBundle bundle) {
        DownloadConfig config = null;
        // toBundle always writes a non-null name under this key.
        String className = bundle.getString("listManagerClass");
        if (className != null) {
            try {
                // newInstance needs a public no-argument constructor. A class that isn't a
                // DownloadConfig throws ClassCastException, which is caught below like a missing
                // class.
                config = (DownloadConfig) Class.forName(className).newInstance();
            } catch (Exception e) {
                Logger.warn("DownloadConfig", "Failed to resolve " + className);
            }
        }
        if (config == null) {
            config = new DownloadConfig();
        }
        String dir = bundle.getString("downloadDir");
        // An absent key leaves downloadDir null.
        config.downloadDir = dir != null ? new File(dir) : null;
        String service = bundle.getString("serviceClass");
        try {
            // asSubclass throws for a class that isn't a Service. Either failure leaves
            // serviceClass null instead of failing the whole read.
            config.serviceClass = service != null ? Class.forName(service).asSubclass(Service.class) : null;
        } catch (Exception e) {
            Logger.warn("DownloadConfig", "Failed to resolve " + service);
            config.serviceClass = null;
        }
        // The defaults come from the freshly built instance, so a subclass's field initialisers
        // fill in missing keys.
        config.networkType = bundle.getInt("networkType", config.networkType);
        // Booleans read without a default come back false when their key is absent.
        config.noConnectivityReceiver = bundle.getBoolean("noConnectivityReceiver");
        config.verbose = bundle.getBoolean("verbose");
        config.maxStorageBytes = bundle.getLong("maxStorageBytes", config.maxStorageBytes);
        config.timeoutMillis = bundle.getInt("timeoutMillis", config.timeoutMillis);
        // An absent key gives version 0.
        config.version = bundle.getInt("version");
        // Defaults to true, matching the field's initial value.
        config.enabled = bundle.getBoolean("enabled", true);
        config.maxParallelDownloads = bundle.getInt("maxParallelDownloads", config.maxParallelDownloads);
        config.autoStart = bundle.getBoolean("autoStart");
        config.applicationId = bundle.getString("applicationId");
        return config;
    }

    public PersistableBundle toBundle() {
        PersistableBundle bundle = new PersistableBundle();
        // A subclass without a list manager class writes its own name, so it is recreated as that
        // subclass.
        bundle.putString("listManagerClass", (listManagerClass != null ? listManagerClass : getClass()).getName());
        bundle.putString("downloadDir", downloadDir != null ? downloadDir.getAbsolutePath() : null);
        bundle.putString("serviceClass", serviceClass != null ? serviceClass.getName() : null);
        bundle.putInt("networkType", networkType);
        bundle.putBoolean("noConnectivityReceiver", noConnectivityReceiver);
        bundle.putBoolean("verbose", verbose);
        bundle.putLong("maxStorageBytes", maxStorageBytes);
        bundle.putInt("timeoutMillis", timeoutMillis);
        bundle.putInt("version", version);
        bundle.putBoolean("enabled", enabled);
        bundle.putInt("maxParallelDownloads", maxParallelDownloads);
        bundle.putBoolean("autoStart", autoStart);
        bundle.putString("applicationId", applicationId);
        return bundle;
    }

    public int getMaxThreads() {
        // Clamps to at least one thread: 0 or a negative value gives 1, and 3 gives 3.
        return Math.max(1, maxParallelDownloads);
    }

    public int getTimeout() {
        return timeoutMillis;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public int getQueueType() {
        return 0;
    }

    /**
     * Whether any download still waits for the network: queued, downloading, or stopped by a
     * network error.
     */
    public boolean hasActiveDownloads(Map<Integer, Download> downloads) {
        // A disabled config reports nothing active, so needsService is false too.
        if (!enabled || downloads == null) {
            return false;
        }
        // Returns on the first match; an empty map gives false.
        for (Download download : downloads.values()) {
            if (download.getState() == Download.DownloadState.QUEUED
                    || download.getState() == Download.DownloadState.DOWNLOADING
                    || download.isNetworkError()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The connection check service runs while a service class is set and downloads are active.
     */
    public boolean needsService(Map<Integer, Download> downloads) {
        // serviceClass is checked first, so the map isn't scanned when no service is set.
        return serviceClass != null && hasActiveDownloads(downloads);
    }

    public DownloadConfig setNetworkType(int networkType) {
        // Only a real change raises version: setNetworkType(JobInfo.NETWORK_TYPE_UNMETERED) on a
        // default config keeps version at 0.
        if (this.networkType != networkType) {
            this.networkType = networkType;
            version++;
        }
        return this;
    }

    public DownloadConfig setMaxParallelDownloads(int maxParallelDownloads) {
        if (this.maxParallelDownloads != maxParallelDownloads) {
            this.maxParallelDownloads = maxParallelDownloads;
            version++;
        }
        return this;
    }

    public DownloadConfig setAutoStart(boolean autoStart) {
        if (this.autoStart != autoStart) {
            this.autoStart = autoStart;
            version++;
        }
        return this;
    }

    public DownloadConfig setConnectionCheckService(Class<? extends Service> serviceClass) {
        // Compares Class references by identity, which for Class objects is the same as equality.
        if (this.serviceClass != serviceClass) {
            this.serviceClass = serviceClass;
            version++;
        }
        return this;
    }

    public DownloadConfig setListManagerClass(Class<? extends DownloadConfig> listManagerClass) {
        if (this.listManagerClass != listManagerClass) {
            this.listManagerClass = listManagerClass;
            version++;
        }
        return this;
    }

    public DownloadConfig setApplicationId(String applicationId) {
        // Objects.equals handles null on either side, so setting null on a null id doesn't raise
        // version.
        if (!Objects.equals(this.applicationId, applicationId)) {
            this.applicationId = applicationId;
            version++;
        }
        return this;
    }
}
