/*
 * Holds the download manager's settings, each starting from a public default and changed through
 * chained setters. toPersistableBundle and fromPersistableBundle turn these settings into a
 * PersistableBundle under fixed string keys and back again. They store the configuration's own
 * class name so that a subclass can be recreated by reflection. shouldServiceRun uses the
 * network-check flag and the registered downloads to decide whether the network monitor service is
 * needed.
 */
package tv.accedo.vdk.downloadmanager;

import android.app.Service;
import android.os.PersistableBundle;

import logging.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public class Configuration implements Serializable {

    /**
     * 512 * 1024 * 1024 = 536,870,912, which still fits in an int. It widens to long when assigned
     * to freeSpaceLimit.
     */
    public static final int DEFAULT_FREESPACE_LIMIT = 512 * 1024 * 1024;
    public static final int DEFAULT_NETWORK_TYPE = 2;
    /**
     * 5 * 1000 = 5000.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 5 * 1000;
    public static final int DEFAULT_MAX_SIMULTANEOUS_DOWNLOADS = 3;
    public static final boolean DEFAULT_LOGGING_ENABLED = true;
    public static final boolean DEFAULT_NETWORK_CHECK_ENABLED = false;

    protected File folder;
    protected long freeSpaceLimit = DEFAULT_FREESPACE_LIMIT;
    protected int networkType = DEFAULT_NETWORK_TYPE;
    protected int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
    protected int maxSimultaneousDownloads = DEFAULT_MAX_SIMULTANEOUS_DOWNLOADS;
    protected boolean loggingEnabled = DEFAULT_LOGGING_ENABLED;
    protected boolean networkCheckEnabled = DEFAULT_NETWORK_CHECK_ENABLED;
    protected Class<? extends Service> connectionCheckService;
    /**
     * Stored by name in the bundle so that fromPersistableBundle can instantiate the same class
     * again.
     */
    protected Class<? extends Configuration> configurationClass = Configuration.class;

    public Configuration() {}

    public Configuration(File folder) {
        this.folder = folder;
    }

    /* package */ static Configuration fromPersistableBundle(PersistableBundle persistableBundle) {
        Configuration ret = null;
        String className = persistableBundle.getString("configurationClass");
        if (className != null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor. Any failure here,
                // including a class that is not a Configuration, is logged and ends in the plain
                // Configuration fallback.
                Class<?> cls = Class.forName(className);
                ret = (Configuration) cls.newInstance();
                // Keeps the resolved class so that serialising this instance again writes the same
                // name.
                ret.configurationClass = (Class<? extends Configuration>) cls;
            } catch (Exception e) {
                Logger.warn("DownloadConfiguration", "Failed to resolve " + className);
            }
        }
        // The fallback keeps the field default Configuration.class as its configuration class.
        if (ret == null) {
            ret = new Configuration();
        }
        // Only the base fields are restored. Fields added by a subclass keep whatever its
        // no-argument constructor set.
        ret.folder = new File(persistableBundle.getString("folder"));
        ret.freeSpaceLimit = persistableBundle.getLong("freeSpaceLimit");
        ret.connectionTimeout = persistableBundle.getInt("connectionTimeout");
        ret.networkType = persistableBundle.getInt("networkType");
        ret.maxSimultaneousDownloads = persistableBundle.getInt("maxSimultaneousDownloads");
        ret.loggingEnabled = persistableBundle.getBoolean("loggingEnabled");
        ret.networkCheckEnabled = persistableBundle.getBoolean("networkCheckEnabled");

        className = persistableBundle.getString("connectionCheckService");
        if (className != null) {
            try {
                // The cast to Class<? extends Service> is unchecked, so only a failed
                // Class.forName lookup leaves this field null. When the key is absent, the field
                // simply stays null.
                Class<?> cls = Class.forName(className);
                ret.connectionCheckService = (Class<? extends Service>) cls;
            } catch (Exception e) {
                Logger.warn("DownloadConfiguration", "Failed to resolve " + className);
                ret.connectionCheckService = null;
            }
        }


        return ret;
    }

    public Class<? extends Configuration> getConfigurationClass() {
        return configurationClass;
    }

    public Class<? extends Service> getConnectionCheckService() {
        return connectionCheckService;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public File getFolder() {
        return folder;
    }

    public long getFreeSpaceLimit() {
        return freeSpaceLimit;
    }

    public int getMaxSimultaneousDownloads() {
        return maxSimultaneousDownloads;
    }

    public int getNetworkType() {
        return networkType;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public boolean isNetworkCheckEnabled() {
        return networkCheckEnabled;
    }

    public Configuration setConfigurationClass(Class<? extends Configuration> configurationClass) {
        this.configurationClass = configurationClass;
        return this;
    }

    public Configuration setConnectionCheckService(Class<? extends Service> connectionCheckService) {
        this.connectionCheckService = connectionCheckService;
        return this;
    }

    public Configuration setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public Configuration setFreeSpaceLimit(long freeSpaceLimit) {
        this.freeSpaceLimit = freeSpaceLimit;
        return this;
    }

    public Configuration setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }

    public Configuration setMaxSimultaneousDownloads(int maxSimultaneousDownloads) {
        this.maxSimultaneousDownloads = maxSimultaneousDownloads;
        return this;
    }

    public Configuration setNetworkCheckEnabled(boolean networkCheckEnabled) {
        this.networkCheckEnabled = networkCheckEnabled;
        return this;
    }

    public Configuration setNetworkType(int networkType) {
        this.networkType = networkType;
        return this;
    }

    /**
     * Defines if the network monitor service should run or not. Normally it only needs to run if at least one
     * download is either queued for download, downloading or failed as a result of network change
     * @return `true` if the service should run
     */
    public boolean shouldServiceRun(Map<Integer, Download> downloads) {
        // If network check is disabled, then the service doesn't need to run
        if (!networkCheckEnabled) {
            // With network checking off, the answer is false no matter which downloads exist.
            return false;
        }

        // If there are no downloads registered, then the service doesn't need to run
        if (downloads == null || downloads.isEmpty()) {
            return false;
        }

        // Returns true at the first download that is queued, downloading, paused by a network
        // restriction, or recently failed after a network change. For example, with checking on, a
        // map whose only download is QUEUED gives true.
        for (Download f : downloads.values()) {
            if (f.isPausedByNetworkRestriction() ||
                    f.getState() == Download.State.DOWNLOADING ||
                    f.getState() == Download.State.QUEUED ||
                    f.hasFailedByNetworkChangeRecently()) {
                return true;
            }
        }

        return false;
    }

    /*package*/ PersistableBundle toPersistableBundle() {
        // folder must be set before this call, since getAbsolutePath is called on it directly.
        // Null class fields are stored as null strings, so fromPersistableBundle skips resolving
        // them.
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putString("folder", folder.getAbsolutePath());
        persistableBundle.putLong("freeSpaceLimit", freeSpaceLimit);
        persistableBundle.putInt("connectionTimeout", connectionTimeout);
        persistableBundle.putInt("networkType", networkType);
        persistableBundle.putInt("maxSimultaneousDownloads", maxSimultaneousDownloads);
        persistableBundle.putBoolean("loggingEnabled", loggingEnabled);
        persistableBundle.putBoolean("networkCheckEnabled", networkCheckEnabled);
        persistableBundle.putString("connectionCheckService", connectionCheckService == null ? null : connectionCheckService.getName());
        persistableBundle.putString("configurationClass", configurationClass != null ? configurationClass.getName() : null);
        return persistableBundle;
    }
}
