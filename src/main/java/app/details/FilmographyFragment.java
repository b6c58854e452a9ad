/*
 * Shows one query's filmography as a header plus paged result modules, with a filter and sort
 * sheet. showEmptyState builds request params from searchFilter and adds a SearchModulesLoader.
 * Each loader fetches one page, stores the response in searchFilter, and returns the header, the
 * result modules and, when results remain, a loader for the next page. The sheet (presenter) reads
 * categories, options and sorts from that stored response through the Filterable methods. Its
 * callbacks change searchFilter and call onFilterChanged, which builds a fresh loader.
 */
package app.details;

import app.core.ServiceLocator;

import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.resources.MenuIds;

import app.search.items.ModuleItemFactory;
import app.search.items.SearchHeaderItem;

import app.ui.holder.DeviceHolder;

import app.settings.AssetListFragment;

import cast.CastUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.meldalio.entertaintv.services.model.huawei.search.HuaweiNavigator;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiNavigatorEntry;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResponse;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResult;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSortCriteria;
import de.meldalio.entertaintv.services.model.huawei.search.SearchProfile;
import de.meldalio.entertaintv.services.model.huawei.search.SearchRequestParams;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.FadingTitleToolbarOverlayController;
import de.meldalio.entertaintv.smartphone.components.SelectivelySwipeableModuleView;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.Filterable;
import de.meldalio.entertaintv.smartphone.model.HuaweiNavigatorFilter;
import de.meldalio.entertaintv.smartphone.model.HuaweiSort;
import de.meldalio.entertaintv.smartphone.model.SearchFilter;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.SyncLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;

import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filmography results for one person or item: itemId is the search query. Results come in pages
 * through chained loaders, and a filter/sort sheet drives the search.
 */
