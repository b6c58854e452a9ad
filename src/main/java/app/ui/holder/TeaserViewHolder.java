/*
 * Keeps the single TextView of the module_teaser layout, looked up by the generic textView id
 * after the superclass call provides itemView.
 */
package app.ui.holder;

import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class TeaserViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final TextView text;

    public TeaserViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_teaser);
        this.text = itemView.findViewById(ViewIds.textView);
    }
}
