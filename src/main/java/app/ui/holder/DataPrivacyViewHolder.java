/*
 * Inflates the data privacy item layout and keeps its four views, so a module can bind the title,
 * text, link and switch without searching the layout again.
 */
package app.ui.holder;

import android.widget.CompoundButton;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of one data privacy setting: its title, its text, a "more info" link and its switch.
 */
public class DataPrivacyViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final TextView titleView;
    public final TextView bodyView;
    public final TextView moreInfoView;
    public final CompoundButton toggleView;

    public DataPrivacyViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_data_privcay_item);
        this.titleView = itemView.findViewById(ViewIds.textViewTitle);
        this.bodyView = itemView.findViewById(ViewIds.textViewBody);
        this.moreInfoView = itemView.findViewById(ViewIds.textViewMoreInfo);
        // Typed as CompoundButton, so either a switch or a check box in the layout fits and
        // exposes setChecked and its change listener.
        this.toggleView = itemView.findViewById(ViewIds.switchToggle);
    }
}
