/*
 * Keeps the views of one cast tile from module_vodas_cast: a frame layout, an image, a title, a
 * subtitle, a gradient and a separate defaultImage. Unlike VodAssetViewHolder, it has no binding
 * helpers. All content, including when defaultImage shows, is set by outside code.
 */
package app.ui.holder;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class VodCastViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final FrameLayout frameLayout;
    public final ImageView image;
    public final TextView title;
    public final TextView subTitle;
    public final ImageView gradient;
    public final ImageView defaultImage;

    public VodCastViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_vodas_cast);
        this.frameLayout = itemView.findViewById(ViewIds.frameLayout);
        this.image = itemView.findViewById(ViewIds.imageView);
        this.title = itemView.findViewById(ViewIds.textViewTitle);
        this.subTitle = itemView.findViewById(ViewIds.textViewSubTitle);
        this.gradient = itemView.findViewById(ViewIds.imageViewGradient);
        this.defaultImage = itemView.findViewById(ViewIds.defaultImageView);
    }
}
