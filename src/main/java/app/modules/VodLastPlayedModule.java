/*
 * Shows a last-played VOD tile with a progress bar and resolves its playback on tap. A tap shows a
 * progress dialog and starts a PlaybackResolver for the asset's details href. The result closes
 * the dialog, and the details screen opens only for a NOT_PURCHASED status. Cancelling the dialog
 * cancels the resolver through cancel.
 */
package app.modules;

import app.ui.holder.VodAssetViewHolder;

import app.core3.Callback;

import app.details.ProgressDialogFragment;

import app.player.PlaybackResolver;

import app.resources.ColorIds;
import app.resources.DrawableIds;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;

import de.meldalio.entertaintv.services.model.vodas.asset.VodasLastPlayedAsset;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.Navigator;
import de.meldalio.entertaintv.smartphone.utils.RecordingDisplayUtils;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import ui.aspect.AspectRatioHelper;

public class VodLastPlayedModule extends Module<VodAssetViewHolder> implements Cancellable {

    private Activity activity;

    private VodasLastPlayedAsset asset;

    private String imageCacheKey;

    /**
     * The resolver from the latest tap; handlePurchaseResult reads its loaded content, and cancel
     * stops it.
     */
    private PlaybackResolver detailsLoader;

    private ProgressDialogFragment progressDialog;

    private View.OnClickListener clickListener = v -> onItemClick(v);

    public VodLastPlayedModule(Activity activity, VodasLastPlayedAsset asset) {
        this.activity = activity;
        this.asset = asset;
    }

    private Callback<PlaybackResolver.Result> createLoaderCallback(Activity activity) {
        return content -> handlePurchaseResult(activity, content);
    }

    private void loadDetails() {
        // A load behind a dialog that is still showing is left to finish; repeated taps start nothing.
        if (progressDialog != null && !progressDialog.isDismissed()) {
            return;
        }
        showProgressDialog(activity);
        detailsLoader = new PlaybackResolver(activity, asset.getDetailsHref(), createLoaderCallback(activity));
        detailsLoader.start();
    }

    /**
     * The dialog is closed for every status; only NOT_PURCHASED then navigates, using the content
     * held by detailsLoader.
     */
    private void handlePurchaseResult(Activity activity, PlaybackResolver.Result  result) {
        dismissDialog();
        if(PlaybackResolver.Status.NOT_PURCHASED.equals(result.getStatus())) {
            Navigator.openAssetContent(activity, detailsLoader.getContent());
        }
    }

    private void onItemClick(View view) {
        if (asset != null) {
            loadDetails();
        }
    }

    /**
     * Cancelling the dialog, for example with the back key, stops the running resolver.
     */
    private void onDialogDismiss(DialogInterface dialogInterface) {
        cancel();
    }

    @Override
    public void cancel() {
        AppUtils.cancelTask(detailsLoader);
    }

    protected void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismissProgress();
            progressDialog = null;
        }
    }

    @Override
    public void onBindViewHolder(VodAssetViewHolder holder) {
        holder.itemView.setOnClickListener(clickListener);
        holder.setTitles(RecordingDisplayUtils.getDisplayTitle(asset), RecordingDisplayUtils.getEpisodeLabel(asset));

        holder.frameLayout.setAspect(1.7777778f);
        holder.frameLayout.setAdjust(holder.moduleView.isVertical() ? AspectRatioHelper.Dimension.HEIGHT : AspectRatioHelper.Dimension.WIDTH);

        // A zero duration would make the division below fail, so it hides the bar; a negative
        // position hides it too.
        boolean isResumable = asset.getDuration() != 0 && asset.getPosition() >= 0;

        if(isResumable){
            holder.progressBar.setVisibility(View.VISIBLE);
            // The duration is multiplied by 60 before dividing. Example: position 2700 and
            // duration 90 give 270000 / 5400 = 50 percent.
            holder.progressBar.setProgress((asset.getPosition() * 100) / (asset.getDuration() * 60));
            // The tint uses the AgeRatingOverride value, or accentDarker when that has no value.
            holder.progressBar.setProgressTintList(ColorStateList.valueOf(AgeRatingOverride.getInstance().getValueOrDefault(holder.getContext().getColor(ColorIds.accentDarker))));
        }else {
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public VodAssetViewHolder onCreateViewHolder(ModuleView root) {
        return new VodAssetViewHolder(root);
    }

    @Override
    public void onViewMeasured(VodAssetViewHolder holder) {
        // Runs after measuring and passes the measured image view, with imageCacheKey, to the URL
        // builder; the VOD placeholder shows until the image loads.
        String url = ImageUrlBuilder.buildDualSourceImageUrl(asset.getImage(), imageCacheKey, holder.image);
        ImageLoader.load(url).placeholder(DrawableIds.placeholder_vod).into(holder.image);
    }

    /**
     * Returns without change while a dialog is showing; otherwise any old reference is cleared
     * before a new dialog is created.
     */
    protected void showProgressDialog(Activity activity) {
        if (progressDialog != null && !progressDialog.isDismissed()) {
            return;
        }
        dismissDialog();
        progressDialog = new ProgressDialogFragment().showProgress(activity);
        // The cancel listener ties the dialog's life to the resolver, so closing it stops the
        // load.
        progressDialog.setCancelListener(di -> onDialogDismiss(di));
    }
}
