/*
 * Flat grid page. Items, paging, filters (the facet array), sorts, header and numbering flag come
 * from under content, while flexId and version come from telemetry. A filter counts as active when
 * its reset href is non-empty. getActiveFilterCount counts such filters, and isFiltered reports
 * whether at least one exists. Both treat a null filter list as having no filters.
 */
package de.meldalio.entertaintv.services.model.vodas.page;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.vodas.VodasFilter;
import de.meldalio.entertaintv.services.model.vodas.VodasSort;
import de.meldalio.entertaintv.services.model.vodas.VodasTheme;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;

import java.util.ArrayList;
import java.util.List;

import jsonpath.JsonPaths;

public class VodasUnstructuredGrid extends VodasPage
{

    private static final long serialVersionUID = 1753443522943717335L;

    /**
     * False when content/numbering is absent.
     */
    @JsonPaths.Path("content/numbering")
    private boolean contentNumbering;

    @JsonPaths.Path("content/header/title")
    private String contentTitle;

    @JsonPaths.Path("content/header/type")
    private String contentType;

    /**
     * A single href stored apart from the per-filter reset hrefs that the two filter methods look
     * at.
     */
    @JsonPaths.Path("content/search/resetFiltersAndSort/href")
    private String filterAndSortResetHref;

    /**
     * The facet array; it may be null, and both filter methods check for that.
     */
    @JsonPaths.Path("content/facet")
    private ArrayList<VodasFilter> filters;

    @JsonPaths.Path("telemetry/flexId")
    private int flexId;

    @JsonPaths.Path("content/items")
    private List<VodasAsset> items;

    @JsonPaths.Path("menu/href")
    private String menu;

    @JsonPaths.Path("content/page")
    private VodasContentPage page;

    @JsonPaths.Path("content/sort")
    private ArrayList<VodasSort> sorts;

    @SerializedName("theme")
    private VodasTheme theme;

    @SerializedName("$type")
    private String type;

    @JsonPaths.Path("telemetry/version")
    private String version;

    /**
     * E.g. three filters, two with a non-empty reset href, give 2; a null list gives 0.
     */
    public int getActiveFilterCount()
    {
        if (filters == null)
        {
            return 0;
        }

        int count = 0;

        for (VodasFilter filter : filters)
        {
            // A non-empty reset href is the only test for counting a filter as active.
            if (!TextUtils.isEmpty(filter.getResetHref()))
            {
                count++;
            }
        }

        return count;
    }

    public String getContentTitle()
    {
        return contentTitle;
    }

    public String getContentType()
    {
        return contentType;
    }

    public String getFilterAndSortResetHref()
    {
        return filterAndSortResetHref;
    }

    public ArrayList<VodasFilter> getFilters()
    {
        return filters;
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

    public ArrayList<VodasSort> getSorts()
    {
        return sorts;
    }

    public VodasTheme getTheme()
    {
        return theme;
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

    /**
     * Same test as getActiveFilterCount but stops at the first match, so it equals
     * getActiveFilterCount() > 0.
     */
    public boolean isFiltered()
    {
        if (filters == null)
        {
            return false;
        }

        for (VodasFilter filter : filters)
        {
            // Returns on the first active filter without scanning the rest.
            if (!TextUtils.isEmpty(filter.getResetHref()))
            {
                return true;
            }
        }

        return false;
    }
}
