/*
 * Keeps the single Button of the module_search_history_clear layout, found by the shared button
 * id. No listener is set here, so binding code attaches the button's action.
 */
package app.ui.holder;

import android.widget.Button;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class SearchHistoryClearViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final Button button;

    public SearchHistoryClearViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_search_history_clear);
        this.button = itemView.findViewById(ViewIds.button);
    }
}
