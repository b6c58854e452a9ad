package viewholder;

import app.resources.LayoutIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * An empty space in a detail page's list.
 */
public class DetailsEmptyViewHolder extends ModuleAdapter.ModuleViewHolder {

    public DetailsEmptyViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_background_spacer);
    }
}
