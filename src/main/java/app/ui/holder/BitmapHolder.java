/*
 * Looks up the image view of the logo layout once, when the holder is made, so a module binding
 * the row only sets its picture.
 */
package app.ui.holder;

import android.widget.ImageView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of a row that shows one loaded image.
 */
public class BitmapHolder extends ModuleAdapter.ModuleViewHolder {

    public final ImageView image;

    public BitmapHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_detail_logo);
        this.image = itemView.findViewById(ViewIds.imageView);
    }
}
