/*
 * A header lane built from a lane model, whose first technical tile decides the header image, the
 * subtitle and the click target. The constructors work out the title, colour, image and subtitle
 * before the base class gets them. Binding wires the button only when a subtitle exists. A click
 * either opens the tile's details page directly or, for the tune action, shows a progress dialog
 * while the asset details load asynchronously, then opens the asset or shows an error. The click
 * handler, cancel() and the show and dismiss helpers share the pending load handle and the
 * progress dialog.
 */
package app.lanes;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasTeaser;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.AssetNavigationHelper;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationHelper;

import app.details.ProgressDialogFragment;
import app.ui.holder.CarouselWithTitleViewHolder;
import app.resources.StringResources;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

import java.util.ArrayList;

public class ActionLane extends HeaderModule implements Cancellable {

    /**
     * Handle of the latest asynchronous detail load. Each tune click cancels the previous handle
     * before replacing it, and cancel() cancels it too.
     */
    private Cancellable pendingTask;
    private ProgressDialogFragment progressDialog;
    protected VodasLane lane;
    protected int drawablePadding;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        private void onAssetsLoaded(View view, ArrayList it) {
            AssetNavigationHelper.openAsset(it, view.getContext());
            dismissProgress();
        }

        private void onLoadFailed(View view, ServiceException se) {
            dismissProgress();
            Snackbar.error(view.getContext(), LocalizedText.getUserText("1002002"));
        }

        @Override
        public void onClick(View v) {

            // With no technical tiles the click does nothing, since the first tile is the only
            // click target.
            VodasAsset vodasAsset = null;
            if (!AppUtils.isEmptyCollection(lane.getTechnicalTiles())) {

                vodasAsset = lane.getTechnicalTiles().get(0);
            }

            if (vodasAsset != null) {
                // The action match ignores case, and a null action falls to the else branch. The
                // view's context must be an Activity here, because the progress dialog is shown on
                // it.
                if ("ChannelTuneOpenApp".equalsIgnoreCase(lane.getAction())) {

                    Activity activity = (Activity) v.getContext();
                    showProgress(activity);
                    // Cancelling before reassigning keeps only one detail load running when the
                    // button is tapped repeatedly. Both callbacks dismiss the progress dialog,
                    // after opening the asset or before showing the error.
                    TaskCanceller.cancelIfPossible(pendingTask);

                    pendingTask = AssetNavigationHelper.loadAssetDetails(vodasAsset, (it) -> onAssetsLoaded(v, it), (error) -> onLoadFailed(v, error));

                } else {
                    NavigationHelper.open(v.getContext(), vodasAsset.getDetailsHref(), vodasAsset.getTitle());
                }
            }
        }
    };

    public ActionLane(VodasLane lane, String subtitle) {
        super(lane.getFormattedTitle(true), lane.getBackgroundColor(), getLaneImage(lane), subtitle);
        this.lane = lane;
    }

    /**
     * Takes the subtitle from the first tile's title. When there are no tiles or that title is
     * empty, a localized see-all label is used instead, so the button is still wired on bind even
     * though a click with no tiles does nothing.
     */
    public ActionLane(VodasLane lane) {
        super(lane.getFormattedTitle(true), lane.getBackgroundColor(), getLaneImage(lane), getLaneTitle(lane));
        this.lane = lane;

        // fall back to a generic label when there is no tile title
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = LocalizedText.getResourceText(StringResources.details_see_all);
        }
    }

    /**
     * A teaser as the first tile supplies its stage image. Any other first tile, or no tiles at
     * all, falls back to the lane's background image.
     */
    private static String getLaneImage(VodasLane lane) {

        return !AppUtils.isEmptyCollection(lane.getTechnicalTiles())
                && lane.getTechnicalTiles().get(0) instanceof VodasTeaser ? ((VodasTeaser) lane.getTechnicalTiles().get(0)).getStageImage() : lane.getBackgroundImage();
    }

    private static String getLaneTitle(VodasLane lane) {

        return !AppUtils.isEmptyCollection(lane.getTechnicalTiles())
                ? lane.getTechnicalTiles().get(0).getTitle() : "";
    }

    /**
     * Clearing the reference lets the next showProgress create a fresh dialog.
     */
    protected void dismissProgress() {

        if (progressDialog != null) {
            progressDialog.dismissProgress();
            progressDialog = null;
        }
    }

    /**
     * Returns this so the call can be chained after construction. The value takes effect on the
     * next bind.
     */
    public ActionLane setDrawablePadding(int drawablePadding) {
        this.drawablePadding = drawablePadding;
        return this;
    }

    /**
     * Reuses a dialog that is still showing, so repeated clicks do not stack dialogs. A reference
     * to an already dismissed dialog is dropped before a new one is shown.
     */
    protected void showProgress(Activity activity) {

        if (progressDialog != null) {

            if (!progressDialog.isDismissed()) {
                return;
            }

            dismissProgress();
        }

        progressDialog = new ProgressDialogFragment().showProgress(activity);
    }

    @Override
    public void cancel() {

        TaskCanceller.cancelIfPossible(pendingTask);
    }

    @Override
    public void onBindViewHolder(CarouselWithTitleViewHolder holder) {
        super.onBindViewHolder(holder);

        // The pixel padding between the title and its compound drawables; 0 by default.
        holder.title.setCompoundDrawablePadding(drawablePadding);

        // Clearing the listener explicitly stops a holder bound earlier from keeping a stale click
        // handler.
        if (!TextUtils.isEmpty(subtitle)) {
            holder.buttonLayout.setOnClickListener(clickListener);
        } else {
            holder.buttonLayout.setOnClickListener(null);
        }
    }
}
