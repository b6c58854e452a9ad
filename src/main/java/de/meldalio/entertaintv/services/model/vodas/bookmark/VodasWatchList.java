package de.meldalio.entertaintv.services.model.vodas.bookmark;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds a list of tagged id strings together with a type tag taken by Gson from the key "$type".
 */
public class VodasWatchList {

    private List<String> taggedIds;

    @SerializedName("$type")
    private String type;

    public List<String> getTaggedIds() {
        return taggedIds;
    }

    public String getType() {
        return type;
    }

}
