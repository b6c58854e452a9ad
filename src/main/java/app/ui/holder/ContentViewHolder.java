package app.ui.holder;

import app.resources.LayoutIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of an empty row whose height and background the module sets.
 */
public class ContentViewHolder extends ModuleAdapter.ModuleViewHolder {

    public ContentViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_background_spacer);
    }
}
