package app.modules;

import app.core.ViewBuilderRegistry;
import app.lanes.HeaderModule;
import app.lanes.HeroPagerModule;

import de.meldalio.entertaintv.services.model.analytics.ati.UiContentType;
import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.AssetNavigationHelper;

import hu.sydator.commons.widgets.modular.Module;

import android.text.TextUtils;

/**
 * A lane of a structured page that brings its own tiles: a titled carousel of the tiles, or the
 * hero pager for a stage lane. Lanes that name a content action or a type of their own are left
 * to their loaders.
 */
public class ContentModule extends HeaderModule {

    public ContentModule(VodasLane lane) {
        super(lane.getFormattedTitle(true), lane.getBackgroundColor(), lane.getBackgroundImage(), null);
        setKey(lane.getFlexId());
        for (VodasAsset asset : lane.getTechnicalTiles()) {
            Module module = AssetNavigationHelper.createAssetModule(asset, false, 0, null, null, null, UiContentType.STRUCTURED_GRID, null);
            if (module != null) {
                addModule(module);
            }
        }
    }

    public static class Factory implements ViewBuilderRegistry.WidgetBuilder<VodasLane> {

        @Override
        public Module buildWidget(VodasLane lane) {
            if (lane.isStage()) {
                return new HeroPagerModule(lane.getTechnicalTiles(), lane.getTitle()).setName(lane.getTitle());
            }
            return new ContentModule(lane);
        }

        @Override
        public boolean canBuild(VodasLane lane) {
            return !AppUtils.isEmptyCollection(lane.getTechnicalTiles()) && TextUtils.isEmpty(lane.getLaneContentAction());
        }
    }
}
