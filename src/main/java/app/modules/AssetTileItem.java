/*
 * Shows a VodasAsset as a tile that always opens its VODAS detail page when tapped. The creator
 * sets the content type, position offset, site id and image format through chainable setters.
 * Binding stores the 1-based itemPosition, wires the click and sets titles built by
 * RecordingDisplayUtils, adding the episode label only when showSubtitle is set. It also sets the
 * aspect ratio through the frame's aspect delegate. A tap first reports a teaser-click hit tagged
 * with the TILE display type and then navigates.
 */
package app.modules;

import app.ui.holder.VodAssetViewHolder;

import app.core.ServiceLocator;

import android.content.Context;
import android.view.View;

import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.ContainerDisplayType;
import de.meldalio.entertaintv.services.model.analytics.ati.TeaserClickHitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.UiContentType;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.smartphone.components.CustomGridModuleLayout;
import de.meldalio.entertaintv.smartphone.utils.Navigator;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.RecordingDisplayUtils;

import app.resources.DrawableIds;

import ui.aspect.AspectRatioHelper;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class AssetTileItem extends Module<VodAssetViewHolder> {

    private VodasAsset asset;
    /**
     * Fixed at construction. It decides whether the episode label is shown as the second title
     * line.
     */
    private boolean showSubtitle;
    private boolean showBadge;
    /**
     * Subtracted from the holder position to give itemPosition, and passed to the index badge.
     */
    private int positionOffset;
    /**
     * When null, clicks navigate without sending an analytics hit.
     */
    private UiContentType contentType;
    private AtiParameters.Level2SiteId siteId;
    private int itemPosition;
    /**
     * Passed to the image URL builder, and null unless setImageFormat was called.
     */
    private String imageFormat;

    public AssetTileItem(VodasAsset asset, boolean showBadge, boolean showSubtitle) {
        this.asset = asset;
        this.showBadge = showBadge;
        this.showSubtitle = showSubtitle;
    }

    private View.OnClickListener clickListener = view -> onItemClicked(view);

    private void onItemClicked(View view) {
        // The hit is sent before navigation, so it goes out even though the page change follows.
        sendTeaserClickHit(view.getContext());
        // This opens the details href directly, without checking whether it is a URL.
        Navigator.openVodasPage(view.getContext(), asset.getDetailsHref(), asset.getTitle());
    }

    private void sendTeaserClickHit(Context context) {
        if (contentType != null && ServiceLocator.analyticsService.ati().isEnabled()) {
            // Non-grid layouts count as one column. The box id combines itemPosition with the
            // grid's custom column count for the context.
            int columnCount = 1;
            if (getModuleLayout() instanceof CustomGridModuleLayout) {
                columnCount = ((CustomGridModuleLayout) getModuleLayout()).getCustomColumnCount(context);
            }
            ServiceLocator.analyticsService.ati()
                    .handleEvent(EventHit.TEASER_CLICK, new TeaserClickHitParameters(contentType, AtiParameters.getBoxId(itemPosition, columnCount), siteId, asset).setDisplayType(ContainerDisplayType.TILE));
        }
    }

    @Override
    public void onBindViewHolder(VodAssetViewHolder holder) {
        // Example: a holder position of 5 with an offset of 1 gives 5 + 1 - 1 = 5. This is
        // recomputed on each bind because holders are reused.
        itemPosition = holder.getPosition() + 1 - positionOffset;
        holder.itemView.setOnClickListener(clickListener);
        holder.updateIndexNumber(showBadge, positionOffset);
        if (showSubtitle) {
            // Both lines come from RecordingDisplayUtils rather than the raw asset title.
            holder.setTitles(RecordingDisplayUtils.getDisplayTitle(asset), RecordingDisplayUtils.getEpisodeLabel(asset));
        } else {
            holder.setTitles(RecordingDisplayUtils.getDisplayTitle(asset), null);
        }
        // The ratio is taken from the second part of the first-image pair, whose first part is the
        // image source used in onViewMeasured.
        holder.frameLayout.getAspectAwareDelegate().setAspectRatio(asset.getFirstImage().second);
        // Vertical module views make HEIGHT the dominant dimension, and the others make it WIDTH.
        holder.frameLayout.getAspectAwareDelegate().setDominantDimension(holder.moduleView.isVertical() ? AspectRatioHelper.Dimension.HEIGHT : AspectRatioHelper.Dimension.WIDTH);
    }

    @Override
    public VodAssetViewHolder onCreateViewHolder(ModuleView parent) {
        return new VodAssetViewHolder(parent);
    }

    @Override
    public void onViewMeasured(VodAssetViewHolder holder) {
        // Loaded only after measurement because the URL builder takes holder.image. Unlike the
        // teaser, audio assets get no separate URL here.
        ImageLoader.load(ImageUrlBuilder.buildDualSourceImageUrl(asset.getFirstImage().first, imageFormat, holder.image))
                .placeholder(DrawableIds.placeholder_vod)
                .into(holder.image);
    }

    /**
     * The setters return this for chaining. contentType and siteId are read when a click happens.
     */
    public AssetTileItem setContentType(UiContentType contentType) {
        this.contentType = contentType;
        return this;
    }

    public AssetTileItem setPositionOffset(int positionOffset) {
        this.positionOffset = positionOffset;
        return this;
    }

    public AssetTileItem setSiteId(AtiParameters.Level2SiteId siteId) {
        this.siteId = siteId;
        return this;
    }

    public AssetTileItem setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
        return this;
    }
}
