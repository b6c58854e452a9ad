/*
 * Keeps the single SwitchCompat of the module_switch layout. The reference is final, but the
 * switch's checked state and listener are left to binding code.
 */
package app.ui.holder;

import androidx.appcompat.widget.SwitchCompat;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class SwitchViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final SwitchCompat switchView;

    public SwitchViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_switch);
        this.switchView = itemView.findViewById(ViewIds.switchView);
    }
}
