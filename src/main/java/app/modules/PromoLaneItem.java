/*
 * Shows a promo lane as an image, title and description card using the ad-lane layout. The card is
 * clickable only when the lane has buttons. A tap sends a promo teaser-click hit and then opens
 * the first button's details link under the lane title. The image also comes from the first
 * button's stage image and is loaded after measurement only when that image exists. siteId is set
 * by a chainable setter and is read at click time.
 */
package app.modules;

import app.core.ServiceLocator;

import app.ui.holder.ImageTitleDescriptionViewHolder;

import android.text.Spannable;
import android.view.View;

import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.ContainerDisplayType;
import de.meldalio.entertaintv.services.model.analytics.ati.TeaserClickHitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.UiContentType;
import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.NavigationHelper;

import app.resources.LayoutIds;

import app.detail.modules.ModuleProvider;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import de.meldalio.entertaintv.services.definition.AnalyticsService;

public class PromoLaneItem extends Module<ImageTitleDescriptionViewHolder> implements ModuleProvider {

    private final VodasLane lane;
    private AtiParameters.Level2SiteId siteId;

    public PromoLaneItem(final VodasLane lane) {
        this.lane = lane;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String getTrackingKey() {
        // The lane's flex id serves as the tracking key.
        return lane.getFlexId();
    }

    @Override
    public void onBindViewHolder(ImageTitleDescriptionViewHolder holder) {
        CharSequence formattedTitle = lane.getFormattedTitle(true);
        // A Spannable title keeps its own styling, so caps are forced only for plain text.
        holder.title.setAllCaps(!(formattedTitle instanceof Spannable));
        holder.title.setText(formattedTitle);
        holder.description.setText(lane.getText());
        // A lane without buttons gets a null listener, which also clears the listener on reused
        // holders and keeps get(0) in the click handler from running on an empty list.
        holder.itemView.setOnClickListener(!AppUtils.isEmptyCollection(lane.getButtons()) ? clickListener : null);
    }

    @Override
    public ImageTitleDescriptionViewHolder onCreateViewHolder(ModuleView parent) {
        return new ImageTitleDescriptionViewHolder(parent, LayoutIds.module_ad_lane);
    }

    final private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendPromoClickHit();
            // Only the first button is used, for both the target href and the image.
            NavigationHelper.open(view.getContext(), lane.getButtons().get(0).getDetailsHref(), lane.getTitle());
        }
    };

    private void sendPromoClickHit() {
        AnalyticsService analyticsService = ServiceLocator.analyticsService;
        if (analyticsService.ati().isEnabled()) {
            // The box id is always "1" with the unstructured-grid content type and promo display
            // type. siteId stays null unless setSiteId was called.
            analyticsService.ati().handleEvent(EventHit.TEASER_CLICK, new TeaserClickHitParameters(UiContentType.UNSTRUCTURED_GRID, "1", siteId, lane).setDisplayType(ContainerDisplayType.PROMO_TEASER));
        }
    }

    @Override
    public void onViewMeasured(ImageTitleDescriptionViewHolder holder) {
        // Each link in the chain is checked: the list, its emptiness, the first button and its
        // stage image. When any is missing, nothing is loaded and no placeholder is set.
        if (lane.getButtons() != null && !lane.getButtons().isEmpty() && lane.getButtons().get(0) != null && lane.getButtons().get(0).getStageImage() != null) {
            ImageLoader.load(ImageUrlBuilder.buildViewImageUrl(lane.getButtons().get(0).getStageImage(), holder.image)).into(holder.image);
        }
    }

    /**
     * Returns this for chaining, and the value is only read when a click sends the hit.
     */
    public PromoLaneItem setSiteId(AtiParameters.Level2SiteId siteId) {
        this.siteId = siteId;
        return this;
    }
}
