/*
 * Holds the settings for ATI analytics hits, read from a HuaweiDTAuthenticate object: user and
 * connection details plus tracking URL, site ID, feature switches, queue limits and refresh
 * intervals. The constructor and create fix the HDR formats, version name and user agent once,
 * then setAuthenticationData fills every other field; calling it again with new auth data
 * overwrites all of them. Numeric settings arrive as strings, are parsed against defaults and are
 * converted to milliseconds. The offline flag is kept apart and only changes what
 * getConnectionType reports.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

import android.view.WindowManager;

import app.core3.SafeParser;

import de.meldalio.entertaintv.services.model.huawei.HuaweiDTAuthenticate;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.util.concurrent.TimeUnit;

public class AtiConfiguration {

    /**
     * Reported by getConnectionType in place of the stored connection type while the offline flag
     * is set.
     */
    private static final String CONNECTION_OFFLINE = "OFFLINE";
    /**
     * Added on top of the configured minimum gap between hits, so the stored gap is always the
     * configured value plus 10 ms.
     */
    private static final int HIT_ADJUSTMENT_MS = 10;
    private static final long DEFAULT_MIN_TIME_BETWEEN_HITS_MS = 1500;
    /**
     * Seconds; used as the default for all three refresh settings before they are converted to
     * milliseconds.
     */
    public static final long DEFAULT_REFRESH_TIME_SEC = 600; // 10 minutes

    private final String supportedHdrFormats;
    private final String versionName;
    private final String userAgent;

    private String visitorId;
    private String customerGroup;
    private String connectionType;
    private boolean connectionIsOffline;
    private String trackingUrl;
    private String trackingSiteId;
    /**
     * Milliseconds, converted from a configuration value given in hours.
     */
    private long maxLocalStorageTime;
    private int maxNumberOfItemsInQueue;
    private boolean usageEventMediaHitsEnabled;
    private boolean usageEventPageHitsEnabled;
    private boolean pageHitsEnabled;
    /**
     * Milliseconds, already including HIT_ADJUSTMENT_MS; getMaxHitsPerSecond may reset it.
     */
    private long minTimeBetweenHits;
    /**
     * This and the next two refresh fields hold milliseconds, converted from configured seconds.
     */
    private long refreshTime;
    private long thirdPartyPageRefreshTime;
    private long downloadPageRefreshTime;

    public AtiConfiguration(final HuaweiDTAuthenticate authData, final String supportedHdrFormats, final String versionName, final String userAgent) {
        this.supportedHdrFormats = supportedHdrFormats;
        this.versionName = versionName;
        this.userAgent = userAgent;
        setAuthenticationData(authData);
    }

    /**
     * Reads the supported HDR formats from the window manager through ServiceTools before
     * delegating to the constructor.
     */
    public static AtiConfiguration create(final HuaweiDTAuthenticate authData, WindowManager windowManager, String versionName, String userAgent) {
        return new AtiConfiguration(authData, ServiceTools.getSupportedHdrFormats(windowManager), versionName, userAgent);
    }

    /**
     * Configuration values are strings; defaultValue is handed to SafeParser as the fallback for
     * the parsed number.
     */
    private static int getInt(final String key, final HuaweiDTAuthenticate authData, final int defaultValue) {
        return SafeParser.parseIntOrDefault(authData.getConfigurationValue(key), defaultValue);
    }

    private static long getLong(final String key, final HuaweiDTAuthenticate authData, final long defaultValue) {
        return SafeParser.parseLongOrDefault(authData.getConfigurationValue(key), defaultValue);
    }

    /**
     * Only the text "yes" in any letter case turns a switch on; any other value, including a
     * missing one, leaves it off.
     */
    private static boolean isEnabled(final String key, final HuaweiDTAuthenticate authData) {
        return "yes".equalsIgnoreCase(authData.getConfigurationValue(key));
    }

    public String getConnectionType() {
        return connectionIsOffline ? CONNECTION_OFFLINE : connectionType;
    }

    public String getCustomerGroup() {
        return customerGroup;
    }

    public long getDownloadPageRefreshTime() {
        return downloadPageRefreshTime;
    }

    /**
     * Converts the minimum gap into a rate: the default 1500 ms plus 10 gives 1000 / 1510, about
     * 0.66 hits per second.
     */
    public double getMaxHitsPerSecond() {
        // The stored gap can only be zero or negative when the configured value is -10 or lower;
        // it is then replaced with the default before dividing, so the result is never infinite or
        // negative.
        if (minTimeBetweenHits <= 0) {
            minTimeBetweenHits = DEFAULT_MIN_TIME_BETWEEN_HITS_MS + HIT_ADJUSTMENT_MS;
        }
        return 1000d / minTimeBetweenHits;
    }

    public long getMaxLocalStorageTime() {
        return maxLocalStorageTime;
    }

    public int getMaxNumberOfItemsInQueue() {
        return maxNumberOfItemsInQueue;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public String getSupportedHdrFormats() {
        return supportedHdrFormats;
    }

    public long getThirdPartyPageRefreshTime() {
        return thirdPartyPageRefreshTime;
    }

    public String getTrackingSiteId() {
        return trackingSiteId;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public boolean isPageHitsEnabled() {
        return pageHitsEnabled;
    }

    public boolean isUsageEventMediaHitsEnabled() {
        return usageEventMediaHitsEnabled;
    }

    public boolean isUsageEventPageHitsEnabled() {
        return usageEventPageHitsEnabled;
    }

    /**
     * Copies user ID, group and connection type directly, reads the tracking URL and site ID as
     * raw strings, and parses the rest with defaults; every field except the constructor's three
     * and the offline flag is overwritten.
     */
    public void setAuthenticationData(final HuaweiDTAuthenticate authData) {
        visitorId = authData.getUserID();
        customerGroup = authData.getUserGroup();
        connectionType = authData.getConnectionType();
        trackingUrl = authData.getConfigurationValue("ATI_TRACKING_URL");
        trackingSiteId = authData.getConfigurationValue("ATI_TRACKING_SITE_ID");
        usageEventMediaHitsEnabled = isEnabled("ATI_UE_RM_HITS_ENABLED", authData);
        usageEventPageHitsEnabled = isEnabled("ATI_UE_PAGE_HITS_ENABLED", authData);
        pageHitsEnabled = isEnabled("ATI_UI_PAGE_HITS_ENABLED", authData);
        // Configured in hours with a default of 24, so the default becomes 86,400,000 ms.
        maxLocalStorageTime = TimeUnit.HOURS.toMillis(getLong("ATI_UE_Max_Local_Storage_Time", authData, TimeUnit.DAYS.toHours(1L)));
        maxNumberOfItemsInQueue = getInt("ATI_UE_Queue_Max_Data_Items", authData, 100);
        // Configured in seconds; the default 600 becomes 600,000 ms.
        refreshTime = TimeUnit.SECONDS.toMillis(getLong("ATI_UE_REFRESH", authData, DEFAULT_REFRESH_TIME_SEC));
        thirdPartyPageRefreshTime = TimeUnit.SECONDS.toMillis(getLong("ATI_UE_REFRESH_THIRDPARTY", authData, DEFAULT_REFRESH_TIME_SEC));
        downloadPageRefreshTime = TimeUnit.SECONDS.toMillis(getLong("ATI_UE_REFRESH_DOWNLOAD", authData, DEFAULT_REFRESH_TIME_SEC));
        // A configured "1500" is stored as 1510.
        minTimeBetweenHits = getLong("ATI_UE_MIN_TIME_BETWEEN_TWO_HITS", authData, DEFAULT_MIN_TIME_BETWEEN_HITS_MS) + HIT_ADJUSTMENT_MS;
    }

    /**
     * Leaves the stored connection type untouched, so clearing the flag makes getConnectionType
     * report it again.
     */
    public void setNetworkConnectionIsOffline(boolean connectionIsOffline) {
        this.connectionIsOffline = connectionIsOffline;
    }
}
