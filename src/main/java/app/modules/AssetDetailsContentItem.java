/*
 * Shows one asset-details content entry as a tile in a modular list. The holder is created by
 * onCreateViewHolder, and onBindViewHolder sets the title without a subtitle and fixes the frame
 * to 16:9. The image is loaded only in onViewMeasured, because the URL is built against the
 * measured image view. Taps are caught by a listener that does nothing, so the tile leads nowhere.
 */
package app.modules;

import app.ui.holder.VodAssetViewHolder;

import android.view.View;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;

import app.resources.DrawableIds;

import ui.aspect.AspectRatioHelper;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class AssetDetailsContentItem extends Module<VodAssetViewHolder> {

    private final VodasAssetDetailsContent details;

    public AssetDetailsContentItem(VodasAssetDetailsContent details) {
        this.details = details;
    }

    /**
     * Attached to the whole item view on every bind. Its handler is empty, so a tap is absorbed
     * and causes no navigation.
     */
    private final View.OnClickListener clickListener = view -> onItemClicked(view);

    private static void onItemClicked(View view) {
        // No action on click.
    }

    @Override
    public void onBindViewHolder(final VodAssetViewHolder holder) {
        holder.itemView.setOnClickListener(clickListener);
        holder.setTitles(details.getContentInformation().getTitle(), null);
        // The ratio is a fixed 16:9 here and does not come from the image itself.
        holder.frameLayout.setAspect(16f / 9f);
        // Vertical module views pass HEIGHT as the dimension to adjust, and all other views pass
        // WIDTH, so the 16:9 frame follows the module's scroll direction.
        holder.frameLayout.setAdjust(holder.moduleView.isVertical() ? AspectRatioHelper.Dimension.HEIGHT : AspectRatioHelper.Dimension.WIDTH);
    }

    @Override
    public VodAssetViewHolder onCreateViewHolder(ModuleView parent) {
        return new VodAssetViewHolder(parent);
    }

    @Override
    public void onViewMeasured(final VodAssetViewHolder holder) {
        // This runs after measurement because the URL builder takes holder.image and so needs its
        // size. placeholder_vod is shown while the image loads.
        ImageLoader.load(ImageUrlBuilder.buildViewImageUrl(details.getContentImageUrl(), holder.image))
                .placeholder(DrawableIds.placeholder_vod)
                .into(holder.image);
    }
}
