package de.meldalio.entertaintv.smartphone.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;
import android.view.View;

import module.adapter.ModuleAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.core.ServiceLocator;
import de.meldalio.entertaintv.downloadmanager.Download;
import app.download.Downloadable;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleIds;
import hu.sydator.commons.widgets.modular.ModuleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Download change receiver
 */
public class DownloadChangeReceiver extends BroadcastReceiver {

    /**
     * Last seen state per download id, used to detect state changes.
     */
    private final SparseArray<Download.DownloadState> downloadStates = new SparseArray<>();
    private final DownloadListener listener;
    private ModuleView moduleView;
    /**
     * Hash of the download id set, used to tell when downloads were added or removed.
     */
    private int lastKeysHash;

    public DownloadChangeReceiver(final DownloadListener listener) {
        this.listener = listener;

        lastKeysHash = ServiceLocator.downloadManager.getDownloads().keySet().hashCode();
    }

    /**
     * Updates the stored download states and passes the downloads whose state
     * changed to <code>FAILED</code> to the listener. The list is cleared after
     * the call. Does nothing if a <code>DownloadListener</code> is not provided.
     */
    private void refreshDownloadStates() {
        // Without a listener, states are not tracked at all.
        if (listener == null) {
            return;
        }

        List<Download> list = new ArrayList<>(ServiceLocator.downloadManager.getDownloads().values());

        // go and pick the failed ones and return those in a list
        List<Download> mutableFailedList = new ArrayList<>();
        for (Download download : list) {
            Download.DownloadState state = downloadStates.get(download.getId(), null);
            // A download seen for the first time is only recorded, so one already FAILED then is
            // not reported.
            if (state == null) {
                // add new download state
                downloadStates.append(download.getId(), download.getState());
            } else if (state != download.getState()) {
                // replace with a newer state
                downloadStates.delete(download.getId());
                downloadStates.append(download.getId(), download.getState());

                // changed -> so, check if that is a FAILED download
                if (Download.DownloadState.FAILED.equals(download.getState())) {
                    mutableFailedList.add(download);
                }
            }
        }

        if (!AppUtils.isEmptyCollection(mutableFailedList)) {
            listener.onDownloadsFailed(mutableFailedList);
            // Cleared after the call, so a listener that keeps the list must copy it.
            mutableFailedList.clear();
        }
    }

    /**
     * Rebinds the child views of the module view whose module is a
     * <code>Downloadable</code> that tracks a download.
     * The view-holder and module are read from the view tags.
     */
    private void refreshVisibleViews() {
        if (moduleView == null) {
            return;
        }

        for (int i = 0; i < moduleView.getChildCount(); ++i) {
            View child = moduleView.getChildAt(i);
            // Both tags are read from the child; children missing either one are skipped.
            ModuleAdapter.ModuleViewHolder viewHolder =  (ModuleAdapter.ModuleViewHolder) child.getTag(ModuleIds.viewholder);
            Module module = (Module) child.getTag(ModuleIds.module);

            if (viewHolder != null && module instanceof Downloadable && ((Downloadable) module).isTrackingDownload()) {
                module.onBindViewHolder(viewHolder);
            }
        }
    }

    /**
     * Iterates through each module in the adapter and if the module is of type <code>Downloadable</code>
     * and tracks a download, the download is re-fetched from the central download manager.
     */
    public void refreshAdapterItems() {
        if (moduleView == null) {
            return;
        }

        final ModuleAdapter adapter = moduleView.getAdapter();
        if (adapter == null) {
            return;
        }

        final int moduleCount = adapter.getItemCount();
        for (int i = 0; i < moduleCount; ++i) {
            final Module module = adapter.getModule(i);
            final Download download;
            if (module instanceof Downloadable && ((Downloadable) module).isTrackingDownload()) {
                download = ServiceLocator.downloadManager.getDownload(((Downloadable) module).getDownloadId());
                ((Downloadable) module).setDownload(download);
            }
        }

        refreshVisibleViews();
    }

    public void register(final Context context) {
        // Registered through the in-process LocalBroadcastManager with this action string.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("DownloadManager.ACTION_DOWNLOADS_CHANGED"));
    }

    public void setModuleView(final ModuleView mv) {
        this.moduleView = mv;
    }

    public void unregister(final Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(final Context context, final Intent intent) {

        Map<Integer, Download> serializableExtra = (Map<Integer, Download>)
            intent.getSerializableExtra("DownloadManager.EXTRA_DOWNLOADS");
        if (serializableExtra == null) {
            // do nothing
            return;
        } else {
            // compare the download keys with the last known ones
            int currentkeysHash = serializableExtra.keySet().hashCode();
            // A changed id set goes to the listener. Otherwise, or without a listener, modules are
            // refreshed in place.
            if (lastKeysHash != currentkeysHash && listener != null) {
                listener.onDownloadsUpdated(serializableExtra);
            } else {
                // apply current Download state to the mapped Adapter State as well
                refreshAdapterItems();
            }

            // update keyhash
            lastKeysHash = currentkeysHash;

            // Runs after the UI update, using the repository's downloads rather than the intent
            // extra.
            refreshDownloadStates();
        }

    }

    /**
     * Interface definition for a listener/callback about download changes.
     */
    public interface DownloadListener {

        /**
         * Called when the set of downloads has changed.
         *
         * @param downloads a <code>Map</code> of the <code>Download</code> objects
         */
        void onDownloadsUpdated(final Map<Integer, Download> downloads);

        /**
         * Tells the listener about downloads whose state changed to FAILED.
         *
         * @param downloads a mutable <code>List</code> of failed <code>Download</code>, cleared after the call
         */
        void onDownloadsFailed(final List<Download> downloads);
    }

}
