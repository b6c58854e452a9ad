/*
 * Builds a grid module from one page of an unstructured grid, turning each item into an asset
 * module through AssetNavigationHelper. The factory lets the view builder registry create it for
 * any grid whose item list is present.
 */
package app.modules;

import app.core.ViewBuilderRegistry;
import app.lanes.CarouselModule;

import de.meldalio.entertaintv.services.model.analytics.ati.UiContentType;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.services.model.vodas.page.VodasUnstructuredGrid;
import de.meldalio.entertaintv.smartphone.components.CustomGridModuleLayout;
import de.meldalio.entertaintv.smartphone.utils.AssetNavigationHelper;

import hu.sydator.commons.widgets.modular.Module;

/**
 * The items of one page of an unstructured grid, laid out as a grid.
 */
public class ListModule extends CarouselModule {

    public ListModule(VodasUnstructuredGrid grid) {
        super(new CustomGridModuleLayout());
        // The grid's flex id, as text, is the module key.
        setKey(String.valueOf(grid.getFlexId()));
        for (VodasAsset asset : grid.getItems()) {
            Module module = AssetNavigationHelper.createAssetModule(asset, true, 0, null, null, null, UiContentType.UNSTRUCTURED_GRID, null);
            // Items for which the helper returns no module are skipped, so the grid can have fewer
            // tiles than items.
            if (module != null) {
                addModule(module);
            }
        }
    }

    public static class Factory implements ViewBuilderRegistry.WidgetBuilder<VodasUnstructuredGrid> {

        @Override
        public Module buildWidget(VodasUnstructuredGrid grid) {
            return new ListModule(grid);
        }

        @Override
        public boolean canBuild(VodasUnstructuredGrid grid) {
            // Only a null list is refused; an empty list still builds an empty grid.
            return grid.getItems() != null;
        }
    }
}
