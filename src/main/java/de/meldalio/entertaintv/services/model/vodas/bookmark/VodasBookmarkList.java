package de.meldalio.entertaintv.services.model.vodas.bookmark;

import P3.c_2;

import java.util.List;

/**
 * getItems returns the held list itself and may return null.
 */
public class VodasBookmarkList {

    private List<VodasBookmarkItem> items;

    @c_2("$type")
    private String type;

    public List<VodasBookmarkItem> getItems() {
        return items;
    }

    public String getType() {
        return type;
    }
}
