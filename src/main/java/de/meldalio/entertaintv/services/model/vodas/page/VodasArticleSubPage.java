/*
 * One page inside an article, with its action buttons, height, own URL and a trailer block.
 */
package de.meldalio.entertaintv.services.model.vodas.page;

import java.util.List;

import jsonpath.JsonPaths;

public class VodasArticleSubPage extends VodasPage
{
    private static final long serialVersionUID = -7579815625001616184L;
    private List<VodasActionButton> actionButtons;
    private int pageHeight;
    @JsonPaths.Path("pageUrl/href")
    private String pageUrl;
    /**
     * This field and the one below come from the same trailers object: one from its title and one
     * from its items list.
     */
    @JsonPaths.Path("trailers/title")
    private String trailerTitle;
    @JsonPaths.Path("trailers/items")
    private List<VodasArticleTrailer> trailers;

    public List<VodasActionButton> getActionButtons()
    {
        return actionButtons;
    }

    public int getPageHeight()
    {
        return pageHeight;
    }

    public String getPageUrl()
    {
        return pageUrl;
    }

    public String getTrailerTitle()
    {
        return trailerTitle;
    }
}
