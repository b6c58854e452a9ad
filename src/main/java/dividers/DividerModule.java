package dividers;

import app.resources.LayoutIds;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * A thin divider row between the entries of a list; it binds nothing.
 */
public class DividerModule extends Module {

    @Override
    public ModuleAdapter.ModuleViewHolder onCreateViewHolder(ModuleView parent) {
        return new ModuleAdapter.ModuleViewHolder(parent, LayoutIds.module_divider);
    }

    @Override
    public void onBindViewHolder(ModuleAdapter.ModuleViewHolder holder) {
    }
}
