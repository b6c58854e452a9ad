/*
 * Hands the description layout id to the module adapter's holder base and keeps the title text and
 * the expand indicator, both found once in its item view.
 */
package viewholders;

import android.view.View;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * A detail page's description title, with the indicator that it can be expanded.
 */
public class DescriptionViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final TextView title;
    public final View indicator;

    public DescriptionViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_details_description);
        this.title = itemView.findViewById(ViewIds.textViewDescriptionTitle);
        // The indicator is typed only as View, so the layout may use any view class for it without
        // changing this field.
        this.indicator = itemView.findViewById(ViewIds.imageViewArrow);
    }
}
