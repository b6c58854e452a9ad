/*
 * Keeps one search category entry from module_search_category_item. root is itemView itself, for
 * settings that apply to the whole entry, and text is its single TextView.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class SearchCategoryItemViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final View root;
    public final TextView text;

    public SearchCategoryItemViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_search_category_item);
        this.root = itemView;
        this.text = itemView.findViewById(ViewIds.textView);
    }
}
