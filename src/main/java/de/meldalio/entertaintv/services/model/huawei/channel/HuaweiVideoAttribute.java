/*
 * Video properties that HuaweiPlayBill carries: aspect ratio and black-and-white flag as raw
 * strings, plus the subtitle languages, all read through getters only.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class HuaweiVideoAttribute implements Serializable {
    private String aspectRatio;
    private String blackAndWhite;
    private List<String> subtitleLanguages;

    public String getAspectRatio() {
        return this.aspectRatio;
    }

    public String getBlackAndWhite() {
        return this.blackAndWhite;
    }

    public List<String> getSubtitleLanguages() {
        return this.subtitleLanguages;
    }
}
