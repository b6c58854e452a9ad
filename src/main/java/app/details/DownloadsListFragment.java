/*
 * Shows the user's downloads as a list of modules, one per group, where a group is either a series
 * (downloads sharing a recording series id or a VOD series title) or a single download. With a
 * "downloadIds" argument the fragment shows only those groups and pops itself once one or no group
 * remains; without it, it shows all the user's downloads and, when online, synchronizes with the
 * server before grouping. Data flows from showEmptyState through the sync callbacks or
 * refreshContent, then groupDownloads or loadAssetsFromArguments, then sortGroups and showAssets.
 * Deletion goes through a bottom-sheet confirmation, reached from menu selection or a swipe, and
 * ends in deleteDownloads; download-change callbacks count selectedCount down and reload the list
 * when it reaches the last one.
 */
package app.details;

import app.core.ServiceLocator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.downloads.DownloadExpiry2;
import app.downloads.DownloadListManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.downloadmanager.DownloadService;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.vodas.VodasOwnershipType;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.cmrs.VodasSynchronizeDownloadResponse;
import de.meldalio.entertaintv.smartphone.VikiApplication;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.SelectivelySwipeableModuleView;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;
import de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver;
import de.meldalio.entertaintv.smartphone.service.model.ati.ListDeleteClickHitParameters;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.SwipeDeleteController;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsManager;
import de.meldalio.entertaintv.smartphone.utils.DownloadChangeReceiver;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.MenuIds;
import app.resources.StringResources;

import app.core3.SessionApplication;

import hu.sydator.commons.widgets.modular.Module;

import cast.CastUtils;

import app.settings.AssetListFragment;

import app.modules.BaseListItem;
import app.modules.DownloadGroupedVodModule;
import app.modules.DownloadRecordingItemModule;
import app.modules.DownloadRecordingsModule;
import app.modules.SheetMessageModule;
import app.modules.VodDownloadItemModule;

import module.adapter.ModuleAdapter;

import connectivity.ConnectivityMonitor;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each entry of assets and selectedAssets is one group (an ArrayList of downloads), so selection
 * and deletion always work on whole groups.
 */
