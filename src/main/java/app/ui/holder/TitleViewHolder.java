/*
 * Keeps one title TextView, found by the title id in a caller-chosen layout, so any layout with
 * that id can reuse this holder.
 */
package app.ui.holder;

import android.widget.TextView;

import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class TitleViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final TextView title;

    public TitleViewHolder(ModuleView moduleView, int layoutId) {
        super(moduleView, layoutId);
        this.title = itemView.findViewById(ViewIds.title);
    }
}
