/*
 * Lists the items returned by the bookmark service's getMyMovies call, one page at a time.
 * showEmptyState requests the first page, and onMyMoviesLoaded stores its items and next-page
 * link. showAssets then adds one VodDetailModule per item, plus a MyVideosPageLoader row when a
 * next page exists. Each loader fetches its page synchronously and works out the URL of the page
 * after it. On success it appends another loader, so the list grows by chaining loaders until the
 * last page, when markLastItem hides the final chevron. A series opens a pushed seasons list,
 * other items open their detail page, and a FlagStore flag forces a reload in onStart.
 */
package app.details;

import app.core.ServiceLocator;

import app.modules.BaseListItem;
import app.modules.VodDetailModule;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.resources.MenuIds;
import app.settings.AssetListFragment;

import app.ui.holder.DeviceHolder;

import cast.CastUtils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import logging.Logger;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.vodas.VodasWatchlistLaneContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.SyncLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DownloadChangeReceiver;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;
import de.meldalio.entertaintv.smartphone.utils.Navigator;
import de.meldalio.entertaintv.smartphone.utils.tutorial.FlagStore;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;
import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.List;

import module.adapter.ModuleAdapter;

public class MyVideosFragment extends AssetListFragment<VodasAssetDetailsContent>
        implements VodDetailModule.ContentClickListener {
    private ProgressDialogFragment loader;
    private Cancellable myMoviesRequest;
    private Cancellable detailRequest;
    /**
     * Next-page link from the first response; empty or null means the first page is the only one.
     */
    private String nextPage;


    /**
     * Registered in onStart and unregistered in onStop; onViewCreated gives it moduleView.
     */
    private DownloadChangeReceiver favoritesHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, so it exists before onViewCreated and onStart use it.
        favoritesHelper = new DownloadChangeReceiver(null);
    }

    private void showLoader() {
        this.hideLoader();
        this.loader = new ProgressDialogFragment().showProgress(getContext());
    }

    private void loadDetailPage(VodasAssetDetailsContent item) {
        this.showLoader();
        // The item is captured in the success lambda so that its title can label the pushed
        // seasons list.
        detailRequest = ServiceLocator.vodasService.async().getPage(item.getContentInformation()
                .getDetailPageHref(), page -> this.onDetailPageLoaded(item, page), this::onDetailPageError);
    }

    private void hideLoader() {
        if (this.loader != null) {
            this.loader.dismissProgress();
            this.loader = null;
        }
    }

    private void onMyMoviesLoaded(VodasWatchlistLaneContent myMovies) {
        this.hideLoader();
        // On success, both assets and nextPage are replaced. On a null or empty response, nextPage
        // keeps its old value and showAssets draws nothing.
        if (myMovies != null && !AppUtils.isEmptyCollection(myMovies.getItems())) {
        	Logger.debug("MY_MOVIE", "fetch start ---------------------------");
        	Logger.debug("MY_MOVIE", "pageSize: " + myMovies.getItems().size());
            this.assets = myMovies.getItems();
            this.nextPage = myMovies.getNextPage();
            this.showPlaceholder(false);
        } else {
            this.showPlaceholder(true);
        }
        this.showAssets();
    }

    private void onMyMoviesError(ServiceException e) {
        this.hideLoader();
        this.showPlaceholder(true);
        this.showGenericError();
    }

    private void onDetailPageLoaded(VodasAssetDetailsContent item, VodasPage page) {
        this.hideLoader();
        openSeasons(page, item.getContentInformation().getTitle());
    }

    private void onDetailPageError(ServiceException e) {
        // A failure only dismisses the loader; no message is shown.
        this.hideLoader();
    }

    private void onNavigationClicked(View view) {
        AppUtils.pressBackIfAlive(getActivity());
    }

    private void openSeasons(final VodasPage page, String title) {
        // Nothing is pushed unless the page is a VodasAssetDetails with at least one season and a
        // navigation host is found for the context. The seasons are copied into an ArrayList so
        // the Bundle can hold them as a Serializable.
        if (page instanceof VodasAssetDetails) {
            final VodasAssetDetails details = (VodasAssetDetails) page;
            @SuppressWarnings("unchecked")
            final ArrayList<VodasAssetDetailsContent> vodasAssets = new ArrayList<>(details.getContent().getSeasons());
            if (!AppUtils.isEmptyCollection(vodasAssets)) {
                NavigationHost navigationHost = AppUtils.getProgressContext(this.getContext());
                if (navigationHost != null) {
                    final AssetDetailsListFragment listFragment = new AssetDetailsListFragment();
                    final Bundle assetArguments = new Bundle();
                    assetArguments.putSerializable("EXTRA_ASSETS", vodasAssets);
                    assetArguments.putString("EXTRA_TITLE", title);
                    listFragment.setArguments(assetArguments);
                    navigationHost.getNavigationManager().pushFragment(listFragment, NavigationManager.TransitionType.SLIDE_AUTO);
                }
            }
        }
    }

    private void showGenericError() {
        Snackbar.message(this.getActivity(), LocalizedText.getUserText("1000000"));
    }

    @Override
    protected void showAssets() {
        // Hides the chevron on the last item only when there is no next page. Otherwise a loader
        // row for nextPage follows the items. For example, 20 items with a nextPage give 20 item
        // rows with chevrons plus one loader row.
        if (!AppUtils.isEmptyCollection(this.assets)) {
            this.adapter = new ModuleAdapter();
            this.moduleView.setAdapter(this.adapter);

            for (int i = 0; i < this.assets.size(); i++) {
                VodasAssetDetailsContent asset = this.assets.get(i);
                BaseListItem<VodasAssetDetailsContent> moduleAsset = new VodDetailModule(getActivity(), asset, this);
                if (i == this.assets.size() - 1 && TextUtils.isEmpty(nextPage)) {
                    moduleAsset.setChevronHidden(true);
                }
                moduleAsset.setCheckboxVisible(false);
                this.adapter.addModule(moduleAsset);
            }

            if (!TextUtils.isEmpty(nextPage)) {
                this.adapter.addModule(new MyVideosPageLoader(nextPage));
            }
        }
    }

    @Override
    protected void showEmptyState() {
        // Requests the first page only when assets is empty; the refresh in onStart clears the
        // list first.
        if (!AppUtils.isEmptyCollection(this.assets)) {
            return;
        }
        this.showLoader();
        this.myMoviesRequest = ServiceLocator.vodasService.bookmark().async().getMyMovies(this::onMyMoviesLoaded, this::onMyMoviesError);
    }

    @Override
    protected void onViewInitialized() {
        assetToolbar.setTitle(LocalizedText.getResourceText(StringResources.my_videos_title));
        assetToolbar.inflateMenu(MenuIds.cast);
        CastUtils.addCastMenuItemForActivity(getContext().getApplicationContext(), assetToolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());
        assetToolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    @Override
    protected void initContent() {
        placeholderIcon.setImageResource(DrawableIds.ic_placeholder_my_videos);
        placeholderTitle.setText(LocalizedText.getResourceText(StringResources.no_content_title_my_videos));
        placeholderBody.setText(LocalizedText.getResourceText(StringResources.no_content_description_my_videos));
    }

    @Override
    public void onContentClick(VodasAssetDetailsContent vodasAssetDetailsContent) {
        // Items whose type is series, in any letter case, go through loadDetailPage to show their
        // seasons. Any other type opens its detail page href directly.
        if ("series".equalsIgnoreCase(vodasAssetDetailsContent.getType())) {
            this.loadDetailPage(vodasAssetDetailsContent);
        } else {
            Navigator.openVodasPage(getContext(), vodasAssetDetailsContent.getContentInformation().getDetailPageHref(), null);
        }
    }

    @Override
    public void onButtonClicked(boolean ok) {
    }

    @Override
    public void onStart() {
        super.onStart();

        favoritesHelper.register(getContext());
        // Assumes the host activity is a MainActivity. When a refresh is flagged, a non-empty list
        // is cleared and fetched again. The flag is reset even when the list was already empty,
        // and then no fetch happens here.
        FlagStore flagStore = ((MainActivity) getActivity()).getFlagStore();
        if (flagStore.isRefreshMyVideosNeeded()) {
            if (!AppUtils.isEmptyCollection(this.assets)) {
                this.assets.clear();
                this.showEmptyState();
            }
            flagStore.setRefreshMyVideosNeeded(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels both pending requests and unregisters the receiver, mirroring onStart.
        TaskCanceller.cancelIfPossible(myMoviesRequest);
        TaskCanceller.cancelIfPossible(detailRequest);

        favoritesHelper.unregister(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        favoritesHelper.setModuleView(moduleView);
    }

    void markLastItem() {
        // Hides the chevron of the final adapter row and redraws only that row, and only when the
        // row is a VodDetailModule. A trailing loader or any other module is left alone.
        if (this.adapter.getItemCount() != 0) {
            Module module = this.adapter.getModules().get(this.adapter.getItemCount() - 1);
            if (module instanceof VodDetailModule) {
                ((VodDetailModule) module).setChevronHidden(true);
                this.adapter.notifyItemChanged(this.adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Loads one further page inside the adapter. getModules does the fetches and returns item
     * modules, and then onSuccess or onFailure decides whether another loader follows. The
     * constructor selects the loading layout and makes the loader remove itself on failure. It
     * also turns off throwing for an empty result and turns on reporting of service errors.
     */
    private class MyVideosPageLoader extends SyncLoader {

        /**
         * URL this loader fetches; getModules sets nextPageUrl, and onSuccess reads it.
         */
        private String pageUrl;
        private String nextPageUrl;

        MyVideosPageLoader(String pageUrl) {
            this.pageUrl = pageUrl;
            this.layoutResId = LayoutIds.module_loading_page;
            this.setRemoveOnFail(true);
            this.throwForEmpty = false;
            this.reportVodasError = true;
        }

        @Override
        public List<Module> getModules(DeviceHolder holder) throws ServiceException {
            VodasService vodasService = ServiceLocator.vodasService;
            List<Module> list = new ArrayList<>();
            // Up to three fetches run here: this page, the linked next page when there is one, and
            // the chosen candidate, which is fetched to decide whether this page is the last.
            VodasWatchlistLaneContent content = vodasService.bookmark().fetchMyMovies(pageUrl);
            boolean hasNextPage = !TextUtils.isEmpty(content.getNextPage());
            boolean isNextPageEmpty = hasNextPage && vodasService.bookmark().fetchMyMovies(content.getNextPage()).getItems().isEmpty();

            // An empty next page is skipped by advancing the page offset
            if (hasNextPage) {
                // An empty linked page is skipped by taking its offset plus one. For example, an
                // empty linked page with pageOffset=4 gives the same URL with pageOffset=5.
                if (isNextPageEmpty) {
                    nextPageUrl = this.buildNextPageUrl(content.getNextPage());
                } else {
                    nextPageUrl = content.getNextPage();
                }
            } else {
                // Without a link, the next offset is derived from this URL, so pageOffset=2
                // becomes pageOffset=3. A URL without pageOffset yields null, which makes this the
                // last page.
                nextPageUrl = this.buildNextPageUrl(pageUrl);
            }

            // An empty candidate also ends paging, so nextPageUrl stays non-null only when the
            // candidate page returned items.
            boolean isLastPage = nextPageUrl == null || vodasService.bookmark().fetchMyMovies(nextPageUrl).getItems().isEmpty();

            if (isLastPage) {
                nextPageUrl = null;
            }

            Logger.debug("MY_MOVIE", "pageSize: " + content.getItems().size());

            for (int i = 0; i < content.getItems().size(); i++) {
                BaseListItem<VodasAssetDetailsContent> moduleAsset = new VodDetailModule(MyVideosFragment.this.getActivity(), content.getItems().get(i), MyVideosFragment.this);
                // Only the final item of the last page hides its chevron; on other pages the next
                // loader's row follows it.
                if (i == content.getItems().size() - 1 && isLastPage) {
                    moduleAsset.setChevronHidden(true);
                    Logger.debug("MY_MOVIE", "setLastItem(true)");
                }
                moduleAsset.setCheckboxVisible(false);
                list.add(moduleAsset);
            }

            return list;
        }

        /**
         * Returns the URL with pageOffset increased by one, or null when the parameter is missing
         * or empty.
         */
        String buildNextPageUrl(String pageUrl) {
            Uri currentUri = Uri.parse(pageUrl);
            String pageOffset = AppUtils.getQueryParameterValue(currentUri, "pageOffset");
            if (!TextUtils.isEmpty(pageOffset)) {
                Uri nextUri = AppUtils.replaceQueryParameter(currentUri, "pageOffset", String.valueOf(AppUtils.parseInt(pageOffset) + 1));
                return nextUri.buildUpon().toString();
            } else {
                return null;
            }
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            markLastItem();
        }

        @Override
        public void onSuccess() {
            super.onSuccess();
            // Chains a new loader when a following page was found; otherwise paging ends and the
            // final row loses its chevron.
            if (!TextUtils.isEmpty(nextPageUrl)) {
                MyVideosFragment.this.adapter.addModule(new MyVideosPageLoader(nextPageUrl));
            } else {
                markLastItem();
            }
        }
    }
}
