/*
 * Keeps the single TextView of the module_spinner layout, found by the generic textView id that
 * several other holders here also use.
 */
package app.ui.holder;

import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class SpinnerViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final TextView text;

    public SpinnerViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_spinner);
        this.text = itemView.findViewById(ViewIds.textView);
    }
}
