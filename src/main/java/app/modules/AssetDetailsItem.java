/*
 * Shows one asset-details content entry as a 16:9 tile that opens that content's own page when
 * tapped. onBindViewHolder wires the click, sets the title without a subtitle and fixes the frame
 * ratio. onViewMeasured loads the image once the image view has a size, because the URL is built
 * from that view. The click handler reads the detail link and title from the same content
 * information that supplies the displayed title.
 */
package app.modules;

import app.ui.holder.VodAssetViewHolder;

import android.view.View;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.smartphone.utils.Navigator;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;

import app.resources.DrawableIds;

import ui.aspect.AspectRatioHelper;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class AssetDetailsItem extends Module<VodAssetViewHolder> {

    private VodasAssetDetailsContent details;

    public AssetDetailsItem(VodasAssetDetailsContent details) {
        this.details = details;
    }

    /**
     * One listener instance is shared across binds and attached to the whole item view.
     */
    private View.OnClickListener clickListener = view -> onItemClicked(view);

    private void onItemClicked(View view) {
        // The href and title are read when the tap happens, not when the item is bound. Navigation
        // opens the content's detail page under the same title that is shown on the tile.
        Navigator.openVodasPage(view.getContext(), details.getContentInformation().getDetailPageHref(), details.getContentInformation().getTitle());
    }

    @Override
    public void onBindViewHolder(final VodAssetViewHolder holder) {
        holder.itemView.setOnClickListener(clickListener);
        holder.setTitles(details.getContentInformation().getTitle(), null);
        holder.frameLayout.setAspect(16f / 9f);
        // Vertical module views adjust the HEIGHT dimension and the others adjust WIDTH, keeping
        // the fixed 16:9 frame.
        holder.frameLayout.setAdjust(holder.moduleView.isVertical() ? AspectRatioHelper.Dimension.HEIGHT : AspectRatioHelper.Dimension.WIDTH);
    }

    @Override
    public VodAssetViewHolder onCreateViewHolder(ModuleView parent) {
        return new VodAssetViewHolder(parent);
    }

    @Override
    public void onViewMeasured(final VodAssetViewHolder holder) {
        // Deferred until measurement because the image URL depends on the measured size of
        // holder.image.
        ImageLoader.load(ImageUrlBuilder.buildViewImageUrl(details.getContentImageUrl(), holder.image))
                .placeholder(DrawableIds.placeholder_vod)
                .into(holder.image);
    }
}
