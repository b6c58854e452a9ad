/*
 * Base class for placeholder rows in a ModuleAdapter. A placeholder shows a loading layout, starts
 * work through fetch, and later hands its results to the adapter in its own place. The single
 * cancellable field ties the row's lifecycle to that work: attaching starts a fetch, and
 * detaching, removal or cancel stop it. SyncLoader subclasses start a fetch only when none is held
 * and keep it running while off screen. Other loaders cancel and restart on every attach. The
 * retry button shown by showRefreshView starts a new fetch for the same holder.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.loaders;

import app.ui.holder.DeviceHolder;
import app.resources.LayoutIds;
import app.resources.StringResources;

import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;
import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import android.view.View;

import module.adapter.ModuleAdapter;

import java.util.List;

public abstract class ModuleLoader extends Module<DeviceHolder> {

    /**
     * Handle of the running fetch. Null means none is held, which is the condition that lets a
     * SyncLoader fetch on its next attach.
     */
    private Cancellable cancellable;

    /**
     * Subclasses may change this in their constructor, before a holder is created. It selects both
     * the inflated layout and the view type.
     */
    protected int layoutResId = LayoutIds.module_loading;

    /**
     * Does nothing when the loader is no longer attached, so results that arrive after removal are
     * dropped.
     */
    protected void addLoadedModule(Module loadedModule) {
        if (getAttachedAdapter() != null) {
            getAttachedAdapter().moveModule(this, loadedModule);
        }
    }

    protected void addLoadedModules(List<Module> loadedModules) {
        if (getAttachedAdapter() != null) {
            getAttachedAdapter().replaceModules(this, loadedModules);
        }
    }

    /**
     * Loaders can use different layouts, so the module type also reflects the actual layout
     */
    @Override
    public int getItemViewType() {
        // Multiplies so that equal base types with different layouts differ. Example: base type 2
        // with layout id 100 gives 200.
        return super.getItemViewType() * layoutResId;
    }

    /**
     * Despite its name, this also makes the loading view visible. Each view is null-checked, so a
     * layout without one of them still works.
     */
    protected void hideRefreshView(DeviceHolder deviceHolder) {
        if (deviceHolder.loadingView != null) {
            deviceHolder.loadingView.setVisibility(View.VISIBLE);
        }
        if (deviceHolder.refreshView != null) {
            deviceHolder.refreshView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRemovedFromAdapter(ModuleAdapter adapter) {
        super.onRemovedFromAdapter(adapter);
        // Removal stops pending work and clears the handle, so the task does not outlive the row.
        TaskCanceller.cancelIfPossible(cancellable);
        cancellable = null;
    }

    public void cancel() {
        TaskCanceller.cancelIfPossible(cancellable);
        cancellable = null;
    }

    protected void removeThisLoader() {
        if (getAttachedAdapter() != null) {
            getAttachedAdapter().removeModule(this);
        }
    }

    /**
     * Swaps the loading view for the retry state and puts the given text in the error label.
     */
    protected void showRefreshView(DeviceHolder deviceHolder, String text) {
        if (deviceHolder.loadingView != null) {
            deviceHolder.loadingView.setVisibility(View.GONE);
        }
        if (deviceHolder.refreshView != null) {
            deviceHolder.refreshView.setVisibility(View.VISIBLE);
        }
        if (deviceHolder.errorText != null) {
            deviceHolder.errorText.setText(text);
        }
    }

    @Override
    public void onBindViewHolder(final DeviceHolder deviceHolder) {
        // Each bind resets the row to loading with the generic error text. The retry handler hides
        // the retry state and stores the new fetch, so a later cancel or detach can stop it.
        hideRefreshView(deviceHolder);
        if (deviceHolder.errorText != null) {
            deviceHolder.errorText.setText(LocalizedText.getResourceText(StringResources.generic_error_screen_text));
        }
        if (deviceHolder.retryButton != null) {
            deviceHolder.retryButton.setText(LocalizedText.getResourceText(StringResources.common_try_again));
            deviceHolder.retryButton.setOnClickListener(v -> {
                hideRefreshView(deviceHolder);
                cancellable = fetch(deviceHolder);
            });
        }
    }

    @Override
    public DeviceHolder onCreateViewHolder(ModuleView parent) {
        return new DeviceHolder(parent, layoutResId);
    }

    @Override
    public void onViewAttachedToWindow(DeviceHolder deviceHolder) {
        super.onViewAttachedToWindow(deviceHolder);
        // Example: a SyncLoader scrolled away and back before it finishes keeps its task and does
        // not fetch twice. Any other loader cancels its old task and fetches again.
        if (this instanceof SyncLoader) {
            hideRefreshView(deviceHolder);
            if (cancellable == null)
                cancellable = fetch(deviceHolder);
        } else {
            TaskCanceller.cancelIfPossible(cancellable);
            hideRefreshView(deviceHolder);
            cancellable = fetch(deviceHolder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(DeviceHolder deviceHolder) {
        super.onViewDetachedFromWindow(deviceHolder);
        if (this instanceof SyncLoader) {
            // sync loaders keep loading while detached
        } else {
            TaskCanceller.cancelIfPossible(cancellable);
            cancellable = null;
        }
    }

    /**
     * Starts the load for this holder and returns the handle that cancel and the lifecycle
     * callbacks use to stop it.
     */
    public abstract Cancellable fetch(DeviceHolder deviceHolder);
}
