/*
 * Finds the title view of the option title layout once, when the holder is made, so a module
 * binding a section heading only sets its text.
 */
package app.ui.holder;

import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of a section title row.
 */
public class TitleHolder extends ModuleAdapter.ModuleViewHolder {

    public final TextView title;

    public TitleHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_option_title);
        this.title = itemView.findViewById(ViewIds.title);
    }
}
