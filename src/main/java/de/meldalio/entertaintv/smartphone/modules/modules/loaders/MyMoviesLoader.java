/*
 * Builds an ActionLane from a MyMovies page, with one AssetDetailsContentItem per asset. When the
 * page has a next page link, a MyMoviesPageLoader is appended as the last item. That loader
 * fetches the linked page, hands its items to the adapter and removes itself, chaining another
 * page loader when yet another link exists. Both loaders set reportVodasError, so a failing page
 * also flags a Vodas page error and notifies offline mode.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.loaders;

import de.meldalio.entertaintv.services.ServiceException;
import app.core.ServiceLocator;
import app.core.ViewBuilderRegistry;
import app.ui.holder.DeviceHolder;
import app.lanes.ActionLane;
import app.modules.AssetDetailsContentItem;
import app.resources.LayoutIds;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.page.VodasMyMoviesLane;

import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyMoviesLoader extends SyncLoader {

    private VodasLane lane;
    /**
     * Rebuilt on every getModules call.
     */
    private ActionLane laneModule;

    public MyMoviesLoader(VodasLane lane) {
        this.lane = lane;

        setRemoveOnFail(true);
        reportVodasError = true;
    }

    @Override
    public List<Module> getModules(DeviceHolder deviceHolder) throws ServiceException {
        laneModule = new ActionLane(lane);
        // The cast requires the content link to point at a MyMovies lane page.
        VodasMyMoviesLane page = (VodasMyMoviesLane) ServiceLocator.vodasService.getPage(lane.getLaneContentLink());

        for (VodasAssetDetailsContent item : page.getItems()) {
            laneModule.addModule(new AssetDetailsContentItem(item));
        }

        // An empty or null next page link ends paging.
        if (!TextUtils.isEmpty(page.getNextPage())) {
            laneModule.addModule(new MyMoviesPageLoader(page.getNextPage()));
        }
        return Collections.singletonList((Module) laneModule);
    }

    public static class MyMoviesLoaderFactory implements ViewBuilderRegistry.WidgetBuilder<VodasLane> {
        @Override
        public Module buildWidget(VodasLane contentItem) {
            return new MyMoviesLoader(contentItem);
        }

        @Override
        public boolean canBuild(VodasLane contentItem) {
            // Matches the lane type case-insensitively.
            return "MyMovies".equalsIgnoreCase(contentItem.getType());
        }
    }

    /**
     * Non-static inner class, so each page loader holds a reference to its MyMoviesLoader.
     */
    private class MyMoviesPageLoader extends SyncLoader {
        private String href;

        MyMoviesPageLoader(String href) {
            this.href = href;
            // Its own loading layout gives it a view type distinct from the full-lane loader.
            layoutResId = LayoutIds.module_loading_page;

            setRemoveOnFail(true);
            reportVodasError = true;
        }

        @Override
        public List<Module> getModules(DeviceHolder deviceHolder) throws ServiceException {
            VodasMyMoviesLane page = (VodasMyMoviesLane) ServiceLocator.vodasService.getPage(href);
            List<Module> pageItems = new ArrayList<>();

            for (VodasAssetDetailsContent asset : page.getItems()) {
                pageItems.add(new AssetDetailsContentItem(asset));
            }

            // Example: with three pages, the lane gets page one's items plus a loader, that loader
            // yields page two's items plus another loader, and the last loader yields page three's
            // items alone.
            if (!TextUtils.isEmpty(page.getNextPage())) {
                pageItems.add(new MyMoviesPageLoader(page.getNextPage()));
            }

            // A last page with no items returns an empty list, which SyncLoader treats as a
            // failure: the loader is removed and a Vodas page error is flagged.
            return pageItems;
        }
    }
}
