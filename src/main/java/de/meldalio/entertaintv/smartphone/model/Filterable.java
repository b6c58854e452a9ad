/*
 * Contract for a screen's filter and sort menu, generic over category, sort and option types. It
 * supplies categories, options per category and sorts, reacts to option selections, sort changes
 * and clear-all, and tells whether the filter and clear-all controls appear.
 */
package de.meldalio.entertaintv.smartphone.model;

import de.meldalio.entertaintv.services.model.Filter;
import de.meldalio.entertaintv.services.model.FilterOption;
import de.meldalio.entertaintv.services.model.Sort;

import java.util.List;

public interface Filterable<F extends Filter, S extends Sort, FO extends FilterOption>
{
    String getClearAllText();

    List<F> getFilterCategories();

    List<FO> getFilterOptions(F category);

    List<S> getSorts();

    int getMenuResId();

    boolean hasActiveFilter(F category);

    boolean isFiltered();

    boolean isSortActive(S sort);

    void onClearAll();

    void onFilterCategoryUnselected(F category);

    void onFilterOptionSelected(F category, FO option);

    void onSortChanged(S sort);

    boolean shouldShowClearAll();

    boolean shouldShowFilter();

    boolean sortCountsInClearAll();
}
