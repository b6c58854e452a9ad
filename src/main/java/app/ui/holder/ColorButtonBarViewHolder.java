/*
 * Keeps four views for the red, green, yellow and blue action buttons in the
 * module_remote_controller_color_button_bar layout. They are typed as plain View, so callers get
 * only generic View methods, such as listeners and visibility, unless they cast.
 */
package app.ui.holder;

import android.view.View;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class ColorButtonBarViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final View red;
    public final View green;
    public final View yellow;
    public final View blue;

    public ColorButtonBarViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_remote_controller_color_button_bar);
        this.red = itemView.findViewById(ViewIds.imageViewActionRed);
        this.green = itemView.findViewById(ViewIds.imageViewActionGreen);
        this.yellow = itemView.findViewById(ViewIds.imageViewActionYellow);
        this.blue = itemView.findViewById(ViewIds.imageViewActionBlue);
    }
}
