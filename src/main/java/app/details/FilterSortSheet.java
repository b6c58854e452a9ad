/*
 * Runs a bottom-sheet menu of filter categories, their options and sorts for a Filterable. The
 * toolbar filter item opens the category sheet. Picking a category opens its options, and picking
 * the selected filter's entry opens the sorts. Option picks, sort picks and clear-all go straight
 * to the Filterable, which owns all selection state. The sheet only tracks sheetShowing, which is
 * true while an option or sort sheet is up so back can return to categories. The setters must run
 * before setupMenu or any show method. The shared AgeRatingOverride colour tints the clear-all
 * button and the active filter icon.
 */
package app.details;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import de.meldalio.entertaintv.services.model.Filter;
import de.meldalio.entertaintv.services.model.FilterOption;
import de.meldalio.entertaintv.services.model.Sort;
import de.meldalio.entertaintv.smartphone.components.BackPressInterceptor;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.model.Filterable;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import app.modules.ActiveFilterModule;
import app.modules.FilterModule;
import app.modules.FilterTagModule;
import app.modules.SeparatorModule;

import java.util.ArrayList;
import java.util.List;

public class FilterSortSheet<F extends Filter, S extends Sort, FO extends FilterOption, Fragment extends androidx.fragment.app.Fragment & BackPressInterceptor> {

    protected Fragment fragment;
    protected Toolbar toolbar;
    protected F selectedFilter;
    protected MenuItem filterMenuItem;
    protected boolean sheetShowing;
    protected Filterable<F, S, FO> filterable;
    /**
     * Tapping a category runs onCategorySelected; a value click reports the category as unselected
     * to the filterable.
     */
    protected FilterModule.FilterListener<F> filterListener = new FilterModule.FilterListener<F>() {

        @Override
        public void onSelected(F filter) {
            onCategorySelected(filter);
        }

        @Override
        public void onValueClicked(F filter) {
            filterable.onFilterCategoryUnselected(filter);
        }
    };


    protected View createBackView() {
        // Inflated with no parent, to be used as the sticky bottom row of the option and sort
        // sheets; tapping it presses back on the activity.
        View backView = LayoutInflater.from(fragment.getContext()).inflate(LayoutIds.bottom_sheet_back, null);

        TextView textView = backView.findViewById(ViewIds.textView);
        textView.setText(LocalizedText.getResourceText(StringResources.common_back));
        backView.setOnClickListener(this::onBackClick);

        return backView;
    }

    private void onBackClick(View v) {
        AppUtils.pressBackIfAlive(fragment.getActivity());
    }

