/*
 * Lane counterpart of the unstructured grid. Its header, items, paging, menu and telemetry fields
 * are bound by the same paths, but it has no filters, sorts or theme. All values are read-only and
 * set only by deserialization.
 */
package de.meldalio.entertaintv.services.model.vodas.page;

import com.google.gson.annotations.SerializedName;

import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;

import java.util.List;

import jsonpath.JsonPaths;

public class VodasUnstructuredGridLane extends VodasPage
{

    private static final long serialVersionUID = -4219097695970700884L;

    /**
     * False when content/numbering is absent.
     */
    @JsonPaths.Path("content/numbering")
    private boolean contentNumbering;

    @JsonPaths.Path("content/header/title")
    private String contentTitle;

    @JsonPaths.Path("content/header/type")
    private String contentType;

    @JsonPaths.Path("telemetry/flexId")
    private int flexId;

    @JsonPaths.Path("content/items")
    private List<VodasAsset> items;

    @JsonPaths.Path("menu/href")
    private String menu;

    /**
     * Paging info from content/page, the same VodasContentPage type used by the unstructured grid
     * and the last-played lane.
     */
    @JsonPaths.Path("content/page")
    private VodasContentPage page;

    @SerializedName("$type")
    private String type;

    @JsonPaths.Path("telemetry/version")
    private String version;

    public String getContentTitle()
    {
        return contentTitle;
    }

    public String getContentType()
    {
        return contentType;
    }

    public int getFlexId()
    {
        return flexId;
    }

    public List<VodasAsset> getItems()
    {
        return items;
    }

    public String getMenu()
    {
        return menu;
    }

    public VodasContentPage getPage()
    {
        return page;
    }

    public String getType()
    {
        return type;
    }

    public String getVersion()
    {
        return version;
    }

    public boolean isContentNumbering()
    {
        return contentNumbering;
    }

}
