/*
 * Holds one recording option as a type, a chosen numeric value and a program. Static helpers list
 * the values allowed for each type and turn each value into localized text. getOptionValues takes
 * its lists from channel qualities, control metadata or fixed arrays. getValueLabel names each
 * value, getTitle names the option, and isAvailable decides whether the option applies to the
 * current settings and channel. Instance methods pass the stored type to these helpers.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.text.TextUtils;

import app.core.ServiceLocator;
import app.resources.StringResources;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSettings;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;
import de.meldalio.entertaintv.services.model.huawei.pvr.RecordingOptionType;
import de.meldalio.entertaintv.services.model.huawei.pvr.SeriesType;

public class RecordingOption {

    private RecordingOptionType type;
    private int value;
    private HuaweiPlayBill program;

    public RecordingOption(RecordingOptionType type, int value, HuaweiPlayBill program) {
        this.type = type;
        this.value = value;
        this.program = program;
    }

    /**
     * 1 is manual, and 5 and 10 have their own labels; every other value, including 0, reads as
     * automatic, so each DELETE_MODE value from getOptionValues gets a label.
     */
    public static String getDeleteModeName(int mode)
    {
        switch (mode)
        {
            case 1:
                return LocalizedText.getResourceText(StringResources.recordings_settings_delete_mode_manual);

            case 5:
                return LocalizedText.getResourceText(StringResources.recordings_settings_delete_mode_5);

            case 10:
                return LocalizedText.getResourceText(StringResources.recordings_settings_delete_mode_10);

            default:
                return LocalizedText.getResourceText(StringResources.recordings_settings_delete_mode_auto);
        }
    }

    /**
     * Only 1 reads as HD; any other value reads as SD.
     */
    public static String getVideoQualityName(int quality)
    {
        return quality == 1 ?
                LocalizedText.getResourceText(StringResources.settings_video_quality_hd) :
                LocalizedText.getResourceText(StringResources.settings_video_quality_sd);
    }

    /**
     * Both 1 and 2 read as always best; any other value reads as SD.
     */
    public static String getRecordingQualityName(int quality)
    {
        return quality == 1 || quality == 2 ?
                LocalizedText.getResourceText(StringResources.recordings_settings_video_quality_always_best) :
                LocalizedText.getResourceText(StringResources.settings_video_quality_sd);
    }

    /**
     * 1 reads as satellite and anything else as IPTV, so of the fixed values {0, 1}, 0 is IPTV.
     */
    public static String getSignalSourceName(int source)
    {
        return source == 1 ?
                LocalizedText.getResourceText(StringResources.recordings_settings_signal_source_sat) :
                LocalizedText.getResourceText(StringResources.recordings_settings_signal_source_iptv);
    }

    /**
     * The minutes go in under the key "minutes"; getValueLabel uses getPaddingName for both
     * paddings instead of this or getPostPaddingName.
     */
    public static String getPrePaddingName(int padding)
    {
        return LocalizedText.getFormattedResource(StringResources.recordings_settings_pre_padding_time_option,
                KeyValue.ofSingle("minutes", String.valueOf(padding)));
    }

    public static String getPostPaddingName(int padding)
    {
        return LocalizedText.getFormattedResource(StringResources.recordings_settings_post_padding_time_option,
                KeyValue.ofSingle("minutes", String.valueOf(padding)));
    }

    /**
     * Returns the values a picker may offer for the type. A missing channel falls back to a
     * one-entry array with the current quality from the settings.
     */
    public static int[] getOptionValues(RecordingOptionType type, HuaweiPvrSettings commonSettings, HuaweiPlayBill program, HuaweiChannel channel, HuaweiChannel channelCpvr, boolean cpvrOnline)
    {
        switch (type) {
            case CLOUD_QUALITY:
                if (channel != null)
                {
                    // Cloud quality asks the channel with 1 and the network PVR type against the
                    // OTT channel list; receiver quality below passes 2, the set-top-box PVR type,
                    // the online flag and the IPTV list.
                    return channel.getChannelQualities(1, program, HuaweiPvrType.NPVR, false, ServiceLocator.huaweiService.channel().ott());
                }
                return new int[] { commonSettings.getCloudQuality() };
            case PRE_PADDING:
                // Both padding lists come from the control metadata as returned, with no local
                // filtering.
                return ServiceLocator.serviceRegistry.getControlMetadata().getRecordingsSettingsPrePaddingTimes();
            case POST_PADDING:
                return ServiceLocator.serviceRegistry.getControlMetadata().getRecordingsSettingsPostPaddingTimes();
            case RECEIVER_QUALITY:
                if (channelCpvr != null)
                {
                    return channelCpvr.getChannelQualities(2, program, HuaweiPvrType.CPVR, cpvrOnline, ServiceLocator.huaweiService.channel().iptv());
                }
                return new int[] { commonSettings.getReceiverQuality() };
            case RECEIVER_SIGNAL_SOURCE:
                return new int[] { 0, 1 };
            case SERIES_TIME_MODE:
                // Season mode 1 is offered only for series with seasons; otherwise the choice is 0
                // or 2.
                if (program.getSeriesType() == SeriesType.SERIES_WITH_SEASONS)
                    return new int[] { 0, 1, 2 };
                else
                    return new int[] { 0, 2 };
            case DELETE_MODE:
                // The full {0, 1, 5, 10} list applies only to a new series recording: series set,
                // program with a series id, and settings with no PVR or an empty PVR id. Editing a
                // series recording that has a PVR id gives {0, 1}.
                if (commonSettings.isSeries() && !TextUtils.isEmpty(program.getSeriesId()) && (commonSettings.getPvr() == null || TextUtils.isEmpty(commonSettings.getPvr().getPvrId()))) {
                    return new int[] { 0, 1, 5, 10 };
                } else {
                    return new int[] { 0, 1 };
                }
        }
        // Types not handled by the switch get a single value 0.
        return new int[] { 0 };
    }

    /**
     * 2 means episodes at this time and 1 all episodes of the season; any other value, including
     * 0, means episodes of the series.
     */
    public static String getSeriesTimeModeName(int mode) {
        if (mode == 2) {
            return LocalizedText.getResourceText(StringResources.recordings_settings_series_time_mode_episodes_of_this_time);
        } else if (mode == 1) {
            return LocalizedText.getResourceText(StringResources.recordings_settings_series_time_mode_all_episodes_of_season);
        } else {
            return LocalizedText.getResourceText(StringResources.recordings_settings_series_time_mode_episodes_of_serie);
        }
    }

    public static String getPaddingName(int minutes)
    {
        return LocalizedText.getFormattedResource(StringResources.recordings_settings_padding_time, KeyValue.ofSingle("minutes", String.valueOf(minutes)));
    }

    /**
     * Both padding types share one label; types without a case give an empty string.
     */
    public static String getValueLabel(RecordingOptionType type, int value)
    {
        switch(type)
        {
            case CLOUD_QUALITY:
                return getVideoQualityName(value);
            case POST_PADDING:
            case PRE_PADDING:
                return getPaddingName(value);
            case DELETE_MODE:
                return getDeleteModeName(value);
            case RECEIVER_QUALITY:
                return getRecordingQualityName(value);
            case SERIES_TIME_MODE:
                return getSeriesTimeModeName(value);
            case RECEIVER_SIGNAL_SOURCE:
                return getSignalSourceName(value);
        }

        return "";
    }

    /**
     * Types without a case give an empty title.
     */
    public String getTitle()
    {
        switch(type)
        {
            case CLOUD_QUALITY:
                return LocalizedText.getResourceText(StringResources.recordings_settings_npvr_video_quality);
            case PRE_PADDING:
                return LocalizedText.getResourceText(StringResources.recordings_settings_pre_padding_time);
            case POST_PADDING:
                return LocalizedText.getResourceText(StringResources.recordings_settings_post_padding_time);
            case DELETE_MODE:
                return LocalizedText.getResourceText(StringResources.recordings_settings_delete_mode);
            case RECEIVER_QUALITY:
                return LocalizedText.getResourceText(StringResources.recordings_settings_cpvr_video_quality);
            case SERIES_TIME_MODE:
                return LocalizedText.getResourceText(StringResources.recordings_settings_series_time_mode);
            case RECEIVER_SIGNAL_SOURCE:
                return LocalizedText.getResourceText(StringResources.recordings_settings_signal_source);
        }
        return "";
    }

    public RecordingOptionType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public String getLabel()
    {
        return getValueLabel(type, value);
    }

    /**
     * Labels any candidate value, for example an entry of getValues, with this option's type.
     */
    public String getLabelFor(int value)
    {
        return getValueLabel(type, value);
    }

    /**
     * Types without a case, such as POST_PADDING and DELETE_MODE, are always available. Receiver
     * signal source needs a receiver channel with satellite physical channels. Pre-padding is
     * offered for series, or when the stored program is not on air.
     */
    public boolean isAvailable(HuaweiPvrSettings commonSettings, HuaweiChannel channelCpvr, boolean ottEnabled, boolean cpvrEnabled)
    {
        switch (type)
        {
            case SERIES_TIME_MODE:
                return commonSettings.isSeries();
            case CLOUD_QUALITY:
                return ottEnabled && commonSettings.isMobile();
            case RECEIVER_QUALITY:
                return cpvrEnabled && commonSettings.isReceiver() && commonSettings.isSetTopBoxActivated();
            case RECEIVER_SIGNAL_SOURCE:
                return cpvrEnabled && commonSettings.isReceiver() && channelCpvr != null && channelCpvr.hasSatPhysicalChannels();
            case PRE_PADDING:
                return commonSettings.isSeries() || !program.isOnAir();
        }
        return true;
    }

    /**
     * Uses the program passed in, not the one stored in this option.
     */
    public int[] getValues(HuaweiPvrSettings commonSettings, HuaweiPlayBill program, HuaweiChannel channel, HuaweiChannel channelCpvr, boolean cpvrOnline) {
        return getOptionValues(type, commonSettings, program, channel, channelCpvr, cpvrOnline);
    }
}
