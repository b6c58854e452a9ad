/*
 * Lane of last-played assets. Its items and paging info both come from under content, and the
 * $type key is kept as type.
 */
package de.meldalio.entertaintv.services.model.vodas.page;

import com.google.gson.annotations.SerializedName;

import de.meldalio.entertaintv.services.model.vodas.asset.VodasLastPlayedAsset;

import java.util.List;

import jsonpath.JsonPaths;

public class VodasLastPlayedLane extends VodasPage
{

    private static final long serialVersionUID = 3862722945099472374L;

    @JsonPaths.Path("content/items")
    private List<VodasLastPlayedAsset> items;

    @SerializedName("$type")
    private String type;

    /**
     * Paging info read from content/page.
     */
    @JsonPaths.Path("content/page")
    private VodasContentPage page;

    public List<VodasLastPlayedAsset> getItems()
    {
        return items;
    }

    public VodasContentPage getPage()
    {
        return page;
    }

    public String getType()
    {
        return type;
    }

}
