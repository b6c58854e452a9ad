/*
 * Feeds a looping hero pager: each adapter position maps to an asset by modulo, and the bind step
 * picks the background image, optional logo, title and subtitle by asset type. Clicks go through
 * handleTuneClick. A tune click starts an asynchronous detail load that shows a progress
 * indicator, keeps its Cancellable in pendingLoad, and hides the progress on success or error.
 * Other clicks open a web view or navigate through the asset's or first button's href. Each click
 * is then reported as a teaser click when analytics is enabled, and dispose cancels the latest
 * pending load.
 */
package app.hero;

import app.core.ServiceLocator;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AnalyticsService;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.ContainerDisplayType;
import de.meldalio.entertaintv.services.model.analytics.ati.TeaserClickHitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.UiContentType;
import de.meldalio.entertaintv.services.model.vodas.VodasButton;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasBroadcast;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasTeaser;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.VikiApplication;
import de.meldalio.entertaintv.smartphone.activities.WebviewActivity;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.AssetNavigationHelper;
import de.meldalio.entertaintv.smartphone.utils.DeviceFlags;
import de.meldalio.entertaintv.smartphone.utils.NavigationHelper;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;

import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;

import app.lanes.HeroPagerModule;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

import java.util.ArrayList;
import java.util.List;

public class HeroPagerAdapter extends RecyclerView.Adapter<HeroPagerAdapter.HeroViewHolder> {

    /**
     * Image backend passed to ImageLoader.loadWith for teaser images; the broadcast and default
     * branches use ImageLoader.load without it.
     */
    private final ImageLoader.Backend imageLoader = VikiApplication.getDefaultLogger();
    /**
     * Kept by reference, not copied. It must be non-empty whenever positions are bound, because
     * getRealPosition and trackTeaserClick divide by its size.
     */
    private final List<VodasAsset> assets;
    /**
     * Click source tag; the value ChannelTuneOpenApp, compared ignoring case, sends every click
     * down the tune-load path.
     */
    private final String source;

    /**
     * Holds only the latest tune load. A new click overwrites it, and dispose hands this one to
     * TaskCanceller.cancelIfPossible.
     */
    private Cancellable pendingLoad;

    public HeroPagerAdapter(List<VodasAsset> assets, String source) {
        this.assets = assets;
        this.source = source;
    }

    /**
     * Navigates to the asset's own detail href, or failing that the first button's href, and shows
     * a debug snackbar when neither is present.
     */
    private void openAssetAction(Context context, VodasAsset asset) {
        VodasButton button = null;
        if (TextUtils.isEmpty(asset.getDetailsHref()) && (AppUtils.isEmptyCollection(asset.getButtons()) || TextUtils.isEmpty(asset.getButtons().get(0).getDetailsHref()))) {
            Snackbar.debug(context, "No action to handle");
        }
        else {
            String action = asset.getTitle();
            String href = null;

            if (!TextUtils.isEmpty(asset.getDetailsHref())) {
                href = asset.getDetailsHref();
            }
            else if (!AppUtils.isEmptyCollection(asset.getButtons())) {
                button = asset.getButtons().get(0);
                if(!TextUtils.isEmpty(button.getDetailsHref())) {
                    href = button.getDetailsHref();
                }
            }

            // For a TV detail target, the navigation argument becomes the id from the details
            // parameters of whichever object supplied the href; otherwise it stays the asset
            // title.
            if (!TextUtils.isEmpty(href) && NavigationAction.TV_DETAIL.getActionName().equals(href)) {
                action = (button != null) ? button.getDetailsParameters().getId(): asset.getDetailsParameters().getId();
            }

            if (!TextUtils.isEmpty(href)) {
                NavigationHelper.open(context, href, action);
            }
            else {
                Snackbar.debug(context, "Could not find any action to handle");
            }
        }
    }

    /**
     * Shows progress before starting the load because both callbacks hide it. The returned
     * Cancellable replaces the one held in pendingLoad.
     */
    private void loadTuneAsset(Context context, VodasAsset asset) {
        showLoading(context);

        Cancellable loading = AssetNavigationHelper.loadAssetDetails(asset,
                vodasAssets -> onTuneLoaded(context, vodasAssets),
                serviceException -> onTuneError(context, serviceException)
        );
        pendingLoad = loading;
    }

