/*
 * Shows a paged content grid with filtering and sorting. Each page is fetched by a GridPageLoader
 * module placed in the adapter, which builds a title module on the first page and a widget for the
 * page's items, then reports through gridListener. On success, gridListener stores the grid,
 * appends a loader for the next page if there is one, and refreshes the theme colour, background,
 * toolbar title and filter icon. Filter, sort and clear-all choices all go through loadHref, which
 * replaces every module with a loader for the new href. The shared AgeRatingOverride singleton
 * carries the grid's theme colour to the background; it is enabled in onCreateView and onStart and
 * disabled in onStop.
 */
package app.details;

import app.core.ServiceLocator;
import app.modules.TitleModule;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.resources.MenuIds;
import app.ui.holder.DeviceHolder;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import cast.CastUtils;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.vodas.VodasFilter;
import de.meldalio.entertaintv.services.model.vodas.VodasFilterOption;
import de.meldalio.entertaintv.services.model.vodas.VodasSort;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.services.model.vodas.page.VodasUnstructuredGrid;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.BackPressInterceptor;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.SelectivelySwipeableModuleView;
import de.meldalio.entertaintv.smartphone.components.ToolbarOverlayController;
import de.meldalio.entertaintv.smartphone.modules.modules.error.NoModulesToRender;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.SyncLoader;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import java.util.ArrayList;
import java.util.List;

public class GridFragment extends FilterSortFragment<VodasFilter, VodasSort, VodasFilterOption> implements BackPressInterceptor {

    /**
     * Callbacks from a page loader back to the fragment; onGridError receives the loader's href as
     * causeId so a retry can request the same page again.
     */
    interface GridListener {
        void onGridLoaded(VodasUnstructuredGrid grid);
        void onGridError(Exception e, String causeId);
    }

    /**
     * Loads one page; the grid parsed in getModules is kept in a field so onSuccess can hand it to
     * the listener afterwards.
     */
    private static class GridPageLoader extends SyncLoader {

        private String href;
        private VodasUnstructuredGrid grid;
        private GridListener listener;

        GridPageLoader(String href, GridListener listener) {
            this.href = href;
            this.layoutResId = LayoutIds.module_loading_page;
            this.listener = listener;
            setRemoveOnFail(true);
            this.reportVodasError = true;
        }

        @Override
        public List<Module> getModules(DeviceHolder deviceHolder) throws ServiceException {
            VodasPage page;
            try {
                page = ServiceLocator.vodasService.getPage(href);
            } catch (ServiceException e) {
                // A 404 yields null instead of an error, while every other service failure is
                // rethrown and so reaches onFailure.
                if (e.getHttpResponseCode() == 404) {
                    return null;
                } else {
                    throw e;
                }
            }
            // Any page type other than an unstructured grid is rejected as an invalid response,
            // which is what makes the cast below valid.
            if (!(page instanceof VodasUnstructuredGrid)) {
                throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE);
            }
            grid = (VodasUnstructuredGrid) page;

            List<Module> modules = new ArrayList<>();
            // The count title is only built for the first page (offset 0), so later pages add just
            // their widget. Example: a total of 120 with 2 active filters gives the items text
            // formatted with "120", a space, then the plural filters text with "2"; with exactly 1
            // filter the singular resource is used instead.
            if (grid.getPage() != null && grid.getPage().getOffset() == 0) {
                String title = LocalizedText.getFormattedResource(
                        StringResources.grid_show_items,
                        KeyValue.ofSingle("items", grid.getPage().getTotal() + "")
                );

                int activeFilterCount = grid.getActiveFilterCount();
                if (activeFilterCount > 0) {
                    title = title + " " + LocalizedText.getFormattedResource(
                            activeFilterCount > 1 ? StringResources.grid_filters : StringResources.grid_filter,
                            KeyValue.ofSingle("filters", "" + activeFilterCount)
                    );
                }
                modules.add(new TitleModule(title));
            }
            // The widget for the page's items is added on every page, including pages after the
            // first.
            modules.add(ServiceLocator.moduleLoader.createWidget(grid));
            return modules;
        }

        @Override
        public void onFailure(Exception exception) {
            listener.onGridError(exception, href);
        }

