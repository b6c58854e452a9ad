/*
 * Read-only Serializable holder for four text values of an audio attribute; without setters or a
 * constructor, its fields stay null unless deserialization fills them.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;

public class HuaweiAudioAttribute implements Serializable {

    private String audioDescription;
    private String coding;
    private String language;
    private String mix;

    public String getAudioDescription() {
        return audioDescription;
    }

    public String getCoding() {
        return coding;
    }

    public String getLanguage() {
        return language;
    }

    public String getMix() {
        return mix;
    }

}
