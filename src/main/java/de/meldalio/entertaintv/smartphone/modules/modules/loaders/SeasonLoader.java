/*
 * Loads the season tabs for a series, season or episode detail page. getModules first picks the
 * series-level content: the given series details, the content itself if it is a series, or else
 * the page fetched by pageId. It then extends that content with its next seasons. It builds a
 * SeasonTabsModule with a preselected index worked out from the kind of content shown. If the
 * container has no season entries at its head, a DetailsEmptyModule is returned instead. onSuccess
 * reports to the tab listener that the tabs are loaded.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.loaders;

import app.core.ServiceLocator;
import app.details.AssetDetailsFragment;
import app.resources.LayoutIds;
import app.ui.holder.DeviceHolder;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.smartphone.modules.modules.details.DetailsEmptyModule;
import de.meldalio.entertaintv.smartphone.modules.modules.details.SeasonTabsModule;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.List;

public class SeasonLoader extends SyncLoader {
    private VodasAssetDetailsContent content;
    private VodasAssetDetailsContent seriesDetails;
    private AssetDetailsFragment.TabListener callback;
    private String pageId;

    public SeasonLoader(VodasAssetDetailsContent assetDetailsContent, AssetDetailsFragment.TabListener listener) {
        content = assetDetailsContent;
        callback = listener;
        setRemoveOnFail(true);

        // Uses the loading-seasons layout resource for this module.
        this.layoutResId = LayoutIds.module_loading_seasons;
    }

    public SeasonLoader(VodasAssetDetailsContent assetDetailsContent, String pageId, AssetDetailsFragment.TabListener listener) {
        this(assetDetailsContent, listener);
        this.pageId = pageId;
    }

    public SeasonLoader(VodasAssetDetailsContent assetDetailsContent, String pageId, AssetDetailsFragment.TabListener listener, VodasAssetDetailsContent seriesDetails) {
        this(assetDetailsContent, pageId, listener);
        this.seriesDetails = seriesDetails;
    }

    /**
     * Returns 0 when the episode or series data needed for matching is missing. Otherwise it
     * returns the one-based position of the season whose title equals the episode's season title,
     * or 1 when none matches.
     */
    private int findSeasonIndex() {
        if (!content.isEpisode() || content.getMultiAssetInformation() == null ||
                seriesDetails == null ||
                seriesDetails.getMultiAssetInformation() == null ||
                AppUtils.isEmptyCollection(seriesDetails.getMultiAssetInformation().getSubAssetDetails()))
            return 0;

        List<VodasAssetDetailsContent> seriesAssetDetails = seriesDetails.getMultiAssetInformation().getSubAssetDetails();

        for (int i = 0; i < seriesAssetDetails.size(); i++) {
            VodasAssetDetailsContent currentRecord = seriesAssetDetails.get(i);

            // Example: sub-assets [S1, S2, S3] with the episode's season title equal to S2's title
            // give 2.
            if (currentRecord.isSeason() && currentRecord.getContentInformation().getTitle()
                    .equals(content.getMultiAssetInformation().getSeasonTitle())) {
                return i + 1;
            }
        }

        return 1;
    }

    @Override
    public List<Module> getModules(DeviceHolder deviceHolder) throws ServiceException {
        List<Module> modules = new ArrayList<>();

        VodasAssetDetailsContent vodasAssetDetailsContent;

        // Series details are used only when they really are a series. The page fetch covers every
        // other case and may throw ServiceException.
        if (seriesDetails != null && seriesDetails.isSeries()) {
            vodasAssetDetailsContent = seriesDetails;
        } else if (content.isSeries()) {
            vodasAssetDetailsContent = content;
        } else {
            VodasAssetDetails vodasAssetDetails = (VodasAssetDetails) ServiceLocator.vodasService.getPage(pageId);
            vodasAssetDetailsContent = vodasAssetDetails.getContent();
        }

        if (vodasAssetDetailsContent.getMultiAssetInformation() != null) {
            String nextHref = vodasAssetDetailsContent.getMultiAssetInformation().getNextPageHref();
            // Runs before the tabs are built, so they see the added seasons.
            ServiceLocator.vodasService.addNextSeasons(vodasAssetDetailsContent, nextHref);
        }

        // Series get the module's default selection. Episodes use findSeasonIndex. Seasons use
        // their one-based position, or 0 when their id is not found.
        if (content.isSeries()) {
            modules.add(new SeasonTabsModule(vodasAssetDetailsContent, callback).setTag("tag_season_tab"));
        } else if (content.isEpisode()) {
            modules.add(new SeasonTabsModule(vodasAssetDetailsContent, callback, findSeasonIndex()).setTag("tag_season_tab"));
        } else if (content.isSeason() && vodasAssetDetailsContent.getMultiAssetInformation() != null) {
            int seasonIndex = 0;
            for (int i = 0; i < vodasAssetDetailsContent.getMultiAssetInformation().getSubAssetDetails().size(); i++)
                if (vodasAssetDetailsContent.getMultiAssetInformation().getSubAssetDetails().get(i).getContentInformation().getId().equalsIgnoreCase(content.getContentInformation().getId())) {
                    seasonIndex = i + 1;
                    break;
                }

            modules.add(new SeasonTabsModule(vodasAssetDetailsContent, callback, seasonIndex).setTag("tag_season_tab"));
        }

        // This check runs after the tabs are built. When it matches, the tab module is dropped and
        // only the empty placeholder is returned.
        if (vodasAssetDetailsContent.getMultiAssetInformation() == null ||
                vodasAssetDetailsContent.getMultiAssetInformation().getSubAssetDetails().size() <= 0 ||
                !vodasAssetDetailsContent.getMultiAssetInformation().getSubAssetDetails().get(0).isSeason()) {
            List<Module> detailsEmptyModules = new ArrayList<>();
            detailsEmptyModules.add(new DetailsEmptyModule());
            return detailsEmptyModules;
        }

        return modules;
    }

    @Override
    public void onSuccess() {
        // Tells the listener that loading finished.
        callback.onTabsLoaded();
    }
}
