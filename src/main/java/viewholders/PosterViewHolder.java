package viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * The poster at the top of a detail page, under a spacer as high as the status bar, with the
 * watched progress below it.
 */
public class PosterViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final View rootView;
    public final View statusBarSpacer;
    public final ImageView posterImage;
    public final ProgressBar progressBar;

    public PosterViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_details_top_container);
        this.rootView = itemView;
        this.statusBarSpacer = itemView.findViewById(ViewIds.viewStatusBarBackground);
        this.posterImage = itemView.findViewById(ViewIds.imageViewCover);
        this.progressBar = itemView.findViewById(ViewIds.progressBar);
    }
}
