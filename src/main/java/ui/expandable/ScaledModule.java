/*
 * Module that binds nothing. Its view type is the base type multiplied by scale, and it passes
 * scale to each holder it creates, so the view type and the holder both depend on the scale it was
 * built with.
 */
package ui.expandable;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Module that makes Holders over extended view types
 */
public class ScaledModule extends Module<ModuleAdapter.ModuleViewHolder> {

    private int scale;

    public ScaledModule (int scale) {
        this.scale = scale;
    }

    @Override
    public int getItemViewType() {
        // For example, base type 3 with scale 2 gives 6, and scale 1 keeps the base type.
        return super.getItemViewType() * scale;
    }

    @Override
    public void onBindViewHolder(ModuleAdapter.ModuleViewHolder holder) {
        // we do nothing
    }

    @Override
    public ModuleAdapter.ModuleViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new ModuleAdapter.ModuleViewHolder(moduleView, scale);
    }

}
