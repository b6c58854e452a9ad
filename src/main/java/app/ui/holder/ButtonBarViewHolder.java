/*
 * Keeps the title, button label and button container of a layout the caller chooses. The layout id
 * is a constructor parameter, so any layout with these view ids can use this holder, and a missing
 * id leaves its field null.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class ButtonBarViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final TextView title;
    public final TextView buttonText;
    public final View buttonLayout;

    public ButtonBarViewHolder(ModuleView moduleView, int layoutId) {
        super(moduleView, layoutId);
        this.title = itemView.findViewById(ViewIds.title);
        this.buttonText = itemView.findViewById(ViewIds.textButton);
        this.buttonLayout = itemView.findViewById(ViewIds.buttonLayout);
    }
}
