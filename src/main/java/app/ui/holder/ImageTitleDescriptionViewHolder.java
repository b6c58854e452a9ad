/*
 * Keeps an image, title and description found by fixed ids in whatever layout the caller passes.
 * Several layouts that share those ids can use this one holder, and any missing id leaves its
 * field null.
 */
package app.ui.holder;

import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class ImageTitleDescriptionViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final ImageView image;
    public final TextView title;
    public final TextView description;

    public ImageTitleDescriptionViewHolder(ModuleView moduleView, int layoutId) {
        super(moduleView, layoutId);
        this.image = itemView.findViewById(ViewIds.imageView);
        this.title = itemView.findViewById(ViewIds.textViewTitle);
        this.description = itemView.findViewById(ViewIds.textViewDescription);
    }
}
