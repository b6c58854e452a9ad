package de.meldalio.entertaintv.services.model.vodas.bookmark;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds a list of movie id strings plus a type tag mapped by Gson from the JSON key "$type".
 */
public class VodasMyMoviesIdsList {

    private List<String> itemList;

    @SerializedName("$type")
    private String type;

    public List<String> getItemList() {
        return itemList;
    }

    public String getType() {
        return type;
    }

}
