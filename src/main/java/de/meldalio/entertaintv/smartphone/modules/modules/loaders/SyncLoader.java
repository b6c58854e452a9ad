/*
 * Runs getModules once in a CancellableAsyncTask and swaps this placeholder for the result. On
 * success, the modules go to the adapter's replaceModules and the loader then removes itself. On
 * failure, the loader is either removed or shows the retry view, the exception is logged, a Vodas
 * outage is optionally reported, and the onFailure hook is called. Subclasses cannot call
 * addLoadedModule, addLoadedModules or removeThisLoader, because those throw here; the task
 * reaches the ModuleLoader versions through SyncLoader.super.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.loaders;

import app.core.ServiceLocator;
import app.ui.holder.DeviceHolder;
import app.resources.StringResources;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.OfflineMode;
import de.meldalio.entertaintv.smartphone.modules.modules.error.NoModulesToRender;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import logging.Logger;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.CancellableAsyncTask;
import hu.sydator.commons.widgets.modular.Module;

import java.util.List;

/**
 * Abstract implementation for a loader which does only one chunk of loading
 * After the loading is finished, it replaces itself with the new content
 */
public abstract class SyncLoader extends ModuleLoader {

    /**
     * When true, a failed load removes this row; otherwise the row shows the retry view.
     */
    protected boolean removeOnFail = false;
    /**
     * When true, a null or empty result is turned into NoModulesToRender and takes the failure
     * path.
     */
    protected boolean throwForEmpty = true;

    /**
     * When true, a failure also sets the Vodas page error flag and notifies offline mode of a
     * Vodas outage.
     */
    protected boolean reportVodasError = false;

    @Override
    protected void addLoadedModule(Module loadedModule) {
        // Subclasses return their modules from getModules instead of inserting them directly.
        throw new UnsupportedOperationException("This is handled by the sync loader.");
    }

    @Override
    protected void addLoadedModules(List<Module> loadedModules) {
        throw new UnsupportedOperationException("This is handled by the sync loader.");
    }

    /**
     * Runs inside the task's call method. Anything it throws, including runtime exceptions, is
     * handed to the failure path.
     */
    public abstract List<Module> getModules(DeviceHolder deviceHolder) throws ServiceException;

    public boolean isRemoveOnFail() {
        return removeOnFail;
    }

    @Override
    public Cancellable fetch(final DeviceHolder deviceHolder) {
        return new CancellableAsyncTask<Void, Void, List<Module>>() {
            @Override
            public List<Module> call(Void... params) throws ServiceException {
                List<Module> loadedModules = getModules(deviceHolder);

                if (throwForEmpty) {
                    if (loadedModules == null || loadedModules.isEmpty()) {
                        throw new NoModulesToRender();
                    }
                }

                return loadedModules;
            }

            @Override
            public void onFailure(Exception e) {
                // SyncLoader.super is needed because this class's own removeThisLoader throws.
                if (SyncLoader.this.removeOnFail) {
                    SyncLoader.super.removeThisLoader();
                } else {
                    SyncLoader.this.showRefreshView(deviceHolder, LocalizedText.getResourceText(StringResources.error_tryagain));
                }
                Logger.logException(e);
                if (reportVodasError) {
                    Settings.setVodasPageError(true);
                    ServiceLocator.offlineMode.notifyOnGlobalScope(OfflineMode.OutageVodas);
                }
                // Qualified with SyncLoader.this because the task's own onFailure shadows the hook
                // of the same name.
                SyncLoader.this.onFailure(e);
            }

            @Override
            public void onSuccess(List<Module> result) {
                // replaceModules is given this loader and runs before it is removed, while
                // getAttachedAdapter is still non-null.
                SyncLoader.super.addLoadedModules(result);
                SyncLoader.super.removeThisLoader();
                SyncLoader.this.onSuccess();
            }
        }.executeAndReturn();
    }

    /**
     * Hook for subclasses, called after the failure handling above; empty by default.
     */
    public void onFailure(Exception e) {

    }

    /**
     * Hook for subclasses, called after the results were handed over and this loader was removed.
     */
    public void onSuccess() {

    }

    @Override
    protected void removeThisLoader() {
        // Removal is reserved for the callbacks inside fetch.
        throw new UnsupportedOperationException("This is handled by the sync loader.");
    }

    /**
     * Returns this so the call can be chained.
     */
    public ModuleLoader setRemoveOnFail(boolean removeOnFail) {
        this.removeOnFail = removeOnFail;
        return this;
    }
}