    /**
     * Picks one action per click in a fixed order: tune source or tune href first, then an
     * external first button, then external asset details, then ordinary navigation.
     */
    private void handleTuneClick(Context context, VodasAsset asset) {

        boolean isTuneEvent = false;
        boolean isExternalLink = false;

        // A null or empty button list makes these lookups throw; the catch leaves the flag false
        // so the click falls through to the later branches.
        try {
            isTuneEvent = "tune".equalsIgnoreCase(asset.getButtons().get(0).getDetailsHref());
        }
        catch (Exception e) {
        }

        try {
            // The external case needs both the external rel and a non-empty href on the first
            // button.
            isExternalLink = "external".equalsIgnoreCase(asset.getButtons().get(0).getDetailsRel()) && !TextUtils.isEmpty(asset.getButtons().get(0).getDetailsHref());
        }
        catch (Exception e) {
        }

        if ("ChannelTuneOpenApp".equalsIgnoreCase(source) || isTuneEvent) {
            loadTuneAsset(context, asset);
        }
        else if (isExternalLink) {
            WebviewActivity.startUrl(context, asset.getButtons().get(0).getDetailsHref());
        }
        else if (asset.hasExternalDetails()) {
            WebviewActivity.startUrl(context, asset.getDetailsHref());
        }
        else {
            openAssetAction(context, asset);
        }

        // Runs after every branch, including the asynchronous tune load, so the click is tracked
        // before any load finishes.
        trackTeaserClick(asset);
    }

    private void hideLoading(Context context) {
        AppUtils.hideProgress(context);
    }

    private void onTuneLoaded(Context context, ArrayList<Object> assets) {
        hideLoading(context);
        AssetNavigationHelper.openAsset(assets, context);
    }

    /**
     * The exception is not inspected, so the user sees the same localized error text for any
     * failure.
     */
    private void onTuneError(Context context, ServiceException serviceException) {
        hideLoading(context);
        Snackbar.error(context, LocalizedText.getUserText("1002002"));
    }

    private void onItemClicked(VodasAsset asset, View v) {
        handleTuneClick(v.getContext(), asset);
    }

    private void trackTeaserClick(VodasAsset asset) {
        // Gives the 1-based position of the first equal asset, e.g. index 3 of 5 gives 4; an asset
        // not in the list gives -1 % 5 + 1 = 0.
        int itemIndex = (assets.indexOf(asset) % assets.size()) + 1;
        AnalyticsService analytics = ServiceLocator.analyticsService;

        // Nothing is sent while the analytics channel is disabled.
        if (analytics.ati().isEnabled()) {

            TeaserClickHitParameters parameters = new TeaserClickHitParameters(
                    UiContentType.STAGE,
                    AtiParameters.getBoxId(itemIndex, 1),
                    AtiParameters.Level2SiteId.START_PAGE,
                    asset
            ).setDisplayType(ContainerDisplayType.STAGE_TEASER);

            analytics.ati().handleEvent(EventHit.TEASER_CLICK, parameters);
        }
    }

    private void showLoading(Context context) {
        AppUtils.showProgress(context);
    }

    /**
     * Cancels only the load currently held; pendingLoad is null until the first tune click.
     */
    public void dispose() {
        TaskCanceller.cancelIfPossible(pendingLoad);
    }

    /**
     * Maps a looping adapter position to an asset index, e.g. 3 assets and position 7 give 1.
     */
    public int getRealPosition(int position) {
        return position % assets.size();
    }

