/*
 * Keeps the title, cover image, action image and separator of one row in the
 * module_theme_channel_item layout. Every field is final, so these references are looked up once
 * in the constructor and never reassigned.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class ChannelItemViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final TextView title;
    public final ImageView coverImage;
    public final ImageView actionImage;
    public final View separator;

    public ChannelItemViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_theme_channel_item);
        this.title = itemView.findViewById(ViewIds.textViewTitle);
        this.coverImage = itemView.findViewById(ViewIds.imageViewCover);
        this.actionImage = itemView.findViewById(ViewIds.imageViewAction);
        this.separator = itemView.findViewById(ViewIds.viewSeparator);
    }
}
