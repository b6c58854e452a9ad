/*
 * Holds bitrate values read from JSON through Gson field names, grouped by streaming and download
 * use. The getters choose a value by network type or by a quality string and fall back to a low or
 * good value for strings they do not know.
 */
package de.meldalio.entertaintv.smartphone.service.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Simple bitrates model
 */
public class Bitrates implements Serializable
{
    /**
     * Fixed serial id, so serialized instances stay readable while it is unchanged.
     */
    private static final long serialVersionUID = -7500809938430824718L;

    /**
     * Keys missing from the JSON leave these ints at 0.
     */
    @SerializedName("vod_low")
    private int vodLow;

    @SerializedName("download_npvr_good")
    private int downloadNpvrGood;

    @SerializedName("download_npvr_optimal_hd")
    private int downloadNpvrOptimalHd;

    @SerializedName("download_npvr_optimal_sd")
    private int downloadNpvrOptimalSd;

    @SerializedName("download_vod_hd")
    private int downloadVodHd;

    @SerializedName("download_vod_low")
    private int downloadVodLow;

    @SerializedName("download_vod_sd")
    private int downloadVodSd;

    @SerializedName("streaming_savedata_live_wifi")
    private int streamingSaveDataLiveWifi;

    @SerializedName("streaming_savedata_vod_wifi")
    private int streamingSaveDataVodWifi;

    @SerializedName("streaming_savedata_npvr_wifi")
    private int streamingSaveDataNpvrWifi;

    @SerializedName("streaming_savedata_live_mobile")
    private int streamingSaveDataLiveMobile;

    @SerializedName("streaming_savedata_vod_mobile")
    private int streamingSaveDataVodMobile;

    @SerializedName("streaming_savedata_npvr_mobile")
    private int streamingSaveDataNpvrMobile;

    @SerializedName("download_savespace_vod")
    private int downloadSaveSpaceVod;

    @SerializedName("download_savespace_npvr")
    private int downloadSaveSpaceNpvr;

    @SerializedName("download_maxquality_vod")
    private int downloadMaxQualityVod;

    @SerializedName("download_maxquality_npvr")
    private int downloadMaxQualityNpvr;

    public int getStreamingSaveDataLive(boolean isWiFi)
    {
        // true selects the Wi-Fi value, false the mobile value; the same rule holds for the NPVR
        // and VOD getters.
        return isWiFi ? streamingSaveDataLiveWifi : streamingSaveDataLiveMobile;
    }

    public int getStreamingSaveDataNpvr(boolean isWiFi)
    {
        return isWiFi ? streamingSaveDataNpvrWifi : streamingSaveDataNpvrMobile;
    }

    public int getStreamingSaveDataVod(boolean isWiFi)
    {
        return isWiFi ? streamingSaveDataVodWifi : streamingSaveDataVodMobile;
    }

    /**
     * Case-sensitive match: "SD" and "HD" pick their values, while null, the low-quality key or
     * anything else such as "hd" picks downloadVodLow.
     */
    public int getVodDownloadQuality(String selectedQuality)
    {
        if (selectedQuality != null)
        {
            switch (selectedQuality)
            {
                case "SD": return downloadVodSd;
                case "HD": return downloadVodHd;
                case "settings_video_quality_low" : return downloadVodLow;
            }
        }
        return downloadVodLow;
    }

    public int getDownloadSaveSpaceVod() { return downloadSaveSpaceVod; }

    public int getDownloadSaveSpaceNpvr() { return downloadSaveSpaceNpvr; }

    public int getDownloadMaxQualityVod() { return downloadMaxQualityVod; }

    public int getDownloadMaxQualityNpvr() { return downloadMaxQualityNpvr; }

    /**
     * "SD" and "HD" pick the optimal SD or HD bitrate; the save-space key, null or any other
     * string picks downloadNpvrGood.
     */
    public int getRecordingQuality(String previouslySelectedVideoQuality)
    {
        if (previouslySelectedVideoQuality != null)
        {
            switch (previouslySelectedVideoQuality)
            {
                case "SD": return downloadNpvrOptimalSd;
                case "HD": return downloadNpvrOptimalHd;
                case "settings_download_option_save_space" : return downloadNpvrGood;
            }
        }
        return downloadNpvrGood;
    }
}
