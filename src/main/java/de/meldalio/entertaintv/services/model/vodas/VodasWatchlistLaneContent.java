/*
 * Describes one watchlist lane: its type tag, header title and type, asset items, a link to the
 * next page and an action for deleting all entries. Most values come from nested paths such as
 * content/header/title and telemetry/flexId.
 */
package de.meldalio.entertaintv.services.model.vodas;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasHttpAction;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import jsonpath.JsonPaths;

public class VodasWatchlistLaneContent implements Serializable {

    @SerializedName("$type")
    private String type;
    /**
     * Stays 0 when the telemetry object or its flexId is absent, because an int field cannot be
     * null.
     */
    @JsonPaths.Path("telemetry/flexId")
    private int flexId;
    @JsonPaths.Path("content/header/title")
    private String headerTitle;
    @JsonPaths.Path("content/header/type")
    private String headerType;
    @JsonPaths.Path("content/items")
    private List<VodasAssetDetailsContent> items;
    /**
     * Holds only the href of the next page, and is null when the response has no nextPage object.
     */
    @JsonPaths.Path("nextPage/href")
    private String nextPage;
    @JsonPaths.Path("content/tag/deleteAllLink")
    private VodasHttpAction deleteAllLink;

    public VodasHttpAction getDeleteAllLink() {
        return deleteAllLink;
    }

    public int getFlexId() {
        return flexId;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public String getHeaderType() {
        return headerType;
    }

    public List<VodasAssetDetailsContent> getItems() {
        return items;
    }

    public String getNextPage() {
        return nextPage;
    }

    public String getType() {
        return type;
    }
}
