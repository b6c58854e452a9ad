/*
 * Lists recordings and deletes them. onCreate reads the arguments; showEmptyState then either
 * takes a series' episodes from mainPvr or starts an asynchronous query, and showAssets rebuilds
 * the adapter from assets. Deletion always goes through deleteSelected, whether a single row's
 * action or a multi-row selection fed it. onDeleted then either trims the series list locally or
 * clears assets so that showEmptyState fetches again. The fields loader and request hold the one
 * progress dialog and the latest pending service call, which onStop dismisses and cancels.
 */
package app.details;

import app.core.ServiceLocator;

import android.os.Bundle;
import android.view.MenuItem;

import app.modules.BaseListItem;
import app.modules.RecordingListItem;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.resources.MenuIds;
import app.settings.AssetListFragment;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.HuaweiBaseResponse;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrList;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

import module.adapter.ModuleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings of this phone (EXTRA_IS_MOBILE, network recordings) or of the receiver. With
 * EXTRA_MAIN_PVR it lists the episodes of that series recording, the completed or the planned
 * ones after EXTRA_IS_COMPLETED. Rows are deleted one by one from their menu, or several at once
 * in selection mode.
 */
public class RecordingsListFragment extends AssetListFragment<HuaweiPvrContent>
        implements BaseListItem.ItemToggleListener<HuaweiPvrContent>, RecordingListItem.ItemActionListener {

    /**
     * Defaults to true, so a missing argument bundle or key shows this phone's network recordings.
     */
    private boolean isMobile = true;
    private boolean isCompleted;
    /**
     * When set, the list shows this series' episodes taken from the object itself, and no query is
     * made.
     */
    private HuaweiPvrContent mainPvr;
    private ProgressDialogFragment loader;
    /**
     * Only the most recent call is kept: each new load or delete overwrites it, and onStop cancels
     * that one.
     */
    private Cancellable request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isMobile = args.getBoolean("EXTRA_IS_MOBILE", true);
            isCompleted = args.getBoolean("EXTRA_IS_COMPLETED", false);
            mainPvr = (HuaweiPvrContent) args.getSerializable("EXTRA_MAIN_PVR");
        }
    }

    /**
     * Mobile maps to network recordings (NPVR) and the receiver to CPVR. The same type filters the
     * loaded list and goes with each delete.
     */
    private HuaweiPvrType getPvrType() {
        return isMobile ? HuaweiPvrType.NPVR : HuaweiPvrType.CPVR;
    }

    /**
     * Hides any open dialog first, so that at most one is held and a later hideLoader can dismiss
     * it.
     */
    private void showLoader() {
        hideLoader();
        loader = new ProgressDialogFragment().showProgress(getContext());
    }

    private void hideLoader() {
        if (loader != null) {
            loader.dismissProgress();
            loader = null;
        }
    }

    private void onPvrListLoaded(HuaweiPvrList pvrList) {
        hideLoader();
        // A null response or a null list becomes an empty list, which shows the placeholder
        // instead of failing.
        List<HuaweiPvrContent> all = pvrList == null ? null : pvrList.getPvrList();
        // The answer holds every recording; filterPvrs keeps those of this screen's type and is
        // also told whether a session is active.
        assets = all == null ? new ArrayList<>()
                : ServiceLocator.huaweiService.pvr().filterPvrs(all, getPvrType(), ServiceLocator.sessionManager.isSessionActive(), true);
        showPlaceholder(AppUtils.isEmptyCollection(assets));
        showAssets();
    }

    /**
     * Serves failures of both the query and the delete, so a failed delete also turns on the
     * placeholder and shows the same error text.
     */
    private void onPvrListError(ServiceException e) {
        hideLoader();
        showPlaceholder(true);
        Snackbar.error(getActivity(), LocalizedText.getUserText("8000000"));
    }

    private void deleteSelected() {
        // With nothing selected, no request is made and no loader is shown.
        if (AppUtils.isEmptyCollection(selectedAssets)) {
            return;
        }
        // The service deletes by id, so the selection is reduced to one pvr id per item.
        List<String> ids = new ArrayList<>();
        for (HuaweiPvrContent pvr : selectedAssets) {
            ids.add(pvr.getPvrId());
        }
        showLoader();
        request = ServiceLocator.huaweiService.pvr().async().deletePvrsById(ids, getPvrType(), this::onDeleted, this::onPvrListError);
    }

    private void onDeleted(HuaweiBaseResponse response) {
        hideLoader();
        // This is computed before the selection is cleared, because removeAll needs it. Only a
        // series list is trimmed locally: for example, five episodes with two deleted leave three
        // rows without a new query.
        List<HuaweiPvrContent> remaining = mainPvr == null || assets == null ? null : new ArrayList<>(assets);
        if (remaining != null) {
            remaining.removeAll(selectedAssets);
        }
        selectedAssets.clear();
        if (selectionMode) {
            setSelectionMode(false);
        }
        if (remaining != null) {
            assets = remaining;
            showPlaceholder(remaining.isEmpty());
            showAssets();
            return;
        }
        // Other lists set assets to null so that showEmptyState, which returns early while assets
        // is non-empty, runs the query again and shows the server's state after the delete.
        assets = null;
        showEmptyState();
    }

    @Override
    protected void initContent() {
        // The placeholder icon matches the list's source: phone or receiver.
        placeholderIcon.setImageResource(isMobile ? DrawableIds.ic_placeholder_mobile_recording : DrawableIds.ic_placeholder_receiver_recording);
        placeholderTitle.setText(LocalizedText.getResourceText(StringResources.no_content_title_recordings));
        placeholderBody.setText(LocalizedText.getResourceText(StringResources.no_content_description_recordings));
    }

    @Override
    protected void onViewInitialized() {
        // A series list is titled with the series name; other lists get the phone or receiver
        // title.
        assetToolbar.setTitle(mainPvr != null ? mainPvr.getPvrName()
                : LocalizedText.getResourceText(isMobile ? StringResources.recordings_mobile_title : StringResources.recordings_stb_title));
        assetToolbar.inflateMenu(MenuIds.delete);
        assetToolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        assetToolbar.setNavigationOnClickListener(v -> AppUtils.pressBackIfAlive(getActivity()));
        menu = assetToolbar.getMenu();
    }

    /**
     * The episodes of a series recording come with it; other lists are fetched, and only while
     * none are held.
     */
    @Override
    protected void showEmptyState() {
        // Returning here keeps the rows already held, so a load starts only for an empty or null
        // list.
        if (!AppUtils.isEmptyCollection(assets)) {
            return;
        }
        if (mainPvr != null) {
            // The completed flag from the arguments picks which episodes of the series are shown,
            // each list sorted by begin date.
            assets = isCompleted ? mainPvr.getPvrListSortedByBeginDateAndCompleted() : mainPvr.getPvrListSortedByBeginDateAndPlanned();
            showPlaceholder(AppUtils.isEmptyCollection(assets));
            showAssets();
            return;
        }
        // onPvrListLoaded filters and shows the result; onPvrListError shows the placeholder.
        showLoader();
        request = ServiceLocator.huaweiService.pvr().async().queryAllPvr(this::onPvrListLoaded, this::onPvrListError);
    }

    @Override
    protected void showAssets() {
        // A fresh adapter is made each time, so rows of an earlier list are dropped even when
        // assets is now empty.
        adapter = new ModuleAdapter();
        moduleView.setAdapter(adapter);
        if (AppUtils.isEmptyCollection(assets)) {
            return;
        }
        for (HuaweiPvrContent pvr : assets) {
            // mainPvr != null marks each row as an episode; this fragment is passed both as toggle
            // listener and as action listener.
            adapter.addModule(new RecordingListItem(getActivity(), pvr, mainPvr != null, isCompleted, isMobile,
                    this, null, null, this));
        }
    }

    @Override
    public void onToggle(HuaweiPvrContent item, boolean selected) {
        // Keeps selectedAssets in step with each row's toggle before confirmDelete runs.
        if (selected) {
            selectedAssets.add(item);
        } else {
            selectedAssets.remove(item);
        }
        confirmDelete();
    }

    @Override
    public void onItemAction(HuaweiPvrContent pvrContent) {
        // Replaces any current selection with this one recording, so a row's own delete removes
        // only that recording.
        selectedAssets.clear();
        selectedAssets.add(pvrContent);
        deleteSelected();
    }

    /**
     * ok == false deletes the selection; ok == true leaves selection mode.
     */
    @Override
    public void onButtonClicked(boolean ok) {
        closeButtonSheet();
        // With ok true outside selection mode, the sheet is only closed.
        if (!ok) {
            deleteSelected();
        } else if (selectionMode) {
            setSelectionMode(false);
            refreshSelectableItems();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The delete entry does not delete anything: it switches on selection mode and refreshes
        // the rows so they can be picked.
        if (itemId == ViewIds.delete) {
            setSelectionMode(true);
            refreshSelectableItems();
            return true;
        } else if (itemId == ViewIds.all) {
            refreshSelectionState();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the dialog and, through TaskCanceller, cancels the last pending load or delete
        // when the fragment stops.
        hideLoader();
        TaskCanceller.cancelAll(request);
    }
}
