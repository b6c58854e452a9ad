/*
 * Hands the episode layout id to the module adapter's holder base and looks up seven child views
 * once. Binding code then sets the image, title and progress, and reaches the expandable title
 * area, its arrow, the download button and the check mark through these fields. The fields are not
 * re-read after construction.
 */
package viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.components.CircleActionButtonView;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * An episode row of a series: image, title and progress, the download and check buttons, and the
 * title area that expands the row with its arrow.
 */
public class EpisodeViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final ImageView imageView;
    public final TextView titleView;
    public final ProgressBar progressBar;
    public final View expandView;
    public final ImageView arrowView;
    public final CircleActionButtonView downloadButton;
    public final View checkButton;

    public EpisodeViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_details_episode);
        // Each lookup runs once per holder; findViewById returns null when the layout lacks that
        // id, so a wrong id shows up only when the field is used.
        this.imageView = itemView.findViewById(ViewIds.imageView);
        this.titleView = itemView.findViewById(ViewIds.textViewEpisodeTitle);
        this.progressBar = itemView.findViewById(ViewIds.progressBar);
        // expandView and arrowView are separate references found by different ids: the whole title
        // layout and the arrow image.
        this.expandView = itemView.findViewById(ViewIds.layoutTitle);
        this.arrowView = itemView.findViewById(ViewIds.imageViewDetailsArrow);
        this.downloadButton = itemView.findViewById(ViewIds.actionButtonDownload);
        this.checkButton = itemView.findViewById(ViewIds.imageViewCheck);
    }
}
