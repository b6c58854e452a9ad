package de.meldalio.entertaintv.services.model.epg;

/**
 * A channel sort order of the EPG filter, with its caption and whether it is the current one.
 */
public class EpgSort {
    private final String id;
    private final String caption;
    private final boolean selected;

    public EpgSort(String id, String caption, boolean selected) {
        this.id = id;
        this.caption = caption;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isSelected() {
        return selected;
    }
}
