package de.meldalio.entertaintv.services.model.vodas;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasHttpAction;

import java.io.Serializable;
import java.util.List;

import P3.c_2;
import jsonpath.Paths;

/**
 * The header, items and delete-all action are nested under content. The next-page link and flex id
 * sit outside it.
 */
public class VodasWatchlistLaneContent implements Serializable {

    @c_2("$type")
    private String type;
    /**
     * This is a primitive, so it reads 0 when no value was set.
     */
    @Paths.Path("telemetry/flexId")
    private int flexId;
    @Paths.Path("content/header/title")
    private String headerTitle;
    @Paths.Path("content/header/type")
    private String headerType;
    @Paths.Path("content/items")
    private List<VodasAssetDetailsContent> items;
    @Paths.Path("nextPage/href")
    private String nextPage;
    @Paths.Path("content/tag/deleteAllLink")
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
