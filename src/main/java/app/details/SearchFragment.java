/*
 * Runs a search screen in which text typed into the field schedules a delayed asynchronous search,
 * and each response is turned into modules in the results adapter. When the query is empty, the
 * screen shows either the saved search history or a placeholder instead. Filter and sort callbacks
 * from the grid base class update the shared filterState and schedule a new search with the
 * current profile and navigator. Paging works through a SearchResultsLoader placed at the end of
 * each page, which fetches the next page synchronously. The fields query, searchTask,
 * skipQueryRefresh and filterState are shared by all these paths, and onCreateView must run before
 * any callback that touches the views.
 */
package app.details;

import app.ui.holder.DeviceHolder;

import app.core.ViewBuilderRegistry;
import app.core.ServiceLocator;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AtiTracker;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.TeaserImpressionHitParameters;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiNavigator;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiNavigatorEntry;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchItemType;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResponse;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResult;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSortCriteria;
import de.meldalio.entertaintv.services.model.huawei.search.SearchProfile;
import de.meldalio.entertaintv.services.model.huawei.search.SearchRequestParams;
import de.meldalio.entertaintv.services.model.vodas.menu.VodasMenuItem;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.HuaweiNavigatorFilter;
import de.meldalio.entertaintv.smartphone.model.HuaweiSort;
import de.meldalio.entertaintv.smartphone.model.SearchFilter;
import de.meldalio.entertaintv.smartphone.model.settings.AgeRating;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.SyncLoader;
import de.meldalio.entertaintv.smartphone.service.model.ati.SearchHitParameters;
import de.meldalio.entertaintv.smartphone.service.model.ati.SearchResultHitParameters;
import de.meldalio.entertaintv.smartphone.service.model.ati.SearchResultOpenHitParameters;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.ParentalControl;
import de.meldalio.entertaintv.smartphone.utils.SearchHistory;
import de.meldalio.entertaintv.smartphone.utils.ViewAnimations;

import app.core3.SessionApplication;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.lanes.CarouselModule;
import app.modules.SpacerModule;
import app.modules.TitleModule;

import cast.CastUtils;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;
import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.GroupedItem;

import module.adapter.ModuleAdapter;

import app.search.items.ActionModule;
import app.search.items.ClearHistoryModule;
import app.search.items.ModuleItemFactory;
import app.search.items.NavigatorItem;
import app.search.items.SearchCategoryModule;

import logging.Logger;
import text.TextWatcherAdapter;

/**
 * Search screen fragment that is also the listener for history rows, the clear-history row and
 * result items, so the modules it builds call back into it.
 */
