/*
 * Draws a separator line in a fixed colour, inflated from a layout that can be replaced before the
 * holder is created.
 */
package app.modules;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class SeparatorModule extends Module {
    private int separatorColor;
    protected int layoutId = LayoutIds.module_separator;

    public SeparatorModule(int separatorColor) {
        this.separatorColor = separatorColor;
    }

    /**
     * The layout is read in onCreateViewHolder, so it must be set before the module's holder is
     * created.
     */
    public SeparatorModule setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    @Override
    public void onBindViewHolder(ModuleAdapter.ModuleViewHolder holder) {
        // The inflated layout must contain a view with the viewSeparator id; otherwise
        // findViewById returns null and this call fails.
        holder.itemView.findViewById(ViewIds.viewSeparator).setBackgroundColor(separatorColor);
        holder.itemView.requestLayout();
    }

    @Override
    public ModuleAdapter.ModuleViewHolder onCreateViewHolder(ModuleView parent) {
        return new ModuleAdapter.ModuleViewHolder(parent, layoutId);
    }
}
