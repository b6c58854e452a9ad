/*
 * Builds the episode rows shown under a video's details. It picks the list to show from the
 * override content, a next page, or a season, series or detail page fetched from the Vodas
 * service, and falls back to the content it was given. Each episode becomes an
 * EpisodeDetailsModule followed by a spacer. A next page link adds an ExpandContentModule at the
 * end. If the shown episode is in the list, its row index is passed to an optional
 * PositionCallback before the modules are returned to SyncLoader.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.loaders;

import de.meldalio.entertaintv.services.ServiceException;
import app.core.ServiceLocator;
import app.detail.modules.PositionCallback;
import app.ui.holder.DeviceHolder;

import android.app.Activity;
import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasMultiAssetInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.smartphone.modules.modules.details.DetailsEmptyModule;
import de.meldalio.entertaintv.smartphone.modules.modules.details.EpisodeDetailsModule;
import de.meldalio.entertaintv.smartphone.modules.modules.details.ExpandContentModule;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import hu.sydator.commons.widgets.modular.Module;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EpisodesLoader extends SyncLoader {
    /**
     * The episode or season being shown. Its multi-asset links decide which page is fetched, and
     * its id marks the row that is reported to the listener.
     */
    private VodasAssetDetailsContent content;
    /**
     * Page number this loader stands for. Above zero it follows the next page link instead of
     * resolving the season, and getModules advances it once for each listed episode.
     */
    private int pageIndex;
    private Activity activity;
    private boolean expanded;
    /**
     * Optional preloaded content. It is used as the episode list only when it has at least one sub
     * asset, which saves a page request.
     */
    private VodasAssetDetailsContent overrideContent;
    private List<VodasProductSuggestion> productSuggestions;
    private WeakReference<PositionCallback> listener;

    public EpisodesLoader(Activity activity, VodasAssetDetailsContent content, int pageIndex, boolean expanded, VodasAssetDetailsContent overrideContent, List<VodasProductSuggestion> productSuggestions) {
        // Delegates to the shorter constructor, then records the override.
        this(activity, content, pageIndex, expanded, productSuggestions);
        this.overrideContent = overrideContent;
    }

    public EpisodesLoader(Activity activity, VodasAssetDetailsContent content, int pageIndex, boolean expanded, List<VodasProductSuggestion> productSuggestions) {
        this.content = content;
        this.pageIndex = pageIndex;
        this.activity = activity;
        this.expanded = expanded;
        this.productSuggestions = productSuggestions;

        // A failed load removes this row instead of showing the retry view.
        setRemoveOnFail(true);
    }

    @Override
    public List<Module> getModules(DeviceHolder deviceHolder) throws ServiceException {
        // Local list source that shadows the field of the same name. It stays null unless the
        // override or one of the page requests below supplies it.
        VodasAssetDetailsContent content = null;

        if (overrideContent != null && !AppUtils.isEmptyCollection(overrideContent.getMultiAssetInformation().getSubAssetDetails())) {
            content = overrideContent;
        }

        VodasMultiAssetInformation assetInformation = this.content.getMultiAssetInformation();

        // Branch order matters. A later page always follows the next page link, even when an
        // override was taken, while the season, series and detail lookups run only when no
        // override was set. Example: pageIndex 0 for an episode with a season link and no override
        // fetches the season page.
        if (pageIndex > 0 && assetInformation.getNextPageHref() != null) {
            String seasonHref = assetInformation.getNextPageHref();
            VodasAssetDetails details = (VodasAssetDetails) ServiceLocator.vodasService.getPage(seasonHref);

            content =  details.getContent();
        } else if (this.content.isEpisode() && content == null) {
            // The season link is preferred over the series link. With neither link, content stays
            // null and falls back to the field below.
            if (!TextUtils.isEmpty(assetInformation.getSeasonHref())) {
                VodasAssetDetails details = (VodasAssetDetails) ServiceLocator.vodasService.getPage(assetInformation.getSeasonHref());
                content = details.getContent();
            } else if (!TextUtils.isEmpty(assetInformation.getSeriesHref())) {
                VodasAssetDetails details = (VodasAssetDetails) ServiceLocator.vodasService.getPage(assetInformation.getSeriesHref());
                content = details.getContent();
            }
        } else if (this.content.isSeason() && content == null && !TextUtils.isEmpty(this.content.getContentInformation().getDetailPageHref())) {
            VodasAssetDetails details = (VodasAssetDetails) ServiceLocator.vodasService.getPage(this.content.getContentInformation().getDetailPageHref());
            content = details.getContent();
        }

        content = content != null ? content : this.content;

        List<Module> modules = new ArrayList<>();

        if (content == null) {
            return modules;
        }

        VodasMultiAssetInformation multiAssetInformation = content.getMultiAssetInformation();

        int position = -1;
        for (int i = 0; i < multiAssetInformation.getSubAssetDetails().size(); i++) {
            VodasAssetDetailsContent episode = multiAssetInformation.getSubAssetDetails().get(i);

            // Non-episode sub assets add no rows and do not advance pageIndex.
            if (episode.isEpisode()) {
                VodasAssetDetailsContent detail = this.content;
                // Example: pageIndex 0 with ten episodes in the list gives 10 to the expand module
                // below.
                pageIndex = pageIndex + 1;
                EpisodeDetailsModule episodeDetailsModule = new EpisodeDetailsModule(activity, episode, expanded, productSuggestions);

                if (detail.getContentInformation().getId().equalsIgnoreCase(episode.getContentInformation().getId())) {
                    // Each episode adds two modules, itself and a spacer, so its row index is
                    // the number of modules added so far.
                    position = modules.size();
                }

                modules.add(episodeDetailsModule);
                // Every episode row is followed by an empty spacer with the same tag as the expand
                // module.
                modules.add(new DetailsEmptyModule().setTag("tag_episode"));
            }
        }

        // Only a next page link on the listed content adds the expand module. It carries the
        // listed content and the advanced pageIndex.
        if (multiAssetInformation.getNextPageHref() != null) {
            modules.add(new ExpandContentModule(activity, content, pageIndex, expanded, productSuggestions).setTag("tag_episode"));
        }

        // The listener is called only when the shown episode was found and its weakly held
        // callback still exists. The call happens inside getModules, before SyncLoader inserts the
        // rows.
        if (listener != null && listener.get() != null && position != -1) {
            listener.get().onPositionSelected(position);
        }

        return modules;
    }

    /**
     * Wraps the callback in a WeakReference, so this loader does not keep it alive. A collected
     * callback is skipped.
     */
    public void setListener(PositionCallback listener) {
        this.listener = new WeakReference<>(listener);
    }
}
