/*
 * Shows details for a series, season or episode, with one tab per level: tab 0 is the series and
 * tab n is the n-th season in the series' sub assets. A tab change or refresh builds a
 * VodAssetWrapper in a background task and then waits for three user-list requests before
 * refreshAll rebuilds the screen. refreshAll also resolves the hierarchy: once series details
 * arrive it caches them under tab 0, moves content to the season to show, and may start another
 * load that runs through the same chain. Loaded wrappers are cached per tab, and a player-closed
 * broadcast reloads the current season to update its play buttons.
 */
package app.details;

import app.core.ServiceLocator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

import app.core3.Callback;

import logging.Logger;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasMultiAssetInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.model.VodAssetWrapper;
import de.meldalio.entertaintv.smartphone.modules.modules.details.PlayButtonAction;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.StringResources;

import java.util.List;

public class SeriesDetailFragment extends AssetDetailsFragment {
    /**
     * Keyed by tab index (0 for the series, n for season n); a hit lets a tab switch skip loading.
     * Cleared in onDestroy.
     */
    private final SparseArray<VodAssetWrapper> wrapperCache = new SparseArray<>();
    /**
     * Suggestions for the starting season or episode, fetched once and reused for every season
     * wrapper built in refreshAll.
     */
    private List<VodasProductSuggestion> productSuggestions;
    private final Callback<VodAssetWrapper> wrapperCallback = (wrapper) -> onWrapperLoaded(wrapper);
    private final Callback<ServiceException> errorCallback = (error) -> showError(error);
    private final TabListener tabListener = new TabListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab tags hold the Integer index that findSeasonIndex and loadWrapper also use.
            tabIndex = (Integer) tab.getTag();
            VodAssetWrapper cached = wrapperCache.get(tabIndex);

            if (cached != null) {
                assetWrapper = cached;
                trackPageOpened(assetWrapper.details);
                updateModules();
            } else {
                // Makes onWrapperLoaded track the page once the load lands, since only the cached
                // branch tracks at once.
                waitingForWrapper = true;
                refreshTabs(tabIndex);
            }

