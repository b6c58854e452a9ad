/*
 * One content package carrying its class, key, content number, duration factor, resolution and a
 * media link, all exposed read-only.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

import jsonpath.JsonPaths;

public class VodasContentPackage implements Serializable {

    private static final long serialVersionUID = -1038350010241958365L;

    private String contentClass;
    private VodasContentKey contentKey;
    private String contentNumber;
    private String durationFactor;
    /**
     * The annotation names the nested path media/href as the source of this link.
     */
    @JsonPaths.Path("media/href")
    private String mediaHref;
    private VodasContentResolution resolution;

    public String getContentClass() {
        return contentClass;
    }

    public VodasContentKey getContentKey() {
        return contentKey;
    }

    public String getContentNumber() {
        return contentNumber;
    }

    public String getDurationFactor() {
        return durationFactor;
    }

    public String getMediaHref() {
        return mediaHref;
    }

    public VodasContentResolution getResolution() {
        return resolution;
    }
}
