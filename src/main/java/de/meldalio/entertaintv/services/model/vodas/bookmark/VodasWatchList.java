package de.meldalio.entertaintv.services.model.vodas.bookmark;

import P3.c_2;

import java.util.List;

/**
 * getTaggedIds returns the held list itself and may return null.
 */
public class VodasWatchList {

    private List<String> taggedIds;

    @c_2("$type")
    private String type;

    public List<String> getTaggedIds() {
        return taggedIds;
    }

    public String getType() {
        return type;
    }

}
