/*
 * Shows the user's watchlist as a list of selectable, swipe-deletable modules and removes entries
 * through the bookmark service. Loading starts in showEmptyState, which only sends a request while
 * assets is empty. onWatchListLoaded then stores the items, and showAssets rebuilds the adapter
 * from them. Deletion has two routes, and both fill selectedAssets before calling
 * removeFromWatchlist: a single swipe through onItemSwiped, or selection mode followed by
 * onButtonClicked(false). Service callbacks are moved onto the UI thread, and either outcome
 * clears assets and requests the list again, so the screen is refilled from the server after every
 * delete.
 */
package app.details;

import app.core.ServiceLocator;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import app.modules.BaseListItem;
import app.modules.SelectableVodDetailModule;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.resources.MenuIds;
import app.settings.AssetListFragment;

import cast.CastUtils;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.vodas.VodasWatchlistLaneContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.SelectivelySwipeableModuleView;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.service.model.ati.ListDeleteClickHitParameters;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.SwipeDeleteController;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;
import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

public class MyContentFragment extends AssetListFragment<VodasAssetDetailsContent> implements BaseListItem.ItemToggleListener<VodasAssetDetailsContent>,
        SwipeDeleteController.SwipeHost, LayoutAwareView {

    /**
     * Progress dialog currently shown, or null. showLoader dismisses the previous one first, so
     * only one is ever tracked.
     */
    private ProgressDialogFragment    loader;
    /**
     * Handles of the outstanding load and remove requests; onStop cancels both together.
     */
    private Cancellable                       watchListRequest;
    private Cancellable                       removeRequest;
    /**
     * Created in onViewCreated, so the methods that use it expect the view to exist.
     */
    private SwipeDeleteController     selection;

    private void onNavigationClicked(View view) {
        AppUtils.pressBackIfAlive(getActivity());
    }

    /**
     * Service callbacks can arrive off the UI thread or after the activity is gone. The result is
     * dropped when the activity is not alive; otherwise the handler runs on the UI thread.
     */
    private void postDeleteFailed() {
        if (AppUtils.isActivityAlive(this.getActivity())) {
            this.getActivity().runOnUiThread(this::onDeleteFailed);
        }
    }

    /**
     * Same guard and thread switch as postDeleteFailed, for the success path.
     */
    private void postDeleteSucceeded() {
        if (AppUtils.isActivityAlive(this.getActivity())) {
            this.getActivity().runOnUiThread(this::onDeleteSucceeded);
        }
    }

    private void showGenericError() {
        Snackbar.message(this.getActivity(), LocalizedText.getUserText("1000000"));
    }

    /**
     * The count is inserted into the localized text under the key fail; for example, three
     * selected items give fail=3.
     */
    private void showDeleteFailedMessage(int fail) {
        Snackbar.message(this.getActivity(), LocalizedText.getFormattedResource(StringResources.delete_operations_fails_all, KeyValue.ofSingle("fail", String.valueOf(fail))));
    }

    private void showLoader() {
        this.hideLoader();
        this.loader = new ProgressDialogFragment().showProgress(getContext());
    }

    private void showDeleteSucceededMessage(int succeed) {
        Snackbar.message(this.getActivity(), LocalizedText.getFormattedResource(StringResources.delete_operations_succeed_all, KeyValue.ofSingle("succeed", String.valueOf(succeed))));
    }

    /**
     * The analytics event is sent on every call, even with nothing selected. The loader and the
     * request are only started for a non-empty selection. selectedAssets is left untouched here,
     * so the callbacks can still read its size.
     */
    private void removeFromWatchlist() {
        ServiceLocator.analyticsService.ati().handleEvent(EventHit.MY_WATCHLIST, ListDeleteClickHitParameters.watchlist());
        if (!AppUtils.isEmptyCollection(this.selectedAssets)) {
            this.showLoader();
            this.removeRequest = ServiceLocator.vodasService.bookmark().async().removeWatchlist(this.selectedAssets,
                    this::onRemoveSuccess, this::onRemoveError);
        }
    }

    private void hideLoader() {
        if (this.loader != null) {
            this.loader.dismissProgress();
            this.loader = null;
        }
    }

    private void onRemoveSuccess(Void entity) {
        this.postDeleteSucceeded();
    }

    private void onRemoveError(ServiceException e) {
        this.postDeleteFailed();
    }

    /**
     * When the lane is null or has no items, the placeholder is shown and assets keeps its old
     * value. showAssets is still called but adds nothing while assets is empty.
     */
    private void onWatchListLoaded(VodasWatchlistLaneContent watchList) {
        this.hideLoader();
        if (watchList != null && !AppUtils.isEmptyCollection(watchList.getItems())) {
            this.assets = watchList.getItems();
            this.showPlaceholder(false);
        } else {
            this.showPlaceholder(true);
        }
        this.showAssets();
    }

    private void onWatchListError(ServiceException e) {
        this.hideLoader();
        this.showPlaceholder(true);
        this.showGenericError();
    }

    /**
     * Reports how many items were attempted, then clears assets so that showEmptyState fetches the
     * list again. That method returns early for a non-empty list, so the clear has to come first.
     * Any open swipe is cancelled, and selection mode is left.
     */
    private void onDeleteFailed() {
        this.hideLoader();
        this.showDeleteFailedMessage(this.selectedAssets.size());
        this.assets.clear();
        this.showEmptyState();
        this.selectedAssets.clear();
        if (selection.hasSwipedItem()) {
            selection.cancelSwipe();
        }
        this.setSelectionMode(false);
    }

    private void onDeleteSucceeded() {
        // The count is read before leaving selection mode clears selectedAssets, so it is the
        // number of items sent in the request.
        final int succeed = this.selectedAssets.size();
        // In selection mode, leaving the mode ends the operation. Otherwise the delete came from a
        // swipe, and the controller is told to confirm it.
        if (this.selectionMode) {
            this.setSelectionMode(false);
        } else {
            selection.confirmSwipe();
        }
        this.hideLoader();
        this.showDeleteSucceededMessage(succeed);
        // Clearing assets first makes showEmptyState request the watchlist instead of returning
        // early.
        this.assets.clear();
        this.showEmptyState();
    }

    @Override
    public void onToggle(VodasAssetDetailsContent item, boolean selected) {
        if (selected) {
            this.selectedAssets.add(item);
        } else {
            this.selectedAssets.remove(item);
        }
        this.confirmDelete();
    }

    @Override
    public boolean shouldNotifyOnLayout() {
        // True only when the adapter holds a placeholder item and the fragment still has a view.
        return AppUtils.hasPlaceholderItem(adapter) && getView() != null;
    }

    @Override
    public SwipeDeleteController getController() {
        return selection;
    }

    @Override
    public void deleteItem(Module module) {
        adapter.removeModule(module);
    }

    @Override
    public void beginSwipeAction() {
        this.closeButtonSheet();
    }

    @Override
    protected void showAssets() {
        if (!AppUtils.isEmptyCollection(this.assets)) {
            this.adapter = new ModuleAdapter();
            this.moduleView.setAdapter(this.adapter);

            for (int i = 0; i < this.assets.size(); i++) {
                VodasAssetDetailsContent asset = this.assets.get(i);

                BaseListItem<VodasAssetDetailsContent> moduleAsset = new SelectableVodDetailModule(getActivity(), asset, this);
                if (i == this.assets.size() - 1) {
                    moduleAsset.setChevronHidden(true);
                }
                moduleAsset.setCheckboxVisible(false);

                this.adapter.addModule(moduleAsset);
            }
            selection.restoreScrollPosition();
            this.viewHelper.notifyIfLaidOut(getView(), this);
        }
    }

    @Override
    protected void showEmptyState() {
        // Fetches only when assets is empty, so callers that want a reload clear assets first.
        if (!AppUtils.isEmptyCollection(this.assets)) {
            return;
        }
        this.showLoader();
        this.watchListRequest = ServiceLocator.vodasService.bookmark().async().getWatchList(this::onWatchListLoaded, this::onWatchListError);
    }

    @Override
    public void addLayoutListener(LayoutListener listener) {
        this.viewHelper.addListener(listener);
    }

    @Override
    public String getSubtitle() {
        return "my-content";
    }

    @Override
    protected void onViewInitialized() {
        assetToolbar.setTitle(LocalizedText.getResourceText(StringResources.my_favorites_title));
        assetToolbar.inflateMenu(MenuIds.delete);
        CastUtils.addCastMenuItemForActivity(getActivity(), assetToolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());
        assetToolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        assetToolbar.setNavigationOnClickListener(this::onNavigationClicked);
        menu = assetToolbar.getMenu();
        styleMenuTitle(menu.findItem(ViewIds.all));
    }

    @Override
    protected void initContent() {
        placeholderIcon.setImageResource(DrawableIds.ic_placeholder_favorites);
        placeholderTitle.setText(LocalizedText.getResourceText(StringResources.no_content_title_favorites));
        placeholderBody.setText(LocalizedText.getResourceText(StringResources.no_content_description_favorites));
    }

    @Override
    public void onItemSwiped(Module module) {
        // A swipe deletes exactly one item: the selection is replaced by the swiped module's item
        // before the request. The cast holds for the SelectableVodDetailModule rows that
        // showAssets adds.
        VodasAssetDetailsContent VodasAssetDetailsContent =
                ((BaseListItem<VodasAssetDetailsContent>) module).getItem();
        this.selectedAssets.clear();
        this.selectedAssets.add(VodasAssetDetailsContent);
        this.removeFromWatchlist();
    }

    @Override
    public void onSwipeFinished() {
        // Drops the one-item selection that onItemSwiped set up.
        this.selectedAssets.clear();
    }

    @Override
    public boolean onBackPressed() {
        // Back first cancels an open swipe and consumes the event; only when no swipe is open does
        // it fall through to the base class.
        if (selection.hasSwipedItem()) {
            selection.cancelSwipe();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onButtonClicked(boolean ok) {
        this.closeButtonSheet();
        // ok=false removes the current selection. ok=true only leaves selection mode and redraws
        // the selectable rows.
        if (!ok) {
            this.removeFromWatchlist();
        } else if (selectionMode) {
            this.setSelectionMode(false);
            refreshSelectableItems();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == ViewIds.delete) {
            // Cancels any open swipe before entering selection mode, so the two deletion routes
            // are not active at the same time.
            if (selection.hasSwipedItem()) {
                selection.cancelSwipe();
            }
            this.setSelectionMode(true);
            refreshSelectableItems();
            return true;
        } else if (itemId == ViewIds.all) {
            this.refreshSelectionState();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both outstanding requests are cancelled together when the fragment stops.
        TaskCanceller.cancelAll(watchListRequest, removeRequest);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created after super.onViewCreated, so the base class has finished its view setup first.
        selection = new SwipeDeleteController(this.getContext(), this);
    }

    @Override
    public void removeLayoutListener(LayoutListener listener) {
        this.viewHelper.removeListener(listener);
    }

    @Override
    public SelectivelySwipeableModuleView getSwipeableModuleView() {
        // Returns null when moduleView is not a SelectivelySwipeableModuleView.
        return this.moduleView instanceof SelectivelySwipeableModuleView ? ((SelectivelySwipeableModuleView) this.moduleView) : null;
    }
}
