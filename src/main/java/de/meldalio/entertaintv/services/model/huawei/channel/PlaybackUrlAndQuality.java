/*
 * Pairs a playback URL with a quality string. Both are set only through the constructor and read
 * back through getters.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;

public class PlaybackUrlAndQuality implements Serializable {
    private static final long serialVersionUID = 8250931686585087078L;
    private String url;
    private String quality;

    public PlaybackUrlAndQuality(String url, String quality) {
        this.url = url;
        this.quality = quality;
    }

    public String getQuality() {
        return quality;
    }

    public String getUrl() {
        return url;
    }
}
