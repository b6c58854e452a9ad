/*
 * Shows a "related content" section for either a VOD asset or a live program, depending on which
 * constructor was used. getModules fetches recommendations once and keeps them in relatedResults,
 * then turns up to the configured maximum into SearchResultModules. These go into a carousel under
 * a localized title header. The view background is set when the holder is created and again each
 * time it is bound.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.loaders;

import app.core.ServiceLocator;
import app.lanes.CarouselModule;
import app.modules.SearchResultModule;
import app.modules.TitleWithActionModule;
import app.resources.ColorIds;
import app.resources.StringResources;
import app.resources.DimenResources;
import app.ui.holder.DeviceHolder;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResponse;
import de.meldalio.entertaintv.services.model.huawei.search.HuaweiSearchResult;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.components.CustomGridModuleLayout;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleLayoutManager;
import hu.sydator.commons.widgets.modular.ModuleView;

import java.util.ArrayList;
import java.util.List;

public class RelatedLoader extends SyncLoader {

    /**
     * When true, getModules does not fetch again. Interrupted requests leave it false, so a later
     * call retries.
     */
    private boolean loadFailed;
    private VodasAssetDetailsContent assetDetails = null;
    private HuaweiPlayBill playBill = null;
    /**
     * Cached across calls; a non-empty cache means no further fetch.
     */
    private final List<HuaweiSearchResult> relatedResults = new ArrayList<>();
    private final ModuleLayoutManager.ModuleLayout dividerLayout = new CustomGridModuleLayout().setDividers(DimenResources.detail_thumbnail_divider, 0);

    public RelatedLoader(VodasAssetDetailsContent currentAsset) {
        assetDetails = currentAsset;
        removeOnFail = true;
    }

    private void fetchRelated(int maxItems) {
        HuaweiSearchResponse response = null;

        try {
            // The VOD asset takes precedence over the live program. The theme's partner map is
            // optional and passed as null when there is no theme.
            if (assetDetails != null) {
                String partnerMap = assetDetails.getTheme() != null ? assetDetails.getTheme().getPartnerMap() : null;
                response = ServiceLocator.huaweiService.search().recommendationVod(assetDetails.getContentInformation().getId(), partnerMap, maxItems);

            } else if (playBill != null) {
                response = ServiceLocator.huaweiService.search().recommendationLive(playBill.getExternalContentCode(), playBill.getChannelid(), maxItems);
            }
        } catch (Exception e) {
            // Any exception is swallowed here. Only an interrupted ServiceException keeps further
            // attempts possible.
            if (e instanceof ServiceException && ((ServiceException) e).statusCode == ServiceException.StatusCode.INTERRUPTED) {
                loadFailed = false;
            } else {
                loadFailed = true;
            }
        }

        // A null or empty response leaves the cache empty, so getModules returns null.
        if (response != null && !response.getResults().isEmpty()) {
            relatedResults.addAll(response.getResults());
        }
    }

    @Override
    public List<Module> getModules(DeviceHolder deviceHolder) {

        int maxItems = ServiceLocator.serviceRegistry.getControlMetadata().getRelatedCarouselMaxItems();
        if (!loadFailed && ServiceTools.isEmpty(relatedResults)) {
            fetchRelated(maxItems);
        }

        // No results means no section, and null is returned rather than an empty list.
        if (AppUtils.isEmptyCollection(relatedResults)) return null;

        int backgroundColor = AppUtils.getBackgroundColor();

        List<Module> result = new ArrayList<>();
        List<Module> relatedModules = new ArrayList<>();

        // Shows at most maxItems items. For example, 12 results with a maximum of 8 give 8 cards.
        int size = Math.min(maxItems, relatedResults.size());

        // Clears the failure flag once results are in hand.
        loadFailed = false;
        for (int i = 0; i < size; i++) {
            HuaweiSearchResult item = relatedResults.get(i);
            relatedModules.add(new SearchResultModule(item));
        }

        // Empty only when maxItems is 0 or less; in that case null is returned.
        if (!relatedModules.isEmpty()) {
            String relatedTitle = LocalizedText.getResourceText(StringResources.details_related_content);
            // The title has no action. Its content description is built from the same title
            // through the "title" placeholder.
            result.add(new TitleWithActionModule(relatedTitle, null, null)
                    .setBackgroundColor(backgroundColor)
                    .setContentDescription(LocalizedText.getFormattedResource(StringResources.cd_detail_section_header, KeyValue.ofSingle("title", relatedTitle))));

            CarouselModule relatedModule = new CarouselModule(dividerLayout)
                    .setBackgroundColor(backgroundColor);
            relatedModule.addModules(relatedModules);
            result.add(relatedModule);

            return result;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder) {
        super.onBindViewHolder(holder);

        // Set on every bind as well as on creation.
        holder.view.setBackgroundResource(ColorIds.background);
    }

    @Override
    public DeviceHolder onCreateViewHolder(ModuleView moduleView) {
        DeviceHolder deviceHolder = super.onCreateViewHolder(moduleView);

        deviceHolder.view.setBackgroundResource(ColorIds.background);

        return deviceHolder;
    }

    /**
     * Live variant: recommendations are looked up by the program's external content code and
     * channel id.
     */
    public RelatedLoader(HuaweiPlayBill currentPlaybill) {
        playBill = currentPlaybill;
        removeOnFail = true;
    }
}
