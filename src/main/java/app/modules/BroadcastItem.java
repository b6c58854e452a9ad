/*
 * Shows a VodasBroadcast as a live-broadcast tile whose tap loads the broadcast's asset details
 * and opens the result. A tap shows a progress dialog, cancels the previous load and starts a new
 * one through AssetNavigationHelper. On success, openAsset receives the loaded list and the dialog
 * is closed. On failure, the dialog is closed and an error snackbar appears. The tile image is the
 * channel logo, and cancel() lets the owner stop a pending load.
 */
package app.modules;

import app.ui.holder.VodAssetViewHolder;

import app.details.ProgressDialogFragment;

import android.app.Activity;
import android.view.View;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasBroadcast;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AssetNavigationHelper;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import java.util.ArrayList;

public class BroadcastItem extends LiveBroadcastModule<VodasBroadcast> implements hu.sydator.commons.threading.Cancellable {

    /**
     * Holds only the latest load. Each tap cancels the previous one where possible before
     * replacing it.
     */
    private hu.sydator.commons.threading.Cancellable loadTask;
    /**
     * Null whenever no dialog is being tracked.
     */
    private ProgressDialogFragment progressDialog;

    public BroadcastItem(VodasBroadcast broadcast, boolean showBadge, String recordButtonRoutefrom) {
        super(broadcast, showBadge, recordButtonRoutefrom);
    }

    private void onRecordingsLoaded(View view, ArrayList recordings) {
        // The asset is opened before the progress dialog is dismissed.
        AssetNavigationHelper.openAsset(recordings, view.getContext());
        dismissProgress();
    }

    private void onLoadFailed(View view, ServiceException ex) {
        dismissProgress();
        Snackbar.error(view.getContext(), LocalizedText.getUserText("1002002"));
    }

    private View.OnClickListener clickListener = this::onRecordClicked;

    private void onRecordClicked(View view) {
        // The view's context is cast to Activity, so this item must sit in an activity context.
        showProgress((Activity)view.getContext());
        hu.sydator.commons.threading.TaskCanceller.cancelIfPossible(loadTask);
        // Both callbacks capture the tapped view so they can reach its context when the result
        // arrives.
        loadTask = AssetNavigationHelper.loadAssetDetails(item,
                it -> onRecordingsLoaded(view, it),
                it -> onLoadFailed(view, it));
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismissProgress();
            progressDialog = null;
        }
    }

    protected void showProgress(Activity activity) {
        // A new dialog is shown only when none is tracked or the tracked one is already dismissed.
        // The stale reference is cleared first.
        if (progressDialog == null || progressDialog.isDismissed()) {
            dismissProgress();
            progressDialog = new ProgressDialogFragment().showProgress(activity);
        }
    }

    @Override
    protected String getTileImageUrl() {
        // The channel logo is used as the tile image.
        return item.getChannelLogo();
    }

    @Override
    public void onBindViewHolder(VodAssetViewHolder holder) {
        super.onBindViewHolder(holder);
        // Set after the parent bind, so this listener is the one left on the item view.
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public void cancel() {
        // Cancels only the pending load. The progress dialog is left as it is.
        hu.sydator.commons.threading.TaskCanceller.cancelIfPossible(loadTask);
    }
}
