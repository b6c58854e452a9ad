/*
 * Finds the time text of one time selector slot once and keeps the whole slot as rootView, which
 * is itemView itself. A module can then set the time text and act on the entire slot through
 * rootView.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of one time slot of the guide's time selector.
 */
public class TimeViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final View rootView;
    public final TextView timeTextView;

    public TimeViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_epg_list_time_selector);
        this.rootView = itemView;
        this.timeTextView = itemView.findViewById(ViewIds.textViewTime);
    }
}
