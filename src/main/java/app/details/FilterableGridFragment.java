/*
 * Base for grid fragments whose filter and sort menu is run by a FilterSortSheet. onCreate creates
 * the sheet and links it to this fragment; onViewCreated hands it the toolbar and current filter
 * and then builds the menu, so subclasses must set toolbar and filter before calling super. Back
 * presses and menu selections are delegated to the sheet.
 */
package app.details;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import de.meldalio.entertaintv.services.model.Filter;
import de.meldalio.entertaintv.services.model.FilterOption;
import de.meldalio.entertaintv.services.model.Sort;
import de.meldalio.entertaintv.smartphone.components.BackPressInterceptor;
import de.meldalio.entertaintv.smartphone.model.Filterable;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.StringResources;

public abstract class FilterableGridFragment<F extends Filter, S extends Sort, FO extends FilterOption> extends Fragment implements BackPressInterceptor, Filterable<F,S,FO> {
    protected Toolbar toolbar;
    protected FilterSortSheet<F, S, FO, FilterableGridFragment> filterController;

    protected F filter;

    @Override
    public boolean onBackPressed() {
        // The result depends entirely on the sheet, which exists only after onCreate.
        return filterController.handleBackPress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return filterController.onMenuItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterController = new FilterSortSheet<>();
        filterController.setFragment(this);
        filterController.setFilterable(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Toolbar and filter must be set before setupMenu builds the menu.
        filterController.setToolbar(toolbar);
        filterController.setSelectedFilter(filter);
        filterController.setupMenu();
    }

    @Override
    public boolean shouldShowClearAll() {
        return true;
    }

    @Override
    public String getClearAllText() {
        return LocalizedText.getResourceText(StringResources.grid_clear_all);
    }
}
