/*
 * Finds the text and divider of the option layout when the holder is made, so a module binding the
 * row sets the label and the divider directly.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of one option row with the divider below it.
 */
public class OptionHolder extends ModuleAdapter.ModuleViewHolder {

    public final TextView text;
    public final View divider;

    public OptionHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_option_category);
        this.text = itemView.findViewById(ViewIds.textView);
        this.divider = itemView.findViewById(ViewIds.divider);
    }
}