    @Override
    public void onBindViewHolder(HeroViewHolder holder, int positionInAdapter) {
        Resources resources = holder.itemView.getContext().getResources();
        DisplayMetrics config = resources.getDisplayMetrics();

        // Tablets use no gradient margin.
        int gradientMargin = AppUtils.isTablet() ? 0 : resources.getDimensionPixelSize(DimenResources.module_hero_gradient_margin);
        int width = config.widthPixels;
        // Height is the smaller of the screen height and width times the pager ratio minus the
        // margin. For example, width 1000, ratio 0.5 and margin 20 give 480 on an 1800-pixel-tall
        // screen. The same size is requested in the background image URL.
        int height = Math.min(config.heightPixels, (int)(width * HeroPagerModule.getPagerHeightRatio()) - gradientMargin);
        VodasAsset asset = assets.get(getRealPosition(positionInAdapter));

        ImageView backgroundImage = holder.backgroundImage;
        ImageView logoImage = holder.logoImage;
        TextView titleView = holder.titleView;
        TextView subtitleView = holder.subtitleView;

        // Holders are recycled, so visibility is reset here, and each branch shows the logo only
        // when it has one.
        logoImage.setVisibility(View.GONE);
        subtitleView.setVisibility(asset instanceof VodasTeaser ? View.VISIBLE : View.GONE);

        // A fresh listener on each bind captures this position's asset and replaces the one left
        // by an earlier binding.
        holder.itemView.setOnClickListener(v -> {
            onItemClicked(asset, v);
        });

        String imageUrl = asset.getImage();
        String title = asset.getTitle();

        // Also decides the title rule at the end: broadcasts always show their own title.
        final boolean isBroadcast = asset instanceof VodasBroadcast;

        if (isBroadcast) {
            VodasBroadcast broadcast = (VodasBroadcast)asset;

            // Broadcasts always show the channel logo, formatted through ChannelHelper.
            logoImage.setVisibility(View.VISIBLE);

            // Image.
            ImageLoader.load(ImageUrlBuilder.buildColoredImageUrl(imageUrl, width, height, asset.getType()))
                    .into(backgroundImage);

            // Logo.
            ImageLoader.load(ChannelHelper.formatText(broadcast.getChannelLogo()))
                    .into(logoImage);
        }
        else if (asset instanceof VodasTeaser) {
            VodasTeaser vodasTeaser = (VodasTeaser)asset;

            // The partner logo loads only when its value is a URL; otherwise the logo stays hidden
            // from the reset above.
            if (ServiceTools.isUrl(vodasTeaser.getStagePartnerLogoImage())) {
                logoImage.setVisibility(View.VISIBLE);
                int logoWidth = resources.getDimensionPixelSize(DimenResources.module_hero_partner_logo_width);
                int logoHeight = resources.getDimensionPixelSize(DimenResources.module_hero_partner_logo_height);

                // Load the scaled logo image.
                ImageLoader.loadWith(ImageUrlBuilder.buildScaledImageUrl(vodasTeaser.getStagePartnerLogoImage(), logoWidth, logoHeight), imageLoader)
                        .placeholder(DrawableIds.placeholder_channel)
                        .into(logoImage);
            }

            // Prefer the wide poster without title, then the stage image.
            String posterWideNoTitle = vodasTeaser.getImagePosterWideNoTitle();
            // When both of these are empty, the asset's default image is kept.
            if (!TextUtils.isEmpty(posterWideNoTitle)) {
                imageUrl = posterWideNoTitle;
            }
            else if (!TextUtils.isEmpty(vodasTeaser.getStageImage())) {
                imageUrl = vodasTeaser.getStageImage();
            }

            // Image.
            ImageLoader.loadWith(ImageUrlBuilder.buildColoredImageUrl(imageUrl, width, height, asset.getType()), imageLoader)
                    .into(backgroundImage);

            // Title.
            if (!TextUtils.isEmpty(vodasTeaser.getStageTitle())) {
                // The stage title reaches the view only when the series-and-title rule below does
                // not apply.
                title = vodasTeaser.getStageTitle();
            }

            CharSequence subtitle = vodasTeaser.getFormattedSubtitle(true);
            // Plain subtitles are shown in capitals; spannable ones are left as formatted.
            subtitleView.setAllCaps(!(subtitle instanceof Spannable));
            AppUtils.setTextOrHide(subtitleView, subtitle);
        }
        else {
            // Prefer the image without title.
            String posterWideNoTitle = asset.getImagePosterWideNoTitle();

            // Image.
            ImageLoader.load(ImageUrlBuilder.buildColoredImageUrl(!TextUtils.isEmpty(posterWideNoTitle) ? posterWideNoTitle : imageUrl, width, height, asset.getType()))
                    .into(backgroundImage);
        }


        // Non-broadcast assets with both a series title and a title show them joined, e.g. Series
        // - Episode, overriding any stage title.
        if (!isBroadcast && !TextUtils.isEmpty(asset.getSeriesTitle()) && !TextUtils.isEmpty(asset.getTitle())) {
            AppUtils.setTextOrHide(titleView, asset.getSeriesTitle() + " - " + asset.getTitle());
        } else {
            AppUtils.setTextOrHide(titleView, title);
        }
    }

    @Override
    public HeroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView attaches the item view itself.
        return new HeroViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.hero_pager, parent, false));
    }

    @Override
    public int getItemCount() {
        // Returns no items for an empty list, one non-looping item for a single asset, and the
        // exact count on devices flagged as list-size limited. Otherwise it returns
        // Integer.MAX_VALUE so the pager scrolls as if endless, and getRealPosition folds each
        // position back into the list.
        if (AppUtils.isEmptyCollection(assets))
            return 0;

        if (assets.size() == 1)
            return 1;

        if (DeviceFlags.isListSizeLimited())
            return assets.size();

        return Integer.MAX_VALUE;
    }

    static class HeroViewHolder extends RecyclerView.ViewHolder {
        ImageView backgroundImage;
        ImageView logoImage;
        TextView titleView;
        TextView subtitleView;

        /**
         * Looks each child view up once per inflated item, so binds avoid repeated findViewById
         * calls.
         */
        public HeroViewHolder(View itemView) {
            super(itemView);
            this.backgroundImage = itemView.findViewById(ViewIds.imageView);
            this.logoImage = itemView.findViewById(ViewIds.imageViewLogo);
            this.titleView = itemView.findViewById(ViewIds.textViewTitle);
            this.subtitleView = itemView.findViewById(ViewIds.textViewSpecial);
        }
    }

}