public class FilmographyFragment
        extends AssetListFragment<HuaweiSearchResult>
        implements Filterable<HuaweiNavigatorFilter, HuaweiSort, HuaweiNavigatorEntry>, ModuleItemFactory.ItemClickListener {

    /**
     * Sent as the query of every search request.
     */
    private String itemId;
    private String itemName;
    private String roles;
    private String imageUrl;
    /**
     * Shared state: holds the latest response plus the active filters and current sort, read by
     * the loaders, updateHeader and the sheet alike.
     */
    private SearchFilter searchFilter = new SearchFilter();
    private FilterSortSheet<HuaweiNavigatorFilter, HuaweiSort, HuaweiNavigatorEntry, FilmographyFragment> presenter;

    private FadingTitleToolbarOverlayController fadingTitleOverlay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is wired here because onViewCreated needs it for the toolbar menu.
        presenter = new FilterSortSheet<>();
        presenter.setFragment(this);
        presenter.setFilterable(this);
        presenter.setSelectedFilter(HuaweiNavigatorFilter.dummySortFilter(searchFilter));

        // Matches the FILMOGRAPHY profile that showEmptyState puts in every request.
        searchFilter.setCurrentProfile(SearchProfile.FILMOGRAPHY);

        fadingTitleOverlay = new FadingTitleToolbarOverlayController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Make modules adjacent to toolbar.
        RelativeLayout.LayoutParams moduleViewLayoutParams = (RelativeLayout.LayoutParams) moduleView.getLayoutParams();
        // Drops the rule that kept the list below another view; onViewInitialized makes the
        // toolbar background transparent.
        moduleViewLayoutParams.removeRule(RelativeLayout.BELOW);

        View viewOverlay = view.findViewById(ViewIds.viewOverlay);
        // The overlay is shown and then handed to the fade controller.
        viewOverlay.setVisibility(View.VISIBLE);

        // moduleView must be a SelectivelySwipeableModuleView; the title fades using the total top
        // inset and the cast title position.
        fadingTitleOverlay.init(
                assetToolbar,
                viewOverlay,
                (SelectivelySwipeableModuleView) moduleView,
                WindowInsetsHolder.getInstance().getTotalTopInset(),
                getResources().getDimension(DimenResources.cast_detail_title_position),
                true);

        return view;
    }

    @Override
    public boolean onBackPressed() {
        // The filter sheet decides whether the back press is consumed.
        return presenter.handleBackPress();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The presenter's result is returned as is; super is not consulted.
        return presenter.onMenuItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.setToolbar(assetToolbar);
        // The toolbar is handed to the presenter before setupMenu runs.
        presenter.setupMenu();
    }

    @Override
    protected void showAssets() {

    }

    /**
     * Any filter or sort change closes the sheet, reloads results from the first page and
     * refreshes the filter icon.
     */
    private void onFilterChanged() {
        BottomSheet.tryToClose(getActivity());
        // Despite its name, showEmptyState replaces the result modules with a new loader built
        // from the updated searchFilter.
        showEmptyState();
        presenter.updateFilterIcon();
    }

    private void showSearchError() {
        // The snackbar is shown only while AppUtils reports the activity alive.
        if (AppUtils.isActivityAlive(getActivity())) {
            Snackbar.error(getActivity(), LocalizedText.getUserText("1000000"));
        }
    }

    private void updateHeader() {
        presenter.updateFilterIcon();

        // No response yet counts as zero results, which shows the placeholder.
        int totalItems = searchFilter.getCurrentResponse() == null ? 0 : searchFilter.getCurrentResponse().getTotalItems();

        if (totalItems == 0) {
            showPlaceholder(true);
        } else {
            showPlaceholder(false);

            // The header is the module the first page tagged "header".
            Module module = adapter.findModuleByTag("header");
            if (module instanceof SearchHeaderItem) {
                SearchHeaderItem header = (SearchHeaderItem) module;

                // Only when the total changes. Posting defers the header rebind (item 0) until
                // after the current layout pass.
                if (header.getCount() != totalItems) {
                    header.setCount(totalItems);
                    moduleView.post(this::scrollToTop);
                }
            }
        }
    }

    private void scrollToTop() {
        // Rebinds only position 0, where the header sits, so its new count is drawn.
        adapter.notifyItemRangeChanged(0, 1);
    }

    private void onNavigationClick(View v) {
        // Goes back only while the activity is alive.
        AppUtils.pressBackIfAlive(getActivity());
    }

    public static FilmographyFragment fromSearchResult(HuaweiSearchResult searchResult) {
        // The roles are converted through the control metadata before they go into the arguments.
        return newInstance(
                searchResult.getId(),
                searchResult.getTitle(),
                ServiceLocator.serviceRegistry.getControlMetadata().getVodasCastRoles(searchResult.getRoles()),
                searchResult.getHeaderImageUrl());
    }

    /**
     * These argument keys must match the ones read in loadAssetsFromArguments.
     */
    public static FilmographyFragment newInstance(String itemId, String itemName, String roles, String imageUrl) {
        FilmographyFragment fragment = new FilmographyFragment();

        Bundle args = new Bundle();
        args.putString("id", itemId);
        args.putString("name", itemName);
        args.putString("roles", roles);
        args.putString("imageUrl", imageUrl);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void loadAssetsFromArguments() {
        super.loadAssetsFromArguments();

        Bundle args = getArguments();
        // Arguments exist only when the fragment was built through newInstance.
        itemId = args.getString("id");
        itemName = args.getString("name");
        roles = args.getString("roles");
        imageUrl = args.getString("imageUrl");
    }

    @Override
    protected void onViewInitialized() {
        // itemName comes from the "name" argument.
        assetToolbar.setTitle(itemName);

        assetToolbar.inflateMenu(MenuIds.cast);

        // The host activity must be a BaseCastActivity, or the cast throws.
        CastUtils.addCastMenuItemForActivity(
                getActivity(),
                assetToolbar.getMenu(),
                ViewIds.menuCast,
                (BaseCastActivity) getActivity());

        assetToolbar.setNavigationOnClickListener(this::onNavigationClick);
        assetToolbar.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean shouldShowFilter() {
        return searchFilter.shouldShowFilter();
    }

    @Override
    public boolean shouldShowClearAll() {
        return true;
    }

    @Override
    public int getMenuResId() {
        return MenuIds.search;
    }

    @Override
    public void onItemClick(HuaweiSearchResult item, int position) {
    }

    @Override
    protected void initContent() {
        // Placeholder content for zero results; the body text is cleared.
        placeholderIcon.setImageResource(DrawableIds.ic_placeholder_search);
        placeholderTitle.setText(LocalizedText.getResourceText(StringResources.no_search_title));
        placeholderBody.setText("");
    }

    /**
     * One loader per page. Its params object passes on to the next loader and is advanced to each
     * new offset.
     */
    private class SearchModulesLoader extends SyncLoader {

        private SearchRequestParams params;
        private boolean headerAdded;
        private ModuleItemFactory.ItemClickListener listener;

        public SearchModulesLoader(SearchRequestParams params, boolean headerAdded, ModuleItemFactory.ItemClickListener listener) {
            this.params = params;
            this.headerAdded = headerAdded;
            this.listener = listener;

            removeOnFail = true;
            throwForEmpty = false;
        }

        @Override
        public List<Module> getModules(DeviceHolder sessionListener) {
            // Uses params as it stands, including any offset a previous loader advanced.
            HuaweiSearchResponse response = ServiceLocator.huaweiService.search().search(params);

            // Stores the latest page so updateHeader and the filter sheet read its totals, filters
            // and sorts.
            searchFilter.setCurrentResponse(response);

            List<Module> modulesToAdd = new ArrayList<>();

            // An empty page adds nothing and queues no next loader, which ends paging.
            if (AppUtils.isEmptyCollection(response.getResults())) {
                return new ArrayList<>();
            }

            // The header is added only on the first page and only when not already present, e.g.
            // it is kept across filter changes.
            if (!headerAdded && params.getOffset() == 0) {
                headerAdded = true;
                modulesToAdd.add(new SearchHeaderItem(itemName, roles, imageUrl, response.getTotalItems())
                        .setTag("header"));
            }

            List<HuaweiSearchResult> results = response.getResults();
            for (int i = 0; i < results.size(); i++) {
                HuaweiSearchResult result = results.get(i);
                // i is the index within this page, not across all pages.
                Module module = ModuleItemFactory.create(getActivity(), result, null, i, listener);
                modulesToAdd.add(module.setTag("item"));
            }

            // Next page offset. Example: offset 0, 20 results, 45 total gives 20, then 40, then
            // stops at 45. params is changed in place and passed to the next loader.
            int nextOffset = response.getOffset() + response.getResults().size();
            if (nextOffset < response.getTotalItems()) {
                params.setOffset(nextOffset);
                // The follow-up loader inherits headerAdded, so no later page adds a second
                // header.
                modulesToAdd.add(new SearchModulesLoader(params, headerAdded, listener).setTag("item"));
            }

            return modulesToAdd;
        }

        @Override
        public void onFailure(Exception error) {
            // Every failed page shows the same error snackbar.
            showSearchError();
        }

        @Override
        public void onSuccess() {
            // After each successful page the header count and placeholder are refreshed.
            updateHeader();
        }
    }

    @Override
    protected void showEmptyState() {
        // Built fresh from searchFilter, so the current filters and sort apply to every page of
        // this run.
        SearchRequestParams params = new SearchRequestParams()
                .setProfile(SearchProfile.FILMOGRAPHY)
                .setSize(ServiceLocator.serviceRegistry.getControlMetadata().getSearchPageSize())
                .setQuery(itemId)
                .setFilters(searchFilter.getActiveFilters())
                .setSortCriteria(searchFilter.getCurrentSort());

        // The first call creates the adapter. Later calls remove only "item" modules, so the
        // header stays and the new loader is told it exists.
        if (adapter == null) {
            adapter = new ModuleAdapter();
            moduleView.setAdapter(adapter);
        } else {
            adapter.removeModulesByTag("item");
        }

        // The header flag stops the new loader from adding a second header when one survived the
        // removal.
        adapter.addModule(
                new SearchModulesLoader(params, adapter.findModuleByTag("header") != null, this).setTag("item"));
    }

    @Override
    public String getClearAllText() {
        return LocalizedText.getResourceText(StringResources.search_filter_set_to_default);
    }

    @Override
    public List<HuaweiNavigatorFilter> getFilterCategories() {
        List<HuaweiNavigatorFilter> categories = new ArrayList<>();

        if (searchFilter.getFilters() != null) {
            // Categories come from the navigators of the latest response, each wrapped with the
            // shared searchFilter.
            for (HuaweiNavigator filter : searchFilter.getFilters()) {
                // Navigators with id "type" (any case) are skipped.
                if (!"type".equalsIgnoreCase(filter.getId())) {
                    // Don't add content type filter.
                    categories.add(new HuaweiNavigatorFilter(filter, searchFilter));
                }
            }
        }

        return categories;
    }

    @Override
    public List<HuaweiSort> getSorts() {
        List<HuaweiSort> sorts = new ArrayList<>();

        if (searchFilter.getSorts() != null) {
            // Each sort criterion of the latest response is wrapped with the shared searchFilter.
            for (HuaweiSortCriteria sort : searchFilter.getSorts()) {
                sorts.add(new HuaweiSort(sort, searchFilter));
            }
        }

        return sorts;
    }

    @Override
    public boolean sortCountsInClearAll() {
        // Clear All ignores the sort when deciding what to reset.
        return false;
    }

    @Override
    public boolean isFiltered() {
        return searchFilter.isFiltered();
    }

    @Override
    public List<HuaweiNavigatorEntry> getFilterOptions(HuaweiNavigatorFilter filter) {
        // The options are the entries of the category's navigator.
        return filter.getNavigator().getEntries();
    }

    @Override
    public boolean isSortActive(HuaweiSort option) {
        // No sort option is ever reported as active.
        return false;
    }

    @Override
    public boolean hasActiveFilter(HuaweiNavigatorFilter category) {
        // Checked by navigator id against searchFilter.
        return searchFilter.hasActiveFilter(category.getNavigator().getId());
    }

    @Override
    public void onButtonClicked(boolean apply) {

    }

    @Override
    public void onClearAll() {
        // Filters are cleared first, so the reload uses none.
        searchFilter.clearAllFilters();
        onFilterChanged();
    }

    @Override
    public void onFilterCategoryUnselected(HuaweiNavigatorFilter filter) {
        // The filter is removed before onFilterChanged reads searchFilter for the new request.
        searchFilter.removeFilter(filter.getNavigator().getId());
        onFilterChanged();
    }

    @Override
    public void onFilterOptionSelected(HuaweiNavigatorFilter filter, HuaweiNavigatorEntry option) {
        // The option is stored under the navigator's id before the reload reads it.
        searchFilter.addFilter(filter.getNavigator().getId(), option);
        onFilterChanged();
    }

    @Override
    public void onSortChanged(HuaweiSort sort) {
        // The new sort is stored before the reload builds params with getCurrentSort.
        searchFilter.setCurrentSort(sort.getSortCriteria());

        onFilterChanged();
    }
}
