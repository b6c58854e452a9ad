package app.ui.holder;

import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of a settings category row: its name, the chosen value and an arrow to choose another.
 */
public class SelectableItemHolder extends ModuleAdapter.ModuleViewHolder {

    public final TextView title;
    public final TextView subtitle;
    public final ImageView icon;

    public SelectableItemHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_player_settings_category);
        this.title = itemView.findViewById(ViewIds.textViewTitle);
        this.subtitle = itemView.findViewById(ViewIds.textViewSubtitle);
        this.icon = itemView.findViewById(ViewIds.imageViewArrow);
    }
}
