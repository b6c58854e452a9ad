/*
 * Shows the detail screen for one VOD content item, built as lists of modules from
 * DetailListBuilder. The static factory picks a series subclass for series, season or episode
 * content and another subclass otherwise, and passes the content as the "asset" argument that
 * onCreate reads back before tracking, theming and creating the adapters. Subclasses supply
 * refreshTabs and createTabListener; updateModules fills the lists the first time and repopulates
 * them afterwards. On tablets outside multi-window a second list (extendedModules with
 * extendedAdapter) is used beside the main one. Receivers live between onStart and onStop, and
 * purchase results and bookmark reloads end in refreshModules, which empties the adapter and calls
 * refreshTabs again.
 */
package app.details;

import android.content.BroadcastReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.vodas.VodasTheme;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.DetailBlurController;
import de.meldalio.entertaintv.smartphone.components.DetailToolbarOverlayController;
import de.meldalio.entertaintv.smartphone.components.SelectivelySwipeableModuleView;
import de.meldalio.entertaintv.smartphone.model.VodAssetWrapper;
import de.meldalio.entertaintv.smartphone.modules.modules.details.EpisodeDetailsModule;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.EpisodesLoader;
import de.meldalio.entertaintv.smartphone.service.model.ati.VodDetailHitParameters;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DownloadChangeReceiver;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.PurchaseResultReceiver;
import de.meldalio.entertaintv.smartphone.utils.ViewAnimations;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;

import app.core.ServiceLocator;
import app.core3.SessionApplication;
import app.detail.modules.DetailListBuilder;
import app.detail.modules.PositionCallback;
import logging.Logger;
import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.ViewIds;
import app.tracking.ContentTracking;
import app.tracking.TrackingTargets;

import cast.CastUtils;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

import java.util.List;

public abstract class AssetDetailsFragment extends BaseModuleFragment implements PositionCallback, PurchaseResultReceiver.PurchaseListener {

    private static final String TAG = "d2";

    protected Toolbar toolbar;
    protected ModuleView extendedModules;
    protected FrameLayout progressLayout;
    /**
     * Selected tab, or null when none is chosen; populateModules reads null as tab 0, while
     * refreshModules passes it to refreshTabs unchanged.
     */
    protected Integer tabIndex;

    /**
     * Cancelled and cleared in onStop; this class never assigns it.
     */
    protected Cancellable pendingTask;
    protected DetailBlurController blurController;
    protected ModuleAdapter extendedAdapter;
    /**
     * Set by deletionReceiver and consumed in the next onStart, where it triggers a bookmark
     * reload.
     */
    boolean contentDeleted;

    protected VodasAssetDetailsContent content;
    protected VodAssetWrapper assetWrapper;

