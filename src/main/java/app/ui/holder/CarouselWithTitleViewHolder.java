/*
 * Holds a titled carousel row from module_carousel_with_title: a nested ModuleView for the
 * carousel items plus the background, gradient, title, button and arrow views around it.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class CarouselWithTitleViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final ModuleView nestedModuleView;
    public final View container;
    public final ImageView background;
    public final TextView buttonText;
    public final TextView title;
    public final View buttonLayout;
    public final ImageView backgroundGradient;
    public final ImageView arrowIcon;

    public CarouselWithTitleViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_carousel_with_title);
        // The nested ModuleView is found under the shared moduleView id, the same id that
        // NestedModuleViewHolder and CastCarouselViewHolder use.
        this.nestedModuleView = itemView.findViewById(ViewIds.moduleView);
        // container is the row's root view itself rather than a child lookup, so any change made
        // through it affects the whole row.
        this.container = itemView;
        this.background = itemView.findViewById(ViewIds.background);
        this.buttonText = itemView.findViewById(ViewIds.textButton);
        this.title = itemView.findViewById(ViewIds.title);
        this.buttonLayout = itemView.findViewById(ViewIds.buttonLayout);
        this.backgroundGradient = itemView.findViewById(ViewIds.backgroundGradient);
        this.arrowIcon = itemView.findViewById(ViewIds.arrowIcon);
    }
}
