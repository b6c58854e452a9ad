/*
 * Base for screens that can be filtered and sorted, handing all filter and sort UI to a
 * FilterSortSheet. onCreate creates the sheet with this fragment as both host and Filterable.
 * onViewCreated then hands it the toolbar and selected filter and builds the menu, so subclasses
 * must set both before it runs. Back presses and menu clicks go straight to the sheet. By default
 * no sort counts as active, clear-all is offered, and sorts never count toward clear-all.
 */
package app.details;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import de.meldalio.entertaintv.services.model.Filter;
import de.meldalio.entertaintv.services.model.FilterOption;
import de.meldalio.entertaintv.services.model.Sort;
import de.meldalio.entertaintv.smartphone.components.BackPressInterceptor;
import de.meldalio.entertaintv.smartphone.model.Filterable;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.StringResources;

public abstract class FilterSortFragment<F extends Filter, S extends Sort, FO extends FilterOption> extends BaseModuleFragment implements BackPressInterceptor, Filterable<F, S, FO> {

    protected Toolbar toolbar;
    protected F selectedFilter;
    protected FilterSortSheet<F, S, FO, FilterSortFragment> sheet;

    @Override
    public String getClearAllText() {
        return LocalizedText.getResourceText(StringResources.grid_clear_all);
    }

    @Override
    public boolean isSortActive(S sort) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when an option or sort sheet was showing; the sheet then goes back to the
        // category list.
        return sheet.handleBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sheet = new FilterSortSheet<>();
        //noinspection unchecked
        sheet.setFragment(this);
        sheet.setFilterable(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return sheet.onMenuItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sheet.setToolbar(toolbar);
        sheet.setSelectedFilter(selectedFilter);
        sheet.setupMenu();
    }

    @Override
    public boolean shouldShowClearAll() {
        return true;
    }

    @Override
    public boolean sortCountsInClearAll() {
        return false;
    }
}
