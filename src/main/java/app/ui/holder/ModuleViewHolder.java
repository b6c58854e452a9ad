package app.ui.holder;

import android.view.View;

import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of a row that holds a nested ModuleView, such as a lane's carousel.
 */
public class ModuleViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final View container;
    public final ModuleView nestedModuleView;

    public ModuleViewHolder(ModuleView moduleView, int layoutId) {
        super(moduleView, layoutId);
        this.container = itemView.findViewById(ViewIds.container);
        this.nestedModuleView = itemView.findViewById(ViewIds.moduleView);
    }
}
