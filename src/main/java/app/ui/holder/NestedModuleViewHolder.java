/*
 * Takes the layout id from the caller and finds the nested ModuleView under the moduleView id. Any
 * layout passed here has to contain that id, or the field is null.
 */
package app.ui.holder;

import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holds a ModuleView nested inside the inflated item layout
 */
public class NestedModuleViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final ModuleView nestedModuleView;

    public NestedModuleViewHolder(ModuleView moduleView, int layoutId) {
        super(moduleView, layoutId);
        this.nestedModuleView = itemView.findViewById(ViewIds.moduleView);
    }
}
