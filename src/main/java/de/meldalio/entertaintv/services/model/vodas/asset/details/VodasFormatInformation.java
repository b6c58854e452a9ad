/*
 * Lists an asset's audio languages, audio qualities, subtitle languages and video qualities, plus
 * an HDR flag. All fields are exposed read-only through getters, and a list field stays null when
 * it is never assigned.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;
import java.util.List;

public class VodasFormatInformation implements Serializable {

    private List<String> audioLanguages;
    private List<String> audioQualities;
    private List<String> subtitleLanguages;
    private List<String> videoQualities;
    private boolean isHDR;

    public List<String> getAudioLanguages() {
        return audioLanguages;
    }

    public List<String> getAudioQualities() {
        return audioQualities;
    }

    public List<String> getSubtitleLanguages() {
        return subtitleLanguages;
    }

    public List<String> getVideoQualities() {
        return videoQualities;
    }

    public boolean isHDR() {
        return isHDR;
    }

}
