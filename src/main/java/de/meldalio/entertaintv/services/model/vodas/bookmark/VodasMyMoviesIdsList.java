package de.meldalio.entertaintv.services.model.vodas.bookmark;

import P3.c_2;

import java.util.List;

/**
 * getItemList returns the held list itself and may return null.
 */
public class VodasMyMoviesIdsList {

    private List<String> itemList;

    @c_2("$type")
    private String type;

    public List<String> getItemList() {
        return itemList;
    }

    public String getType() {
        return type;
    }

}
