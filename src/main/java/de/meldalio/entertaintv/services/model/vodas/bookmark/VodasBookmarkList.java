/*
 * Wraps a list of bookmark entries and a type tag. Gson reads the tag from the JSON key "$type",
 * which is not a legal Java name.
 */
package de.meldalio.entertaintv.services.model.vodas.bookmark;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VodasBookmarkList {

    private List<VodasBookmarkItem> items;

    @SerializedName("$type")
    private String type;

    public List<VodasBookmarkItem> getItems() {
        return items;
    }

    public String getType() {
        return type;
    }
}
