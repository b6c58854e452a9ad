/*
 * Keeps one search history row from module_search_history_item: the entry's text, a delete icon
 * and a separator view. As in the other holders, the lookups wait until the superclass constructor
 * has supplied itemView.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class SearchHistoryItemViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final TextView text;
    public final ImageView deleteIcon;
    public final View separator;

    public SearchHistoryItemViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_search_history_item);
        this.text = itemView.findViewById(ViewIds.textView);
        this.deleteIcon = itemView.findViewById(ViewIds.imageViewDelete);
        this.separator = itemView.findViewById(ViewIds.viewSeparator);
    }
}
