/*
 * Adapts one search navigator to the Filter interface and reads its value and selected state from
 * a shared SearchFilter, so the entry follows filter changes made there. The variant built by
 * dummySortFilter wraps a new navigator named with the sorting title and reports the current sort
 * instead of an active navigator entry.
 */
package de.meldalio.entertaintv.smartphone.model;

import de.meldalio.entertaintv.services.model.Filter;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiNavigator;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.StringResources;

public class HuaweiNavigatorFilter implements Filter
{

    public static HuaweiNavigatorFilter dummySortFilter(SearchFilter filter)
    {
        HuaweiNavigator navigator = new HuaweiNavigator();
        navigator.setName(LocalizedText.getResourceText(StringResources.grid_sorting_title));
        HuaweiNavigatorFilter result = new HuaweiNavigatorFilter(navigator, filter);
        result.sortingFilter = true;
        return result;
    }

    private SearchFilter filter;

    private HuaweiNavigator navigator;

    private boolean sortingFilter;

    public HuaweiNavigatorFilter(HuaweiNavigator navigator, SearchFilter filter)
    {
        this.navigator = navigator;
        this.filter = filter;
    }

    @Override
    public String getCaption()
    {
        return navigator.getName();
    }

    public HuaweiNavigator getNavigator()
    {
        return navigator;
    }

    /**
     * A normal entry returns the name of the active entry stored under the navigator's id; the
     * sort variant returns the current sort's name.
     */
    @Override
    public String getValue()
    {
        if (sortingFilter) {
            return filter.getCurrentSort().getName();
        }
        else {
            return filter.getActiveFilter(navigator.getId()).getName();
        }
    }

    @Override
    public boolean isSelected()
    {
        // The sort variant counts as selected whenever a current sort exists, and
        // SearchFilter.setCurrentResponse may set one from the response.
        if (sortingFilter) {
            return (filter.getCurrentSort() != null);
        }
        else {
            return filter.hasActiveFilter(navigator.getId());
        }
    }
}
