/*
 * Lane model listing asset detail contents from content/items, with the href of the next page, a
 * creation date string and telemetry data.
 */
package de.meldalio.entertaintv.services.model.vodas.page;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasTelemetry;

import java.util.List;

import jsonpath.JsonPaths;

public class VodasMyMoviesLane extends VodasPage
{
    private static final long serialVersionUID = 3449283138705052304L;
    private String creationDate;
    @JsonPaths.Path("content/items")
    private List<VodasAssetDetailsContent> items;
    /**
     * Read from the top-level nextPage object, unlike the items, which sit under content.
     */
    @JsonPaths.Path("nextPage/href")
    private String nextPage;

    /**
     * Has no path or name annotation, so it binds to a key that matches the field name.
     */
    private VodasTelemetry telemetry;

    public String getCreationDate()
    {
        return creationDate;
    }

    public List<VodasAssetDetailsContent> getItems()
    {
        return items;
    }

    public String getNextPage()
    {
        return nextPage;
    }

    public VodasTelemetry getTelemetry()
    {
        return telemetry;
    }
}
