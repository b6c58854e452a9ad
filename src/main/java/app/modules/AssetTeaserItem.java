/*
 * Shows a VodasAsset as a teaser tile and decides where a tap leads. The creator configures it
 * through chainable setters (content type, position offset, site id, image format) before it is
 * bound. Binding wires the click, works out the 1-based itemPosition, and sets titles,
 * accessibility text and the aspect ratio. Measuring loads the image. A tap picks one target from
 * a fixed order of checks and then reports a teaser-click analytics hit. That hit uses the
 * itemPosition stored at the last bind and the contentType given by the setter.
 */
package app.modules;

import app.ui.holder.VodAssetViewHolder;

import app.core.ServiceLocator;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.TeaserClickHitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.UiContentType;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasTeaser;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.activities.WebviewActivity;
import de.meldalio.entertaintv.smartphone.components.CustomGridModuleLayout;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Navigator;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.DrawableIds;
import app.resources.StringResources;

import app.detail.modules.ModuleProvider;

import ui.aspect.AspectRatioHelper;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class AssetTeaserItem extends Module<VodAssetViewHolder> implements ModuleProvider {

    private VodasAsset asset;
    private final boolean showBadge;
    /**
     * Subtracted from the holder position to get itemPosition, and also handed to the holder's
     * index badge.
     */
    private int positionOffset;
    /**
     * When null, no analytics hit is sent on click.
     */
    private UiContentType contentType;
    private AtiParameters.Level2SiteId siteId;
    /**
     * Set on each bind. With a holder position of 3 and an offset of 2 it becomes 3 + 1 - 2 = 2.
     */
    private int itemPosition;
    /**
     * Passed to the dual-source URL builder for non-audio assets, and stays null if setImageFormat
     * was never called.
     */
    private String imageFormat;

    public AssetTeaserItem(VodasAsset asset, boolean showBadge) {
        this.asset = asset;
        this.showBadge = showBadge;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String getTrackingKey() {
        // The asset id serves as the tracking key.
        return asset.getId();
    }

    /**
     * Checks run in order. A partner with a launch URL and a known external package opens that
     * link. A partner with no package shows an error. External details open in a webview as PDF or
     * page. A URL href opens a VODAS page. Anything else shows an error.
     */
    final private View.OnClickListener clickListener = view -> {
        VodasPartnerInformation partnerInformation = asset.getPartnerWithLaunchUrl();
        // The partner's launch URL is opened as an external link only when control metadata
        // returns a non-empty package id for that partner.
        if (partnerInformation != null && !TextUtils.isEmpty(ServiceLocator.serviceRegistry.getControlMetadata().getExternalPartnerPackageId(partnerInformation.getPartnerId()))) {
            AppUtils.openExternalLink(view.getContext(), partnerInformation.getPartnerId(), partnerInformation.getLaunchUrl());
        } else if (partnerInformation != null) {
            // A launch partner without a registered package gets the error message and no
            // navigation.
            Snackbar.message(view.getContext(), LocalizedText.getUserText("1002002"));
        } else if (asset.hasExternalDetails()){
            if (ServiceTools.isPdfUrl(asset.getDetailsHref())) {
                WebviewActivity.openPdf(view.getContext(), asset.getDetailsHref());
            } else {
                WebviewActivity.startUrl(view.getContext(), asset.getDetailsHref());
            }
        } else if (ServiceTools.isUrl(asset.getDetailsHref())) {
            Navigator.openVodasPage(view.getContext(), asset.getDetailsHref(), asset.getTitle());
        } else {
            Snackbar.message(view.getContext(), LocalizedText.getUserText("1002002"));
        }
        // Sent after every branch, including the error branches.
        sendTeaserClickHit(view.getContext());
    };

    private void sendTeaserClickHit(Context context) {
        if (contentType != null && ServiceLocator.analyticsService.ati().isEnabled()) {
            // Defaults to one column for layouts that are not CustomGridModuleLayout. The box id
            // is built from itemPosition and this column count.
            int columnCount = 1;
            if (getModuleLayout() instanceof CustomGridModuleLayout) {
                columnCount = ((CustomGridModuleLayout) getModuleLayout()).getCustomColumnCount(context);
            }
            ServiceLocator.analyticsService.ati().handleEvent(EventHit.TEASER_CLICK, new TeaserClickHitParameters(contentType, AtiParameters.getBoxId(itemPosition, columnCount), siteId, asset));
        }
    }

    @Override
    public void onBindViewHolder(VodAssetViewHolder holder) {
        holder.itemView.setOnClickListener(clickListener);
        // The badge index and the analytics box id both depend on this value, so it has to be
        // recomputed on every bind because holders are reused.
        itemPosition = holder.getPosition() + 1 - positionOffset;
        holder.updateIndexNumber(showBadge, positionOffset);
        if (asset instanceof VodasTeaser) {
            holder.setTitles(asset.getTitle(), ((VodasTeaser) asset).getSubtitle());
        } else {
            holder.setTitles(asset.getTitle(), null);
        }
        // A link description is given only when a launch partner exists. Otherwise null clears any
        // description left on a reused holder.
        holder.title.setContentDescription(asset.getPartnerWithLaunchUrl() != null ?
                LocalizedText.getFormattedContentDescription(StringResources.cd_link, KeyValue.ofSingle("title", asset.getTitle())) : null);
        // The ratio comes from the second part of the first-image pair, and onViewMeasured uses
        // the first part as the image source.
        holder.frameLayout.setAspect(asset.getFirstImage().second);
        holder.frameLayout.setAdjust(holder.moduleView.isVertical() ? AspectRatioHelper.Dimension.HEIGHT : AspectRatioHelper.Dimension.WIDTH);
    }

    @Override
    public VodAssetViewHolder onCreateViewHolder(ModuleView parent) {
        return new VodAssetViewHolder(parent);
    }

    @Override
    public void onViewMeasured(VodAssetViewHolder holder) {
        // Audio assets use the blended URL and ignore imageFormat. All other assets use the
        // dual-source URL with imageFormat.
        String imageUrl = asset.isAudio() ?
                ImageUrlBuilder.buildBlendedImageUrl(asset.getFirstImage().first, holder.image) :
                ImageUrlBuilder.buildDualSourceImageUrl(asset.getFirstImage().first,
                        imageFormat, holder.image);
        ImageLoader.load(imageUrl)
                .placeholder(DrawableIds.placeholder_vod)
                .into(holder.image);
    }

    /**
     * The setters return this for chaining. contentType and siteId are read at click time, and
     * positionOffset is read at bind time.
     */
    public AssetTeaserItem setContentType(UiContentType contentType) {
        this.contentType = contentType;
        return this;
    }

    public AssetTeaserItem setPositionOffset(int positionOffset) {
        this.positionOffset = positionOffset;
        return this;
    }

    public AssetTeaserItem setSiteId(AtiParameters.Level2SiteId siteId) {
        this.siteId = siteId;
        return this;
    }

    public AssetTeaserItem setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
        return this;
    }
}
