/*
 * Keeps the single Button found under the button id in whichever layout the caller passes; a
 * layout without that id leaves the field null.
 */
package app.ui.holder;

import android.widget.Button;

import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class ButtonViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final Button button;

    public ButtonViewHolder(ModuleView moduleView, int layoutId) {
        super(moduleView, layoutId);
        this.button = itemView.findViewById(ViewIds.button);
    }
}
