/*
 * One trailer entry, holding a title plus the hrefs of its details and trailer objects.
 */
package de.meldalio.entertaintv.services.model.vodas.page;

import jsonpath.JsonPaths;

public class VodasArticleTrailer extends VodasPage
{
    @JsonPaths.Path("details/href")
    private String detailHref;
    private String title;
    @JsonPaths.Path("trailer/href")
    private String trailerHref;

    public String getDetailHref()
    {
        return detailHref;
    }

    public String getTitle()
    {
        return title;
    }

    public String getTrailerHref()
    {
        return trailerHref;
    }
}
