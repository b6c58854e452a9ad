/*
 * Loads the watchlist lane from its content link and shows each watchlist asset as an
 * AssetDetailsItem inside one SimpleLane. A nested factory builds this loader for lanes whose type
 * is "Watchlist".
 */
package de.meldalio.entertaintv.smartphone.modules.modules.loaders;

import de.meldalio.entertaintv.services.ServiceException;
import app.core.ServiceLocator;
import app.core.ViewBuilderRegistry;
import app.lanes.HeaderModule;
import app.lanes.SimpleLane;
import app.modules.AssetDetailsItem;
import app.ui.holder.DeviceHolder;

import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.services.model.vodas.VodasWatchlistLaneContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.util.ServiceTools;

import hu.sydator.commons.widgets.modular.Module;

import java.util.Collections;
import java.util.List;

public class WatchlistLoader extends SyncLoader {

    private VodasLane lane;
    private int startIndex;

    public WatchlistLoader(VodasLane lane) {
        this.lane = lane;
        setRemoveOnFail(true);
    }

    @Override
    public List<Module> getModules(DeviceHolder deviceHolder) throws ServiceException {
        VodasWatchlistLaneContent laneContent = ServiceLocator.vodasService.bookmark().getWatchlistLaneContent(lane.getLaneContentLink());

        // An empty watchlist yields null rather than an empty lane.
        if (ServiceTools.isEmpty(laneContent.getItems())) {
            return null;
        }

        HeaderModule watchlistModule = new SimpleLane(this.lane);
        // The lane's scroll is set from startIndex.
        watchlistModule.setScroll(startIndex);

        for (VodasAssetDetailsContent asset : laneContent.getItems()) {
            AssetDetailsItem detailsItem = new AssetDetailsItem(asset);
            watchlistModule.addModule(detailsItem);
        }

        return Collections.singletonList((Module) watchlistModule);
    }

    public static class WatchlistFactory implements ViewBuilderRegistry.WidgetBuilder<VodasLane> {

        @Override
        public Module buildWidget(VodasLane input) {
            return new WatchlistLoader(input);
        }

        @Override
        public boolean canBuild(VodasLane input) {
            // Matches on the lane type, compared without regard to case.
            return "Watchlist".equalsIgnoreCase(input.getType());
        }
    }
}
