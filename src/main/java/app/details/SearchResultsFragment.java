/*
 * Search results page for one search group, passed in as a serialized result, with a filter and
 * sort sheet. showAssets is unused. showEmptyState builds request params from the current filters
 * and sort and adds a SearchPageLoader, which fetches a page, stores the response in the shared
 * SearchFilter, and appends another loader while items remain. Filter, sort and clear-all changes
 * update searchFilter and call resetSearch, which closes the sheet and restarts paging. That one
 * SearchFilter instance holds the user's choices, the latest response, and the categories and
 * sorts the sheet offers.
 */
package app.details;

import app.core.ServiceLocator;
import app.modules.TitleModule;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.resources.MenuIds;
import app.search.items.ModuleItemFactory;
import app.settings.AssetListFragment;
import app.ui.holder.DeviceHolder;
import cast.CastUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import de.meldalio.entertaintv.services.model.huawei.search.HuaweiNavigator;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiNavigatorEntry;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResponse;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResult;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSortCriteria;
import de.meldalio.entertaintv.services.model.huawei.search.SearchProfile;
import de.meldalio.entertaintv.services.model.huawei.search.SearchRequestParams;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.Filterable;
import de.meldalio.entertaintv.smartphone.model.HuaweiNavigatorFilter;
import de.meldalio.entertaintv.smartphone.model.HuaweiSort;
import de.meldalio.entertaintv.smartphone.model.SearchFilter;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.SyncLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsFragment extends AssetListFragment<HuaweiSearchResult> implements Filterable<HuaweiNavigatorFilter, HuaweiSort, HuaweiNavigatorEntry>, ModuleItemFactory.ItemClickListener {

    /**
     * The group whose id scopes every request and whose title heads the toolbar.
     */
    private HuaweiSearchResult searchResult;
    private FilterSortSheet<HuaweiNavigatorFilter, HuaweiSort, HuaweiNavigatorEntry, SearchResultsFragment> filterController;
    /**
     * Shared by the loaders, the sheet callbacks and the filter queries. It is never replaced,
     * only changed.
     */
    private SearchFilter searchFilter = new SearchFilter();

    public static SearchResultsFragment newInstance(HuaweiSearchResult searchResults) {

        Bundle args = new Bundle();
        // Stored under EXTRA_ASSET, the key that loadAssetsFromArguments reads back.
        args.putSerializable("EXTRA_ASSET", searchResults);
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void loadAssetsFromArguments() {
        super.loadAssetsFromArguments();

        searchResult = (HuaweiSearchResult) getArguments().getSerializable("EXTRA_ASSET");
    }

    @Override
    protected void onViewInitialized() {
        assetToolbar.setTitle(searchResult.getTitle());

        assetToolbar.inflateMenu(MenuIds.cast);
        CastUtils.addCastMenuItemForActivity(getActivity(), assetToolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());

        assetToolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View view) {
        AppUtils.pressBackIfAlive(getActivity());
    }

    @Override
    protected void initContent() {
        placeholderIcon.setImageResource(DrawableIds.ic_placeholder_search);
        placeholderTitle.setText(LocalizedText.getResourceText(StringResources.no_search_title));
        // The body is blanked, so an empty result shows only the icon and title.
        placeholderBody.setText("");
    }

    @Override
    protected void showAssets() {
        // Not used
    }

    @Override
    protected void showEmptyState() {
        // The query is empty, so results are narrowed only by group id, active filters and sort,
        // one page of the configured search page size at a time.
        SearchRequestParams searchRequestParams = new SearchRequestParams()
                .setProfile(SearchProfile.TV)
                .setSize(ServiceLocator.serviceRegistry.getControlMetadata().getSearchPageSize())
                .setQuery("")
                .setFilters(searchFilter.getActiveFilters())
                .setSortCriteria(searchFilter.getCurrentSort())
                .setGroupId(searchResult.getId());
        // The adapter is created once and cleared on later calls, so a filter change replaces the
        // old pages instead of appending to them.
        if (adapter == null) {
            adapter = new ModuleAdapter();
            moduleView.setAdapter(adapter);
        } else {
            adapter.clearModules();
        }

        // The loader is the only module added here. All result pages and further loaders come from
        // its getModules.
        adapter.addModule(new SearchPageLoader(searchRequestParams, this));
    }

    @Override
    public void onItemClick(HuaweiSearchResult item, int position) {
    }

    @Override
    public String getClearAllText() {
        return LocalizedText.getResourceText(StringResources.search_filter_set_to_default);
    }

    @Override
    public boolean shouldShowClearAll() {
        return true;
    }

    @Override
    public boolean sortCountsInClearAll() {
        return false;
    }

    @Override
    public List<HuaweiNavigatorFilter> getFilterCategories() {
        List<HuaweiNavigatorFilter> categoryFilters = new ArrayList<>();
        if (searchFilter.getFilters() != null) {
            for (HuaweiNavigator filter : searchFilter.getFilters()) {
                // The "type" navigator, matched case-insensitively, is left out of the sheet.
                // Every other navigator becomes a category bound to searchFilter.
                if (!"type".equalsIgnoreCase(filter.getId())) {
                    categoryFilters.add(new HuaweiNavigatorFilter(filter, searchFilter));
                }
            }
        }
        return categoryFilters;
    }

    @Override
    public List<HuaweiNavigatorEntry> getFilterOptions(HuaweiNavigatorFilter item) {
        return item.getNavigator().getEntries();
    }

    @Override
    public boolean hasActiveFilter(HuaweiNavigatorFilter item) {
        return searchFilter.hasActiveFilter(item.getNavigator().getId());
    }

    @Override
    public int getMenuResId() {
        return MenuIds.search;
    }

    @Override
    public List<HuaweiSort> getSorts() {
        List<HuaweiSort> sortCriteria = new ArrayList<>();
        if (searchFilter.getSorts() != null) {
            for (HuaweiSortCriteria sort : searchFilter.getSorts()) {
                sortCriteria.add(new HuaweiSort(sort, searchFilter));
            }
        }
        return sortCriteria;
    }

    @Override
    public boolean isSortActive(HuaweiSort item) {
        return false;
    }

    @Override
    public boolean shouldShowFilter() {
        return searchFilter.shouldShowFilter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is built in onCreate but gets its toolbar only in onViewCreated, once
        // assetToolbar exists.
        filterController = new FilterSortSheet<>();
        filterController.setFragment(this);
        filterController.setFilterable(this);
        // The sheet starts with the entry from dummySortFilter selected.
        filterController.setSelectedFilter(HuaweiNavigatorFilter.dummySortFilter(searchFilter));
        // The TV profile matches the profile used in every request that showEmptyState builds.
        searchFilter.setCurrentProfile(SearchProfile.TV);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return filterController.onMenuItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup search filter
        filterController.setToolbar(assetToolbar);
        filterController.setupMenu();
    }

    @Override
    public void onButtonClicked(boolean shouldRetry) {
        // Not used
    }

    @Override
    public boolean onBackPressed() {
        // Back presses go to the sheet controller, which decides whether the press is consumed.
        return filterController.handleBackPress();
    }

    @Override
    public boolean isFiltered() {
        return searchFilter.isFiltered();
    }

    @Override
    public void onFilterCategoryUnselected(HuaweiNavigatorFilter filter) {
        // Each filter change restarts the search from a fresh loader at offset zero.
        searchFilter.removeFilter(filter.getNavigator().getId());
        resetSearch();
    }

    @Override
    public void onFilterOptionSelected(HuaweiNavigatorFilter filter, HuaweiNavigatorEntry id) {
        searchFilter.addFilter(filter.getNavigator().getId(), id);
        resetSearch();
    }

    private void resetSearch() {
        // Order: the sheet is closed, the pages are rebuilt, then the filter icon is refreshed to
        // show the new filter state.
        BottomSheet.tryToClose(getActivity());
        showEmptyState();
        filterController.updateFilterIcon();
    }

    @Override
    public void onSortChanged(HuaweiSort sort) {
        searchFilter.setCurrentSort(sort.getSortCriteria());
        resetSearch();
    }

    @Override
    public void onClearAll() {
        searchFilter.clearAllFilters();
        resetSearch();
    }

    private void showErrorSnackbar() {
        // The error snackbar is shown only while the activity is alive.
        if (AppUtils.isActivityAlive(getActivity())) {
            Snackbar.error(getActivity(), LocalizedText.getUserText("1000000"));
        }
    }

    private void onSearchLoaded() {
        filterController.updateFilterIcon();
        // The placeholder shows when the latest response reports zero total items; any other total
        // hides it.
        showPlaceholder(searchFilter.getCurrentResponseTotalItems() == 0);
    }

    /**
     * Self-paging loader. The same params object is handed on to the next loader after its offset
     * has been advanced, so all loaders of one search share it.
     */
    private class SearchPageLoader extends SyncLoader {

        private SearchRequestParams params;
        private ModuleItemFactory.ItemClickListener listener;

        public SearchPageLoader(SearchRequestParams params, ModuleItemFactory.ItemClickListener itemClickListener) {
            this.params = params;
            this.throwForEmpty = false;
            removeOnFail = true;
            this.listener = itemClickListener;
        }

        @Override
        public List<Module> getModules(DeviceHolder holder) {
            // Runs the search synchronously and stores the response before checking it, so
            // onSearchLoaded reads this page's total even when the page is empty.
            final HuaweiSearchResponse response = ServiceLocator.huaweiService.search().search(params);
            searchFilter.setCurrentResponse(response);

            List<Module> modules = new ArrayList<>();
            if (AppUtils.isEmptyCollection(response.getResults())) {
                return new ArrayList<>();
            } else {
                // Add only at the beginning
                if (params.getOffset() == 0) {
                    // The count title appears only on the first page; later pages start at a
                    // non-zero offset.
                    modules.add(new TitleModule(LocalizedText.getFormattedResource(StringResources.search_groupe_number_metadata, KeyValue.ofSingle("number", "" + response.getTotalItems()))).setLayoutId(LayoutIds.module_list_title));
                }
                List<HuaweiSearchResult> results = response.getResults();
                for (int i = 0; i < results.size(); i++) {
                    HuaweiSearchResult item = results.get(i);
                    // Positions restart at zero on each page, so they count within the page, not
                    // across all results.
                    modules.add(ModuleItemFactory.create(getActivity(), item, null, i, listener));
                }

                // Example: offset 20, 20 results, total 45. loadedItems is 40, which is below 45,
                // so a loader for offset 40 is appended. That loader gets 5 results, 45 is not
                // below 45, and paging stops.
                int loadedItems = response.getOffset() + response.getResults().size();
                if (loadedItems < response.getTotalItems()) {
                    params.setOffset(loadedItems);
                    modules.add(new SearchPageLoader(params, listener));
                }

            }

            return modules;
        }

        @Override
        public void onFailure(Exception e) {
            showErrorSnackbar();
        }

        @Override
        public void onSuccess() {
            onSearchLoaded();
        }
    }

}
