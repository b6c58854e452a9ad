package app.ui.holder;

import app.resources.LayoutIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of the invisible row whose on-screen position tells how far the list has scrolled.
 */
public class ScrollPositionHolder extends ModuleAdapter.ModuleViewHolder {

    public ScrollPositionHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_position);
    }
}
