/*
 * Read-only holder for a trailer's channel list, child-protection id and display name, and a link
 * given as href and rel. It has no setters or constructor, so its fields stay null unless
 * reflection, such as a JSON mapper, or Java deserialization fills them.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;
import java.util.List;

public class VodasTrailer implements Serializable {

    private List<String> channels;


    private String childProtectionDisplayName;


    private String childProtectionId;


    private String href;


    private String rel;


    /**
     * Returns the stored list itself rather than a copy, so a caller's changes to it show up in
     * this object.
     */
    public List<String> getChannels() {
        return channels;
    }

    public String getChildProtectionDisplayName() {
        return childProtectionDisplayName;
    }

    public String getChildProtectionId() {
        return childProtectionId;
    }

    public String getHref() {
        return href;
    }

    public String getRel() {
        return rel;
    }
}
