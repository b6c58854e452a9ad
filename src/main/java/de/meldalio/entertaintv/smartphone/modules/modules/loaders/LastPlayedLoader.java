/*
 * Builds the continue-watching lane by merging last-played VOD assets and bookmarked recordings
 * into one map from item to timestamp string. The map is ordered newest first by that string, and
 * each entry becomes a tile of the matching kind. getModules must run its steps in this order:
 * clear the shared map, fill it from both sources, sort, build the LaneCarouselModule, then append
 * the optional external teaser. Because a single lane is always returned, an empty history still
 * renders a lane instead of failing in SyncLoader.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.loaders;

import de.meldalio.entertaintv.services.ServiceException;
import app.core.ServiceLocator;
import app.core.ViewBuilderRegistry;
import app.ui.holder.DeviceHolder;
import app.lanes.ActionLane;
import app.lanes.LaneCarouselModule;
import app.modules.RecordingModule;
import app.modules.TeaserModule;
import app.modules.VodLastPlayedModule;

import android.app.Activity;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasLastPlayedAsset;
import de.meldalio.entertaintv.services.model.vodas.page.VodasLastPlayedLane;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import hu.sydator.commons.widgets.modular.Module;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * loads the elements from lastPlayed
 */
public class LastPlayedLoader extends SyncLoader {
    /**
     * Shared by the loading helpers and getModules. Keys are VodasLastPlayedAsset or
     * HuaweiPvrContent, and values are timestamp strings used only for ordering. It is cleared at
     * the start of each load so repeated fetches do not mix results.
     */
    private HashMap<Object, String> timestamps;
    private VodasLane lane;
    private boolean skipCache;

    public LastPlayedLoader(VodasLane lane) {
        timestamps = new HashMap<>();
        this.lane = lane;
        skipCache = false;

        setRemoveOnFail(true);
    }

    /**
     * Same as the single-argument constructor, but lets the caller choose the uncached page
     * request.
     */
    public LastPlayedLoader(VodasLane lane, boolean skipCache) {
        timestamps = new HashMap<>();
        this.lane = lane;
        this.skipCache = skipCache;

        setRemoveOnFail(true);
    }

    /**
     * adds pvr lastPlayed list
     */
    private void addBookmarkedPvrs() {

        // Receives the same clear timestamp that filters the VOD items below. A null result adds
        // nothing, and a key that is already present is overwritten.
        Map<HuaweiPvrContent, String> perList = ServiceLocator.huaweiService.pvr().getBookmarkedPvrs(ServiceLocator.sessionManager.isSessionActive(), Settings.getContinueWatchingClearTimestamp());
        if (perList != null) {
            timestamps.putAll(perList);
        }
    }

    private void addExternalTile(ActionLane lane) {
        if (this.lane.hasExternal()) {
            // Relies on the lane having at least one technical tile whenever hasExternal is true.
            // The teaser is added after all history tiles, so it always comes last.
            lane.addModule(new TeaserModule(this.lane.getTechnicalTiles().get(0), this.lane.getTitle()));
        }
    }

    /**
     * load page for the vod items in last played and store them in the map,
     * the exception is handled by the SyncLoader
     */
    private void loadLastPlayed() throws ServiceException {
        // skipCache selects the uncached request. The result is cast, so the content link must
        // point at a last-played lane page.
        final VodasLastPlayedLane lastPlayedPage = (VodasLastPlayedLane) (skipCache
                ? ServiceLocator.vodasService.getPageWithoutCache(this.lane.getLaneContentLink())
                : ServiceLocator.vodasService.getPage(this.lane.getLaneContentLink()));

        for (VodasLastPlayedAsset item : lastPlayedPage.getItems()) {
            // Only items played strictly after the last clear are kept; an item at exactly the
            // clear time is dropped. The stored value is the converted simplified string, which is
            // what the sort compares.
            if (item.getLastPlaybackTimestampInMillis() > Settings.getContinueWatchingClearTimestamp()) {
                timestamps.put(item, de.meldalio.entertaintv.services.util.Utils.convertExtendedFormatToSimplified(item.getLastPlaybackTimestamp()));
            }
        }
    }

    /**
     * Takes raw entries and casts their values to String. The arguments are swapped (e2 before e1)
     * to sort in descending order, so for values "0930" and "1015" the "1015" entry comes first.
     * The comparison is lexicographic, so string order matches time order only when both sources
     * use the same sortable format.
     */
    private static int compareEntriesByValue(Map.Entry e1, Map.Entry e2) {
        return ((String) e2.getValue()).compareTo(((String) e1.getValue()));
    }

    /**
     * sort by value desc
     */
    private Map<Object, String> sortByValueDesc(Map<Object, String> unsortedMap) {
        // A HashMap has no order, so the entries are sorted in a list and copied into a
        // LinkedHashMap, whose insertion order keeps the sort. Collections.sort is stable, so
        // equal timestamps stay in HashMap iteration order, which is not fixed.
        List<Map.Entry<Object, String>> list = new LinkedList<>(unsortedMap.entrySet());
        Collections.sort(list, (e1, e2) -> compareEntriesByValue(e1, e2));

        Map<Object, String> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<Object, String> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    @Override
    public List<Module> getModules(DeviceHolder deviceHolder) throws ServiceException {

        timestamps.clear();

        loadLastPlayed();

        addBookmarkedPvrs();
        Map<Object, String> sortedMap = sortByValueDesc(timestamps);

        // The carousel is told whether the merged map is empty before any tile is added to it.
        LaneCarouselModule laneModule = new LaneCarouselModule(lane, sortedMap.isEmpty());

        for (Map.Entry<Object, String> entry : sortedMap.entrySet()) {
            // Each entry gets the tile for its key type, and other key types are skipped. The
            // context cast requires the holder to belong to an Activity.
            if (entry.getKey() instanceof HuaweiPvrContent) {
                laneModule.addModule(new RecordingModule((Activity) deviceHolder.getContext(), (HuaweiPvrContent) entry.getKey()));
            }

            if (entry.getKey() instanceof VodasLastPlayedAsset) {
                laneModule.addModule(new VodLastPlayedModule((Activity) deviceHolder.getContext(), (VodasLastPlayedAsset) entry.getKey()));
            }
        }
        addExternalTile(laneModule);
        // A single-element list is never empty, so SyncLoader's empty check never fires for this
        // loader.
        return Collections.singletonList(laneModule);
    }

    public static class LastPlayedLoaderFactory implements ViewBuilderRegistry.WidgetBuilder<VodasLane> {
        @Override
        public boolean canBuild(VodasLane lane) {
            // Matches the lane type case-insensitively. Loaders built here use the cached page
            // request.
            return "LastPlayed".equalsIgnoreCase(lane.getType());
        }

        @Override
        public Module buildWidget(VodasLane lane) {
            return new LastPlayedLoader(lane);
        }
    }
}
