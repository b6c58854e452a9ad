package de.meldalio.entertaintv.services.model.vodas.page;

import java.io.Serializable;

import jsonpath.JsonPaths;

/**
 * Paging of a lane or grid: where this page starts, how many items there are, and the href of the
 * next page (null on the last one).
 */
public class VodasContentPage implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int offset;

    private int total;

    @JsonPaths.Path("nextPage/href")
    private String nextPage;

    public int getOffset()
    {
        return offset;
    }

    public int getTotal()
    {
        return total;
    }

    public String getNextPage()
    {
        return nextPage;
    }
}