    /**
     * -1 means no position has been reported yet, and scrollToFocusedModule does nothing until
     * onPositionSelected sets a real index.
     */
    private int focusIndex = -1;
    protected DownloadChangeReceiver listScrollHelper;
    /**
     * Has to be true for scrollToFocusedModule to scroll; that method clears it, so each time it
     * is set allows at most one scroll.
     */
    protected boolean scrollPending;
    protected DetailToolbarOverlayController toolbarOverlayController;
    /**
     * Built with this fragment as its PurchaseListener, which is how purchase results reach
     * onSuccess and onFailure.
     */
    private PurchaseResultReceiver connectivityMonitor;
    private final BroadcastReceiver
            deletionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            contentDeleted = true;
        }
    };

    /**
     * The returned ids are ignored; success and failure both simply rebuild the modules.
     */
    private void onMyMoviesLoaded(List ids) {
        refreshModules();
    }

    private void onMyMoviesFailed(ServiceException exception) {
        refreshModules();
    }

    private void onNavigationClick(View view) {
        AppUtils.pressBackIfAlive(getActivity());
    }

    /**
     * Scrolls to the first EpisodesLoader or EpisodeDetailsModule, offset by focusIndex. For
     * example, an episode module at adapter index 3 with focusIndex 2 gives position 5. In the
     * special layout the item stops 48dp above the top edge; otherwise the negative top inset
     * keeps it below the status bar. Only the first match is used.
     */
    private void scrollToHighlightedModule(ModuleAdapter moduleAdapter, ModuleView moduleView) {
        for (int i = 0; i < moduleAdapter.getModuleCount(); i++) {
            if (moduleAdapter.getModule(i) instanceof EpisodesLoader || moduleAdapter.getModule(i) instanceof EpisodeDetailsModule) {
                int position = focusIndex + i;
                int offset = useSpecialLayout() ?
                        (int) AppUtils.dpToPx(-48.0F) :
                        -WindowInsetsHolder.getInstance().getTopInset();

                // The listener is added before the scroll starts so it sees the idle state at the
                // end and can expand the episode at that position.
                HighlightScrollListener listener = new HighlightScrollListener(this, moduleView, moduleAdapter, position);
                moduleView.addOnScrollListener(listener);
                moduleView.smoothScrollToPosition(position, offset);
                break;
            }
        }
    }

    public interface TabListener extends TabLayout.OnTabSelectedListener {
        void onTabsLoaded();
    }

    public static AssetDetailsFragment create(VodasAssetDetails assetDetails) {
        var content = assetDetails.getContent();
        return createForContent(content);
    }

    /**
     * Series, season and episode content get SeriesDetailFragment; anything else gets
     * ProductSuggestionsFragment. The content is stored under "asset", the key loadContentArgument
     * reads.
     */
    public static AssetDetailsFragment createForContent(VodasAssetDetailsContent content) {
        final var args = new Bundle();
        args.putSerializable("asset", content);
        AssetDetailsFragment f;

        if (content.isSeries() || content.isSeason() || content.isEpisode()) {
            f = new SeriesDetailFragment();
        } else {
            f = new ProductSuggestionsFragment();
        }

        f.setArguments(args);
        return f;
    }

    private void loadContentArgument() {
        // requireArguments throws IllegalStateException when no arguments were set, so instances
        // made without the factory fail in onCreate.
        content = (VodasAssetDetailsContent) requireArguments().get("asset");
    }

    @Override
    public void onSuccess() {
        // A successful purchase hides the host's progress indicator and reloads bookmark ids, and
        // that reload rebuilds the modules.
        Logger.debug(TAG, "onPurchaseSuccess()");
        hideProgress();
        loadMyMovieIds();
    }

    @Override
    public void onFailure() {
        Logger.debug(TAG, "onPurchaseFailure()");
        hideProgress();
        DialogUtils.showPurchaseFailedSheet(getActivity());
    }

    //just refresh the layout
    protected void refreshModules() {
        // Emptying the adapter makes the next updateModules take its first-fill branch and rebuild
        // all modules, not just refresh them.
        if (!adapter.isEmpty()) {
            adapter.clearModules();
        }
        refreshTabs(tabIndex);
    }

    void loadMyMovieIds() {
        ServiceLocator.vodasService.bookmark().async().getMyMoviesIds(true, this::onMyMoviesLoaded, this::onMyMoviesFailed);
    }

    protected String getContentTitle() {
        return content.getContentInformation().getTitle();
    }

    protected void hideProgress() {
        // Only hosts implementing NavigationHost are told to hide progress; other hosts are left
        // alone.
        if (getActivity() instanceof NavigationHost) {
            ((NavigationHost) getActivity()).onHideProgress();
        }
    }

    protected void hideLoading() {
        // Hides this fragment's own progress overlay, as opposed to the host-level indicator
        // handled by hideProgress.
        ViewAnimations.toggleFadeOut(progressLayout);
    }

    protected abstract void refreshTabs(Integer provideTabIndex);

    protected abstract TabListener createTabListener();

    protected boolean useSpecialLayout() {
        // True only on tablets outside multi-window mode; this picks the two-list layout and the
        // black toolbar.
        return AppUtils.isTablet() && !AppUtils.isMultiWindow();
    }

    protected void updateModules() {
        // The loading overlay is hidden even when assetWrapper is still null and nothing is built.
        hideLoading();

        if (assetWrapper == null) {
            return;
        }

        if (useSpecialLayout()) {
            if (adapter.isEmpty()) {
                //fill modules
                adapter.addModules(DetailListBuilder.buildDetailModules(assetWrapper, (AppCompatActivity) getActivity(), blurController, createTabListener(), this));

                //check for Play button
                boolean hasPlayButton = DetailListBuilder.isPlayButtonShown(adapter.getModules());
                moduleView.swapAdapter(adapter, false);

                // The extended list is built after the main one so it can take into account
                // whether the main list already shows a play button.
                extendedAdapter.addModules(DetailListBuilder.buildModules(assetWrapper, createTabListener(), hasPlayButton, getActivity(), this));
                extendedModules.swapAdapter(extendedAdapter, false);
            } else {
                populateModules();
            }
        } else {
            if (adapter.isEmpty()) {
                //fill modules
                adapter.addModules(DetailListBuilder.buildDetailModules(assetWrapper, (AppCompatActivity) getActivity(), blurController, createTabListener(), this));
                moduleView.swapAdapter(adapter, false);
                // The phone layout clears the toolbar background again and restarts blur and
                // toolbar-overlay tracking for the new modules.
                toolbar.setBackgroundColor(Color.TRANSPARENT);

                updateBlurImage();
                blurController.onModulesAdded();
                toolbarOverlayController.onModulesAdded();
            } else {
                populateModules();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content has to be loaded first, because trackDetailView, applyWhitelabelFocusColor and
        // trackPageOpened all read it.
        loadContentArgument();
        trackDetailView(content);
        adapter = new ModuleAdapter();
        blurController = new DetailBlurController();
        toolbarOverlayController = new DetailToolbarOverlayController();

        // The extended adapter exists only when the two-list layout is in use at creation time.
        if (useSpecialLayout()) {
            extendedAdapter = new ModuleAdapter();
        }
        // Writes the theme's focus colour into the shared AgeRatingOverride instance, which
        // FilterSortSheet also reads for tinting.
        applyWhitelabelFocusColor();
        listScrollHelper = new DownloadChangeReceiver(null);
        connectivityMonitor = new PurchaseResultReceiver(this);
        trackPageOpened(content);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Multi-window always gets the single-column layout, matching useSpecialLayout returning
        // false there.
        int layoutId = AppUtils.isMultiWindow() ? LayoutIds.fragment_details_one_column : LayoutIds.fragment_details;
        View view = inflater.inflate(layoutId, container, false);

        toolbar = view.findViewById(ViewIds.toolbar);
        moduleView = view.findViewById(ViewIds.moduleView);
        extendedModules = view.findViewById(ViewIds.moduleViewExtended);
        progressLayout = view.findViewById(ViewIds.layoutProgress);

        blurController.init(view, content.getContentImageUrl(), false);
        // Tabs are first requested with no tab index only when the freshly found list has no
        // adapter yet.
        if (moduleView.getAdapter() == null) {
            refreshTabs(null);
        }

        moduleView.getLayoutManager().setItemPrefetchEnabled(false);
        listScrollHelper.setModuleView(moduleView);

        // The phone layout uses a transparent titled toolbar, with an overlay controller sized by
        // the total top inset; the tablet layout uses a black toolbar with no title.
        if (!useSpecialLayout()) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            toolbar.setTitle(getContentTitle());

            var windowInsetsHolder = WindowInsetsHolder.getInstance();
            var overlay = view.findViewById(ViewIds.viewOverlay);
            toolbarOverlayController.init(toolbar, overlay, (SelectivelySwipeableModuleView) moduleView, windowInsetsHolder.getTotalTopInset(), false);
        } else {
            toolbar.setBackgroundResource(ColorIds.black);
            toolbar.setTitle("");
        }

        toolbar.inflateMenu(MenuIds.cast);
        // The host activity is cast to BaseCastActivity, so any other host causes a
        // ClassCastException here.
        CastUtils.addCastMenuItemForActivity(SessionApplication.getAppContext(), toolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        return view;
    }

    @Override
    public void onPause() {
        AppUtils.cancelAllTasks(adapter);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        listScrollHelper.register(getContext());
        connectivityMonitor.register(getContext());
        // LocalBroadcastManager delivers only in-process broadcasts with this action. The flag is
        // checked after registering, so a deletion seen during the last started period triggers
        // one reload here.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(deletionReceiver,
                new IntentFilter("broadcast.content.deletion.possibility"));
        if (contentDeleted) {
            loadMyMovieIds();
            contentDeleted = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideLoading();
        // The pending task is cancelled and nulled so a later stop doesn't cancel it twice.
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        listScrollHelper.unregister(getContext());
        connectivityMonitor.unregister(getContext());
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deletionReceiver);
    }


    protected void trackDetailView(VodasAssetDetailsContent content) {
        // The same content is reported once to each of the two tracking targets.
        ContentTracking.track(TrackingTargets.primary(), content);
        ContentTracking.track(TrackingTargets.secondary(), content);
    }


    @Override
    public void onPositionSelected(int index) {
        focusIndex = index;
        scrollToFocusedModule();
    }

    protected void refreshAll() {
        updateModules();
    }

    protected void populateModules() {
        // A null tabIndex means the first tab.
        final int tab = tabIndex == null ? 0 : tabIndex;
        // The main list is refreshed without a play-button hint, and then its result decides the
        // hint given to the extended list.
        DetailListBuilder.refreshModules(adapter, assetWrapper, tab, blurController, false, getActivity());
        boolean hasPlayButton = DetailListBuilder.isPlayButtonShown(adapter.getModules());
        DetailListBuilder.refreshModules(extendedAdapter, assetWrapper, tab, blurController, hasPlayButton, getActivity());
        updateBlurImage();
        blurController.onModulesAdded();
        toolbarOverlayController.onModulesAdded();
    }

    protected void scrollToFocusedModule() {
        if (scrollPending && focusIndex != -1) {
            scrollPending = false;

            ModuleView scrollView;
            ModuleAdapter targetAdapter;
            if (useSpecialLayout()) {
                scrollView = extendedModules;
                targetAdapter = extendedAdapter;
            } else {
                scrollView = moduleView;
                targetAdapter = adapter;
            }

            // Waits 800 ms before scrolling, then scrolls whichever list holds the episodes in the
            // current layout.
            scrollView.postDelayed(() -> scrollToHighlightedModule(targetAdapter, scrollView), 800);
        }
    }

    protected void trackPageOpened(final VodasAssetDetailsContent content) {
        ServiceLocator.analyticsService.ati()
                .handleEvent(EventHit.OPEN_VOD_DETAIL, new VodDetailHitParameters(content));
    }

    protected void applyWhitelabelFocusColor() {
        VodasTheme theme = content.getTheme();
        // The override is also set to null when there is no focus colour, so a colour left in the
        // shared instance by an earlier screen does not carry over.
        if (theme != null && theme.hasWhitelabelFocusColor()) {
            AgeRatingOverride.getInstance().setOverride(theme.getWhitelabelFocusColor());
        } else {
            AgeRatingOverride.getInstance().setOverride(null);
        }
    }

    protected void showLoading() {
        ViewAnimations.fadeIn(progressLayout);
    }

    protected void updateBlurImage() {
        // Reads the image from assetWrapper, so it requires assetWrapper to be non-null; content's
        // image is used only for the first init in onCreateView.
        blurController.updateImage(assetWrapper.details.getContentImageUrl());
    }
}
