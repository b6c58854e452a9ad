/*
 * Holds the state of one search: the chosen profile, the latest response, the current sort, the
 * category navigator and the active filter entries keyed by navigator id. Setting a profile clears
 * the response, the sort and the filters. A new response picks an initial sort only while none is
 * chosen, so the expected order is profile first, then response. HuaweiNavigatorFilter and
 * HuaweiSort read their values and selection state from this object.
 */
package de.meldalio.entertaintv.smartphone.model;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.huawei.search.HuaweiNavigator;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiNavigatorEntry;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResponse;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSortCriteria;
import de.meldalio.entertaintv.services.model.huawei.search.SearchProfile;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import app.resources.StringResources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFilter
{
    /**
     * Holds one entry per navigator id; calling addFilter again with the same id replaces the
     * earlier entry.
     */
    private Map<String, HuaweiNavigatorEntry> activeFilters = new HashMap<>();

    private HuaweiSearchResponse currentResponse;

    private SearchProfile currentProfile;

    private HuaweiSortCriteria currentSort;

    private HuaweiNavigator currentCategoryNavigator;

    public void addFilter(String id, HuaweiNavigatorEntry entry)
    {
        activeFilters.put(id, entry);
    }

    public void clearAllFilters()
    {
        activeFilters.clear();
    }

    /**
     * A null or empty id returns null without a map lookup.
     */
    public HuaweiNavigatorEntry getActiveFilter(String id)
    {
        return TextUtils.isEmpty(id) ? null : activeFilters.get(id);
    }

    /**
     * Returns the live map, so changes made by a caller affect isFiltered and later lookups.
     */
    public Map<String, HuaweiNavigatorEntry> getActiveFilters()
    {
        return activeFilters;
    }

    /**
     * The ALL profile's id yields the localized "all" text. Any other id yields the name of the
     * matching entry of the category navigator, or null when no navigator is set or nothing
     * matches.
     */
    public String getCategoryName(String id)
    {
        if (SearchProfile.ALL.getId().equals(id)) {
            return LocalizedText.getResourceText(StringResources.search_all_category);
        }

        if (currentCategoryNavigator != null && !AppUtils.isEmptyCollection(currentCategoryNavigator.getEntries())) {
            for (HuaweiNavigatorEntry entry : currentCategoryNavigator.getEntries()) {
                if (id.equals(entry.getId())) {
                    return entry.getName();
                }
            }
        }
        return null;
    }

    public HuaweiNavigator getCurrentCategoryNavigator()
    {
        return currentCategoryNavigator;
    }

    public SearchProfile getCurrentProfile()
    {
        return currentProfile;
    }

    public HuaweiSearchResponse getCurrentResponse()
    {
        return currentResponse;
    }

    public int getCurrentResponseTotalItems()
    {
        return (currentResponse == null) ? 0 : currentResponse.getTotalItems();
    }

    public HuaweiSortCriteria getCurrentSort()
    {
        return currentSort;
    }

    /**
     * Searches the current response's navigators for the id; returns null without a response or
     * without a match.
     */
    public String getFilterCategoryName(String id)
    {
        if (currentResponse == null) {
            return null;
        }

        List<HuaweiNavigator> navigators = currentResponse.getNavigators();
        if (!AppUtils.isEmptyCollection(navigators)) {
            for (HuaweiNavigator navigator : navigators) {
                if (id.equals(navigator.getId())) {
                    return navigator.getName();
                }
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when no response is set; getSorts does the same.
     */
    public List<HuaweiNavigator> getFilters()
    {
        return (currentResponse == null) ? null : currentResponse.getNavigators();
    }

    public List<HuaweiSortCriteria> getSorts()
    {
        return (currentResponse == null) ? null : currentResponse.getSortCriteria();
    }

    public boolean hasActiveFilter(String id)
    {
        return (getActiveFilter(id) != null);
    }

    /**
     * True as soon as any navigator has an active entry.
     */
    public boolean isFiltered()
    {
        return !activeFilters.isEmpty();
    }

    public void removeFilter(String id)
    {
        activeFilters.remove(id);
    }

    public void setCurrentCategoryNavigator(HuaweiNavigator currentCategoryNavigator)
    {
        this.currentCategoryNavigator = currentCategoryNavigator;
    }

    /**
     * Clears the response, sort and filters, since they belong to the previous profile's results.
     */
    public void setCurrentProfile(SearchProfile profile)
    {
        this.currentProfile = profile;
        this.currentResponse = null;
        this.currentSort = null;
        this.activeFilters.clear();
    }

    /**
     * Only picks an initial sort when none is set, so a sort already chosen survives later
     * responses. It takes the criterion whose id equals the response's sort ignoring case; for
     * example, sort "title" with criteria "relevance" and "TITLE" selects "TITLE". If nothing
     * matches, the sort stays null.
     */
    public void setCurrentResponse(HuaweiSearchResponse response)
    {
        this.currentResponse = response;

        // initial sort is determined in response
        if (currentSort == null && response != null && !AppUtils.isEmptyCollection(response.getSortCriteria())) {
            for (HuaweiSortCriteria sortCriteria : response.getSortCriteria()) {
                if (sortCriteria.getId().equalsIgnoreCase(response.getSort())) {
                    currentSort = sortCriteria;
                    break;
                }
            }
        }
    }

    public void setCurrentSort(HuaweiSortCriteria currentSort)
    {
        this.currentSort = currentSort;
    }

    /**
     * The filter control appears only for a specific profile other than ALL, with a response that
     * offers sort criteria or navigators.
     */
    public boolean shouldShowFilter()
    {
        return (currentProfile != null && currentProfile != SearchProfile.ALL
                && currentResponse != null
                && (!AppUtils.isEmptyCollection(currentResponse.getSortCriteria())
                || !AppUtils.isEmptyCollection(currentResponse.getNavigators())));
    }
}