            if (extendedModules != null) {
                // Resets the extended module list to scroll position 0 for the new tab.
                extendedModules.setScroll(0);
            }
        }

        @Override
        public void onTabsLoaded() {
            scrollPending = true;
            scrollToFocusedModule();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Set only by a tab change that misses the cache, and cleared by the next loaded wrapper.
     */
    private boolean waitingForWrapper;
    /**
     * User-list requests still open; refreshAll runs when it drops back to zero.
     */
    private int pendingRequests;

    /**
     * Builds the wrapper off the main thread. An empty href reuses content. A page that is not
     * asset details fails the task with INVALID_RESPONSE. Player and suggestion failures are
     * only logged and leave those fields null.
     */
    private void loadAsync(String href, Callback<VodAssetWrapper> callback) {
        // The task reads the content field when it runs, not when it is created, so a setContent
        // in between changes what is loaded.
        pendingTask = new hu.sydator.commons.threading.CallbackTask<VodAssetWrapper, ServiceException>(callback, errorCallback) {
            @Override
            public VodAssetWrapper call(Void... args) throws ServiceException {
                VodAssetWrapper wrapper = new VodAssetWrapper();

                wrapper.originalDetails = content;

                if (!TextUtils.isEmpty(href)) {
                    VodasService dataService = ServiceLocator.vodasService;
                    VodasPage page = dataService.getPage(href);

                    if (page instanceof VodasAssetDetails) {
                        VodasAssetDetails details = (VodasAssetDetails) page;

                        wrapper.details = details.getContent();

                        // A season page becomes its own original season, so refreshAll's season
                        // handling has it without the episode lookup below.
                        if (details.getContent().isSeason()) {
                            wrapper.originalSeasonDetails = details.getContent();
                        }

                        try {
                            wrapper.player = dataService.getPlayer(wrapper.details);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } else {
                        throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE);
                    }
                } else {
                    wrapper.details = content;
                }

                // For an episode the season page is loaded as well, overwriting any season set
                // above, so refreshAll can show the episode's season.
                if (content.isEpisode() && content.getMultiAssetInformation() != null && !TextUtils.isEmpty(content.getMultiAssetInformation().getSeasonHref())) {
                    VodasPage seasonPage = ServiceLocator.vodasService.getPage(content.getMultiAssetInformation().getSeasonHref());

                    if (seasonPage instanceof VodasAssetDetails) {
                        wrapper.originalSeasonDetails = ((VodasAssetDetails) seasonPage).getContent();
                    }
                }

                try {
                    wrapper.suggestions = ServiceLocator.vodasService.getAllProductSuggestions(wrapper.details);
                } catch (Exception e) {
                    Logger.logException(e);
                }

                // Only the first load for a season or episode fetches these; later loads see the
                // non-null list and skip the call.
                if ((content.isSeason() || content.isEpisode()) && productSuggestions == null) {
                    try {
                        productSuggestions = ServiceLocator.vodasService.getAllProductSuggestions(content);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                // Series details are carried over from the wrapper shown now, so a later season
                // load keeps its series.
                if (assetWrapper != null && assetWrapper.seriesDetails != null) {
                    wrapper.seriesDetails = assetWrapper.seriesDetails;
                }

                return wrapper;
            }
        }.executeAndReturn();
    }

    /**
     * Maps the starting season to its tab: its position in the series' sub assets plus one, since
     * tab 0 is the series. Example: seasons with ids A, B, C and a starting season B return 2.
     * Returns 0 when the series is unknown, the list is empty or no id matches, ignoring case.
     */
    private int findSeasonIndex() {
        List<VodasAssetDetailsContent> multiAssets = null;
        if (assetWrapper.seriesDetails != null) {
            multiAssets = assetWrapper.seriesDetails.getMultiAssetInformation().getSubAssetDetails();
            // For an episode the loaded season stands in for content; otherwise content itself is
            // taken as the season.
            VodasAssetDetailsContent originalSeason = content.isEpisode() && assetWrapper.originalSeasonDetails != null ? assetWrapper.originalSeasonDetails : content;
            String originalSeasonId = originalSeason.getContentInformation().getId();

            if (!AppUtils.isEmptyCollection(multiAssets)) {
                for (int i = 0; i < multiAssets.size(); i++) {
                    if (multiAssets.get(i).getContentInformation().getId().equalsIgnoreCase(originalSeasonId)) {
                        return i + 1;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Each loaded wrapper replaces the current one and goes on to the user lists; refreshAll only
     * runs after those return.
     */
    private void onWrapperLoaded(VodAssetWrapper wrapper) {
        assetWrapper = wrapper;

        if (waitingForWrapper) {
            waitingForWrapper = false;
            trackPageOpened(wrapper.details);
        }

        loadUserLists();
    }

    private void closeScreen() {
        getActivity().finish();
    }

    /**
     * Retries the current tab when the overlay reports locked; otherwise finishes the activity
     * after 300 ms.
     */
    private void onPlayerOverlayClosed(FullScreenOverlay overlay, boolean locked) {
        if (locked) {
            refreshTabs(tabIndex);
        } else {
            new Handler().postDelayed(this::closeScreen, 300);
        }
    }

    /**
     * Errors from background loads land here; the overlay is shown only while the context is
     * alive.
     */
    private void showError(ServiceException error) {
        Logger.logException(error);

        if (AppUtils.isContextAlive(getContext())) {
            hideLoading();

            DialogUtils.showCustomOverlay(getActivity(),
                    LocalizedText.getResourceText(StringResources.common_error),
                    LocalizedText.getTextByKey("1000000"),
                    LocalizedText.getResourceText(StringResources.common_cancel),
                    (overlay, locked) -> onPlayerOverlayClosed(overlay, locked));
        }
    }

    private void onWatchListLoaded(List<String> watchList) {
        onOneLoadDone();
    }

    private void onBookmarksLoaded(List<?> bookmarks) {
        onOneLoadDone();
    }

    private void onMyMoviesLoaded(List<String> myMovies) {
        onOneLoadDone();
    }

    private void onLoadFailed(ServiceException e) {
        Logger.logException(e);
        onOneLoadDone();
    }

    private void onOneLoadDone() {
        // Failures count down too, so one failed list does not block the screen. If loadUserLists
        // runs again before the first batch ends, the count reaches six and refreshAll runs once
        // after all six.
        if (--pendingRequests == 0) {
            refreshAll();
        }
    }

    private void loadUserLists() {
        // Three requests; refreshAll runs once all of them have finished
        pendingRequests += 3;

        VodasService dataService = ServiceLocator.vodasService;
        dataService.bookmark().async().getWatchListIds(this::onWatchListLoaded, this::onLoadFailed);
        dataService.bookmark().async().getBookmarks(false, this::onBookmarksLoaded, this::onLoadFailed);
        dataService.bookmark().async().getMyMoviesIds(false, this::onMyMoviesLoaded, this::onLoadFailed);
    }

    /**
     * Picks the page to load for a tab and starts it with the loading indicator shown.
     */
    protected void loadWrapper(Integer selectedTab, Callback<VodAssetWrapper> callback) {
        this.tabIndex = selectedTab;

        VodasAssetDetailsContent currentDetails = assetWrapper == null ? content : assetWrapper.details;
        String href = currentDetails.getContentInformation().getDetailPageHref();

        if (assetWrapper == null || assetWrapper.seriesDetails == null) {
            // While no series is known, a non-empty series href replaces the detail page href, so
            // an episode or season first loads its series.
            if (!TextUtils.isEmpty(currentDetails.getMultiAssetInformation().getSeriesHref())) {
                href = currentDetails.getMultiAssetInformation().getSeriesHref();
            }
        } else if (selectedTab != null) {
            List<VodasAssetDetailsContent> seasons = null;

            if (assetWrapper != null && assetWrapper.seriesDetails != null) {
                seasons = assetWrapper.seriesDetails.getMultiAssetInformation().getSubAssetDetails();
            }

            // Tab n maps to seasons[n - 1]; tab 0 or an index past the list keeps the current
            // details' own page. Example: tab 2 with three seasons loads the second season's page.
            if (selectedTab != 0 && !AppUtils.isEmptyCollection(seasons) && selectedTab - 1 < seasons.size()) {
                href = seasons.get(selectedTab - 1).getContentInformation().getDetailPageHref();
            }
        }

        showLoading();
        loadAsync(href, callback);
    }

    /**
     * Clearing the wrapper and tab makes the next load start from the series href and lets
     * findSeasonIndex choose the tab again.
     */
    public void setContent(VodasAssetDetailsContent content) {
        this.content = content;
        this.assetWrapper = null;
        this.tabIndex = null;
        refreshModules();
    }

    @Override
    protected void refreshTabs(final Integer selectedTab) {
        loadWrapper(selectedTab, wrapperCallback);
    }

    @Override
    protected TabListener createTabListener() {
        return tabListener;
    }

    @Override
    protected String getContentTitle() {
        // The series title wins over the asset's own title when present, so seasons and episodes
        // show the series name.
        String defaultTitle = content.getContentInformation().getTitle();
        VodasMultiAssetInformation multiAssetInformation = content.getMultiAssetInformation();

        if (multiAssetInformation != null && !TextUtils.isEmpty(multiAssetInformation.getSeriesTitle())) {
            return multiAssetInformation.getSeriesTitle();
        }

        return defaultTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.isActivityAlive(getActivity())) {
            // Paired with the unregister in onDestroy under the same alive check.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playerClosedReceiver, new IntentFilter("broadcast.player.closed"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        if (AppUtils.isTablet()) {
            // Runs after super.onCreateView so extendedModules refers to the views just created.
            listScrollHelper.setModuleView(extendedModules);
        }

        return root;
    }

    @Override
    protected void refreshAll() {
        // Tracks each known level, season and series, before the current details.
        if (assetWrapper.originalSeasonDetails != null) {
            trackDetailView(assetWrapper.originalSeasonDetails);
        }

        if (assetWrapper.seriesDetails != null) {
            trackDetailView(assetWrapper.seriesDetails);
        }

        trackDetailView(assetWrapper.details);

        // Series details have arrived: they become the series for later wrappers, and this wrapper
        // is cached as tab 0.
        if (assetWrapper.details.isSeries()) {
            assetWrapper.seriesDetails = assetWrapper.details;
            wrapperCache.put(0, assetWrapper);

            boolean isEpisode = content.isEpisode();

            // Taken when content is neither a season nor an episode with a loaded season; if no
            // season is known at all, the series becomes the content and its original details.
            if (!content.isSeason() && (!isEpisode || assetWrapper.originalSeasonDetails == null)) {
                if (assetWrapper.originalSeasonDetails == null) {
                    content = assetWrapper.originalDetails = assetWrapper.details;
                }
            } else {
                // Otherwise the season in view (the episode's season, or content when it is a
                // season) gets its own wrapper, paired with the series and the shared suggestions,
                // cached under its tab and made current.
                VodAssetWrapper newWrapper = new VodAssetWrapper();
                newWrapper.details = isEpisode ? assetWrapper.originalSeasonDetails : content;
                newWrapper.seriesDetails = assetWrapper.details;
                newWrapper.suggestions = productSuggestions;
                newWrapper.originalDetails = content;

                if (tabIndex == null) {
                    tabIndex = findSeasonIndex();
                }

                wrapperCache.put(tabIndex, newWrapper);

                assetWrapper = newWrapper;
            }

            // Series content is swapped for the first season of the current details, so the screen
            // opens on a season.
            if (content.isSeries()) {
                List<VodasAssetDetailsContent> list = assetWrapper.details.getSeasons();
                if (!AppUtils.isEmptyCollection(list)) {
                    content = list.get(0);
                }
            }

            // A season to show still needs its own page, so it is loaded and this pass ends before
            // super.refreshAll. The result returns through onWrapperLoaded and the user lists into
            // refreshAll, where a non-series page takes the else branch.
            if (!content.isSeries() && !TextUtils.isEmpty(content.getContentInformation().getDetailPageHref())) {
                loadAsync(content.getContentInformation().getDetailPageHref(), wrapperCallback);
                return;
            }
        } else {
            // Non-series details (a season or episode page) are cached under the current tab,
            // computing the tab from the series on the first pass.
            if (tabIndex == null) {
                tabIndex = findSeasonIndex();
            }

            wrapperCache.put(tabIndex, assetWrapper);
        }

        // A season with sub assets is kept as the original season
        if (content.isSeason() && content.getMultiAssetInformation() != null && !AppUtils.isEmptyCollection(content.getMultiAssetInformation().getSubAssetDetails())) {
            assetWrapper.originalSeasonDetails = content;
        }

        super.refreshAll();
    }

    private final BroadcastReceiver playerClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("SeriesDetailFragment", "BROADCAST_PLAYER_CLOSED - received!!!");

            // Redraws both module lists after playback, even when no season is reloaded.
            adapter.notifyDataSetChanged();

            if (extendedAdapter != null) {
                extendedAdapter.notifyDataSetChanged();
            }

            // Only a season in view is reloaded; other details only get the redraw above.
            if (assetWrapper != null && assetWrapper.details != null && assetWrapper.details.isSeason()) {
                // Reload the current season and hand the new wrapper to the play button modules
                showLoading();

                // Uses its own callback instead of wrapperCallback, so this reload skips the user
                // lists, refreshAll and the tab cache.
                loadWrapper(tabIndex, wrapper -> {
                    // The fragment may be gone when the load returns; the result is then dropped.
                    if (!AppUtils.isContextAlive(getContext())) {
                        return;
                    }

                    hideLoading();

                    assetWrapper = wrapper;

                    // Only PlayButtonAction modules among those tagged as product suggestions get
                    // the new wrapper, and the list is redrawn only if one was updated.
                    List<hu.sydator.commons.widgets.modular.Module> subModules = adapter.getModulesByTag("tag_product_suggestion");
                    boolean updateList = false;

                    if (!AppUtils.isEmptyCollection(subModules)) {
                        for (hu.sydator.commons.widgets.modular.Module subModule : subModules) {
                            if (subModule instanceof PlayButtonAction) {
                                ((PlayButtonAction) subModule).setAssetWrapper(assetWrapper);
                                updateList = true;
                            }
                        }
                    }

                    if (updateList) {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the cached wrappers so none outlive the fragment.
        wrapperCache.clear();

        if (AppUtils.isActivityAlive(getActivity())) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playerClosedReceiver);
        }
    }
}