public class DownloadsListFragment extends AssetListFragment<ArrayList<Download>> implements BaseListItem.ItemToggleListener<List<Download>>,
    DownloadChangeReceiver.DownloadListener,
    SwipeDeleteController.SwipeHost,
    LayoutAwareView
{
    /**
     * Progress dialog for the running synchronization; startSync replaces it and cancelSync
     * dismisses it and sets it to null.
     */
    private ProgressDialogFragment
        syncTask;

    private MenuItem
        deleteMenuItem;

    /**
     * Set from countDownloads when the confirmation opens, then lowered by one per
     * onDownloadsUpdated call; for example, with 3 selected the updates take it from 3 to 2 to 1,
     * and the third update triggers the reload.
     */
    private int selectedCount;

    /**
     * Set to false in onCreate when arguments carry "downloadIds"; it decides whether a reload
     * syncs, whether expirations are checked, and whether the toolbar shows a series title.
     */
    private boolean
        allDownloads = true;

    /**
     * Used here only for isOnline checks, which decide syncing and the hasMorePage flag given to
     * each module.
     */
    private ConnectivityMonitor
        pageHelper;

    /**
     * Registered in onStart and unregistered in onStop; it delivers onDownloadsUpdated and
     * onDownloadsFailed to this fragment.
     */
    private DownloadChangeReceiver
        listLifecycle;

    private SwipeDeleteController selectionController;

    /**
     * Receives the local "broadcast.query.pvr.finished" broadcast, registered only between onStart
     * and onStop, and reloads through showEmptyState.
     */
    private final BroadcastReceiver pvrFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showEmptyState();
        }
    };

    /**
     * Puts each download id in its own one-element list, so every passed download comes back as
     * its own group; ids 7 and 9 give [[7], [9]], two groups of one.
     */
    public static DownloadsListFragment newInstance(List<Download> downloads) {
        ArrayList<List<Integer>> downloadIds = new ArrayList<>();
        for (Download download : downloads) {
            List<Integer> listIds = new ArrayList<>();
            listIds.add(download.getId());
            downloadIds.add(listIds);
        }
        Bundle arguments = new Bundle();
        // The same key is checked by hasAssetsArgument, which turns allDownloads off in onCreate.
        arguments.putSerializable("downloadIds", downloadIds);
        DownloadsListFragment downloadsListFragment = new DownloadsListFragment();
        downloadsListFragment.setArguments(arguments);
        return downloadsListFragment;
    }

    @Override
    public String getSubtitle() {
        return "my-content";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // listLifecycle already exists here because onAttach creates it before the view is built.
        listLifecycle.setModuleView(moduleView);
        // Created only once the view exists; before this getController returns null, which is why
        // showAssets checks for null.
        selectionController = new SwipeDeleteController(getContext(), this);
    }

    /**
     * Rebuilds the adapter from assets, picking a module by the content type of each group's first
     * download and by group size: several recordings, several VOD items, a single recording or a
     * single VOD item each get their own module type. A group whose content is neither type adds
     * no module. An empty assets list shows the placeholder instead.
     */
    @Override
    protected void showAssets() {
        Logger.debug("DownloadsListFragment", "addModules()");
        if (AppUtils.isEmptyCollection(assets) == false) {
            showPlaceholder(false);
            adapter.clearModules();
            moduleView.setAdapter(adapter);

            // Read once and passed unchanged to every module built in this pass.
            boolean hasMorePage = pageHelper.isOnline();

            FragmentActivity activity = getActivity();

            BaseListItem<Download> moduleItem = null;
            for (int i = 0; i < assets.size(); i++) {

                ArrayList<Download> downloads = assets.get(i);

                // An empty group or a null first download ends the method at once: modules added
                // so far stay, and the scroll restore and layout notification below do not run.
                if (AppUtils.isEmptyCollection(downloads) || downloads.get(0) == null) {
                    return;
                }

                // Only the first download's content is inspected; the whole group is treated as
                // that type.
                Object object = DownloadExpiry2.getDownloadContent(downloads.get(0));
                // Check if it is a series
                if (downloads.size() > 1) {
                    if (object instanceof RecordingWrapper) {
                        Logger.debug("DownloadsListFragment", "downloads.size() > 1 instanceof RecordingWrapper");
                        moduleItem = new DownloadRecordingsModule(activity, downloads, this, hasMorePage);
                        // Only the last row hides its chevron; with 3 groups that is only i == 2.
                        if (i == assets.size() - 1) {
                            moduleItem.setChevronHidden(true);
                        }
                        adapter.addModule(moduleItem);
                    } else if (object instanceof VodasAssetDetailsContent) {
                        Logger.debug("DownloadsListFragment", "downloads.size() > 1 instanceof VodasAssetDetailsContent");
                        moduleItem = new DownloadGroupedVodModule(activity, downloads, this, hasMorePage);
                        if (i == assets.size() - 1) {
                            moduleItem.setChevronHidden(true);
                        }
                        adapter.addModule(moduleItem);
                    }
                }
                // Single downloads
                else if (object instanceof RecordingWrapper) {
                    Logger.debug("DownloadsListFragment", "instanceof RecordingWrapper");
                    moduleItem = new DownloadRecordingItemModule(activity, downloads.get(0), this, hasMorePage);
                    if (i == assets.size() - 1) {
                        moduleItem.setChevronHidden(true);
                    }
                    adapter.addModule(moduleItem);
                } else if (object instanceof VodasAssetDetailsContent) {
                    Logger.debug("DownloadsListFragment", "instanceof VodasAssetDetailsContent");
                    moduleItem = new VodDownloadItemModule(activity, downloads.get(0), this, hasMorePage);
                    if (i == assets.size() - 1) {
                        moduleItem.setChevronHidden(true);
                    }
                    adapter.addModule(moduleItem);
                }
            }

            // Restored after the adapter is refilled, since clearModules and setAdapter above
            // reset the list.
            if (selectionController != null) {
                selectionController.restoreScrollPosition();
            }

            // Runs after all modules are added; shouldNotifyOnLayout reports false while the
            // adapter is empty or the view is gone.
            viewHelper.notifyIfLaidOut(getView(), this);
        } else {
            showPlaceholder(true);
        }
    }

    /**
     * Serves as the reload entry point. In all-downloads mode while online it shows a progress
     * dialog and sends the limited item ids to synchronizeDownloads; success and error both end in
     * refreshContent. Otherwise it refreshes from local data at once.
     */
    @Override
    protected void showEmptyState() {
        if (allDownloads && pageHelper.isOnline()) {
            startSync();
            ServiceLocator.vodasService.cmrs().async()
                .synchronizeDownloads(
                    DownloadExpiry2.getLimitedItemIds(),
                    this::onSyncSuccess,
                    this::onSyncError);
        } else {
            refreshContent();
        }
    }

    @Override
    protected boolean hasAssetsArgument() {
        return getArguments() != null && getArguments().containsKey("downloadIds");
    }

    /**
     * Rebuilds assets from the stored id lists, dropping ids whose download no longer exists or
     * belongs to another user, and dropping groups that end up empty; [[7], [9]] with 9 deleted
     * yields one group.
     */
    @Override
    protected void loadAssetsFromArguments() {
        if (getArguments() != null && getArguments().containsKey("downloadIds")) {
            assets = new ArrayList<>();
            // The unchecked cast matches the type newInstance stores under this key.
            ArrayList<List<Integer>> downloadIds = (ArrayList<List<Integer>>) getArguments().getSerializable("downloadIds");
            if (AppUtils.isEmptyCollection(downloadIds) == false) {

                String currentUserId = ServiceLocator.authManager.getUserId();

                for (List<Integer> list : downloadIds) {
                    ArrayList<Download> downloads = new ArrayList<>();
                    for (Integer id : list) {
                        Download download = ServiceLocator.downloadManager.getDownload(id);
                        if (download != null && DownloadExpiry2.belongsToUser(download, currentUserId)) {
                            downloads.add(download);
                        }
                    }
                    if (AppUtils.isEmptyCollection(downloads) == false) {
                        assets.add(downloads);
                    }
                }
            }
        }
    }

    @Override
    public void addLayoutListener(LayoutAwareView.LayoutListener listener) {
        viewHelper.addListener(listener);
    }

    @Override
    public void removeLayoutListener(LayoutAwareView.LayoutListener listener) {
        viewHelper.removeListener(listener);
    }

    @Override
    protected void onViewInitialized() {
        assetToolbar.setTitle(LocalizedText.getResourceText(StringResources.my_downloads_title));
        assetToolbar.inflateMenu(MenuIds.delete);
        // The host activity must be a BaseCastActivity, or this cast throws ClassCastException.
        CastUtils.addCastMenuItemForActivity(SessionApplication.getAppContext(), assetToolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity)getActivity());
        assetToolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        assetToolbar.setNavigationOnClickListener(this::onNavigationClicked);
        menu = assetToolbar.getMenu();
        styleMenuTitle(menu.findItem(ViewIds.all));
        deleteMenuItem = menu.findItem(ViewIds.delete);

        // In drill-down mode the title becomes the recording's name or the VOD series title of the
        // first download; a VOD item without multi-asset information keeps the default title.
        if (allDownloads == false) {
            if (AppUtils.isEmptyCollection(assets) == false && AppUtils.isEmptyCollection(assets.get(0)) == false) {
                Object object = DownloadExpiry2.getDownloadContent(assets.get(0).get(0));
                if (object instanceof RecordingWrapper) {
                    assetToolbar.setTitle(((RecordingWrapper) object).huaweiPvrContent.getPvrName());
                } else if (object instanceof VodasAssetDetailsContent) {
                    VodasAssetDetailsContent vodasAssetDetailsContent = (VodasAssetDetailsContent) object;
                    if (vodasAssetDetailsContent.getMultiAssetInformation() != null) {
                        assetToolbar.setTitle(vodasAssetDetailsContent.getMultiAssetInformation().getSeriesTitle());
                    }
                }
            }
        }

        // Runs after deleteMenuItem is looked up, since updateMenuVisibility does nothing while it
        // is null.
        updateMenuVisibility();
    }

    @Override
    protected void initContent() {
        // Placeholder content
        placeholderIcon.setImageResource(DrawableIds.ic_placeholder_downloads);
        placeholderTitle.setText(LocalizedText.getResourceText(StringResources.no_content_title_downloads));
        placeholderBody.setText(LocalizedText.getResourceText(StringResources.no_content_description_downloads));
    }

    /**
     * A swipe deletes one download: the selection is replaced by a one-element group before the
     * confirmation opens. The cast needs a BaseListItem whose item is a Download.
     */
    @Override
    public void onItemSwiped(Module module) {
        ArrayList<Download> downloads = new ArrayList<>();
        downloads.add((Download) ((BaseListItem) module).getItem());
        selectedAssets.clear();
        selectedAssets.add(downloads);
        showDeleteConfirmation2();
    }

    @Override
    public SwipeDeleteController getController() {
        return selectionController;
    }

    @Override
    public void deleteItem(Module module) {
        adapter.removeModule(module);
    }

    @Override
    public void beginSwipeAction() {
        // Closes any open sheet so a swipe does not start under an open confirmation.
        closeBottomSheet();
    }

    @Override
    public void onSwipeFinished() {
        selectedAssets.clear();
    }

    /**
     * The copy is an ArrayList so add and remove match groups by ArrayList.equals; remove drops
     * the first selected group with the same downloads in the same order.
     */
    @Override
    public void onToggle(List<Download> itemList, boolean selected) {

        ArrayList<Download> downloads = new ArrayList<>(itemList);
        if (selected) {
            selectedAssets.add(downloads);

        } else {
            selectedAssets.remove(downloads);
        }

        confirmDelete();
    }

    @Override
    public void onButtonClicked(boolean deleteAction) {
        closeButtonSheet();
        // When deleteAction is false the confirmation opens; when it is true selection mode ends
        // and the items are redrawn.
        if(!deleteAction) {
            showDeleteConfirmation2();
        } else {
            setSelectionMode(false);
            refreshSelectableItems();
        }
    }

    /* Private / functions */

    private void updateMenuVisibility() {
        // Null until onViewInitialized has looked the item up.
        if(deleteMenuItem != null) {
            deleteMenuItem.setVisible(AppUtils.isEmptyCollection(assets) == false);
        }
    }

    /**
     * Stores the count in selectedCount for the onDownloadsUpdated countdown. Cancel, close and
     * back lead to dismissSelection; OK leads to onDeleteConfirmed.
     */
    private void showDeleteConfirmation2() {
        selectedCount = countDownloads();
        // Any SVOD download switches both texts to their SVOD variants.
        int svodCount = countSvodDownloads();

        String title = deleteConfirmationTitle(selectedCount, svodCount);
        String message = deleteConfirmationMessage(selectedCount, svodCount);

        Module confirmDeleteModule = new SheetMessageModule(
                message,
                LocalizedText.getResourceText(StringResources.common_cancel),
                LocalizedText.getResourceText(StringResources.common_ok),
                this::onCancelClicked,
                this::onDeleteConfirmed
        );

        // The context must be an Activity for this cast to hold.
        new BottomSheet.Builder((Activity) getContext())
                .modules(Collections.singletonList(confirmDeleteModule))
                .title(title)
                .showClose(true)
                .setCloseListener(this::dismissSelection)
                .backAction(this::onBackAction)
                .show();
    }

    /**
     * Drill-down mode reloads from the arguments and pops back when at most one group remains;
     * otherwise local downloads are regrouped, and if there are none the placeholder shows.
     */
    private void refreshContent() {
        List<Download> downloads = DownloadExpiry2.getUserDownloads();

        if(hasAssetsArgument()) {

            loadAssetsFromArguments();
            // For example, a series of two downloads where one was deleted leaves one group, so
            // the screen is popped.
            if(AppUtils.isEmptyCollection(assets) || assets.size() <= 1) {
                // This screen is not needed anymore since only 1 (or none) asset remained.
                getToolbarHost().getNavigationManager().popFragment(true, NavigationManager.TransitionType.FADE);

            } else {
                sortGroups();
                showAssets();
            }

        } else if (!AppUtils.isEmptyCollection(downloads)) {
            groupDownloads(downloads);

        } else {
            showPlaceholder(true);
        }

        // Runs after every branch, so the delete item hides once nothing is left.
        updateMenuVisibility();
    }

    private void closeBottomSheet() {
        BottomSheet.tryToClose(getActivity());
    }

    /* Groups the downloads into assets by series id or series title */
    private void groupDownloads(List<Download> downloads) {

        // Keys are a recording's series id, or its pvr id when it has none, and a VOD series
        // title, or the content id when there is none. All keys share one map, so equal strings
        // from different sources merge into one group.
        Map<String, ArrayList<Download>> groups = new HashMap<>();

        for (Download download : downloads) {
            Object object = DownloadExpiry2.getDownloadContent(download);
            if (object instanceof RecordingWrapper) {
                RecordingWrapper recording = (RecordingWrapper) object;
                // A recording without a series id gets its own group; put replaces any earlier
                // group stored under the same pvr id.
                if (TextUtils.isEmpty(recording.huaweiPvrContent.getSeriesId())) {
                    ArrayList<Download> downloadArrayList = new ArrayList<>();
                    downloadArrayList.add(download);
                    groups.put(recording.huaweiPvrContent.getPvrId(), downloadArrayList);
                } else {

                    String languageCode = recording.huaweiPvrContent.getSeriesId();
                    if (groups.containsKey(languageCode)) {
                        groups.get(languageCode).add(download);
                    } else {
                        ArrayList<Download> downloadArrayList = new ArrayList<>();
                        downloadArrayList.add(download);
                        groups.put(languageCode, downloadArrayList);
                    }
                }
            } else if (object instanceof VodasAssetDetailsContent) {
                VodasAssetDetailsContent content = (VodasAssetDetailsContent) object;
                // Group by series title only if MultiAssetInformation is available
                if (content.getMultiAssetInformation() != null && !TextUtils.isEmpty(content.getMultiAssetInformation().getSeriesTitle())) {
                    String languageCode = content.getMultiAssetInformation().getSeriesTitle();
                    if (groups.containsKey(languageCode)) {
                        groups.get(languageCode).add(download);
                    } else {
                        ArrayList<Download> downloadArrayList = new ArrayList<>();
                        downloadArrayList.add(download);
                        groups.put(languageCode, downloadArrayList);
                    }
                } else {
                    // No series title means its not a series
                    ArrayList<Download> downloadArrayList = new ArrayList<>();
                    downloadArrayList.add(download);
                    // A VOD item without a series title gets its own group keyed by its content
                    // id.
                    groups.put(content.getContentInformation().getId(), downloadArrayList);
                }
            }
        }

        // HashMap values come in no defined order; sortGroups below sets the display order.
        assets = new ArrayList<>(groups.values());
        sortGroups();
        showAssets();
    }

    // Sorting

    private void sortGroups() {
        // Groups are ordered newest first by their latest download date, and the downloads inside
        // each group by season and then ordinal.
        assets.sort(new RecencyComparator());
        for (ArrayList<Download> list : assets) {
            list.sort(new EpisodeOrderComparator());
        }
    }

    /**
     * Returns the newest download date in the group: dates 100, 300 and 200 give 300. An empty
     * group gives Long.MIN_VALUE and so sorts last.
     */
    private long latestTimestamp(ArrayList<Download> download) {
        long result = Long.MIN_VALUE;

        for (Download item : download) {
            long timestamp = DownloadExpiry2.getDownloadDate(item);
            if (timestamp > result) {
                result = timestamp;
            }
        }

        return result;
    }

    /**
     * The arguments are swapped in Long.compare for descending order: a group at 300 against one
     * at 100 gives a negative result, so 300 comes first.
     */
    private class RecencyComparator implements Comparator<ArrayList<Download>> {
        @Override
        public int compare(ArrayList<Download> downloadStatus, ArrayList<Download> downloadStatus2) {
            long timestamp1 = latestTimestamp(downloadStatus);
            long timestamp2 = latestTimestamp(downloadStatus2);

            return Long.compare(timestamp2, timestamp1);
        }
    }

    /**
     * Orders only when both downloads are VOD content: by season when both have multi-asset
     * information and the seasons differ, otherwise by asset ordinal when both have content
     * information. Any other pair compares equal, and since List.sort is stable such pairs keep
     * their existing order.
     */
    private static class EpisodeOrderComparator implements Comparator<Download> {
        @Override
        public int compare(Download downloadStatus, Download downloadStatus2) {
            Object object1 = DownloadExpiry2.getDownloadContent(downloadStatus);
            Object object2 = DownloadExpiry2.getDownloadContent(downloadStatus2);

            if (object1 instanceof VodasAssetDetailsContent && object2 instanceof VodasAssetDetailsContent) {

                VodasAssetDetailsContent content1 = (VodasAssetDetailsContent) object1;
                VodasAssetDetailsContent content2 = (VodasAssetDetailsContent) object2;

                if (content1.getMultiAssetInformation() != null
                    && content2.getMultiAssetInformation() != null
                    && content1.getMultiAssetInformation().getSeasonNumber() != content2.getMultiAssetInformation().getSeasonNumber()) {

                    // Season 1 against season 2 gives 1 - 2 = -1, so the season 1 episode comes
                    // first whatever its ordinal.
                    return content1.getMultiAssetInformation().getSeasonNumber() - content2.getMultiAssetInformation().getSeasonNumber();

                } else if (content1.getContentInformation() != null && content2.getContentInformation() != null) {

                    return content1.getContentInformation().getAssetOrdinal() - content2.getContentInformation().getAssetOrdinal();
                }

            }

            return 0;
        }
    }

    // Network

    private void startSync() {
        // Dismisses any earlier dialog first so only one progress dialog is shown.
        cancelSync();
        syncTask = new ProgressDialogFragment().showProgress(getContext());
    }

    private void cancelSync() {
        if (syncTask != null) {
            syncTask.dismissProgress();
            syncTask = null;
        }
    }

    private void onSyncSuccess(VodasSynchronizeDownloadResponse response) {
        // The response is applied before refreshContent so the list is rebuilt from the
        // synchronized data.
        DownloadExpiry2.applySynchronizeResponse(response);
        cancelSync();
        refreshContent();
    }

    private void onSyncError(ServiceException exception) {
        // A failed sync still refreshes from the local downloads.
        Logger.logException(exception);
        cancelSync();
        refreshContent();
    }

    /**
     * Reached through refreshOnUiThread after the last update of a deletion: it finishes a pending
     * swipe, shows how many were deleted, reloads, and then clears the selection.
     */
    private void onDeleteFinished() {
        if (selectionController.hasSwipedItem()) {
            selectionController.confirmSwipe();
        }

        if(!selectedAssets.isEmpty()) {
            // The count must be taken here, before selectedAssets is cleared below.
            showDeleteSuccess(countDownloads());
        }

        assets.clear();
        showEmptyState();
        selectedAssets.clear();
        if(selectionMode) {
            setSelectionMode(false);
        }
    }

    private void showDeleteSuccess(int selectedCount) {
        Snackbar.message(getActivity(), LocalizedText.getFormattedResource(
                StringResources.delete_operations_succeed_all,
                KeyValue.ofSingle("succeed", String.valueOf(selectedCount))
        ));
    }

    // Events

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments mean drill-down mode; expirations are checked only in all-downloads mode.
        if(hasAssetsArgument()) {
            allDownloads = false;
        }
        if(allDownloads) {
            DownloadExpiry2.checkExpirations();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // These helpers are created in onAttach so they exist before onViewCreated and onStart use
        // them.
        pageHelper = new ConnectivityMonitor(context, null);
        listLifecycle = new DownloadChangeReceiver(this);
        adapter = new ModuleAdapter();
        // Keeps the content above the bottom navigation when offline and the activity is alive.
        if(!VikiApplication.isConnectivityOnline() && AppUtils.isActivityAlive(getActivity())) {
            // Keeps the content above the bottom navigation while offline
            getActivity().findViewById(android.R.id.content).setPadding(0, 0, 0, WindowInsetsManager.getBottomNavigationHeight());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete enters selection mode; "all" calls refreshSelectionState; other items go to the
        // base class.
        if (item.getItemId() == ViewIds.delete) {
            setSelectionMode(true);
            refreshSelectableItems();
            return true;
        } else if(item.getItemId() == ViewIds.all) {
            refreshSelectionState();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onNavigationClicked(View v) {
        AppUtils.pressBackIfAlive(getActivity());
    }

    private void onCancelClicked(View v) {
        dismissSelection();
    }

    private void onDeleteConfirmed(View v) {
        // The analytics event is sent before the deletion starts.
        ServiceLocator.analyticsService.ati()
                .handleEvent(EventHit.MY_DOWNLOADS, ListDeleteClickHitParameters.downloads());
        deleteDownloads();
        closeBottomSheet();
    }

    private boolean onBackAction() {
        dismissSelection();
        return false;
    }

    /**
     * In selection mode the sheet closes and the base showDeleteConfirmation is called; otherwise
     * the pending swipe is cancelled.
     */
    private void dismissSelection() {
        if(selectionMode) {
            closeBottomSheet();
            showDeleteConfirmation();
        } else {
            selectionController.cancelSwipe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the items on return, since downloads may have changed while the fragment was
        // paused.
        listLifecycle.refreshAdapterItems();
        updateMenuVisibility();
        if(allDownloads) {
            DownloadExpiry2.checkExpirations();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so broadcasts reach this fragment only while it is
        // started.
        listLifecycle.register(getContext());

        LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).registerReceiver(pvrFinishedReceiver,
            new IntentFilter("broadcast.query.pvr.finished"));
    }

    @Override
    public void onStop() {
        super.onStop();
        listLifecycle.unregister(getContext());

        LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).unregisterReceiver(pvrFinishedReceiver);
    }

    @Override
    public boolean shouldNotifyOnLayout() {
        // False while there is no adapter, the adapter is empty or the view is gone.
        return adapter != null && adapter.isEmpty() == false && getView() != null;
    }

    @Override
    public SelectivelySwipeableModuleView getSwipeableModuleView() {
        // Returns null when the module view is not a SelectivelySwipeableModuleView.
        if (moduleView instanceof SelectivelySwipeableModuleView) {
            return (SelectivelySwipeableModuleView) moduleView;
        }

        return null;
    }

    // Broadcasts

    private void refreshOnUiThread() {
        // onDeleteFinished changes views, so it is posted to the UI thread, and only while the
        // activity is alive.
        if(AppUtils.isActivityAlive(getActivity())) {
            getActivity().runOnUiThread(this::onDeleteFinished);
        }
    }

    @Override
    public void onDownloadsFailed(List<Download> list) {
        // Nothing do do here.
    }

    /**
     * With a selection pending, each update counts selectedCount down and the last one finishes
     * the deletion; with 2 selected the first update takes it to 1 and the second refreshes.
     * Without a selection any update reloads the list.
     */
    @Override
    public void onDownloadsUpdated(Map<Integer, Download> downloads) {
        if (AppUtils.isEmptyCollection(selectedAssets) == false) {
            if (selectedCount > 1) {
                selectedCount--;
            } else {
                refreshOnUiThread();
                setSelectionMode(false);
            }
        } else {
            showEmptyState();
        }
    }

    // Deletion

    private void cancelNotification(Download download) {
        // Removes the download from the manager and sends the notification receiver's CANCEL
        // action for its id; used for downloads that have not completed.
        ServiceLocator.downloadManager.remove(download.getId());

        Context context = getContext();
        if (context != null) {
            PendingIntent intent = DownloadNotificationReceiver.createPendingIntent(context,
                    "de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.CANCEL", download.getId());
            try {
                // A cancelled pending intent is only logged.
                intent.send();
            } catch (PendingIntent.CanceledException e) {
                Logger.error("DownloadsListFragment", e);
            }
        }
    }

    /**
     * Completed downloads are removed in one batch; every other state is removed and cancelled one
     * at a time. Nothing happens with an empty selection or no context.
     */
    private void deleteDownloads() {
        Context context = getContext();
        if (AppUtils.isEmptyCollection(selectedAssets) == false && context != null) {
            List<Download> ids = new ArrayList<>();
            for (ArrayList<Download> downloads : selectedAssets) {
                for (Download item : downloads) {
                    if (item.getState() == Download.DownloadState.COMPLETED) {
                        ids.add(item);
                    } else {
                        cancelNotification(item);
                    }
                }
            }

            DownloadExpiry2.removeDownloads(ids);

            // When no downloads remain active, the download job is scheduled again and all of the
            // app's notifications are cleared.
            if (DownloadListManager.getInstance().hasActiveDownloads(ServiceLocator.downloadManager.getDownloads()) == false) {
                DownloadService.scheduleJob(context, DownloadListManager.getInstance());
                NotificationManagerCompat.from(context).cancelAll();
            }
        }
    }

    /* Prepare texts */

    private String deleteConfirmationMessage(int total, int svod) {
        // total above 1 picks the plural text and svod above 0 the SVOD variant; total 3 with svod
        // 1 uses downloads_delete_confirmation_svod_message with count 3 and svod_count 1.
        if (svod > 0) {
            return LocalizedText.getFormattedResource(
                total > 1 ? StringResources.downloads_delete_confirmation_svod_message : StringResources.download_delete_confirmation_svod_message,
                new KeyValue.Builder().add("count", total + "").add("svod_count", svod + "").build());
        }

        return LocalizedText.getFormattedResource(
            total > 1 ? StringResources.downloads_delete_confirmation_message : StringResources.download_delete_confirmation_message,
            new KeyValue.Builder().add("count", total + "").build()
        );
    }

    /**
     * Picks the title text with the same rule as deleteConfirmationMessage.
     */
    private String deleteConfirmationTitle(int total, int svod) {
        if (svod > 0) {
            return LocalizedText.getFormattedResource(
                total > 1 ? StringResources.downloads_delete_confirmation_svod_title : StringResources.download_delete_confirmation_svod_title,
                new KeyValue.Builder().add("count", total + "").add("svod_count", svod + "").build()
            );
        }

        return LocalizedText.getFormattedResource(
            total > 1 ? StringResources.downloads_delete_confirmation_title : StringResources.download_delete_confirmation_title,
            new KeyValue.Builder().add("count", total + "").build()
        );
    }

    /**
     * Counts downloads, not groups: groups of 3 and 1 give 4.
     */
    private int countDownloads() {
        int count = 0;

        if (AppUtils.isEmptyCollection(selectedAssets) == false) {
            for (ArrayList<Download> downloads : selectedAssets) {
                count += downloads.size();
            }
        }
        return count;
    }

    /**
     * Counts downloads whose "ownership" tag is the SVOD constant; downloads without the tag are
     * not counted.
     */
    private int countSvodDownloads() {
        int count = 0;
        for(ArrayList<Download> downloads : selectedAssets) {
            for(Download download : downloads) {
                Object ownership = download.getTag("ownership");
                if(ownership == VodasOwnershipType.SVOD) {
                    count++;
                }
            }
        }
        return count;
    }
}
