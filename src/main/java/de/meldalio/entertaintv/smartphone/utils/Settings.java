/*
 * Static access to persisted key-value settings inherited from BaseSettings, together with
 * process-wide flags kept only in memory. Most values are a key constant with a getter and setter;
 * each key here is always used with one kind of helper, either the prefixed or the plain variant.
 * Several getters do more than read: stream qualities are seeded from legacy keys on first read,
 * the EPG filter migrates an older stored form, the remote device is cached in a static field, and
 * crash logs are kept as a capped JSON list. Time checks compare stored timestamps from Clock
 * against fixed intervals, with -1 meaning nothing is recorded.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import logging.Logger;

import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.services.utils.BaseSettings;
import de.meldalio.entertaintv.smartphone.model.ActiveRemoteDevice;
import de.meldalio.entertaintv.smartphone.model.EpgFilter;
import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;
import de.meldalio.entertaintv.smartphone.utils.tutorial.TutorialState;

import app.model.CrashInfo;
import time.Clock;
import app.core.ServiceLocator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class Settings extends BaseSettings {

    /**
     * Set once the secure video decoder has failed during playback.
     */
    public static boolean secureDecoderFailed;

    /**
     * Test menu switch: SVOD and TVOD rental downloads expire after five minutes.
     */
    public static boolean shortRentalExpiration;

    /**
     * Set while the download folder holds folders that belong to no download.
     */
    public static boolean hasOrphanedFolders;

    /**
     * Asks for a download synchronisation; cleared once one succeeds.
     */
    public static boolean forceDownloadSync;

    /**
     * Test menu switch: cleared to turn the player's screen protection off until the app restarts.
     */
    public static boolean playerScreenProtection = true;

    // =============================================================================================
    // ********************************************* KEYS **********************************************
    // =============================================================================================
    private static final String BITRATE_LIMIT_KEY = "player_bitrate_limit";
    /**
     * Stored as an int; initStreamQualities seeds it with 0 or 1 from the legacy quality strings,
     * or with 2 when the legacy mobile-network switch was off.
     */
    private static final String MOBILE_QUALITY_KEY = "mobile_network_stream_quality";
    /**
     * Seeded by initStreamQualities with 0 or 1 from the legacy quality strings.
     */
    private static final String WIFI_QUALITY_KEY = "wifi_stream_quality";
    /**
     * Written only as true through setAppEnabled and read with default false.
     */
    private static final String APP_ENABLED_KEY = "de.meldalio.entertaintv";
    /**
     * Read through getLastDownloadSyncTimestamp, which reports 0 in place of the stored value
     * while forceDownloadSync is set.
     */
    private static final String LAST_DOWNLOAD_SYNC_TIMESTAMP = "last_download_sync_timestamp";
    private static final String ACCEDO_ONE_LAST_UPDATE = "last_accedo_one_update";
    /**
     * Holds the crash log list as JSON, written with putObject and read back as a string for
     * parsing.
     */
    private static final String CRASH_LOGS_KEY = "crash_logs";
    private static final String END_OF_BLOCK_TIME_KEY = "end_of_block_time";
    private static final String APP_START_COUNT_KEY = "app_start_count";
    private static final String APP_RATING_DATE_KEY = "app_rating_date";
    private static final String CHROME_CAST_APP_ID_KEY = "chrome_cast_app_id";
    private static final String CONTINUE_WATCHING_CLEAR_TIMESTAMP_KEY = "continue_watching_clear_timestamp";
    private static final String DOWNLOADS_MOBILE_NETWORK_KEY = "downloads_mobile_network";
    private static final String OFFLINE_MODE_TIMESTAMP_KEY = "offline_mode_timestamp";
    private static final String PIN_LOCKED_UNTIL_KEY = "pin_locked_until";
    private static final String CC_DEBUG_SCREEN_KEY = "cc_debug_screen";
    private static final String LIVE_PLAYER_SUBTITLES_KEY = "live_player_subtitles";
    private static final String LIVE_PLAYER_FORCE_WVL3_KEY = "live_player_force_wvl3";
    private static final String SUBTITLE_LANGUAGE_KEY = "subtitle_language";
    private static final String AUDIO_LANGUAGE_KEY = "audio_language";
    private static final String RECEIVER_VERSION_KEY = "receiver_version";
    private static final String PREVIOUS_VERSION_KEY = "previous_version";
    /**
     * Legacy EPG filter key; getEpgFilter migrates its value once and then stores null under it.
     */
    private static final String EPG_FILTER_KEY = "epg_filter";
    private static final String EPG_MODE_KEY = "epg_mode";
    /**
     * Current EPG filter key, read and written as an EpgFilter object.
     */
    private static final String FILTER_KEY = "epg_filter_v2";
    /**
     * Concatenated with a permission name, giving one stored boolean per permission.
     */
    private static final String DENIED_PERMISSION_KEY_PREFIX = "denied_permission_";
    private static final String LIVE_PLAYER_SHOW_FAVORITES_KEY = "live_player_show_favorites";
    private static final String IS_OPT_IN_OVERLAY_SHOWN = "opt_in_overlay_shown";
    private static final String SEARCH_HISTORY_KEY = "search_history";
    /**
     * Persisted copy of the remote device, mirrored in memory by LAST_REMOTE_DEVICE.
     */
    private static final String LAST_REMOTE_DEVICE_KEY = "last_remote_device";
    private static final String PIP_FOREGROUND_DELAY = "pip_foreground_delay";
    private static final String LAST_SHOWN_HOTFIX_VERSION_MESSAGE_KEY = "last_shown_hotfix_version_message";
    /**
     * Counter for nextSqmSequenceNumber; it starts at 1 and resetSqmSequenceCounter sets it back
     * to 1.
     */
    private static final String SQM_SEQUENCE_COUNTER_KEY = "sqm_sequence_counter";
    private static final String DOWNLOADS_QUALITY = "downloads_quality";
    private static final String INTELLIGENT_DOWNLOADS = "downloads_intelligent_downloads";
    private static final String UNIVERSAL_LINK_WARNING_SHOWN = "universal_link_warning_shown";
    private static final String MO_ENGAGE_ENABLED_KEY = "mo_engage_enabled";
    private static final String WINDOW_INSETS = "window_insets";
    private static final String PURCHASE_PIN_REQUIRED = "purchase_pin_required";
    private static final String PLAYBACK_IR_TS_DISABLED = "playback_ir_ts_disabled";
    private static final String TUTORIAL_STATE = "tutorial_state";
    private static final String PLAYER_UI_LOGS = "player_ui_logs";
    private static final String SAM3_OUTAGE_TEST = "sam3_outage_test";
    private static final String VOICE_CONTROL_ENABLED = "voice_control_enabled";
    private static final String CAST_VALIDATED = "cast_validated";

    /**
     * These four flags live only in memory and start false on every process start.
     */
    public static boolean IS_SHOWN;
    public static boolean IS_IN_FOREGROUND;
    public static boolean IS_PLAYER_ACTIVE;
    public static boolean IS_RESTART_PENDING;

    /**
     * In memory only; isVodasPageError and setVodasPageError log each read and write.
     */
    public static AtomicBoolean VODAS_PAGE_ERROR = new AtomicBoolean(false);
    /**
     * 30 days in milliseconds, 2,592,000,000; isOfflineModeExpired compares against it.
     */
    public static long OFFLINE_MODE_MAX_AGE = TimeUnit.DAYS.toMillis(30);
    /**
     * One day in milliseconds, 86,400,000; isDownloadSyncDue compares against it.
     */
    public static long DOWNLOAD_SYNC_INTERVAL = TimeUnit.DAYS.toMillis(1);
    /**
     * Two days in milliseconds, 172,800,000.
     */
    public static long STALE_DATA_INTERVAL = TimeUnit.DAYS.toMillis(2);
    public static boolean IS_DOWNLOAD_SYNC;
    /**
     * When true, RemoteDeviceChooser's home-network check passes without consulting the
     * authentication.
     */
    public static boolean IS_SKIP_HOME_WIFI_CHECK = false;
    /**
     * In-memory cache for getRemoteDevice; null means either not loaded yet or no device, so
     * storage is read again on each call while it stays null.
     */
    private static ActiveRemoteDevice LAST_REMOTE_DEVICE;
    public static boolean AUTO_CONNECT_ENABLED = true;
    public static boolean articlePagePoc;

    /**
     * Passes null to BaseSettings; all access in this class goes through static members.
     */
    protected Settings() {
        super(null);
    }

    public static void init(Context appContext) {
        BaseSettings.init(appContext);
    }

    public static boolean isAppEnabled() {
        return getBoolean(APP_ENABLED_KEY, false);
    }

    public static void setAppEnabled() {
        putBoolean(APP_ENABLED_KEY, true);
    }

    public static long getLastDownloadSyncTimestamp() {
        // While forceDownloadSync is set this returns 0 instead of the stored value, so
        // isDownloadSyncDue sees a sync at the epoch and reports it due. -1 means no sync has been
        // recorded.
        return Settings.forceDownloadSync ? 0 : getLongPrefixed(LAST_DOWNLOAD_SYNC_TIMESTAMP, -1);
    }

    public static void setLastDownloadSyncTimestamp(final long lastSyncTimestamp) {
        putLongPrefixed(LAST_DOWNLOAD_SYNC_TIMESTAMP, lastSyncTimestamp);
    }

    public static String getEmptyValue() {
        return "";
    }

    /**
     * Due only when the elapsed time is strictly greater than one interval. Example: last sync at
     * 1,000 and now at 86,401,001 gives 86,400,001, which is due; exactly 86,400,000 is not. A
     * stored -1 is never due, while a forced 0 makes the difference the whole current time, which
     * is due.
     */
    public static boolean isDownloadSyncDue() {

        long lastDownloadSyncTimestamp = getLastDownloadSyncTimestamp();
        if (lastDownloadSyncTimestamp != -1) {

            long currentTimestamp = Clock.getInstance().currentTimeMillis();
            long difference = currentTimestamp - lastDownloadSyncTimestamp;
            return difference > DOWNLOAD_SYNC_INTERVAL;
        }

        return false;
    }

    public static void setLastAccedoOneUpdate(final long lastAccedoOneUpdate) {
        putLong(ACCEDO_ONE_LAST_UPDATE, lastAccedoOneUpdate);
    }

    /**
     * Due when no control metadata is available, or when the time since the stored update exceeds
     * the configured refresh interval; a missing value reads as 0, so the first check is due for
     * any interval shorter than the current time.
     */
    public static boolean isAccedoOneUpdateDue() {
        long lastAccedoOneUpdate = getLong(ACCEDO_ONE_LAST_UPDATE, 0);
        ControlMetadata config = ServiceLocator.serviceRegistry.getControlMetadata();
        return config == null
                || Clock.getInstance().currentTimeMillis() - lastAccedoOneUpdate > config.getAccedoOneRefreshInterval();
    }

    public static String getChromeCastAppId() {
        return getString(CHROME_CAST_APP_ID_KEY, null);
    }

    public static void setChromeCastAppId(String appId) {
        putString(CHROME_CAST_APP_ID_KEY, appId);
    }

    /**
     * Returns null, not an empty list, when nothing is stored or the stored string is empty;
     * otherwise the JSON is parsed with the inherited gson instance into a CrashInfo list.
     */
    public static List<CrashInfo> getCrashLogs() {
        String json = getString(CRASH_LOGS_KEY, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Type listType = new TypeToken<List<CrashInfo>>() { }.getType();
        return (List) gson.fromJson(json, listType);
    }

    /**
     * Synchronized on the class together with addCrashLog and clearSessionData, so a set cannot
     * interleave with addCrashLog's read-modify-write.
     */
    public static synchronized void setCrashLogs(List<CrashInfo> crashLogs) {
        putObject(CRASH_LOGS_KEY, crashLogs);
    }

    /**
     * Resets the offline timestamp to -1, the comfort end and end-of-block times to 0, drops the
     * EPG filter and the channel version and hash, and sets the prefix to null.
     */
    public static synchronized void clearSessionData() {
        resetOfflineModeTimestamp();
        AppSettings.setParentalControlComfortEndTimestamp(0);
        setEndOfBlockTime(0);
        setEpgFilter(null);
        setPrefix(null);
        AppSettings.setChannelVersion(null);
        AppSettings.setChannelHashCode(null);
        setPrefix(null);
    }

    /**
     * Keeps at most maxLogSize entries by dropping the oldest from the front before appending.
     * Example: cap 10 with 12 stored gives an overflow of 3, leaving 9, and the append makes 10.
     * Any exception while reading the cap, including missing metadata, falls back to 10.
     */
    public static synchronized void addCrashLog(CrashInfo crashInfo) {
        List<CrashInfo> crashLogs = getCrashLogs();
        if (crashLogs == null) {
            crashLogs = new ArrayList<>();
        }

        int maxLogSize;
        try {
            ControlMetadata config = ServiceLocator.serviceRegistry.getControlMetadata();
            maxLogSize = config.getSqmMaxCrashLogs();
        } catch (Exception e) {
            Logger.logException(e);
            maxLogSize = 10;
        }

        if (crashLogs.size() >= maxLogSize) {
            // With a cap of 0 or less the loop empties the list and stops at the break, so the
            // list ends with just the new entry.
            int overflow = crashLogs.size() + 1 - maxLogSize;
            for (int i = 0; i < overflow; i++) {
                if (!crashLogs.isEmpty()) {
                    crashLogs.remove(0);
                } else {
                    break;
                }
            }
        }

        crashLogs.add(crashInfo);
        Settings.putObject(CRASH_LOGS_KEY, crashLogs);
        AppUtils.logCrashMessage("Saved crash log (" + crashLogs.size() + "/" + maxLogSize + "): " + crashInfo);
    }

    public static int getMobileStreamQuality() {
        // Runs before every read, so the first read of a missing quality seeds both keys from the
        // legacy settings.
        initStreamQualities();
        return getIntPrefixed(MOBILE_QUALITY_KEY, 0);
    }

    public static int getWifiStreamQuality() {
        initStreamQualities();
        return getIntPrefixed(WIFI_QUALITY_KEY, 0);
    }

    /**
     * Derives the mobile and wifi stream qualities from the legacy quality settings
     * if they have not been stored yet.
     */
    @SuppressLint("Range")
    private static void initStreamQualities() {
        // -1 marks a quality that has not been stored yet; both being present ends the seeding at
        // once.
        int mobileQuality = getIntPrefixed(MOBILE_QUALITY_KEY, -1);
        int wifiQuality = getIntPrefixed(WIFI_QUALITY_KEY, -1);
        if (mobileQuality != -1 && wifiQuality != -1) {
            return;
        }

        String vodQuality = getStringPrefixed("vod_stream_quality", "HD");
        String liveQuality = getStringPrefixed("live_stream_quality", "HD");
        // Gives 1 when either the legacy VOD or live quality equals "SD" ignoring case, else 0;
        // missing legacy values default to "HD". Example: VOD "HD" and live "sd" give 1.
        int quality = ServiceTools.equalsAnyIgnoreCase("SD", vodQuality, liveQuality) ? 1 : 0;

        if (mobileQuality == -1) {
            // Mobile takes the legacy-derived value only when the legacy mobile-network switch was
            // on, otherwise 2; only missing qualities are written, stored ones are left untouched.
            boolean isMobileActive = getBooleanPrefixed("mobile_network", false);
            setMobileStreamQuality(isMobileActive ? quality : 2);
        }

        if (wifiQuality == -1) {
            setWifiStreamQuality(quality);
        }
    }

    public static void setMobileStreamQuality(int quality) {
        putIntPrefixed(MOBILE_QUALITY_KEY, quality);
    }

    public static void setWifiStreamQuality(int quality) {
        putIntPrefixed(WIFI_QUALITY_KEY, quality);
    }

    public static void clearAll() {
        BaseSettings.clearAll();
    }

    public static void setContinueWatchingClearTimestamp(long timestamp) {
        putLongPrefixed(CONTINUE_WATCHING_CLEAR_TIMESTAMP_KEY, timestamp);
    }

    public static long getContinueWatchingClearTimestamp() {
        return getLongPrefixed(CONTINUE_WATCHING_CLEAR_TIMESTAMP_KEY, 0);
    }

    public static void setPinLockedUntil(long timestamp) {
        putLongPrefixed(PIN_LOCKED_UNTIL_KEY, timestamp);
    }

    public static long getPinLockedUntil() {
        return getLongPrefixed(PIN_LOCKED_UNTIL_KEY, 0);
    }

    public static void setDownloadsMobileNetwork(boolean enable) {
        putBooleanPrefixed(DOWNLOADS_MOBILE_NETWORK_KEY, enable);
    }

    public static boolean isDownloadsMobileNetwork() {
        return getBooleanPrefixed(DOWNLOADS_MOBILE_NETWORK_KEY, false);
    }

    /**
     * Same pattern as isDownloadSyncDue: expired only when strictly more than OFFLINE_MODE_MAX_AGE
     * has passed, and a stored -1, as written by resetOfflineModeTimestamp, never expires.
     */
    public static boolean isOfflineModeExpired() {
        long timestamp = getOfflineModeTimestamp();
        if (timestamp != -1) {
            long currentTimestamp = Clock.getInstance().currentTimeMillis();
            long difference = currentTimestamp - timestamp;
            return difference > OFFLINE_MODE_MAX_AGE;
        }

        return false;
    }

    public static void setOfflineModeTimestamp(long timestamp) {
        putLong(OFFLINE_MODE_TIMESTAMP_KEY, timestamp);
    }

    public static long getOfflineModeTimestamp() {
        return getLong(OFFLINE_MODE_TIMESTAMP_KEY, -1);
    }

    public static void resetOfflineModeTimestamp() {
        setOfflineModeTimestamp(-1);
    }

    public static void resetSqmSequenceCounter() {
        // Stores 1, so the next nextSqmSequenceNumber call returns 1.
        putInt(SQM_SEQUENCE_COUNTER_KEY, 1);
    }

    // --------------------
    // CC debug screen & Live player
    // --------------------

    public static boolean isCcDebugScreen() {
        return getBoolean(CC_DEBUG_SCREEN_KEY, false);
    }

    public static void toggleCcDebugScreen() {
        // Each toggle reads the current value with its default and stores the opposite, so the
        // first toggle of a key that is not stored yet writes the inverse of the default.
        putBoolean(CC_DEBUG_SCREEN_KEY, !isCcDebugScreen());
    }

    public static boolean isLivePlayerSubtitles() {
        // Defaults to true, so the first toggle stores false.
        return getBoolean(LIVE_PLAYER_SUBTITLES_KEY, true);
    }

    public static void toggleLivePlayerSubtitles() {
        putBoolean(LIVE_PLAYER_SUBTITLES_KEY, !isLivePlayerSubtitles());
    }

    /**
     * @return true if Widevine L3 is forced for the live player
     */
    public static boolean isLivePlayerForceWvl3() {
        return getBoolean(LIVE_PLAYER_FORCE_WVL3_KEY, false);
    }

    public static void toggleLivePlayerForceWvl3() {
        putBoolean(LIVE_PLAYER_FORCE_WVL3_KEY, !isLivePlayerForceWvl3());
    }

    /**
     * @return true if we should show intermediate logs from the player controller
     */
    public static boolean isPlayerUiLogs() {
        return getBoolean(PLAYER_UI_LOGS, false);
    }

    public static void togglePlayerUiLogs() {
        putBoolean(PLAYER_UI_LOGS, !isPlayerUiLogs());
    }

    public static boolean isPlaybackIrTsDisabled() {
        return getBoolean(PLAYBACK_IR_TS_DISABLED, false);
    }

    public static void togglePlaybackIrTsDisabled() {
        putBoolean(PLAYBACK_IR_TS_DISABLED, !isPlaybackIrTsDisabled());
    }

    /**
     * @return whether or not to simulate an Sam3 backend outage
     */
    public static boolean isSam3OutageTest() {
        return getBoolean(SAM3_OUTAGE_TEST, false);
    }

    /**
     * @param editMode whether or not to simulate an Sam3 backend outage
     */
    public static void setSam3OutageTest(boolean editMode) {
        putBoolean(SAM3_OUTAGE_TEST, editMode);
    }


    /**
     * This has local effect on the application
     *
     * @return true if the vodas page error flag is set
     */
    public static boolean isVodasPageError() {
        boolean value = VODAS_PAGE_ERROR.get();

        Logger.info("MainActivity", "isVodasPageError() -> %b", value);

        return value;
    }

    /**
     * This has local effect on the application
     *
     * @param value the new value of the vodas page error flag
     */
    public static void setVodasPageError(boolean value) {

        Logger.info("MainActivity", "setVodasPageError( %b )", value);

        VODAS_PAGE_ERROR.set(value);
    }

    public static boolean isLivePlayerShowFavorites() {
        return getBooleanPrefixed(LIVE_PLAYER_SHOW_FAVORITES_KEY, false);
    }

    public static void setLivePlayerShowFavorites(boolean show) {
        putBooleanPrefixed(LIVE_PLAYER_SHOW_FAVORITES_KEY, show);
    }

    public static long getPipForegroundDelay() {
        // Default of 250 applies until a delay is stored.
        return getLong(PIP_FOREGROUND_DELAY, 250);
    }

    public static void setPipForegroundDelay(long delay) {
        putLong(PIP_FOREGROUND_DELAY, delay);
    }

    public static boolean isOptInOverlayShown() {
        return getBooleanPrefixed(IS_OPT_IN_OVERLAY_SHOWN, false);
    }

    public static String getSubtitleLanguage() {
        // "subtitles_off" is both the default and the off value that getActiveSubtitleLanguage
        // maps to null.
        return getStringPrefixed(SUBTITLE_LANGUAGE_KEY, "subtitles_off");
    }

    public static String getActiveSubtitleLanguage() {
        String language = getSubtitleLanguage();
        // Example: a stored "en" is returned as is, while nothing stored or "subtitles_off" both
        // give null.
        return "subtitles_off".equals(language) ? null : language;
    }

    public static void setSubtitleLanguage(String language) {
        putStringPrefixed(SUBTITLE_LANGUAGE_KEY, language);
    }

    public static String getAudioLanguage() {
        return getStringPrefixed(AUDIO_LANGUAGE_KEY, "de");
    }

    public static void setAudioLanguage(String language) {
        putStringPrefixed(AUDIO_LANGUAGE_KEY, language);
    }

    public static void setOptInOverlayShown(boolean shown) {
        putBooleanPrefixed(IS_OPT_IN_OVERLAY_SHOWN, shown);
    }

    public static void setDeniedPermission(String permission, boolean denied) {
        putBooleanPrefixed(DENIED_PERMISSION_KEY_PREFIX + permission, denied);
    }

    public static boolean isPermissionDenied(String permission) {
        // Reads the key built the same way as setDeniedPermission, defaulting to false for a
        // permission never recorded.
        return getBooleanPrefixed(DENIED_PERMISSION_KEY_PREFIX + permission, false);
    }

    public static long getAppStartCount() {
        return getLongPrefixed(APP_START_COUNT_KEY, 0l);
    }

    public static void setAppStartCount(long appStartCount) {
        putLongPrefixed(APP_START_COUNT_KEY, appStartCount);
    }

    public static long getAppRatingDate() {
        return getLongPrefixed(APP_RATING_DATE_KEY, 0l);
    }

    public static void setAppRatingDate(long appRatingDate) {
        putLongPrefixed(APP_RATING_DATE_KEY, appRatingDate);
    }

    public static List<String> getSearchHistory() {
        return getStringListPrefixed(SEARCH_HISTORY_KEY);
    }

    public static void setSearchHistory(List<String> searchHistory) {
        putObjectPrefixed(SEARCH_HISTORY_KEY, searchHistory);
    }

    public static long getEndOfBlockTime() {
        return getLongPrefixed(END_OF_BLOCK_TIME_KEY, 0l);
    }

    public static void setEndOfBlockTime(long endOfBlockTime) {
        putLongPrefixed(END_OF_BLOCK_TIME_KEY, endOfBlockTime);
    }

    /**
     * Loads from storage only while the cache is null and then returns the same cached instance on
     * later calls.
     */
    public static ActiveRemoteDevice getRemoteDevice() {
        if (LAST_REMOTE_DEVICE == null) {
            LAST_REMOTE_DEVICE = getObjectPrefixed(LAST_REMOTE_DEVICE_KEY, ActiveRemoteDevice.class);
        }

        return LAST_REMOTE_DEVICE;
    }

    public static void setRemoteDevice(ActiveRemoteDevice lastRemoteDevice) {
        // Updates the cache and storage together; passing null clears both, after which
        // getRemoteDevice reads storage on each call.
        LAST_REMOTE_DEVICE = lastRemoteDevice;
        putObjectPrefixed(LAST_REMOTE_DEVICE_KEY, lastRemoteDevice);
    }

    public static void setMoEngageEnabled(boolean moEngageEnabled) {
        putBooleanPrefixed(MO_ENGAGE_ENABLED_KEY, moEngageEnabled);
    }

    public static void setVoiceControlEnabled(boolean enabled) {
        putBoolean(VOICE_CONTROL_ENABLED, enabled);
    }

    public static void markCastValidated() {
        putBoolean(CAST_VALIDATED, true);
    }

    public static boolean isMoEngageEnabled() {
        return getBooleanPrefixed(MO_ENGAGE_ENABLED_KEY, false);
    }

    public static boolean isMobileQualityNotLowest() {
        // 2 is the value initStreamQualities assigns to mobile when the legacy mobile-network
        // switch was off.
        return getMobileStreamQuality() != 2;
    }

    public static String getPlayerBitrateLimit() {
        return getString(BITRATE_LIMIT_KEY, "NO_LIMIT");
    }

    public static void setPlayerBitrateLimit(String limit) {
        putString(BITRATE_LIMIT_KEY, limit);
    }

    public static int getBitrateLimitValue() {
        String limit = getPlayerBitrateLimit();
        // "NO_LIMIT" and any string parseIntOrDefault cannot parse both give -1; for example
        // "3000" gives 3000.
        return !"NO_LIMIT".equals(limit) ? AppUtils.parseIntOrDefault(limit, -1) : -1;
    }

    public static String getPreviousVersion() {
        return getString(PREVIOUS_VERSION_KEY, "");
    }

    public static void setPreviousVersion(String previousVersion) {
        putString(PREVIOUS_VERSION_KEY, previousVersion);
    }

    public static String getReceiverVersion() {
        return getString(RECEIVER_VERSION_KEY, "");
    }

    public static void setReceiverVersion(String receiverVersion) {
        putString(RECEIVER_VERSION_KEY, receiverVersion);
    }

    /**
     * Migrates the legacy filter: a JsonObject under the old key is handed to
     * EpgFilterController.restore and the old key is then set to null, so each legacy value is
     * processed once. A value that fails to parse stays under the old key and is tried again on
     * every call.
     */
    public static EpgFilter getEpgFilter() {
        try {
            com.google.gson.JsonObject oldFilter = getObjectPrefixed(EPG_FILTER_KEY, com.google.gson.JsonObject.class);
            if (oldFilter != null) {
                EpgFilterController.restore(oldFilter);
                putObjectPrefixed(EPG_FILTER_KEY, null);
            }
        } catch (JsonSyntaxException ignore) {
            // an unparsable legacy filter is skipped
        }

        // Read from the current key after the migration step has run.
        return getObjectPrefixed(FILTER_KEY, EpgFilter.class);
    }

    public static void setEpgFilter(EpgFilter epgFilter) {
        putObjectPrefixed(FILTER_KEY, epgFilter);
    }


    public static void setEpgMode(int mode) {
        putIntPrefixed(EPG_MODE_KEY, mode);
    }

    public static int getEpgMode() {
        return getIntPrefixed(EPG_MODE_KEY, 0);
    }


    public static void setLastShownHotfixVersionMessage(String message) {
        putStringPrefixed(LAST_SHOWN_HOTFIX_VERSION_MESSAGE_KEY, message);
    }

    public static String getLastShownHotfixVersionMessage() {
        return getStringPrefixed(LAST_SHOWN_HOTFIX_VERSION_MESSAGE_KEY, "");
    }

    public static int nextSqmSequenceNumber() {
        // Returns the stored number and stores it plus one; with nothing stored the first call
        // returns 1, the next 2.
        int sequenceNumber = getInt(SQM_SEQUENCE_COUNTER_KEY, 1);

        putInt(SQM_SEQUENCE_COUNTER_KEY, sequenceNumber + 1);
        return sequenceNumber;
    }

    public static boolean isUniversalLinkWarningShown() {
        return getBooleanPrefixed(UNIVERSAL_LINK_WARNING_SHOWN, false);
    }

    public static void setUniversalLinkWarningShown(boolean warningShown) {
        putBooleanPrefixed(UNIVERSAL_LINK_WARNING_SHOWN, warningShown);
    }

    /**
     * Stored with the plain object helpers, like TUTORIAL_STATE and CRASH_LOGS_KEY.
     */
    public static Rect getWindowInsets() {
        return getObject(WINDOW_INSETS, Rect.class);
    }

    public static void setWindowInsets(Rect rect) {
        putObject(WINDOW_INSETS, rect);
    }

    public static String getDownloadsQuality() {
        return getStringPrefixed(DOWNLOADS_QUALITY, "settings_download_option_save_space");
    }

    public static void setDownloadsQuality(String downloadsQuality) {
        putStringPrefixed(DOWNLOADS_QUALITY, downloadsQuality);
    }

    public static boolean isPurchasePinRequired() {
        return getBoolean(PURCHASE_PIN_REQUIRED, false);
    }

    public static void togglePurchasePinRequired() {
        putBoolean(PURCHASE_PIN_REQUIRED, !isPurchasePinRequired());
    }


    public static boolean isIntelligentDownloads() {
        return getBooleanPrefixed(INTELLIGENT_DOWNLOADS, false);
    }

    public static void setIntelligentDownloads(boolean intelligentDownloads) {
        putBooleanPrefixed(INTELLIGENT_DOWNLOADS, intelligentDownloads);
    }

    public static TutorialState getTutorialState() {
        return getObject(TUTORIAL_STATE, TutorialState.class);
    }

    public static void setTutorialState(TutorialState value) {
        putObject(TUTORIAL_STATE, value);
    }
}
