/*
 * Shows a teaser tile with a title and accessibility text and opens the asset's details on tap. A
 * tap takes one of three routes: load the details in the background behind a progress dialog, open
 * an external URL in a web view, or navigate in the app. The dialog and the pending load are kept
 * as fields, so a new tap replaces the earlier load and cancel stops it.
 */
package app.modules;

import app.ui.holder.TeaserViewHolder;

import app.resources.StringResources;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.smartphone.activities.WebviewActivity;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.AssetNavigationHelper;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationHelper;

import app.details.ProgressDialogFragment;

import logging.Logger;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;
import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import java.util.ArrayList;

public class TeaserModule extends Module<TeaserViewHolder> implements Cancellable {

    private VodasAsset asset;

    private String channelLabel;

    /**
     * Stays null with the two-argument constructor, so only the in-app and web view routes apply.
     */
    private String action;

    /**
     * The details load started by the latest tap; a new tap cancels it before starting another.
     */
    private Cancellable pendingTask;

    private ProgressDialogFragment progressDialog;

    private View.OnClickListener clickListener = v -> onTeaserClick(v);

    public TeaserModule(VodasAsset asset, String channelLabel) {
        this.asset = asset;
        this.channelLabel = channelLabel;
    }

    public TeaserModule(VodasAsset asset, String channel, String action) {
        this.asset = asset;
        this.channelLabel = channel;
        this.action = action;
    }

    private void onListLoaded(View view, ArrayList content) {
        AssetNavigationHelper.openAsset(content, view.getContext());
        dismissDialog();
    }

    private void onListError(View view, ServiceException ignored) {
        dismissDialog();
        Snackbar.error(view.getContext(), LocalizedText.getUserText("1002002"));
    }

    /**
     * The background load is used only when the action is "ChannelTuneOpenApp" in any letter case
     * and the asset has no details href. Otherwise external details open in a web view and
     * everything else goes through NavigationHelper.
     */
    private void onTeaserClick(View view) {
        if ("ChannelTuneOpenApp".equalsIgnoreCase(action) && TextUtils.isEmpty(asset.getDetailsHref())) {
            // The view's context must be an Activity here, or the cast fails.
            showDialog((Activity) view.getContext());
            TaskCanceller.cancelIfPossible(pendingTask);
            pendingTask = AssetNavigationHelper.loadAssetDetails(asset,
                    list -> onListLoaded(view, list),
                    t -> onListError(view, t));
        } else if (asset.hasExternalDetails()) {
            WebviewActivity.startUrl(view.getContext(), asset.getDetailsHref());
        } else {
            NavigationHelper.open(view.getContext(), asset.getDetailsHref(), asset.getTitle());
        }
    }

    @Override
    public void cancel() {
        TaskCanceller.cancelIfPossible(pendingTask);
    }

    /**
     * Clears the field so the next showDialog creates a new dialog.
     */
    protected void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismissProgress();
            progressDialog = null;
        }
    }

    @Override
    public void onBindViewHolder(TeaserViewHolder holder) {
        holder.itemView.setOnClickListener(clickListener);

        String title = TextUtils.isEmpty(asset.getTitle()) ? LocalizedText.getResourceText(StringResources.details_see_all) : asset.getTitle();
        holder.text.setText(title);
        // Example: channel label "ARD" and title "News" give toIdentifier("(ARD) News") +
        // "_teaserTile". A null label gives toIdentifier(" News") with a leading space.
        String contentDesc = AppUtils.toIdentifier((channelLabel == null ? "" : "(" + channelLabel + ")" ) + " " + title) + "_teaserTile";
        holder.text.setContentDescription(contentDesc);

        Logger.debug("TeaserModule", "contentDesc: " + contentDesc);
    }

    @Override
    public TeaserViewHolder onCreateViewHolder(ModuleView root) {
        return new TeaserViewHolder(root);
    }

    /**
     * A dialog that is still showing is reused, so repeated taps do not stack dialogs.
     */
    protected void showDialog(Activity activity) {
        if (progressDialog != null && !progressDialog.isDismissed()) {
            return;
        }
        dismissDialog();
        progressDialog = new ProgressDialogFragment().showProgress(activity);
    }
}
