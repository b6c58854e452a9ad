/*
 * Keeps channel lists and dynamic channel lists per transcoding definition in two layers: an
 * in-memory map, and encrypted files written through ChannelCacheFileManager. A read checks memory
 * first, and on a miss it loads the file and keeps the result in memory. A save puts the list in
 * memory and then writes the file. The overloads without version or hash code take them from
 * AppSettings at call time, so the key they use changes whenever those settings change.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import app.storage.ObjectFileStore;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import app.core3.SessionApplication;
import logging.Logger;

import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.utils.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelCache {

    /**
     * The constructor appends the channel type, so each instance logs under its own tag.
     */
    private String tag = ChannelCache.class.getSimpleName();

    /**
     * File names built below don't include the channel type, so instances for different types read
     * and write the same files in the same folder.
     */
    private ChannelCacheFileManager fileManager;

    /**
     * Keyed by "definition_version"; for example, definition "hd" with version "7" gives "hd_7".
     */
    private Map<String, List<HuaweiChannel>> channels = new HashMap<>();
    /**
     * Rows are "definition_version" keys and columns are the hash code as text, so a new hash code
     * misses here while the static list for the same version still hits.
     */
    private Table<String, String, List<HuaweiChannelDynamic>> dynamicChannels = HashBasedTable.create();

    private static final boolean ENABLE_READ_LOGS = false;

    /**
     * Deletes two ObjectFileStore entries named by hashes of the channel type each time an
     * instance is built; this class never reads those entries.
     */
    public ChannelCache(ChannelType channelType) {
        cleanUpOldCache(channelType);
        tag += channelType;
        fileManager = new ChannelCacheFileManager();
    }

    private static void cleanUpOldCache(ChannelType channelType) {
        ObjectFileStore.delete(SessionApplication.getAppContext(), ServiceTools.md5("FILE_CHANNELS_" + channelType));
        ObjectFileStore.delete(SessionApplication.getAppContext(), ServiceTools.md5("FILE_DYNAMIC_CHANNELS_" + channelType));
    }

    /**
     * MD5 of "channel_<definition>_<version>", so each pair maps to one file; String.format turns
     * a null part into the text "null".
     */
    private static String getChannelFileCacheName(String transcodingDefinition, String channelVersion) {
        return ServiceTools.md5(String.format("channel_%s_%s", transcodingDefinition, channelVersion));
    }

    private static String getChannelLogInfo(String transcodingDefinition, String channelVersion, String fileCacheName) {
        return String.format("ns=%s, v=%s, fileName=%s", transcodingDefinition, channelVersion, fileCacheName);
    }

    /**
     * Uses the same scheme with a "dynamic_" prefix and the hash code, which keeps dynamic files
     * apart from static ones.
     */
    private static String getDynamicChannelFileCacheName(String transcodingDefinition, String channelVersion, String channelHashCode) {
        return ServiceTools.md5(String.format("dynamic_%s_%s_%s", transcodingDefinition, channelVersion, channelHashCode));
    }

    private static String getDynamicChannelLogInfo(String transcodingDefinition, String channelVersion, String channelHashCode, String fileCacheName) {
        return String.format("ns=%s, v=%s, h=%s, fileName=%s", transcodingDefinition, channelVersion, channelHashCode, fileCacheName);
    }

    /**
     * Deleting the whole folder also removes files saved by instances for other channel types.
     */
    public void clear() {
        Logger.info(tag, "Cleared cache");
        channels.clear();
        dynamicChannels.clear();
        fileManager.deleteAll();
    }

    /**
     * The result is the negation of ServiceTools.isEmpty on what getChannels returns, so a check
     * can load the file into memory as a side effect.
     */
    public boolean containsChannels(String transcodingDefinition) {
        return !ServiceTools.isEmpty(getChannels(transcodingDefinition, AppSettings.getChannelVersion()));
    }

    public boolean containsDynamicChannels(String transcodingDefinition) {
        return !ServiceTools.isEmpty(getDynamicChannels(transcodingDefinition, AppSettings.getChannelVersion(), AppSettings.getChannelHashCode()));
    }

    public List<HuaweiChannel> getChannels(String transcodingDefinition) {
        return getChannels(transcodingDefinition, AppSettings.getChannelVersion());
    }

    public List<HuaweiChannelDynamic> getDynamicChannels(String transcodingDefinition) {
        return getDynamicChannels(transcodingDefinition, AppSettings.getChannelVersion(), AppSettings.getChannelHashCode());
    }

    public void saveChannels(ArrayList<HuaweiChannel> channels, String transcodingDefinition) {
        saveChannels(channels, transcodingDefinition, AppSettings.getChannelVersion());
    }

    public void saveDynamicChannels(ArrayList<HuaweiChannelDynamic> channels, String transcodingDefinition) {
        saveDynamicChannels(channels, transcodingDefinition, AppSettings.getChannelVersion(), AppSettings.getChannelHashCode());
    }

    public boolean containsChannels(String transcodingDefinition, String channelVersion) {
        return !ServiceTools.isEmpty(getChannels(transcodingDefinition, channelVersion));
    }

    public boolean containsDynamicChannels(String transcodingDefinition, String channelVersion, String channelHashCode) {
        return !ServiceTools.isEmpty(getDynamicChannels(transcodingDefinition, channelVersion, channelHashCode));
    }

    /**
     * A memory hit returns the stored list itself. On a miss the file is read, and a decoded list
     * is kept in memory. A missing or unreadable file gives null and nothing is cached, so each
     * later call tries the file again.
     */
    public List<HuaweiChannel> getChannels(String transcodingDefinition, String channelVersion) {
        List<HuaweiChannel> channels = this.channels.get(transcodingDefinition + "_" + channelVersion);

        String fileName = getChannelFileCacheName(transcodingDefinition, channelVersion);
        String fileLogInfo = getChannelLogInfo(transcodingDefinition, channelVersion, fileName);
        if (channels == null) {
            channels = fileManager.read(fileName, fileLogInfo);
            if (channels != null) {
                this.channels.put(transcodingDefinition + "_" + channelVersion, channels);
            }
        }
        return channels;
    }

    /**
     * Uses the same two-step lookup as getChannels, with the hash code as the table's second key.
     */
    public List<HuaweiChannelDynamic> getDynamicChannels(String transcodingDefinition, String channelVersion, String channelHashCode) {
        List<HuaweiChannelDynamic> dynamicChannels = this.dynamicChannels.get(transcodingDefinition + "_" + channelVersion, String.valueOf(channelHashCode));

        String fileName = getDynamicChannelFileCacheName(transcodingDefinition, channelVersion, channelHashCode);
        String fileLogInfo = getDynamicChannelLogInfo(transcodingDefinition, channelVersion, channelHashCode, fileName);
        if (dynamicChannels == null) {
            dynamicChannels = fileManager.read(fileName, fileLogInfo);
            if (dynamicChannels != null) {
                this.dynamicChannels.put(transcodingDefinition + "_" + channelVersion, String.valueOf(channelHashCode), dynamicChannels);
            }
        }
        return dynamicChannels;
    }

    /**
     * Memory is updated before the write and stays updated even if the write fails, so this
     * instance still sees the list. A null list is put in memory, but write returns false without
     * touching disk, so an earlier file for the same key stays and is loaded on the next read.
     */
    public void saveChannels(ArrayList<HuaweiChannel> channels, String transcodingDefinition, String channelVersion) {
        this.channels.put(transcodingDefinition + "_" + channelVersion, channels);

        String fileName = getChannelFileCacheName(transcodingDefinition, channelVersion);
        String fileLogInfo = getChannelLogInfo(transcodingDefinition, channelVersion, fileName);
        if (fileManager.write(channels, fileName, fileLogInfo)) {
            Logger.info(tag, "Saved channels for %s", fileLogInfo);
        } else {
            Logger.info(tag, "Failed to save channels for %s", fileLogInfo);
        }
    }

    public void saveDynamicChannels(ArrayList<HuaweiChannelDynamic> channels, String transcodingDefinition, String channelVersion, String channelHashCode) {
        // The list is kept in memory before the file write, whether or not the write succeeds.
        // a version or hash code that no heartbeat has given yet is kept as "null", as in the file name
        dynamicChannels.put(transcodingDefinition + "_" + channelVersion, String.valueOf(channelHashCode), channels);

        String fileName = getDynamicChannelFileCacheName(transcodingDefinition, channelVersion, channelHashCode);
        String fileLogInfo = getDynamicChannelLogInfo(transcodingDefinition, channelVersion, channelHashCode, fileName);
        if (fileManager.write(channels, fileName, fileLogInfo)) {
            Logger.info(tag, "Saved dynamic channels for %s", fileLogInfo);
        } else {
            Logger.info(tag, "Failed to save dynamic channels for %s", fileLogInfo);
        }
    }

}