@SuppressLint("ClickableViewAccessibility")
public class SearchFragment extends FilterableGridFragment<HuaweiNavigatorFilter, HuaweiSort, HuaweiNavigatorEntry>
        implements ActionModule.ItemActionListener, ClearHistoryModule.ClearHistoryListener,
        ModuleItemFactory.ItemActionListener, ModuleItemFactory.ItemClickListener {

    /**
     * Static tracker that receives all analytics events sent from this screen, mostly as
     * SEARCH_WITH_FILTERS hits.
     */
    private static final AtiTracker tracker = ServiceLocator.analyticsService.ati();
    /**
     * Holds the current profile, sort, active filters, category navigator and last response; the
     * filter and sort objects handed to the base class get this same instance.
     */
    private final SearchFilter filterState = new SearchFilter();

    /**
     * When true, performSearch sends no age rating limit and does not hide unrated items; run()
     * sets it, and a changed query or a history selection clears it.
     */
    private boolean skipQueryRefresh;
    /**
     * Handle to the in-flight asynchronous search, cancelled before each new search and in
     * onPause.
     */
    private Cancellable searchTask;

    /**
     * Text of the last search actually performed; it is set in performSearch, set to "" by
     * resetSearch, and compared with the field text by the watcher.
     */
    private String query;
    private View progressView;
    private EditText searchField;
    private ModuleView resultsView;
    private ModuleView historyView;
    private ImageView searchIcon;
    private View searchSeparator;
    private TextView placeholderTitle;
    private TextView placeholderBody;
    private LinearLayout placeholderLayout;

    private ModuleAdapter historyAdapter;
    private ModuleAdapter resultsAdapter;

    /**
     * An empty field resets the screen, and a text that differs from the last query, ignoring
     * case, schedules an ALL search. The flag check is case-sensitive while the search check is
     * not, so going from "Abc" to "abc" clears skipQueryRefresh without starting a new search.
     */
    private final TextWatcher queryWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            String query = s.toString();
            updateSearchIcon();

            if (!query.equals(SearchFragment.this.query)) {
                skipQueryRefresh = false;
            }

            // Only the running network task is cancelled here; delayed calls already posted still
            // run, but performSearch reads the field when it runs, so it searches the current
            // text.
            TaskCanceller.cancelIfPossible(searchTask);

            if (TextUtils.isEmpty(query)) {
                resetSearch();
            } else if (!query.equalsIgnoreCase(SearchFragment.this.query)) {
                scheduleSearch(SearchProfile.ALL, null, false);
                searchField.requestFocus();
            } else {
                TaskCanceller.cancelIfPossible(searchTask);
                hideProgress();
            }
        }
    };
    /**
     * Hides the soft keyboard as soon as the user starts dragging the results list.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                AppUtils.hideKeyboard(searchField);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class field gets a placeholder sort filter bound to filterState, so the filter
        // UI works before any response has arrived.
        filter = HuaweiNavigatorFilter.dummySortFilter(filterState);
        // Sends a screen-open event with empty search parameters each time the fragment is
        // created.
        tracker.handleEvent(EventHit.SEARCH_WITH_FILTERS, new SearchHitParameters());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_search, container, false);

        // Adapters are created only once, so results and history survive the view being destroyed
        // and rebuilt.
        if (resultsAdapter == null) {
            resultsAdapter = new ModuleAdapter();
        }

        if (historyAdapter == null) {
            historyAdapter = new ModuleAdapter();
        }

        toolbar = (Toolbar) view.findViewById(ViewIds.toolbar);
        AppUtils.applyStatusBarPadding(toolbar);
        toolbar.inflateMenu(MenuIds.cast);
        // Requires the host activity to be a BaseCastActivity; any other host fails on this cast.
        CastUtils.addCastMenuItemForActivity(SessionApplication.getAppContext(),
                toolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());
        toolbar.setNavigationOnClickListener(this::onNavigateUp);

        progressView = view.findViewById(ViewIds.layoutProgress);

        resultsView = view.findViewById(ViewIds.moduleView);
        resultsView.setAdapter(resultsAdapter);
        resultsView.setItemAnimator(null);
        resultsView.addOnScrollListener(scrollListener);

        historyView = view.findViewById(ViewIds.moduleViewHistory);
        historyView.setAdapter(historyAdapter);
        historyView.setItemAnimator(null);

        placeholderLayout = view.findViewById(ViewIds.linearLayoutPlaceholder);
        placeholderTitle = view.findViewById(ViewIds.textViewPlaceholderTitle);
        placeholderBody = view.findViewById(ViewIds.textViewPlaceholderBody);
        searchField = view.findViewById(ViewIds.editText);
        searchIcon = view.findViewById(ViewIds.ivActionIcon);

        searchField.setHint(LocalizedText.getResourceText(StringResources.search_field_placeholder));
        // Focus is requested before the watcher is attached, so no search runs while the view is
        // being set up.
        searchField.requestFocus();
        searchField.addTextChangedListener(queryWatcher);
        searchIcon.setOnClickListener(this::onClearClicked);

        // Sets the icon from the initial field text: a search glyph when empty, a close glyph
        // otherwise.
        updateSearchIcon();

        searchSeparator = view.findViewById(ViewIds.editTextSeparator);
        searchSeparator.setVisibility(AppUtils.isTablet() ? View.VISIBLE : View.GONE);

        resultsView.getAttributes().setAnchorEnabled(true);

        // Chooses the first panel from the adapter contents and query, so a recreated view shows
        // the earlier results again.
        updateVisibility();
        return view;
    }

    /**
     * Rebuilds the history list from scratch: a title, one row per term, a 32dp spacer and the
     * clear-history row. With three terms, the first two rows get a separator and the last does
     * not.
     */
    private void showHistory() {
        historyAdapter.clearModules();

        List<String> historyItems = SearchHistory.getInstance().getItems();
        historyAdapter.addModule(new TitleModule(LocalizedText.getResourceText(StringResources.search_previous_searches_title))
                .setLayoutId(LayoutIds.module_last_search));

        int size = historyItems.size();
        for (int i = 0; i < size; i++) {
            String historyItem = historyItems.get(i);

            boolean hasSeparator = i != size - 1;
            historyAdapter.addModule(new ActionModule(hasSeparator, historyItem, this));
        }
        historyAdapter.addModule(new SpacerModule(AppUtils.dpToPx(32.0F)));
        historyAdapter.addModule(new ClearHistoryModule(this));
    }

    /**
     * Three states: any results show the results list; no results with an empty query show history
     * or the placeholder; no results with a query show the "no results for query" placeholder.
     */
    private void updateVisibility() {
        if ((resultsAdapter != null && !resultsAdapter.isEmpty())) {
            resultsView.setVisibility(View.VISIBLE);
            historyView.setVisibility(View.GONE);
            placeholderLayout.setVisibility(View.GONE);
        } else {
            resultsView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(query)) {
                showEmptyState();
            } else {
                placeholderLayout.setVisibility(View.VISIBLE);
                historyView.setVisibility(View.GONE);
                showNoResultsForQuery();
            }
        }
    }

    private void updateSearchIcon() {
        boolean searchEmpty = TextUtils.isEmpty(searchField.getText());
        int drawableId = searchEmpty ? DrawableIds.ic_search : DrawableIds.ic_search_close;
        searchIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), drawableId));
        // The content description switches between two fixed labels to match the icon.
        searchIcon.setContentDescription(searchEmpty ? "searchImg" : "clearImg");
    }

    /**
     * The clear event is tracked before setText because the watcher then runs resetSearch, which
     * empties query; tracking afterwards would report an empty keyword.
     */
    private void clearSearch() {
        trackClearedKeyword();
        searchField.setText("");
        AppUtils.showKeyboard(searchField);
        updateVisibility();
    }

    /**
     * Each call posts its own delayed search with the delay from control metadata; earlier posts
     * are not removed.
     */
    private void scheduleSearch(final SearchProfile provider, final HuaweiNavigator navigator, final boolean historyClicked) {
        searchField.postDelayed(() -> performSearch(provider, navigator, historyClicked), ServiceLocator.serviceRegistry.getControlMetadata().getSearchResultsDisplayDelay());
    }

    /**
     * Hides the keyboard, then cancels both the main search and any loader tasks still running in
     * the results adapter.
     */
    @Override
    public void onPause() {
        if (getView() != null) {
            AppUtils.hideKeyboard(getView().getRootView());
        }
        super.onPause();
        TaskCanceller.cancelIfPossible(searchTask);
        AppUtils.cancelAllTasks(resultsAdapter);
    }

    /**
     * Reopens the keyboard after 200 ms only when the field is empty and focused and the host
     * MainActivity reports the search tab as selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (searchField != null && TextUtils.isEmpty(searchField.getText()) && searchField.hasFocus()
                && AppUtils.isActivityAlive(getActivity())
                && ((MainActivity) getActivity()).isSearchTabSelected()) {
            searchField.postDelayed(this::showKeyboard, 200);
        }
    }

    private void trackDeletedHistory(String item) {
        tracker.handleEvent(EventHit.SEARCH_WITH_FILTERS, new SearchResultHitParameters().setDeletedSearchHistory(item));
    }

    private void trackClearedKeyword() {
        tracker.handleEvent(EventHit.SEARCH_WITH_FILTERS, new SearchResultHitParameters().setCompletelyDeletedKeyword(query));
    }

    /**
     * Reports the total, the sort name or null, and the query, as a selected keyword for history
     * clicks and as a typed keyword otherwise.
     */
    private void trackSearchResults(boolean clickedFromHistory, int items) {
        final String currentSort = filterState.getCurrentSort() == null ? null : filterState.getCurrentSort().getName();
        SearchResultHitParameters parameters = new SearchResultHitParameters()
                .setTotalResults(items)
                .setSort(currentSort);

        if (clickedFromHistory) {
            parameters.setSelectedKeyword(query);
        } else {
            parameters.setKeyword(query);
        }

        // Each active filter is reported as its category name and the chosen entry's caption, and
        // refreshFilters is called once after all of them are added.
        Map<String, HuaweiNavigatorEntry> filters = filterState.getActiveFilters();
        if (!AppUtils.isEmptyMap(filters)) {
            for (Map.Entry<String, HuaweiNavigatorEntry> entry : filters.entrySet()) {
                parameters.addFilter(filterState.getFilterCategoryName(entry.getKey()), entry.getValue().getCaption());
            }
            parameters.refreshFilters();
        }

        tracker.handleEvent(EventHit.SEARCH_WITH_FILTERS, parameters);
    }

    @Override
    public void onClearHistory() {
        SearchHistory.getInstance().clear();
        updateVisibility();
    }

    @Override
    public void onSortChanged(HuaweiSort tag) {
        // Only the sort criteria object is stored in filterState; the HuaweiSort wrapper is not
        // kept.
        filterState.setCurrentSort(tag.getSortCriteria());
        refreshSearch();
    }

    /**
     * Re-runs the search with the current profile and category navigator and sets
     * skipQueryRefresh, so this search is sent without parental limits.
     */
    @Override
    public void run() {
        skipQueryRefresh = true;
        scheduleSearch(filterState.getCurrentProfile(), filterState.getCurrentCategoryNavigator(), false);
    }

    /**
     * Fades in only when hidden, so repeated searches do not restart the animation.
     */
    private void showProgress() {
        if (!(progressView.getVisibility() == View.VISIBLE)) {
            ViewAnimations.fadeIn(progressView).setDuration(150);
        }
    }

    /**
     * Returns an empty list when there are no results, so updateVisibility shows the no-results
     * state. The first page, at offset 0, also gets a category carousel and a total title, and a
     * loader is added when more items remain.
     */
    private List<Module> buildModules(HuaweiNavigator currentCategoryNavigator, SearchRequestParams request, HuaweiSearchResponse response) {
        HuaweiNavigator categoryNavigator = currentCategoryNavigator;
        List<Module> modules = new ArrayList<>();
        if (AppUtils.isEmptyCollection(response.getResults())) {
            return new ArrayList<>();
        }
        if (request.getOffset() == 0) {
            CarouselModule horizontalList = new SearchCategoryModule();
            // With no navigator passed in, the categories come from this response; the parameter
            // itself is still what gets stored in filterState.
            if (currentCategoryNavigator == null) {
                categoryNavigator = response.getCategories();
            }
            List<HuaweiNavigatorEntry> categories = categoryNavigator == null ? null : categoryNavigator.getEntries();

            filterState.setCurrentCategoryNavigator(currentCategoryNavigator);

            // Adds an "All" chip that is not part of the navigator, sized by the response total
            // and selected when the request profile is ALL.
            HuaweiNavigatorEntry allEntry = new HuaweiNavigatorEntry();
            allEntry.setId(SearchProfile.ALL.getId());
            allEntry.setName(LocalizedText.getResourceText(StringResources.search_all_category));
            allEntry.setSize(response.getTotalItems());
            horizontalList.addModule(new NavigatorItem(categoryNavigator, allEntry,
                    request.getProfile() == SearchProfile.ALL, this::onCategoryEntrySelected));

            if (!AppUtils.isEmptyCollection(categories)) {
                for (int i = 0, l = categories.size(); i < l; i++) {
                    HuaweiNavigatorEntry entry = categories.get(i);
                    // A category chip is marked selected when its id maps to the profile used in
                    // the request.
                    SearchProfile profile = SearchProfile.fromId(entry.getId());
                    horizontalList.addModule(new NavigatorItem(categoryNavigator, entry, request.getProfile() == profile,
                            this::onCategoryEntrySelected));
                }
            }
            modules.add(horizontalList);
            modules.add(new TitleModule(LocalizedText.getFormattedResource(StringResources.search_results, KeyValue.ofSingle("items", response.getTotalItems() + "")))
                    .setLayoutId(LayoutIds.module_list_title));
        }

        List<HuaweiSearchResult> searchResults = response.getResults();
        for (int i = 0; i < searchResults.size(); i++) {
            HuaweiSearchResult searchResult = searchResults.get(i);
            modules.add(ModuleItemFactory.create(getActivity(), searchResult, this, i, this));
        }

        // Paging example: offset 0 with 20 results and a total of 45 gives 20, so a loader for
        // offset 20 is added; then 40 is still below 45, so another loader follows; the last page
        // reaches 45 and adds none. The request object is changed in place.
        int offset = response.getOffset() + response.getResults().size();
        if (offset < response.getTotalItems()) {
            request.setOffset(offset);
            modules.add(new SearchResultsLoader(request, currentCategoryNavigator));
        }
        return modules;
    }

    /**
     * Skips the fade when the context is gone, since the response can arrive after the fragment is
     * detached.
     */
    private void hideProgress() {
        if (AppUtils.isContextAlive(getContext())) {
            ViewAnimations.fadeOutAndSetVisibility(progressView, View.GONE).setDuration(150);
        }
    }

    private void onNavigateUp(View view) {
        AppUtils.pressBackIfAlive(getActivity());
    }

    private void onClearClicked(View view) {
        if (!TextUtils.isEmpty(searchField.getText())) {
            clearSearch();
        }
    }

    private void showKeyboard() {
        AppUtils.showKeyboard(searchField);
    }

    /**
     * Replaces all modules with the new first page and scrolls to the top; filterState takes the
     * response first so tracking and the filter icon see its totals.
     */
    private void onSearchResponse(HuaweiNavigator currentCategoryNavigator, SearchRequestParams request, boolean selectedKeyword,
                                  HuaweiSearchResponse response) {
        hideProgress();
        filterState.setCurrentResponse(response);
        resultsAdapter.clearModules();

        resultsAdapter.addModules(buildModules(currentCategoryNavigator, request, response));
        resultsView.setScroll(0); // Scroll to the top of the result list.
        trackSearchResults(selectedKeyword, filterState.getCurrentResponseTotalItems());
        filterController.updateFilterIcon();
        updateVisibility();
    }

    /**
     * Logs the error, stops progress and shows the snackbar; the previous results stay in the
     * adapter.
     */
    private void onSearchError(ServiceException error) {
        Logger.logError(error);
        hideProgress();
        showErrorSnackbar();
        updateVisibility();
    }

    /**
     * Cancels the previous task, takes the field text as the new query and resets the screen if it
     * is empty; otherwise it builds a request from filterState and starts the asynchronous search.
     */
    private void performSearch(final SearchProfile profile, final HuaweiNavigator navigator, boolean clickedFromHistory) {
        TaskCanceller.cancelIfPossible(searchTask);

        query = searchField.getText().toString();
        if (TextUtils.isEmpty(query)) {
            resetSearch();
            return;
        }

        showProgress();

        // Updates the profile only when it changes, except that ALL is always written again.
        if (filterState.getCurrentProfile() != profile || profile == SearchProfile.ALL) {
            filterState.setCurrentProfile(profile);
        }

        // Parental control limits apply unless they were bypassed or comfort mode is active
        int ageRating = -1;
        boolean hideNotRated = false;
        if (skipQueryRefresh || ParentalControl.getInstance().isComfortModeActive()) {
            ageRating = -1;
        } else {
            // Sends the rating of the next age level; the value stays -1 when there is no next
            // level.
            AgeRating nextRating = ParentalControl.getInstance().getAgeRatingSource().getAgeRating().getNextRating();
            if (nextRating != null) {
                ageRating = nextRating.getRating();
            }
            hideNotRated = ParentalControl.getInstance().getAgeRatingSource().shouldBlockUnrated();
        }

        // The page size comes from control metadata, and the filters and sort are read from
        // filterState at this moment.
        final SearchRequestParams request = new SearchRequestParams()
                .setProfile(profile)
                .setSize(ServiceLocator.serviceRegistry.getControlMetadata().getSearchPageSize())
                .setFilters(filterState.getActiveFilters())
                .setSortCriteria(filterState.getCurrentSort())
                .setHideAgeRating(ageRating)
                .setHideUnrated(hideNotRated)
                .setQuery(query);

        // The navigator and history flag are captured in the callback, so the response is built
        // and tracked with the values given to this search.
        searchTask = ServiceLocator.huaweiService.search()
                .async()
                .search(request, response -> onSearchResponse(navigator, request, clickedFromHistory, response),
                        this::onSearchError);
    }

    /**
     * Person results also send a teaser impression with a 1-based position; every click then sends
     * an open event with title, the 0-based position, category and total.
     */
    @Override
    public void onItemClick(HuaweiSearchResult result, int position) {
        if (result.getType() == HuaweiSearchItemType.PERSON) {
            TeaserImpressionHitParameters hitParameter = TeaserImpressionHitParameters.of(new GroupedItem<String>(position + 1, result.getId()));
            tracker.handleEvent(EventHit.TEASER_IMPRESSION, hitParameter);
        }
        tracker.handleEvent(EventHit.SEARCH_WITH_FILTERS, new SearchResultOpenHitParameters()
                .setTitle(result.getTitle())
                .setItemPosition(position)
                .setSelectedCategory(filterState.getCategoryName((filterState.getCurrentProfile() != null ?
                        filterState.getCurrentProfile() : SearchProfile.ALL).getId()))
                .setTotalResults(filterState.getCurrentResponseTotalItems()));
    }

    private void onCategoryEntrySelected(HuaweiNavigator navigator, HuaweiNavigatorEntry entry) {
        // The chip's id picks the profile, and its navigator is passed on so the carousel keeps
        // the same categories.
        scheduleSearch(SearchProfile.fromId(entry.getId()), navigator, false);
        AppUtils.hideKeyboard(searchField);
    }

    /**
     * With no saved history, shows the "no previous search" placeholder; otherwise hides it and
     * rebuilds the history list.
     */
    private void showEmptyState() {
        if (SearchHistory.getInstance().isEmpty()) {
            placeholderLayout.setVisibility(View.VISIBLE);
            historyView.setVisibility(View.GONE);
            placeholderTitle.setText(LocalizedText.getResourceText(StringResources.no_previous_search_title));
            placeholderBody.setText(LocalizedText.getResourceText(StringResources.no_previous_search_description));
        } else {
            placeholderLayout.setVisibility(View.GONE);
            historyView.setVisibility(View.VISIBLE);
            showHistory();
        }
    }

    private void showNoResultsForQuery() {
        // The query is inserted into the localized title through its "query" key.
        placeholderTitle.setText(LocalizedText.getFormattedResource(StringResources.no_search_for_query_title, KeyValue.ofSingle("query", query)));
        placeholderBody.setText(LocalizedText.getResourceText(StringResources.no_search_for_query_description));
    }

    @Override
    public List<HuaweiNavigatorEntry> getFilterOptions(HuaweiNavigatorFilter filterCategory) {
        return filterCategory.getNavigator().getEntries();
    }

    @Override
    public String getClearAllText() {
        return LocalizedText.getResourceText(StringResources.search_filter_set_to_default);
    }

    /**
     * Closes any open bottom sheet, searches again with the current profile and navigator, and
     * refreshes the filter icon.
     */
    private void refreshSearch() {
        BottomSheet.tryToClose(getActivity());
        scheduleSearch(filterState.getCurrentProfile(), filterState.getCurrentCategoryNavigator(), false);
        filterController.updateFilterIcon();
    }

    private void showErrorSnackbar() {
        if (AppUtils.isActivityAlive(getActivity())) {
            // The message text is looked up by a fixed key in the user text catalogue.
            Snackbar.error(getActivity(), LocalizedText.getUserText("1000000"));
        }
    }

    @Override
    public void onClearAll() {
        filterState.clearAllFilters();
        refreshSearch();
    }

    /**
     * Wraps each filter navigator for the base class but leaves out the one whose id is "type" in
     * any case, since categories are chosen through the carousel chips instead.
     */
    @Override
    public List<HuaweiNavigatorFilter> getFilterCategories() {
        List<HuaweiNavigatorFilter> list = new ArrayList<>();
        if (filterState.getFilters() != null) {
            for (HuaweiNavigator navigator : filterState.getFilters()) {
                if ("type".equalsIgnoreCase(navigator.getId())) {
                    continue;
                }
                list.add(new HuaweiNavigatorFilter(navigator, filterState));
            }
        }
        return list;
    }

    @Override
    public int getMenuResId() {
        return MenuIds.search;
    }

    /**
     * Wraps each sort criteria in a HuaweiSort bound to filterState; no sorts give an empty list.
     */
    @Override
    public List<HuaweiSort> getSorts() {
        List<HuaweiSort> list = new ArrayList<>();
        if (filterState.getSorts() != null) {
            for (HuaweiSortCriteria sort : filterState.getSorts()) {
                list.add(new HuaweiSort(sort, filterState));
            }
        }
        return list;
    }

    @Override
    public boolean hasActiveFilter(HuaweiNavigatorFilter category) {
        return filterState.hasActiveFilter(category.getNavigator().getId());
    }

    @Override
    public boolean isFiltered() {
        return filterState.isFiltered();
    }

    @Override
    public boolean isSortActive(HuaweiSort sort) {
        // there is no active sort
        return false;
    }

    /**
     * The watcher is removed while the text is set, so the only search is this ALL search marked
     * as coming from history. The cursor is then moved to the end and the keyboard hidden.
     */
    @Override
    public void onSelect(String item) {
        skipQueryRefresh = false;
        searchField.removeTextChangedListener(queryWatcher);
        searchField.setText(item);
        scheduleSearch(SearchProfile.ALL, null, true);
        searchField.addTextChangedListener(queryWatcher);
        searchField.setSelection(item.length());
        updateSearchIcon();
        AppUtils.hideKeyboard(searchField);
    }

    @Override
    public boolean shouldShowFilter() {
        return filterState.shouldShowFilter();
    }

    @Override
    public boolean sortCountsInClearAll() {
        // Tells the base class that the sort does not count as an active filter for clear-all.
        return false;
    }

    @Override
    public void onFilterCategoryUnselected(HuaweiNavigatorFilter category) {
        // Filters are keyed by the navigator id, so the same id is used here as in
        // onFilterOptionSelected.
        filterState.removeFilter(category.getNavigator().getId());
        refreshSearch();
    }

    @Override
    public void onRemove(String item) {
        // Tracks the removed term, deletes it from history, and updateVisibility then rebuilds the
        // list or shows the placeholder.
        trackDeletedHistory(item);
        SearchHistory.getInstance().removeSearchTerm(item);
        updateVisibility();
    }

    @Override
    public void onFilterOptionSelected(HuaweiNavigatorFilter category, HuaweiNavigatorEntry option) {
        // Adding a filter under an id that is already set is left to filterState.addFilter.
        filterState.addFilter(category.getNavigator().getId(), option);
        refreshSearch();
    }

    /**
     * Does nothing until onCreateView has created the adapters. Clearing the text afterwards makes
     * the watcher run resetSearch again if the field held text.
     */
    public void resetQuery() {
        if (resultsAdapter != null) {
            AppUtils.showKeyboard(searchField);
            resetSearch();
            searchField.setText("");
        }
    }

    /**
     * Empties the query and results and stops progress before updateVisibility, so the empty state
     * is shown; the profile is then cleared and the filter icon refreshed.
     */
    private void resetSearch() {
        query = "";
        resultsAdapter.clearModules();
        hideProgress();
        updateVisibility();
        filterState.setCurrentProfile(null);
        filterController.updateFilterIcon();
    }

    public void focusSearchField() {
        AppUtils.showKeyboard(searchField);
    }

    /**
     * Loader placed at the end of a results page; it fetches the next page with the advanced
     * request and builds its modules, which may include another loader for the page after.
     */
    private class SearchResultsLoader extends SyncLoader {

        private SearchRequestParams params;
        private HuaweiNavigator currentCategoryNavigator;

        private SearchResultsLoader(SearchRequestParams params, HuaweiNavigator currentCategoryNavigator) {
            this.params = params;
            this.currentCategoryNavigator = currentCategoryNavigator;
            this.removeOnFail = true;
            this.throwForEmpty = false;
        }

        @Override
        public List<Module> getModules(DeviceHolder progress) {
            // Synchronous call on the same params object; buildModules moves its offset forward
            // again when more items remain.
            HuaweiSearchResponse searchResponse = ServiceLocator.huaweiService.search().search(params);
            return buildModules(currentCategoryNavigator, params, searchResponse);
        }

        @Override
        public void onFailure(Exception e) {
            showErrorSnackbar();
        }
    }

    /**
     * Builds this fragment for any menu item whose screen href is exactly "navigate.search".
     */
    public static class SearchFragmentFactory implements ViewBuilderRegistry.FragmentBuilder<VodasMenuItem> {

        @Override
        public boolean canBuild(VodasMenuItem o) {
            return "navigate.search".equals(o.getScreenHref());
        }

        @Override
        public Fragment buildFragment(VodasMenuItem o) {
            return new SearchFragment();
        }
    }
}