        @Override
        public void onSuccess() {
            listener.onGridLoaded(grid);
        }
    }

    /**
     * Drives pagination: every successful page can append the loader for the following page, so
     * pages load one after another at the end of the list.
     */
    private GridListener gridListener = new GridListener() {

        @Override
        public void onGridLoaded(VodasUnstructuredGrid grid) {
            GridFragment.this.grid = grid;

            // A null page or an empty next-page href ends the chain; otherwise the new loader
            // reuses this same listener.
            if (grid.getPage() != null && !TextUtils.isEmpty(grid.getPage().getNextPage())) {
                adapter.addModule(new GridPageLoader(grid.getPage().getNextPage(), gridListener));
            }

            // The theme colour must be set before updateBackground, because updateBackground reads
            // the override that this call writes.
            applyThemeFocusColor();

            updateBackground();
            toolbar.setTitle(grid.getContentTitle());
            sheet.updateFilterIcon();
        }

        // A positive choice queues a fresh loader for the failed href; a negative one calls
        // finishAffinity, closing this activity and those below it in the same task.
        private void retryOrExit(String href, FullScreenOverlay screenOverlay, boolean isPositive) {
            if (isPositive) {
                adapter.addModule(new GridPageLoader(href, this));
            } else {
                getActivity().finishAffinity();
            }
        }

        @Override
        public void onGridError(Exception e, String causeId) {
            // An empty result is shown as a filter title with the chosen option's caption and a
            // zero-items title, instead of the error overlay used for every other failure.
            if (e instanceof NoModulesToRender) {
                adapter.addModule(new TitleModule(LocalizedText.getResourceText(StringResources.grid_filtering_title) + ": " + selectedFilterCaption));
                adapter.addModule(new TitleModule(LocalizedText.getFormattedResource(
                        StringResources.grid_show_items,
                        KeyValue.ofSingle("items", "0")
                )));

            } else {
                DialogUtils.showCustomOverlay(getActivity(), LocalizedText.getResourceText(StringResources.common_error), LocalizedText.getUserText("1000000"), LocalizedText.getResourceText(StringResources.generic_error_screen_exit_app), (screenOverlay, isPositive) -> retryOrExit(causeId, screenOverlay, isPositive));
            }
        }
    };
    /**
     * Href of the last page requested through loadHref, createHeaderModule or onResume.
     */
    private String href;
    /**
     * Most recently loaded page; with pagination this is the latest page, and the filter and sort
     * getters read from it, so they need at least one page loaded.
     */
    private VodasUnstructuredGrid grid;
    private View backgroundView;
    /**
     * Caption of the last filter option picked, used only in the empty-result title.
     */
    private String selectedFilterCaption;
    private ToolbarOverlayController toolbarOverlay;

    /**
     * Only href is stored. createHeaderModule reads it back from the arguments.
     */
    public static GridFragment newInstance(String href, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("href", href);

        GridFragment f = new GridFragment();
        f.setArguments(bundle);

        return f;
    }

    /**
     * With an override colour, the module view becomes transparent and the background view gets a
     * gradient from that colour at 0.8 alpha to the regular background colour; without one, the
     * module view takes the solid background and the background view is cleared.
     */
    private void updateBackground() {
        Integer color = AgeRatingOverride.getInstance().getOverride();
        if (color != null) {
            moduleView.setBackgroundColor(Color.TRANSPARENT);
            backgroundView.setBackground(AppUtils.createGradient(AppUtils.withAlpha(color, 0.8f), getContext().getColor(ColorIds.background)));
        } else {
            moduleView.setBackgroundResource(ColorIds.background);
            backgroundView.setBackgroundColor(Color.TRANSPARENT);
        }
        sheet.updateFilterIcon();
    }

    /**
     * Replaces all modules with a single loader for the new href and closes any open bottom sheet,
     * so each filter or sort change starts again from that page.
     */
    private void loadHref(String href) {
        this.href = href;
        adapter.clearModules();
        adapter.addModule(new GridPageLoader(this.href, gridListener));
        BottomSheet.tryToClose(getActivity());
    }

    @Override
    protected Module createHeaderModule() {
        href = getArguments().getString("href");
        return new GridPageLoader(href, gridListener);
    }

    @Override
    public List<VodasFilterOption> getFilterOptions(VodasFilter category) {
        return category.getFilterOptions();
    }

    @Override
    public boolean hasActiveFilter(VodasFilter category) {
        return !TextUtils.isEmpty(category.getValue());
    }

    @Override
    public boolean isSortActive(VodasSort sort) {
        // A selected sort only counts as active when its caption is not "standard" in any letter
        // case, so a selected default sort does not mark the grid as sorted.
        return !"standard".equalsIgnoreCase(sort.getCaption()) && sort.isSelected();
    }

    @Override
    public List<VodasFilter> getFilterCategories() {
        // Copies the caption of the first selected sort into the selectedFilter entry before the
        // filters are returned, so the sort entry shows the current choice; grid must already be
        // loaded.
        if (grid.getSorts() != null) {
            for (VodasSort sort: grid.getSorts()) {
                if (sort.isSelected()) {
                    selectedFilter.setValue(sort.getCaption());
                    break;
                }
            }
        }

        return grid.getFilters();
    }

    @Override
    public int getMenuResId() {
        return MenuIds.grid;
    }

    @Override
    public List<VodasSort> getSorts() {
        return grid.getSorts();
    }

    @Override
    public void onFilterCategoryUnselected(VodasFilter category) {
        // Deselecting a category loads that category's reset href.
        loadHref(category.getResetHref());
    }

    @Override
    public boolean isFiltered() {
        return grid.isFiltered();
    }

    @Override
    public void onFilterOptionSelected(VodasFilter category, VodasFilterOption option) {
        selectedFilterCaption = option.getCaption();
        loadHref(option.getApplyHref());
    }

    @Override
    public void onSortChanged(VodasSort sort) {
        loadHref(sort.getHref());
    }

    /**
     * Clears the override when the grid has no focus colour, so a colour from an earlier grid does
     * not carry over.
     */
    protected void applyThemeFocusColor() {
        if (grid.getTheme() != null && grid.getTheme().hasWhitelabelFocusColor()) {
            AgeRatingOverride.getInstance().setOverride(grid.getTheme().getWhitelabelFocusColor());
        } else {
            AgeRatingOverride.getInstance().setOverride(null);
        }
    }

    @Override
    public void onClearAll() {
        loadHref(grid.getFilterAndSortResetHref());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entry that shows the currently selected sort
        selectedFilter = new VodasFilter();
        selectedFilter.setCaption(LocalizedText.getResourceText(StringResources.grid_sorting_title));
        toolbarOverlay = new ToolbarOverlayController();

        // With no modules yet the override is cleared; if modules and a loaded grid survive, the
        // grid's theme colour is applied again.
        if (adapter == null || adapter.isEmpty()) {
            AgeRatingOverride.getInstance().setOverride(null);
        } else if (grid != null) {
            applyThemeFocusColor();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(LayoutIds.fragment_grid, container, false);

        moduleView = (ModuleView) content.findViewById(ViewIds.moduleView);
        toolbar = (Toolbar) content.findViewById(ViewIds.toolbar);
        backgroundView = content.findViewById(ViewIds.viewBackground);
        toolbar.setNavigationOnClickListener((view) -> onNavigationClick(view));
        AppUtils.setToolbarTitleFading(toolbar, getResources().getDimensionPixelSize(DimenResources.toolbar_title_fade_length));
        toolbar.inflateMenu(MenuIds.cast);
        CastUtils.addCastMenuItemForActivity(getActivity(), toolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity)getActivity());

        // The module view is cast to SelectivelySwipeableModuleView, so the layout must supply
        // that type; the overlay and the module view both use the total top window inset.
        toolbarOverlay.init(toolbar, content.findViewById(ViewIds.viewOverlay), (SelectivelySwipeableModuleView)moduleView, WindowInsetsHolder.getInstance().getTotalTopInset(), false);

        moduleView.getAttributes().setTopOffset(WindowInsetsHolder.getInstance().getTotalTopInset());

        // Enabled before updateBackground so the first background pass can use the override
        // colour.
        AgeRatingOverride.getInstance().setOverrideEnabled(true);
        updateBackground();
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle args = getArguments();

        //reload updated grid page
        if (args != null && args.containsKey("NavigationManager.EXTRA_RESULT")) {
            // The new href comes from the "result_href" entry of the nested result bundle.
            href = args.getBundle("NavigationManager.EXTRA_RESULT").getString("result_href");

            adapter.clearModules();
            adapter.addModule(new GridPageLoader(href, gridListener));
            // The result key is removed so later resumes do not reload the same page again.
            args.remove("NavigationManager.EXTRA_RESULT");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Together with onStop, this keeps the override active only while the fragment is started.
        AgeRatingOverride.getInstance().setOverrideEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        AgeRatingOverride.getInstance().setOverrideEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateBackground();
    }

    @Override
    public boolean shouldShowFilter() {
        // Returns false until the first page is loaded or when the grid has no filters.
        return grid != null && !AppUtils.isEmptyCollection(grid.getFilters());
    }

    private void onNavigationClick(View view) {
        AppUtils.pressBackIfAlive(getActivity());
    }

    @Override
    public boolean sortCountsInClearAll() {
        return true;
    }
}
