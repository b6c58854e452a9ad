// Stand-in for the NPAW (Youbora) analytics options, which no registry serves: the options the app sets and reads,
// kept by name.
package com.npaw.core.options;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsOptions {

    private final Map<String, Object> values = new HashMap<>();

    public void setUsername(String value) {
        values.put("Username", value);
    }

    public void setUserType(String value) {
        values.put("UserType", value);
    }

    public void setUserObfuscateIp(boolean value) {
        values.put("UserObfuscateIp", value);
    }

    public void setAppName(String value) {
        values.put("AppName", value);
    }

    public void setContentCustomDimension1(String value) {
        values.put("ContentCustomDimension1", value);
    }

    public void setContentCustomDimension3(String value) {
        values.put("ContentCustomDimension3", value);
    }

    public void setContentCustomDimension4(String value) {
        values.put("ContentCustomDimension4", value);
    }

    public void setContentCustomDimension5(String value) {
        values.put("ContentCustomDimension5", value);
    }

    public void setContentCustomDimension8(String value) {
        values.put("ContentCustomDimension8", value);
    }

    public void setContentCustomDimension12(String value) {
        values.put("ContentCustomDimension12", value);
    }

    public void setContentCustomDimension16(String value) {
        values.put("ContentCustomDimension16", value);
    }

    public void setDeviceId(String value) {
        values.put("DeviceId", value);
    }

    /**
     * Only stored: this stub parses no manifest and no CDN node, which the library does when these
     * options are true.
     */
    public void setParseManifest(boolean value) {
        values.put("ParseManifest", value);
    }

    public void setParseCdnNode(boolean value) {
        values.put("ParseCdnNode", value);
    }

    public void setParseCdnNodeList(ArrayList<String> value) {
        values.put("ParseCdnNodeList", value);
    }

    public void setParseCdnNameHeaderList(ArrayList<String> value) {
        values.put("ParseCdnNameHeaderList", value);
    }

    public void setDeviceModel(String value) {
        values.put("DeviceModel", value);
    }

    public void setDeviceBrand(String value) {
        values.put("DeviceBrand", value);
    }

    public void setDeviceOsName(String value) {
        values.put("DeviceOsName", value);
    }

    public void setDeviceOsVersion(String value) {
        values.put("DeviceOsVersion", value);
    }

    public void setAppReleaseVersion(String value) {
        values.put("AppReleaseVersion", value);
    }

    public void setNetworkConnectionType(String value) {
        values.put("NetworkConnectionType", value);
    }

    public void setAutoDetectBackground(boolean value) {
        values.put("AutoDetectBackground", value);
    }

    public void setLive(boolean value) {
        values.put("Live", value);
    }

    public void setContentResource(String value) {
        values.put("ContentResource", value);
    }

    public void setContentType(String value) {
        values.put("ContentType", value);
    }

    public void setContentPlaybackType(String value) {
        values.put("ContentPlaybackType", value);
    }

    public void setContentStreamingProtocol(String value) {
        values.put("ContentStreamingProtocol", value);
    }

    public void setTransportFormat(String value) {
        values.put("TransportFormat", value);
    }

    public void setContentTitle(String value) {
        values.put("ContentTitle", value);
    }

    public void setContentTvShow(String value) {
        values.put("ContentTvShow", value);
    }

    public void setContentPackage(String value) {
        values.put("ContentPackage", value);
    }

    public void setContentEpisodeTitle(String value) {
        values.put("ContentEpisodeTitle", value);
    }

    public void setContentSeason(String value) {
        values.put("ContentSeason", value);
    }

    /**
     * Only these four settings can be read back here; every other setter is write-only, whereas
     * the library's options expose each setting for reading.
     */
    public String getContentTitle() {
        return (String) values.get("ContentTitle");
    }

    public String getContentEpisodeTitle() {
        return (String) values.get("ContentEpisodeTitle");
    }

    public String getContentPackage() {
        return (String) values.get("ContentPackage");
    }

    public String getContentSeason() {
        return (String) values.get("ContentSeason");
    }
}
