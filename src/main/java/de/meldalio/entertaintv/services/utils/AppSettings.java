/*
 * Stores app-level values in the shared preferences store through the static get and put helpers
 * of BaseSettings, so BaseSettings.init must run before any method here is called. Tokens, the
 * channel cache version, counters and the player session id use global keys. Parental-control,
 * download-sync, data-privacy and device-id values go through the prefixed helpers, so they are
 * kept per prefix set with setPrefix. Getters return the given default when a key is absent, and
 * some prefixed accessors do nothing, or return a fallback, while no prefix is set.
 */
package de.meldalio.entertaintv.services.utils;

import android.text.TextUtils;

import logging.Logger;

import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class AppSettings extends BaseSettings {

    protected AppSettings() {
        super(null);
    }

    /**
     * Stores an empty string instead of removing the key, so getRefreshToken then returns "" just
     * as it does when no token was ever stored.
     */
    public static void clearRefreshToken() {
        AppSettings.putString("refresh_token", "");
    }

    /**
     * nextInt(99999) yields 0 to 99998, so the stored id is never -1, which getPlayerSessionId
     * uses as its "not generated yet" sentinel; each call replaces the stored id.
     */
    public static int generateSessionId() {
        int number = 0;
        SecureRandom number_generator = new SecureRandom();
        number = number_generator.nextInt(99999);
        AppSettings.putInt("player_session_id", number);

        return number;
    }

    public static String getChannelHashCode() {
        return AppSettings.getString("channel_hash_code", null);
    }

    public static String getChannelVersion() {
        String channelVersion = getString("channel_version", null);
        Logger.info("ChannelCache version", "read: %s", channelVersion != null ? channelVersion : "null - new login?");
        return channelVersion;
    }

    /**
     * Returns the value from before the increment: with 3 stored, 4 is written and 3 returned, and
     * an absent key counts as 0.
     */
    public static int incrementIntersessionCounter() {
        int counter = getInt("intersession_counter", 0);
        putInt("intersession_counter", counter + 1);
        return counter;
    }

    public static String getLastControlMetadataAppVersion() {
        return getString("last_control_metadata_app_version", "");
    }

    /**
     * With no prefix the id is neither read nor written here (setMasterStbDeviceId returns early
     * too), so the bare unprefixed key is never used.
     */
    public static String getMasterStbDeviceId() {
        if (TextUtils.isEmpty(instance.prefix))
            return "";

        return getStringPrefixed("master_stb_device_id", "");
    }

    /**
     * With an empty prefix, prefixKey leaves the key unchanged, so this reads the global key; the
     * rating defaults to 12.
     */
    public static int getParentalControlAgeRating() {
        return getIntPrefixed("parental_control_age_rating", 12);
    }

    public static long getParentalControlComfortEndTimestamp() {
        return getLongPrefixed("parental_control_comfort_end_timestamp", 0L);
    }

    /**
     * Creates and stores the id on first read; later reads return that value until
     * generateSessionId runs again.
     */
    public static int getPlayerSessionId() {
        int number = AppSettings.getInt("player_session_id", -1);
        if (number == -1) {
            number = AppSettings.generateSessionId();
        }
        return number;
    }

    public static String getPushNotificationsToken() {
        return getString("push_notifications_token", "");
    }

    public static String getRefreshToken() {
        return getString("refresh_token", "");
    }

    public static Sam3Tokens getSam3Tokens(String userId) {
        return getObject("token_" + userId, Sam3Tokens.class);
    }

    /**
     * The scopes that setSam3Tokens has stored under, cleared ones included.
     */
    public static List<String> getSam3TokenScopes() {
        List<String> scopes = new ArrayList<>();
        // Scans every stored key and strips the prefix, so "token_abc" yields "abc"; the order is
        // that of the map returned by getAll.
        for (String key : instance.preferences.getAll().keySet()) {
            if (key.startsWith("token_"))
                scopes.add(key.substring("token_".length()));
        }
        return scopes;
    }

    public static String getWrongIdToken() {
        return getString("wrong_id_token", "");
    }

    public static boolean isStreamRedirection() {
        return getBoolean("stream_redirection", false);
    }

    public static void resetIntersessionCounter() {
        putInt("intersession_counter", 0);
    }

    public static void setChannelHashCode(final String hcode) {
        putString("channel_hash_code", hcode);
    }

    public static void setChannelVersion(final String version) {
        Logger.info("ChannelCache version", "save: %s", version != null ? version : "null - logout?");
        putString("channel_version", version);
    }


     public static void setDataPrivacyOpt(boolean data) {
        putBooleanPrefixed("data_privacy_opt", data);
    }

    public static void setLastControlMetadataAppVersion(String value) {
        putString("last_control_metadata_app_version", value);
    }

    public static void setMasterStbDeviceId(String deviceId) {
        if (TextUtils.isEmpty(instance.prefix))
            return;

        putStringPrefixed("master_stb_device_id", deviceId);
    }

    public static void setParentalControlAgeRating(int rating) {
        putIntPrefixed("parental_control_age_rating", rating);
    }

    public static void setParentalControlBlockUnrated(boolean block) {
        putBooleanPrefixed("parental_control_block_unrated", block);
    }

    public static void setParentalControlComfortEndTimestamp(long timestamp) {
        putLongPrefixed("parental_control_comfort_end_timestamp", timestamp);
    }

    public static void setPushNotificationsToken(String value) {
        putString("push_notifications_token", value);
    }

    public static void setRefreshToken(String value) {
        putString("refresh_token", value);
    }

    public static void setParentalControlShowComfortInfo(boolean show) {
        putBooleanPrefixed("parental_control_show_comfort_info", show);
    }

    /**
     * With no prefix the value is dropped, which matches isSyncDownloadsOnAvailableNetwork
     * reporting false in that case.
     */
    public static void setSyncDownloadsOnAvailableNetwork(boolean syncEnabled) {
        if (TextUtils.isEmpty(instance.prefix))
            return;

        putBooleanPrefixed("sync_downloads_on_available_network", syncEnabled);
    }

    /**
     * A null tokens value is written as an empty string, which getSam3Tokens then reads back as
     * null.
     */
    public static void setSam3Tokens(String userId, Sam3Tokens tokens) {
        putObject("token_" + userId, tokens);
    }

    public static void setWrongIdToken(String token) {
        putString("wrong_id_token", token);
    }

    public static boolean isParentalControlBlockUnrated() {
        return getBooleanPrefixed("parental_control_block_unrated", false);
    }

    public static boolean isParentalControlShowComfortInfo() {
        // Unlike the other parental-control flags this defaults to true, so the comfort info shows
        // until it is turned off.
        return getBooleanPrefixed("parental_control_show_comfort_info", true);
    }

    public static boolean isSyncDownloadsOnAvailableNetwork() {
        return !TextUtils.isEmpty(instance.prefix) && getBooleanPrefixed("sync_downloads_on_available_network", false);
    }

    /**
     * Reads the flag and then writes its inverse, so two calls restore the previous value.
     */
    public static void toggleStreamRedirection() {
        putBoolean("stream_redirection", !isStreamRedirection());
    }

}
