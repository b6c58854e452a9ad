/*
 * Wraps one sort criterion of a search response for the sort menu. Its caption comes from the
 * criterion, and its selection is checked against the shared SearchFilter's current sort.
 */
package de.meldalio.entertaintv.smartphone.model;

import de.meldalio.entertaintv.services.model.Sort;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSortCriteria;

public class HuaweiSort implements Sort
{
    private SearchFilter filter;

    private HuaweiSortCriteria sortCriteria;

    public HuaweiSort(HuaweiSortCriteria sortCriteria, SearchFilter filter)
    {
        this.sortCriteria = sortCriteria;
        this.filter = filter;
    }

    @Override
    public String getCaption()
    {
        return sortCriteria.getName();
    }

    public HuaweiSortCriteria getSortCriteria()
    {
        return sortCriteria;
    }

    @Override
    public boolean isSelected()
    {
        // Ids are compared ignoring case, as in SearchFilter's initial sort choice; no current
        // sort means not selected.
        return (filter.getCurrentSort() != null && filter.getCurrentSort().getId().equalsIgnoreCase(sortCriteria.getId()));
    }
}
