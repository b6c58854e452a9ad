/*
 * Keeps only the ModuleView nested inside the module_cast_carousel layout, looked up by the same
 * moduleView id that NestedModuleViewHolder uses.
 */
package app.ui.holder;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class CastCarouselViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final ModuleView nestedModuleView;

    public CastCarouselViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_cast_carousel);
        this.nestedModuleView = itemView.findViewById(ViewIds.moduleView);
    }
}