    protected boolean hasActiveSort() {
        // True as soon as one sort reports itself active; false for an empty sort list.
        if (!AppUtils.isEmptyCollection(filterable.getSorts())) {
            for (S sort : filterable.getSorts()) {
                if (filterable.isSortActive(sort)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean handleBackPress() {
        if (sheetShowing) {
            showFilterCategories();
            return true;
        }
        return false;
    }

    protected void onCategorySelected(F filter) {
        // Identity comparison: only the very selectedFilter object, as passed by
        // ActiveFilterModule, opens the sorts; any other filter opens its options.
        if (filter == selectedFilter) {
            showSorts();
        } else {
            showFilterOptions(filter);
        }
    }

    private void onClearAllClick(View v) {
        filterable.onClearAll();
    }

    private void onFilterOptionPicked(Filter filter, FilterOption option, boolean isSelected) {
        ((Filterable) filterable).onFilterOptionSelected(filter, option);
    }

    protected void onSheetStatusChanged(BottomSheet bottomSheet, LayoutStatus layoutStatus) {
        // Only ANIMATING_OUT clears the flag; other status changes leave it unchanged.
        if (layoutStatus == LayoutStatus.ANIMATING_OUT) {
            sheetShowing = false;
        }
    }

    public boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == ViewIds.menuFilter) {
            AppUtils.hideKeyboard(fragment.getView());
            showFilterCategories();
            return true;
        } else {
            return false;
        }
    }

    private void onSortPicked(Sort sort, boolean isSelected) {
        ((Filterable) filterable).onSortChanged(sort);
    }

    public void setSelectedFilter(F selectedFilter) {
        this.selectedFilter = selectedFilter;
    }

    public void setFilterable(Filterable<F, S, FO> filterable) {
        this.filterable = filterable;
    }

    protected void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    protected void setupMenu() {
        // A menu resource of 0 means no filter menu, so filterMenuItem stays null and
        // updateFilterIcon does nothing.
        if (filterable.getMenuResId() == 0) {
            return;
        }

        toolbar.inflateMenu(filterable.getMenuResId());
        filterMenuItem = toolbar.getMenu().findItem(ViewIds.menuFilter);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        updateFilterIcon();
    }

    /**
     * Builds categories separated by separators. For example, three categories with sorts and a
     * selected filter give F1, separator, F2, separator, F3, a title-coloured separator and then
     * the active-filter row. Without a sort row the trailing separator is dropped. Clear-all is
     * shown once any category reports an active filter, and scanning stops after the first one.
     */
    protected void showFilterCategories() {
        List modules = new ArrayList<>();
        List<F> filterCategories = filterable.getFilterCategories();
        int separatorColor = fragment.getContext().getColor(ColorIds.filter_separator);
        // A sort row needs both a non-empty sort list and a selected filter to open it through.
        boolean hasSortCategory = !AppUtils.isEmptyCollection(filterable.getSorts()) && selectedFilter != null;
        boolean shouldShowClearAll = false;
        if (filterCategories != null) {
            int size = filterCategories.size();
            for (int i = 0; i < size; i++) {
                F filter = filterCategories.get(i);
                if (!shouldShowClearAll && filterable.shouldShowClearAll()) {
                    shouldShowClearAll = filterable.hasActiveFilter(filter);
                }
                modules.add(new FilterModule(filter, filterListener));
                if (i == size - 1) {
                    if (hasSortCategory) {
                        modules.add(new SeparatorModule(fragment.getContext().getColor(ColorIds.separator_for_bottom_sheet_title)));
                    }
                } else {
                    modules.add(new SeparatorModule(separatorColor));
                }
            }
        }

        if (hasSortCategory) {
            // An active sort counts toward clear-all only when the filterable says sorts count.
            shouldShowClearAll = shouldShowClearAll || (filterable.sortCountsInClearAll() && hasActiveSort());
            modules.add(new ActiveFilterModule(selectedFilter, filterListener));
        }

        View stickyView = null;
        if (shouldShowClearAll) {
            stickyView = LayoutInflater.from(fragment.getContext()).inflate(LayoutIds.filter_clear_all, null);

            Button button = stickyView.findViewById(ViewIds.button);
            button.setText(filterable.getClearAllText());
            button.setOnClickListener(this::onClearAllClick);
            Integer override = AgeRatingOverride.getInstance().getOverride();
            // The clear-all button keeps its default tint unless a colour override is set.
            if (override != null) {
                button.setBackgroundTintList(ColorStateList.valueOf(override));
            }
        }

        new BottomSheet.Builder(fragment.getActivity())
                .title(LocalizedText.getResourceText(StringResources.grid_filters_and_sorting))
                .modules(modules)
                .showClose(true)
                .layoutStatusChangeListener(this::onSheetStatusChanged)
                .stickyBottomView(stickyView)
                .show();
    }

    protected void showFilterOptions(final F filter) {
        List modules = new ArrayList<>();
        List<FO> filterOptions = filterable.getFilterOptions(filter);
        int size = filterOptions.size();
        for (int i = 0; i < size; i++) {
            FO option = filterOptions.get(i);
            // Options always start unselected here. The indicator is hidden only on the last row,
            // so with three options the first two show it.
            FilterTagModule<FO> module = new FilterTagModule<>(option.getCaption(), option, false, 1,
                    (opt, isSelected) -> onFilterOptionPicked(filter, opt, isSelected));
            modules.add(module.setShowIndicator(i != size - 1));
        }

        // Set before showing, so back presses during the option sheet come back to handleBackPress
        // and reopen the categories.
        sheetShowing = true;
        new BottomSheet.Builder(fragment.getActivity())
                .title(filter.getCaption())
                .modules(modules)
                .showClose(true)
                .disallowBackPress(true)
                .stickyBottomView(createBackView())
                .layoutStatusChangeListener(this::onSheetStatusChanged)
                .show();
    }

    protected void showSorts() {
        List modules = new ArrayList<>();
        List<S> sorts = filterable.getSorts();
        int size = sorts.size();
        for (int i = 0; i < size; i++) {
            S sort = sorts.get(i);
            // Unlike options, sorts start with their own current selected state.
            FilterTagModule<S> module = new FilterTagModule<>(sort.getCaption(), sort, sort.isSelected(), 1, this::onSortPicked);
            modules.add(module.setShowIndicator(i != size - 1));
        }

        sheetShowing = true;
        new BottomSheet.Builder(fragment.getActivity())
                .title(LocalizedText.getResourceText(StringResources.grid_sorting_title))
                .modules(modules)
                .showClose(true)
                .disallowBackPress(true)
                .stickyBottomView(createBackView())
                .layoutStatusChangeListener(this::onSheetStatusChanged)
                .show();
    }

    protected void updateFilterIcon() {
        if (filterMenuItem == null) {
            return;
        }

        if (filterable.shouldShowFilter()) {
            if (filterable.isFiltered() || (filterable.sortCountsInClearAll() && hasActiveSort())) {
                Context context = fragment.getContext();
                // mutate() gives this icon its own drawable state, so the tint does not spread to
                // other uses of the same drawable.
                Drawable icon = ContextCompat.getDrawable(context, DrawableIds.ic_filter_on).mutate();
                Integer override = AgeRatingOverride.getInstance().getOverride();
                //noinspection ConstantConditions
                icon.setTint(override == null ? ContextCompat.getColor(context, ColorIds.accentDarker) : override);
                filterMenuItem.setIcon(icon);
            } else {
                filterMenuItem.setIcon(DrawableIds.ic_filter_off);
            }
            filterMenuItem.setVisible(true);
        } else {
            filterMenuItem.setVisible(false);
        }
    }
}
