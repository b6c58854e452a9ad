/*
 * Hands the more-episodes layout id to the module adapter's holder base and keeps the expander
 * button and its label, found once in the item view.
 */
package viewholders;

import android.view.View;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * The row under a season's episodes that loads more of them.
 */
public class ExpandContentViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final View expandButton;
    public final TextView label;

    public ExpandContentViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_details_more_episodes);
        this.expandButton = itemView.findViewById(ViewIds.expanderButton);
        // The label is a TextView so its text can be set; the button is only a View.
        this.label = itemView.findViewById(ViewIds.expanderTexView);
    }
}
