/*
 * Binds the poster header of a VOD detail screen: it sizes a status-bar spacer and the poster's
 * top margin from the top window inset, and it shows a watch-progress bar. The progress bar is
 * shown only for logged-in users on a movie, using the local bookmark for this content. The poster
 * image is loaded in onViewMeasured, because the scaled image URL needs the view's measured width
 * and height.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import app.core.ServiceLocator;
import app.resources.ColorIds;
import app.resources.DrawableIds;

import app.detail.modules.DetailsModule;

import viewholders.PosterViewHolder;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;

import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;

import hu.sydator.commons.widgets.modular.ModuleView;

public class AssetDetailsPosterModule extends DetailsModule<PosterViewHolder> {

    public AssetDetailsPosterModule(VodasAssetDetailsContent vodasAssetDetailsContent) {
        super();
        this.details = vodasAssetDetailsContent;
    }

    @Override
    public void onBindViewHolder(PosterViewHolder holder) {
        final boolean isLoggedIn = ServiceLocator.authManager.isLoggedIn();

        // The poster and its children are hidden from accessibility services.
        holder.rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        AppUtils.setViewHeight(holder.statusBarSpacer, WindowInsetsHolder.getInstance().getTopInset());
        // On a tablet the spacer is hidden and, as below, the poster gets no top margin; on a
        // phone both are set from the top inset.
        holder.statusBarSpacer.setVisibility(AppUtils.isTablet() ? View.GONE : View.VISIBLE);

        if (!isLoggedIn || !details.isMovie()) {
            holder.progressBar.setVisibility(View.GONE);

        } else {
            VodasService service = ServiceLocator.vodasService;
            LocalPlayerBookmarkItem bookmarkItem = service.bookmark().getBookmark(details.getContentInformation().getId());
            int rounded = details.getContentInformation().getBookmarkProgressRounded(bookmarkItem);
            // A rounded progress of 0, for example when there is no bookmark, hides the bar; any
            // other value is drawn on a 0–100 scale.
            if (rounded == 0) {
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.progressBar.setMax(100);
                holder.progressBar.setProgress(rounded);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        }

        // The tint is looked up through AgeRatingOverride, with the theme's accentDarker color
        // passed as the default.
        holder.progressBar.setProgressTintList(ColorStateList.valueOf(
                AgeRatingOverride.getInstance().getValueOrDefault(
                        holder.getContext().getColor(ColorIds.accentDarker))));

        int margin = AppUtils.isTablet() ? 0 : WindowInsetsHolder.getInstance().getTopInset();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.posterImage.getLayoutParams();
        layoutParams.topMargin = margin;
    }

    @Override
    public PosterViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new PosterViewHolder(moduleView);
    }

    @Override
    public void onViewMeasured(PosterViewHolder holder) {
        int width = holder.posterImage.getWidth();
        int height = holder.posterImage.getHeight();

        // Uses the measured poster size so the requested image is scaled to the view, with a VOD
        // placeholder shown until it loads.
        ImageLoader.load(ImageUrlBuilder.buildScaledImageUrl(details.getContentImageUrl(), width, height))
                .placeholder(DrawableIds.placeholder_vod)
                .into(holder.posterImage);
    }
}
